package com.obtazo.aigc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeroFileProviderTest {
    /** FileProvider keeps its roots in a static cache, and Robolectric gives each test another data dir. */
    @Before
    public void clearFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void servesAppFilesAsContentUris() throws IOException {
        Application context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "images/picture.png");
        file.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4};
        Files.write(file.toPath(), bytes);

        Uri uri = FileProvider.getUriForFile(context, "com.obtazo.aigc.fileprovider", file);

        assertEquals("content://com.obtazo.aigc.fileprovider/files/images/picture.png", uri.toString());
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, input.readAllBytes());
        }
    }
}
