/*
 * Searches channels by text and shows up to 100 results in a three-column grid. The search button
 * and the keyboard's search action both call searchAction. It cancels the previous request, clears
 * the grid and sends one request, whose answer fills the adapter or shows the failure panel. The
 * failure panel's retry runs searchAction again, so it reads the field's current text. Paging is
 * off: load-more only clears the adapter's loading flag.
 */
package com.obvelix.lucky.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelix.lucky.R;
import com.obvelix.lucky.adapters.AdapterChannel;
import com.obvelix.lucky.callbacks.CallbackChannel;
import com.obvelix.lucky.controlparental.SetControlParentalHandler;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.rests.RestAdapter;
import com.obvelix.lucky.utils.NetworkCheck;
import com.obvelix.lucky.utils.SpacesItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches the panel's channels by name (up to 100 results, parental flag as in the channel list).
 */
public class ActivitySearch extends AppCompatActivity {

    private EditText searchField;
    private RecyclerView recyclerView;
    private View progressBar;
    private AdapterChannel adapter;
    /**
     * The search in flight; cancelled when a new search starts and in onDestroy.
     */
    private Call<CallbackChannel> callbackCall = null;

    /**
     * An empty query is refused with a message and sends nothing.
     */
    private void searchAction() {
        // Trimmed, so a query of only spaces counts as empty.
        final String query = searchField.getText().toString().trim();
        if (query.isEmpty()) {
            Toast.makeText(this, R.string.search_empty_query, Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden before the request so the grid is visible for the results.
        hideKeyboard();
        // Cancelling before the reset means an older answer cannot add its channels to the new
        // search's results.
        if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
        adapter.resetListData();
        // Both panels are hidden and the grid shown before the progress bar appears.
        showError(false, "");
        showEmptyState(false);
        progressBar.setVisibility(View.VISIBLE);

        // 1 when parental control is on and 0 otherwise, sent with the query and the limit of 100.
        int parental = SetControlParentalHandler.getInstance().isActivated(getApplicationContext()) ? 1 : 0;
        callbackCall = RestAdapter.createAPI(this).getSearchPosts(query, 100, parental);
        callbackCall.enqueue(new Callback<CallbackChannel>() {
            @Override
            public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                CallbackChannel resp = response.body();
                // Hidden for every answer, good or bad, before deciding what to show.
                progressBar.setVisibility(View.GONE);
                if (resp != null && resp.status.equals("ok")) {
                    adapter.insertData(resp.posts);
                    // No match shows the no-result panel in place of the grid.
                    if (resp.posts.size() == 0) {
                        showEmptyState(true);
                    }
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackChannel> call, Throwable t) {
                t.printStackTrace();
                // A search replaced by a newer one, or cancelled in onDestroy, leaves the views alone.
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.GONE);
                    onFailRequest();
                }
            }
        });
    }

    /**
     * The message is failed_text when there is a connection and no_internet_text otherwise.
     */
    private void onFailRequest() {
        showError(true, getString(NetworkCheck.isConnect(this) ? R.string.failed_text : R.string.no_internet_text));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case hiding is skipped.
        if (imm != null) imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    private void showEmptyState(boolean show) {
        View lyt_no_item = findViewById(R.id.lyt_no_item);
        ((TextView) findViewById(R.id.no_item_message)).setText(R.string.no_search_result);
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
        // Set again on each call. Retry repeats the whole search, including the empty-query check.
        findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchAction();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }

        progressBar = findViewById(R.id.progress_bar);
        searchField = findViewById(R.id.et_search);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions lets the
                // field handle them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAction();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAction();
            }
        });

        // The layout manager must be set before the adapter is built, since the adapter's
        // constructor reads it.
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

        // Every result comes in one request, so there is never a next page.
        adapter.setOnLoadMoreListener(new AdapterChannel.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                adapter.setLoaded();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the callback from touching the views after the screen is gone.
        if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
    }
}
