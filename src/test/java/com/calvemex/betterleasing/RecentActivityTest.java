/*
 * Checks the Recent dashboard on the home tab. openRecent opens Home, finds the list inside the
 * "RECENT" child fragment and waits until the server's reply gives it an adapter; every test calls
 * it first to fill home, tab and list. row forces a tall layout so each row is a real child view
 * that can be read and clicked. readOnServer asks the backend directly through ApiClient with the
 * stored Authorization header, which shows read state apart from the UI. Tests cover group
 * contents, opening threads and announcements, row styling and the dashboard with no
 * announcements.
 */
package com.calvemex.betterleasing;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.attachment.Dashboard;
import com.calvemex.betterleasing.attachment.MessageItem;
import com.calvemex.betterleasing.fragments.HomeFragment;
import com.calvemex.betterleasing.fragments.RecentFragment;
import com.calvemex.betterleasing.fragments.announcements.AnnouncementDetailFragment;
import com.calvemex.betterleasing.fragments.announcements.AnnouncementsFragment;
import com.calvemex.betterleasing.inbox.MessageDetailFragment;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecentActivityTest extends AppTest {
    private Home home;
    private HomeFragment tab;
    private ExpandableListView list;

    private void openRecent() throws Exception {
        home = openHome();
        tab = (HomeFragment) HomeTest.shown(home);
        list = tab.getChildFragmentManager().findFragmentByTag("RECENT").getView().findViewById(R.id.expandable_list_view);
        waitFor(() -> list.getExpandableListAdapter() != null);
    }

    /** The row the list shows for the child (laid out tall enough to hold every row). */
    private View row(int group, int child) {
        // ExpandableListView creates views only for rows inside its height, so measuring and
        // laying out at 1080 by 5000 pixels makes every row of the test data exist as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // Children are indexed from the first visible position, so the flat position is offset by
        // it; with both groups expanded, group 1 child 0 is flat position 5 (header 0, three
        // children 1 to 3, header 4, then 5).
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)) - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean readOnServer(String id) throws Exception {
        Dashboard board = ApiClient.getApiInterface().getRecentMessages(SharedPrefs.getString(app, "Authorization")).execute().body();
        // Returns the read flag of the first message with that id; an id missing from the
        // dashboard fails the test instead of returning false.
        for (MessageItem m : board.getMessages()) if (m.getId().equals(id)) return m.isRead();
        throw new AssertionError(id + " not on the dashboard");
    }

    @Test
    public void showsTheDashboardAndOpensAMessageThreadMarkingItRead() throws Exception {
        openRecent();
        // The announcements group holds three rows: two announcements and a "View more" row at
        // index 2.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Announcements", list.getExpandableListAdapter().getGroup(0));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(5, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("Pool opening", text(row(0, 0), R.id.tv_title));
        assertEquals("The pool opens on June 1st.", text(row(0, 0), R.id.tv_message_detail_text));
        assertEquals("Fire alarm test", text(row(0, 1), R.id.tv_title));
        assertEquals("View more", text(row(0, 2), R.id.tv_no_messages));
        assertEquals("Parking lot resurfacing", text(row(1, 0), R.id.tv_title));
        assertEquals("The north lot is closed on Friday. Please park on Elm Street.", text(row(1, 0), R.id.tv_message_detail_text));
        String id = ((MessageItem) list.getExpandableListAdapter().getChild(1, 0)).getId();
        // The message starts unread on the server, so the later wait proves that opening it marks
        // it read.
        assertFalse(readOnServer(id));

        row(1, 0).performClick();
        // The click posts a fragment transaction; idling the main looper commits it before the
        // frame is read.
        shadowOf(getMainLooper()).idle();
        MessageDetailFragment thread = (MessageDetailFragment) tab.getChildFragmentManager().findFragmentById(R.id.main_frame);
        assertEquals(id, thread.getArguments().getString("id"));
        // Robolectric records the started service intent but does not run the service, so the test
        // creates it with that intent and delivers the start command itself.
        Intent receipt = shadowOf(app).getNextStartedService();
        assertEquals(MessageInboxReadReceiptService.class.getName(), receipt.getComponent().getClassName());
        Robolectric.buildService(MessageInboxReadReceiptService.class, receipt).create().startCommand(0, 0);
        // readOnServer throws checked exceptions, which the lambda cannot, so they are wrapped in
        // RuntimeException.
        waitFor(() -> {
            try {
                return readOnServer(id);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void viewMoreOpensTheAnnouncements() throws Exception {
        openRecent();
        row(0, 2).performClick();
        assertTrue(HomeTest.shown(home) instanceof AnnouncementsFragment);
    }

    @Test
    public void anAnnouncementRowOpensItsDetailAndBackReturnsToTheList() throws Exception {
        openRecent();
        row(0, 1).performClick();
        shadowOf(getMainLooper()).idle();
        // Announcements open in home_fragment_frame rather than main_frame, and unlike messages
        // they start no read-receipt service.
        AnnouncementDetailFragment detail = (AnnouncementDetailFragment) tab.getChildFragmentManager().findFragmentById(R.id.home_fragment_frame);
        assertEquals("Fire alarm test", detail.getArguments().getString("title"));
        assertNull(shadowOf(app).getNextStartedService());
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back pops the detail, leaving RecentFragment in the frame again.
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.home_fragment_frame) instanceof RecentFragment);
    }

    @Test
    public void messageRowsShowUrgencyAndReadState() throws Exception {
        openRecent();
        // dashboard order: general unread, urgent inquiry, ALERTURGENT message, plain inquiry, read message
        assertNull(row(1, 0).findViewById(R.id.msg_icon).getBackground());
        // Urgent rows, whether an inquiry or an ALERTURGENT message, get a background on their
        // icon; plain rows get none.
        assertNotNull(row(1, 1).findViewById(R.id.msg_icon).getBackground());
        assertNotNull(row(1, 2).findViewById(R.id.msg_icon).getBackground());
        assertNull(row(1, 3).findViewById(R.id.msg_icon).getBackground());
        // Unread rows are white and read rows light gray.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(1, 0).getBackground()).getColor());
        assertEquals(app.getColor(R.color.light_gray), ((ColorDrawable) row(1, 4).getBackground()).getColor());
        row(1, 0).performClick();
        shadowOf(getMainLooper()).idle();
        // Opening an unread message turns its row light gray once the list is laid out again by
        // row.
        assertEquals(app.getColor(R.color.light_gray), ((ColorDrawable) row(1, 0).getBackground()).getColor());
    }

    @Test
    public void withoutAnnouncementsTheMessagesGroupComesFirst() throws Exception {
        // Empties the backend's static announcement list while holding its class lock, before the
        // app loads the dashboard.
        synchronized (BackendServer.class) {
            ((List<?>) ReflectionHelpers.getStaticField(BackendServer.class, "announcements")).clear();
        }
        openRecent();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Messages", list.getExpandableListAdapter().getGroup(0));
        // With a single group, flat position 0 is its header and 1 its first child.
        assertEquals("Parking lot resurfacing", ((MessageItem) list.getItemAtPosition(1)).getSubject());
    }
}
