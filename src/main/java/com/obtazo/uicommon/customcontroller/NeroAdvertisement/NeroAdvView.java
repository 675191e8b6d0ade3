/*
 * A compound view that shows a looping carousel of advertisement entries with previous and next
 * arrows and an optional dot indicator. Styled attributes read by the constructors set indicator
 * visibility, arrow icons and margins, and a font color used for the dots and each item's text.
 * init inflates the layout, wires the arrows to the pager's prev and next, and installs an inner
 * adapter with auto-play enabled. Each item uses one of two layouts. A tap either opens a web page
 * in WebActivity, logging an analytics event, or passes the entry's package name to
 * Utility.openApp. setAdvertisements replaces the list and moves to the first entry on first run
 * or to a random one otherwise.
 */
package com.obtazo.uicommon.customcontroller.NeroAdvertisement;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;
import com.obtazo.uicommon.activity.WebActivity;
import com.obtazo.uicommon.customcontroller.CyclicPagerAdapter;
import com.obtazo.uicommon.customcontroller.CyclicViewPager;
import com.obtazo.uicommon.customcontroller.DotIndicator;

import java.util.ArrayList;
import java.util.Random;

public class NeroAdvView extends LinearLayout {
    private boolean mIsShowDotIndicator;
    /**
     * -1 marks an attribute as not set; init and the adapter check for it before applying a value.
     */
    private int mLeftArrowRes = -1;
    private int mRightArrowRes = -1;
    private int mFontColor = -1;

    /**
     * Pixel offsets; 0 leaves the margin from the layout untouched.
     */
    private int mArrowMarginStart = 0;
    private int mArrowMarginEnd = 0;

    private CyclicViewPager mCyclicViewPager;
    /**
     * Kept for inflating ad items and starting activities from item clicks.
     */
    private Context mContext;
    private ADAdapter mAdAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * No attributes are read here, so the indicator stays hidden and the default arrows, margins
     * and colors apply.
     */
    public NeroAdvView(Context context) {
        super(context);
        init(context, null);
    }

