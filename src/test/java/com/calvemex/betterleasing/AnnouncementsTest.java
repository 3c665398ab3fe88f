/*
 * Robolectric tests of the announcements flow on Home: the paged list, the detail screen and its
 * date format, back navigation and a late page. They use AppTest's openHome and waitFor and
 * HomeTest.shown as given. The served data must hold at least twelve announcements, with the first
 * two titled as asserted. Each test opens Home afresh, and openAnnouncements sets the home and
 * list fields that later steps read.
 */
package com.calvemex.betterleasing;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.attachment.Announcement;
import com.calvemex.betterleasing.attachment.MessageItem;
import com.calvemex.betterleasing.fragments.HomeFragment;
import com.calvemex.betterleasing.fragments.announcements.AnnouncementDetailFragment;
import com.calvemex.betterleasing.fragments.announcements.AnnouncementsFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementsTest extends AppTest {
    /**
     * Set by openAnnouncements, and home also by the today test; null until then.
     */
    private Home home;
    private ListView list;

    /** Opens the announcements as "view more" does and waits for the first page. */
    private AnnouncementsFragment openAnnouncements() throws Exception {
        home = openHome();
        home.showAnnouncements();
        AnnouncementsFragment shown = (AnnouncementsFragment) HomeTest.shown(home);
        list = shown.getView().findViewById(R.id.lv_view_more);
        // Waits until the first page has filled ten rows, the page size these tests assume.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        return shown;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    @Test
    public void showsPagesAndOpensTheDetailWithItsDate() throws Exception {
        AnnouncementsFragment shown = openAnnouncements();
        // Exactly ten rows, so the second page must not have loaded yet.
        assertEquals(10, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Pool opening", text(first, R.id.tv_title));
        assertEquals("The pool opens on June 1st.", text(first, R.id.tv_message_detail_text));

        // Selecting the last row of the first page is what asks for the next page here; twelve
        // rows means a second page of two was appended.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 12);

        // Read before the click so its createDate is available for the expected date.
        Announcement picked = (Announcement) list.getItemAtPosition(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // idle() runs the posted fragment transaction, so the detail exists before the asserts.
        shadowOf(getMainLooper()).idle();
        // The list hides while the detail shows in main_frame, which belongs to the announcements
        // fragment's child manager.
        assertEquals(View.GONE, list.getVisibility());
        Fragment detail = shown.getChildFragmentManager().findFragmentById(R.id.main_frame);
        assertEquals("Fire alarm test", text(detail.getView(), R.id.tv_title));
        // not created today: day/month/year of the local date
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(utc().parse(picked.getCreateDate())),
                text(detail.getView(), R.id.tv_date));
    }

    @Test
    public void todaysAnnouncementShowsOnlyTheTime() throws Exception {
        home = openHome();
        HomeFragment tab = (HomeFragment) HomeTest.shown(home);
        MessageItem item = new MessageItem();
        item.setSubject("Today");
        item.setMessage("<p>Now</p>");
        Date now = new Date();
        // createDate is written in the server's UTC pattern, so the detail must convert it back to
        // the same local moment.
        item.setCreateDate(utc().format(now));
        // Calls the DataCallback entry point directly instead of tapping a recent row.
        tab.onData(item);
        shadowOf(getMainLooper()).idle();
        Fragment detail = tab.getChildFragmentManager().findFragmentById(R.id.home_fragment_frame);
        assertTrue(detail instanceof AnnouncementDetailFragment);
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.US).format(now), text(detail.getView(), R.id.tv_date));
    }

    @Test
    public void backFromTheDetailReopensTheListAndFromTheListReturnsHome() throws Exception {
        AnnouncementsFragment shown = openAnnouncements();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(getMainLooper()).idle();
        // System back from the detail rebuilds the list as a new fragment rather than showing the
        // old one, hence assertNotSame.
        home.onBackPressed();
        Fragment again = HomeTest.shown(home);
        assertTrue(again instanceof AnnouncementsFragment);
        assertNotSame(shown, again);
        // The list's own back button leads to the home tab and shows the bottom navigation again.
        again.getView().findViewById(R.id.btn_back).performClick();
        assertTrue(HomeTest.shown(home) instanceof HomeFragment);
        assertEquals(View.VISIBLE, Home.bottomNavigationView.getVisibility());
    }

    @Test
    public void aSlowPageIsStillAppendedAndATapOnItsFooterOpensNothing() throws Exception {
        openAnnouncements();
        // InboxTest's helper taps the loading footer while a page arrives late (2500 is passed as
        // given); the list must stay shown and the page must still be appended.
        InboxTest.tapTheFooterOfALatePage(list, 2500);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(() -> list.getAdapter().getCount() == 12);
    }
}
