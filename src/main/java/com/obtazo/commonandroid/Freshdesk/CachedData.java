package com.obtazo.commonandroid.Freshdesk;

/**
 * The saved user data, as FreshdeskHelper stores it: "name|email|issueType".
 */
public class CachedData {

    private String mEmailAddress;

    private CachedData(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    /**
     * Returns null for null input or input that does not hold the three parts.
     */
    public static CachedData fromString(String data) {
        if (data == null) {
            return null;
        }

        String[] parts = data.split("\\|", -1);
        if (parts.length != 3) {
            return null;
        }

        return new CachedData(parts[1]);
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }
}
