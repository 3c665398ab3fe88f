/*
 * Collects static helpers for input checks, dialogs, buttons, fonts, dates, HTML text, device
 * facts and click wiring, plus context-bound members that compare senders and open the attachment
 * viewer. The instance context comes from the constructor; the no-arg constructor leaves it null,
 * so only static members work then. The two open methods pack a Bundle for showViewer. showViewer
 * walks from the context to its FragmentActivity, finds the shown MessageDetailFragment in the
 * fragment tree and swaps the viewer into that fragment's container on the back stack. Several
 * helpers read SharedPrefs keys that other screens store.
 */
package com.calvemex.betterleasing.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calvemex.betterleasing.inbox.AttachmentViewFragment;
import com.calvemex.betterleasing.inbox.MessageDetailFragment;
import com.calvemex.betterleasing.parcel.message.ResidentMessage;
import com.calvemex.betterleasing.parcel.reply.MessageReply;
import com.calvemex.betterleasing.parcel.reply.MessageSummary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared view, text, date and device helpers. Members that need no context are static.
 */
public class AttachmentViewHelper {
    /**
     * Server timestamps carry no zone suffix; parse(String) stops at the pattern's end, so
     * trailing text such as fractional seconds is ignored rather than rejected.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Null after the no-arg constructor; isCurrentUser and the viewer methods need it set.
     */
    private Context context;

    public AttachmentViewHelper() {
    }

    public AttachmentViewHelper(Context context) {
        this.context = context;
    }

    // ---- validation: each passing check counts 1 ----

    // 2 when both the email and the password are filled in.
    public static int validateCredentials(String email, String password) {
        // Adds one 0/1 score per field, so callers compare the sum with 2; for example a filled
        // email with a password of only spaces gives 1.
        return filled(email) + filled(password);
    }

    // 1 when the text is an email address, else 0.
    public static int validateEmail(String email) {
        // Trims before matching, so surrounding spaces still pass; null gives 0 instead of
        // throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() ? 1 : 0;
    }

    // 2 when the name is made of letters, spaces, ' or - and the password is filled in.
    public static int validateNameAndPassword(String name, String password) {
        // \p{L} admits letters of any script. For example, ("Mary-Ann", "x") gives 2, while ("R2",
        // "x") gives 1, because the digit fails the name part.
        return (name != null && name.trim().matches("[\\p{L} '-]+") ? 1 : 0) + filled(password);
    }

    // 1 when the name is filled in (any characters).
    public static int isValidNameLoose(String name) {
        return filled(name);
    }

    /**
     * Shared 0/1 scorer: null, empty and whitespace-only text all score 0.
     */
    private static int filled(String text) {
        return text != null && !text.trim().isEmpty() ? 1 : 0;
    }

    // ---- alerts, buttons, fonts ----

