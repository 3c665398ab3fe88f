/*
 * Hosts the home screen: a recent-activity panel in a child frame, plus call and message blocks
 * and the apartment logo above it. onCreateView queues RecentFragment into the child frame, and
 * onViewCreated then binds the views and loads the logo. Views, icons and adapters are held in
 * fields inherited from AttachmentFragment. Child fragments call back through the three
 * implemented interfaces: DataCallback opens an announcement, NotificationListener opens a
 * message, and LoadListener shows or hides the progress overlay while RecentFragment loads.
 */
package com.calvemex.betterleasing.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.adapters.MessagePagerAdapter;
import com.calvemex.betterleasing.attachments.pager.MessageTabAdapter;
import com.calvemex.betterleasing.attachment.MessageItem;
import com.calvemex.betterleasing.fragments2.AttachmentFragment;
import com.calvemex.betterleasing.fragments2.NewMessageFragment;
import com.calvemex.betterleasing.fragments.announcements.AnnouncementDetailFragment;
import com.calvemex.betterleasing.inbox.MessageDetailFragment;
import com.calvemex.betterleasing.interfaces.DataCallback;
import com.calvemex.betterleasing.interfaces.LoadListener;
import com.calvemex.betterleasing.interfaces.NotificationListener;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.Objects;

public class HomeFragment extends AttachmentFragment implements DataCallback, NotificationListener, LoadListener {

    private RecentFragment recentFragment;
    /**
     * Overlay shown while the recent list loads; it is assigned in bindViews, so it is null until
     * onViewCreated has run.
     */
    private RelativeLayout progressBar;

    /**
     * Resetting preference "0" to 0 makes RecentFragment expand group 0 (announcements, when both
     * groups exist) on its first load.
     */
    private void showRecentFragment() {
        recentFragment = new RecentFragment();
        SharedPrefs.putInt(Objects.requireNonNull(getActivity()).getApplicationContext(), "0", 0);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The transaction is pushed onto the back stack, so Back removes the recent panel from the
        // frame.
        fragmentManager
                .beginTransaction()
                .replace(R.id.home_fragment_frame, recentFragment, "RECENT")
                .addToBackStack(null)
                .commit();
        itemAdapter = new MessagePagerAdapter(fragmentManager);
    }

    private void setMessageClickListener() {
        messageBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageClicked();
            }
        });
    }

    private void onMessageClicked() {
        // Dimming and disabling the block stops a second tap from stacking another
        // NewMessageFragment on the back stack.
        messageBlock.setAlpha(0.5f);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.home_fragment_frame, NewMessageFragment.newInstance(), "New_Message")
                .addToBackStack(null).commit();
        attachmentAdapter = new MessageTabAdapter(fragmentManager);
        // Swaps the inherited icon fields for a black phone and a gray link icon; this method does
        // not reattach them to the icon views.
        phoneIcon = new IconDrawable(Objects.requireNonNull(getActivity()).getApplicationContext(), FontAwesomeIcons.fa_phone)
                .color(Color.BLACK).actionBarSize();
        messageIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_external_link)
                .color(Color.GRAY).actionBarSize();
        messageBlock.setEnabled(false);
    }

    private void bindViews(View rootView) {
        // The helper calls below receive this fragment through the fragment field.
        fragment = this;
        // Every view lookup must come before the background and listener calls below, which use
        // these fields.
        logoView = rootView.findViewById(R.id.apartment_logo);
        childManager = getChildFragmentManager();
        homeFrame = rootView.findViewById(R.id.home_fragment_frame);
        divider = rootView.findViewById(R.id.view1);
        progressBar = rootView.findViewById(R.id.progress_bar);
        messageIconView = rootView.findViewById(R.id.message_icon);
        callBlock = rootView.findViewById(R.id.call_block_view);
        messageBlock = rootView.findViewById(R.id.message_block_view);
        callIconView = rootView.findViewById(R.id.calling_icon);
        // Both icons are white FontAwesome glyphs at action-bar size, drawn as backgrounds on the
        // icon views.
        phoneIcon = new IconDrawable(Objects.requireNonNull(getActivity()).getApplicationContext(), FontAwesomeIcons.fa_phone_square)
                .color(Color.WHITE).actionBarSize();
        messageIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_commenting)
                .color(Color.WHITE).actionBarSize();
        messageIconView.setBackground(messageIcon);
        callIconView.setBackground(phoneIcon);
        // Both blocks get the same rounded background with a 10.0f argument, built from this
        // fragment's activity.
        callBlock.setBackground(helper.createRoundedBackground(fragment.getActivity(), 10.0f));
        messageBlock.setBackground(helper.createRoundedBackground(fragment.getActivity(), 10.0f));
        helper.setupCallClick(fragment, callBlock);
        setMessageClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStateBundle) {
        // The layout is inflated with the application context rather than the inflater passed in,
        // and is not attached to the container.
        View view = LayoutInflater.from(Objects.requireNonNull(getActivity()).getApplicationContext()).inflate(R.layout.fragment_home, container, false);
        // commit() only schedules the transaction, so it runs after this view, which holds
        // home_fragment_frame, has been returned.
        showRecentFragment();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceStateBundle) {
        bindViews(view);
        // Needs logoView from bindViews, so the order of these two calls matters.
        Picasso.with(getContext()).load(apartment.getApartmentLogo()).into(logoView);
    }

    @Override
    public void onData(MessageItem item) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The detail slides in from the right with no exit animation (0), replaces the home
        // frame's content, and can be popped with Back.
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_from_right, 0)
                .replace(R.id.home_fragment_frame, AnnouncementDetailFragment.newInstance(item), "Detail")
                .addToBackStack(null).commit();
        itemAdapter = new MessagePagerAdapter(fragmentManager);
    }

    @Override
    public void onNotify(String id, String messageModel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Unlike onData, the target container here is main_frame, which is looked up through this
        // fragment's child manager.
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_from_right, 0)
                .replace(R.id.main_frame, MessageDetailFragment.newInstance(id, messageModel), "Detail")
                .addToBackStack(null).commit();
        itemAdapter = new MessagePagerAdapter(fragmentManager);
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        progressBar.setVisibility(View.VISIBLE);
    }

}
