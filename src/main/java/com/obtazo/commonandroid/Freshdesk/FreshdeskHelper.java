/*
 * Keeps the user's last support-form name, email and issue type in private shared preferences as
 * one "name|email|issueType" string, mirrored by an in-memory CachedData copy. Saving writes the
 * preference synchronously and then rebuilds the cache, while getCachedData reads preferences only
 * while nothing is cached. getNextLinkQueryMap turns a paging link header into query parameters
 * for the next request.
 */
package com.obtazo.commonandroid.Freshdesk;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtazo.commonandroid.Utility;

import java.util.HashMap;
import java.util.Map;

public class FreshdeskHelper {

    private static final String TAG = FreshdeskHelper.class.getSimpleName();

    private SharedPreferences mNameEmailSubjectPrefs;
    private SharedPreferences.Editor mNameEmailSubjectPrefsEditor;
    public static final String PREF_NAME_EMAIL_SUBJECT = "com.obtazo.commonandroid.prefs_name_email";
    public static final String PREF_KEY_NAME_EMAIL_SUBJECT = "com.obtazo.commonandroid.prefs_key_name_email";

    private CachedData mCachedData = null;

    /**
     * INSTANCE is built on the first getInstance call, and class initialization guarantees that
     * happens once even across threads.
     */
    private static class FreshdeskHelperHolder {
        public final static FreshdeskHelper INSTANCE = new FreshdeskHelper();
    }

    private FreshdeskHelper() {}

    public static FreshdeskHelper getInstance() {
        return FreshdeskHelper.FreshdeskHelperHolder.INSTANCE;
    }

    public CachedData getCachedData(Context context) {
        // With a null context this returns whatever is cached, possibly null, without touching
        // preferences.
        if (Utility.isNull(mCachedData) && !Utility.isNull(context)) {
            mCachedData = CachedData.fromString(getNameEmailFromPrefs(context));
        }

        return mCachedData;
    }

    public void saveNameEmailSubjectToPrefs(Context context, String name, String email, String issueType) {

        if (context == null) {
            return;
        }

        mNameEmailSubjectPrefs = context.getSharedPreferences(PREF_NAME_EMAIL_SUBJECT, Context.MODE_PRIVATE);

        if (mNameEmailSubjectPrefs == null) {
            return;
        }

        mNameEmailSubjectPrefsEditor = mNameEmailSubjectPrefs.edit();

        // A null in any of the three fields clears the entry, because putting a null string
        // removes the key.
        if (name == null || email == null || issueType == null) { // Remove user's name & email
            mNameEmailSubjectPrefsEditor.putString(PREF_KEY_NAME_EMAIL_SUBJECT, null);
        } else {
            mNameEmailSubjectPrefsEditor.putString(PREF_KEY_NAME_EMAIL_SUBJECT, String.format("%s|%s|%s", name, email, issueType));
        }

        // commit is synchronous and reports success; only then is the cache rebuilt, so after a
        // failed write the old cached value stays.
        if (mNameEmailSubjectPrefsEditor.commit()) {
            mCachedData = CachedData.fromString(getNameEmailFromPrefs(context));
        }
    }

    public String getNameEmailFromPrefs(Context context) {

        if (context == null) {
            return null;
        }

        mNameEmailSubjectPrefs = context.getSharedPreferences(PREF_NAME_EMAIL_SUBJECT, Context.MODE_PRIVATE);

        if (mNameEmailSubjectPrefs == null) {
            return null;
        }

        return mNameEmailSubjectPrefs.getString(PREF_KEY_NAME_EMAIL_SUBJECT, null);
    }

    public Map<String, Object> getNextLinkQueryMap(String link) {

        Map<String, Object> query = new HashMap<>();
        if (link != null) {
            // Takes the text between "?" and ">", e.g. "<.../tickets?page=2&per_page=30>;
            // rel=next" gives "page=2&per_page=30"; without "?" it starts at index 0, and without
            // ">" substring throws.
            String decodeStr = link.substring(link.indexOf("?") + 1, link.indexOf(">"));
            String [] queries = decodeStr.split("&");
            for (String q: queries) {
                // The example yields {page="2", per_page="30"} with string values; a pair without
                // "=" throws ArrayIndexOutOfBoundsException.
                query.put(q.split("=")[0], q.split("=")[1]);
            }
        }

        return query;
    }
}
