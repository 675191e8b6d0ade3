/*
 * Immutable value for the About screen: fields are set once in the constructor and only read back,
 * and being Serializable it can travel as an Intent or Bundle extra.
 */
package com.obtazo.uicommon.fragment.model;

import java.io.Serializable;

/**
 * What the About screen shows: the app's icon, name and version.
 */
public class AboutInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mIconResId;
    private final String mAppName;
    private final String mAppVersion;

    public AboutInfo(int iconResId, String appName, String appVersion) {
        mIconResId = iconResId;
        mAppName = appName;
        mAppVersion = appVersion;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }
}
