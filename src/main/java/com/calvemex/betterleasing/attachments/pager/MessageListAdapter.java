/*
 * Binds a list of Message2 objects to inbox rows. getView inflates message_list_items only when no
 * recycled row is passed, and stores that row's views in fields. setReadState and the date, body
 * and icon steps then style the row through those fields, so they must run after the lookups in
 * the same call. Read and unread rows differ in background, title font and text colour.
 * removeItem, setItemRead and addMessages change the backing list in place and call
 * notifyDataSetChanged so the attached list redraws.
 */
package com.calvemex.betterleasing.attachments.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.paging.Message2;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Backing list, kept as the caller's list and changed in place by removeItem and addMessages;
     * getCount treats null as an empty list.
     */
    private ArrayList<Message2> messages;
    private Context context;
    /**
     * Views of the row bound by the current getView call; every call reassigns them, so they point
     * at the last row built.
     */
    private TextView titleView;
    private TextView dateView;
    private TextView messageDetailView;
    private LayoutInflater inflater;

    private RelativeLayout detailLayout;
    private AttachmentViewHelper utils;


    public MessageListAdapter(Context context, ArrayList<Message2> messages) {
        this.messages = messages;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Styles the row held in the view fields for a read (true) or unread (false) message. Unread
     * rows get a white background, a bold title and the unread colour; read rows get a light gray
     * background, a medium title and medium_dark text. Needs utils and the view fields assigned by
     * getView first.
     */
    private void setReadState(boolean value) {
        if (!value) {
            detailLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            utils.applyBoldFont(titleView);
            titleView.setTextColor(context.getResources().getColor(R.color.msg_unread_tv_color));
            messageDetailView.setTextColor(context.getResources().getColor(R.color.msg_unread_tv_color));
        } else {
            detailLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            utils.applyMediumFont(titleView);
            titleView.setTextColor(context.getResources().getColor(R.color.medium_dark));
            messageDetailView.setTextColor(context.getResources().getColor(R.color.medium_dark));
        }
        utils.applyRegularFont(dateView);
        utils.applyRegularFont(messageDetailView);
    }


    /**
     * Removes the message at pos and refreshes the list; a pos outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int pos) {
        this.messages.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Changes the read flag on the stored message, so the next getView picks the other style in
     * setReadState.
     */
    public void setItemRead(int pos, boolean val) {
        this.messages.get(pos).setRead(val);
        notifyDataSetChanged();
    }

    public void addMessages(ArrayList<Message2> elements) {
        this.messages.addAll(elements);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.messages != null)
            return this.messages.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the Message2 at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is for general-inquiry messages and type 1 for all others. Every type must stay
     * below getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        if (this.messages.get(position).getMessageModel().equalsIgnoreCase(context.getResources().getString(R.string.general_inquiry_messageModel))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null)
            convertView = inflater.inflate(R.layout.message_list_items, parent, false);


        utils = new AttachmentViewHelper(context);
        titleView = convertView.findViewById(R.id.tv_title);
        dateView = convertView.findViewById(R.id.tv_date);
        messageDetailView = convertView.findViewById(R.id.tv_message_detail_text);
        LinearLayout linearTop = convertView.findViewById(R.id.linear_top);
        ImageView msgIcon = convertView.findViewById(R.id.msg_icon);
        detailLayout = convertView.findViewById(R.id.linear_msg_detail);




        if (this.messages != null) {
            utils.setHeading(this.messages.get(position).getMessageModel(), titleView, this.messages.get(position).getSubject(), this.messages.get(position).getMessageType());
            setReadState(this.messages.get(position).isRead());
            // The localized string is parsed with this pattern, reformatted as yyyy-MM-dd and
            // compared as text with getCurrentDate(), so the check matches only when both use that
            // same form. On ParseException the date text is left as it was.
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String currDate = this.utils.getCurrentDate();

            String localizedDate = this.utils.convertUtcToLocal(this.messages.get(position).getUpdateDate());


            // Messages from today show the time, older ones the day and month.
            try {
                Date date = utcFormat.parse(localizedDate);
                SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String dateToDisplayAsToday = todayFormat.format(date);
                if (dateToDisplayAsToday.equalsIgnoreCase(currDate)) {
                    dateView.setText(this.utils.formatTime(date));
                } else {
                    // Older messages show a two-digit day and an English short month name, since
                    // Locale.US is fixed.
                    SimpleDateFormat displayedDateFormat = new SimpleDateFormat("dd MMM", Locale.US);
                    String newDateToDisplay = displayedDateFormat.format(date);
                    dateView.setText(newDateToDisplay);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Jsoup drops the markup and keeps the text, so "<p>Hi <b>there</b></p>" becomes "Hi
            // there".
            String messageStr = Jsoup.parse(this.messages.get(position).getMessage()).body().text();
            messageDetailView.setText(messageStr);


            // General-inquiry messages use their isUrgent flag for the urgent icon; every other
            // model compares getMessageType with the alert_urgent string. The else branches clear
            // the background so a recycled row does not keep an earlier icon.
            if (this.messages.get(position).getMessageModel().equalsIgnoreCase(context.getResources().getString(R.string.general_inquiry_messageModel))) {
                if (this.messages.get(position).isUrgent()) {
                    msgIcon.setBackground(context.getResources().getDrawable(R.drawable.alert_urgent_small));
                } else {
                    msgIcon.setBackground(null);
                }
            } else {
                if (this.messages.get(position).getMessageType().equalsIgnoreCase(context.getResources().getString(R.string.alert_urgent))) {
                    msgIcon.setBackground(context.getResources().getDrawable(R.drawable.alert_urgent_small));
                } else {
                    msgIcon.setBackground(null);
                }
            }


        }

        // setPadding takes pixels, so this left indent is not scaled for screen density.
        linearTop.setPadding(30, 0, 0, 0);
        messageDetailView.setPadding(30, 0, 0, 0);
        return convertView;
    }
}
