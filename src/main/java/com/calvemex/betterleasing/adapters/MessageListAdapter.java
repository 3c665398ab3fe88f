/*
 * Shows a dashboard's announcements and messages as an expandable list inside a fragment, with one
 * group per non-empty section. updateSection keeps groupTitles and sections in step: the
 * announcements title goes at index 0, the messages title is appended, and both map to the same
 * Dashboard. It also toggles RecentFragment's shared empty text and a "nodata" preference before
 * it refreshes the list. getChildrenCount, getChild and getChildView choose their data by matching
 * the group title against the literals "Announcements" and "Messages". Row clicks go to the
 * fragment's parent or activity through listener casts, and an unread message is marked read
 * locally before a read-receipt service is started.
 */
package com.calvemex.betterleasing.adapters;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.fragments.RecentFragment;
import com.calvemex.betterleasing.interfaces.DataCallback;
import com.calvemex.betterleasing.interfaces.NotificationListener;
import com.calvemex.betterleasing.interfaces.RefreshListener;
import com.calvemex.betterleasing.interfaces.ViewClickListener;
import com.calvemex.betterleasing.attachment.Dashboard;
import com.calvemex.betterleasing.attachment.MessageItem;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jsoup.Jsoup;

public class MessageListAdapter extends BaseExpandableListAdapter {

    /**
     * The host fragment must be attached for the whole life of the adapter, because the
     * constructor, each row build and each click handler call getActivity() on it.
     */
    private Fragment fragment;
    /**
     * These three views are reassigned on every getChildView call, so between calls they point at
     * the row built last; applyFonts depends on that.
     */
    private TextView messageDetailView;
    private TextView dateView;
    private TextView noMessagesView;

    private List<String> groupTitles;
    /**
     * Keyed by group title; every key added by updateSection maps to the same Dashboard passed in,
     * so each group reads its own list from that one object.
     */
    private HashMap<String, Dashboard> sections;

    /**
     * Rebuilt on every announcement click and handed to the DataCallback; it does not persist
     * between clicks.
     */
    private MessageItem selectedMessage;
    private DataCallback announcementListener;
    private NotificationListener messageListener;
    private ViewClickListener touchListener;
    private RefreshListener viewMoreListener;

    //count of list items
    private int childCount;
    //current item object
    private Object currentChild;
    /**
     * Built once from the fragment's activity and used for fonts, headings, date conversion and
     * time formatting in every row.
     */
    private AttachmentViewHelper helper;

    //Adapter constructor
    public MessageListAdapter(Fragment f, List<String> groupTitles, HashMap<String, Dashboard> sections) {
        // The list and map are held by reference, so updateSection changes the caller's objects as
        // well.
        this.fragment = f;
        this.groupTitles = groupTitles;
        this.sections = sections;
        helper = new AttachmentViewHelper(fragment.getActivity());
    }

    /**
     * Call this only after getChildView has assigned the three view fields; before the first row
     * is built they are still null.
     */
    private void applyFonts() {
        helper.applyRegularFont(messageDetailView);
        helper.applyRegularFont(dateView);
        helper.applyRegularFont(noMessagesView);
    }

    /**
     * Works only when group i's title is a key in sections whose Dashboard has a message at
     * childPosition; notifyDataSetChanged then rebuilds the rows so styleMessageRow draws the read
     * style.
     */
    private void setMessageRead(int i, int childPosition, boolean isRead) {
        sections.get(groupTitles.get(i)).getMessages().get(childPosition).setRead(isRead);
        this.notifyDataSetChanged();
    }

