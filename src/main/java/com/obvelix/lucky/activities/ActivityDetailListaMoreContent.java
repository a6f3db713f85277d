/*
 * Shows one level of a nested list of groups, taken from the ListaMoreContent in the
 * "key.EXTRA_OBJC" extra. onCreate wires the list, adapter, item clicks and swipe refresh, then
 * calls loadContent. After a 250 ms delay, loadContent either fetches the groups with
 * HttpGetTaskNodoLista or uses the groups already in the extra, and hands them to showItems.
 * showItems fills the adapter, stops the refresh spinner and swaps in the empty view when nothing
 * came back. Tapping a group with stations opens ActivityNodoCategoriaDetail, and tapping one with
 * sub-groups opens another instance of this screen one level deeper.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.obvelix.lucky.R;
import com.obvelix.lucky.adapters.AdapterNodoCategory;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.callbacks.CallbackDetailCategory;
import com.obvelix.lucky.fcm.NotificationUtils;
import com.obvelix.lucky.fcm.PushNotificationsBroadcastReceiver;
import com.obvelix.lucky.models.ListaMoreContent;
import com.obvelix.lucky.models.NodoLista;
import com.obvelix.lucky.utils.HttpGetTaskNodoLista;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class ActivityDetailListaMoreContent extends AppCompatActivity {
  /**
   * Created in onCreate but registered only in onResume and unregistered in onPause, so it
   * receives broadcasts only while this screen is in the foreground.
   */
  BroadcastReceiver pushReceiver;
  View contentView;
  private RecyclerView recyclerView;
  private AdapterNodoCategory adapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private ListaMoreContent listaContent;
  private StaggeredGridLayoutManager layoutManager;
  private AdView adView;
  private Call<CallbackDetailCategory> call = null;
  private int retryCount = 0;
  int spanCount = 1;

  /**
   * Runs on create, on swipe and on retry; it clears the failure text and the empty view first, so
   * a previous error or empty result does not stay on screen while the new data loads.
   */
  private void loadContent() {
    this.showError("");
    this.showNoItem(false);
    (new Handler()).postDelayed(
      () -> {
        // With requestData set, the groups are fetched from listaContent.url; otherwise the groups
        // already carried in the intent extra are shown without a request, as the nested screens
        // opened from a group do.
        if (listaContent.requestData) {
          // The callback passes only the groups of the parsed NodoLista to showItems.
          new HttpGetTaskNodoLista((NodoLista item) -> {
            this.showItems(Arrays.asList(item.groups));
          }, ActivityDetailListaMoreContent.this, listaContent.url, Collections.emptyList(), true).execute();
        } else {
          this.showItems(Arrays.asList(this.listaContent.groups));
        }
      }, 250L
    );
  }

  /**
   * Sets the failure message, keeps the list visible with the failure layout hidden, and points
   * the retry button back at loadContent.
   */
  private void showError(String message) {
    View failedView = this.findViewById(R.id.lyt_failed);
    ((TextView)this.findViewById(R.id.failed_message)).setText(message);
    this.recyclerView.setVisibility(View.VISIBLE);
    failedView.setVisibility(View.GONE);
    this.findViewById(R.id.failed_retry).setOnClickListener((view) -> {
      this.loadContent();
    });
  }

  /**
   * Replaces the adapter's data and ends the swipe spinner. For example, a group array of length 0
   * leaves the adapter empty and calls showNoItem(true), which hides the list.
   */
  private void showItems(List<NodoLista.NodoCategoria> items) {
    this.adapter.setListData(items);
    this.stopRefreshing();
    if (items.size() == 0) {
      this.showNoItem(true);
    }
  }

  /**
   * Toggles between the list and the no-item layout, so exactly one of the two is visible after
   * each call.
   */
  private void showNoItem(boolean show) {
    View noItemView = this.findViewById(R.id.lyt_no_item);
    ((TextView)this.findViewById(R.id.no_item_message)).setText(R.string.no_post_found);
    if (show) {
      this.recyclerView.setVisibility(View.GONE);
      noItemView.setVisibility(View.VISIBLE);
    } else {
      this.recyclerView.setVisibility(View.VISIBLE);
      noItemView.setVisibility(View.GONE);
    }
  }

  private void stopRefreshing() {
    this.swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lista_more_content_details);
    contentView = findViewById(android.R.id.content);
    adView = findViewById(R.id.adView);
    BannerAds.showBannerAd(adView, this);
    // Later code reads requestData, url, groups and nombre from this object without a null check,
    // so the screen must be started with this extra set.
    listaContent = (ListaMoreContent) getIntent().getSerializableExtra("key.EXTRA_OBJC");
    swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
    recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);

    // linear layout mode
    layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    // specify an adapter
    adapter = new AdapterNodoCategory(ActivityDetailListaMoreContent.this, new ArrayList<>());
    recyclerView.setAdapter(adapter);

    // Stations are checked first, so an item with both stations and groups opens the station
    // detail; an item with neither does nothing.
    adapter.setOnItemClickListener((view, obj, position) -> {
      if (null != obj.stations) {
        Intent intent = new Intent(ActivityDetailListaMoreContent.this, ActivityNodoCategoriaDetail.class);
        intent.putExtra("key.EXTRA_OBJC", obj);
        startActivity(intent);
      } else if (null != obj.groups) {
        // The child screen's title chains names, e.g. nombre "Sports" and item "Football" give
        // "Sports > Football". Because requestData is false, the child shows obj.groups without
        // making a request.
        ListaMoreContent listaContentItem = new ListaMoreContent(
          listaContent.nombre + " > " + obj.name,
          listaContent.titulo,
          listaContent.url,
          listaContent.urlImage,
          false,
          obj.groups
        );
        Intent intent = new Intent(ActivityDetailListaMoreContent.this, ActivityDetailListaMoreContent.class);
        intent.putExtra("key.EXTRA_OBJC", listaContentItem);
        startActivity(intent);
      }
    });

    // on swipe list
    swipeRefreshLayout.setOnRefreshListener(
      () -> {
        // Clears the old rows before reloading, so stale entries are not shown while the new data
        // arrives.
        adapter.resetListData();
        loadContent();
      }
    );

    loadContent();

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      // On nested screens nombre holds the whole breadcrumb built when the parent item was
      // clicked.
      getSupportActionBar().setTitle(this.listaContent.nombre);
    }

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
    this.stopRefreshing();
    // Only a call that has already been executed is cancelled.
    if (this.call != null && this.call.isExecuted()) {
      this.call.cancel();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.onBackPressed();
        return true;
      case R.id.search:
        startActivity(new Intent(getApplicationContext(), ActivitySearch.class));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The same receiver is registered under two actions; a single unregister in onPause removes
    // both.
    LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
    LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
    // Any notifications on display are cleared every time the screen comes back to the foreground.
    NotificationUtils.clearNotifications(getApplicationContext());
  }
}
