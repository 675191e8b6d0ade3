/*
 * Loads the URL from an intent extra into a WebView with JavaScript and built-in zoom turned on.
 * While the page loads, a progress dialog is shown, and it closes when progress reaches 100. The
 * toolbar shows a back arrow only when KEY_SHOW_BACK is true; otherwise it is hidden. The back key
 * steps back through the WebView's history before it falls through to normal activity handling.
 */
package com.obtazo.uicommon.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obtazo.commonandroid.R;

public class WebActivity extends AppCompatActivity {

    public static final String KEY_NOTIFICATION_URL = "KEY_NOTIFICATION_URL";
    public static final String KEY_SHOW_BACK = "KEY_SHOW_BACK";

    private FirebaseAnalytics mFirebaseAnalytics;

    private WebView mWebView;
    private String origUrl;
    private String source;
    private String target;
    private ProgressDialog mProgressDialog;

    /**
     * Stays false unless the intent sets KEY_SHOW_BACK.
     */
    private boolean showBack;

    private boolean isEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        setContentView(R.layout.activity_web);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        origUrl = "http://www.homepage.example";
        if(getIntent() != null) {
            origUrl = getIntent().getStringExtra(KEY_NOTIFICATION_URL);
            source = getIntent().getStringExtra("source");
            target = getIntent().getStringExtra("target");
            showBack = getIntent().getBooleanExtra(KEY_SHOW_BACK, false);
        }
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Only http or https URLs are loaded; for anything else, including null, the WebView stays
        // blank.
        if (isWebUrl(origUrl)) {
            mWebView.loadUrl(origUrl);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress goes from 0 to 100. The dialog is created on the first partial report
                // and reused on later ones, and it is dismissed once progress reaches 100.
                if (progress >= 100) {
                    if (mProgressDialog != null) {
                        if(mProgressDialog.isShowing()) {

                            try {
                                mProgressDialog.dismiss();

                            }catch (Exception e){

                            }
                        }
                    }
                } else {
                    if (mProgressDialog == null) {
                        // An indeterminate dialog that cannot be cancelled, so the user cannot
                        // close it while the page is loading.
                        mProgressDialog = ProgressDialog.show(WebActivity.this, "", "Please wait...", true, false);
                    }
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);

        // With no back arrow, the toolbar is removed entirely, so the page fills the screen.
        if (showBack) {
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.mipmap.common_nav_back);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is web history, and only then goes to normal
        // handling, which can close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
      
    }
    
    @Override
    protected void onResume() {
        super.onResume();
     
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so that its window does not outlive the
        // activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
