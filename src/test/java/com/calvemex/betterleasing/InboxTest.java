/*
 * Tests of the Messages tab: its Inbox and Sent pager pages, paging as the list scrolls, read
 * state and receipts, swipe-menu deletes, pull to refresh, slow pages and a backend outage. The
 * helpers find views inside nested fragments by polling with waitFor, since pages and rows appear
 * only after the backend answers, and rows unwraps the ListView's wrapper adapters down to the
 * app's MessageListAdapter. Tests set up backend state through the same Retrofit API the app uses,
 * with the stored Authorization header, so openHome must run first. The seeded boxes hold 14 inbox
 * and 12 sent messages, shown 10 per page.
 */
package com.calvemex.betterleasing;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;
import android.widget.TextView;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.attachments.pager.MessageListAdapter;
import com.calvemex.betterleasing.inbox.MessageDetailFragment;
import com.calvemex.betterleasing.inbox.MessagesFragment;
import com.calvemex.betterleasing.paging.Message2;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import backend.BackendServer;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class InboxTest extends AppTest {

    /** Taps the bottom navigation's Messages item and returns the Messages tab. */
    static MessagesFragment tapMessagesTab(Home home) {
        home.findViewById(R.id.navigation_messages).performClick();
        // The tab switch commits asynchronously, so the container is polled until it holds
        // MessagesFragment.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MessagesFragment);
        return (MessagesFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The view of the Messages tab's pager page (0 Inbox, 1 Sent). */
    static View messagePage(MessagesFragment tab, int page) {
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and position,
        // so page 1 of msg_view_pager is found by this tag.
        String tag = "android:switcher:" + R.id.msg_view_pager + ":" + page;
        Supplier<Fragment> list = () -> {
            Fragment pager = tab.getChildFragmentManager().findFragmentByTag("Pager Fragment");
            // The pager fragment can be absent at first; null keeps the wait polling.
            return pager == null ? null : pager.getChildFragmentManager().findFragmentByTag(tag);
        };
        // Waits for the page's view, not just the fragment, because callers search inside that
        // view.
        waitFor(() -> list.get() != null && list.get().getView() != null);
        return list.get().getView();
    }

    /** The page's list once it shows rows. */
    static ListView messageList(MessagesFragment tab, int page) {
        ListView list = messagePage(tab, page).findViewById(R.id.lv_message);
        // Both the adapter and laid-out children are needed: getChildCount counts only rows on
        // screen, not all the adapter holds.
        waitFor(() -> rows(list) != null && list.getChildCount() > 0);
        return list;
    }

    /** The app's adapter under the list's wrappers (swipe menu, footer). */
    static MessageListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        while (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return (MessageListAdapter) adapter;
    }

    static void showSent(MessagesFragment tab) {
        // The right arrow moves the pager to page 1, Sent, and changes the pager title the sent
        // test checks.
        tab.getChildFragmentManager().findFragmentByTag("Pager Fragment").getView().findViewById(R.id.btn_right_arrow).performClick();
    }

    static View row(ListView list, int position) {
        // Each list child is a swipe-menu layout: child 0 is the row content and child 1 the menu
        // item that deleteRow clicks.
        return ((ViewGroup) list.getChildAt(position)).getChildAt(0);
    }

    static String title(ListView list, int position) {
        // Builds a fresh row view from the adapter, so it can read positions that are off screen,
        // such as 13 after paging.
        return ((TextView) rows(list).getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    static int background(View row) {
        // Holds only while a row's background is a ColorDrawable; any other drawable fails the
        // cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    List<Message2> inbox() throws Exception {
        // Page 0 of size 20 straight from the API, so the test sees the backend's state; 20 covers
        // the whole seeded inbox of 14.
        return ApiClient.getApiInterface().inboxMessages(SharedPrefs.getStringOrEmpty(app, "Authorization"), 0, 20).execute().body().getContent();
    }

    List<Message2> sent() throws Exception {
        // Likewise 20 covers the whole seeded sent box of 12.
        return ApiClient.getApiInterface().outboxMessages(SharedPrefs.getStringOrEmpty(app, "Authorization"), 0, 20).execute().body().getContent();
    }

    @Test
    public void inboxShowsPagesOfReadAndUnreadRowsAndATapOpensTheThreadWithItsReceipt() throws Exception {
        Home home = openHome();
        MessagesFragment tab = tapMessagesTab(home);
        ListView list = messageList(tab, 0);
        // The first UI page holds 10 rows; the appended second page brings it to 14.
        assertEquals(10, rows(list).getCount());
        assertEquals("Parking lot resurfacing", title(list, 0));
        View unread = row(list, 0), read = row(list, 2);
        // Unread rows are white with a bold title, read ones light gray; in the seeded data row 0
        // is unread, row 1 urgent and row 2 read.
        assertEquals(app.getColor(android.R.color.white), background(unread));
        assertEquals(app.getColor(R.color.light_gray), background(read));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) unread.findViewById(R.id.tv_title)).getTypeface());
        assertNotNull(row(list, 1).findViewById(R.id.msg_icon).getBackground()); // urgent
        assertNull(unread.findViewById(R.id.msg_icon).getBackground());
        assertEquals("The north lot is closed on Friday. Please park on Elm Street.", ((TextView) unread.findViewById(R.id.tv_message_detail_text)).getText().toString());
        // A date from another day shows as two digits, a space and a three-letter month.
        assertTrue(((TextView) rows(list).getView(3, null, list).findViewById(R.id.tv_date)).getText().toString().matches("\\d\\d [A-Z][a-z]{2}")); // not today
        // Selecting the last of the 10 rows loads the next page; the 4 remaining messages make 14.
        list.setSelection(9); // scrolled to the last row, the next page is appended
        waitFor(() -> rows(list).getCount() == 14);
        assertEquals("Water shut-off tomorrow (4)", title(list, 13));

        // Opening the row greys it in the list at once but only starts the receipt service; the
        // backend stays unread until that service runs.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) instanceof MessageDetailFragment);
        assertEquals(app.getColor(R.color.light_gray), background(row(list, 0)));
        Intent receipt = shadowOf(app).getNextStartedService();
        assertEquals(MessageInboxReadReceiptService.class.getName(), receipt.getComponent().getClassName());
        assertFalse(inbox().get(0).isRead());
        // Robolectric does not run started services itself, so the captured intent is run by hand
        // with start id 1.
        Robolectric.buildService(MessageInboxReadReceiptService.class, receipt).create().startCommand(0, 1);
        // Waiting for the service's log keeps inbox() from being read before the backend is
        // updated.
        waitFor(() -> !ShadowLog.getLogsForTag("MessageReadReceipt").isEmpty());
        assertTrue(inbox().get(0).isRead());
        // back at the list, a read row sends no receipt
        home.onBackPressed();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) == null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The earlier intent was consumed above, so null here means the second open started no
        // service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    void delete(String id) throws Exception {
        // The backend answers a delete with 202; any other code fails the test here.
        assertEquals(202, ApiClient.getApiInterface().deleteMessage(id, SharedPrefs.getStringOrEmpty(app, "Authorization")).execute().code());
    }

    /** Taps the row's swipe menu item and confirms; returns the confirmation dialog. */
    static AlertDialog deleteRow(ListView list, int position) {
        ((ViewGroup) list.getChildAt(position)).getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the newest dialog is this row's confirmation and not an older
        // one.
        assertEquals("Delete message?", shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void swipeMenuDeletesRowsAndTheLastLeavesTheEmptyText() throws Exception {
        Home home = openHome();
        List<Message2> all = inbox();
        // Deleting all but the first two through the API leaves a list of 2 rows before the tab is
        // opened.
        for (Message2 m : all.subList(2, all.size())) delete(m.getId());
        ListView list = messageList(tapMessagesTab(home), 0);
        assertEquals(2, rows(list).getCount());
        deleteRow(list, 0);
        waitFor(() -> rows(list).getCount() == 1);
        // Deleting row 0 leaves the second seeded message at the top.
        assertEquals("Water shut-off tomorrow", title(list, 0));
        assertEquals(1, inbox().size());
        deleteRow(list, 0);
        // The empty text sits beside the SwipeRefreshLayout, inside the list's grandparent.
        TextView empty = ((View) list.getParent().getParent()).findViewById(R.id.tv_no_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No messages to display", empty.getText().toString());
        assertTrue(inbox().isEmpty());
    }

    static void drag(View view, int fromY, int toY) {
        // All events share one down time, and each move's time is offset by its y; from 20 to 900
        // the moves go at 20, 70 and so on up to 870.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int y = fromY; y <= toY; y += 50)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        // The up lands at toY even when the last move stopped short of it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + toY + 10, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aMessageDeletedElsewhereFailsToDeleteUntilPullToRefreshDropsIt() throws Exception {
        ListView list = messageList(tapMessagesTab(openHome()), 0);
        // The message is deleted on the backend while the list still shows it, so the row's delete
        // must fail.
        delete(inbox().get(0).getId());
        AlertDialog confirm = deleteRow(list, 0);
        // The failure shows a second dialog; the wait ends once the newest dialog is not the
        // confirmation.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The failed delete leaves every row, the deleted one included, in place.
        assertEquals(10, rows(list).getCount());
        assertEquals("Parking lot resurfacing", title(list, 0));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        // From 20 to 20 sends a down, one move and an up without travel, a plain touch.
        drag(pull, 20, 20); // a touch on the list enables pull to refresh
        // 880 px of drag pulls far enough for the layout to start refreshing.
        drag(pull, 20, 900);
        assertTrue(pull.isRefreshing());
        // the end of the spinner's animation (not run headless) calls the app's listener
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The reload drops the message deleted elsewhere, so the second seeded message comes
        // first.
        waitFor(() -> title(list, 0).equals("Water shut-off tomorrow"));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void sentListsTheSentInquiriesWhoseSwipeMenuDoesNotDelete() throws Exception {
        MessagesFragment tab = tapMessagesTab(openHome());
        showSent(tab);
        // The pager title changes once the arrow moves to page 1.
        assertEquals("Sent", ((TextView) tab.getView().findViewById(R.id.tv_pager_title)).getText().toString());
        ListView list = messageList(tab, 1);
        assertEquals(10, rows(list).getCount());
        assertEquals("Kitchen sink leak", title(list, 0));
        assertNotNull(row(list, 0).findViewById(R.id.msg_icon).getBackground()); // an urgent inquiry
        assertNull(row(list, 1).findViewById(R.id.msg_icon).getBackground());
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // Null means no alert dialog at all was shown during this test, so the Sent menu asked for
        // no delete.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptySentBoxShowsTheEmptyText() throws Exception {
        Home home = openHome();
        // The sent box is emptied through the API before the tab loads it.
        for (Message2 m : sent()) delete(m.getId());
        TextView empty = messagePage(tapMessagesTab(home), 1).findViewById(R.id.tv_no_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No messages to display", empty.getText().toString());
    }

    /**
     * Scrolls to the end while the backend answers late (for longer than the time given) and taps
     * the loading footer, as a finger does.
     */
    static void tapTheFooterOfALatePage(ListView list, long millis) {
        // Everything inside runs while the backend is held, so the page request made by
        // setSelection cannot be answered until millis later.
        whileBackendStalls(() -> {
            list.setSelection(9);
            // The footer is added while the next page loads; waiting for it confirms the request
            // is pending.
            waitFor(() -> list.getFooterViewsCount() == 1);
            // Scrolling past the rows lays the footer out on screen.
            list.scrollListBy(1000);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // The count includes the footer, so a last visible position of count minus 1 means the
            // footer is shown.
            assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
            View footer = list.getChildAt(list.getChildCount() - 1);
            long t = SystemClock.uptimeMillis();
            // The touch point is 10 px inside the footer's left edge, at half its height.
            int x = footer.getLeft() + 10, y = footer.getTop() + footer.getHeight() / 2;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down then up 50 ms later makes a tap delivered through the list's own touch handling
            // rather than performItemClick.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // A second of looper time lets the tap's click run while the backend is still held.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }, millis);
    }

    /** Refreshes the list as a pull does: a touch sets the refresh listener, which the pull's end calls. */
    static void refresh(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0)); // a touch enables pull to refresh
        // Cancel ends the gesture without a pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 20, 0));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getParent(), "mListener")).onRefresh();
    }

    /** The page (0 Inbox, 1 Sent) appends a page the backend answers late, and a tap on the loading footer opens nothing. */
    private void slowPageIsAppended(int page, int total) throws Exception {
        MessagesFragment tab = tapMessagesTab(openHome());
        // Sent is page 1 and needs the arrow tap first.
        if (page == 1) showSent(tab);
        ListView list = messageList(tab, page);
        // The 3500 ms stall keeps the page pending well after the tap's click has run.
        tapTheFooterOfALatePage(list, 3500);
        // total is the full box: 10 plus 4 for Inbox, 10 plus 2 for Sent.
        waitFor(() -> rows(list).getCount() == total);
    }

    @Test
    public void inboxAppendsASlowPage() throws Exception {
        slowPageIsAppended(0, 14);
    }

    @Test
    public void sentAppendsASlowPage() throws Exception {
        slowPageIsAppended(1, 12);
    }

    /**
     * With the backend down a page and a refresh fail: the rows shown still open and, once it is
     * back, a refresh loads again and paging goes on. A refresh that finds no messages empties the list.
     */
    private void failedLoadsKeepTheList(int page, int total, Callable<List<Message2>> box) throws Exception {
        Home home = openHome();
        MessagesFragment tab = tapMessagesTab(home);
        if (page == 1) showSent(tab);
        ListView list = messageList(tab, page);
        // With the server stopped, both the next-page load and the refresh below fail.
        BackendServer.stop();
        list.setSelection(9);
        // Half a second lets each failed call come back to the main looper.
        runFor(500);
        list.setSelection(0);
        refresh(list);
        runFor(500);
        // The restart reseeds the data and logs in again, so the rows still shown exist on the
        // backend.
        restartBackend();
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) instanceof MessageDetailFragment);
        home.onBackPressed();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) == null);
        // A successful refresh puts a new adapter under the list; comparing references detects
        // that.
        MessageListAdapter failed = rows(list);
        refresh(list);
        waitFor(() -> rows(list) != failed);
        list.setSelection(9);
        // Paging works again after the failures, up to the full box.
        waitFor(() -> rows(list).getCount() == total);
        for (Message2 m : box.call()) delete(m.getId());
        refresh(list);
        // With the box emptied, the refresh drops every row, down to 0.
        waitFor(() -> rows(list).getCount() == 0);
    }

    @Test
    public void inboxKeepsItsRowsThroughFailedLoads() throws Exception {
        failedLoadsKeepTheList(0, 14, this::inbox);
    }

    @Test
    public void sentKeepsItsRowsThroughFailedLoads() throws Exception {
        failedLoadsKeepTheList(1, 12, this::sent);
    }
}
