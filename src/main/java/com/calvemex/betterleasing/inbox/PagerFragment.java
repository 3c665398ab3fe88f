/*
 * Hosts a two-page message pager titled Inbox and Sent, with arrow buttons that step between the
 * pages, and passes message-open notifications from its child pages up to its own parent.
 * onViewCreated runs initViews, which colours the arrows and title with the stored defaultColor,
 * shows page 0 and binds the arrows. showPage moves the pager and updates the title in one step,
 * and every page change goes through it.
 */
package com.calvemex.betterleasing.inbox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachments.pager.MessagePagerAdapter;
import com.calvemex.betterleasing.fragments2.AttachmentFragment;
import com.calvemex.betterleasing.interfaces.NotificationListener;
import com.calvemex.betterleasing.utility.CustomViewpager;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.Objects;

public class PagerFragment extends AttachmentFragment implements NotificationListener {

    private Button leftArrow;
    private Button rightArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
        // fragment and the two arrow icons are inherited fields. fragment is set here, before
        // initViews uses it to get the child fragment manager.
        fragment = this;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    private void initViews(View rootView) {
        leftArrow = rootView.findViewById(R.id.btn_left_arrow);
        rightArrow = rootView.findViewById(R.id.btn_right_arrow);
        TextView pagerTitle = rootView.findViewById(R.id.tv_pager_title);
        leftArrowIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_caret_left).color(Color.parseColor(SharedPrefs.getStringOrEmpty(getActivity(), "defaultColor"))).actionBarSize();
        rightArrowIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_caret_right).color(Color.parseColor(SharedPrefs.getStringOrEmpty(getActivity(), "defaultColor"))).actionBarSize();
        CustomViewpager viewPager = rootView.findViewById(R.id.msg_view_pager);
        // Through the child fragment manager, the page fragments are nested in this one, so their
        // getParentFragment() returns this NotificationListener.
        MessagePagerAdapter adapter = new MessagePagerAdapter(fragment.getChildFragmentManager());
        viewPager.setAdapter(adapter);

        showPage(viewPager, 0, pagerTitle);

        viewPager.setPagingEnabled(false);
        pagerTitle.setText("Inbox");
        pagerTitle.setTextColor(Color.parseColor(SharedPrefs.getStringOrEmpty(getActivity(), "defaultColor")));
        leftArrow.setBackground(leftArrowIcon);
        rightArrow.setBackground(rightArrowIcon);

        bindLeftArrow(viewPager, pagerTitle);
        bindRightArrow(viewPager, pagerTitle);
    }

    private void bindLeftArrow(final ViewPager viewPager, final TextView pagerTitle) {
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    // From index 0 the left arrow wraps to getChildCount() - 1, the last index
                    // among the pager's current child views.
                    showPage(viewPager, viewPager.getChildCount() - 1, pagerTitle);
                } else {
                    showPage(viewPager, viewPager.getCurrentItem() - 1, pagerTitle);
                }
            }
        });
    }

    private void bindRightArrow(final ViewPager viewPager, final TextView pagerTitle) {
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow wraps from index 1 back to 0; from any other index it moves one
                // page to the right.
                if (viewPager.getCurrentItem() == 1) {

                    showPage(viewPager, 0, pagerTitle);
                } else {

                    showPage(viewPager, viewPager.getCurrentItem() + 1, pagerTitle);
                }
            }
        });
    }

    /**
     * An index other than 0 or 1 moves the pager but leaves the title as it was.
     */
    private void showPage(ViewPager pager, int index, TextView pagerTitle) {
        pager.setCurrentItem(index, true);
        switch (index) {
            case 0:
                pagerTitle.setText("Inbox");
                break;
            case 1:
                pagerTitle.setText("Sent");
                break;
        }
    }

    @Override
    public void onNotify(String id, String messageModel) {
        // getParentFragment() must return a NotificationListener. A null result throws NullPointerException at
        // requireNonNull.
        NotificationListener callback = (NotificationListener) getParentFragment();
        Objects.requireNonNull(callback).onNotify(id, messageModel);
    }
}
