/*
 * Shows a vertical list of products passed in the launching intent. The "products" extra holds
 * integer codes, and each code becomes an entity through UserCase.fromInt, tagged with the
 * "AppName" extra. setupData runs before setupView, so productList is already full when an adapter
 * receives it. The isTablet boolean resource picks the layout: NeroProductsTabletAdapter puts two
 * products in each row, and NeroProductsAdapter puts one.
 */
package com.obtazo.uicommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.adapter.NeroProductsAdapter;
import com.obtazo.uicommon.adapter.NeroProductsTabletAdapter;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvEntity;

import java.util.ArrayList;
import java.util.List;

public class ExploreNeroProductsActivity extends AppCompatActivity {

    private String                        appName;
    private RecyclerView                  recyclerView;
    private NeroProductsAdapter           adapter;
    private NeroProductsTabletAdapter     tabletAdapter;
    /**
     * Starts empty rather than null, so setContent always gets a list, and the adapters copy its
     * items into their own lists.
     */
    private List<NeroAdvEntity>           productList = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_nero_products);
        setupData();
        setupView();
    }

    private void setupView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.common_nero_products);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));

        toolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Only one of the two adapter fields is ever created; the other stays null for the life of
        // the activity.
        if(getResources().getBoolean(R.bool.isTablet)) {
            tabletAdapter = new NeroProductsTabletAdapter(ExploreNeroProductsActivity.this);
            recyclerView.setAdapter(tabletAdapter);
            tabletAdapter.setContent(productList);
        } else {
            adapter = new NeroProductsAdapter(ExploreNeroProductsActivity.this);
            recyclerView.setAdapter(adapter);
            adapter.setContent(productList);
        }
    }

    private void setupData() {
        Intent intent = getIntent();
        appName = intent.getStringExtra("AppName");

        // The order of the codes in this extra is the order in which the products are listed.
        ArrayList<Integer> list = intent.getIntegerArrayListExtra("products");
        for(int i = 0; i < list.size(); i++){
            // Each code goes through UserCase.fromInt and becomes one entity, with appName passed
            // to every entity.
            NeroAdvEntity ad = NeroAdvEntity.createNeroAdvertisement(this, NeroAdvEntity.UserCase.fromInt(list.get(i)), appName);
                productList.add(ad);
        }
    }
}
