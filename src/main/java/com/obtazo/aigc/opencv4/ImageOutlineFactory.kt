/*
 * Builds a soft outline mask from an image's alpha channel and measures an image's visible bounds
 * for Flutter. Each process overload passes a calculation's result to result.success. The outline
 * methods split the image into channels, grow alpha with an elliptical kernel sized from
 * lineWidth, binarize it, blur it, and write that one mask into all four channels of a PNG.
 * imageWrapWithByteArray thresholds alpha and reports its bounding box.
 */
package com.obtazo.aigc.opencv4

import io.flutter.plugin.common.MethodChannel
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

class ImageOutlineFactory {
    companion object {
        /**
         * Takes a file path; the result is PNG bytes, or an empty array if the outline fails.
         */
        fun process(pathString: String, lineWidth: Double, result: MethodChannel.Result) {
            result.success(outline(pathString, lineWidth))
        }

        fun process(image: ByteArray, width: Int, height: Int, lineWidth: Double, result: MethodChannel.Result) {
            result.success(outlineWithByteArray(image, width, height, lineWidth))
        }

        fun process(image: ByteArray, result: MethodChannel.Result) {
            result.success(imageWrapWithByteArray(image))
        }

        /**
         * IMREAD_UNCHANGED loads the file as it is, keeping alpha. The image needs four channels, with
         * channels[3] as alpha. Any failure returns an empty array.
         */
        fun outline(pathString: String, lineWidth: Double): ByteArray {
            var imageArray = ByteArray(0)
            try {
                val image = Imgcodecs.imread(pathString.replace("file://", ""), Imgcodecs.IMREAD_UNCHANGED)
                val channels = mutableListOf<Mat>()
                Core.split(image, channels)
                val alphaChannel = channels[3]

                // 1. 对alpha通道应用模糊和形态学操作
                val dilatedAlphaChannel = Mat()
                // 2. 对alpha通道进行膨胀操作
                val ksize = Size(lineWidth * 2 + 1, lineWidth * 2 + 1)
                // Kernel size is 2*lineWidth+1. For example, lineWidth 3 gives a 7x7 ellipse, so
                // dilation (a local maximum) spreads each opaque pixel about 3 pixels outward.
                val element = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, ksize)
                Imgproc.morphologyEx(alphaChannel, dilatedAlphaChannel, Imgproc.MORPH_DILATE, element)

                val thresholdImg = Mat()
                // Alpha above 60 becomes 255 and everything else becomes 0.
                Imgproc.threshold(dilatedAlphaChannel, thresholdImg, 60.0, 255.0, Imgproc.THRESH_BINARY)

                val gaussianBlur = Mat()
                // The 7x7 blur turns the hard 0/255 edge of the mask into a gradual ramp.
                Imgproc.GaussianBlur(thresholdImg, gaussianBlur, Size(7.0, 7.0), 0.0)

                // 3. 将处理后的通道合并为新图像
                val newChannels = mutableListOf<Mat>()
                // The same Mat fills all four channels, so color equals alpha. The inside is
                // opaque white, fading to transparent at the edge.
                newChannels.add(gaussianBlur)
                newChannels.add(gaussianBlur)
                newChannels.add(gaussianBlur)
                newChannels.add(gaussianBlur)
                val newImage = Mat()
                Core.merge(newChannels, newImage)

                val buffer = MatOfByte()
                // PNG keeps the fourth channel, so the alpha survives in the returned bytes.
                Imgcodecs.imencode(".png", newImage, buffer)
                imageArray = buffer.toArray()
            } catch (e: Exception) {
                println("OpenCV Error: $e")
            }

            return imageArray
        }

        fun outlineWithByteArray(image: ByteArray, width: Int, height: Int, lineWidth: Double): ByteArray {
            var imageArray = ByteArray(0)
            try {
                // The bytes are decoded with IMREAD_UNCHANGED so alpha is kept. The steps that
                // follow match outline.
                val image = byteArrayToMat(image, width, height)
                val channels = mutableListOf<Mat>()
                Core.split(image, channels)
                val alphaChannel = channels[3]

                // 1. 对alpha通道应用模糊和形态学操作
                val dilatedAlphaChannel = Mat()
                // 2. 对alpha通道进行膨胀操作
                val ksize = Size(lineWidth * 2 + 1, lineWidth * 2 + 1)
                val element = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, ksize)
                Imgproc.morphologyEx(alphaChannel, dilatedAlphaChannel, Imgproc.MORPH_DILATE, element)

                val thresholdImg = Mat()
                // Uses the same cut as outline: dilated alpha 61 becomes 255, and 60 becomes 0.
                Imgproc.threshold(dilatedAlphaChannel, thresholdImg, 60.0, 255.0, Imgproc.THRESH_BINARY)

                val gaussianBlur = Mat()
                Imgproc.GaussianBlur(thresholdImg, gaussianBlur, Size(7.0, 7.0), 0.0)

                // 3. 将处理后的通道合并为新图像
                val newChannels = mutableListOf<Mat>()
                newChannels.add(gaussianBlur)
                newChannels.add(gaussianBlur)
                newChannels.add(gaussianBlur)
                newChannels.add(gaussianBlur)

                val newImage = Mat()
                Core.merge(newChannels, newImage)

                val buffer = MatOfByte()
                Imgcodecs.imencode(".png", newImage, buffer)
                imageArray = buffer.toArray()
            } catch (e: Exception) {
                println("OpenCV Error: $e")
            }

            return imageArray
        }

        /**
         * The array goes through imdecode, so it must hold an encoded image such as a PNG. The
         * decoded Mat's size and channels come from that data.
         */
        fun byteArrayToMat(byteArray: ByteArray, width: Int, height: Int): Mat {
            val matOfByte = MatOfByte(*byteArray)
            // Assuming you know the width, height, and channels of the image
            val mat = Mat(height, width, CvType.CV_8UC4) // assuming CV_8UC4 for a 4-channel (e.g., RGBA) image

            // Copy data from byte array to Mat
            matOfByte.copyTo(mat)

            // Decode the byte array to a Mat
            return Imgcodecs.imdecode(mat, Imgcodecs.IMREAD_UNCHANGED)
        }

        /**
         * Decodes without presizing a Mat. For data that cannot be decoded, imdecode returns an
         * empty Mat.
         */
        fun byteArrayToMat(byteArray: ByteArray): Mat {
            val matOfByte = MatOfByte(*byteArray)
            val mat = Mat()

            // Copy data from byte array to Mat
            matOfByte.copyTo(mat)

            // Decode the byte array to a Mat
            return Imgcodecs.imdecode(mat, Imgcodecs.IMREAD_UNCHANGED)
        }

        /**
         * Finds the smallest rectangle containing every pixel whose alpha is above 10. For
         * example, if such pixels span columns 20 to 39 and rows 5 to 14, the map holds x 20, y 5,
         * width 20 and height 10.
         */
        fun imageWrapWithByteArray(image: ByteArray): Map<String, Any> {
            val image = byteArrayToMat(image)
            val channels = mutableListOf<Mat>()
            Core.split(image, channels)
            val alphaChannel = channels[3]
            // The threshold is done in place, replacing the alpha Mat. boundingRect then counts
            // every nonzero pixel as content.
            Imgproc.threshold(alphaChannel, alphaChannel, 10.0, 255.0, Imgproc.THRESH_BINARY)
            val bounding = Imgproc.boundingRect(alphaChannel)
            val map = mutableMapOf<String, Any>()
            map["x"] = bounding.x
            map["y"] = bounding.y
            map["width"] = bounding.width
            map["height"] = bounding.height
            return map
        }
    }

}
