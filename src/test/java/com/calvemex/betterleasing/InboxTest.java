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

import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class InboxTest extends AppTest {

    /** Taps the bottom navigation's Messages item and returns the Messages tab. */
    static MessagesFragment tapMessagesTab(Home home) {
        home.findViewById(R.id.navigation_messages).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MessagesFragment);
        return (MessagesFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The view of the Messages tab's pager page (0 Inbox, 1 Sent). */
    static View messagePage(MessagesFragment tab, int page) {
        String tag = "android:switcher:" + R.id.msg_view_pager + ":" + page;
        Supplier<Fragment> list = () -> {
            Fragment pager = tab.getChildFragmentManager().findFragmentByTag("Pager Fragment");
            return pager == null ? null : pager.getChildFragmentManager().findFragmentByTag(tag);
        };
        waitFor(() -> list.get() != null && list.get().getView() != null);
        return list.get().getView();
    }

    /** The page's list once it shows rows. */
    static ListView messageList(MessagesFragment tab, int page) {
        ListView list = messagePage(tab, page).findViewById(R.id.lv_message);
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
        tab.getChildFragmentManager().findFragmentByTag("Pager Fragment").getView().findViewById(R.id.btn_right_arrow).performClick();
    }

    static View row(ListView list, int position) {
        return ((ViewGroup) list.getChildAt(position)).getChildAt(0);
    }

    static String title(ListView list, int position) {
        return ((TextView) rows(list).getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    List<Message2> inbox() throws Exception {
        return ApiClient.getApiInterface().inboxMessages(SharedPrefs.getString2(app, "Authorization"), 0, 20).execute().body().getContent();
    }

    @Test
    public void inboxShowsPagesOfReadAndUnreadRowsAndATapOpensTheThreadWithItsReceipt() throws Exception {
        Home home = openHome();
        MessagesFragment tab = tapMessagesTab(home);
        ListView list = messageList(tab, 0);
        assertEquals(10, rows(list).getCount());
        assertEquals("Parking lot resurfacing", title(list, 0));
        View unread = row(list, 0), read = row(list, 2);
        assertEquals(app.getColor(android.R.color.white), background(unread));
        assertEquals(app.getColor(R.color.light_gray), background(read));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) unread.findViewById(R.id.tv_title)).getTypeface());
        assertNotNull(row(list, 1).findViewById(R.id.msg_icon).getBackground()); // urgent
        assertNull(unread.findViewById(R.id.msg_icon).getBackground());
        assertEquals("The north lot is closed on Friday. Please park on Elm Street.", ((TextView) unread.findViewById(R.id.tv_message_detail_text)).getText().toString());
        assertTrue(((TextView) rows(list).getView(3, null, list).findViewById(R.id.tv_date)).getText().toString().matches("\\d\\d [A-Z][a-z]{2}")); // not today
        list.setSelection(9); // scrolled to the last row, the next page is appended
        waitFor(() -> rows(list).getCount() == 14);
        assertEquals("Water shut-off tomorrow (4)", title(list, 13));

        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) instanceof MessageDetailFragment);
        assertEquals(app.getColor(R.color.light_gray), background(row(list, 0)));
        Intent receipt = shadowOf(app).getNextStartedService();
        assertEquals(MessageInboxReadReceiptService.class.getName(), receipt.getComponent().getClassName());
        assertFalse(inbox().get(0).isRead());
        Robolectric.buildService(MessageInboxReadReceiptService.class, receipt).create().startCommand(0, 1);
        waitFor(() -> !ShadowLog.getLogsForTag("MessageReadReceipt").isEmpty());
        assertTrue(inbox().get(0).isRead());
        // back at the list, a read row sends no receipt
        home.onBackPressed();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.main_frame) == null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    void delete(String id) throws Exception {
        assertEquals(202, ApiClient.getApiInterface().deleteMessage(id, SharedPrefs.getString2(app, "Authorization")).execute().code());
    }

    /** Taps the row's swipe menu item and confirms; returns the confirmation dialog. */
    static AlertDialog deleteRow(ListView list, int position) {
        ((ViewGroup) list.getChildAt(position)).getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete message?", shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void swipeMenuDeletesRowsAndTheLastLeavesTheEmptyText() throws Exception {
        Home home = openHome();
        List<Message2> all = inbox();
        for (Message2 m : all.subList(2, all.size())) delete(m.getId());
        ListView list = messageList(tapMessagesTab(home), 0);
        assertEquals(2, rows(list).getCount());
        deleteRow(list, 0);
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("Water shut-off tomorrow", title(list, 0));
        assertEquals(1, inbox().size());
        deleteRow(list, 0);
        TextView empty = ((View) list.getParent().getParent()).findViewById(R.id.tv_no_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No messages to display", empty.getText().toString());
        assertTrue(inbox().isEmpty());
    }

    static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int y = fromY; y <= toY; y += 50)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + toY + 10, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aMessageDeletedElsewhereFailsToDeleteUntilPullToRefreshDropsIt() throws Exception {
        ListView list = messageList(tapMessagesTab(openHome()), 0);
        delete(inbox().get(0).getId());
        AlertDialog confirm = deleteRow(list, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(10, rows(list).getCount());
        assertEquals("Parking lot resurfacing", title(list, 0));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        drag(pull, 20, 20); // a touch on the list enables pull to refresh
        drag(pull, 20, 900);
        assertTrue(pull.isRefreshing());
        // the end of the spinner's animation (not run headless) calls the app's listener
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor(() -> title(list, 0).equals("Water shut-off tomorrow"));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void sentListsTheSentInquiriesWhoseSwipeMenuDoesNotDelete() throws Exception {
        MessagesFragment tab = tapMessagesTab(openHome());
        showSent(tab);
        assertEquals("Sent", ((TextView) tab.getView().findViewById(R.id.tv_pager_title)).getText().toString());
        ListView list = messageList(tab, 1);
        assertEquals(10, rows(list).getCount());
        assertEquals("Kitchen sink leak", title(list, 0));
        assertNotNull(row(list, 0).findViewById(R.id.msg_icon).getBackground()); // an urgent inquiry
        assertNull(row(list, 1).findViewById(R.id.msg_icon).getBackground());
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptySentBoxShowsTheEmptyText() throws Exception {
        Home home = openHome();
        for (Message2 m : ApiClient.getApiInterface().outboxMessages(SharedPrefs.getString2(app, "Authorization"), 0, 20).execute().body().getContent())
            delete(m.getId());
        TextView empty = messagePage(tapMessagesTab(home), 1).findViewById(R.id.tv_no_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No messages to display", empty.getText().toString());
    }
}
