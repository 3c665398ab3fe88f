/*
 * Supplies the two inbox tabs of a pager: position 0 builds a MessageListFragment and position 1 a
 * MessagesListFragment, each created new when the pager asks for it.
 */
package com.calvemex.betterleasing.attachments.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvemex.betterleasing.inbox.MessageListFragment;
import com.calvemex.betterleasing.inbox.MessagesListFragment;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new MessageListFragment();
                break;
            case 1:
                fragment = new MessagesListFragment();
                break;
            // Any other position yields null; the pager only asks for positions below getCount().
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Matches the two positions handled in getItem(int); change both together.
     */
    @Override
    public int getCount() {
        return 2;
    }
}
