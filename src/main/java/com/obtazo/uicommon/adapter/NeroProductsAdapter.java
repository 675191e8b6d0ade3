/*
 * Backs a single-column RecyclerView of products. setContent replaces the adapter's own copy of
 * the list and redraws every row. Each row shows the entity's drawable and description, and
 * tapping a row passes that entity's package name to Utility.openApp.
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

public class NeroProductsAdapter extends RecyclerView.Adapter {
    private Context                     context;
    private List<NeroAdvEntity>         data = new ArrayList<>();

    public NeroProductsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing and then adding copies the items, so later changes to the caller's list have no
     * effect until setContent is called again.
     */
    public void setContent(List<NeroAdvEntity> content) {
        data.clear();
        data.addAll(content);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of adapter_nero_product to be a LinearLayout.
        LinearLayout  llItem = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.adapter_nero_product, parent, false);
        return new NeroProductHolder(llItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NeroAdvEntity product = data.get(position);
        // This cast holds because onCreateViewHolder only ever creates NeroProductHolder.
        NeroProductHolder prHolder = (NeroProductHolder) holder;
        prHolder.bind(product);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    class NeroProductHolder extends RecyclerView.ViewHolder{
        private ImageView  ivProduct;
        private TextView   tvTitle;

        public NeroProductHolder(View view){
            super(view);
            ivProduct = view.findViewById(R.id.iv_product);
            tvTitle = view.findViewById(R.id.tv_title);
        }

        public void bind(final NeroAdvEntity product) {
            // getResID must return a valid drawable resource, or loading the image throws.
            ivProduct.setImageDrawable(context.getResources().getDrawable(product.getResID()));
            tvTitle.setText(product.getDescription());
            // The listener is set again on every bind, so a recycled row opens the product it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.openApp(context, product.getPackageName());
                }
            });
        }
    }
}
