/*
 * Checks that the PlatformApiCalls helpers pass straight through to the platform under
 * Robolectric: the created notification channel keeps the given id, name and importance, and the
 * back dispatcher returned for a ComponentDialog is the very object the dialog itself returns.
 */
package androidx.activity;

import static org.junit.Assert.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformApiCallsTest {
    @Test
    public void helpersCallThroughToThePlatform() {
        NotificationChannel channel = PlatformApiCalls
                .createNotificationChannel("news", "News", NotificationManager.IMPORTANCE_LOW);
        assertEquals("news", channel.getId());
        assertEquals("News", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        ComponentDialog dialog = new ComponentDialog(RuntimeEnvironment.getApplication());
        assertSame(dialog.getOnBackInvokedDispatcher(),
                PlatformApiCalls.getOnBackInvokedDispatcher(dialog));
    }
}
