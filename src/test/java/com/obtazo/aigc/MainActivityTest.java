/*
 * Robolectric tests of the app's main activity and its FileProvider. Each test launches the
 * activity and reads channel traffic from its Flutter engine's messenger. Share intents should
 * arrive on the share event channel as a one-entry map whose path points to a copy of the shared
 * file in the cache directory. mSink records every success event and every error code into mEvents
 * in arrival order, so one list assertion checks both what arrived and that nothing else did.
 */
package com.obtazo.aigc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SHARE_CHANNEL = "share_event_channel";
    private final List<Object> mEvents = new ArrayList<>();
    private final EventChannel.EventSink mSink = new EventChannel.EventSink() {
        @Override
        public void success(Object event) {
            mEvents.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            mEvents.add(errorCode);
        }

        @Override
        public void endOfStream() {
        }
    };

    /** FileProvider keeps its roots in a static cache, and Robolectric gives each test another data dir. */
    @Before
    public void clearFileProviderRoots() throws ReflectiveOperationException {
        // Reflection on FileProvider's private field name; if the library renames it,
        // getDeclaredField throws and every test in the class fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void fileProviderServesAppFilesAsContentUris() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images/picture.png");
        // The images directory does not exist in a fresh data directory, so it has to be created
        // before writing.
        file.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4};
        Files.write(file.toPath(), bytes);

        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.obtazo.aigc.fileprovider", file);

        // The expected URI shows the app's files directory published under a root named files,
        // followed by the file's relative path.
        assertEquals("content://com.obtazo.aigc.fileprovider/files/images/picture.png", uri.toString());
        // Reading back through the content resolver proves the provider is registered and serves
        // the bytes, not just that a URI can be built.
        try (InputStream input = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, input.readAllBytes());
        }
    }

    @Test
    public void launchSetsAnalyticsAndRegistersChannels() {
        // Cleared first so the non-null check proves this launch set the field, not an earlier
        // test.
        MainActivityKt.firebaseAnalytics = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(MainActivityKt.getFirebaseAnalytics());
        assertTrue(messenger(activity).getChannels()
                .containsAll(Arrays.asList("feedback", SHARE_CHANNEL, "opencv4")));
    }

    @Test
    public void shareAtLaunchIsKeptUntilAListenerAttaches() throws IOException {
        Intent intent = shareIntent("image/png", appFileUri("first.png", "one"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        messenger(activity).listen(SHARE_CHANNEL, null, mSink);
        // The second listen gets nothing: the share held from launch is delivered once, to the
        // first listener, and not replayed.
        messenger(activity).listen(SHARE_CHANNEL, null, mSink);

        String path = new File(activity.getCacheDir(), "first.png").getAbsolutePath();
        assertEquals(Collections.singletonList(Collections.singletonMap("path", path)), mEvents);
        assertEquals("one", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void newIntentSharesReachTheListenerAndOtherIntentsAreIgnored() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger(controller.get()).listen(SHARE_CHANNEL, null, mSink);
        Uri uri = appFileUri("second.png", "two");

        // Each of these four is ignored: a non-image type, a VIEW action instead of SEND, a SEND
        // with no stream extra, and a stream URI rewritten to a file that was never written. Since
        // the sink also records errors, the empty check shows none of them produced an error
        // either.
        controller.newIntent(shareIntent("text/plain", uri));
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri));
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png"));
        controller.newIntent(shareIntent("image/png", uri.buildUpon().path("/files/missing.png").build()));
        assertTrue(mEvents.isEmpty());

        controller.newIntent(shareIntent("image/png", uri));
        String path = new File(controller.get().getCacheDir(), "second.png").getAbsolutePath();
        assertEquals(Collections.singletonList(Collections.singletonMap("path", path)), mEvents);
    }

    private static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private static Intent shareIntent(String type, Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
    }

    private static Uri appFileUri(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.obtazo.aigc.fileprovider", file);
    }
}
