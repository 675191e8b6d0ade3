/*
 * Passes images shared into the app to Dart over "share_event_channel" as maps with a "path" key.
 * handleIntent accepts image ACTION_SEND intents and turns the EXTRA_STREAM Uri into a file path.
 * It sends the path at once if a listener exists; otherwise imagePath holds it until onListen
 * delivers it.
 */
package com.obtazo.aigc

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Log
import com.obtazo.aigc.utils.FileDirectory
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

class ShareHelper {
    private val TAG = javaClass.simpleName
    private lateinit var eventChannel: EventChannel
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Holds at most one pending path, so a second share made before Dart listens replaces the
     * first.
     */
    private var imagePath: String? = null

    fun initialize(flutterEngine: FlutterEngine) {
        eventChannel = EventChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "share_event_channel"
        )
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                Log.d(TAG, "Event channel on listen")
                eventSink = events
                // Deliver a path that was shared before a listener was attached
                imagePath?.let { path ->
                    val data: HashMap<String, Any?> = hashMapOf("path" to path)
                    eventSink!!.success(data)
                    // Clearing the path after sending stops a later re-listen from delivering the
                    // same path twice.
                    imagePath = null
                }
            }

            override fun onCancel(arguments: Any?) {
                Log.d(TAG, "Event channel on cancel")
                eventSink = null
            }
        })
    }
    fun handleIntent(intent: Intent, context: Context) {
        if (!validateIntent(intent)) {
            return
        }

        // A missing EXTRA_STREAM, or one that is not a Uri, becomes null through the safe cast,
        // and the intent is dropped.
        val imageUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
        imageUri?.let { uri ->
            val path: String? = FileDirectory.getAbsolutePath(context, uri)
            path?.let {
                imagePath = path

                eventSink?.let { sink ->
                    val data: HashMap<String, Any?> = hashMapOf("path" to path)
                    sink.success(data)
                    imagePath = null
                }
            }
        }
    }

    private fun validateIntent(intent: Intent): Boolean {
        // For example, type "image/png" passes, while "text/plain" or a null type fails.
        if (intent.action == Intent.ACTION_SEND && intent.type?.startsWith("image/") == true) {
            return true
        }
        return false
    }
}
