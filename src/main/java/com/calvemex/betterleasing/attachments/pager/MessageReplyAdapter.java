/*
 * Shows a conversation thread in an ExpandableListView: group 0 is the opening MessageSummary and
 * group n is replies.get(n - 1), and each group's children are its attachments, or a single row
 * when there are none. getGroupView builds the header with sender, date and plain-text preview. It
 * also registers expand and collapse listeners on the parent list that record state in the
 * caller's SparseBooleanArray, and updateAttachmentIcon then reads that state to show either the
 * preview with an attachment icon or only the title. getChildView shows the message body in the
 * first child and one attachment per child, with click handlers that collapse the group or open
 * the attachment. Both view methods write shared view fields, so helpers that read them must
 * follow the lookups in the same call.
 */
package com.calvemex.betterleasing.attachments.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.parcel.reply.MessageReply;
import com.calvemex.betterleasing.parcel.reply.MessageSummary;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.jsoup.Jsoup;

public class MessageReplyAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Last result of getChildrenCount; because it is a field, it is returned unchanged when
     * neither branch assigns it.
     */
    private int childCount;
    private MessageSummary conversation;
    // Header sets.
    private ArrayList<MessageReply> replies;
    /**
     * Views of the most recently built group row; applyStyles and updateAttachmentIcon act on
     * whatever these point at.
     */
    private TextView titleView, messageDetailView, dateView;
    private TextView childMessageView;
    /**
     * Created only in getGroupView, so getChildView depends on a group view having been built
     * first.
     */
    private AttachmentViewHelper utils;
    private ImageView attachmentIcon;
    /**
     * Shared with the caller and keyed by group position; true means expanded, and a missing key
     * reads as false through SparseBooleanArray.get.
     */
    private SparseBooleanArray expandedState;
    /**
     * Set from the parent in getGroupView; the click on a child's message text uses it to collapse
     * that group.
     */
    private ExpandableListView expandableListView;

    public MessageReplyAdapter(Context context, MessageSummary conversation, ArrayList<MessageReply> replies, SparseBooleanArray sba) {
        this.context = context;
        this.conversation = conversation;
        this.replies = replies;
        this.expandedState = sba;
    }

    private void applyStyles() {
        utils.applyBoldFont(titleView);
        utils.applyRegularFont(dateView);
        utils.applyRegularFont(messageDetailView);
    }

    /**
     * For an expanded group, hides the attachment icon and preview text and gives the title the
     * expand colour. For a collapsed group, shows the icon only when the group's message has
     * attachments (the summary's getHasAttachment flag for group 0, a non-empty reply attachment
     * list otherwise), then shows the preview and turns the title gray. Any exception is printed
     * and leaves the row partly styled.
     */
    private void updateAttachmentIcon(SparseBooleanArray sp, int groupPosition) {

        try {
            if (sp.get(groupPosition)) {
                attachmentIcon.setVisibility(View.GONE);
                titleView.setTextColor(context.getResources().getColor(R.color.message_reply_expand_color));
                messageDetailView.setVisibility(View.GONE);
            } else {
                if (groupPosition == 0) {
                    if (conversation.getHasAttachment()) {
                        attachmentIcon.setVisibility(View.VISIBLE);
                        attachmentIcon.setBackground(context.getResources().getDrawable(R.drawable.attach_icon));
                    } else {
                        attachmentIcon.setVisibility(View.GONE);
                    }
                } else {
                    // The else below pairs with the inner if; the outer check only guards against
                    // a null or empty reply list.
                    if (replies != null && replies.size() > 0)
                        if (replies.get(groupPosition - 1).getReplyAttachments() != null && replies.get(groupPosition - 1).getReplyAttachments().size() > 0) {
                            attachmentIcon.setVisibility(View.VISIBLE);
                            attachmentIcon.setBackground(context.getResources().getDrawable(R.drawable.attach_icon));
                        } else {
                            attachmentIcon.setVisibility(View.GONE);
                        }
                }
                messageDetailView.setVisibility(View.VISIBLE);
                titleView.setTextColor(context.getColor(android.R.color.darker_gray));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void applyChildStyle() {
        utils.applyRegularFont(childMessageView);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // from recycled rows; the null root is why InflateParams is suppressed.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context).getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        convertView = inflater.inflate(R.layout.message_reply_child_item, null);

        ImageView iv_file = convertView.findViewById(R.id.iv_file);
        TextView tv_file_name = convertView.findViewById(R.id.tv_file_name);
        LinearLayout linear_layout_attachment = convertView.findViewById(R.id.linear_layout_attachment);
        childMessageView = convertView.findViewById(R.id.tv_message_detail_text);
        View divider = convertView.findViewById(R.id.message_divider);
        if (conversation != null) {

            applyChildStyle();
            // All children of a group share one layout: child 0 also carries the message text, and
            // every child shows the attachment at its own index. Example: three attachments give
            // three children; child 0 shows the text plus attachment 0, and child 2 shows
            // attachment 2 and the divider.
            if (groupPosition == 0) {

                if (childPosition == 0) {
                    String contentMessage;
                    // HTML bodies go through stripHtml; plain bodies are shown as they are.
                    if (utils.containsHtml(conversation.getMessage())) {
                        contentMessage = utils.stripHtml(conversation.getMessage());
                        childMessageView.setVisibility(View.VISIBLE);
                        childMessageView.setText(contentMessage);
                    } else {
                        contentMessage = conversation.getMessage();
                        childMessageView.setText(contentMessage);
                        childMessageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    childMessageView.setVisibility(View.GONE);
                }

                if (conversation.getHasAttachment()) {
                    linear_layout_attachment.setVisibility(View.VISIBLE);
                    iv_file.setVisibility(View.VISIBLE);
                    tv_file_name.setVisibility(View.VISIBLE);
                    // childPosition indexes the attachment list directly, which works because
                    // getChildrenCount returns that list's size for group 0 when it is non-empty.
                    tv_file_name.setText(conversation.getAttachments().get(childPosition).getFileName());
                    if (conversation.getAttachments().get(childPosition).getFileType().equalsIgnoreCase(context.getResources().getString(R.string.pdf))) {
                        iv_file.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                    } else if (conversation.getAttachments().get(childPosition).getFileType().equalsIgnoreCase("")) {
                        iv_file.setVisibility(View.GONE);
                        tv_file_name.setVisibility(View.GONE);
                    } else {
                        Picasso.with(context).load(conversation.getAttachments().get(childPosition).getUrl()).into(iv_file);
                    }
                } else {
                    linear_layout_attachment.setVisibility(View.GONE);
                }

                // The divider closes the group: it appears under the last attachment child, or
                // under the single child when there are no attachments, which is set again just
                // below.
                if (conversation.getHasAttachment()) {
                    if (childPosition == conversation.getAttachments().size() - 1) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    divider.setVisibility(View.GONE);
                }


                if (!conversation.getHasAttachment())
                    divider.setVisibility(View.VISIBLE);


            } else {
                String msg;
                // Sender names are joined with no space before the isCurrentUser check. The
                // current user's own reply text is shown unchanged; other senders' text is
                // stripped of HTML when containsHtml reports markup.
                if (utils.isCurrentUser(replies.get(groupPosition - 1).getSenderFirstName() + replies.get(groupPosition - 1).getSenderLastName())) {
                    msg = replies.get(groupPosition - 1).getReplyMessage();

                } else {
                    if (utils.containsHtml(replies.get(groupPosition - 1).getReplyMessage()))
                        msg = utils.stripHtml(replies.get(groupPosition - 1).getReplyMessage());
                    else
                        msg = replies.get(groupPosition - 1).getReplyMessage();
                }

                if (childPosition == 0) {

                    try {
                        childMessageView.setVisibility(View.VISIBLE);
                        childMessageView.setText(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    childMessageView.setVisibility(View.GONE);
                }


                try {
                    if (replies != null && replies.size() > 0) {
                        if (replies.get(groupPosition - 1).getReplyAttachments() != null && replies.get(groupPosition - 1).getReplyAttachments().size() > 0) {
                            linear_layout_attachment.setVisibility(View.VISIBLE);
                            iv_file.setVisibility(View.VISIBLE);
                            tv_file_name.setVisibility(View.VISIBLE);
                            tv_file_name.setText(replies.get(groupPosition - 1).getReplyAttachments().get(childPosition).getFileName());
                            if (replies.get(groupPosition - 1).getReplyAttachments().get(childPosition).
                                    getFileType().equalsIgnoreCase(context.getResources().getString(R.string.pdf))) {
                                iv_file.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                            } else if (replies.get(groupPosition - 1).getReplyAttachments().get(childPosition).
                                    getFileType().equalsIgnoreCase("")) {
                                iv_file.setVisibility(View.GONE);
                                tv_file_name.setVisibility(View.GONE);
                            } else {
                                Picasso.with(context).load(replies.get(groupPosition - 1).getReplyAttachments().get(childPosition).getUrl()).into(iv_file);
                            }
                        } else {
                            linear_layout_attachment.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same divider rule as group 0: under the last attachment child, or under the
                // single child of a reply without attachments.
                try {
                    if (replies != null && replies.size() > 0) {
                        if (replies.get(groupPosition - 1).getReplyAttachments() != null && replies.get(groupPosition - 1).getReplyAttachments().size() > 0) {
                            if (childPosition == replies.get(groupPosition - 1).getReplyAttachments().size() - 1) {
                                divider.setVisibility(View.VISIBLE);
                            } else {
                                divider.setVisibility(View.GONE);
                            }
                        } else {
                            divider.setVisibility(View.GONE);
                        }
                        if (replies.get(groupPosition - 1).getReplyAttachments() == null || replies.get(groupPosition - 1).getReplyAttachments().size() == 0) {
                            divider.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Tapping the body collapses this group through the list saved by getGroupView;
            // onGroupCollapse then records false in expandedState.
            childMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        expandableListView.collapseGroup(groupPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // For group 0 the call gets true and a null reply list; for other groups it gets false
            // and the replies, with the same group and child positions.
            linear_layout_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (groupPosition == 0)
                            utils.openAttachment(true, groupPosition, childPosition, conversation, null);
                        else
                            utils.openAttachment(false, groupPosition, childPosition, conversation, replies);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the attachment count of the group's message, or 1 so that a group without
     * attachments still has one child for its text. Example: a reply with two attachments gives 2,
     * and one with a null or empty list gives 1. Nonzero groups exist only when replies is
     * non-empty, since getGroupCount returns 1 otherwise.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            if (groupPosition == 0) {
                if (conversation.getAttachments() != null && conversation.getAttachments().size() > 0) {
                    childCount = conversation.getAttachments().size();
                } else
                    childCount = 1;
            } else {

                if (replies != null && replies.size() > 0)
                    if (replies.get(groupPosition - 1).getReplyAttachments() != null && replies.get(groupPosition - 1).getReplyAttachments().size() > 0) {
                        childCount = replies.get(groupPosition - 1).getReplyAttachments().size();
                    } else
                        childCount = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Group 0 is the summary, group n maps to replies.get(n - 1), and null is returned when
        // replies is null.
        if (groupPosition == 0)
            return conversation;
        else if (replies != null) {
            return replies.get(groupPosition - 1);
        } else return null;
    }

    /**
     * One group for the summary plus one per reply; two replies give three groups.
     */
    @Override
    public int getGroupCount() {

        if (replies == null || replies.size() == 0) {
            return 1;
        } else
            return replies.size() + 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context).getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // As in getChildView, a new row is inflated each time, and utils is rebuilt here.
        convertView = inflater.inflate(R.layout.message_reply_parent_item, null);
        utils = new AttachmentViewHelper(context);
        titleView = convertView.findViewById(R.id.tv_title);
        dateView = convertView.findViewById(R.id.tv_date);
        messageDetailView = convertView.findViewById(R.id.tv_message_detail_text_parent);
        attachmentIcon = convertView.findViewById(R.id.attachment_icon);
        String dateValue;
        if (groupPosition == 0) {

            if (conversation != null) {
                titleView.setText(conversation.getSenderName());
                applyStyles();
                DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                String currDate = this.utils.getCurrentDate();
                String localizedDate = this.utils.convertUtcToLocal(conversation.getCreateDate());
                // The localized text is set first so it stays visible if parsing below fails;
                // otherwise it is replaced by the time for today or by day and short month.
                dateView.setText(localizedDate);
                // Messages from today show the time, older ones the day and month.
                try {
                    Date date = utcFormat.parse(localizedDate);
                    SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String dateToDisplayAsToday = todayFormat.format(date);
                    if (dateToDisplayAsToday.equalsIgnoreCase(currDate)) {
                        dateView.setText(this.utils.formatTime(date));
                    } else {
                        SimpleDateFormat displayedDateFormat = new SimpleDateFormat("dd MMM", Locale.US);
                        String newDateToDisplay = displayedDateFormat.format(date);
                        dateView.setText(newDateToDisplay);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // dateValue here receives the message body as plain text for the preview line.
                dateValue = Jsoup.parse(conversation.getMessage()).body().text();
                utils.noOp("text", dateValue);
                messageDetailView.setText(dateValue);
            }
        } else {
            // Replies from the current user are titled with the me string, others with first and
            // last name separated by a space.
            if (utils.isCurrentUser(replies.get(groupPosition - 1).getSenderFirstName() + replies.get(groupPosition - 1).getSenderLastName()))
                titleView.setText(context.getResources().getString(R.string.me));
            else
                titleView.setText(String.format("%s %s", replies.get(groupPosition - 1).getSenderFirstName(), replies.get(groupPosition - 1).getSenderLastName()));
            applyStyles();
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String currDate = this.utils.getCurrentDate();
            String localizedDate = this.utils.convertUtcToLocal(replies.get(groupPosition - 1).getCreateDate());
            dateView.setText(localizedDate);
            try {
                Date date = utcFormat.parse(localizedDate);
                SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String dateToDisplayAsToday = todayFormat.format(date);

                if (dateToDisplayAsToday.equalsIgnoreCase(currDate)) {
                    String displayedDateFormat = this.utils.formatTime(date);
                    dateView.setText(displayedDateFormat);
                } else {
                    SimpleDateFormat displayedDateFormat = new SimpleDateFormat("dd MMM", Locale.US);
                    String newDateToDisplay = displayedDateFormat.format(date);
                    dateView.setText(newDateToDisplay);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            dateValue = Jsoup.parse(replies.get(groupPosition - 1).getReplyMessage()).body().text();
            messageDetailView.setText(dateValue);
        }

        // parent must be an ExpandableListView or this cast throws. Each call sets the list's
        // single expand and collapse listeners again, replacing earlier ones; they write the state
        // that updateAttachmentIcon reads.
        expandableListView = (ExpandableListView) parent;
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                expandedState.put(groupPosition, true);

            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expandedState.put(groupPosition, false);
            }
        });

        // Runs after the view fields and utils are set above, since it styles those fields.
        updateAttachmentIcon(expandedState, groupPosition);


        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the reply list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; their clicks come only from the listeners set
        // in getChildView.
        return false;
    }


}
