package com.obtazo.aigc.opencv4

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import nu.pattern.OpenCV

/**
 * The OpenCV plug-in: one method channel whose calls go to ImageOutlineFactory and
 * ImageSharpenFactory. OpenCV's native library is loaded once, when the first engine attaches it.
 */
class Opencv4Plugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        loadLibrary()
        channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "outline" -> ImageOutlineFactory.process(
                call.argument<String>("path")!!,
                call.argument<Number>("lineWidth")!!.toDouble(),
                result
            )
            "outlineWithByteArray" -> ImageOutlineFactory.process(
                call.argument<ByteArray>("image")!!,
                call.argument<Number>("width")!!.toInt(),
                call.argument<Number>("height")!!.toInt(),
                call.argument<Number>("lineWidth")!!.toDouble(),
                result
            )
            "imageWrapWithByteArray" -> ImageOutlineFactory.process(call.argument<ByteArray>("image")!!, result)
            "usmSharpen" -> ImageSharpenFactory.process(
                call.argument<String>("path")!!,
                call.argument<Number>("count")!!.toInt(),
                result
            )
            else -> result.notImplemented()
        }
    }

    companion object {
        const val CHANNEL = "opencv4"
        private var libraryLoaded = false

        @Synchronized
        fun loadLibrary() {
            if (!libraryLoaded) {
                OpenCV.loadLocally()
                libraryLoaded = true
            }
        }
    }
}