    /**
     * Unread rows get a white background, a bold title and the unread text colour; read rows get
     * light gray, a medium-weight title and the medium_dark colour.
     */
    private void styleMessageRow(RelativeLayout layout, TextView title, TextView description, boolean isRead) {
        if (!isRead) {
            layout.setBackgroundColor(fragment.getResources().getColor(android.R.color.white));
            helper.applyBoldFont(title);
            title.setTextColor(fragment.getResources().getColor(R.color.msg_unread_tv_color));
            description.setTextColor(fragment.getResources().getColor(R.color.msg_unread_tv_color));
        } else {
            layout.setBackgroundColor(fragment.getResources().getColor(R.color.light_gray));
            helper.applyMediumFont(title);
            title.setTextColor(fragment.getResources().getColor(R.color.medium_dark));
            description.setTextColor(fragment.getResources().getColor(R.color.medium_dark));
        }
    }

    /**
     * Runs the announcements pass and then the messages pass over the same dashboard, so the
     * empty-text and "nodata" state left at the end comes from the later pass whenever that pass
     * changes it.
     */
    public void updateSection(Dashboard dashboard) {
        // Announcements present: the section counts as non-empty, the title is inserted at
        // position 0 only if it is missing, and the put replaces any earlier dashboard under that
        // key.
        if (dashboard.getAnnouncements() != null && dashboard.getAnnouncements().size() > 0) {
            SharedPrefs.putBoolean(fragment.getActivity(), "nodata", false);
            RecentFragment.emptyText.setVisibility(View.GONE);
            if (!groupTitles.contains(Objects.requireNonNull(fragment.getActivity()).getResources().getString(R.string.announcements)))
                groupTitles.add(0, fragment.getActivity().getResources().getString(R.string.announcements));
            sections.put(fragment.getActivity().getResources().getString(R.string.announcements), dashboard);
        } else if (groupTitles.size() > 1) {
            groupTitles.remove(Objects.requireNonNull(fragment.getActivity()).getResources().getString(R.string.announcements));
        } else {
            // Reached when at most one title remains. Example: with an empty list and a dashboard
            // that has messages, the empty text is shown here, then hidden again at the messages
            // pass and [Messages] is added.
            groupTitles.remove(Objects.requireNonNull(fragment.getActivity()).getResources().getString(R.string.announcements));
            SharedPrefs.putBoolean(fragment.getActivity(), "nodata", true);
            RecentFragment.emptyText.setVisibility(View.VISIBLE);
            RecentFragment.emptyText.setText(R.string.No_recent_to_display);
        }

        // The messages title is appended, so it follows the announcements title when both exist.
        if (dashboard.getMessages() != null && dashboard.getMessages().size() > 0) {
            SharedPrefs.putBoolean(fragment.getActivity(), "nodata", false);
            RecentFragment.emptyText.setVisibility(View.GONE);
            if (!groupTitles.contains(fragment.getActivity().getResources().getString(R.string.Message)))
                groupTitles.add(fragment.getActivity().getResources().getString(R.string.Message));
            sections.put(fragment.getActivity().getResources().getString(R.string.Message), dashboard);
        } else if (groupTitles.contains(fragment.getActivity().getResources().getString(R.string.Message))) {
            if (groupTitles.size() > 1) {
                groupTitles.remove(fragment.getActivity().getResources().getString(R.string.Message));
            } else {
                groupTitles.remove(fragment.getActivity().getResources().getString(R.string.Message));
                SharedPrefs.putBoolean(fragment.getActivity(), "nodata", true);
                RecentFragment.emptyText.setVisibility(View.VISIBLE);
                RecentFragment.emptyText.setText(R.string.No_recent_to_display);
            }
        }

        // One notification covers both passes, so the list redraws once per update.
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int i, int childPosition) {
        // Picks the list by the group's title, as getChildrenCount does: the messages group is at
        // position 0 when there are no announcements. For an unmatched title, currentChild keeps
        // the value from the previous call.
        switch (groupTitles.get(i)) {
            case "Announcements":
                currentChild = sections.get(groupTitles.get(i)).getAnnouncements().get(childPosition);
                break;
            case "Messages":
                currentChild = sections.get(groupTitles.get(i)).getMessages().get(childPosition);
                break;
            case "a":
            case "":
                currentChild = 4;
                break;
        }
        return currentChild;
    }

