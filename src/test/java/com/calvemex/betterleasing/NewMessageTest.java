/*
 * Walks the compose flow in the Messages tab. compose opens the new-message fragment in the tab's
 * child frame; pick answers the started GET_CONTENT request with a content URI whose stream is
 * registered on the shadow content resolver; uploaded polls the file row until its spinner is gone
 * and its icon shows. The "attached_files" preference read by unsent acts as the discard flag that
 * back consults. The fields home, tab and view are filled by compose, which must run before any
 * other helper. Tests cover a full send, the send-button and flag rules, and failures with
 * BackendServer stopped.
 */
package com.calvemex.betterleasing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.fragments2.NewMessageFragment;
import com.calvemex.betterleasing.inbox.MessagesFragment;
import com.calvemex.betterleasing.inbox.PagerFragment;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h720dp") // a phone's screen leaves the file list room for its rows
public class NewMessageTest extends AppTest {
    Home home;
    MessagesFragment tab;
    View view;

    /** Opens the new message screen from the Messages tab's message block. */
    void compose() throws Exception {
        home = openHome();
        tab = InboxTest.tapMessagesTab(home);
        tab.getView().findViewById(R.id.message_block_view).performClick();
        // The fragment swap is posted, so the frame is polled until it holds the new fragment
        // before its view is read.
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.frame_layout) instanceof NewMessageFragment);
        // Every later lookup goes through this root view, so it goes stale once the frame shows
        // another fragment.
        view = tab.getChildFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    void type(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /** Picks the file from the gallery as the content provider hands it over. */
    void pick(String name) {
        view.findViewById(R.id.btn_attach).performClick();
        view.findViewById(R.id.btn_gallery).performClick();
        // The gallery button must have started an activity for result; its intent is reused so the
        // reply matches that request.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri uri = Uri.parse("content://com.example.gallery/images/" + name);
        // A few fixed bytes stand as the file's content, so the fragment can open the URI and
        // upload something.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        // Delivers the pick to home, which started the request, with the URI as the result data.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    RecyclerView files() {
        return view.findViewById(R.id.rv_files);
    }

    boolean uploaded(int row) {
        RecyclerView files = files();
        // A row counts as uploaded only once it exists, its spinner is GONE and its icon VISIBLE;
        // the child count is checked first so an empty list returns false instead of a null child.
        return files.getChildCount() > row && files.getChildAt(row).findViewById(R.id.rotating_progressBar).getVisibility() == View.GONE
                && files.getChildAt(row).findViewById(R.id.iv_file_icon).getVisibility() == View.VISIBLE;
    }

    static AlertDialog alert() {
        // Returns the latest dialog built even if it was dismissed, so callers compare messages or
        // identity rather than visibility.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void messageWithAGalleryImageIsUploadedSentAndFoundInSent() throws Exception {
        compose();
        View send = view.findViewById(R.id.btn_send);
        // Send stays disabled until text is typed; here both subject and message are filled.
        assertFalse(send.isEnabled());
        type(R.id.et_subject, "Broken window");
        type(R.id.et_message, "The bedroom window does not close.");
        assertTrue(send.isEnabled());
        // unsent, back asks first, and "No" stays
        home.onBackPressed();
        assertEquals(app.getString(R.string.discard_message), shadowOf(alert()).getMessage().toString());
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.frame_layout) instanceof NewMessageFragment);

        pick("window.png");
        // The upload runs in the background, so the row is polled until it finishes.
        waitFor(() -> uploaded(0));
        assertEquals("window.png", ThreadTest.text(files().getChildAt(0), R.id.tv_file_name));
        send.performClick();
        // A successful send swaps the frame back to PagerFragment, the message list.
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.frame_layout) instanceof PagerFragment);
        // Sending clears the discard flag.
        assertFalse(unsent());
        assertTrue(tab.getView().findViewById(R.id.message_block_view).isEnabled()); // ready for the next message
        InboxTest.showSent(tab);
        assertEquals("Broken window", InboxTest.title(InboxTest.messageList(tab, 1), 0));
        // Opens the first message of the Sent list; expanding its group should give two rows, one
        // for the message and one for the attached file.
        ExpandableListView thread = ThreadTest.openThread(tab, 1, 0);
        thread.expandGroup(0);
        waitFor(() -> thread.getChildCount() == 2);
        assertEquals("window.png", ThreadTest.text(thread.getChildAt(1), R.id.tv_file_name));
    }

    boolean unsent() {
        // True while there is unsent text or an attached file; back asks before discarding only
        // when it is set.
        return SharedPrefs.getBoolean(app, "attached_files");
    }

    @Test
    public void sendWaitsForTextAndTheDiscardFlagFollowsUnsentTextAndFiles() throws Exception {
        compose();
        View send = view.findViewById(R.id.btn_send);
        type(R.id.et_message, "Hello");
        assertTrue(send.isEnabled() && unsent());
        // Whitespace-only text counts as empty: it disables send and clears the flag while no file
        // is attached.
        type(R.id.et_message, " ");
        assertFalse(send.isEnabled() || unsent());
        pick("lease.pdf");
        waitFor(() -> uploaded(0));
        // A non-image file still gets a background on its icon.
        assertNotNull(files().getChildAt(0).findViewById(R.id.iv_file_icon).getBackground()); // the pdf icon
        type(R.id.et_message, "Hello");
        type(R.id.et_message, "");
        assertTrue(!send.isEnabled() && unsent()); // the file is still unsent
        // Deleting the only file removes its row asynchronously, which clears the flag once the
        // text is also empty.
        files().getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> files().getChildCount() == 0);
        assertFalse(unsent());
        // nothing unsent: back returns to the list without asking
        home.onBackPressed();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.frame_layout) instanceof PagerFragment);
        // Null means no dialog was built at all in this test, not just that none is showing.
        assertNull(alert());
    }

    @Test
    public void withoutTheServerAFailedUploadDropsItsRowAndAFailedSendKeepsTheText() throws Exception {
        compose();
        // Stopped after compose, so the screen still opens but the upload and the send both fail.
        BackendServer.stop();
        pick("window.png");
        waitFor(() -> alert() != null);
        AlertDialog uploadFailed = alert();
        assertEquals(app.getString(R.string.an_error_occured), shadowOf(uploadFailed).getMessage().toString());
        // The failed upload leaves no item in the adapter, not just a hidden row.
        assertEquals(0, files().getAdapter().getItemCount());
        assertFalse(unsent());
        type(R.id.et_message, "Hello");
        view.findViewById(R.id.btn_send).performClick();
        // Both failures show the same message, so the second is told apart by being a different
        // dialog object.
        waitFor(() -> alert() != uploadFailed);
        assertEquals(app.getString(R.string.an_error_occured), shadowOf(alert()).getMessage().toString());
        assertEquals("Hello", ((EditText) view.findViewById(R.id.et_message)).getText().toString());
        // A failed send keeps the text, leaves send enabled and keeps the flag set, so back would
        // still ask before discarding.
        assertTrue(view.findViewById(R.id.btn_send).isEnabled() && unsent());
    }
}
