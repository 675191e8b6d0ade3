package com.obtazo.uicommon.customcontroller.NeroAdvertisement;

import android.content.Context;

import com.obtazo.commonandroid.R;

/**
 * One advertised product: icon, description and where a tap leads (an app's package name, or a
 * web link starting https://www.appmaker.example), for the app named in sourceApp.
 */
public class NeroAdvEntity {

    /**
     * The products that can be advertised, by the integer code the callers pass.
     */
    public enum UserCase {
        PHOTO_STUDIO(0),
        VIDEO_MAKER(1),
        MEDIA_BACKUP(2),
        WEB_TOOLS(3);

        private final int mValue;

        UserCase(int value) {
            mValue = value;
        }

        public static UserCase fromInt(int value) {
            for (UserCase userCase : values()) {
                if (userCase.mValue == value) {
                    return userCase;
                }
            }
            throw new IllegalArgumentException("Unknown product code " + value);
        }
    }

    public String sourceApp;
    public String targetApp;

    private int mResID;
    private String mDescription;
    private String mPackageName;
    private boolean mIsDescriptionAlignLeft;

    private NeroAdvEntity(String appName, UserCase target, int resID, String description,
                          String packageName, boolean isDescriptionAlignLeft) {
        sourceApp = appName;
        targetApp = target.name();
        mResID = resID;
        mDescription = description;
        mPackageName = packageName;
        mIsDescriptionAlignLeft = isDescriptionAlignLeft;
    }

    public static NeroAdvEntity createNeroAdvertisement(Context context, UserCase userCase,
                                                        String appName) {
        switch (userCase) {
            case PHOTO_STUDIO:
                return new NeroAdvEntity(appName, userCase, R.mipmap.common_product_photo,
                        context.getString(R.string.common_product_photo_description),
                        "com.appmaker.photostudio", false);
            case VIDEO_MAKER:
                return new NeroAdvEntity(appName, userCase, R.mipmap.common_product_video,
                        context.getString(R.string.common_product_video_description),
                        "com.appmaker.videomaker", true);
            case MEDIA_BACKUP:
                return new NeroAdvEntity(appName, userCase, R.mipmap.common_product_backup,
                        context.getString(R.string.common_product_backup_description),
                        "com.appmaker.mediabackup", false);
            default:
                return new NeroAdvEntity(appName, userCase, R.mipmap.common_product_web,
                        context.getString(R.string.common_product_web_description),
                        "https://www.appmaker.example/webtools", true);
        }
    }

    public int getResID() {
        return mResID;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean getIsDescriptionAlignLeft() {
        return mIsDescriptionAlignLeft;
    }
}
