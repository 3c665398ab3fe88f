/*
 * Shows one set of attachments in a swipeable pager, with the current file's name in the toolbar
 * and an "n/total" counter beside it. onViewCreated reads the fragment arguments, which pick the
 * source (a resident message and its replies, or a general inquiry) and the set (`group`) and
 * starting page (`child`). It then builds the adapter and hands the pager to `pageChangeListener`.
 * That listener rewrites the labels as pages move, and for non-PDF attachments of the message
 * itself it starts a read-receipt service.
 */
package com.calvemex.betterleasing.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachments.pager.AttachmentPagerAdapter;
import com.calvemex.betterleasing.parcel.message.ResidentMessage;
import com.calvemex.betterleasing.parcel.reply.MessageReply;
import com.calvemex.betterleasing.parcel.reply.MessageSummary;
import com.calvemex.betterleasing.service.AttachmentReadReceiptService;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Full-screen pager over the attachments of one message, one of its replies, or a general inquiry.
 * The arguments read in onViewCreated(View, Bundle) choose which set is shown.
 */
public class AttachmentViewFragment extends Fragment {

    /**
     * Assigned to this fragment in onViewCreated; the listener uses it for getActivity() and
     * getResources(), so it must be set before any page event fires.
     */
    private Fragment host; TextView fileCountView;

    ViewPager viewPager; private TextView toolbarTitle;
    AttachmentPagerAdapter pagerAdapter;

    ArrayList<MessageReply> replies = new ArrayList<>();
    MessageSummary message;
    /**
     * `group` picks the set shown, where 0 is the message's or inquiry's own attachments and n is
     * the reply at index n-1. `child` is the starting page. For example, group 2 with child 1
     * shows the second attachment of replies.get(1).
     */
    int group , child;

    /**
     * Both label paths compute the same values: the file name of the attachment at the page index,
     * and "index+1/size" for that set.
     */
    ViewPager.OnPageChangeListener pageChangeListener  = new ViewPager.OnPageChangeListener(){


        // Runs repeatedly while the pager moves. It is the only label update in inquiry mode,
        // because onPageSelected does nothing there.
        @Override
        public void onPageScrolled(int i, float v, int i1) {

            if(generalInquiry){

                if(group == 0){

                    toolbarTitle.setText(generalInquiryData.getAttachments().get(i).getFileName());
                    // Page index 0 of a three-attachment inquiry shows "1/3".
                    fileCountView.setText(String.format("%s/%s", String.valueOf(i + 1), String.valueOf(generalInquiryData.getAttachments().size())));

                }else{

                    // Any exception while looking up the reply or its attachment is printed, and
                    // the scroll continues.
                    try {
                        toolbarTitle.setText(generalInquiryData.getInquiryReplies().get(group - 1).getReplyAttachments().get(i).getFileName());
                        fileCountView.setText(String.format("%s/%s", String.valueOf(i + 1), String.valueOf(generalInquiryData.getInquiryReplies().get(group - 1).getReplyAttachments().size())));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


            }else{

                if(group ==0 ){
                    toolbarTitle.setText(message.getAttachments().get(i).getFileName());
                    fileCountView.setText(String.format("%s/%s", String.valueOf(i + 1), String.valueOf(message.getAttachments().size())));

                }else{

                    toolbarTitle.setText(replies.get(group - 1).getReplyAttachments().get(i).getFileName());
                    fileCountView.setText(String.format("%s/%s", String.valueOf(i + 1), String.valueOf(replies.get(group - 1).getReplyAttachments().size())));

                }

            }
        }

        @Override
        public void onPageSelected(int index) {


            // Only message mode reacts to selection, so inquiry attachments never trigger a read
            // receipt.
            if(!generalInquiry){


                if(group == 0){

                    toolbarTitle.setText(message.getAttachments().get(index).getFileName());
                    fileCountView.setText(String.format("%s/%s", String.valueOf(index + 1), String.valueOf(message.getAttachments().size())));

                    // Non-PDF attachments of the message get a read receipt when shown
                    if (!message.getAttachments().get(index).getFileType().equalsIgnoreCase(host.getResources().getString(R.string.pdf))) {
                        try{
                            Intent readReceipt = new Intent(host.getActivity(), AttachmentReadReceiptService.class);

                            // The service receives the attachment id as a string under the
                            // "AttachmentId" extra.
                            readReceipt.putExtra( "AttachmentId", String.valueOf(message.getAttachments().get(index).getId()));
                            // If no activity is attached, the failure is caught below and printed,
                            // and no receipt is sent.
                            Objects.requireNonNull(host.getActivity()).startService(readReceipt);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{

                    toolbarTitle.setText(replies.get(group - 1).getReplyAttachments().get(index).getFileName());
                    fileCountView.setText(String.format("%s/%s", String.valueOf(index + 1), String.valueOf(replies.get(group - 1).getReplyAttachments().size())));

                }

            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private boolean generalInquiry;
    /**
     * Source of attachments and replies when `generalInquiry` is true; otherwise `message` and
     * `replies` are used.
     */
    private ResidentMessage generalInquiryData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; the view is not attached to it here.
        return LayoutInflater.from(getActivity()).inflate(R.layout.attachment_view,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // host must be set before anything below calls host.getActivity(), including the adapter and the
        // back button setup.
        host = this;

        toolbarTitle = view.findViewById(R.id.toolbar_title);
        viewPager = view.findViewById(R.id.img_view_pager);
        fileCountView = view.findViewById(R.id.tv_file_count);
        Button backButton = view.findViewById(R.id.btn_back);

        Bundle arguments = getArguments();
        assert arguments != null;
        // These keys must match the ones the caller put into the arguments, or the reads return
        // defaults or null.
        replies = arguments.getParcelableArrayList("REPLIES");

        message = arguments.getParcelable("MessageById");
        group = arguments.getInt("group");
        child = arguments.getInt("child");

        generalInquiry = arguments.getBoolean("isGeneralInquiry");
        generalInquiryData = arguments.getParcelable("GeneralINquiryData");

        // Inquiry mode passes null message and replies, and message mode passes null inquiry data.
        // The adapter uses `group` to pick the same set the listener labels.
        if(generalInquiry){
            pagerAdapter = new AttachmentPagerAdapter(host.getActivity() ,null ,null , group, true , generalInquiryData);
        }else{
            pagerAdapter = new AttachmentPagerAdapter(host.getActivity() ,message ,replies , group, false, null);
        }

        viewPager.setAdapter(pagerAdapter);
        // The listener is registered before setCurrentItem so that the jump to `child` updates the
        // labels.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(child);
        // A new pager already stands on page 0 and reports no selection for it; other pages are reported.
        if (child == 0) pageChangeListener.onPageSelected(child);

        // The trailing false is passed to the helper's back-button setup for this fragment.
        new AttachmentViewHelper(host.getActivity()).setupBackButton(backButton, this , false);
    }
}
