/*
 * Tests of Home, the bottom-navigation screen reached through openHome: what its first load
 * stores, how tabs switch and recolour their titles, how unsent text guards tab switches and back,
 * and how a Home opened from a push lands on a message. Every helper idles the main looper after
 * acting, so fragment transactions and dialogs settle before anything is asserted. shown reads
 * main_container, tap clicks a navigation item, answer clicks a button of the newest alert dialog,
 * and tint reads a title's colour span.
 */
package com.calvemex.betterleasing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.attachment.Apartment;
import com.calvemex.betterleasing.fragments.HomeFragment;
import com.calvemex.betterleasing.fragments.RecentFragment;
import com.calvemex.betterleasing.fragments2.AttachmentFragment;
import com.calvemex.betterleasing.fragments2.NewMessageFragment;
import com.calvemex.betterleasing.inbox.MessageDetailFragment;
import com.calvemex.betterleasing.inbox.MessagesFragment;
import com.calvemex.betterleasing.settings.SettingsFragment;
import com.calvemex.betterleasing.utility.SharedPrefs;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.Map;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    /**
     * GRAY marks idle items and COLOUR the selected one; COLOUR is parsed from the same string the
     * first load stores as defaultColor.
     */
    private static final int GRAY = 0xFF888888, COLOUR = Color.parseColor("#2E75B6");

    static Fragment shown(Home home) {
        // Idling first lets pending transactions commit, so the fragment read is the current one.
        shadowOf(getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void tap(Home home, int item) {
        home.findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void answer(int button) {
        // Only the newest dialog is answered, so answer must follow the action that shows it; it
        // fails if that dialog is no longer showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The colour the item's title shows: its last tint. */
    private static int tint(Home home, int item) {
        Spanned title = (Spanned) home.bottomNavigationView.getMenu().findItem(item).getTitle();
        // Spans are read in the order getSpans returns them and the last is taken; a title with no
        // ForegroundColorSpan throws ArrayIndexOutOfBoundsException.
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void storesTheApartmentShowsHomeAndSwitchesTabs() throws Exception {
        Home home = openHome();
        // The first load leaves the apartment's colour, phone and logo URL in SharedPrefs, the
        // logo URL under base_url.
        assertEquals("#2E75B6", SharedPrefs.getString(app, "defaultColor"));
        assertEquals("5551230000", SharedPrefs.getString(app, "phone"));
        String logo = SharedPrefs.getString(app, "logoUrl");
        assertTrue(logo.startsWith(app.getString(R.string.base_url)) && logo.endsWith("logo.png"));
        assertTrue(shown(home) instanceof HomeFragment);
        // the apartment handed on as a Parcelable keeps its phone
        Parcel parcel = Parcel.obtain();
        ((HomeFragment) shown(home)).apartment.writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals("5551230000", Apartment.CREATOR.createFromParcel(parcel).getPhone());
        // Retry on the offline bar adds no network receiver
        int receivers = networkReceivers();
        // RetryClickListener is an inner class, so it is built on this Home; onClick is given a
        // null view.
        home.new RetryClickListener().onClick(null);
        // Equal counts mean the retry registered no further CONNECTIVITY_ACTION receiver.
        assertEquals(receivers, networkReceivers());
        assertEquals(COLOUR, tint(home, R.id.navigation_home));
        assertEquals(GRAY, tint(home, R.id.navigation_messages));
        assertEquals(GRAY, tint(home, R.id.navigation_settings));
        tap(home, R.id.navigation_messages);
        assertTrue(shown(home) instanceof MessagesFragment);
        assertEquals(GRAY, tint(home, R.id.navigation_home));
        assertEquals(COLOUR, tint(home, R.id.navigation_messages));
        tap(home, R.id.navigation_settings);
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals(GRAY, tint(home, R.id.navigation_messages));
        assertEquals(COLOUR, tint(home, R.id.navigation_settings));
        tap(home, R.id.navigation_home);
        assertTrue(shown(home) instanceof HomeFragment);
        // Back on the Home tab finishes the activity, unlike back on a pushed message in the test
        // below.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void unsentTextAsksBeforeATabSwitchOrBack() throws Exception {
        Home home = openHome();
        HomeFragment tab = (HomeFragment) shown(home);
        // messageBlock is a static field of AttachmentFragment; clicking it opens the New_Message
        // child fragment inside the Home tab.
        AttachmentFragment.messageBlock.performClick();
        shadowOf(getMainLooper()).idle();
        ((NewMessageFragment) tab.getChildFragmentManager().findFragmentByTag("New_Message")).descriptionField.setText("Hello");
        // With text typed, attached_files reads true; it stays true through a cancelled switch and
        // is cleared by a confirmed back.
        assertTrue(SharedPrefs.getBoolean(app, "attached_files"));

        tap(home, R.id.navigation_settings);
        // Negative keeps the Home tab and the typed text in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(tab, shown(home));
        assertTrue(SharedPrefs.getBoolean(app, "attached_files"));

        home.onBackPressed();
        // Positive discards the text: the flag clears, the frame returns to RecentFragment and
        // messageBlock is enabled again, after which a tab switch asks nothing.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(SharedPrefs.getBoolean(app, "attached_files"));
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.home_fragment_frame) instanceof RecentFragment);
        assertTrue(AttachmentFragment.messageBlock.isEnabled());
        tap(home, R.id.navigation_settings);
        assertTrue(shown(home) instanceof SettingsFragment);
    }

    @Test
    public void pushOpenedHomeTintsMessagesAndBackOpensTheList() throws Exception {
        Home first = openHome();
        // Home's own openHome, not the AppTest helper, is called with a push's arguments; the new
        // Home it starts is taken from the shadow below.
        first.openHome(first, 7, true, "msg-2", app.getString(R.string.messages_messageModel));
        // Counts the entries under the Android node before the pushed Home runs; null means none
        // yet, counted as 0.
        Map<?, ?> reports = (Map<?, ?>) FirebaseDatabase.getInstance().getReference("Android").getValue();
        int sent = reports == null ? 0 : reports.size();
        Home home = launch(shadowOf(first).getNextStartedActivity());
        // The pushed Home goes straight to MessageDetailFragment and tints Messages rather than
        // Home.
        waitFor(() -> shown(home) instanceof MessageDetailFragment);
        // a pushed message's device report is kept under "Android"
        assertEquals(sent + 1, ((Map<?, ?>) FirebaseDatabase.getInstance().getReference("Android").getValue()).size());
        assertEquals(GRAY, tint(home, R.id.navigation_home));
        assertEquals(COLOUR, tint(home, R.id.navigation_messages));
        // Back from the pushed message returns to the Messages list instead of finishing, and
        // clears isReceivedPushNotification.
        home.onBackPressed();
        assertTrue(shown(home) instanceof MessagesFragment);
        assertFalse(SharedPrefs.getBoolean(app, "isReceivedPushNotification"));
        assertFalse(home.isFinishing());
    }
}