    public NeroAdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, which reads the fields set here.
        getAttributes(context, attrs);
        init(context, null);
    }

    public NeroAdvView(Context context, AttributeSet attrs, ArrayList<NeroAdvEntity> list) {
        super(context, attrs);
        getAttributes(context, attrs);
        init(context, list);
    }

    private void getAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context
                .obtainStyledAttributes(attributeSet, R.styleable.NeroAdvView);

        try {
            mIsShowDotIndicator = typedArray.getBoolean(R.styleable.NeroAdvView_isShowDotIndicator,
                    false);
            mLeftArrowRes = typedArray
                    .getResourceId(R.styleable.NeroAdvView_leftArrow, -1);
            mRightArrowRes = typedArray
                    .getResourceId(R.styleable.NeroAdvView_rightArrow, -1);
            mFontColor = typedArray
                    .getColor(R.styleable.NeroAdvView_fontColor, -1);
            mArrowMarginStart = typedArray
                    .getDimensionPixelOffset(R.styleable.NeroAdvView_arrowMarginStart, 0);
            mArrowMarginEnd = typedArray
                    .getDimensionPixelOffset(R.styleable.NeroAdvView_arrowMarginEnd, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    /**
     * 初始化ViewPager,并设置小圆点
     */
    private void init(Context context, ArrayList<NeroAdvEntity> list) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        LayoutInflater.from(context).inflate(R.layout.controller_advertisement, this);

        DotIndicator dotIndicator = findViewById(R.id.dot_indicator);
        // Must run after inflation, since the indicator comes from the inflated layout.
        dotIndicator.setVisibility(mIsShowDotIndicator ? View.VISIBLE : View.GONE);
        if (-1 != mFontColor) {
            dotIndicator.setSelectedColor(mFontColor);
        }

        ImageView ibArrowLeft = findViewById(R.id.btn_ad_prev);
        if (mArrowMarginStart != 0) {
            // The cast requires the arrow's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) ibArrowLeft.getLayoutParams();
            layoutParam.setMarginStart(mArrowMarginStart);
            ibArrowLeft.setLayoutParams(layoutParam);
        }
        if (-1 != mLeftArrowRes) {
            ibArrowLeft.setImageResource(mLeftArrowRes);
        }
        ibArrowLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousClicked(v);
            }
        });

        ImageView ibArrowRight = findViewById(R.id.btn_ad_next);
        if (mArrowMarginEnd != 0) {
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) ibArrowRight.getLayoutParams();
            layoutParam.setMarginEnd(mArrowMarginEnd);
            ibArrowRight.setLayoutParams(layoutParam);
        }
        if (-1 != mRightArrowRes) {
            ibArrowRight.setImageResource(mRightArrowRes);
        }
        ibArrowRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked(v);
            }
        });

        mCyclicViewPager = findViewById(R.id.ad_view_pager);
        mAdAdapter = new ADAdapter(list);
        // For more than one ad, setAdapter moves the pager to padded page 1 and sets the dot
        // count.
        mCyclicViewPager.setAdapter(mAdAdapter);
        mCyclicViewPager.setDotIndicator(dotIndicator);
        // Auto-play only starts when there is more than one ad.
        mCyclicViewPager.setEnableAutoPlay(true);
        if (mAdAdapter.getRealCount() > 0) {
            // nextInt gives a real index from 0 to count - 1, which setCurrentItem shifts by one.
            // For example, with 4 ads a draw of 2 shows page 3.
            mCyclicViewPager
                    .setCurrentItem(new Random().nextInt(mAdAdapter.getRealCount()));
        }
    }

    public void setAdvertisements(ArrayList<NeroAdvEntity> list) {
        // The list must not be null, since addAll throws on null. The reset must come before the
        // notify so the observer sees the new count.
        mAdAdapter.resetAdvertisements(list);
        // Triggers the observer, which updates dots and auto-play, and, through POSITION_NONE,
        // rebuilds every page.
        mAdAdapter.notifyDataSetChanged();
        if (mAdAdapter.getRealCount() > 0) {
            if (Utility.isFirstTimeRunning()) {
                // On first run the first ad is always shown instead of a random one.
                mCyclicViewPager.setCurrentItem(0);
            } else {
                mCyclicViewPager
                        .setCurrentItem(new Random().nextInt(mAdAdapter.getRealCount()));
            }
        }
    }

    /**
     * Moves one padded page; the pager's listener handles wrapping at the ends.
     */
    public void onPreviousClicked(View v) {
        if (mCyclicViewPager == null) {
            return;
        }
        mCyclicViewPager.prev();
    }

    public void onNextClicked(View v) {
        if (mCyclicViewPager == null) {
            return;
        }

        mCyclicViewPager.next();
    }

    private class ADAdapter extends CyclicPagerAdapter {
        /**
         * Holds its own copy of the entries, so later changes to the caller's list have no effect
         * until the next reset.
         */
        private ArrayList<NeroAdvEntity> mADVList;

        ADAdapter() {
            mADVList = new ArrayList<>();
        }

        ADAdapter(ArrayList<NeroAdvEntity> list) {
            mADVList = new ArrayList<>();
            // A null or empty list leaves the adapter empty.
            if (list != null && list.size() > 0) {
                mADVList.addAll(list);
            }
        }

        void resetAdvertisements(ArrayList<NeroAdvEntity> list) {
            mADVList.clear();
            mADVList.addAll(list);
        }

        @Override
        public int getRealCount() {
            return mADVList.size();
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, int position) {
            // position is already a real index, mapped by CyclicPagerAdapter.instantiateItem.
            final NeroAdvEntity entity = mADVList.get(position);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Not attached on inflate because the view is added to the container explicitly below.
            View view = inflater.inflate(getItemLayout(position), container, false);

            ImageView ivIcon = view.findViewById(R.id.iv_ad);
            ivIcon.setImageResource(entity.getResID());

            TextView tvDescription = view.findViewById(R.id.tv_ad);
            // Lets long descriptions scroll inside the text view. The view also gets the click
            // listener below, so taps on the text still open the ad.
            tvDescription.setMovementMethod(ScrollingMovementMethod
                    .getInstance());
            tvDescription.setText(entity.getDescription());
            if (-1 != mFontColor) {
                tvDescription.setTextColor(mFontColor);
            }

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // web links open in the in-app browser, anything else is treated as a package name
                    if (entity.getPackageName().startsWith("https://www.appmaker.example")) {
                        mFirebaseAnalytics.logEvent("Adv_Stick", null);
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra(WebActivity.KEY_NOTIFICATION_URL, entity.getPackageName());
                        // Source and target app values from the entity travel as extras to
                        // WebActivity.
                        intent.putExtra("source", entity.sourceApp);
                        intent.putExtra("target", entity.targetApp);
                        mContext.startActivity(intent);
                    } else {
                        Utility.openApp(mContext, entity.getPackageName());
                    }
                }
            };

            view.setOnClickListener(clickListener);
            tvDescription.setOnClickListener(clickListener);

            // Adding the view and returning it is what isViewFromObject and destroyItem expect.
            container.addView(view);

            return view;
        }

        /**
         * Entries flagged by getIsDescriptionAlignLeft get item_ad_image_right; all others,
         * including a null entry, get item_ad_image_left.
         */
        private int getItemLayout(int position) {
            final NeroAdvEntity advEntity = mADVList.get(position);
            int itemLayout = R.layout.item_ad_image_left;
            if (advEntity == null) {
                return itemLayout;
            }

            if (advEntity.getIsDescriptionAlignLeft()) {
                itemLayout = R.layout.item_ad_image_right;
            }

            return itemLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so replaced ads are redrawn.
            return POSITION_NONE;
        }
    }
}
