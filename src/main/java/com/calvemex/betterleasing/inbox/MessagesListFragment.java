/*
 * Shows the user's messages from apiService.outboxMessages as a paged, swipeable list, where a tap
 * opens a message and marks it read, a swipe menu deletes it, and pull-to-refresh reloads the
 * first page. onCreateView resets the paging state and installs the listeners. The scroll listener
 * then starts a LoadMoreThread whenever the last row is visible. That thread fetches a page
 * through loadOutbox and waits on pageAnswered. The first such thread calls loadFirstPage; later
 * ones hand their page to MessageHandler, which appends it on the main thread. The scroll
 * listener, the worker thread, the handler and the network callbacks all read and write page,
 * canLoadMore, lastPage and initialLoad.
 */
package com.calvemex.betterleasing.inbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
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

public class MessagesListFragment extends Fragment {
    /**
     * Rows of the current list. Item clicks and the delete dialog look rows up here by position,
     * and loadFirstPage replaces it with a new list on each 200 response.
     */
    private ArrayList<Message2> messages;
    /**
     * Reused buffer that loadOutbox clears and its callback fills. The same object is returned to
     * LoadMoreThread and then passed to MessageHandler as msg.obj.
     */
    private ArrayList<Message2> pendingMessages;
    // Counted down once the last loadOutbox request is answered or has failed.
    private CountDownLatch pageAnswered;
    private MessageListAdapter adapter;
    private NotificationListener callback;
    /**
     * Rows per request, both for scroll loads and for the initial first page.
     */
    private int pageSize;
    /**
     * startIndex (0) and refreshCount (10) are the page number and size that pull-to-refresh
     * passes to loadFirstPage.
     */
    private int startIndex;
    private int refreshCount;
    /**
     * Next page number the scroll listener gives to a LoadMoreThread. It is reset to 0 in
     * onCreateView and set to 1 after a refresh, because the refresh has just reloaded page 0.
     */
    private int page;
    /**
     * Gate that lets one LoadMoreThread run at a time. It is cleared when a thread starts, and set
     * again once its page is appended or the first page has been requested.
     */
    private boolean canLoadMore;
    /**
     * True until the first LoadMoreThread has called loadFirstPage.
     */
    private boolean initialLoad;
    /**
     * The server's getLast flag from the latest non-empty page. Once it is true, the scroll
     * listener starts no more threads.
     */
    private boolean lastPage;
    private ApiInterface apiService;
    private SwipeMenuListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout progressBar;
    /**
     * MessageHandler created in onCreateView; worker threads send it the footer and append
     * requests.
     */
    private Handler handler;
    private IconDrawable banIcon;
    private IconDrawable emptyIcon;
    private AttachmentViewHelper dialogHelper;
    /**
     * Self reference used inside anonymous classes that need this fragment's activity.
     */
    private Fragment fragment;
    private TextView emptyView;
    /**
     * Loading footer, inflated without a parent so it can be added and removed as a list footer.
     */
    private View footerView;

    /**
     * Fragments need a public no-argument constructor. This one only sets up the two list buffers
     * and the fixed paging sizes.
     */
    public MessagesListFragment() {
        messages = new ArrayList<>();
        pendingMessages = new ArrayList<>();
        adapter = null;
        pageSize = 10; //modify page size for loading messages in pages
        startIndex = 0;
        refreshCount=10;
    }

