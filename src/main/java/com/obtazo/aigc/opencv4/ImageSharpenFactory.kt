/*
 * Sharpens an image file with an unsharp mask and returns PNG bytes; a second outline variant
 * works from color. usmSharpen first reads the raw file bytes as a fallback, then applies sharpen
 * count times and re-encodes the result. outline dilates, thresholds and blurs the color image
 * itself.
 */
package com.obtazo.aigc.opencv4

import io.flutter.plugin.common.MethodChannel
import java.io.FileInputStream
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

class ImageSharpenFactory {
    companion object {
        fun process(pathString: String, count: Int, result: MethodChannel.Result) {
            result.success(usmSharpen(pathString, count))
        }

        fun usmSharpen(pathString: String, count: Int = 1): ByteArray {
            val path = pathString.replace("file://", "")
            // The original file bytes are returned if sharpening fails
            var imageArray = FileInputStream(path).use { it.readBytes() }
            try {
                // With default flags, imread loads three color channels and drops any alpha.
                var image = Imgcodecs.imread(path)
                image = sharpen(image)

                // For count 3, the loop adds two passes to the one above. Any count of 1 or less
                // still gives one pass.
                for (index in 0 until (count - 1)) {
                    image = sharpen(image)
                }

                val buffer = MatOfByte()
                Imgcodecs.imencode(".png", image, buffer)
                imageArray = buffer.toArray()
            } catch (e: Exception) {
                println("OpenCV Error: $e")
            }

            return imageArray
        }

        fun sharpen(src: Mat): Mat {
            val blur = Mat()
            // A size of 0x0 lets OpenCV derive the kernel size from sigma 5.
            Imgproc.GaussianBlur(src, blur, Size(0.0, 0.0), 5.0)

            val sharpened = Mat()
            // Computes src + 0.5*(src - blur): pixel 100 with blur 80 becomes 110, saturated to
            // 0..255.
            Core.addWeighted(src, 1.5, blur, -0.5, 0.0, sharpened)
            return sharpened
        }

        /**
         * Works on the color channels rather than alpha. Bright regions grow by about lineWidth
         * pixels, and values above 30 become 255 and the rest 0 before the 7x7 blur.
         */
        fun outline(pathString: String, lineWidth: Double): ByteArray {
            var imageArray = ByteArray(0)
            try {
                val image = Imgcodecs.imread(pathString.replace("file://", ""))

                val dilatedImage = Mat()
                // 对图像进行膨胀操作
                val ksize = Size(lineWidth * 2 + 1, lineWidth * 2 + 1)
                val element = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, ksize)
                Imgproc.morphologyEx(image, dilatedImage, Imgproc.MORPH_DILATE, element)

                val thresholdImg = Mat()
                Imgproc.threshold(dilatedImage, thresholdImg, 30.0, 255.0, Imgproc.THRESH_BINARY)

                val gaussianBlur = Mat()
                // The result keeps three channels, so the PNG has no alpha.
                Imgproc.GaussianBlur(thresholdImg, gaussianBlur, Size(7.0, 7.0), 0.0)

                val buffer = MatOfByte()
                Imgcodecs.imencode(".png", gaussianBlur, buffer)
                imageArray = buffer.toArray()
            } catch (e: Exception) {
                println("OpenCV Error: $e")
            }

            return imageArray
        }
    }

}
