/*
 * Loads and shows one message thread in an ExpandableListView, with the branch chosen by the
 * "messageModel" argument. A general inquiry comes back from one call that already holds its
 * replies. Any other message takes two chained calls, the summary and then its replies, and the
 * progress bar stays up until the second one finishes. Every callback checks isAdded first, so a
 * response that arrives after the user has left does nothing. Any failure hides the progress bar
 * and shows the error text in an alert.
 */
package com.calvemex.betterleasing.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachments.pager.InquiryReplyAdapter;
import com.calvemex.betterleasing.attachments.pager.MessageReplyAdapter;
import com.calvemex.betterleasing.interfaces.ApiInterface;
import com.calvemex.betterleasing.parcel.message.ResidentMessage;
import com.calvemex.betterleasing.parcel.reply.MessageReply;
import com.calvemex.betterleasing.parcel.reply.MessageSummary;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The thread of one message: a general inquiry with the replies it carries, or an ordinary message
 * with its replies fetched apart. Back goes through the activity, so Home's back rules apply.
 */
public class MessageDetailFragment extends Fragment {

    private ExpandableListView listView;
    private ProgressBar progressBar;
    private TextView titleView;
    private AttachmentViewHelper helper;
    private ApiInterface apiService;
    private String authorization;

    /**
     * The id and model go into the arguments bundle, so they survive the fragment being recreated;
     * onCreateView reads both from there.
     */
    public static Fragment newInstance(String id, String messageModel) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("messageModel", messageModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_detail, container, false);
        listView = view.findViewById(R.id.elv_thread);
        progressBar = view.findViewById(R.id.progress_bar);
        titleView = view.findViewById(R.id.toolbar_title);
        Button backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, and then the tap is ignored.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
        helper = new AttachmentViewHelper(getActivity());
        helper.applyBoldFont(titleView);
        apiService = ApiClient.getApiInterface();
        // Read once per view; every request below sends this value as its authorization.
        authorization = SharedPrefs.getStringOrEmpty(getActivity(), "Authorization");
        String id = getArguments().getString("id");
        // Case-insensitive match against the general-inquiry string resource; any other value,
        // null included, is treated as an ordinary message.
        if (getString(R.string.general_inquiry_messageModel).equalsIgnoreCase(getArguments().getString("messageModel"))) {
            loadInquiry(id);
        } else {
            loadMessage(id);
        }
        return view;
    }

    private void loadInquiry(String id) {
        apiService.getInquiry(id, authorization).enqueue(new Callback<ResidentMessage>() {
            @Override
            public void onResponse(Call<ResidentMessage> call, Response<ResidentMessage> response) {
                if (!isAdded()) return;
                // Only status 200 with a body counts as success; any other code, even another 2xx,
                // ends in fail with the HTTP reason phrase.
                if (response.code() == 200 && response.body() != null) {
                    titleView.setText(response.body().getSubject());
                    show(new InquiryReplyAdapter(getActivity(), response.body()));
                } else {
                    fail(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResidentMessage> call, Throwable t) {
                // fail checks isAdded itself, so the failure callbacks need no check of their own.
                fail(t.getMessage());
            }
        });
    }

    private void loadMessage(final String id) {
        apiService.getMessage(id, authorization).enqueue(new Callback<MessageSummary>() {
            @Override
            public void onResponse(Call<MessageSummary> call, Response<MessageSummary> response) {
                if (!isAdded()) return;
                if (response.code() == 200 && response.body() != null) {
                    titleView.setText(response.body().getSubject());
                    // The title shows as soon as the summary arrives; the list waits for the
                    // replies, and the summary is handed on to their adapter.
                    loadReplies(id, response.body());
                } else {
                    fail(response.message());
                }
            }

            @Override
            public void onFailure(Call<MessageSummary> call, Throwable t) {
                fail(t.getMessage());
            }
        });
    }

    private void loadReplies(String id, final MessageSummary message) {
        apiService.getMessageReplies(id, authorization).enqueue(new Callback<List<MessageReply>>() {
            @Override
            public void onResponse(Call<List<MessageReply>> call, Response<List<MessageReply>> response) {
                if (!isAdded()) return;
                if (response.code() == 200 && response.body() != null) {
                    // The replies are passed as a new list together with the summary fetched
                    // before, and the adapter starts with an empty SparseBooleanArray.
                    show(new MessageReplyAdapter(getActivity(), message, new ArrayList<>(response.body()), new SparseBooleanArray()));
                } else {
                    fail(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<MessageReply>> call, Throwable t) {
                fail(t.getMessage());
            }
        });
    }

    private void show(ExpandableListAdapter adapter) {
        // Hides the progress bar as the adapter is set; setAdapter replaces any adapter set
        // before.
        progressBar.setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }

    private void fail(String message) {
        // Guards against callbacks arriving after the fragment left its activity, when getString
        // would throw and getActivity is null.
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        helper.showAlert(getActivity(), message, getString(R.string.failure));
    }
}
