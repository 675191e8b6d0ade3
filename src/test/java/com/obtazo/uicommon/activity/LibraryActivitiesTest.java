/*
 * Drives three library screens: a product list, a web page viewer and a message screen. Each test
 * builds its activity from an Intent carrying the extras that screen reads and brings it to the
 * resumed state through open. It then checks the inflated views and the intents or finishing that
 * taps and key presses cause.
 */
package com.obtazo.uicommon.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.commonandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivitiesTest {
    /**
     * setup() runs create, start, resume and visible, so views are inflated and laid out before
     * any assertion; get() returns the live activity.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void productListShowsOnePerRowAndATapOpensTheStorePage() {
        // The products extra lists ids 1 then 0, and the list is expected to show one row per id
        // in that order. Row 0 therefore shows the video product's description, and tapping row 1
        // opens the store page of product 0.
        ExploreNeroProductsActivity activity = open(ExploreNeroProductsActivity.class, new Intent()
                .putExtra("AppName", "Demo")
                .putIntegerArrayListExtra("products", new ArrayList<>(Arrays.asList(1, 0))));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals(activity.getString(R.string.common_product_video_description),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // getNextStartedActivity reads the intent the click tried to start from the shadow,
        // without launching anything.
        list.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.appmaker.photostudio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPageLoadsAndBackWalksTheHistoryFirst() {
        WebActivity activity = open(WebActivity.class, new Intent()
                .putExtra(WebActivity.KEY_NOTIFICATION_URL, "http://localhost/help")
                .putExtra(WebActivity.KEY_SHOW_BACK, true));
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals("http://localhost/help", web.getLastLoadedUrl());
        // With history reported as available, the first back press must be consumed by the page,
        // so onKeyDown returns true.
        web.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // With no history left, the second press must not step back again, which keeps the goBack
        // count at exactly one.
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageShowsTitleAndText() {
        MessageActivity activity = open(MessageActivity.class, new Intent()
                .putExtra(MessageActivity.KEY_NOTIFICATION_TITLE, "Update")
                .putExtra(MessageActivity.KEY_NOTIFICATION_MESSAGE, "Version 2 is out."));
        assertEquals("Update", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Version 2 is out.", ((TextView) activity.findViewById(R.id.textContent)).getText().toString());
    }
}
