/*
 * Lists the stations of one category in a three-column grid, taking them from the category object
 * passed in the intent rather than from a network request. onCreate builds the adapter empty and
 * fills it through loadStations, and pull-to-refresh clears the adapter and feeds it the same
 * in-memory array again. Tapping an item opens ActivityDetailChannel with that item. A
 * push-notification receiver is created in onCreate, registered in onResume and unregistered in
 * onPause, so it only listens while the screen is in the foreground.
 */
package com.obvelix.lucky.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.obvelix.lucky.adapters.AdapterNodoHoja;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.callbacks.CallbackDetailCategory;
import com.obvelix.lucky.fcm.NotificationUtils;
import com.obvelix.lucky.fcm.PushNotificationsBroadcastReceiver;
import com.obvelix.lucky.models.NodoLista;
import com.obvelix.lucky.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class ActivityNodoCategoriaDetail extends AppCompatActivity {

    View contentView;
    BroadcastReceiver pushReceiver;

    private AdapterNodoHoja adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private NodoLista.NodoCategoria category;

    private AdView adView;
    private Call<CallbackDetailCategory> categoryCall = null;

    /**
     * Hides the grid and shows the no-item layout with the "no post found" message; loadStations
     * calls it only when it receives an empty list.
     */
    private void showEmptyState() {
        View lyt_no_item = findViewById(R.id.lyt_no_item);
        TextView tv = findViewById(R.id.no_item_message);
        tv.setText(R.string.no_post_found);
        recyclerView.setVisibility(View.GONE);
        lyt_no_item.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the list to the adapter, then ends the refresh spinner, so the spinner stops on both
     * the first load and a pull-to-refresh; an empty list switches to the empty-state layout.
     */
    private void loadStations(List<NodoLista.NodoHoja> nodos) {

        this.adapter.insertData(nodos);
        stopRefreshing();

        if (nodos.size() == 0) {
            showEmptyState();
        }
    }

    private void stopRefreshing() {
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);

        contentView = findViewById(android.R.id.content);

        adView = findViewById(R.id.adView);
        BannerAds.showBannerAd(adView, this);

        // Every later use of category dereferences it, so the starting intent must carry a
        // serialized category under "key.EXTRA_OBJC".
        this.category = (NodoLista.NodoCategoria) getIntent().getSerializableExtra("key.EXTRA_OBJC");

        this.swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        this.recyclerView = findViewById(R.id.recyclerView);
        // Three columns here; the spacing decoration below is built with the same column count, 3.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        this.recyclerView.addItemDecoration(new SpacesItemDecoration(3, 6, true));
        this.recyclerView.setHasFixedSize(true);

        this.adapter = new AdapterNodoHoja(this, this.recyclerView, this.category, new ArrayList<>());
        this.recyclerView.setAdapter(this.adapter);

        // Copies the category's name onto the clicked item before it goes into the "nodoHoja"
        // extra, so the detail screen receives the category name inside the item.
        this.adapter.setOnItemClickListener((v, obj, pos) -> {
            Intent intent = new Intent(getApplicationContext(), ActivityDetailChannel.class);
            obj.categoryName = this.category.name;
            intent.putExtra("nodoHoja", obj);
            startActivity(intent);
        });

        // Refresh reloads the same stations array already held in the category; it does not fetch
        // anything new, so it only redraws the list.
        this.swipeRefresh.setOnRefreshListener(() -> {
            ActivityNodoCategoriaDetail.this.adapter.resetListData();
            loadStations(Arrays.asList(this.category.stations));
        });


        // First fill of the grid; resetListData is only needed on refresh because the adapter
        // starts with an empty list.
        loadStations(Arrays.asList(category.stations));

        // activate toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(category.name);
        }
        // Only created here; registration happens in onResume so it follows the foreground
        // lifecycle.
        pushReceiver = new PushNotificationsBroadcastReceiver(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the refresh spinner in case the screen is destroyed while a pull-to-refresh is
        // showing.
        stopRefreshing();
        // cancel the pending request to the server
        if (categoryCall != null && categoryCall.isExecuted()) categoryCall.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home behaves like the back key, search opens ActivitySearch, and any other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.search:
                startActivity(new Intent(getApplicationContext(), ActivitySearch.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Pairs with the two registrations in onResume; without it the receiver would keep
        // receiving broadcasts after the screen leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The one receiver is registered for two actions, "registrationComplete" and
        // "pushNotification", each with its own filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // clear the notification area
        NotificationUtils.clearNotifications(getApplicationContext());
    }
}
