/*
 * Shows channels in a three-column grid paged from a REST endpoint, 100 items per request, with
 * swipe-to-refresh, load-more on scroll, and error or empty layouts that replace the grid.
 * loadData shows the matching spinner and then, after a 250 ms delay on the handler, enqueues a
 * call whose ChannelCallback writes back into adapter, totalCount and currentPage. The fragment
 * and the callback share those package-visible fields. callbackCall holds the latest call, so
 * refresh and onDestroy can cancel it. onCreateView must run before any load, because the show
 * methods use rootView and recyclerView.
 */
package com.obvelix.lucky.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.ActivityDetailChannel;
import com.obvelix.lucky.adapters.AdapterChannel;
import com.obvelix.lucky.ads.nativeads.NativeAdHandler;
import com.obvelix.lucky.callbacks.CallbackChannel;
import com.obvelix.lucky.controlparental.SetControlParentalHandler;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.rests.RestAdapter;
import com.obvelix.lucky.utils.SpacesItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;

public final class ChannelFragment extends Fragment {

    /**
     * Shared with ChannelCallback, which passes it each page of posts and ads and reads its
     * channel count to decide on the empty state.
     */
    AdapterChannel adapter;

    View rootView;
    View contentView = null;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private final Handler handler = new Handler();
    private Call<CallbackChannel> callbackCall = null;

    /**
     * The page the retry button reloads; ChannelCallback sets it to the page that failed, and
     * before any failure it stays 0.
     */
    int currentPage = 0;
    /**
     * The server's total from the last good page; it stays 0 until one arrives, which keeps
     * load-more from asking for more.
     */
    int totalCount = 0;
    /**
     * Obtained in onCreateView; ChannelCallback asks it for an ad after each post.
     */
    NativeAdHandler nativeAdHandler = null;

    public ChannelFragment() {
    }

    /**
     * Page 1 starts a fresh list; higher pages come from the load-more listener and add to the
     * list.
     */
    private void loadData(final int page) {
        showError(false, "");
        showEmptyState(false);

        // A first page shows the pull-to-refresh spinner, while later pages show the adapter's
        // loading row at the end of the grid.
        if (page == 1) {
            showRefreshing(true);
        } else {
            adapter.setLoading();
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                // Asks for page `page` with 100 items. The last argument is 0 only when there is
                // an activity and parental control is off; it is 1 when control is activated or
                // when getActivity() returns null.
                callbackCall = RestAdapter.createAPI(getActivity()).getPostByPage(page, 100, !(getActivity() == null ? true : SetControlParentalHandler.getInstance().isActivated(getActivity().getApplicationContext())) ? 0 : 1);
                // The callback keeps the page number so a failure can store it for the retry
                // button.
                callbackCall.enqueue(new ChannelCallback(ChannelFragment.this, page));
            }
        }, 250);
    }

    /**
     * The message text is set on every call, hidden or shown, since the layout id is also used by
     * other screens inflating fragment_recent.
     */
    void showEmptyState(boolean show) {
        View lyt_no_conten = rootView.findViewById(R.id.lyt_no_item_home);
        ((TextView) rootView.findViewById(R.id.no_item_message)).setText(R.string.no_post_found);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_conten.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_conten.setVisibility(View.GONE);
        }
    }

    void showError(boolean show, String msg) {
        View lyt_failed = rootView.findViewById(R.id.lyt_failed_home);
        ((TextView) rootView.findViewById(R.id.failed_message)).setText(msg);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        // The listener is set again on every call, even when hiding, and reloads whatever
        // currentPage holds when tapped.
        rootView.findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadData(currentPage);
            }
        });
    }

    /**
     * Showing is posted to the layout's queue rather than applied at once; hiding is applied at
     * once. Both do nothing until onCreateView has set refreshLayout.
     */
    void showRefreshing(final boolean show) {
        if (show) {
            if (refreshLayout != null) {
                refreshLayout.post(new Runnable() {
                    public void run() {
                        refreshLayout.setRefreshing(show);
                    }
                });
            }
        } else {
            if (refreshLayout != null) refreshLayout.setRefreshing(show);
        }
    }

    public void reload() {
        // The adapter is cleared first, so the new page 1 does not land after the old items.
        adapter.resetListData();
        loadData(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent, null);
        contentView = getActivity().findViewById(R.id.lyt_content);

        nativeAdHandler = NativeAdHandler.getInstance(getActivity().getApplicationContext());

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        recyclerView = rootView.findViewById(R.id.recyclerViewHome);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Three columns with a spacing of 6, matching the three-column GridLayoutManager above.
        recyclerView.addItemDecoration(new SpacesItemDecoration(3, 6, true));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        adapter = new AdapterChannel(getActivity(), recyclerView, new ArrayList<Channel>());
        recyclerView.setAdapter(adapter);

        // on item list clicked
        adapter.setOnItemClickListener(new AdapterChannel.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Channel obj, int position) {
                Intent intent = new Intent(getActivity(), ActivityDetailChannel.class);
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
        });

        // detect when scroll reach bottom
        adapter.setOnLoadMoreListener(new AdapterChannel.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // More is loaded only while the server total exceeds the channels shown and the
                // adapter's page is not 0. For example, totalCount 250 with 200 shown on page 2
                // loads page 3, while 250 shown just ends the loading row.
                if (totalCount > adapter.getItemChannelCount() && current_page != 0) {
                    loadData(current_page + 1);
                } else {
                    adapter.setLoaded();
                }
            }
        });

        // on swipe list
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An enqueued call is cancelled before reload clears the adapter, so its late
                // answer cannot add to the new list; ChannelCallback ignores the cancelled
                // failure.
                if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
                reload();
            }
        });

        loadData(1);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showRefreshing(false);
        // A load still waiting for its delay is dropped with the fragment.
        handler.removeCallbacksAndMessages(null);
        // Cancelling keeps the callback from touching this fragment's views once it is destroyed.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

}