    /**
     * Sends a delete for the message id with the stored Authorization header. Only HTTP 202
     * removes the row at position from the adapter; any other status, or a network failure, shows
     * an alert and leaves the list as it was. The row is removed by index, so position must still
     * name the same row when the response arrives.
     */
    private void deleteMessage(String id, final int position) {

        String header = SharedPrefs.getStringOrEmpty(Objects.requireNonNull(getActivity()).getApplicationContext(), "Authorization");
        apiService.deleteMessage(id, header).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 202) {

                    // Removing the last row also clears the backing list and shows the empty view.
                    // That is the same state loadFirstPage shows for an empty first page.
                    if (adapter.getCount() == 1) {
                        adapter.removeItem(position);
                        messages.clear();
                        adapter.addMessages(messages);
                        // defaultColor must hold a colour string that Color.parseColor accepts, or
                        // it throws IllegalArgumentException.
                        emptyIcon = new IconDrawable(getActivity().getApplicationContext(), FontAwesomeIcons.fa_comments).color(Color.parseColor(SharedPrefs.getStringOrEmpty(getActivity().getApplicationContext(), "defaultColor"))).sizeDp(48);
                        emptyView.setCompoundDrawables(null, emptyIcon, null, null);
                        emptyView.setText(R.string.No_messages_to_display);
                        emptyView.setVisibility(View.VISIBLE);
                    } else
                        adapter.removeItem(position);
                } else {
                    //dialog box when server gives non success code
                    dialogHelper.showAlert(getActivity(), getString(R.string.something_went_wrong), getString(R.string.delete));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialogHelper.showAlert(getActivity(), getString(R.string.an_error_occured), getString(R.string.failure));
            }
        });

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        fragment = this;
        rootView = inflater.inflate(R.layout.messages_list_fragment, container, false);

        listView = rootView.findViewById(R.id.lv_message);

        apiService = ApiClient.getApiInterface();

        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.tv_no_message);
        swipeRefreshLayout = rootView.findViewById(R.id.list_frame);

        dialogHelper = new AttachmentViewHelper(getActivity());

        // Paging state is reset each time the view is created. Page 0 is requested next, and
        // initialLoad makes the first LoadMoreThread also load the first page.
        initialLoad = true;
        canLoadMore = true;
        lastPage = false;
        page = 0;

        // If the inflater service is missing, footerView stays null.
        LayoutInflater inflater_footer = (LayoutInflater) Objects.requireNonNull(getActivity()).getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater_footer != null)
            footerView = inflater_footer.inflate(R.layout.footer_view, null);

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so handleMessage runs there.
        handler = new MessageHandler();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        setupScrollListener();
        setupItemClickListener();
        setupSwipeMenu();
        setupMenuItemClickListener();

        return rootView;
    }

    private void setupItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tells the parent fragment which message was opened. For an unread row it then marks
            // the row read in the adapter and starts MessageInboxReadReceiptService, passing the
            // id and model as extras. An exception in the read-receipt step is printed and
            // swallowed, but the parent has already been notified.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The object returned by getParentFragment() must implement NotificationListener, or this cast
                // throws ClassCastException.
                callback = (NotificationListener) getParentFragment();
                callback.onNotify(messages.get(position).getId(), messages.get(position).getMessageModel());
                try {
                    if (!messages.get(position).isRead()) {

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
     * Builds a swipe menu for each row view type. Pull-to-refresh is turned off while a row is
     * being swiped and back on afterwards, so a sideways drag does not also start a refresh.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item;
                // Only menus whose getViewType() is 0 or 1 get an item. Any other value returns before the
                // shared styling below, leaving that menu empty.
                switch (menu.getViewType()) {
                    case 0:
                        item = new SwipeMenuItem(Objects.requireNonNull(getActivity()).getApplicationContext());
                        item.setBackground(new ColorDrawable(Color.GRAY));
                        item.setWidth(220);
                        banIcon = new IconDrawable(fragment.getActivity(), FontAwesomeIcons.fa_ban).color(Color.LTGRAY).actionBarSize();
                        item.setIcon(banIcon);
                        break;
                    case 1:
                        // create "delete" item
                        item = new SwipeMenuItem(Objects.requireNonNull(getActivity()).getApplicationContext());
                        // set item background
                        item.setBackground(new ColorDrawable(Color.RED));
                        // set item width
                        item.setWidth(200);
                        // set item title
                        item.setTitle("Delete");
                        break;
                    default:
                        return;
                }
                // Shared styling for both menu types. The ban item has no title, so these title
                // settings only show on Delete.
                item.setTitleSize(18);
                // set item title font color
                item.setTitleColor(Color.WHITE);
                // add to menu

                menu.addMenuItem(item);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                swipeRefreshLayout.setEnabled(true);
            }
        });
    }

    private void setupMenuItemClickListener() {
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                // Only the first item (index 0) of a menu with getViewType() == 1 leads to deletion. The
                // item added for getViewType() == 0 has no action here.
                if (menu.getViewType() == 1) {
                    switch (index) {
                        case 0:
                            // delete

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(true);
                            builder.setTitle("Delete message?");
                            builder.setPositiveButton("Delete",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog closes at once, but the row only
                                            // disappears later, when the server answers with 202.
                                            deleteMessage(messages.get(position).getId(), position);
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                            break;
                    }
                }
                // In SwipeMenuListView, returning false lets the library close the swipe menu
                // after the click.
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The refresh listener is re-registered on every ACTION_DOWN and on every first-page
                // response, and each call replaces the previous one. Returning false lets the list
                // still handle the touch for scrolling and swiping.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    swipeRefreshLayout.setEnabled(true);

                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Reopens the load gate, reloads page 0 with refreshCount rows and
                            // sets page to 1, so the next scroll load asks for the page after it.
                            // Re-registering the scroll listener makes it check the bottom of the
                            // list again. initialLoad stays false, so later threads append rather
                            // than reload.
                            canLoadMore = true;
                            loadFirstPage(startIndex, refreshCount);
                            page = 1;
                            setupScrollListener();
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Fetches one page and replaces the whole list with it by building a new adapter. It serves
     * the initial load (0, pageSize) and pull-to-refresh (startIndex, refreshCount). Retrofit on
     * Android delivers callbacks on the main thread, so the callback may touch views even when
     * LoadMoreThread made the call. The 200, non-200 and failure branches each hide the progress
     * overlay and stop the refresh spinner.
     */
    private void loadFirstPage(final int pageNumber, int pageSize) {
        try {
            String header;
            header = SharedPrefs.getStringOrEmpty(fragment.getActivity(), "Authorization");

            Call<MessagePage> firstPageCall = apiService.outboxMessages(header, pageNumber, pageSize);
            firstPageCall.enqueue(new Callback<MessagePage>() {
                @Override
                public void onResponse(Call<MessagePage> call, Response<MessagePage> response) {
                    try {
                        // Installed once a first-page answer arrives; from then on, touching the
                        // list enables pull-to-refresh.
                        setupTouchListener();
                        if (response.code() == 200) {

                            messages = new ArrayList<>();
                            // requireNonNull throws NullPointerException on a 200 without a body.
                            // The catch below prints it, and the rest of the callback is skipped.
                            if (Objects.requireNonNull(response.body()).getContent().size() > 0) {
                                messages.addAll(Objects.requireNonNull(response.body()).getContent());
                            }

                            if (messages == null || messages.size() <= 0) {

                                // The list drops the rows of an earlier load with messages.
                                adapter = new MessageListAdapter(Objects.requireNonNull(getActivity()).getApplicationContext(), messages);
                                listView.setAdapter(adapter);
                                if (swipeRefreshLayout.isRefreshing())
                                    swipeRefreshLayout.setRefreshing(false);

                                emptyIcon = new IconDrawable(Objects.requireNonNull(getActivity()).getApplicationContext(), FontAwesomeIcons.fa_comments).color(Color.parseColor(SharedPrefs.getStringOrEmpty(getActivity().getApplicationContext(), "defaultColor"))).sizeDp(48);
                                emptyView.setCompoundDrawables(null, emptyIcon, null, null);
                                emptyView.setText(R.string.No_messages_to_display);
                                emptyView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                // lastPage is taken only from a non-empty first page; an empty
                                // first page leaves it unchanged.
                                lastPage = Objects.requireNonNull(response.body()).getLast();
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);

                                adapter = new MessageListAdapter(Objects.requireNonNull(getActivity()).getApplicationContext(), messages);
                                listView.setAdapter(adapter);

                                progressBar.setVisibility(View.GONE);

                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        } else {
                            if (swipeRefreshLayout.isRefreshing())
                                swipeRefreshLayout.setRefreshing(false);

                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<MessagePage> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is asynchronous, and the returned list is the same object the callback fills
     * later. It is usually still empty on return, which is why LoadMoreThread reads it only once
     * the callback has counted down pageAnswered.
     */
    private ArrayList<Message2> loadOutbox(int pageNumber, int pageSize) {
        // Each call makes a new latch and stores it in pageAnswered for LoadMoreThread to await.
        // It is also kept locally, so this request's callback counts down its own latch even if a
        // later call has replaced pageAnswered.
        final CountDownLatch answered = pageAnswered = new CountDownLatch(1);
        try {
            // Clearing the shared buffer means the previous page must already be in the adapter.
            // canLoadMore stops a new thread from starting until MessageHandler has appended that
            // page.
            pendingMessages.clear();
            String header = SharedPrefs.getStringOrEmpty(Objects.requireNonNull(getActivity()).getApplicationContext(), "Authorization");
            Call<MessagePage> pMessagePageCall = apiService.outboxMessages(header, pageNumber, pageSize);
            pMessagePageCall.enqueue(new Callback<MessagePage>() {
                @Override
                public void onResponse(Call<MessagePage> call, Response<MessagePage> response) {
                    try {
                        // A null body or empty content adds nothing and leaves lastPage at its
                        // earlier value.
                        if (response.body() != null && Objects.requireNonNull(response.body()).getContent().size() > 0) {
                            lastPage = Objects.requireNonNull(response.body()).getLast();
                            pendingMessages.addAll(Objects.requireNonNull(response.body()).getContent());
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after success, after an empty answer and after a caught exception,
                    // so the waiting thread is released on each of these paths.
                    answered.countDown();
                }

                @Override
                public void onFailure(Call<MessagePage> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    answered.countDown();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Also released when building or enqueuing the request throws, for example when
            // requireNonNull rejects a null activity, so await does not block forever.
            answered.countDown();
        }
        return pendingMessages;
    }

    //listener to load more messages
    private void setupScrollListener() {
        // Each call replaces the listener registered before.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last row is visible, including an empty list, where 0 + 0 >=
                // 0. Setting the listener triggers one check at once, which starts page 0 and the
                // first-page load. canLoadMore blocks further threads until a page has been
                // appended. page is read before page++, so the first thread gets 0 and the next
                // gets 1.
                if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && canLoadMore && !lastPage) {
                    canLoadMore = false;
                    // Worked example with pageSize 10 and 10 rows loaded: when rows 4 to 9 are
                    // visible, 4 + 6 >= 10, so a thread for the current page starts. The gate then
                    // stays closed until that page is appended.
                    Thread thread = new LoadMoreThread(page, pageSize);
                    thread.start();
                    page++;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Not selectable: a tap on the footer is no tap on a message
                    listView.addFooterView(footerView, null, false);
                    break;
                case 1:
                    try {
                        // The unchecked cast holds because in this class what 1 is sent only by
                        // LoadMoreThread, always with the list that loadOutbox returned.
                        adapter.addMessages((ArrayList<Message2>) msg.obj);
                        listView.removeFooterView(footerView);
                        canLoadMore = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    //to implement threading to load messages on scrolling
    public class LoadMoreThread extends Thread {
        /**
         * Copied when the thread is built, so later changes to the page field do not affect a
         * running thread.
         */
        int pageNumber, pageSize;

        LoadMoreThread(int page, int size) {
            pageNumber = page;
            pageSize = size;
        }

        @Override
        public void run() {
            // The footer is requested first, so it is shown while the request is in flight.
            handler.sendEmptyMessage(0);
            ArrayList<Message2> messages = loadOutbox(pageNumber, pageSize);
            try {
                // This waits until the loadOutbox callback has filled the returned list.
                pageAnswered.await();
            } catch (InterruptedException e) {
                // On interruption the thread goes on without waiting and uses whatever the buffer
                // holds.
                e.printStackTrace();
            }
            // Only the first thread loads the first 10 rows via loadFirstPage, which installs
            // the adapter that later pages are appended to.
            if (initialLoad) {
                try {
                    // loadFirstPage only enqueues its request. So initialLoad, canLoadMore and the
                    // footer removal all take effect before the first page arrives; the progress
                    // overlay covers that gap.
                    loadFirstPage(0, pageSize);
                    initialLoad = false;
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
            // A later thread posts its page (the first one's is the page loadFirstPage loads).
            // Nothing is posted for a null or empty page.
            else if (messages != null && messages.size() > 0) {
                // Handed to the main thread, where MessageHandler appends it and reopens
                // canLoadMore. When no page is posted, canLoadMore stays false until a
                // pull-to-refresh sets it again.
                Message msg = handler.obtainMessage(1, messages);
                handler.sendMessage(msg);
            }
        }
    }

}
