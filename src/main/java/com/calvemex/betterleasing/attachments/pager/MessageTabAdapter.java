/*
 * Supplies the five pages of a message pager, creating a new fragment for each position when the
 * pager asks for one.
 */
package com.calvemex.betterleasing.attachments.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvemex.betterleasing.fragments2.NewMessageFragment;
import com.calvemex.betterleasing.inbox.AttachmentViewFragment;
import com.calvemex.betterleasing.inbox.MessageListFragment;
import com.calvemex.betterleasing.inbox.MessagesListFragment;
import com.calvemex.betterleasing.inbox.PagerFragment;

public class MessageTabAdapter extends FragmentStatePagerAdapter {

    public MessageTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 each map to one fragment class; any other position returns null.
        switch (position)
        {
            case 0:
                return new MessageListFragment();

            case 1:
                return new NewMessageFragment();

            case 2:
                return new AttachmentViewFragment();

            case 3:
                return new PagerFragment();

            case 4:
                return new MessagesListFragment();

        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at five to match the cases in getItem, so the pager never asks for a position that
        // returns null.
        return 5;
    }
}
