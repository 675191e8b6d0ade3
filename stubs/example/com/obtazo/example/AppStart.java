/*
 * Start example: launches MainActivity under Robolectric and plays the Dart side of its channels.
 * Inputs are system properties: share (an image shared into the app), outline (a PNG with alpha),
 * out (directory for the PNG replies), log (a log file for the feedback example). Prints what it
 * sees and every reply; asserts nothing. See README for the command.
 */
package com.obtazo.example;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obtazo.aigc.MainActivity;
import com.obtazo.aigc.MainActivityKt;
import com.obtazo.commonandroid.LocalHelpdesk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String AUTHORITY = "com.obtazo.aigc.fileprovider";
    private static final String SHARE_CHANNEL = "share_event_channel";
    private static final String PLUGIN_CHANNEL = "opencv4";
    private static final double LINE_WIDTH = 3.0;

    private final List<Object> mEvents = new ArrayList<>();
    private File mOut;

    @Test
    public void start() throws IOException {
        LocalHelpdesk.start();
        String share = System.getProperty("share");
        String outline = System.getProperty("outline");
        String log = System.getProperty("log");
        if (System.getProperty("out") != null) {
            mOut = new File(System.getProperty("out"));
            mOut.mkdirs();
        }

        Intent launch = share == null ? new Intent(Intent.ACTION_MAIN) : shareIntent(share, "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        System.out.println("Launched " + (share == null ? "without a share" : "sharing " + launch.getExtras().get(Intent.EXTRA_STREAM)));
        System.out.println("Channels on the engine: " + messenger.getChannels());
        for (String channel : new String[] {"feedback", SHARE_CHANNEL, PLUGIN_CHANNEL}) {
            System.out.println("  " + channel + ": " + (messenger.getChannels().contains(channel) ? "registered" : "MISSING"));
        }
        System.out.println("Analytics set: " + analyticsSet());

        System.out.println("Listening on " + SHARE_CHANNEL);
        messenger.listen(SHARE_CHANNEL, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("  " + SHARE_CHANNEL + " event: " + event);
                mEvents.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("  " + SHARE_CHANNEL + " error: " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                System.out.println("  " + SHARE_CHANNEL + " ended");
            }
        });
        if (share != null) {
            System.out.println("Second share through onNewIntent");
            controller.newIntent(shareIntent(share, "second-"));
        }
        int count = mEvents.size();
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        System.out.println("A text/plain share through onNewIntent: " + (mEvents.size() == count ? "ignored" : "delivered"));

        if (outline != null) {
            byte[] png = Files.readAllBytes(new File(outline).toPath());
            // A PNG's header chunk holds its width and height right after the signature.
            ByteBuffer header = ByteBuffer.wrap(png, 16, 8);
            int width = header.getInt();
            int height = header.getInt();
            call(messenger, "outline", arguments("path", new File(outline).getAbsolutePath(), "lineWidth", LINE_WIDTH));
            call(messenger, "outlineWithByteArray", arguments("image", png, "width", width, "height", height, "lineWidth", LINE_WIDTH));
            call(messenger, "imageWrapWithByteArray", arguments("image", png));
        }
        if (!mEvents.isEmpty()) {
            call(messenger, "usmSharpen", arguments("path", ((Map<?, ?>) mEvents.get(mEvents.size() - 1)).get("path"), "count", 3));
        }
        call(messenger, "unknownMethod", arguments());

        if (log != null) {
            System.out.println("Feedback example with log " + log);
            FeedbackExample.run(activity, messenger);
        }
    }

    /** An ACTION_SEND image/* intent for a copy of the file in the app's files dir, served by NeroFileProvider. */
    private static Intent shareIntent(String path, String prefix) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(path);
        File copy = new File(context.getFilesDir(), prefix + source.getName());
        Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, copy);
        return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
    }

    private static boolean analyticsSet() {
        try {
            return MainActivityKt.getFirebaseAnalytics() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    private void call(BinaryMessenger messenger, String method, Map<String, Object> arguments) {
        System.out.println(PLUGIN_CHANNEL + "." + method + " " + describe(arguments));
        messenger.invokeMethod(PLUGIN_CHANNEL, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("  reply: " + describe(result));
                if (result instanceof byte[] && ((byte[]) result).length > 0 && mOut != null) {
                    File file = new File(mOut, method + ".png");
                    try {
                        Files.write(file.toPath(), (byte[]) result);
                        System.out.println("  written to " + file.getAbsolutePath());
                    } catch (IOException e) {
                        System.out.println("  cannot write " + file + ": " + e);
                    }
                }
                if (result instanceof Map) {
                    Map<?, ?> box = (Map<?, ?>) result;
                    System.out.println("  bounding box: x=" + box.get("x") + " y=" + box.get("y")
                            + " width=" + box.get("width") + " height=" + box.get("height"));
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("  error: " + errorCode + " " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                System.out.println("  not implemented");
            }
        });
    }

    private static String describe(Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            return bytes.length == 0 ? "empty array" : bytes.length + " bytes";
        }
        if (value instanceof Map) {
            Map<Object, Object> shown = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                shown.put(entry.getKey(), describe(entry.getValue()));
            }
            return shown.toString();
        }
        return String.valueOf(value);
    }
}
