/*
 * Shows a three-column grid of the channels in one category and pages through them 100 at a time
 * from the server. onCreate builds the grid and its AdapterChannel, wires the item-click,
 * load-more and pull-to-refresh listeners, and then requests page 1. Every request goes through
 * loadData, whose answer either appends to the adapter or passes the page to onFailRequest. The
 * fields callbackCall, currentPage and totalCount are shared by these paths: refresh and onDestroy
 * cancel the call in flight, retry reuses currentPage, and load-more compares totalCount with the
 * channels already shown. The push receiver is registered on resume and unregistered on pause.
 */
package com.obvelix.lucky.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.obvelix.lucky.R;
import com.obvelix.lucky.adapters.AdapterChannel;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.callbacks.CallbackDetailCategory;
import com.obvelix.lucky.controlparental.SetControlParentalHandler;
import com.obvelix.lucky.fcm.NotificationUtils;
import com.obvelix.lucky.fcm.PushNotificationsBroadcastReceiver;
import com.obvelix.lucky.models.Category;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.rests.RestAdapter;
import com.obvelix.lucky.utils.NetworkCheck;
import com.obvelix.lucky.utils.SpacesItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The channels of the category passed in "key.EXTRA_OBJC", 100 per page, as ChannelFragment pages
 * the recent channels.
 */
public class ActivityCategoryDetails extends AppCompatActivity {

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only listens
     * while the screen is in the foreground.
     */
    BroadcastReceiver pushReceiver;

    private AdapterChannel adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private Category category;

    private AdView adView;
    /**
     * The request in flight, replaced on every loadData and kept so refresh and onDestroy can
     * cancel it.
     */
    private Call<CallbackDetailCategory> callbackCall = null;

    /**
     * Set on failure to the page that failed, so retry asks for that same page again.
     */
    private int currentPage = 0;
    /**
     * The server's count_total; load-more continues while it is larger than the channels shown.
     */
    private int totalCount = 0;

    /**
     * Page 1 shows the swipe spinner, while later pages add the adapter's loading footer at the
     * end of the grid instead. The request is sent 250 ms later on the main thread, with the
     * parental flag as 1 when parental control is on and 0 otherwise.
     */
    private void loadData(final int page) {
        showError(false, "");
        showEmptyState(false);

        if (page == 1) {
            showRefreshing(true);
        } else {
            adapter.setLoading();
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                int parental = SetControlParentalHandler.getInstance().isActivated(getApplicationContext()) ? 1 : 0;
                // Asks for page "page" of 100 channels of this category; category is read from the
                // intent in onCreate, so loadData must not run before that.
                callbackCall = RestAdapter.createAPI(ActivityCategoryDetails.this).getCategoryDetailsByPage(category.cid, page, 100, parental);
                callbackCall.enqueue(new Callback<CallbackDetailCategory>() {
                    @Override
                    public void onResponse(Call<CallbackDetailCategory> call, Response<CallbackDetailCategory> response) {
                        CallbackDetailCategory resp = response.body();
                        if (resp != null && resp.status.equals("ok")) {
                            // Kept for the load-more check. With count_total 150, the first page
                            // gives 100 channels and 150 > 100, so page 2 is fetched; after it 150
                            // channels are shown and loading stops.
                            totalCount = resp.count_total;
                            // insertData also removes the loading footer, so the list is already
                            // settled before the spinner and empty state change.
                            adapter.insertData(resp.posts);
                            showRefreshing(false);
                            // An empty page hides the grid even when earlier pages were shown.
                            if (resp.posts.size() == 0) {
                                showEmptyState(true);
                            }
                        } else {
                            onFailRequest(page);
                        }
                    }

                    @Override
                    public void onFailure(Call<CallbackDetailCategory> call, Throwable t) {
                        t.printStackTrace();
                        // A call cancelled by refresh or onDestroy leaves the views alone.
                        if (!call.isCanceled()) {
                            onFailRequest(page);
                        }
                    }
                });
            }
        }, 250);
    }

    /**
     * Records the failed page for the retry button, removes the loading footer and stops the
     * spinner. It then shows the failure panel, with a message chosen by whether there is a
     * connection.
     */
    private void onFailRequest(int page) {
        currentPage = page;
        adapter.setLoaded();
        showRefreshing(false);
        showError(true, getString(NetworkCheck.isConnect(this) ? R.string.failed_text : R.string.no_internet_text));
    }

    /**
     * Each call also resets the message text, and hiding the panel makes the grid visible again.
     */
    private void showEmptyState(boolean show) {
        View lyt_no_item = findViewById(R.id.lyt_no_item);
        ((TextView) findViewById(R.id.no_item_message)).setText(R.string.no_post_found);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    private void showError(boolean show, String msg) {
        View lyt_failed = findViewById(R.id.lyt_failed);
        ((TextView) findViewById(R.id.failed_message)).setText(msg);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        // The listener is set again on every call and reads currentPage only when clicked, so it
        // retries the latest failed page; if the first load fails, currentPage becomes 1.
        findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadData(currentPage);
            }
        });
    }

    /**
     * Turning the spinner on is posted to the view's queue so it runs after layout, since
     * loadData(1) is first called from onCreate; turning it off happens at once.
     */
    private void showRefreshing(final boolean show) {
        if (show) {
            swipeRefresh.post(new Runnable() {
                public void run() {
                    swipeRefresh.setRefreshing(show);
                }
            });
        } else {
            swipeRefresh.setRefreshing(show);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);

        adView = findViewById(R.id.adView);
        BannerAds.showBannerAd(adView, this);

        category = (Category) getIntent().getSerializableExtra("key.EXTRA_OBJC");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(category.category_name);
        }

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        // The layout manager is set before the adapter is built, because AdapterChannel's
        // constructor reads it to install the span lookup and the end-of-list scroll listener.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(3, 6, true));
        recyclerView.setHasFixedSize(true);

        adapter = new AdapterChannel(this, recyclerView, new ArrayList<Channel>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterChannel.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Channel obj, int position) {
                Intent intent = new Intent(getApplicationContext(), ActivityDetailChannel.class);
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
        });

        adapter.setOnLoadMoreListener(new AdapterChannel.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // current_page is the number of whole pages of 100 already shown, and 0 means
                // fewer than 100 channels, so there is no next page. For example, 200 channels
                // shown with totalCount 250 gives current_page 2 and loads page 3.
                if (totalCount > adapter.getItemChannelCount() && current_page != 0) {
                    loadData(current_page + 1);
                } else {
                    // Clears the adapter's loading flag so a later scroll can ask again.
                    adapter.setLoaded();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancelled first so its late answer cannot append to the list cleared next; its
                // onFailure sees the cancel and leaves the views alone.
                if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
                adapter.resetListData();
                loadData(1);
            }
        });

        loadData(1);

        pushReceiver = new PushNotificationsBroadcastReceiver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.search:
                startActivity(new Intent(getApplicationContext(), ActivitySearch.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showRefreshing(false);
        // Cancelling keeps the callback from touching this screen's views after it is gone.
        if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions go to the same receiver, each under its own filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
    }
}
