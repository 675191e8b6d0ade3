/*
 * Checks the rating dialog built by its factory from a title and content, either of which may be
 * null. Preferences are initialised in setUp because the button clicks are checked through stored
 * values. Declining must reset the stored timespan start and leave the rated flag false, while
 * rating opens this app's store page, sets the flag and leaves the timespan start unchanged. show
 * idles the main looper after showing, so views are laid out before they are measured.
 */
package com.obtazo.uicommon.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtazo.commonandroid.PreferenceUtility;
import com.obtazo.commonandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    private AppCompatActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreferenceUtility.init(mActivity);
    }

    private RatingDialog show(String title, String content) {
        RatingDialog dialog = RatingDialog.createRatingDialog(mActivity, title, content);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean userRated() {
        return PreferenceUtility.getBoolean("COMMON_PREFERENCE_KEY_USER_RATED", false);
    }

    private static long timespanStart() {
        return PreferenceUtility.getLong("COMMON_PREFERENCE_KEY_STREAMING_TIMESPAN_START", 0L);
    }

    @Test
    public void showsTitleAndContentBelowTheFlag() {
        // A null content falls back to the common_rating_content string.
        RatingDialog dialog = show("Like it?", null);
        assertEquals("Like it?", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(mActivity.getString(R.string.common_rating_content),
                ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        // A positive height proves show()'s idle let layout run. The wrapper's top margin must be
        // half of that height using integer division; for example, a 121 px flag gives 60.
        int flagHeight = dialog.findViewById(R.id.flag).getHeight();
        assertTrue(flagHeight > 0);
        assertEquals(flagHeight / 2, ((RelativeLayout.LayoutParams)
                dialog.findViewById(R.id.mainWrapper).getLayoutParams()).topMargin);
    }

    @Test
    public void declineResetsTheTimespanAndRateOpensTheStorePage() {
        // A null title is allowed here; only the button behaviour is checked.
        RatingDialog dialog = show(null, "Rate us");
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertFalse(userRated());
        // reset holds the stamp written on decline; rating afterwards must not change it.
        long reset = timespanStart();
        assertTrue(reset > 0);

        // A fresh dialog is shown because the first one was dismissed by the decline.
        dialog = show(null, "Rate us");
        dialog.findViewById(R.id.btnPositive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName(),
                shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertTrue(userRated());
        assertEquals(reset, timespanStart());
    }
}
