/*
 * Pages through the attachments of a single message, reply or inquiry, one attachment per page.
 * The inquiryMode flag and replyPosition together pick one attachment list, and getCount and both
 * loaders make the same choice, so a page position is also an index into that list.
 * instantiateItem inflates a page, stores its progress bar in a shared field, and then calls one
 * loader. The loader shows either a PDF button that opens the file's URL in an external viewer, or
 * an image that Picasso loads and that gains pinch zoom once it arrives. The inflated view itself
 * is the page key, so isViewFromObject compares identity and destroyItem removes that view.
 */
package com.calvemex.betterleasing.attachments.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zoom.PinchZoomTouchListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.parcel.message.ResidentMessage;
import com.calvemex.betterleasing.parcel.reply.MessageSummary;
import com.calvemex.betterleasing.parcel.reply.MessageReply;
import com.calvemex.betterleasing.service.AttachmentReadReceiptService;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<MessageReply> replies;
    private MessageSummary message;
    private ResidentMessage inquiry;
    // 0 selects the original message, any other value the reply at replyPosition - 1
    private int replyPosition;
    /**
     * Holds the progress bar of the page inflated most recently. instantiateItem overwrites it on
     * every call, and the loaders read it synchronously during that same call.
     */
    private RelativeLayout progressBar;
    /**
     * When true, pages come from the inquiry and its replies. When false, they come from message
     * and the replies list.
     */
    private boolean inquiryMode;

    /**
     * Stores the lists by reference without copying them. getCount and the click listeners read
     * them again later, so they see the lists as they are at that time.
     */
    public AttachmentPagerAdapter(Context context, MessageSummary message, ArrayList<MessageReply> replies, int replyPosition,boolean inquiryMode,ResidentMessage inquiry) {
        this.context = context;
        this.message = message;
        this.replies = replies;
        this.replyPosition = replyPosition;
        this.inquiryMode=inquiryMode;
        this.inquiry=inquiry;
    }

    /**
     * The position argument indexes the chosen attachment list. Any exception thrown while reading
     * the list or setting up views, such as an out-of-range index, is caught and printed. The page
     * is then left in whatever state it had reached when the exception was thrown.
     */
    private void loadMessageAttachment(Button btnViewPdf, ImageView ivImageDetail, int position, ViewGroup container) {
        try {
            if (replyPosition == 0) {
                // For the original message, the file type is compared, ignoring case, with the pdf
                // string resource. The reply branch below compares it with the literal "pdf"
                // instead.
                if (message.getAttachments().get(position).getFileType().equalsIgnoreCase(context.getResources().getString(R.string.pdf))) {
                    btnViewPdf.setVisibility(View.VISIBLE);
                    ivImageDetail.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    btnViewPdf.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                    // The listener looks up the attachment again at click time, using the captured
                    // position.
                    btnViewPdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the attachment id to AttachmentReadReceiptService as a string
                            // extra named "AttachmentId". Among all the branches in this adapter,
                            // only this one (PDFs on the original message in message mode) starts
                            // that service.
                            Intent intent = new Intent(context, AttachmentReadReceiptService.class);
                            intent.putExtra("AttachmentId", String.valueOf(message.getAttachments().get(position).getId()));
                            context.startService(intent);

                            // The preference is written before the external viewer is launched.
                            SharedPrefs.putBoolean(context, "app_minimized", false);

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(message.getAttachments().get(position).getUrl()));
                            // startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not
                            // an Activity. Without the flag, the launch would fail on such a
                            // context.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    });
                } else {
                    btnViewPdf.setVisibility(View.GONE);
                    ivImageDetail.setVisibility(View.VISIBLE);
                    // The bar stays visible until Picasso reports success.
                    progressBar.setVisibility(View.VISIBLE);
                    // The callback captures a local copy because the field may change before the
                    // image arrives. For example, if the pager instantiates pages 0 and then 1,
                    // the field ends up pointing at page 1's bar. Page 0's callback must still
                    // hide page 0's own bar.
                    final RelativeLayout itemProgressBar = progressBar;
                    // Picasso loads the image asynchronously into ivImageDetail, and then calls
                    // onSuccess or onError.
                    Picasso.with(context).load(message.getAttachments().get(position).getUrl()).into(ivImageDetail, new Callback() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public void onSuccess() {
                            // The touch listener is installed only when onSuccess() runs, after the bar is
                            // hidden. onError() leaves the bar visible and no listener is set.
                            if (itemProgressBar != null) {
                                itemProgressBar.setVisibility(View.GONE);
                                ivImageDetail.setOnTouchListener(new PinchZoomTouchListener(container.getContext()));
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            } else {
                // A nonzero replyPosition is shifted down by one to index the replies list. For
                // example, replyPosition 2 reads replies.get(1), and position then selects an
                // attachment within that reply.
                if (replies.get(replyPosition - 1).getReplyAttachments().get(position).getFileType().equalsIgnoreCase("pdf")) {
                    btnViewPdf.setVisibility(View.VISIBLE);
                    ivImageDetail.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    btnViewPdf.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                    // Unlike the original-message branch, opening a reply's PDF does not start the
                    // read receipt service.
                    btnViewPdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPrefs.putBoolean(context, "app_minimized", false);

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(replies.get(replyPosition - 1).getReplyAttachments().get(position).getUrl()));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    });
                } else {
                    btnViewPdf.setVisibility(View.GONE);
                    ivImageDetail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // As in the message branch, the page's own bar is captured so that a later
                    // instantiateItem cannot redirect this callback to another page.
                    final RelativeLayout itemProgressBar = progressBar;
                    Picasso.with(context).load(replies.get(replyPosition - 1).getReplyAttachments().get(position).getUrl()).into(ivImageDetail, new Callback() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public void onSuccess() {
                            if (itemProgressBar != null) {
                                itemProgressBar.setVisibility(View.GONE);
                                ivImageDetail.setOnTouchListener(new PinchZoomTouchListener(container.getContext()));
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadMessageAttachment, but reads the inquiry's attachments when replyPosition is 0.
     * Otherwise it reads the attachments of inquiry.getInquiryReplies() at replyPosition - 1. In
     * every branch, the PDF test is the literal "pdf" compared ignoring case. No branch here
     * starts the read receipt service.
     */
    private void loadInquiryAttachment(Button btnViewPdf, ImageView ivImageDetail, int position, ViewGroup container) {
        try {
            if (replyPosition == 0) {
                if (inquiry.getAttachments().get(position).getFileType().equalsIgnoreCase("pdf")) {
                    btnViewPdf.setVisibility(View.VISIBLE);
                    ivImageDetail.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    btnViewPdf.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                    btnViewPdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPrefs.putBoolean(context, "app_minimized", false);

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(inquiry.getAttachments().get(position).getUrl()));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    });
                } else {
                    btnViewPdf.setVisibility(View.GONE);
                    ivImageDetail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The page's own bar is captured for the asynchronous callback, because the
                    // progressBar field is reused by every page.
                    final RelativeLayout itemProgressBar = progressBar;
                    Picasso.with(context).load(inquiry.getAttachments().get(position).getUrl()).into(ivImageDetail, new Callback() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public void onSuccess() {
                            if (itemProgressBar != null) {
                                itemProgressBar.setVisibility(View.GONE);
                                ivImageDetail.setOnTouchListener(new PinchZoomTouchListener(container.getContext()));
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            } else {
                // For example, replyPosition 1 reads the first inquiry reply, and position selects
                // an attachment within it.
                if (inquiry.getInquiryReplies().get(replyPosition - 1).getReplyAttachments().get(position).getFileType().equalsIgnoreCase("pdf")) {
                    btnViewPdf.setVisibility(View.VISIBLE);
                    ivImageDetail.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    btnViewPdf.setBackground(context.getResources().getDrawable(R.drawable.icon_pdf));
                    btnViewPdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPrefs.putBoolean(context, "app_minimized", false);

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(inquiry.getInquiryReplies().get(replyPosition - 1).getReplyAttachments().get(position).getUrl()));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    });
                } else {
                    btnViewPdf.setVisibility(View.GONE);
                    ivImageDetail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // This is the same capture as in the other image branches, so the callback
                    // hides this page's bar and no other.
                    final RelativeLayout itemProgressBar = progressBar;
                    Picasso.with(context).load(inquiry.getInquiryReplies().get(replyPosition - 1).getReplyAttachments().get(position).getUrl()).into(ivImageDetail, new Callback() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public void onSuccess() {
                            if (itemProgressBar != null) {
                                itemProgressBar.setVisibility(View.GONE);
                                ivImageDetail.setOnTouchListener(new PinchZoomTouchListener(container.getContext()));
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pager calls this once for each page it creates. The order of steps matters: the
     * progressBar field must be assigned before a loader runs, because the loaders read the field
     * directly.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // The view is inflated without being attached to the container so that layout parameters
        // come from the container. It is then added to the container explicitly further down.
        View itemView = inflater.inflate(R.layout.attachment_file_view, container, false);
        ImageView ivImageDetail = itemView.findViewById(R.id.iv_image_detail);
        Button btnViewPdf = itemView.findViewById(R.id.btn_view_pdf);
        progressBar = itemView.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            // The bar starts hidden. Only the image branches make it visible again.
            progressBar.setVisibility(View.GONE);
        }
        if (inquiryMode)
        {
            loadInquiryAttachment(btnViewPdf, ivImageDetail, position, container);
        }
        else {
            loadMessageAttachment(btnViewPdf, ivImageDetail, position, container);
        }

        // The view is added after loading has started. The Picasso callback may therefore run
        // after this method has already returned.
        container.addView(itemView);

        // The returned view serves as the page key that the pager hands back to destroyItem and
        // isViewFromObject.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so a cast and removal are enough
        // to release the page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is correct here because each page key is the page view itself.
        return view == object;
    }

    /**
     * Picks the list the same way the loaders do, so the page count matches the indices they
     * accept. For example, with inquiryMode false and replyPosition 3, the count is the size of
     * replies.get(2).getReplyAttachments().
     */
    @Override
    public int getCount() {
        // A raw List is enough here because only its size is read.
        List attachmentsArgList=null;
        if (inquiryMode)
        {
            if (replyPosition == 0)
                attachmentsArgList=inquiry.getAttachments();
            else
                attachmentsArgList=inquiry.getInquiryReplies().get(replyPosition-1).getReplyAttachments();
        }

        else {
            if (replyPosition == 0)
                attachmentsArgList=message.getAttachments();
            else
                attachmentsArgList=replies.get(replyPosition - 1).getReplyAttachments();
        }

        return attachmentsArgList.size();
    }
}
