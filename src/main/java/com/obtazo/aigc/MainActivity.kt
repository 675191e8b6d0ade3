/*
 * Hosts the Flutter UI and connects native helpers to its engine. The feedback channel, the share
 * event channel and the OpenCV plugin are attached when the engine is configured. Share intents
 * from launch and from later deliveries go to the same ShareHelper.
 */
package com.obtazo.aigc

import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.obtazo.aigc.opencv4.Opencv4Plugin
import com.obtazo.commonandroid.PreferenceUtility
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

internal lateinit var firebaseAnalytics: FirebaseAnalytics

class MainActivity : FlutterActivity() {
    var value = 0
    var shareIntentHelper = ShareHelper()
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        FeedbackHelper.initialize(flutterEngine, this)
        shareIntentHelper.initialize(flutterEngine)
        flutterEngine.plugins.add(Opencv4Plugin())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These run before super.onCreate, which attaches the Flutter engine, so they are ready
        // before any channel handler runs.
        firebaseAnalytics = Firebase.analytics
        PreferenceUtility.init(this)
        super.onCreate(savedInstanceState)
        // A launch share arrives before Dart listens, so ShareHelper holds it until then.
        shareIntentHelper.handleIntent(intent, context)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        shareIntentHelper.handleIntent(intent, context)
    }
}
