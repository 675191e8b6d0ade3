package com.obtazo.commonandroid;

/**
 * Process-wide state kept in PreferenceUtility: when the current streaming time span started and
 * whether the user has rated the app.
 */
public class SharedData {

    private static final String KEY_STREAMING_TIMESPAN_START = "COMMON_PREFERENCE_KEY_STREAMING_TIMESPAN_START";
    private static final String KEY_USER_RATED = "COMMON_PREFERENCE_KEY_USER_RATED";

    private static class SharedDataHolder {
        public final static SharedData INSTANCE = new SharedData();
    }

    private SharedData() {}

    public static SharedData getInstance() {
        return SharedDataHolder.INSTANCE;
    }

    /**
     * Starts the streaming time span again from now.
     */
    public void resetStreamingTimespan() {
        PreferenceUtility.commitLong(KEY_STREAMING_TIMESPAN_START, System.currentTimeMillis());
    }

    public void setUserRated(boolean rated) {
        PreferenceUtility.commitBoolean(KEY_USER_RATED, rated);
    }
}
