/*
 * Checks AboutFragment hosted in a bare FragmentActivity under Robolectric: the app info it shows,
 * the web and legal links it opens, and its hidden quick-tap series. Each link is read back as the
 * data string of the next intent the host started, so each tap on a link is followed by one
 * opened() call. A listener registered in setUp counts icon events, and the last test also changes
 * the static Configuration.IsDebugMode and the Firebase "test" topic.
 */
package com.obtazo.uicommon.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    /**
     * Supplies the fragment's OnFragmentInteractionListener and ignores every Uri, so the fragment
     * runs inside an activity of that type.
     */
    public static class Host extends FragmentActivity implements AboutFragment.OnFragmentInteractionListener {
        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    private Host mHost;
    private AboutFragment mFragment;
    private int mIconEvents;

    @Before
    public void setUp() {
        mHost = Robolectric.buildActivity(Host.class).setup().get();
        // The name and version come back joined by a space, "Demo 2.1", in the version label.
        mFragment = AboutFragment.newInstance(R.mipmap.ic_launcher, "Demo", "2.1");
        mFragment.registerIconClickedListener(() -> mIconEvents++);
        // commitNow runs the transaction at once, so requireView works as soon as setUp returns.
        mHost.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mFragment).commitNow();
    }

    private <T extends View> T view(int id) {
        return mFragment.requireView().findViewById(id);
    }

    private String opened() {
        // Takes the next started intent off the host's queue; if nothing was started, the call
        // gets null and throws, which fails the test.
        return shadowOf(mHost).getNextStartedActivity().getDataString();
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            view(id).performClick();
        }
    }

    @Test
    public void showsAppInfoCopyrightAndWebLink() {
        assertEquals(R.mipmap.ic_launcher,
                shadowOf(((ImageView) view(R.id.imageViewIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Demo 2.1", ((TextView) view(R.id.txtAppVersion)).getText().toString());
        String copyright = ((TextView) view(R.id.txtCopyright)).getText().toString();
        assertTrue(copyright.contains("-" + Calendar.getInstance().get(Calendar.YEAR) + " "));
        TextView allRight = view(R.id.txtAllRight);
        Spanned text = (Spanned) allRight.getText();
        // The first clickable span must start where the website text starts, and clicking it opens
        // the site root.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(text.toString().indexOf("www.vendor.example"), text.getSpanStart(link));
        link.onClick(allRight);
        assertEquals("http://www.vendor.example/", opened());
    }

    @Test
    public void legalPagesFollowTheLocaleTableWithEnglishFallback() {
        Locale saved = Locale.getDefault();
        // Pairs of a locale and the folder code its legal pages use. de_AT, es_MX, pt_PT and zh_HK
        // get eng, the English fallback, while a bare language such as de or fr has its own
        // folder.
        String[] cells = ("en_US eng en_AU eng de deu de_DE deu de_AT eng es_ES esp es_MX eng fr fra"
                + " fr_CA fra it_IT ita ja_JP jpn ko_KR kor nl_AW nld pl_PL plk pt_BR ptb pt_PT eng"
                + " ru_RU rus zh_CN chs zh_TW cht zh_HK eng").split(" ");
        for (int i = 0; i < cells.length; i += 2) {
            // The appended "_" makes split give the language alone for "de" ("de_" splits to
            // ["de"], since trailing empty strings are dropped) and both parts for "en_US".
            String[] parts = (cells[i] + "_").split("_");
            Locale.setDefault(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
            String root = "http://www.vendor.example/" + cells[i + 1] + "/corp-legal/";
            tap(R.id.txtEula, 1);
            // The locale cell is the assertion message, so a failure names the locale.
            assertEquals(cells[i], root + "end-user-agreement.php?viewmode=blank", opened());
            tap(R.id.txtPrivacy, 1);
            assertEquals(cells[i], root + "privacy.php?viewmode=blank", opened());
        }
        // The default locale is global to the JVM, so it is put back for the tests that follow.
        Locale.setDefault(saved);
    }

    @Test
    public void quickTapSeriesFireTheIconListenerAndToggleTheTestTopic() throws Exception {
        tap(R.id.imageViewIcon, 4);
        Thread.sleep(2100);
        // The window has passed, so the series starts again and four more taps are not enough.
        tap(R.id.imageViewIcon, 4);
        // Only a quick series of five taps fires the listener: the four taps after the pause do
        // nothing, and the fifth fires it once.
        assertEquals(0, mIconEvents);
        tap(R.id.imageViewIcon, 1);
        assertEquals(1, mIconEvents);

        // IsDebugMode is static, so it is set to a known value first; the topic state is read
        // rather than assumed.
        Configuration.IsDebugMode = false;
        boolean subscribed = FirebaseMessaging.getInstance().getTopics().contains("test");
        for (int round = 0; round < 2; round++) {
            // Nine taps change nothing in round 0; in round 1, debug mode is already on from the
            // tenth tap of round 0.
            tap(R.id.textview_channel, 9);
            assertEquals(round == 1, Configuration.IsDebugMode);
            // The tenth tap turns debug mode on and flips the subscription to the "test" topic, so
            // the two rounds subscribe and then unsubscribe, or the reverse.
            tap(R.id.textview_channel, 1);
            assertTrue(Configuration.IsDebugMode);
            subscribed = !subscribed;
            assertEquals(subscribed, FirebaseMessaging.getInstance().getTopics().contains("test"));
        }
    }
}
