package com.calvemex.betterleasing.inbox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.t;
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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.a(savedInstanceState);
        // host is set before bindViews, which calls host.m() for the rounded backgrounds and the
        // call click.
        host=this;


        return inflater.inflate(R.layout.fragment_messages, container,false);

    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    /**
     * Dims and disables messageBlock. A disabled view delivers no clicks, so a second tap cannot
     * show another NewMessageFragment.
     */
    private void setupBottomBar() {


        messageBlock.setAlpha(0.5f);


        l supportFragmentManager = p();

        supportFragmentManager.a().b(R.id.frame_layout, NewMessageFragment.newInstance(),"New_Message").a((String) null).c();

        this.fragmentAdapter = new MessageTabAdapter(supportFragmentManager);

        // Replaces the white icons made in bindViews with black and gray variants.
        this.phoneIcon = new IconDrawable(Objects.requireNonNull(m()).getApplicationContext(), FontAwesomeIcons.fa_phone)
                .color(Color.BLACK).actionBarSize();

        this.linkIcon = new IconDrawable(m().getApplicationContext(), FontAwesomeIcons.fa_external_link)
                .color(Color.GRAY).actionBarSize();

        messageBlock.setEnabled(false);

    }

    /**
     * Everything runs inside one try. If any step throws, for example on a null static
     * bottomNavigationView, the trace is printed and the remaining views, listeners and pager stay
     * unset.
     */
    private void bindViews(View view) {
        try{
            SignUpActivity2.bottomNavigationView.setVisibility(View.VISIBLE);

            topLayout = view.findViewById(R.id.rl_message_top);
            topLayout.setVisibility(View.VISIBLE);

            backButton = view.findViewById(R.id.btn_back);

            messageIcon = view.findViewById(R.id.message_icon);

            callBlock = view.findViewById(R.id.call_block_view);
            messageBlock = view.findViewById(R.id.message_block_view);
            callingIcon = view.findViewById(R.id.calling_icon);
            apartmentLogo = view.findViewById(R.id.apartment_logo);

            // The apartment logo URL comes from shared preferences under "logoUrl".
            t.a(k()).a(SharedPrefs.getString2(m() ,"logoUrl")).a(apartmentLogo);

            phoneIcon = new IconDrawable(Objects.requireNonNull(m()).getApplicationContext(),FontAwesomeIcons.fa_phone_square)
                    .color(Color.WHITE).actionBarSize();

            linkIcon = new IconDrawable(m().getApplicationContext(), FontAwesomeIcons.fa_commenting)
                    .color(Color.WHITE).actionBarSize();

            messageIcon.setBackground(linkIcon);
            callingIcon.setBackground(phoneIcon);

            callBlock.setBackground(viewHelper.createRoundedBackground(host.m(), 10.0f));
            messageBlock.setBackground(viewHelper.createRoundedBackground(host.m(), 10.0f));

            viewHelper.setupCallClick(host, callBlock);
            setClickListeners();

            l supportFragmentManager = p();
            supportFragmentManager.a().b(R.id.frame_layout,new PagerFragment(),"Pager Fragment").a((String) null).c();

            this.fragmentAdapter = new MessageTabAdapter(supportFragmentManager);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setClickListeners() {

        messageBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setupBottomBar();


            }
        });

    }


    @Override
    public void onNotify(String title ,String body) {
        l fragmentManager = p();

        // The detail screen goes into main_frame rather than the frame_layout used by the other
        // screens, sliding in from the right.
        fragmentManager.a().a(R.anim.slide_from_right, 0).b(R.id.main_frame,
                MessageDetailFragment.newInstance(title,body),"Detail").a((String) null).c();

        // fragmentAdapter is rebuilt on every notification with the current manager.
        this.fragmentAdapter = new MessageTabAdapter(fragmentManager);
    }

}
