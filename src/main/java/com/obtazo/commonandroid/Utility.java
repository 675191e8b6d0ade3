package com.obtazo.commonandroid;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    private static final String KEY_FIRST_TIME_RUNNING_DONE = "COMMON_PREFERENCE_KEY_FIRST_TIME_RUNNING_DONE";

    /**
     * Decided once per process: true for the whole first run of the app, false on every later run.
     */
    private static Boolean sIsFirstTimeRunning = null;

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static RequestBody createPartFromString(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /**
     * Reads the whole content behind the Uri through the ContentResolver. Returns null when it
     * cannot be read.
     */
    public static MultipartBody.Part prepareFilePart(Context context, Uri uri, String partName) {
        if (context == null || uri == null) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        byte[] content;
        try (InputStream inputStream = resolver.openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            content = outputStream.toByteArray();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "prepareFilePart: " + e.getMessage());
            return null;
        }

        String mimeType = resolver.getType(uri);
        MediaType mediaType = MediaType.parse(mimeType != null ? mimeType : "application/octet-stream");
        if (mediaType == null) {
            mediaType = MediaType.parse("application/octet-stream");
        }

        return MultipartBody.Part.createFormData(partName, getFileName(resolver, uri), RequestBody.create(mediaType, content));
    }

    /**
     * The display name of a content Uri, else its last path segment, else "attachment".
     */
    public static String getFileName(ContentResolver resolver, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.d(TAG, "getFileName: " + e.getMessage());
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        return name == null || name.isEmpty() ? "attachment" : name;
    }

    /**
     * Opens the app's store page in a store app, or the web store page when no store app is
     * installed.
     */
    public static void gotoMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "gotoMarket: " + e.getMessage());
        }
    }

    /**
     * Launches the installed app, or opens its store page when it is not installed.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            gotoMarket(context, packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static synchronized boolean isFirstTimeRunning() {
        if (sIsFirstTimeRunning == null) {
            sIsFirstTimeRunning = !PreferenceUtility.getBoolean(KEY_FIRST_TIME_RUNNING_DONE, false);
            if (sIsFirstTimeRunning) {
                PreferenceUtility.commitBoolean(KEY_FIRST_TIME_RUNNING_DONE, true);
            }
        }
        return sIsFirstTimeRunning;
    }
}
