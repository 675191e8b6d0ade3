/*
 * Tests the ad carousel view, which combines a wrap-around pager with arrow buttons, a dot
 * indicator and autoplay. Ads are built from integer use-case codes through the entity factory,
 * after preferences are initialised in setUp. The indicator is read by drawing it onto a Canvas
 * that records each circle's paint colour, so the index of the dot painted in the font colour
 * gives the current real ad. Tests cover the font colour attribute, arrow steps and autoplay,
 * replacing ads on a reattached view, and what tapping a web-link ad versus an app ad starts and
 * logs.
 */
package com.obtazo.uicommon.customcontroller.NeroAdvertisement;

import static com.obtazo.uicommon.customcontroller.CyclicViewPagerTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obtazo.commonandroid.PreferenceUtility;
import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.activity.WebActivity;
import com.obtazo.uicommon.customcontroller.CyclicViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NeroAdvViewTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Preferences are set up before any ad entity or view is built.
        PreferenceUtility.init(mActivity);
    }

    /**
     * Turns each code into an ad through UserCase.fromInt, all labelled with the same app name.
     */
    private ArrayList<NeroAdvEntity> ads(int... codes) {
        ArrayList<NeroAdvEntity> list = new ArrayList<>();
        for (int code : codes) {
            list.add(NeroAdvEntity.createNeroAdvertisement(mActivity, NeroAdvEntity.UserCase.fromInt(code), "Demo"));
        }
        return list;
    }

    /**
     * Records one colour per drawn circle in draw order, so list index equals dot index.
     */
    private static List<Integer> dots(NeroAdvView view) {
        List<Integer> colors = new ArrayList<>();
        view.findViewById(R.id.dot_indicator).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    @Test
    public void carouselTakesAttributesStepsWithArrowsAndPlaysByItself() {
        int red = mActivity.getColor(android.R.color.holo_red_dark);
        // The fontColor attribute set to holo_red_dark should colour both the ad text and the
        // current dot.
        NeroAdvView view = new NeroAdvView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontColor, "@android:color/holo_red_dark").build(), ads(0, 1, 2));
        mActivity.setContentView(view);
        CyclicViewPager pager = view.findViewById(R.id.ad_view_pager);
        settle(pager);
        assertEquals(red, ((TextView) pager.getChildAt(0).findViewById(R.id.tv_ad)).getCurrentTextColor());

        // Page 1 holds the first real ad, so the real index is the page minus one; for example,
        // page 1 gives 0.
        int real = pager.getCurrentItem() - 1;
        assertEquals(real, dots(view).indexOf(red));
        view.findViewById(R.id.btn_ad_next).performClick();
        settle(pager);
        // next moves one forward, wrapping after the third ad: (2 + 1) % 3 = 0.
        real = (real + 1) % 3;
        assertEquals(real, dots(view).indexOf(red));
        view.findViewById(R.id.btn_ad_prev).performClick();
        settle(pager);
        // Adding 2 modulo 3 steps back one without going negative, e.g. (0 + 2) % 3 = 2.
        real = (real + 2) % 3;
        assertEquals(real, dots(view).indexOf(red));
        // auto-play moves on every 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The 1000 ms here, added to the time the earlier settles idled, is expected to reach the
        // next autoplay step, moving the dot one past the current index.
        settle(pager);
        assertEquals((real + 1) % 3, dots(view).indexOf(red));
    }

    @Test
    public void reshownCarouselFollowsNewAdsAndCanBeRemovedAgain() {
        // The view is detached and reattached, then its ads are replaced while attached. It must
        // end with one dot per new ad, and the final setContentView detaches it again without
        // error.
        NeroAdvView view = new NeroAdvView(mActivity, null, ads(0, 1, 2));
        mActivity.setContentView(view);
        mActivity.setContentView(new TextView(mActivity));
        mActivity.setContentView(view);
        view.setAdvertisements(ads(0, 1));
        assertEquals(2, dots(view).size());
        mActivity.setContentView(new TextView(mActivity));
    }

    @Test
    public void webLinkAdOpensWebActivityAndAppAdOpensTheApp() {
        List<String> events = FirebaseAnalytics.getInstance(mActivity).getLoggedEvents();
        // logged counts events already recorded, so index logged is the first event this test
        // causes.
        int logged = events.size();
        NeroAdvView view = new NeroAdvView(mActivity, null, ads(3));
        mActivity.setContentView(view);
        CyclicViewPager pager = view.findViewById(R.id.ad_view_pager);
        settle(pager);
        // Code 3 is a web-link ad: tapping it starts WebActivity with the URL as an extra and logs
        // Adv_Stick.
        pager.getChildAt(0).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.appmaker.example/webtools", started.getStringExtra(WebActivity.KEY_NOTIFICATION_URL));
        assertEquals("Adv_Stick", events.get(logged));

        // After switching to app ad 0, a tap opens its store page. The event list still holds only
        // one new entry after both taps.
        view.setAdvertisements(ads(0));
        settle(pager);
        pager.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.appmaker.photostudio",
                shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertEquals(logged + 1, events.size());
    }
}
