/*
 * Backs a RecyclerView that shows products two to a row for tablets. Row p takes list items 2p on
 * the left and 2p+1 on the right. When the count is odd, the last row hides its right half.
 * Tapping either half passes that product's package name to Utility.openApp.
 */
package com.obtazo.uicommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvEntity;

import java.util.ArrayList;
import java.util.List;

public class NeroProductsTabletAdapter extends RecyclerView.Adapter {
    private Context                     context;
    private List<NeroAdvEntity>             data = new ArrayList<>();

    public NeroProductsTabletAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given items into the adapter's own list and redraws every row.
     */
    public void setContent(List<NeroAdvEntity> content) {
        data.clear();
        data.addAll(content);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of adapter_nero_tablet_products to be a LinearLayout.
        LinearLayout  llItem = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.adapter_nero_tablet_products, parent, false);
        return new NeroProductTabletHolder(llItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The left item is always present: the row count rounds up, so 2 * position stays below
        // data.size().
        final NeroAdvEntity product = data.get(2 * position);
        NeroProductTabletHolder prHolder = (NeroProductTabletHolder) holder;

        // Example with 5 products: row 2 takes index 4 on the left, and 5 is not less than 5, so
        // the right item is null.
        NeroAdvEntity productRight = 2 * position + 1< data.size() ? data.get(2 * position + 1) : null;

        prHolder.bind(product, productRight);
    }


    @Override
    public int getItemCount() {
        // Rounds up: 4 products give 2 rows, 5 give 3, and 0 give none.
        return (data.size() + 1 ) / 2;
    }

    class NeroProductTabletHolder extends RecyclerView.ViewHolder{
        private LinearLayout llLeft;
        private ImageView  ivProduct;
        private TextView   tvTitle;

        private LinearLayout llRight;
        private ImageView  ivProductRight;
        private TextView   tvTitleRight;

        public NeroProductTabletHolder(View view){
            super(view);
            llLeft = view.findViewById(R.id.ll_left);
            ivProduct = view.findViewById(R.id.iv_product);
            tvTitle = view.findViewById(R.id.tv_title);

            llRight = view.findViewById(R.id.ll_right);
            ivProductRight = view.findViewById(R.id.iv_product_right);
            tvTitleRight = view.findViewById(R.id.tv_title_right);
        }

        /**
         * product must not be null, while productRight may be null for the last row of an
         * odd-sized list.
         */
        public void bind(final NeroAdvEntity product, final NeroAdvEntity productRight) {
            ivProduct.setImageDrawable(context.getResources().getDrawable(product.getResID()));
            tvTitle.setText(product.getDescription());
            llLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.openApp(context, product.getPackageName());
                }
            });

            if (productRight == null) {
                // INVISIBLE keeps the right half's space in the layout, unlike GONE.
                llRight.setVisibility(View.INVISIBLE);
            } else {
                // Must be made visible again, because this holder may have been recycled from a
                // row whose right half was hidden.
                llRight.setVisibility(View.VISIBLE);
                ivProductRight.setImageDrawable(context.getResources().getDrawable(productRight.getResID()));
                tvTitleRight.setText(productRight.getDescription());
                // Like the left listener, this is set again on every bind, so a recycled holder
                // opens the product it now shows.
                llRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.openApp(context, productRight.getPackageName());
                    }
                });
            }
        }
    }
}