    @Override
    public long getChildId(int i, int i1) {
        // The child position serves as the id; hasStableIds returns false, so these ids are not
        // relied on across data changes.
        return i1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the incoming convertView is never reused. The
        // three shared view fields are rebound to this row.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(fragment.getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflating with a null parent drops the root's XML layout params, which the InflateParams
        // suppression above accepts.
        convertView = inflater.inflate(R.layout.exp_list_details, null);
        RelativeLayout rl_msg = convertView.findViewById(R.id.relative_msg_detail);
        TextView title = convertView.findViewById(R.id.tv_title);
        messageDetailView = convertView.findViewById(R.id.tv_message_detail_text);
        dateView = convertView.findViewById(R.id.tv_date);
        noMessagesView = convertView.findViewById(R.id.tv_no_messages);
        ImageView msg_icon = convertView.findViewById(R.id.msg_icon);

        LinearLayout top_linear = convertView.findViewById(R.id.top_linear);
        LinearLayout bottom_linear = convertView.findViewById(R.id.bottom_linear);

        applyFonts();

        // Every touch on the row is reported to the fragment, which must implement
        // ViewClickListener. Returning false leaves the event unconsumed, so the row's click
        // listener still fires.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener = (ViewClickListener) fragment;
                touchListener.onViewClick(v);
                return false;
            }
        });

        switch (groupTitles.get(groupPosition)) {
            case "Messages":
                // This checks only that the map is non-empty, not that this group has messages.
                // getChildrenCount already limits childPosition to the message list's size.
                if (sections.size() > 0) {
                    noMessagesView.setVisibility(View.GONE);
                    top_linear.setVisibility(View.VISIBLE);
                    bottom_linear.setVisibility(View.VISIBLE);
                    helper.setHeading(sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getMessageModel(), title, sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getSubject(), sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getMessageType());
                    // Jsoup parses the message as HTML and keeps only the body's visible text, so
                    // markup never reaches the preview.
                    String parsedText = Jsoup.parse(sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getMessage()).body().text();
                    messageDetailView.setText(parsedText);
                    styleMessageRow(rl_msg, title, messageDetailView, sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).isRead());
                    // The update date is converted from UTC to local time and parsed. It is then
                    // compared, as a yyyy-MM-dd string, with helper.getCurrentDate(). A same-day
                    // match shows helper.formatTime(date); otherwise a day and short month such as
                    // "05 Mar" is shown. On a parse failure the date view keeps its layout text.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    String currentDate = helper.getCurrentDate();
                    String updateDate = helper.convertUtcToLocal(sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getUpdateDate());
                    try {
                        Date date = format.parse(updateDate);
                        if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)).equalsIgnoreCase(currentDate)) {
                            dateView.setText(helper.formatTime(date));
                        } else {
                            dateView.setText(new SimpleDateFormat("dd MMM", Locale.US).format(date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // For model GENERAL_INQUIRY the urgent flag decides; for any other model the
                    // type must equal ALERTURGENT, ignoring case. A true result shows the alert
                    // icon, and a false one clears the background.
                    msg_icon.setBackground((sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getMessageModel().equalsIgnoreCase("GENERAL_INQUIRY") ? sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).isUrgent() : sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getMessageType().equalsIgnoreCase("ALERTURGENT")) ? fragment.getActivity().getResources().getDrawable(R.drawable.alert_urgent_small) : null);

                    // Clicking clears every notification the app has posted before the listener is
                    // told which message opened. The object returned by fragment.getParentFragment() must
                    // implement NotificationListener.
                    View.OnClickListener onRowClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotificationManager notificationManager = (NotificationManager) fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            assert notificationManager != null;
                            notificationManager.cancelAll();
                            messageListener = (NotificationListener) fragment.getParentFragment();
                            messageListener.onNotify(sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getId(), sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getMessageModel());
                            try {
                                // Only unread messages start a read receipt. setMessageRead runs
                                // first, so if starting the service throws, the item stays marked
                                // read locally and the error is only logged.
                                if (!sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).isRead()) {
                                    setMessageRead(groupPosition, childPosition, true);
                                    Intent readReceiptIntent = new Intent(fragment.getActivity().getApplicationContext(), MessageInboxReadReceiptService.class);
                                    // The service receives the id as a string under the key held
                                    // in R.string.messageId, and the model under "messageModel".
                                    readReceiptIntent.putExtra(fragment.getString(R.string.messageId), String.valueOf(sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getId()));
                                    readReceiptIntent.putExtra("messageModel", String.valueOf(sections.get(groupTitles.get(groupPosition)).getMessages().get(childPosition).getMessageModel()));
                                    fragment.getActivity().startService(readReceiptIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SharedPrefs.putBoolean(fragment.getActivity().getApplicationContext(), "app_minimized", true);
                            SharedPrefs.putInt(fragment.getActivity().getApplicationContext(), "0", 1);
                        }
                    };

                    rl_msg.setOnClickListener(onRowClick);
                } else {
                    // Reached only when sections is empty, so a single placeholder row replaces
                    // the content.
                    top_linear.setVisibility(View.GONE);
                    bottom_linear.setVisibility(View.GONE);
                    noMessagesView.setVisibility(View.VISIBLE);
                    noMessagesView.setText(R.string.No_messages_to_display);
                }
                break;
            case "Announcements":
                if (sections.size() > 0) {
                    // the third announcement row is turned into a "view more" link
                    if (sections.get(groupTitles.get(groupPosition)).getAnnouncements().size() > 1 && childPosition == 2) {
                        final float scale = fragment.getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
                        // Converts 50 dp to pixels, rounding to nearest. At density 2.0 this is 50
                        // × 2.0 + 0.5 = 100.5, truncated to 100.
                        int pixels = (int) (50 * scale + 0.5f);
                        rl_msg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels));
                        top_linear.setVisibility(View.GONE);
                        bottom_linear.setVisibility(View.GONE);
                        noMessagesView.setVisibility(View.VISIBLE);
                        noMessagesView.setText(fragment.getResources().getString(R.string.viewMore));
                        noMessagesView.setTextColor(fragment.getResources().getColor(R.color.msg_unread_tv_color));
                        helper.applyBoldFont(noMessagesView);

                        rl_msg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The "app_minimized" flag is written before the cast, so it
                                    // is set even if the cast fails.
                                    SharedPrefs.putBoolean(fragment.getActivity().getApplicationContext(), "app_minimized", true);
                                    // fragment.getActivity() must implement RefreshListener. A failed cast
                                    // is caught and only logged.
                                    viewMoreListener = (RefreshListener) fragment.getActivity();
                                    viewMoreListener.showAnnouncements();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        noMessagesView.setVisibility(View.GONE);
                        top_linear.setVisibility(View.VISIBLE);
                        bottom_linear.setVisibility(View.VISIBLE);
                        // Regular announcement rows always use the subject as the title, unlike
                        // message rows, which build their heading through helper.setHeading.
                        title.setText(sections.get(groupTitles.get(groupPosition)).getAnnouncements().get(childPosition).getSubject());
                        String announcementText = Jsoup.parse(sections.get(groupTitles.get(groupPosition)).getAnnouncements().get(childPosition).getMessage()).body().text();
                        messageDetailView.setText(announcementText);
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                        String currentDate = helper.getCurrentDate();
                        String createDate = helper.convertUtcToLocal(sections.get(groupTitles.get(groupPosition)).getAnnouncements().get(childPosition).getCreateDate());
                        try {
                            Date date = format.parse(createDate);
                            if ((new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)).equalsIgnoreCase(currentDate)) {
                                dateView.setText(helper.formatTime(date));
                            } else {
                                dateView.setText(new SimpleDateFormat("dd MMM", Locale.US).format(date));
                            }
                            // The unread style is applied only after the date parses, so an
                            // unparseable date also leaves the row with its layout's default
                            // colours.
                            rl_msg.setBackgroundColor(fragment.getResources().getColor(android.R.color.white));
                            helper.applyBoldFont(title);
                            title.setTextColor(fragment.getResources().getColor(R.color.msg_unread_tv_color));
                            messageDetailView.setTextColor(fragment.getResources().getColor(R.color.msg_unread_tv_color));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        View.OnClickListener onRowClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A new MessageItem is built on each click and only id, message,
                                // subject and create date are copied. The object returned by
                                // fragment.getParentFragment() must implement DataCallback.
                                selectedMessage = new MessageItem();
                                selectedMessage.setId(sections.get(groupTitles.get(groupPosition)).getAnnouncements().get(childPosition).getId());
                                selectedMessage.setMessage(sections.get(groupTitles.get(groupPosition)).getAnnouncements().get(childPosition).getMessage());
                                selectedMessage.setSubject(sections.get(groupTitles.get(groupPosition)).getAnnouncements().get(childPosition).getSubject());
                                selectedMessage.setCreateDate(sections.get(groupTitles.get(groupPosition)).getAnnouncements().get(childPosition).getCreateDate());
                                announcementListener = (DataCallback) fragment.getParentFragment();
                                assert announcementListener != null;
                                announcementListener.onData(selectedMessage);
                                SharedPrefs.putBoolean(fragment.getActivity().getApplicationContext(), "app_minimized", true);
                                // Announcement clicks write 0 under key "0", while message clicks
                                // write 1 under the same key.
                                SharedPrefs.putInt(fragment.getActivity().getApplicationContext(), "0", 0);
                            }
                        };
                        rl_msg.setOnClickListener(onRowClick);
                    }
                } else {
                    top_linear.setVisibility(View.GONE);
                    bottom_linear.setVisibility(View.GONE);
                    noMessagesView.setVisibility(View.VISIBLE);
                    noMessagesView.setText(R.string.No_messages_to_display);
                }
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Announcements are capped at three rows: seven give 3 and two give 2. Messages return
        // their full count. For any other title, childCount keeps the value from the previous
        // call.
        switch (groupTitles.get(groupPosition)) {
            case "Announcements":
                if(sections.get(groupTitles.get(groupPosition)).getAnnouncements().size() > 2) {
                    childCount = 3;
                } else {
                    childCount = sections.get(groupTitles.get(groupPosition)).getAnnouncements().size();
                }
                break;
            case "Messages":
                childCount = sections.get(groupTitles.get(groupPosition)).getMessages().size();
                break;
            case "a":
            case "":
                childCount = 4;
                break;
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpandable, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(fragment.getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        convertView = inflater.inflate(R.layout.expandable_list_title, null);
        TextView listTitleTextView = convertView.findViewById(R.id.tv_list_tile);
        ImageView groupIcon = convertView.findViewById(R.id.exp_title_icon);

        switch (groupTitles.get(groupPosition)) {
            case "Messages":
                IconDrawable commentsIcon = new IconDrawable(fragment.getActivity(), FontAwesomeIcons.fa_comments);
                groupIcon.setBackground(commentsIcon.color(Color.parseColor(SharedPrefs.getString(fragment.getActivity(), "defaultColor"))).actionBarSize());
                break;
            case "Announcements":
                IconDrawable bullhorn = new IconDrawable(fragment.getActivity(), FontAwesomeIcons.fa_bullhorn);
                groupIcon.setBackground(bullhorn.color(Color.parseColor(SharedPrefs.getString(fragment.getActivity(), "defaultColor"))).actionBarSize());
                break;
        }

        // The header text is the group title itself, so it shows the same resource string that
        // updateSection stored.
        listTitleTextView.setText(String.valueOf(getGroup(groupPosition)));
        helper.applyBoldFont(listTitleTextView);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child reports itself selectable, so the list also delivers child clicks alongside
        // the rows' own click listeners.
        return true;
    }

}
