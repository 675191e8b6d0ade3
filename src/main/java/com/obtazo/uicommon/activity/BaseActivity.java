/*
 * Base for activities that share a toolbar: onCreate keeps the activity as mContext, then runs the
 * subclass's setupLayout before setupView, so the toolbar is looked up only after the layout
 * exists. setupTitle only affects the toolbar if it runs before setupView, for example inside
 * setupLayout.
 */
package com.obtazo.uicommon.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;

public abstract class BaseActivity extends AppCompatActivity {
    protected String                mTitle;
    protected Context               mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setupLayout();
        setupView();
    }

    protected void setupView(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(!Utility.isNull(toolbar)) {
            // A null or empty title falls back to the shared string resource.
            if (TextUtils.isEmpty(mTitle)) {
                toolbar.setTitle(R.string.common_nero_products);
            } else {
                toolbar.setTitle(mTitle);
            }
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));

            toolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
            setSupportActionBar(toolbar);
            // The back arrow acts like the system back action.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Must set the content view, since setupView searches it for R.id.toolbar straight afterwards.
     */
    protected abstract void setupLayout();

    protected void setupTitle(final String title){
        mTitle = title;
    }
}
