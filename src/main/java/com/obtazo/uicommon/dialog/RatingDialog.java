/*
 * Shows a rating prompt on top of CommonDialog. The static factory builds a DialogConfiguration.
 * onCreate inflates the layout and calls initUI and then initEvent, which fill the title, content
 * and button views from that configuration and wire up the buttons. The positive button opens the
 * store page for the owner's package and records in SharedData that the user rated. The negative
 * button and the back key both reset the streaming timespan in SharedData before closing.
 */
package com.obtazo.uicommon.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.SharedData;
import com.obtazo.commonandroid.Utility;

public class RatingDialog extends CommonDialog {

    private static final String TAG = "RatingDialog";

    private DialogConfiguration mRatingConfiguration;

    private RatingDialog(Context context) {
        super(context);

        mRatingConfiguration = new DialogConfiguration(context);
        mRatingConfiguration.Content = context.getString(R.string.common_rating_content);
    }

    /**
     * Runs the one-argument constructor first, so its default configuration is built and then
     * replaced by the given one.
     */
    private RatingDialog(Context context, DialogConfiguration configuration) {
        this(context);

        mRatingConfiguration = configuration;
    }

    /**
     * Both constructors are private, so this factory is the only way to build the dialog from
     * outside. A null title or content keeps the default, so createRatingDialog(ctx, null, null)
     * shows the stock rating content.
     */
    public static RatingDialog createRatingDialog(Context context, String title, String content) {
        DialogConfiguration configuration = new DialogConfiguration(context);
        configuration.Content = context.getString(R.string.common_rating_content);

        if (title != null) {
            configuration.Title = title;
        }

        if (content != null) {
            configuration.Content = content;
        }

        return new RatingDialog(context, configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_common_rating);
        // Touches outside the dialog are ignored, so it closes only through its buttons or the
        // back key.
        setCanceledOnTouchOutside(false);

        initUI();

        initEvent();
    }

    @Override
    public void onBackPressed() {
        // The negative button also routes here, so both ways of declining share this reset.
        SharedData.getInstance().resetStreamingTimespan();
        super.onBackPressed();
    }

    private void initUI() {
        mUITitle = findViewById(R.id.txtTitle);
        mUITitle.setText(mRatingConfiguration.Title);

        mUIContent = findViewById(R.id.txtContent);
        mUIContent.setText(mRatingConfiguration.Content);

        mUIPositive = findViewById(R.id.btnPositive);
        mUIPositive.setText(mRatingConfiguration.PositiveContent);

        mUINegative = findViewById(R.id.btnNegative);
        mUINegative.setText(mRatingConfiguration.NegativeContent);

        final ImageView uiFlag = findViewById(R.id.flag);
        // The flag has no height until it is laid out, so the margin is set on the first layout
        // pass. A 120 px flag gives a 60 px top margin, which lets the flag straddle the wrapper's
        // top edge.
        uiFlag.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try{
                            LinearLayout mainWrapper = findViewById(R.id.mainWrapper);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainWrapper.getLayoutParams();
                            params.topMargin = uiFlag.getHeight() / 2;
                            mainWrapper.setLayoutParams(params);
                        }catch(Exception ex){
                            Log.d(TAG, "onGlobalLayout: " + ex.getMessage());
                        }finally{
                            // Removing the listener in finally makes it run only once, even when
                            // the cast fails.
                            uiFlag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    private void initEvent() {
        mUIPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path dismisses without going through onBackPressed, so the streaming
                // timespan is not reset.
                Utility.gotoMarket(mOwner, mOwner.getPackageName());

                SharedData.getInstance().setUserRated(true);
                dismiss();
            }
        });

        mUINegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
