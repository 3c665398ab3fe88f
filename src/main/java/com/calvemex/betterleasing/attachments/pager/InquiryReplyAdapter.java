/*
 * Shows one resident inquiry and its replies as an expandable list. Group 0 is the original
 * inquiry and group g shows reply g-1; each collapsed header shows the sender, a short date or
 * time and a plain-text preview. Expanding a group shows one child row per attachment, or a single
 * row when there are none, with the full message on the first child. getGroupView inflates a fresh
 * header, stores its views in fields, creates the helper and remembers the list view; getChildView
 * and the private styling methods then use those fields. Expand and collapse events are recorded
 * in expandedState, which decides whether the header shows its preview and attachment icon.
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
import com.calvemex.betterleasing.parcel.message.ResidentMessage;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.jsoup.Jsoup;

public class InquiryReplyAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ResidentMessage inquiry;
    /**
     * These are the header views of the most recently built group. They apply to that group only
     * during the getGroupView call that assigned them.
     */
    private TextView titleView,dateView,messageView,detailView;
    /**
     * Taken from the parent passed to getGroupView. The detail text click uses it to collapse its
     * group.
     */
    private ExpandableListView listView;
    /**
     * Created only in getGroupView, so getChildView and applyDetailStyle rely on a group view
     * having been built first.
     */
    private AttachmentViewHelper utility;

    /**
     * Holds the last value computed by getChildrenCount. It is kept as a field and returned
     * unchanged when the count step throws.
     */
    private int childCount;
    private ImageView attachmentIcon;
    /**
     * Keyed by group position: true after expand, false after collapse, and absent (read as false)
     * for groups never expanded.
     */
    private SparseBooleanArray expandedState = new SparseBooleanArray();

    public InquiryReplyAdapter(Context context, ResidentMessage inquiry)
    {
        this.context = context;
        this.inquiry = inquiry;
    }

    /**
     * Styles the header fields set by getGroupView, so it must run after they are assigned.
     */
    private void applyTextStyles()
    {
        utility.applyBoldFont(titleView);
        utility.applyRegularFont(dateView);
        utility.applyRegularFont(messageView);
    }

    /**
     * Expanded groups hide the preview line and attachment icon and use the expand color for the
     * title, since the children show the full text and files. Collapsed groups show the preview in
     * gray, and the attach icon only when that group has attachments; for example, group 2 looks
     * up reply 1. Exceptions such as an index outside the reply list are caught and printed.
     */
    private void updateAttachmentIcon(SparseBooleanArray expandedState,int groupPosition)
    {
        try {
            if (expandedState.get(groupPosition)) {
                attachmentIcon.setVisibility(View.GONE);
                titleView.setTextColor(context.getResources().getColor(R.color.message_reply_expand_color));
                messageView.setVisibility(View.GONE);
            } else {
                // Group 0 is the inquiry itself and uses its own attachment list. Other groups are
                // offset by one into the reply list.
                if(groupPosition == 0)
                {
                    if(inquiry.getAttachments() == null || inquiry.getAttachments().size() <= 0)
                    {
                        attachmentIcon.setVisibility(View.GONE);
                    }
                    else
                    {
                        attachmentIcon.setVisibility(View.VISIBLE);
                        attachmentIcon.setBackground(context.getResources().getDrawable(R.drawable.attach_icon));
                    }
                }
                else {
                    if (inquiry.getInquiryReplies() != null && inquiry.getInquiryReplies().size() > 0)
                    {
                        if(inquiry.getInquiryReplies().get(groupPosition - 1).getReplyAttachments() == null || inquiry.getInquiryReplies().get(groupPosition - 1).getReplyAttachments().size() <= 0)
                        {
                            attachmentIcon.setVisibility(View.GONE);
                        }
                        else
                        {
                            attachmentIcon.setVisibility(View.VISIBLE);
                            attachmentIcon.setBackground(context.getDrawable(R.drawable.attach_icon));
                        }
                    }
                }
                messageView.setVisibility(View.VISIBLE);
                titleView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void applyDetailStyle()
    {
        utility.applyRegularFont(detailView);
    }

    public void setInquiry(ResidentMessage inquiry)
    {
        // Replaces the inquiry and redraws all groups. expandedState stays keyed by position and
        // is not reset.
        this.inquiry = inquiry;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds a fresh child row on each call and ignores the recycled view. Row childPosition shows
     * attachment childPosition of its group, and only row 0 shows the full message text. So with
     * three attachments, rows 0 to 2 show one file each and the text sits above the first.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context).getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated with no parent, so the passed-in view is never reused and the parent's layout
        // params are not applied.
        view = inflater.inflate(R.layout.message_reply_child_item,null);

        View divider;
        ImageView fileIcon;
        TextView fileName;
        LinearLayout viewFileLayout;

        fileIcon = view.findViewById(R.id.iv_file);
        fileName = view.findViewById(R.id.tv_file_name);
        viewFileLayout = view.findViewById(R.id.linear_layout_attachment);
        // detailView is a field, so it always points to the latest child row built;
        // applyDetailStyle styles that row.
        detailView = view.findViewById(R.id.tv_message_detail_text);
        divider = view.findViewById(R.id.message_divider);

        String text;

        applyDetailStyle();

        if(groupPosition == 0)
        {
            if(childPosition == 0)
            {
                text=inquiry.getMessage();
                // For the inquiry, HTML is stripped only when the helper detects it; plain text is
                // shown as is.
                if(utility.containsHtml(text))
                {
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(utility.stripHtml(inquiry.getMessage()));
                }else {
                    detailView.setText(text);
                    detailView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                detailView.setVisibility(View.GONE);
            }
            //File view
            if(inquiry.getAttachments() != null && inquiry.getAttachments().size() > 0)
            {
                viewFileLayout.setVisibility(View.VISIBLE);
                fileIcon.setVisibility(View.VISIBLE);
                fileName.setVisibility(View.VISIBLE);
                // Indexed by childPosition, which getChildrenCount keeps below the attachment
                // count whenever attachments exist.
                fileName.setText(inquiry.getAttachments().get(childPosition).getFileName());
                if(inquiry.getAttachments().get(childPosition).getFileType().equalsIgnoreCase(context.getResources().getString(R.string.pdf)))
                {
                    fileIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                }
                else if(inquiry.getAttachments().get(childPosition).getFileType().equalsIgnoreCase(""))
                {
                    fileIcon.setVisibility(View.GONE);
                    fileName.setVisibility(View.GONE);
                }
                else {
                    Picasso.with(context).load(inquiry.getAttachments().get(childPosition).getUrl()).into(fileIcon);
                }
            }
            else
            {
                viewFileLayout.setVisibility(View.GONE);
            }
            // With attachments, the divider shows only under the last child; for example, three
            // attachments give a divider on child 2 alone. Without attachments, the single child
            // always gets it, because the check that follows overrides the else branch.
            if(inquiry.getAttachments() != null && inquiry.getAttachments().size() > 0)
            {
                if(childPosition == inquiry.getAttachments().size()-1)
                {
                    divider.setVisibility(View.VISIBLE);
                }
                else
                {
                    divider.setVisibility(View.GONE);
                }
            }
            else
            {
                divider.setVisibility(View.GONE);
            }

            if(inquiry.getAttachments()== null || inquiry.getAttachments().size() <= 0)
            {
                divider.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // The first and last names are joined with no space and passed to isCurrentUser. The
            // current user's own reply text is shown unchanged, while other senders' replies have
            // HTML stripped when present.
            if(utility.isCurrentUser(inquiry.getInquiryReplies().get(groupPosition-1).getSenderFirstName()+inquiry.getInquiryReplies().get(groupPosition-1).getSenderLastName()))
            {
                text=inquiry.getInquiryReplies().get(groupPosition - 1).getReplyMessage();
            }
            else
            {
                if(utility.containsHtml(inquiry.getInquiryReplies().get(groupPosition-1).getReplyMessage()))
                {
                    text = utility.stripHtml(inquiry.getInquiryReplies().get(groupPosition-1).getReplyMessage());
                }
                else {
                    text = inquiry.getInquiryReplies().get(groupPosition-1).getReplyMessage();
                }
            }

            // Only the first child carries the message text; later children show just their
            // attachment.
            if(childPosition == 0)
            {
                try {
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                detailView.setVisibility(View.GONE);
            }
            //attachment view
            try {
                if(inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments() != null && inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments().size() > 0)
                {
                    viewFileLayout.setVisibility(View.VISIBLE);
                    fileIcon.setVisibility(View.VISIBLE);
                    fileName.setVisibility(View.VISIBLE);

                    fileName.setText(inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments().get(childPosition).getFileName());
                    if(inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments().get(childPosition).getFileType().equalsIgnoreCase(context.getResources().getString(R.string.pdf)))
                    {
                        fileIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                    }
                    else if(inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments().get(childPosition).getFileType().equalsIgnoreCase(""))
                    {
                        fileIcon.setVisibility(View.GONE);
                        fileName.setVisibility(View.GONE);
                    }
                    else {
                        Picasso.with(context).load(inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments().get(childPosition).getUrl()).into(fileIcon);
                    }
                }
                else
                {
                    viewFileLayout.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Applies the same divider rule as group 0, to the attachments of reply
            // groupPosition-1.
            try {
                if(inquiry.getInquiryReplies() != null && inquiry.getInquiryReplies().size() > 0)
                {
                    if(inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments() != null && inquiry.getInquiryReplies().get(groupPosition -1).getReplyAttachments().size() > 0)
                    {
                        if(childPosition == inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments().size()-1)
                        {
                            divider.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            divider.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        divider.setVisibility(View.GONE);
                    }

                    if(inquiry.getInquiryReplies().get(groupPosition-1).getReplyAttachments()== null || inquiry.getInquiryReplies().get(groupPosition -1).getReplyAttachments().size() <= 0)
                    {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Tapping the message text collapses its group, which also updates expandedState through
        // the collapse listener.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    listView.collapseGroup(groupPosition);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        viewFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(groupPosition == 0)
                    {
                        // The boolean is true only for group 0, the inquiry itself. Both positions
                        // are passed unchanged, so the helper gets the same indexes this row used.
                        utility.openInquiryAttachment(true,groupPosition,childPosition,inquiry);
                    }
                    else {
                        utility.openInquiryAttachment(false,groupPosition,childPosition,inquiry);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Gives one row per attachment, with a minimum of one so the message text always has a row.
     * For example, an inquiry with no attachments gives 1, and a reply with four attachments gives
     * 4.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            if (groupPosition == 0) {
                if (inquiry.getAttachments() == null || inquiry.getAttachments().size() <= 0) {
                    childCount = 1;
                } else {
                    childCount = inquiry.getAttachments().size();
                }
            } else {
                if (inquiry.getInquiryReplies() != null && inquiry.getInquiryReplies().size() > 0) {
                    if (inquiry.getInquiryReplies().get(groupPosition - 1).getReplyAttachments() == null || inquiry.getInquiryReplies().get(groupPosition - 1).getReplyAttachments().size() <= 0) {
                        childCount = 1;
                    } else {
                        childCount = inquiry.getInquiryReplies().get(groupPosition - 1).getReplyAttachments().size();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return inquiry;
    }

    @Override
    public int getGroupCount() {
        // One group for the inquiry plus one per reply, so two replies give three groups. A null
        // or empty reply list gives just the inquiry.
        if(inquiry.getInquiryReplies() == null || inquiry.getInquiryReplies().size() == 0)
        {
            return 1;
        }
        else
        {
            return inquiry.getInquiryReplies().size()+1;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates a fresh header and fills the title with the me string or the sender's name, then a
     * date and a plain-text preview. It then sets the list's expand and collapse listeners and
     * sets the icon from expandedState.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context).getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        view = inflater.inflate(R.layout.message_reply_parent_item,null);

        // A new helper is made per header; later child rows use whichever helper was made last.
        utility = new AttachmentViewHelper(context);
        titleView = view.findViewById(R.id.tv_title);
        dateView = view.findViewById(R.id.tv_date);
        messageView = view.findViewById(R.id.tv_message_detail_text_parent);
        attachmentIcon = view.findViewById(R.id.attachment_icon);

        String text;
        if(groupPosition == 0)
        {
            titleView.setText(context.getResources().getString(R.string.me));
            applyTextStyles();
            // The converted date is expected in the yyyy-MM-dd'T'HH:mm:ss form. It is shown raw
            // first, so a parse failure still leaves readable text.
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String currentDate = utility.getCurrentDate();
            String convertedDate = utility.convertUtcToLocal(inquiry.getCreateDate());
            dateView.setText(convertedDate);
            try {
                Date date = outputFormat.parse(convertedDate);
                SimpleDateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                // Same-day messages show only the time from formatTime; older ones show the day
                // and short month through the dd MMM pattern. A match requires getCurrentDate to
                // return the same yyyy-MM-dd form.
                String resultDate = outputDate.format(date);
                if(resultDate.equalsIgnoreCase(currentDate))
                {
                    dateView.setText(utility.formatTime(date));
                }
                else
                {
                    String dateString = new SimpleDateFormat("dd MMM", Locale.US).format(date);
                    dateView.setText(dateString);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Jsoup reduces the HTML message to its body text for the one-line preview.
            text = Jsoup.parse(inquiry.getMessage()).body().text();
            utility.noOp("text",text);
        }
        else
        {
            if(utility.isCurrentUser(inquiry.getInquiryReplies().get(groupPosition-1).getSenderFirstName()+inquiry.getInquiryReplies().get(groupPosition-1).getSenderLastName()))
            {
                titleView.setText(context.getResources().getString(R.string.me));
            }
            else
            {
                // Other senders are shown as first and last name separated by a space.
                titleView.setText(String.format("%s %s", inquiry.getInquiryReplies().get(groupPosition - 1).getSenderFirstName(), inquiry.getInquiryReplies().get(groupPosition - 1).getSenderLastName()));
            }
                applyTextStyles();
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                String currentDate = utility.getCurrentDate();
                String convertedDate = utility.convertUtcToLocal(inquiry.getInquiryReplies().get(groupPosition-1).getCreateDate());
                dateView.setText(convertedDate);
                try {
                    Date date = outputFormat.parse(convertedDate);
                    SimpleDateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                    String resultDate = outputDate.format(date);
                    if(resultDate.equalsIgnoreCase(currentDate))
                    {
                        dateView.setText(utility.formatTime(date));
                    }
                    else
                    {
                        String dateString = new SimpleDateFormat("dd MMM", Locale.US).format(date);
                        dateView.setText(dateString);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                text = Jsoup.parse(inquiry.getInquiryReplies().get(groupPosition-1).getReplyMessage()).body().text();
        }
        messageView.setText(text);

        // The parent passed in is the ExpandableListView itself. The listeners are set again on
        // each header build, replacing the earlier ones.
        listView = (ExpandableListView) viewGroup;
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                expandedState.put(groupPosition,true);
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expandedState.put(groupPosition,false);
            }
        });
        // Runs last, so it sees both the newly assigned header fields and the latest expandedState
        // for this group.
        updateAttachmentIcon(expandedState,groupPosition);
        return view;
    }

    /**
     * Ids are just positions, and setInquiry can replace the whole data set.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
