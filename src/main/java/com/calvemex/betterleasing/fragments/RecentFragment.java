/*
 * Shows the recent announcements and messages as groups in an expandable list inside a
 * swipe-to-refresh layout, fetched from the API with the stored "Authorization" value.
 * onCreateView shows the parent's progress overlay through LoadListener, then starts loadMessages,
 * which builds groups and the adapter. Later pull-to-refresh either updates the existing adapter
 * through loadRecentMessages or rebuilds through loadMessages; the choice depends on the "nodata"
 * preference. Both loaders share recentMessages, adapter and refreshLayout, and each callback
 * clears the refresh spinner.
 */
package com.calvemex.betterleasing.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.adapters.MessageListAdapter;
import com.calvemex.betterleasing.attachment.Dashboard;
import com.calvemex.betterleasing.interfaces.ApiInterface;
import com.calvemex.betterleasing.interfaces.LoadListener;
import com.calvemex.betterleasing.interfaces.ViewClickListener;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecentFragment extends Fragment implements View.OnTouchListener, ViewClickListener {
    private ExpandableListView expandableListView;
    private SwipeRefreshLayout refreshLayout;
    private List<String> groupNames;
    /**
     * Maps each group title to the Dashboard shown under it; when both groups exist, both keys
     * point to the same Dashboard.
     */
    private HashMap<String, Dashboard> groupMessages;
    private ApiInterface apiInterface;
    private MessageListAdapter adapter;
    private Fragment fragment;
    public static @SuppressLint("StaticFieldLeak")
    TextView emptyText;
    /**
     * Starts as an empty Dashboard so the non-null check in the refresh listener passes before the
     * first response.
     */
    private Dashboard recentMessages = new Dashboard();
    private LoadListener listener;
    private AttachmentViewHelper viewUtils;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Pull-to-refresh stays disabled until a successful load or onViewClick enables it.
        View rootView = LayoutInflater.from(Objects.requireNonNull(getActivity()).getApplicationContext()).inflate(R.layout.recent_fragment, container, false);
        expandableListView = rootView.findViewById(R.id.expandable_list_view);
        emptyText = rootView.findViewById(R.id.tv_activities);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        TextView tvTitle = rootView.findViewById(R.id.tv_fragments_title);
        apiInterface = ApiClient.getApiInterface();
        viewUtils = new AttachmentViewHelper();
        fragment = this;
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.recent_activity);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        groupNames = new ArrayList<>();
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;
        // Places the group indicator 50dp to 10dp from the right edge, e.g. width 1080 and density
        // 3.0 give bounds 930 to 1050.
        expandableListView.setIndicatorBoundsRelative(width - dpToPx(50) , width - dpToPx(10));
        // The parent must implement LoadListener, otherwise the cast throws ClassCastException;
        // HomeFragment does. listener must be set before loadMessages, because its callbacks call
        // onSuccess.
        listener = (LoadListener) getParentFragment();
        assert listener != null;
        // Shows the parent's progress overlay; loadMessages hides it again through onSuccess once
        // the request completes or fails.
        listener.onError();
        loadMessages(this);
        setExpandListener();
        setCollapseListener();
        setScrollListener();
        expandableListView.setOnTouchListener(this);
        return rootView;
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel, e.g. 50dp at density 2.0 gives 50 * 2.0 + 0.5 = 100.5,
        // truncated to 100.
        return (int) (dp * Objects.requireNonNull(fragment.getActivity()).getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setCollapseListener() {
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
            }
        });
    }

    // Refreshes the data of the existing adapter without rebuilding the groups.
    private void loadRecentMessages() {
        try {
            String auth = SharedPrefs.getStringOrEmpty(Objects.requireNonNull(getActivity()).getApplicationContext(), "Authorization");
            apiInterface.getRecentMessages(auth).enqueue(new Callback<Dashboard>() {
                @Override
                public void onResponse(Call<Dashboard> call, Response<Dashboard> response) {
                    if (response.body() != null) {
                        // The new body is stored only while the fragment is attached and visible;
                        // otherwise the previous recentMessages is passed to the adapter again.
                        if (getActivity() != null && isVisible()) {
                            recentMessages = response.body();
                        }
                        // The adapter exists only after a loadMessages response built it, and this
                        // try keeps an adapter failure from skipping the spinner reset below.
                        try {
                            adapter.updateSection(recentMessages);
                            // Reopens every group after updating, since the list is always shown
                            // fully expanded.
                            for (int position = 0; position < adapter.getGroupCount(); position++) {
                                expandableListView.expandGroup(position);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }else {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
                @Override
                public void onFailure(Call<Dashboard> call, Throwable t) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScrollListener() {
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    // Loads the recent activity and builds the announcement and message groups.
    private void loadMessages(Fragment fragment) {
        try {
            String auth = SharedPrefs.getStringOrEmpty(fragment.getActivity(), "Authorization");
            apiInterface.getRecentMessages(auth).enqueue(new Callback<Dashboard>() {
                @Override
                public void onResponse(Call<Dashboard> call, Response<Dashboard> response) {
                    // Only HTTP 200 builds the list; any other code just stops the spinner and
                    // reports success to the parent.
                    if (response.code() == 200) {
                        if (fragment.getActivity() != null && isVisible()) {
                            recentMessages = response.body();
                            refreshLayout.setEnabled(true);
                            groupMessages = new HashMap<>();
                            emptyText.setVisibility(View.GONE);
                            SharedPrefs.putBoolean(Objects.requireNonNull(getActivity()).getApplicationContext(), "nodata", false);
                            // Picks the groups by which lists are non-empty, e.g. 3 announcements
                            // and 0 messages gives the single group "announcements", and 0 and 0
                            // shows the empty text and sets "nodata" to true.
                            if (recentMessages != null && recentMessages.getAnnouncements().size() > 0 && recentMessages.getMessages().size() > 0) {
                                // groupNames is never cleared here, so each call appends titles
                                // after those already present.
                                groupNames.add(fragment.getResources().getString(R.string.announcements));
                                groupNames.add(fragment.getResources().getString(R.string.Message));
                                groupMessages.put(fragment.getResources().getString(R.string.announcements), recentMessages);
                                groupMessages.put(fragment.getResources().getString(R.string.Message), recentMessages);
                                adapter = new MessageListAdapter(fragment, groupNames, groupMessages);
                                expandableListView.setAdapter(adapter);
                                // Opens the group whose index is stored under "0", which
                                // HomeFragment resets to 0; the loop below then expands every
                                // group anyway.
                                expandableListView.expandGroup(SharedPrefs.getIntOrZero(getActivity().getApplicationContext(), "0"));
                            } else if (recentMessages != null && recentMessages.getAnnouncements().size() > 0 && recentMessages.getMessages().size() == 0) {
                                groupNames.add(fragment.getResources().getString(R.string.announcements));
                                groupMessages.put(fragment.getResources().getString(R.string.announcements), recentMessages);
                                adapter = new MessageListAdapter(fragment, groupNames, groupMessages);
                                expandableListView.setAdapter(adapter);
                            } else if (recentMessages != null && recentMessages.getMessages().size() > 0 && recentMessages.getAnnouncements().size() == 0) {
                                groupNames.add(fragment.getResources().getString(R.string.Message));
                                groupMessages.put(fragment.getResources().getString(R.string.Message), recentMessages);
                                adapter = new MessageListAdapter(fragment, groupNames, groupMessages);
                                expandableListView.setAdapter(adapter);
                            } else {
                                SharedPrefs.putBoolean(getActivity().getApplicationContext(), "nodata", true);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(R.string.No_recent_to_display);
                            }
                            if (adapter != null) {
                                for (int position = 0; position < adapter.getGroupCount(); position++) {
                                    expandableListView.expandGroup(position);
                                }
                            }
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                        // With no parent listener there is nothing to notify, so the callback ends
                        // here.
                        if (listener == null) {
                            return;
                        }
                    } else {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (listener == null) {
                            return;
                        }
                    }
                    // Reached on every response when a listener exists, so the parent's overlay is
                    // hidden whether or not the data was shown.
                    listener.onSuccess();
                }
                @Override
                public void onFailure(Call<Dashboard> call, Throwable t) {
                    // A failed request also reports onSuccess, so the overlay does not stay on
                    // screen.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setExpandListener() {
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
            }
        });
    }

    @Override
    public void onViewClick(View view) {
        // After this view click, every pull-to-refresh runs the adapter update, until a touch on
        // the list installs the conditional listener again.
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecentMessages();
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View aView, MotionEvent aEvent) {
        if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps parent views from taking this gesture, so the list gets the touch stream from
            // the first touch onward.
            aView.getParent().requestDisallowInterceptTouchEvent(true);
            // Reinstalled on each ACTION_DOWN, replacing any listener set by onViewClick.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without shown data the groups have to be built from scratch.
                    if (recentMessages != null && !SharedPrefs.getBooleanOrTrue(Objects.requireNonNull(getActivity()).getApplicationContext(), "nodata")) {
                        loadRecentMessages();
                    } else {
                        loadMessages(fragment);
                    }
                }
            });
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles
        // clicks normally.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
