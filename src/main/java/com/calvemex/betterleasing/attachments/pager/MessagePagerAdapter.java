package com.calvemex.betterleasing.attachments.pager;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.r;

import com.calvemex.betterleasing.inbox.MessageListFragment;
import com.calvemex.betterleasing.inbox.MessagesListFragment;

public class MessagePagerAdapter extends r {

    public MessagePagerAdapter(l fm) {
        super(fm);
    }

    /**
     * Only positions 0 and 1 produce a fragment; any other position returns null.
     */
    @Override
    public g a(int position) {
        g fragment;
        switch (position) {
            case 0:
                fragment = new MessageListFragment();
                break;
            case 1:
                fragment = new MessagesListFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Matches the two positions handled in a(int); change both together.
     */
    @Override
    public int b() {
        return 2;
    }
}
