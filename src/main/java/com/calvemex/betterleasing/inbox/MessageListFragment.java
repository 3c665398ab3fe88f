/*
 * Shows the inbox as a paged list with pull-to-refresh, swipe-to-delete and tap-to-open.
 * onCreateView only wires the listeners, and a scroll callback starts each MessageLoaderThread.
 * That thread fetches a page through fetchMessages and blocks on a latch until the Retrofit
 * callback answers. On the first load it calls loadMessages, which builds a fresh adapter; later
 * loads hand the batch to MessageHandler, which appends it on the main thread. Pull-to-refresh
 * calls loadMessages directly and moves paging back to page 1, while canLoadMore, lastPage,
 * firstLoad and currentPage, shared by the main thread and loader threads, decide when the next
 * page may be requested.
 */
package com.calvemex.betterleasing.inbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachments.pager.MessageListAdapter;
import com.calvemex.betterleasing.interfaces.ApiInterface;
import com.calvemex.betterleasing.interfaces.NotificationListener;
import com.calvemex.betterleasing.paging.Message2;
import com.calvemex.betterleasing.paging.MessagePage;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListFragment extends Fragment {
    private SwipeMenuListView listView;
    private NotificationListener selectionListener;
    /**
     * Rows the current adapter was built from; loadMessages swaps in a new list on each 200
     * answer, and clicks and deletes look rows up here by list position.
     */
    private ArrayList<Message2> messages = new ArrayList<>();
    /**
     * One buffer reused by every fetchMessages call: it is cleared at the start of each call and
     * returned by reference, so a batch handed to MessageHandler is the same object the next fetch
     * clears.
     */
    private ArrayList<Message2> fetchedMessages = new ArrayList<>();
    // Counted down once the last fetchMessages request is answered or has failed.
    private CountDownLatch pageAnswered;
    private MessageListAdapter adapter = null;
    private RelativeLayout progressLayout;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private IconDrawable emptyIcon, banIcon;
    private ApiInterface apiInterface;
    /**
     * Rows per scroll-triggered page, and also the size of the first load.
     */
    private int pageSize = 10;
    /**
     * Pull-to-refresh passes this offset and refreshPageSize to loadMessages, so a refresh reloads
     * from offset 0.
     */
    private int refreshOffset = 0;
    private int refreshPageSize = 10;
    private Handler handler;
    private View footerView;
    /**
     * Cleared when a page request starts and set again once a batch is appended, the first load
     * runs or a refresh starts; while false, further onScroll callbacks start no loader.
     */
    private boolean canLoadMore;
    /**
     * The server's last-page flag from the latest non-empty page; while true, scrolling requests
     * no more pages.
     */
    private boolean lastPage;
    /**
     * True only until the first MessageLoaderThread reaches its firstLoad branch, which switches
     * to loadMessages for the initial list.
     */
    private boolean firstLoad;
    /**
     * Page counter passed as the offset argument of the next scroll-triggered request: 0 for the
     * first, incremented after each start, and set to 1 by a refresh after it reloads from offset
     * 0.
     */
    private int currentPage;
    private AttachmentViewHelper dialogHelper;
    /**
     * Alias of this fragment, set in onCreateView and used inside anonymous listeners, where this
     * names the listener.
     */
    private Fragment fragment;

    /**
     * Asks the server to delete message id; only an HTTP 202 removes the row at position from the
     * adapter, while any other status or a network failure shows an alert and leaves the list as
     * it is.
     */
    private void deleteMessage(String id, final int position) {
        String bearerToken = SharedPrefs.getStringOrEmpty(Objects.requireNonNull(getActivity()).getApplicationContext(), "Authorization");
        Call<ResponseBody> call = apiInterface.deleteMessage(id, bearerToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialogHelper.showAlert(getActivity(), getString(R.string.an_error_occured),
                        getString(R.string.failure));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 202) {
                    // Removing the last remaining row also clears messages and shows the empty
                    // view, tinted with the stored defaultColor, in place of the list.
                    if (adapter.getCount() == 1) {
                        adapter.removeItem(position);
                        messages.clear();
                        adapter.addMessages(messages);
                        emptyIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_comments)
                                .color(Color.parseColor(SharedPrefs.getStringOrEmpty(getActivity().getApplicationContext(), "defaultColor")))
                                .sizeDp(48);
                        emptyView.setCompoundDrawables(null, emptyIcon, null, null);
                        emptyView.setText(R.string.No_messages_to_display);
                        emptyView.setVisibility(View.VISIBLE);
                    } else adapter.removeItem(position);
                } else {
                    dialogHelper.showAlert(getActivity(), getString(R.string.something_went_wrong),
                            getString(R.string.delete));
                }
            }
        });
    }

    /**
     * Tapping a row cancels the app's notifications and tells the parent fragment which message
     * was chosen. For an unread message it also marks the row read in the adapter and starts
     * MessageInboxReadReceiptService with the message id and model as extras.
     */
    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(fragment.getActivity()).getSystemService(Context.NOTIFICATION_SERVICE);
                assert notificationManager != null;
                notificationManager.cancelAll();
                // The object returned by getParentFragment() must implement NotificationListener, or this cast
                // throws ClassCastException. The cast sits outside the try below, so that
                // exception is not caught here.
                selectionListener = (NotificationListener) getParentFragment();
                selectionListener.onNotify(messages.get(position).getId(), messages.get(position).getMessageModel());
                try {
                    // The adapter is updated before the service starts, so the row shows as read
                    // even if starting the service throws; that exception is only printed.
                    if (messages.get(position).isRead() == false) {
                        adapter.setItemRead(position, true);
                        Intent intent = new Intent(Objects.requireNonNull(getActivity()).getApplicationContext(), MessageInboxReadReceiptService.class);
                        intent.putExtra(getString(R.string.messageId), String.valueOf(messages.get(position).getId()));
                        intent.putExtra("messageModel", String.valueOf(messages.get(position).getMessageModel()));
                        getActivity().startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a swipe menu for each row view type: type 0 gets a grey item of width 220 with a ban
     * icon, and type 1 gets a red Delete item of width 200.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item;
                switch (menu.getViewType()) {
                    case 0:
                        item = new SwipeMenuItem(
                                Objects.requireNonNull(getActivity()).getApplicationContext());
                        item.setBackground(new ColorDrawable(Color.GRAY));
                        item.setWidth(220);
                        banIcon = new IconDrawable(fragment.getActivity(), FontAwesomeIcons.fa_ban)
                                .color(Color.LTGRAY)
                                .actionBarSize();
                        item.setIcon(banIcon);
                        break;

                    case 1:
                        item = new SwipeMenuItem(
                                Objects.requireNonNull(getActivity()).getApplicationContext());
                        item.setBackground(new ColorDrawable(Color.RED));
                        item.setWidth(200);
                        item.setTitle("Delete");
                        break;

                    // Returning here skips the shared title styling and addMenuItem, so rows of
                    // any other view type get an empty menu.
                    default:
                        return;
                }
                item.setTitleSize(18);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        };
        listView.setMenuCreator(creator);
        // Pull-to-refresh is turned off while a row is swiped, so the horizontal drag is not also
        // read as a pull-down, and it is turned back on when the swipe ends.
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                refreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Only index 0 of a type 1 menu, the Delete item, reacts: it asks for confirmation and calls
     * deleteMessage on Delete. The ban item of type 0 rows does nothing here.
     */
    private void setupMenuItemClick() {
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                if (menu.getViewType() == 1) {
                    switch (index) {
                        case 0:
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                                    getActivity());
                            alertBuilder.setCancelable(true);
                            alertBuilder.setTitle("Delete message?");
                            alertBuilder.setPositiveButton("Delete",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id is read from messages at the swiped position,
                                            // and that same position is removed from the adapter
                                            // once the server answers 202.
                                            deleteMessage(messages.get(position).getId(), position);
                                            dialog.dismiss();
                                        }
                                    });
                            alertBuilder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = alertBuilder.create();
                            alertDialog.show();
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Installed only from a loadMessages answer, so pull-to-refresh stays disabled, as
     * onCreateView leaves it, until the first list arrives. Each finger-down re-enables refresh
     * and sets a new refresh listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        refreshLayout.setEnabled(true);
                        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // Reopens paging and reloads from offset 0 through a fresh
                                // adapter. loadMessages only enqueues, so currentPage is already 1
                                // before the reload answers, and the next scroll page requests
                                // offset 1.
                                canLoadMore = true;
                                loadMessages(refreshOffset, refreshPageSize);
                                currentPage = 1;
                                setupScrollListener();
                            }
                        });
                        break;
                }
                // Returning false leaves the event to the list, so taps, scrolls and swipes still
                // reach it.
                return false;
            }
        });
    }

    /**
     * Requests size messages starting at offset and rebuilds the list from the answer. On 200 it
     * replaces messages and the adapter and shows either the rows or the empty view; any other
     * status or a failure only stops the spinners.
     */
    private void loadMessages(int offset, int size) {
        try {
            String bearerToken = SharedPrefs.getStringOrEmpty(fragment.getActivity(), "Authorization");
            Call<MessagePage> call = apiInterface.inboxMessages(bearerToken, offset, size);
            call.enqueue(new Callback<MessagePage>() {
                @Override
                public void onFailure(Call<MessagePage> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    // The rows shown stay, and with them messages.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(Call<MessagePage> call, Response<MessagePage> response) {
                    try {
                        // Enables pull-to-refresh handling after any answer, whatever its status.
                        setupTouchListener();
                        if (response.code() == 200) {
                            // A null body on a 200 throws here and lands in the catch below, so
                            // neither the list nor the progress view changes.
                            messages = new ArrayList<>();
                            if (Objects.requireNonNull(response.body()).getContent().size() > 0)
                                messages.addAll(Objects.requireNonNull(response.body()).getContent());
                            if (messages != null && messages.size() > 0) {
                                // lastPage is only updated from non-empty pages; an empty answer
                                // keeps its old value.
                                lastPage = Objects.requireNonNull(response.body()).getLast();
                                refreshLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                // A new adapter replaces any previous one, so rows appended by
                                // earlier scroll pages go with it.
                                adapter = new MessageListAdapter(Objects.requireNonNull(getActivity()).getApplicationContext(), messages);
                                listView.setAdapter(adapter);
                                progressLayout.setVisibility(View.GONE);
                                if (refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(false);
                            } else {
                                // The list drops the rows of an earlier load with messages.
                                adapter = new MessageListAdapter(Objects.requireNonNull(getActivity()).getApplicationContext(), messages);
                                listView.setAdapter(adapter);
                                if (refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(false);
                                emptyIcon = new IconDrawable(Objects.requireNonNull(getActivity()).getApplicationContext(), FontAwesomeIcons.fa_comments)
                                        .color(Color.parseColor(SharedPrefs.getStringOrEmpty(getActivity().getApplicationContext(), "defaultColor")))
                                        .sizeDp(48);
                                emptyView.setCompoundDrawables(null, emptyIcon, null, null);
                                emptyView.setText(R.string.No_messages_to_display);
                                emptyView.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Any status other than 200 leaves the rows, the adapter and messages
                            // in place.
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                            progressLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once after enqueueing. The list returned is the fetchedMessages field itself,
     * which the callback fills later (then counts down pageAnswered) and the next call clears.
     */
    private ArrayList<Message2> fetchMessages(int offset, int size) {
        // A new latch for each call. The callback counts down its own copy, so a late answer to an
        // earlier request releases only that request's latch; the loader waits on the field, which
        // this line has just set.
        final CountDownLatch answered = pageAnswered = new CountDownLatch(1);
        try {
            // Cleared before the request, so the returned list stays empty until the callback
            // fills it.
            fetchedMessages.clear();
            String bearerToken = SharedPrefs.getStringOrEmpty(
                    Objects.requireNonNull(getActivity()).getApplicationContext(), "Authorization");
            Call<MessagePage> call = apiInterface.inboxMessages(bearerToken, offset, size);
            call.enqueue(new Callback<MessagePage>() {
                @Override
                public void onFailure(Call<MessagePage> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                    // Counted down on failure too, so the waiting loader wakes and sees an empty
                    // list.
                    answered.countDown();
                }
                @Override
                public void onResponse(Call<MessagePage> call, Response<MessagePage> response) {
                    try {
                        // Only a non-null body with at least one message fills the list and
                        // updates lastPage. An empty page hides the progress view and leaves the
                        // list empty, and the loader then has nothing to post.
                        if (response.body() != null && Objects.requireNonNull(response.body())
                                .getContent().size() > 0) {
                            lastPage = Objects.requireNonNull(response.body()).getLast();
                            fetchedMessages.addAll(Objects.requireNonNull(response.body()).getContent());
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        } else {
                            progressLayout.setVisibility(View.GONE);

                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so an exception while reading the body still releases the
                    // waiting loader.
                    answered.countDown();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If building or enqueueing the request throws, the latch is released at once and the
            // loader sees an empty list.
            answered.countDown();
        }

        return fetchedMessages;
    }

    /**
     * Starts a MessageLoaderThread when the last item is in view, paging is open and the server
     * has not reported the last page. With an empty list, 0 + 0 >= 0 holds, so an onScroll call
     * before any data arrives starts the initial load with currentPage 0.
     */
    private void setupScrollListener() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                // Example: first 5, visible 5 and total 10 give 10 >= 10, so with currentPage 2 a
                // loader for offset 2 and size 10 starts, and currentPage becomes 3.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && canLoadMore && !lastPage) {
                    // Cleared before the thread starts, so the many onScroll calls during one
                    // fling start no second loader.
                    canLoadMore = false;
                    new MessageLoaderThread(currentPage, pageSize).start();
                    currentPage++;
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before any listener below can run, since they reach the activity through it.
        fragment = this;
        View v = inflater.inflate(R.layout.messages_list_fragment, container, false);
        listView = v.findViewById(R.id.lv_message);
        apiInterface = ApiClient.getApiInterface();
        progressLayout = v.findViewById(R.id.progress_bar);
        emptyView = v.findViewById(R.id.tv_no_message);
        refreshLayout = v.findViewById(R.id.list_frame);
        dialogHelper = new AttachmentViewHelper(getActivity());
        firstLoad = true;
        canLoadMore = true;
        lastPage = false;
        currentPage = 0;
        // The footer is inflated without a parent because addFooterView attaches it later; if no
        // inflater is returned, footerView stays null.
        LayoutInflater inflate = (LayoutInflater) Objects.requireNonNull(getActivity()).getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflate != null)
            footerView = inflate.inflate(R.layout.footer_view, null);
        // Created here on the main thread, so MessageHandler's handleMessage and the runnables
        // posted to it run on the main thread, where the list may be changed.
        handler = new MessageHandler();
        // Refresh stays disabled and the progress view stays visible until a loadMessages answer
        // hides it and setupTouchListener lets the next touch enable refresh.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        // The scroll listener is the only path that starts the first page load; onCreateView
        // requests no messages itself.
        setupScrollListener();
        setItemClickListener();
        setupSwipeMenu();
        setupMenuItemClick();
        return v;

    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Background worker for one page request: it shows the footer, fetches the page, blocks until
     * the answer, then either performs the first load or posts the batch. It must run off the main
     * thread, since Retrofit on Android delivers the callback that releases the latch there, and
     * awaiting on that thread would block it.
     */
    public class MessageLoaderThread extends Thread {

        /**
         * Passed straight to fetchMessages as its offset; scroll paging supplies currentPage here.
         */
        int offset;
        int size;

        MessageLoaderThread(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(0); // Show footer
            // items is the shared fetchedMessages list, empty until the answer arrives.
            ArrayList<Message2> items = fetchMessages(offset, size);
            // Wait until the asynchronous request has filled the returned list
            try {
                // Waits on the latch fetchMessages just stored in pageAnswered; an interrupt ends
                // the wait early, and the code goes on with whatever items holds.
                pageAnswered.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // loadMessages only enqueues, so firstLoad and canLoadMore change here before the
            // initial list is shown.
            if (firstLoad) {
                try {
                    loadMessages(0, pageSize);
                    firstLoad = false;
                    canLoadMore = true;
                    // The list is changed on the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.removeFooterView(footerView);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A later loader posts its batch (the first one's page is the one loadMessages loads).
            // An empty or null batch posts nothing, so canLoadMore stays false and the footer
            // stays until a later load.
            else if (items != null && items.size() > 0) {
                Message message = handler.obtainMessage(1, items);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Applies the loader's results to the list on the main thread: what 0 adds the footer and what
     * 1 appends a batch; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Not selectable: a tap on the footer is no tap on a message
                    listView.addFooterView(footerView, null, false);
                    break;
                case 1:
                    try {
                        // With no adapter yet the batch is dropped, the footer stays and
                        // canLoadMore stays false, so scrolling starts no further loads until a
                        // refresh reopens paging.
                        if (adapter != null) {
                            adapter.addMessages((ArrayList<Message2>) message.obj);
                            listView.removeFooterView(footerView);
                            canLoadMore = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
