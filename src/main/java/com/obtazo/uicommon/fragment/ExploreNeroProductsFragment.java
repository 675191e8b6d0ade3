/*
 * Lists products in a RecyclerView, each entry built from an app name and a list of integer
 * product codes passed through newInstance. onCreate turns each code into a NeroAdvEntity and
 * fills mProductList. onViewCreated finds the RecyclerView, and onActivityCreated attaches either
 * the tablet adapter or the phone adapter to it, depending on the isTablet resource. The host
 * context must implement OnFragmentInteractionListener or attaching throws.
 */
package com.obtazo.uicommon.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.adapter.NeroProductsAdapter;
import com.obtazo.uicommon.adapter.NeroProductsTabletAdapter;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvEntity;

import java.util.ArrayList;
import java.util.List;

public class ExploreNeroProductsFragment extends Fragment {
    private static final String ARG_PARAM_APPNAME = "ARG_PARAM_APPNAME";
    private static final String ARG_PARAM_PRODUCTS = "ARG_PARAM_PRODUCTS";

    // Denotes which products are displayed in this fragment.
    private String mParamAppName;
    /**
     * Integer codes converted by NeroAdvEntity.UserCase.fromInt; their order sets the order of the
     * displayed list.
     */
    private ArrayList<Integer> mParamProducts;

    // Denotes product information to be displayed.
    private List<NeroAdvEntity> mProductList = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    private RecyclerView mRecyclerView;
    private NeroProductsTabletAdapter mTabletAdapter;
    private NeroProductsAdapter mAdapter;

    public ExploreNeroProductsFragment() {
        // Required empty public constructor
    }

    public static ExploreNeroProductsFragment newInstance(String appName, ArrayList<Integer> products) {
        ExploreNeroProductsFragment fragment = new ExploreNeroProductsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_APPNAME, appName);
        args.putIntegerArrayList(ARG_PARAM_PRODUCTS, products);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamAppName = getArguments().getString(ARG_PARAM_APPNAME);
            mParamProducts = getArguments().getIntegerArrayList(ARG_PARAM_PRODUCTS);

            // Initialize product information to be displayed.
            if (mParamAppName != null && mListener != null) {
                for (int i = 0; i < mParamProducts.size(); i++) {
                    NeroAdvEntity product = NeroAdvEntity.createNeroAdvertisement(getActivity(),
                            NeroAdvEntity.UserCase.fromInt(mParamProducts.get(i)), mParamAppName);
                    mProductList.add(product);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_explore_nero_products, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize the RecyclerView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only one of the two adapter fields is set per instance; the other stays null. Both
        // adapters receive the same mProductList.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mTabletAdapter = new NeroProductsTabletAdapter(getContext());
            mTabletAdapter.setContent(mProductList);
            mRecyclerView.setAdapter(mTabletAdapter);
        } else {
            mAdapter = new NeroProductsAdapter(getContext());
            mAdapter.setContent(mProductList);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener;
        // onButtonPressed relies on mListener only while attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
