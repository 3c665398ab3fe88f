/*
 * Robolectric tests open a message thread from the Messages tab of Home and check what the thread
 * list, the attachment viewer and the read-receipt service show against the seeded backend. The
 * static helpers chain together: a list-row tap swaps a MessageDetailFragment into main_frame, and
 * a tap on an attachment row swaps in an AttachmentViewFragment. Each helper waits until the new
 * fragment's view has content before returning it, because the fragments load asynchronously.
 * InboxTest supplies the tab and list lookups, and AppTest supplies openHome and waitFor.
 */
package com.calvemex.betterleasing;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.betterleasing.inbox.AttachmentViewFragment;
import com.calvemex.betterleasing.inbox.MessageDetailFragment;
import com.calvemex.betterleasing.inbox.MessagesFragment;
import com.calvemex.betterleasing.service.AttachmentReadReceiptService;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ThreadTest extends AppTest {

    /** Taps the row of the Inbox (page 0) or Sent (page 1) list and returns the thread's list once it shows. */
    static ExpandableListView openThread(MessagesFragment tab, int page, int position) {
        // performItemClick gets the row's position as both its position and its id.
        ListView list = InboxTest.messageList(tab, page);
        list.performItemClick(list.getChildAt(position), position, position);
        // The helper waits first for the fragment and then for rows in its elv_thread list.
        // Reading the view any earlier would find no fragment or an empty list.
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) instanceof MessageDetailFragment);
        ExpandableListView thread = tab.getChildFragmentManager().findFragmentById(R.id.main_frame).getView().findViewById(R.id.elv_thread);
        waitFor(() -> thread.getChildCount() > 0);
        return thread;
    }

    /** The shown row of the list holding the text in the view with the given id. */
    static View row(ViewGroup list, int id, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view
        // fails as missing. When several rows match, the first one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(view.getText().toString())) return list.getChildAt(i);
        }
        // An AssertionError makes a missing row fail the test just like a failed assert.
        throw new AssertionError("no row " + text);
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AttachmentViewFragment openAttachment(MessagesFragment tab, ExpandableListView thread, String name) {
        // The click goes to the attachment layout inside the row, not to the row itself.
        row(thread, R.id.tv_file_name, name).findViewById(R.id.linear_layout_attachment).performClick();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) instanceof AttachmentViewFragment);
        AttachmentViewFragment viewer = (AttachmentViewFragment) tab.getChildFragmentManager().findFragmentById(R.id.main_frame);
        // The counter stays empty until the viewer has its attachments, so a non-empty counter
        // marks the viewer as ready.
        waitFor(() -> !text(viewer.getView(), R.id.tv_file_count).isEmpty());
        return viewer;
    }

    @Test
    public void messageThreadShowsRepliesAndAttachmentsAndAnImageSendsItsReadReceipt() throws Exception {
        MessagesFragment tab = InboxTest.tapMessagesTab(openHome());
        ExpandableListView thread = openThread(tab, 0, 0);
        assertEquals("Parking lot resurfacing", text(tab.getView(), R.id.toolbar_title));
        // The three groups are the message itself and its two replies. Collapsed, each group is
        // one child view of the list.
        assertEquals(3, thread.getExpandableListAdapter().getGroupCount());
        assertEquals("The north lot is closed on Friday. Please park on Elm Street.", text(thread.getChildAt(0), R.id.tv_message_detail_text_parent));
        assertEquals(View.VISIBLE, thread.getChildAt(0).findViewById(R.id.attachment_icon).getVisibility());
        assertEquals("Me", text(thread.getChildAt(1), R.id.tv_title));
        assertEquals("Paula Reyes", text(thread.getChildAt(2), R.id.tv_title));
        // Expanding the first group adds two child rows, so the visible children go from 3 to 5.
        // The message's full text then sits in child 1.
        thread.expandGroup(0);
        waitFor(() -> thread.getChildCount() == 5);
        assertEquals("The north lot is closed on Friday. Please park on Elm Street.", text(thread.getChildAt(1), R.id.tv_message_detail_text));
        // Services started while opening the thread are cleared, so the checks below see only what
        // opening the attachment starts.
        shadowOf(app).clearStartedServices();

        AttachmentViewFragment viewer = openAttachment(tab, thread, "parking-map.png");
        View view = viewer.getView();
        assertEquals("parking-map.png", text(view, R.id.toolbar_title));
        assertEquals("1/2", text(view, R.id.tv_file_count));
        Intent receipt = shadowOf(app).getNextStartedService(); // sent on opening, once
        // This proves that only one receipt was queued for the image.
        assertNull(shadowOf(app).getNextStartedService());
        // The expected id is read straight from the backend's getMessage answer, using the
        // Authorization token the app stored. The test therefore does not depend on how attachment
        // ids are numbered.
        String image = ApiClient.getApiInterface().getMessage("msg-2", SharedPrefs.getStringOrEmpty(app, "Authorization")).execute().body().getAttachments().get(0).getId();
        assertEquals(image, receipt.getStringExtra("AttachmentId"));
        // The queued intent is replayed into a real AttachmentReadReceiptService. The test expects
        // its first log line under the AttachmentReadReceipt tag to be 200, the status the backend
        // gives a read mark.
        Robolectric.buildService(AttachmentReadReceiptService.class, receipt).create().startCommand(0, 1);
        waitFor(() -> !ShadowLog.getLogsForTag("AttachmentReadReceipt").isEmpty());
        assertEquals("200", ShadowLog.getLogsForTag("AttachmentReadReceipt").get(0).msg);
        ViewPager pager = view.findViewById(R.id.img_view_pager);
        // Paging to the second file must update both the toolbar title and the n/total counter.
        pager.setCurrentItem(1);
        assertEquals("schedule.pdf", text(view, R.id.toolbar_title));
        assertEquals("2/2", text(view, R.id.tv_file_count));
        assertNull(shadowOf(app).getNextStartedService()); // none for a pdf

        // Back from the viewer returns to the thread. Back from the thread then empties
        // main_frame, leaving the list.
        view.findViewById(R.id.btn_back).performClick();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) instanceof MessageDetailFragment);
        tab.getChildFragmentManager().findFragmentById(R.id.main_frame).getView().findViewById(R.id.btn_back).performClick();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) == null);
    }

    @Test
    public void inquiryThreadShowsItsRepliesAndAReplysAttachment() throws Exception {
        MessagesFragment tab = InboxTest.tapMessagesTab(openHome());
        // Inquiries the resident sent are on the Sent page, which is why page 1 is passed to
        // openThread.
        InboxTest.showSent(tab);
        ExpandableListView thread = openThread(tab, 1, 0);
        assertEquals("Kitchen sink leak", text(tab.getView(), R.id.toolbar_title));
        assertEquals(3, thread.getExpandableListAdapter().getGroupCount());
        assertEquals("Me", text(thread.getChildAt(0), R.id.tv_title));
        assertEquals("Paula Reyes", text(thread.getChildAt(1), R.id.tv_title));
        assertEquals("Me", text(thread.getChildAt(2), R.id.tv_title));
        // A collapsed group with files shows the attachment icon.
        assertEquals(View.VISIBLE, thread.getChildAt(2).findViewById(R.id.attachment_icon).getVisibility());
        // expanded, a group hides its icon and preview; a tap on its text collapses it
        thread.expandGroup(2);
        // Group 2 is the last of three, so its single child row takes the visible count from 3 to
        // 4.
        waitFor(() -> thread.getChildCount() == 4);
        assertEquals(View.GONE, thread.getChildAt(2).findViewById(R.id.attachment_icon).getVisibility());
        assertEquals(View.GONE, thread.getChildAt(2).findViewById(R.id.tv_message_detail_text_parent).getVisibility());
        // The tap on the child's text must collapse the group again, taking the count back to 3
        // and bringing the icon back.
        row(thread, R.id.tv_message_detail_text, "Thank you, here is another photo.").findViewById(R.id.tv_message_detail_text).performClick();
        waitFor(() -> thread.getChildCount() == 3);
        assertEquals(View.VISIBLE, thread.getChildAt(2).findViewById(R.id.attachment_icon).getVisibility());
        // The group is expanded again so that the attachment row exists for openAttachment to
        // find.
        thread.expandGroup(2);
        waitFor(() -> thread.getChildCount() == 4);
        View view = openAttachment(tab, thread, "sink-close.png").getView();
        assertEquals("sink-close.png", text(view, R.id.toolbar_title));
        // The counter reads 1/1 because the viewer pages only through this reply's files, not the
        // whole thread's.
        assertEquals("1/1", text(view, R.id.tv_file_count));
    }

    @Test
    public void aThreadDeletedElsewhereShowsTheFailureAlert() throws Exception {
        MessagesFragment tab = InboxTest.tapMessagesTab(openHome());
        ListView list = InboxTest.messageList(tab, 0);
        // The message is deleted through the API behind the app's back, and 202 is the answer the
        // backend gives a delete.
        assertEquals(202, ApiClient.getApiInterface().deleteMessage("msg-2", SharedPrefs.getStringOrEmpty(app, "Authorization")).execute().code());
        // The list still shows the stale row, so this tap asks for a message the backend no longer
        // has. The app must show a Failure alert and hide the progress bar in main_frame.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Failure", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.main_frame).findViewById(R.id.progress_bar).getVisibility());
    }
}
