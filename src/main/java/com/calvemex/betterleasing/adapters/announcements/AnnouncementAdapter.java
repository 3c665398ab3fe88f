/*
 * Shows announcements as rows with a bold subject, plain-text message and short date. The message
 * is parsed as HTML and only its body text is shown. The create date is converted from UTC to
 * local time, then shown as a time when it falls on today and as day plus short month otherwise.
 * addItems appends through ArrayAdapter.addAll, which notifies the list by default.
 */
package com.calvemex.betterleasing.adapters.announcements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachment.Announcement;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

import org.jsoup.Jsoup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of subject, date and plain message text. The list is held by reference, so addItems also
 * grows the caller's list that its item clicks read.
 */
public class AnnouncementAdapter extends ArrayAdapter<Announcement> {

    private AttachmentViewHelper helper;

    public AnnouncementAdapter(Context context, ArrayList<Announcement> announcements) {
        super(context, 0, announcements);
        // Built once from the adapter's context and reused for every row's fonts and date
        // conversion.
        helper = new AttachmentViewHelper(context);
    }

    public void addItems(List<Announcement> items) {
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.announcement_list_item, parent, false);
        }
        Announcement announcement = getItem(position);
        TextView title = convertView.findViewById(R.id.tv_title);
        TextView date = convertView.findViewById(R.id.tv_date);
        TextView text = convertView.findViewById(R.id.tv_message_detail_text);
        title.setText(announcement.getSubject());
        // Jsoup drops tags and decodes entities, so HTML from the server reads as plain text;
        // String.valueOf keeps a missing message from reaching the parser as null.
        text.setText(Jsoup.parse(String.valueOf(announcement.getMessage())).body().text());
        helper.applyBoldFont(title);
        helper.applyRegularFont(date);
        helper.applyRegularFont(text);
        // Today's announcements show the time, older ones the day and month.
        try {
            // Expects convertUtcToLocal to return the same yyyy-MM-dd'T'HH:mm:ss form; the day is
            // then compared as yyyy-MM-dd text against getCurrentDate.
            Date created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(helper.convertUtcToLocal(announcement.getCreateDate()));
            if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(created).equalsIgnoreCase(helper.getCurrentDate())) {
                date.setText(helper.formatTime(created));
            } else {
                date.setText(new SimpleDateFormat("dd MMM", Locale.US).format(created));
            }
        } catch (Exception e) {
            // Any conversion or parse failure falls back to showing the raw createDate string.
            date.setText(announcement.getCreateDate());
        }
        return convertView;
    }
}
