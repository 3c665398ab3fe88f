/*
 * Serves five fixed pages to a view pager and creates a new fragment each time the pager asks for
 * the page at a position. Positions 0 to 4 map to the recent list, payments, maintenance,
 * announcement detail and attachment view, matching the count of five.
 */
package com.calvemex.betterleasing.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvemex.betterleasing.fragments2.MaintenanceFragment;
import com.calvemex.betterleasing.fragments2.PaymentFragment;
import com.calvemex.betterleasing.fragments.announcements.AnnouncementDetailFragment;
import com.calvemex.betterleasing.inbox.AttachmentViewFragment;
import com.calvemex.betterleasing.fragments.RecentFragment;

public class MessagePagerAdapter extends FragmentStatePagerAdapter {

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment = null;
        // Any position outside 0–4 returns null. This count and these cases must change together.
        switch (i) {
            case 0:
                fragment = new RecentFragment();
                break;
            case 1:
                fragment = new PaymentFragment();
                break;
            case 2:
                fragment = new MaintenanceFragment();
                break;
            case 3:
                fragment = new AnnouncementDetailFragment();
                break;
            case 4:
                fragment = new AttachmentViewFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // FragmentStatePagerAdapter asks getItem only for positions below this count.
        return 5;
    }

}
