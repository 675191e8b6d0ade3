/*
 * Start example for the library's screens: opens each one with the input given as system
 * properties on the mvn command line (see README) and prints what it shows; asserts nothing.
 * Inputs (all optional): icon (a mipmap name), appName, appVersion, products and ads (product
 * codes, comma separated), url, showBack, title, message, ratingTitle, ratingContent.
 */
package com.obtazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.commonandroid.PreferenceUtility;
import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.activity.ExploreNeroProductsActivity;
import com.obtazo.uicommon.activity.MessageActivity;
import com.obtazo.uicommon.activity.WebActivity;
import com.obtazo.uicommon.customcontroller.CyclicViewPager;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvEntity;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvView;
import com.obtazo.uicommon.dialog.RatingDialog;
import com.obtazo.uicommon.fragment.AboutFragment;
import com.obtazo.uicommon.fragment.ExploreNeroProductsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /** Stands for the host app's activity that shows the library's fragments. */
    public static class Host extends FragmentActivity implements
            AboutFragment.OnFragmentInteractionListener,
            ExploreNeroProductsFragment.OnFragmentInteractionListener {
        @Override
        public void onFragmentInteraction(Uri uri) {
            System.out.println("  host: fragment interaction " + uri);
        }
    }

    private static String input(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    private static ArrayList<Integer> codes(String name) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String code : input(name, "0,1,2,3").split(",")) {
            list.add(Integer.parseInt(code.trim()));
        }
        return list;
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? "(none)" : String.valueOf(((TextView) view).getText());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Runs a page scroll to its end (Robolectric draws no frames, which would call computeScroll). */
    private static void settle(View pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownAd(CyclicViewPager pager) {
        int page = pager.getCurrentItem();
        int real = pager.getCyclicPagerAdapter().getRealCount();
        return "ad " + (pager.getAdapter().getCount() == real ? page : (page - 1 + real) % real)
                + " (page " + page + ")";
    }

    private static void printStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("  opens: " + (intent == null ? "nothing" : intent.getComponent() != null
                ? intent.getComponent().getShortClassName() + " " + intent.getExtras()
                : intent.getAction() + " " + intent.getDataString()));
    }

    private static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void openEachScreen() {
        PreferenceUtility.init(RuntimeEnvironment.getApplication());
        String appName = input("appName", "Demo");

        about(appName);
        products("phone", appName);
        ads(appName);
        web();
        message();
        rating();
        RuntimeEnvironment.setQualifiers("+sw600dp");
        products("tablet (sw600dp)", appName);
    }

    private void about(String appName) {
        String icon = input("icon", "ic_launcher");
        int iconId = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(icon, "mipmap", RuntimeEnvironment.getApplication().getPackageName());
        AboutFragment fragment = AboutFragment.newInstance(iconId, appName, input("appVersion", "1.0"));
        Host host = host(fragment);
        View root = fragment.requireView();
        System.out.println("== AboutFragment");
        System.out.println("  icon: mipmap/" + icon + " (id " + iconId + ")");
        System.out.println("  version: " + text(root, R.id.txtAppVersion));
        System.out.println("  channel label: " + text(root, R.id.textview_channel));
        System.out.println("  copyright: " + text(root, R.id.txtCopyright));
        System.out.println("  rights: " + text(root, R.id.txtAllRight));
        System.out.println("  tap " + text(root, R.id.txtEula) + ":");
        root.findViewById(R.id.txtEula).performClick();
        printStarted(host);
        System.out.println("  tap " + text(root, R.id.txtPrivacy) + ":");
        root.findViewById(R.id.txtPrivacy).performClick();
        printStarted(host);
    }

    private void products(String device, String appName) {
        Intent intent = new Intent().putExtra("AppName", appName)
                .putIntegerArrayListExtra("products", codes("products"));
        ExploreNeroProductsActivity activity =
                Robolectric.buildActivity(ExploreNeroProductsActivity.class, intent).setup().get();
        System.out.println("== ExploreNeroProductsActivity, " + device);
        printRows(activity, activity.findViewById(R.id.recyclerView));

        ExploreNeroProductsFragment fragment =
                ExploreNeroProductsFragment.newInstance(appName, codes("products"));
        Host host = host(fragment);
        System.out.println("== ExploreNeroProductsFragment, " + device);
        printRows(host, fragment.requireView().findViewById(R.id.recyclerView));
    }

    private void printRows(Activity activity, RecyclerView list) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View right = row.findViewById(R.id.ll_right);
            String rightText = right == null ? "" : right.getVisibility() == View.VISIBLE
                    ? " | " + text(row, R.id.tv_title_right) : " | (empty)";
            System.out.println("  row " + i + ": " + text(row, R.id.tv_title) + rightText);
        }
        if (list.getChildCount() > 0) {
            System.out.println("  tap row 0 (left):");
            View row = list.getChildAt(0);
            View left = row.findViewById(R.id.ll_left);
            (left != null ? left : row).performClick();
            printStarted(activity);
        }
    }

    private void ads(String appName) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<NeroAdvEntity> list = new ArrayList<>();
        for (int code : codes("ads")) {
            list.add(NeroAdvEntity.createNeroAdvertisement(activity,
                    NeroAdvEntity.UserCase.fromInt(code), appName));
        }
        NeroAdvView view = new NeroAdvView(activity, null, list);
        activity.setContentView(view);
        CyclicViewPager pager = view.findViewById(R.id.ad_view_pager);
        idle();
        System.out.println("== NeroAdvView");
        ViewGroup box = new FrameLayout(activity);
        for (int i = 0; i < list.size(); i++) {
            View page = (View) pager.getCyclicPagerAdapter().instantiateRealItem(box, i);
            System.out.println("  ad " + i + ": " + text(page, R.id.tv_ad) + "  -> "
                    + list.get(i).getPackageName());
        }
        System.out.println("  showing: " + shownAd(pager));
        for (int step = 0; step < list.size(); step++) {
            view.findViewById(R.id.btn_ad_next).performClick();
            settle(pager);
            System.out.println("  next arrow -> " + shownAd(pager));
        }
        view.findViewById(R.id.btn_ad_prev).performClick();
        settle(pager);
        System.out.println("  prev arrow -> " + shownAd(pager));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle(pager);
        System.out.println("  3 s later (auto-play) -> " + shownAd(pager));
        System.out.println("  tap each ad:");
        for (int i = 0; i < list.size(); i++) {
            ((View) pager.getCyclicPagerAdapter().instantiateRealItem(box, i)).performClick();
            printStarted(activity);
        }
    }

    private void web() {
        Intent intent = new Intent()
                .putExtra(WebActivity.KEY_NOTIFICATION_URL, input("url", "http://localhost/"))
                .putExtra(WebActivity.KEY_SHOW_BACK, Boolean.parseBoolean(input("showBack", "true")));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        System.out.println("== WebActivity");
        System.out.println("  loaded: " + shadowOf((WebView) activity.findViewById(R.id.webView))
                .getLastLoadedUrl());
        System.out.println("  toolbar with back arrow: "
                + (activity.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE));
    }

    private void message() {
        Intent intent = new Intent()
                .putExtra(MessageActivity.KEY_NOTIFICATION_TITLE, input("title", "Hello"))
                .putExtra(MessageActivity.KEY_NOTIFICATION_MESSAGE, input("message", "A message."));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("== MessageActivity");
        System.out.println("  title: " + text(root, R.id.textTitle));
        System.out.println("  message: " + text(root, R.id.textContent));
    }

    private void rating() {
        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        RatingDialog dialog = RatingDialog.createRatingDialog(activity,
                input("ratingTitle", null), input("ratingContent", null));
        dialog.show();
        idle();
        View root = dialog.getWindow().getDecorView();
        System.out.println("== RatingDialog");
        System.out.println("  title: " + text(root, R.id.txtTitle));
        System.out.println("  content: " + text(root, R.id.txtContent));
        System.out.println("  buttons: [" + text(root, R.id.btnPositive) + "] ["
                + text(root, R.id.btnNegative) + "]");
    }
}
