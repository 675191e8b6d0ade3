package com.obtazo.aigc.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Log
import com.obtazo.commonandroid.Utility
import java.io.File

/**
 * Turns a shared Uri into the path of a file this app can read. A file Uri gives its own path; a
 * content Uri is copied into the app's cache directory under its display name.
 */
object FileDirectory {
    private val TAG = javaClass.simpleName

    fun getAbsolutePath(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> copyToCache(context, uri)
            else -> null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        try {
            val name = File(Utility.getFileName(context.contentResolver, uri)).name
            val file = File(context.cacheDir, name)
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            return file.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Cannot copy $uri: $e")
            return null
        }
    }
}
