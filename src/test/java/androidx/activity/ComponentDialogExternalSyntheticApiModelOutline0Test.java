package androidx.activity;

import static org.junit.Assert.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentDialogExternalSyntheticApiModelOutline0Test {
    @Test
    public void helpersCallThroughToThePlatform() {
        NotificationChannel channel = ComponentDialogExternalSyntheticApiModelOutline0
                .createNotificationChannel("news", "News", NotificationManager.IMPORTANCE_LOW);
        assertEquals("news", channel.getId());
        assertEquals("News", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        ComponentDialog dialog = new ComponentDialog(RuntimeEnvironment.getApplication());
        assertSame(dialog.getOnBackInvokedDispatcher(),
                ComponentDialogExternalSyntheticApiModelOutline0.getOnBackInvokedDispatcher(dialog));
    }
}
