/*
 * Connects a Flutter method channel named "feedback" to the native feedback screen. initialize
 * must run first because it stores the activity and registers the handler. The "freshdesk" call
 * reads a log file path from its arguments, opens the feedback screen with that file and two fixed
 * tags, and then replies true.
 */
package com.obtazo.aigc

import android.net.Uri
import com.obtazo.uicommon.feedback.FeedbackManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

object FeedbackHelper {
    private val TAG = javaClass.simpleName
    private lateinit var methodChannel: MethodChannel
    private lateinit var activity: FlutterActivity

    fun initialize(flutterEngine: FlutterEngine, activity: FlutterActivity) {
        // The activity is stored before the handler is registered, so no incoming call can reach
        // it uninitialized.
        this.activity = activity
        methodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "feedback"
        )
        methodChannel.setMethodCallHandler { call, result ->
            if (call.method == "freshdesk") {
                handleFeedbackMethodCall(call, result)
            } else {
                result.notImplemented()
            }
        }
    }

    private fun handleFeedbackMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Arguments that are not a map get error code "1" with the raw arguments as details,
        // before the cast below could throw.
        if (call.arguments !is HashMap<*, *>) {
            result.error("1", "arguments is not a hash map", call.arguments)
            return
        }
        val arguments = call.arguments as HashMap<*, *>
        // The "log" entry must be a non-null String, or this cast throws.
        val logPath = arguments["log"] as String
        val logUri: Uri? = Uri.fromFile(File(logPath))
        val tags = ArrayList<String>()
        tags.add("ANDROID")
        tags.add("Erasee")
        if (logUri != null) {
            FeedbackManager.getInstance().showFeedbackActivity(
                activity.context,
                null,
                tags,
                logUri,
            )
        } else {
            FeedbackManager.getInstance()
                .showFeedbackActivity(activity.context, tags)
        }
        // The reply only confirms that the screen was requested, not that any feedback was sent.
        result.success(true)
    }
}
