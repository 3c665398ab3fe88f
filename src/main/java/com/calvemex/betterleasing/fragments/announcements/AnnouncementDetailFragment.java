/*
 * Shows one announcement that arrives as fragment arguments. newInstance copies the item's id,
 * subject, creation date and HTML body into a Bundle, and onCreateView reads them back to fill a
 * title, a date line and a WebView. The stored date goes through the helper's UTC-to-local
 * conversion and is then parsed. It is shown as a time when its day equals the helper's current
 * date, and as dd/MM/yyyy otherwise. Fonts are applied last, once the views exist.
 */
package com.calvemex.betterleasing.fragments.announcements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.fragments2.AttachmentFragment;
import com.calvemex.betterleasing.attachment.MessageItem;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class AnnouncementDetailFragment extends AttachmentFragment {

    private TextView titleView, dateView;
    private AttachmentViewHelper textHelper;


    /**
     * Arguments survive fragment recreation, so everything the view needs is copied into the
     * Bundle here rather than kept in fields. The keys must match the ones onCreateView reads.
     */
    public static Fragment newInstance(MessageItem announcement) {
        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Detail", "AnnouncementDetailFragment");
        bundle.putString("id", announcement.getId());
        bundle.putString("title", announcement.getSubject());
        bundle.putString("date", announcement.getCreateDate());
        bundle.putString("desc", announcement.getMessage());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attachment_detail_fragment, container, false);
        titleView = view.findViewById(R.id.tv_title);
        dateView = view.findViewById(R.id.tv_date);

        WebView webView = view.findViewById(R.id.webview);

        // This helper is built on the application context and serves only the date steps below;
        // initHelper replaces it before styling.
        textHelper = new AttachmentViewHelper(Objects.requireNonNull(getActivity()).getApplicationContext());

        String currentDate = textHelper.getCurrentDate();


        Bundle bundle = this.getArguments();
        assert bundle != null;
        titleView.setText(bundle.getString("title"));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String announcementDate = bundle.getString("date");
        // Parsing below succeeds only if the converted string matches yyyy-MM-dd'T'HH:mm:ss. On a
        // ParseException, dateView keeps whatever text the layout gave it.
        String originalDate = textHelper.convertUtcToLocal(announcementDate);

        try {
            Date finalDate = df.parse(originalDate);
            SimpleDateFormat displayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String theDate = displayDate.format(finalDate);

            SimpleDateFormat curDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Example: a parsed instant of 2018-03-05T14:20:00 gives theDate 05/03/2018 and
            // dateToBeDisplayed 2018-03-05, and the latter is compared with currentDate.
            String dateToBeDisplayed = curDate.format(finalDate);

            // Announcements from today show only the time
            if (dateToBeDisplayed.equalsIgnoreCase(currentDate)) {
                String time = textHelper.formatTime(finalDate);
                dateView.setText(time);
            } else {
                dateView.setText(theDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String mimeType = "text/html";
        String encoding = "UTF-8";

        // The body is rendered as HTML in the WebView, so markup in the message text shows
        // formatted instead of as raw tags.
        webView.loadDataWithBaseURL(null, bundle.getString("desc"), mimeType, encoding, null);

        initHelper();

        return view;
    }

    private void initHelper() {
        // This helper is rebuilt on the activity itself before the bold and regular fonts are
        // applied to the title and date views.
        textHelper = new AttachmentViewHelper(getActivity());
        textHelper.applyBoldFont(titleView);
        textHelper.applyRegularFont(dateView);
    }
}