    public static void showAlert(Context context, String message, String title) {
        // A null listener means OK just dismisses the dialog; the context must be able to show a
        // dialog window, such as an Activity.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void enableButton(View button) {
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    /**
     * Half alpha marks the disabled state visually; enableButton restores full opacity.
     */
    public static void disableButton(View button) {
        button.setEnabled(false);
        button.setAlpha(0.5f);
    }

    public static void applyRegularFont(TextView view) {
        view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public static void applyMediumFont(TextView view) {
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public static void applyBoldFont(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    // The title is the subject; without one, the message type or model names the message.
    public static void setHeading(String messageModel, TextView titleView, String subject, String messageType) {
        // A whitespace-only subject counts as missing, while messageType only has to be non-empty,
        // so the order of choice is subject, then messageType, then messageModel.
        if (subject != null && !subject.trim().isEmpty()) {
            titleView.setText(subject);
        } else {
            titleView.setText(messageType != null && !messageType.isEmpty() ? messageType : messageModel);
        }
    }

    // A long name keeps its first 15 characters and its extension, e.g. "holiday-photos-j....png".
    public static String truncateFileName(String fileType, String file) {
        // String.valueOf turns null into "null", so a null file returns that text rather than
        // throwing; Uri.parse keeps only the last segment of a URL or path.
        String name = Uri.parse(String.valueOf(file)).getLastPathSegment();
        if (name == null) {
            name = String.valueOf(file);
        }
        // A name of 20 characters or fewer comes back whole.
        if (name.length() <= 20) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // lastIndexOf picks the final extension, so "a.tar.gz" keeps "gz". A name with no dot, or
        // only a leading one, takes fileType, and a null fileType adds nothing. Trace:
        // "quarterly-statement-final.pdf" has 29 characters, so the result is "quarterly-state" +
        // "..." + ".pdf".
        String extension = dot > 0 ? name.substring(dot + 1) : fileType;
        return name.substring(0, 15) + "..." + (extension == null ? "" : "." + extension);
    }

    // A rounded shape in the apartment colour ("defaultColor").
    public static GradientDrawable createRoundedBackground(Context context, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        // parseColor accepts forms like "#RRGGBB"; a missing or malformed defaultColor makes it
        // throw, so the colour must be stored before this runs.
        shape.setColor(Color.parseColor(SharedPrefs.getStringOrEmpty(context, "defaultColor")));
        return shape;
    }

    public static void setVersionText(TextView label, Context context) {
        try {
            // If the package lookup throws, the label keeps whatever text it had.
            label.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---- dates ----

    public static String getCurrentDate() {
        // Each call builds its own formatter, so no SimpleDateFormat is shared between threads;
        // the date is in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // A server (UTC) time as local time in the same pattern; unparsable text comes back as is.
    public static String convertUtcToLocal(String utcDate) {
        // Null comes back as "" so views can set it directly.
        if (utcDate == null) {
            return "";
        }
        try {
            SimpleDateFormat utc = new SimpleDateFormat(SERVER_DATE, Locale.US);
            // Parses as UTC and then formats in the device's default zone; for example, 12:00:00
            // UTC becomes 14:00:00 on a device at UTC+2, and the date rolls over when the shift
            // crosses midnight.
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utc.parse(utcDate);
            return new SimpleDateFormat(SERVER_DATE, Locale.US).format(date);
        } catch (ParseException e) {
            return utcDate;
        }
    }

    // e.g. "09:05 AM"
    public static String formatTime(Date date) {
        // hh is the 12-hour clock in the device zone; Locale.US keeps the marker as AM or PM.
        return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
    }

    // ---- text ----

    public static boolean containsHtml(String text) {
        // (?s) lets . span new lines, so a tag on a later line counts. A tag is < then a letter, /
        // or !, up to >, so "a < b" does not match but "<br>" and "<!-- x -->" do.
        return text != null && text.matches("(?s).*<[a-zA-Z/!][^>]*>.*");
    }

    // Plain text, paragraphs and line breaks kept as new lines.
    @SuppressWarnings("deprecation")
    public static String stripHtml(String html) {
        // fromHtml leaves new lines after a final block element, and trim drops them; the
        // suppression covers the single-argument overload.
        return Html.fromHtml(html).toString().trim();
    }

    // Whether the sender (first name + last name, no space) is the signed-in user.
    public boolean isCurrentUser(String fullName) {
        // Case-insensitive comparison; it needs the constructor's context, so after the no-arg
        // constructor a non-null name throws NullPointerException.
        return fullName != null && fullName.equalsIgnoreCase(SharedPrefs.getStringOrEmpty(context, "userName"));
    }

    // ---- device ----

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID secure setting; lint's HardwareIds warning is silenced for this
        // call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // The first Google account on the device, "" when there is none or it may not be read.
    public static String getGoogleAccountName(Context context) {
        try {
            // Reading accounts can require a permission; a denied read raises SecurityException
            // and returns "" below.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; the size constants rise with screen size, so
        // both LARGE and XLARGE count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // True when the device has no phone radio to name a carrier.
    public static boolean isTelephonyUnavailable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service counts as unavailable too.
        return manager == null || manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---- clicks ----

    // A tap dials the property phone ("phone").
    public static void setupContactSupport(final Context context, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone is read at tap time, so a later change applies without re-wiring;
                // ACTION_DIAL only opens the dialer and places no call.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SharedPrefs.getStringOrEmpty(context, "phone")));
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or startActivity throws.
                if (!(context instanceof Activity)) {
                    dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(dial);
            }
        });
    }

    public static void setupCallClick(Fragment fragment, View view) {
        // getActivity() is read when the click is wired, so call this only while the fragment is
        // attached.
        setupContactSupport(fragment.getActivity(), view);
    }

    // Back to the screen before: the fragment's back stack, else the activity's own back
    // handling. popAll returns to the first screen of the back stack.
    public static void setupBackButton(View button, final Fragment fragment, final boolean popAll) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is looked up on each tap; a detached fragment gives null and falls
                // through to the activity branch.
                FragmentManager manager = fragment.getFragmentManager();
                if (manager != null && manager.getBackStackEntryCount() > 0) {
                    if (popAll) {
                        // Removes every entry; with three stacked screens, all three go and the
                        // first screen shows. Both kinds of pop run asynchronously, when pending
                        // transactions next execute.
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        manager.popBackStack();
                    }
                } else if (fragment.getActivity() != null) {
                    // With an empty stack the activity's own back handling decides what happens,
                    // for example finishing the activity.
                    fragment.getActivity().onBackPressed();
                }
            }
        });
    }

    // ---- attachment viewer ----

    // Opens the attachments of the message (group 0) or of reply group - 1, at page child.
    public void openAttachment(boolean ofMessage, int group, int child, MessageSummary message, ArrayList<MessageReply> replies) {
        // MessageById is always set; REPLIES is added only when a reply's attachments are opened,
        // because group 0 is the message itself.
        Bundle args = new Bundle();
        args.putParcelable("MessageById", message);
        if (!ofMessage) {
            args.putParcelableArrayList("REPLIES", replies);
        }
        showViewer(args, group, child, false);
    }

    // The same for a general inquiry (group 0) and its replies.
    public void openInquiryAttachment(boolean ofInquiry, int group, int child, ResidentMessage inquiry) {
        Bundle args = new Bundle();
        args.putParcelable("GeneralINquiryData", inquiry);
        // For the inquiry itself, group is forced to 0 whatever the caller passed; unlike
        // openAttachment, no separate replies list is added.
        showViewer(args, ofInquiry ? 0 : group, child, true);
    }

    // The viewer takes the open thread's place; back pops it and shows the thread again.
    private void showViewer(Bundle args, int group, int child, boolean generalInquiry) {
        // Both entry points end here, so these three keys are always set.
        args.putInt("group", group);
        args.putInt("child", child);
        args.putBoolean("isGeneralInquiry", generalInquiry);
        AttachmentViewFragment viewer = new AttachmentViewFragment();
        viewer.setArguments(args);
        // An added MessageDetailFragment must exist somewhere in the tree, because the lookup
        // returns null otherwise.
        Fragment thread = findThread(activity().getSupportFragmentManager());
        // Replacing inside the thread's own manager and container, with a back stack entry, means
        // back removes the viewer and the thread shows again.
        thread.getFragmentManager().beginTransaction()
                .replace(thread.getId(), viewer)
                .addToBackStack(null)
                .commit();
    }

    private static Fragment findThread(FragmentManager manager) {
        // Depth-first search: each fragment is tested, then its children, before the next sibling;
        // the first MessageDetailFragment found wins.
        for (Fragment fragment : manager.getFragments()) {
            // The support library's list can hold null slots, and fragments that are not added are
            // skipped so only a shown thread is chosen.
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof MessageDetailFragment) {
                return fragment;
            }
            Fragment inner = findThread(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private FragmentActivity activity() {
        Context current = context;
        // Unwraps ContextWrapper layers until it reaches a FragmentActivity. If none is found, the
        // cast below fails with ClassCastException; a null context returns null.
        while (!(current instanceof FragmentActivity) && current instanceof ContextWrapper) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return (FragmentActivity) current;
    }

    // ---- logging ----

    public static void log(String tag, String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(message));
    }

    // Deliberately does nothing (debug output that is switched off).
    public static void noOp(String tag, String message) {
    }
}
