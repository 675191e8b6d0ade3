/*
 * Checks the tablet product list. Under the sw600dp qualifier the adapter packs two products per
 * row, so three ids give two rows, and the second row's right slot has nothing to show. The
 * fragment is hosted in a minimal activity and added synchronously. One view holder is then
 * created and bound by hand, first to row 1 and then to row 0, to check how the same views change
 * between binds.
 */
package com.obtazo.uicommon.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.fragment.ExploreNeroProductsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class NeroProductsTabletAdapterTest {
    /**
     * Minimal host implementing the fragment's listener interface; the callback is empty because
     * no assertion uses it.
     */
    public static class Host extends FragmentActivity
            implements ExploreNeroProductsFragment.OnFragmentInteractionListener {
        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    @Test
    public void pairsProductsPerRowAndHidesTheEmptyRightSlot() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, so its RecyclerView can be found on the
        // next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                ExploreNeroProductsFragment.newInstance("Demo", new ArrayList<>(Arrays.asList(0, 1, 2))))
                .commitNow();
        RecyclerView.Adapter adapter = ((RecyclerView) host.findViewById(R.id.recyclerView)).getAdapter();
        // Three products at two per row round up to two rows: ceil(3 / 2) = 2.
        assertEquals(2, adapter.getItemCount());

        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(host), 0);
        View right = holder.itemView.findViewById(R.id.ll_right);
        TextView title = holder.itemView.findViewById(R.id.tv_title);
        // Row 1 holds only product 2, the backup product, so its right slot is made INVISIBLE.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(host.getString(R.string.common_product_backup_description), title.getText().toString());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // Rebinding the same holder to row 0 (products 0 and 1) must make the right slot visible
        // again after the previous bind hid it. Clicking it opens the store page of the row's
        // second product.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.appmaker.videomaker",
                shadowOf(host).getNextStartedActivity().getDataString());
    }
}
