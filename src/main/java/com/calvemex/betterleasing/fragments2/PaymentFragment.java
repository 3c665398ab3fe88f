/*
 * Shows a payment history list. Each time the view is created, the payments list is cleared and
 * filled with four LedgerEntry rows, then handed to PaymentAdapter for the ListView.
 */
package com.calvemex.betterleasing.fragments2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.adapters.PaymentAdapter;
import com.calvemex.betterleasing.attachment.LedgerEntry;

import java.util.ArrayList;
import java.util.Objects;

public class PaymentFragment extends Fragment {
    /**
     * Kept as a field, so it outlives a single view. Clearing it in onCreateView keeps rows from
     * piling up when the view is recreated.
     */
    private ArrayList<LedgerEntry> payments = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView;

        // Inflated through the application context's inflater. requireNonNull throws if the
        // fragment is not attached.
        View layout = LayoutInflater.from(Objects.requireNonNull(this.getActivity()).getApplicationContext()).inflate(R.layout.payment_child_fragment, container, false);
        listView = layout.findViewById(R.id.payments_list);
        TextView title = layout.findViewById(R.id.tv_fragments_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.payment_history);

        payments.clear();
        // Four identical entries are added in this order, so the list always shows four rows.
        payments.add(new LedgerEntry("January Payment", "$1500.00", "Received", "01/01/2018"));
        payments.add(new LedgerEntry("January Payment", "$1500.00", "Received", "01/01/2018"));
        payments.add(new LedgerEntry("January Payment", "$1500.00", "Received", "01/01/2018"));
        payments.add(new LedgerEntry("January Payment", "$1500.00", "Received", "01/01/2018"));


        // The adapter gets the application context and the same payments list that is cleared on
        // each onCreateView call.
        PaymentAdapter adapter = new PaymentAdapter(this.getActivity().getApplicationContext(), payments);
        listView.setAdapter(adapter);

        return layout;
    }

}
