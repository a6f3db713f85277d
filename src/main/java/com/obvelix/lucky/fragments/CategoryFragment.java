/*
 * Loads the categories with one request and shows them in a two-column grid. A tap on a category
 * opens the category details screen. loadData clears the error and empty layouts, turns the
 * spinner on, and enqueues the call 250 ms later. The answer either fills the adapter or goes to
 * onFailRequest, which picks its message from the current connection. reload (also run by
 * swipe-to-refresh) and onDestroy both act on the shared callbackCall: they cancel it once it has
 * been enqueued, so a stale answer never reaches the views.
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
import com.obvelix.lucky.activities.ActivityCategoryDetails;
import com.obvelix.lucky.adapters.AdapterCategory;
import com.obvelix.lucky.callbacks.CallbackCategories;
import com.obvelix.lucky.controlparental.SetControlParentalHandler;
import com.obvelix.lucky.models.Category;
import com.obvelix.lucky.rests.RestAdapter;
import com.obvelix.lucky.utils.NetworkCheck;
import com.obvelix.lucky.utils.SpacesItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The panel's categories in a grid, all in one request. Tapping one lists its channels.
 */
public final class CategoryFragment extends Fragment {

    /**
     * Created in onCreateView; loadData's callback and reload use it, so both depend on
     * onCreateView having run first.
     */
    AdapterCategory adapter;

    /**
     * Inflated in onCreateView; showEmptyState and showError look up their views in it on every
     * call.
     */
    View rootView;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private final Handler handler = new Handler();
    /**
     * The latest categories request; null until the first delayed load runs. It is replaced on
     * each load, because a Retrofit Call can run only once.
     */
    private Call<CallbackCategories> callbackCall = null;

    public CategoryFragment() {
    }

    /**
     * Hiding both layouts first means a retry starts from a visible grid with the spinner on,
     * whatever the previous outcome was.
     */
    private void loadData() {
        showError(false, "");
        showEmptyState(false);
        showRefreshing(true);

        handler.postDelayed(new Runnable() {
            // Runs on the main thread after the delay. The parental parameter is 1 when parental
            // control is on or the fragment has no activity any more, and 0 otherwise.
            public void run() {
                // Parental flag sent as ChannelFragment sends it.
                callbackCall = RestAdapter.createAPI(getActivity()).getAllCategories(!(getActivity() == null ? true : SetControlParentalHandler.getInstance().isActivated(getActivity().getApplicationContext())) ? 0 : 1);
                callbackCall.enqueue(new Callback<CallbackCategories>() {
                    @Override
                    public void onResponse(Call<CallbackCategories> call, Response<CallbackCategories> response) {
                        CallbackCategories resp = response.body();
                        // Retrofit gives a null body for an unsuccessful HTTP code, so both that
                        // case and any status other than "ok" are handled as a failure.
                        if (resp != null && resp.status.equals("ok")) {
                            adapter.insertData(resp.categories);
                            showRefreshing(false);
                            // A valid but empty list shows the no-category layout rather than an
                            // error.
                            if (resp.categories.size() == 0) {
                                showEmptyState(true);
                            }
                        } else {
                            onFailRequest();
                        }
                    }

                    @Override
                    public void onFailure(Call<CallbackCategories> call, Throwable t) {
                        t.printStackTrace();
                        // A call cancelled by refresh or onDestroy leaves the views alone.
                        if (!call.isCanceled()) {
                            onFailRequest();
                        }
                    }
                });
            }
        }, 250);
    }

    /**
     * A connected network means the server or its answer failed, so failed_text is shown; with no
     * connection, no_internet_text is shown.
     */
    private void onFailRequest() {
        showRefreshing(false);
        showError(true, getString(NetworkCheck.isConnect(getActivity()) ? R.string.failed_text : R.string.no_internet_text));
    }

    /**
     * Sets the message text on each call, then shows either the grid or the no-item layout, never
     * both.
     */
    void showEmptyState(boolean show) {
        View lyt_no_conten = rootView.findViewById(R.id.lyt_no_item_home);
        ((TextView) rootView.findViewById(R.id.no_item_message)).setText(R.string.no_category_found);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_conten.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_conten.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way for the failure layout. The retry listener is set again on each call; it
     * runs loadData, which calls back here with show false.
     */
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
        rootView.findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Turning the spinner on is posted to the layout's message queue instead of being applied at
     * once; turning it off is immediate. Both branches are null-safe because onDestroy also calls
     * this.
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

    /**
     * Clears the grid and asks again, e.g. after the parental control changed.
     */
    public void reload() {
        // isExecuted is true once enqueue has run. Cancelling makes Retrofit call onFailure with
        // isCanceled true, which leaves the views untouched.
        if (callbackCall != null && callbackCall.isExecuted()) callbackCall.cancel();
        adapter.resetListData();
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent, null);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        recyclerView = rootView.findViewById(R.id.recyclerViewHome);
        // The decoration below must get the same span count (2), or its column arithmetic would
        // not match the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The spacing is in pixels: 6 between the cells and around the outer edges.
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 6, true));
        recyclerView.setHasFixedSize(true);

        adapter = new AdapterCategory(getActivity(), new ArrayList<Category>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterCategory.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Category obj, int position) {
                Intent intent = new Intent(getActivity(), ActivityCategoryDetails.class);
                // Category is Serializable, so the whole object fits into the extra.
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Starts the first load; the request itself goes out 250 ms later from the handler.
        loadData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showRefreshing(false);
        // A load still waiting for its delay is dropped with the fragment.
        handler.removeCallbacksAndMessages(null);
        // Then the call already in flight, if any, is cancelled, so its callbacks do not touch
        // views that are going away.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

}
