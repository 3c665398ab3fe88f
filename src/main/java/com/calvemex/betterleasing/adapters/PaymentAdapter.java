/*
 * Turns each LedgerEntry in the list into a payment_list_item row, copying its four display
 * strings into the matching TextViews.
 */
package com.calvemex.betterleasing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachment.LedgerEntry;

import java.util.ArrayList;

/**
 * Ledger rows: title, amount, description and date of each entry.
 */
public class PaymentAdapter extends ArrayAdapter<LedgerEntry> {

    public PaymentAdapter(Context context, ArrayList<LedgerEntry> entries) {
        // Resource id 0, because getView always inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows skip inflation; all four fields are set again below, so no text from an
        // earlier entry remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.payment_list_item, parent, false);
        }
        LedgerEntry entry = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(entry.getTvTitle());
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(entry.getTvAmount());
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(entry.getTvDesc());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(entry.getTvDate());
        return convertView;
    }
}
