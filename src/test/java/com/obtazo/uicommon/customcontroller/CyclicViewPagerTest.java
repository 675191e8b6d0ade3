/*
 * Checks the wrap-around pager. Three real items become five pages, and the first and last pages
 * are padding copies of the last and first real items. settle lets a page scroll finish under
 * Robolectric and is reused by the ad view test. The test checks that moving onto a padding page,
 * or calling next and prev, leaves the pager on the matching real page.
 */
package com.obtazo.uicommon.customcontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CyclicViewPagerTest {
    /** Lets a page scroll run to its end: no frame is drawn here to call computeScroll. */
    public static void settle(View pager) {
        // Idling 700 ms of main-looper time lets the scroll's duration pass. computeScroll then
        // moves to the final position, and the last idle runs whatever that queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paddingPagesShowTheEndItemsAndWrapToThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CyclicViewPager pager = new CyclicViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new CyclicPagerAdapter() {
            @Override
            public int getRealCount() {
                return 3;
            }

            @Override
            public Object instantiateRealItem(ViewGroup container, int position) {
                TextView view = new TextView(container.getContext());
                view.setText("item" + position);
                container.addView(view);
                return view;
            }
        });
        settle(pager);
        FrameLayout box = new FrameLayout(activity);
        String shown = "";
        // Pages 0 to 4 are expected to show item2, item0, item1, item2, item0: page 0 copies the
        // last item, page 4 copies the first, and page 1 is the starting page.
        for (int page = 0; page < 5; page++) {
            shown += ((TextView) pager.getAdapter().instantiateItem(box, page)).getText() + " ";
        }
        assertEquals("item2 item0 item1 item2 item0 ", shown);
        assertEquals(1, pager.getCurrentItem());

        // Stepping through 2 to 3 lands on the last real item; it is not padding, so settling must
        // leave the pager there.
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        settle(pager);
        assertEquals(3, pager.getCurrentItem());
        // From page 3, next scrolls to padding page 4 (item0) and settles on its real twin, page
        // 1. prev from page 1 then reaches padding page 0 (item2) and returns to page 3.
        pager.next();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        pager.prev();
        settle(pager);
        assertEquals(3, pager.getCurrentItem());
    }
}
