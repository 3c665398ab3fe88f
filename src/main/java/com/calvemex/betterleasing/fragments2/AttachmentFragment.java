/*
 * Base fragment for screens that attach files to a message. It holds shared view references, some
 * of them static, reads an optional Apartment from the arguments in onCreate and creates the
 * AttachmentViewHelper used to switch buttons. watchAttachments hooks a text watcher onto
 * descriptionField, but only for a NewMessageFragment. As the user types, the watcher enables or
 * disables the message and share buttons and records in SharedPrefs whether anything counts as
 * attached. Subclasses must assign descriptionField and let onCreate run before calling
 * watchAttachments.
 */
package com.calvemex.betterleasing.fragments2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.calvemex.betterleasing.attachments.pager.MessageTabAdapter;
import com.calvemex.betterleasing.adapters.MessagePagerAdapter;
import com.calvemex.betterleasing.attachment.Apartment;
import com.calvemex.betterleasing.attachment.Attachment;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.ArrayList;

public class AttachmentFragment extends Fragment {
    /**
     * Static view fields are shared by every instance and outlive one fragment's views, so the
     * instance that assigned them last is what the others see.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageView logoView, messageIconView, callIconView;

    @SuppressLint("StaticFieldLeak")
    public static View divider;

    @SuppressLint("StaticFieldLeak")
    public static Button attachButton, submitButton;

    @SuppressLint("StaticFieldLeak")
    public static FrameLayout messageBlock, callBlock;

    @SuppressLint("StaticFieldLeak")
    public static RelativeLayout topBar;

    public AttachmentViewHelper helper;
    public Fragment fragment;
    public MessagePagerAdapter itemAdapter;
    public MessageTabAdapter attachmentAdapter;
    public IconDrawable rightArrowIcon, phoneIcon, leftArrowIcon, messageIcon;
    public TextView label;
    public FragmentManager childManager;
    public ImageView thumbnailImage, iconImage;
    public FrameLayout homeFrame;
    public Button cancelButton, galleryButton, cameraButton;
    public EditText descriptionField;
    public Apartment apartment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if(getArguments() != null){
                // Read only when arguments exist; without an "apartment" entry, apartment stays
                // null.
                apartment = (Apartment) getArguments().getSerializable("apartment");
            }

            // If the cast above throws, this line is skipped and the exception only logged, which
            // leaves helper null.
            helper = new AttachmentViewHelper(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For any fragment other than a NewMessageFragment the call does nothing; otherwise
     * descriptionField must already be set.
     */
    public void watchAttachments(final Fragment fragment, final boolean enable, final Button messageButton, final ArrayList<Attachment> attachments, final Button share) {
        if (fragment instanceof NewMessageFragment) {
            descriptionField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Non-blank text sets the "attached_files" flag and enables share. With blank
                    // text the flag follows whether attachments has entries. share is never
                    // disabled here.
                    if(s.toString().trim().length()>0) {
                        if(enable) {
                            helper.enableButton(messageButton);
                        }else{
                            helper.disableButton(messageButton);
                        }
                        SharedPrefs.putBoolean(fragment.getActivity(),"attached_files",true);
                        helper.enableButton(share);
                    }else{
                        helper.disableButton(messageButton);
                        if(attachments.size() > 0){
                            SharedPrefs.putBoolean(fragment.getActivity(),"attached_files",true);
                            helper.enableButton(share);
                        }else{
                            SharedPrefs.putBoolean(fragment.getActivity(),"attached_files",false);
                        }
                    }

                    // This final check decides messageButton whatever the branch above did: it is
                    // enabled only when enable is true and the trimmed text is non-empty. Example:
                    // enable false with text "hi" leaves the button disabled.
                    if(enable && !descriptionField.getText().toString().trim().isEmpty()) {
                        helper.enableButton(messageButton);
                    }else{
                        helper.disableButton(messageButton);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
