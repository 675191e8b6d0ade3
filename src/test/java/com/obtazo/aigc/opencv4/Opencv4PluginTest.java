/*
 * Tests the opencv4 method channel on the main activity's Flutter engine, and ImageSharpenFactory
 * directly, with small synthetic images saved as temporary PNG files. call packs alternating keys
 * and values into an argument map and passes a Reply to invokeMethod; each test reads that reply
 * right after the call, so replies must arrive before invokeMethod returns. Reply keeps a success
 * value or an error code in one field, so each byte[] cast also shows the call succeeded.
 */
package com.obtazo.aigc.opencv4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtazo.aigc.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Opencv4PluginTest {
    private BinaryMessenger mMessenger;

    @Before
    public void setUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMessenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    @Test
    public void outlineFollowsTheDilatedAlpha() throws IOException {
        Mat outline = decode((byte[]) call("outline", "path", squareFile(CvType.CV_8UC4), "lineWidth", 3.0).mValue);

        assertEquals(4, outline.channels());
        // Mat.get takes row then column. The square covers rows and columns 15 to 24, so (20, 20)
        // is its centre and stays opaque white, while (20, 13) lies two pixels left of its edge
        // and must be reached by the dilation of width 3.
        assertArrayEquals(new double[] {255, 255, 255, 255}, outline.get(20, 20), 0);
        double[] dilated = outline.get(20, 13);
        assertTrue(dilated[3] > 128);
        // In the grown rim the colour channels equal the alpha value rather than staying at 255.
        assertArrayEquals(new double[] {dilated[3], dilated[3], dilated[3], dilated[3]}, dilated, 0);
        // Seven pixels from the edge the dilation no longer reaches, so alpha stays 0.
        assertEquals(0, outline.get(20, 8)[3], 0);
    }

    @Test
    public void outlineWithByteArrayMatchesTheFileOutline() throws IOException {
        String path = squareFile(CvType.CV_8UC4);
        byte[] png = Files.readAllBytes(new File(path).toPath());

        Object reply = call("outlineWithByteArray", "image", png, "width", 40, "height", 40, "lineWidth", 3.0).mValue;

        // The byte-array variant, given the same PNG and its 40x40 size, must reply exactly the
        // same bytes as the path variant.
        assertArrayEquals((byte[]) call("outline", "path", path, "lineWidth", 3.0).mValue, (byte[]) reply);
    }

    @Test
    public void imageWrapBoundsTheAlphaAboveTen() {
        Mat image = Mat.zeros(30, 40, CvType.CV_8UC4);
        Imgproc.rectangle(image, new Point(5, 7), new Point(14, 12), new Scalar(0, 0, 0, 200), -1);
        // Row 25, column 35 gets alpha exactly 10; leaving it out of the box shows the cut-off is
        // strictly above 10.
        image.put(25, 35, 255, 255, 255, 10);
        MatOfByte png = new MatOfByte();
        Imgcodecs.imencode(".png", image, png);

        Object reply = call("imageWrapWithByteArray", "image", png.toArray()).mValue;

        // The rectangle spans columns 5 to 14 and rows 7 to 12 inclusive, giving width 10 and
        // height 6.
        assertEquals(Map.of("x", 5, "y", 7, "width", 10, "height", 6), reply);
    }

    @Test
    public void usmSharpenRunsCountPasses() throws IOException {
        Mat image = new Mat(40, 40, CvType.CV_8UC3, Scalar.all(64));
        Imgproc.rectangle(image, new Point(15, 15), new Point(24, 24), Scalar.all(160), -1);
        String path = writePng(image);
        // The expected image is read back from the saved file, so it starts from the same decoded
        // pixels the plugin will load.
        Mat expected = Imgcodecs.imread(path);
        for (int i = 0; i < 3; i++) {
            expected = ImageSharpenFactory.Companion.sharpen(expected);
        }
        MatOfByte png = new MatOfByte();
        Imgcodecs.imencode(".png", expected, png);

        // A count of 3 must equal three chained sharpen passes, encoded to PNG byte for byte.
        assertArrayEquals(png.toArray(), (byte[]) call("usmSharpen", "path", path, "count", 3).mValue);
    }

    @Test
    public void colourOutlineGrowsBrightAreas() throws IOException {
        Mat outline = decode(ImageSharpenFactory.Companion.outline(squareFile(CvType.CV_8UC3), 3.0));

        assertEquals(3, outline.channels());
        assertTrue(outline.get(20, 13)[0] > 128);
        assertEquals(0, outline.get(20, 8)[0], 0);
        // grey above the threshold of 30 becomes white
        Mat grey = decode(ImageSharpenFactory.Companion.outline(writePng(new Mat(40, 40, CvType.CV_8UC3, Scalar.all(100))), 3.0));
        assertEquals(255, grey.get(20, 20)[0], 0);
    }

    @Test
    public void failuresReplyEmptyOutlinesOrTheOriginalFile() throws IOException {
        File text = File.createTempFile("text", ".png");
        text.deleteOnExit();
        Files.write(text.toPath(), new byte[] {1, 2, 3});

        // A three-channel image has no alpha, and the path variant replies empty bytes for it,
        // just as for a missing file or undecodable bytes.
        assertEquals(0, ((byte[]) call("outline", "path", squareFile(CvType.CV_8UC3), "lineWidth", 3.0).mValue).length);
        assertEquals(0, ((byte[]) call("outline", "path", "/missing.png", "lineWidth", 3.0).mValue).length);
        assertEquals(0, ((byte[]) call("outlineWithByteArray", "image", new byte[] {1, 2, 3},
                "width", 1, "height", 1, "lineWidth", 3.0).mValue).length);
        // Sharpening an undecodable file replies the file's own bytes unchanged instead of empty
        // ones.
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) call("usmSharpen", "path", text.getPath(), "count", 3).mValue);
        assertTrue(call("unknown", "path", text.getPath()).mNotImplemented);
    }

    private Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys sit at even indexes and values at odd ones; an odd count throws
            // ArrayIndexOutOfBoundsException at the last key.
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        mMessenger.invokeMethod("opencv4", method, arguments, reply);
        return reply;
    }

    /** A 40x40 black image (transparent with four channels) with an opaque white 10x10 square at (15, 15). */
    private static String squareFile(int type) throws IOException {
        Mat image = Mat.zeros(40, 40, type);
        Imgproc.rectangle(image, new Point(15, 15), new Point(24, 24), Scalar.all(255), -1);
        return writePng(image);
    }

    private static String writePng(Mat image) throws IOException {
        File file = File.createTempFile("square", ".png");
        file.deleteOnExit();
        Imgcodecs.imwrite(file.getPath(), image);
        return file.getPath();
    }

    private static Mat decode(byte[] png) {
        // IMREAD_UNCHANGED keeps the alpha channel, which the four-channel assertions need.
        return Imgcodecs.imdecode(new MatOfByte(png), Imgcodecs.IMREAD_UNCHANGED);
    }

    private static final class Reply implements MethodChannel.Result {
        Object mValue;
        boolean mNotImplemented;

        @Override
        public void success(Object result) {
            mValue = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            mValue = errorCode;
        }

        @Override
        public void notImplemented() {
            mNotImplemented = true;
        }
    }
}
