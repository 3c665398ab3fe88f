/*
 * Builds the messages screen from fields inherited from AttachmentFragment. bindViews fills those
 * fields: the top bar, a call block and a new-message block with icons and rounded backgrounds,
 * and the apartment logo. It also places PagerFragment in the child frame. Tapping the message
 * block replaces that frame with NewMessageFragment. A notification pushes MessageDetailFragment
 * into `main_frame`. Each of these steps uses the child fragment manager and rebuilds
 * `attachmentAdapter` on it.
 */
package com.calvemex.betterleasing.inbox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.activities.SignUpActivity2;
import com.calvemex.betterleasing.attachments.pager.MessageTabAdapter;
import com.calvemex.betterleasing.fragments2.AttachmentFragment;
import com.calvemex.betterleasing.fragments2.NewMessageFragment;
import com.calvemex.betterleasing.interfaces.NotificationListener;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.Objects;

public class MessagesFragment extends AttachmentFragment implements NotificationListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class's onCreate is re-run here, at view creation, before the layout is
        // inflated.
        super.onCreate(savedInstanceState);
        // fragment is set before bindViews, which calls fragment.getActivity() for the rounded backgrounds and the
        // call click.
        fragment=this;


        return inflater.inflate(R.layout.fragment_messages, container,false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    private void openNewMessage() {


        // The half-transparent block is disabled below, so it stops receiving clicks and repeat
        // taps cannot open further NewMessageFragment instances.
        messageBlock.setAlpha(0.5f);


        FragmentManager supportFragmentManager = getChildFragmentManager();

        // Because of addToBackStack, pressing back restores the previous child in `frame_layout`.
        supportFragmentManager.beginTransaction().replace(R.id.frame_layout, NewMessageFragment.newInstance(),"New_Message").addToBackStack(null).commit();

        this.attachmentAdapter = new MessageTabAdapter(supportFragmentManager);

        // These replace the inherited icon fields with a black phone icon and a gray link icon.
        this.phoneIcon = new IconDrawable(Objects.requireNonNull(getActivity()).getApplicationContext(), FontAwesomeIcons.fa_phone)
                .color(Color.BLACK).actionBarSize();

        this.messageIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_external_link)
                .color(Color.GRAY).actionBarSize();

        messageBlock.setEnabled(false);

    }

    private void bindViews(View view) {
        // Any exception during binding is printed, and the steps after the failing one are
        // skipped.
        try{
            // The activity's static bottom navigation is shown again whenever this screen binds.
            SignUpActivity2.bottomNavigationView.setVisibility(View.VISIBLE);

            topBar = view.findViewById(R.id.rl_message_top);
            topBar.setVisibility(View.VISIBLE);

            cancelButton = view.findViewById(R.id.btn_back);

            messageIconView = view.findViewById(R.id.message_icon);

            callBlock = view.findViewById(R.id.call_block_view);
            messageBlock = view.findViewById(R.id.message_block_view);
            callIconView = view.findViewById(R.id.calling_icon);
            logoView = view.findViewById(R.id.apartment_logo);

            // The logo URL comes from shared preferences under "logoUrl".
            Picasso.with(getContext()).load(SharedPrefs.getStringOrEmpty(getActivity() ,"logoUrl")).into(logoView);

            phoneIcon = new IconDrawable(Objects.requireNonNull(getActivity()).getApplicationContext(),FontAwesomeIcons.fa_phone_square)
                    .color(Color.WHITE).actionBarSize();

            messageIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_commenting)
                    .color(Color.WHITE).actionBarSize();

            messageIconView.setBackground(messageIcon);
            callIconView.setBackground(phoneIcon);

            // Both blocks get separate backgrounds from the helper with the same 10.0f radius
            // argument.
            callBlock.setBackground(helper.createRoundedBackground(fragment.getActivity(), 10.0f));
            messageBlock.setBackground(helper.createRoundedBackground(fragment.getActivity(), 10.0f));

            helper.setupCallClick(fragment, callBlock);
            setClickListeners();

            FragmentManager supportFragmentManager = getChildFragmentManager();
            // PagerFragment is the initial content of `frame_layout`, under the tag "Pager
            // Fragment".
            supportFragmentManager.beginTransaction().replace(R.id.frame_layout,new PagerFragment(),"Pager Fragment").addToBackStack(null).commit();

            // The adapter is tied to the child manager that now holds the pager.
            this.attachmentAdapter = new MessageTabAdapter(supportFragmentManager);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setClickListeners() {

        // The click handler is the only path to openNewMessage in this class.
        messageBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openNewMessage();


            }
        });

    }


    @Override
    public void onNotify(String id ,String messageModel) {
        FragmentManager fragmentManager = getChildFragmentManager();

        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_from_right, 0).replace(R.id.main_frame,
                MessageDetailFragment.newInstance(id,messageModel),"Detail").addToBackStack(null).commit();

        // attachmentAdapter is rebuilt on every notification with the current manager.
        this.attachmentAdapter = new MessageTabAdapter(fragmentManager);
    }

}
