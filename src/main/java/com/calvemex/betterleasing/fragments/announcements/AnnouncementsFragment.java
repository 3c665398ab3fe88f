/*
 * Shows a paged list of announcements, fetched through the Retrofit API with the stored
 * Authorization value. A scroll to the bottom starts a LoadPageThread. The thread adds a footer
 * through PageResultHandler, calls loadPage, then blocks on a CountDownLatch until the enqueued
 * callback answers. On its first run the thread instead calls loadFirstPage, which builds the
 * adapter and click handling from page 0. Later runs hand their page to the handler, which appends
 * it and re-enables loading. canLoadMore, lastPageReached, pageIndex and the shared pageResults
 * list are touched by the scroll callback, the worker thread and the Retrofit callbacks.
 */
package com.calvemex.betterleasing.fragments.announcements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.adapters.announcements.AnnouncementAdapter;
import com.calvemex.betterleasing.interfaces.ApiInterface;
import com.calvemex.betterleasing.attachment.MessageItem;
import com.calvemex.betterleasing.attachment.Announcement;
import com.calvemex.betterleasing.message.MessagePage;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnnouncementsFragment extends Fragment {

    /**
     * One list is reused by every loadPage call and cleared at the start of each request. The list
     * sent to the handler is this same object.
     */
    private ArrayList<Announcement> pageResults = new ArrayList<>();
    // Counted down once the last loadPage request is answered or has failed.
    private CountDownLatch pageAnswered;
    private int pageIndex;
    /**
     * canLoadMore blocks a second load while one is running. needsInitialLoad marks the first
     * thread run, which goes through loadFirstPage. lastPageReached copies the server's last flag
     * and stops further loads.
     */
    private boolean canLoadMore, needsInitialLoad, lastPageReached;
    private RelativeLayout progressBar;
    private Handler pageHandler;
    private View footerView;
    private AttachmentViewHelper displayHelper;
    private ListView listView;
    /**
     * Announcements requested per page; loadFirstPage and loadPage both send it.
     */
    private int pageSize = 10;
    private ApiInterface apiService;
    /**
     * Built from the tapped row and passed to the detail fragment.
     */
    MessageItem selectedAnnouncement;

    AnnouncementAdapter adapter;
    /**
     * The list given to the adapter by loadFirstPage. A failed first request sets it to null.
     */
    ArrayList<Announcement> announcements = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup runs here rather than in onCreateView because initViews looks up views in the
        // inflated layout.
        initViews(view);
    }

    /**
     * items is the list passed to the adapter in loadFirstPage, so the clicked position i indexes
     * it directly.
     */
    private void setupItemClicks(final ArrayList<Announcement> items) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list is hidden and the detail fragment replaces main_frame through the child
                // manager. The transaction is on the back stack, so Back pops it.
                listView.setVisibility(View.GONE);
                selectedAnnouncement = new MessageItem();
                selectedAnnouncement.setId(items.get(i).getId());
                selectedAnnouncement.setSubject(items.get(i).getSubject());
                selectedAnnouncement.setMessage(items.get(i).getMessage());
                selectedAnnouncement.setCreateDate(items.get(i).getCreateDate());

                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_right, 0)
                        .replace(R.id.main_frame, AnnouncementDetailFragment.newInstance(selectedAnnouncement), "Detail")
                        .addToBackStack(null).commit();

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_more, container, false);
    }

    @SuppressLint("InflateParams")
    private void initViews(View view) {
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.announcements));

        displayHelper = new AttachmentViewHelper(Objects.requireNonNull(getActivity()).getApplicationContext());
        displayHelper.applyBoldFont(title);

        listView = view.findViewById(R.id.lv_view_more);
        listView.setVisibility(View.VISIBLE);

        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        Button backButton = view.findViewById(R.id.btn_back);
        // These are reset so that the first onScroll call, where an empty list already satisfies 0
        // + 0 >= 0, starts a load of page 0 that routes into loadFirstPage.
        needsInitialLoad = true;
        canLoadMore = true;
        lastPageReached = false;
        pageIndex = 0;
        apiService = ApiClient.getApiInterface();

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The footer is inflated without a parent; the handler attaches and removes it around
            // each load.
            footerView = inflater.inflate(R.layout.footer_view, null);
        }

        // Created on the main thread, so its messages and posted runnables run where the ListView
        // may be changed.
        pageHandler = new PageResultHandler();
        setupScrollListener();
        displayHelper.setupBackButton(backButton, this, false);
    }

    private void loadFirstPage() {
        try {
            String authToken = SharedPrefs.getStringOrEmpty(Objects.requireNonNull(getActivity()).getApplicationContext(), "Authorization");

            // Page 0 is always requested here, whatever pageIndex holds.
            Call<MessagePage> announcementPageCall = apiService.loadAnnouncements(authToken, 0, pageSize);
            announcementPageCall.enqueue(new Callback<MessagePage>() {
                @Override
                public void onResponse(Call<MessagePage> call, Response<MessagePage> response) {
                    try {
                        if (response.code() == 200) {
                            // Cleared first so that a repeated first-page response does not
                            // duplicate rows.
                            announcements.clear();

                            if (Objects.requireNonNull(response.body()).getContent().size() > 0) {
                                announcements.addAll(Objects.requireNonNull(response.body()).getContent());
                            }

                            // The adapter, the click listener and the hidden progress bar are set
                            // only when the first page has items.
                            if (announcements != null && announcements.size() > 0) {
                                lastPageReached = Objects.requireNonNull(response.body()).getLast();
                                adapter = new AnnouncementAdapter(AnnouncementsFragment.this.getActivity().getApplicationContext(), announcements);
                                listView.setAdapter(adapter);
                                setupItemClicks(announcements);
                                progressBar.setVisibility(View.GONE);
                            }

                        } else {
                            progressBar.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Any exception, including requireNonNull on a missing body, is only
                        // logged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<MessagePage> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    announcements = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The returned list is filled later by the asynchronous callback, which then counts down pageAnswered
    private ArrayList<Announcement> loadPage(final int page, int pageSize) {
        // A fresh latch is made for each call. It is stored in the field for LoadPageThread to
        // await, and also kept locally so the callback counts down its own latch even after a
        // newer call replaces the field.
        final CountDownLatch answered = pageAnswered = new CountDownLatch(1);
        try {
            pageResults.clear();
            String authToken = SharedPrefs.getStringOrEmpty(Objects.requireNonNull(getActivity()).getApplicationContext(), "Authorization");

            Call<MessagePage> announcementPageCall = apiService.loadAnnouncements(authToken, page, pageSize);

            announcementPageCall.enqueue(new Callback<MessagePage>() {
                @Override
                public void onResponse(Call<MessagePage> call, Response<MessagePage> response) {
                    // Only a non-empty body updates lastPageReached and fills pageResults. An
                    // empty or missing body just hides the progress bar and leaves the list empty,
                    // so the thread posts nothing.
                    if (response.body() != null && Objects.requireNonNull(response.body()).getContent().size() > 0) {
                        lastPageReached = Objects.requireNonNull(response.body()).getLast();
                        pageResults.addAll(Objects.requireNonNull(response.body()).getContent());
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    answered.countDown();
                }

                @Override
                public void onFailure(Call<MessagePage> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    answered.countDown();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Counted down here too, so the waiting thread is released when the request could not
            // be enqueued.
            answered.countDown();
        }

        // Returned at once, usually before the callback has run. Its contents are valid only after
        // pageAnswered reaches zero.
        return pageResults;
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with first item 5, 5 visible and a total of 10, 10 >= 10 holds, so a
                // load starts if none is running and the last page has not arrived. canLoadMore is
                // cleared at once because onScroll keeps firing while the list sits at the bottom.
                if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && canLoadMore && !lastPageReached) {
                    canLoadMore = false;
                    LoadPageThread loadPageThread = new LoadPageThread(pageIndex, pageSize);
                    loadPageThread.start();
                    // The thread receives the current value before the increment, so successive
                    // threads request pages 0, 1, 2 and so on.
                    pageIndex++;
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public class PageResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by LoadPageThread at the start of each load to show the loading footer.
                case 0:
                    // Not selectable: a tap on the footer is no tap on an announcement
                    listView.addFooterView(footerView, null, false);
                    break;
                // obj carries the page list. Appending it, removing the footer and setting
                // canLoadMore allow the next scroll to the bottom to fetch another page. If the
                // cast or the append throws, the exception is only logged and canLoadMore stays
                // false.
                case 1:
                    try {
                        ArrayList<Announcement> newPageItems = (ArrayList<Announcement>) msg.obj;
                        adapter.addItems(newPageItems);

                        listView.removeFooterView(footerView);
                        canLoadMore = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Runs one page request off the main thread, so waiting on the latch does not block the UI;
     * all view changes go back through pageHandler.
     */
    public class LoadPageThread extends Thread {
        int page, pageSize;

        LoadPageThread(int page, int pageSize) {
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            // The footer is shown before the request starts.
            pageHandler.sendEmptyMessage(0);
            ArrayList<Announcement> newPageItems = loadPage(page, pageSize);

            // Waits until the asynchronous page request has filled the list
            try {
                pageAnswered.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The first run discards its page result and lets loadFirstPage build the adapter. It
            // re-enables loading itself, because no message 1 follows.
            if (needsInitialLoad) {
                loadFirstPage();
                needsInitialLoad = false;
                canLoadMore = true;
                // The list is changed on the main thread
                pageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.removeFooterView(footerView);
                    }
                });
            }
            // A later thread posts its page (the first one's is the page loadFirstPage loads).
            else if (newPageItems != null && newPageItems.size() > 0) {
                Message msg = pageHandler.obtainMessage(1, newPageItems);
                pageHandler.sendMessage(msg);
            }
        }
    }


}
