/*
 * Checks the two screens the Home tab's item adapter hands out, by committing each one straight
 * into the tab's home_fragment_frame and reading its rows. The payment screen is read as it loads;
 * the maintenance screen is given its requests as a MAINTENANCE list of Bundles in its arguments
 * before it is shown.
 */
package com.calvemex.betterleasing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.betterleasing.fragments.HomeFragment;
import com.calvemex.betterleasing.fragments2.MaintenanceFragment;
import com.calvemex.betterleasing.fragments2.PaymentFragment;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Home tab's pager adapter holds these screens (items 1 and 2); each is shown in the tab's frame. */
public class LedgerAndMaintenanceTest extends AppTest {

    private View show(HomeFragment tab, Fragment screen) {
        // commitNow runs the transaction at once, so the screen's view exists on return; replace
        // removes whichever screen the frame held before.
        tab.getChildFragmentManager().beginTransaction().replace(R.id.home_fragment_frame, screen).commitNow();
        return screen.getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentAndMaintenanceScreensShowTheirRows() throws Exception {
        HomeFragment tab = (HomeFragment) HomeTest.shown(openHome());
        // Every position of itemAdapter must give a screen, not null.
        for (int i = 0; i < tab.itemAdapter.getCount(); i++)
            assertNotNull(tab.itemAdapter.getItem(i));

        Fragment payments = tab.itemAdapter.getItem(1);
        assertTrue(payments instanceof PaymentFragment);
        View view = show(tab, payments);
        assertEquals("Payment History", text(view, R.id.tv_fragments_title));
        ListView list = view.findViewById(R.id.payments_list);
        ListAdapter rows = list.getAdapter();
        // Four payment rows; row 0 is built through the adapter's getView, so it need not be on
        // screen.
        assertEquals(4, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("January Payment", text(row, R.id.tv_title));
        assertEquals("$1500.00", text(row, R.id.tv_amount));
        assertEquals("Received", text(row, R.id.tv_desc));
        assertEquals("01/01/2018", text(row, R.id.tv_date));

        Fragment maintenance = tab.itemAdapter.getItem(2);
        assertTrue(maintenance instanceof MaintenanceFragment);
        // Each request is a Bundle holding a description; Bundle is Parcelable, so the list fits
        // putParcelableArrayList.
        ArrayList<Bundle> requests = new ArrayList<>();
        for (String s : new String[]{"Leaking faucet", "Broken blind"}) {
            Bundle request = new Bundle();
            request.putString("description", s);
            requests.add(request);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("MAINTENANCE", requests);
        // Set before show commits the fragment, so the screen has them when it builds its view.
        maintenance.setArguments(args);
        ExpandableListView groups = show(tab, maintenance).findViewById(R.id.expandable_list_view);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Two groups; the first, Open Requests, holds both requests given.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Open Requests", text(adapter.getGroupView(0, true, null, groups), android.R.id.text1));
        assertEquals(2, adapter.getChildrenCount(0));
        // Child 1 of group 0 is the second request, so its text contains its description.
        assertTrue(text(adapter.getChildView(0, 1, true, null, groups), android.R.id.text1).contains("Broken blind"));
    }
}
