/*
 * Shows a three-column grid of lists read from the "listas" node of a Firebase Realtime Database,
 * with swipe-to-refresh and a retry button. loadData hides the error and empty layouts and shows
 * the spinner. After 250 ms it starts a single read ordered by the "nombre" child.
 * ListaMoreContentListener then hands the adapter the whole list or shows the error layout. There
 * is no paging, so each load reads the entire node. onCreateView builds the views and starts the
 * first load, and every show method depends on it having run.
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

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.ActivityDetailListaMoreContent;
import com.obvelix.lucky.adapters.AdapterListaMoreContent;
import com.obvelix.lucky.models.ListaMoreContent;
import com.obvelix.lucky.utils.SpacesItemDecoration;

import java.util.ArrayList;

public final class ListaMoreContentFragment extends Fragment {

    /**
     * Package-visible so ListaMoreContentListener can hand it the list it builds.
     */
    AdapterListaMoreContent adapter;

    private View rootView;
    private View contentView = null;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private final Handler handler = new Handler();
    int page = 1;

    public ListaMoreContentFragment() {
    }

    /**
     * Unlike the channel screen, every call shows the pull-to-refresh spinner, since each load
     * fetches everything.
     */
    private void loadData() {
        showError(false, "");
        showRefreshing(true);
        showEmptyState(false);

        // This Handler posts to the thread that made the fragment (the main thread), so the read
        // and its result handling run there.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Uses the database at the URL held in the firebase_database_url string resource
                // rather than the app's default instance.
                FirebaseDatabase database = FirebaseDatabase.getInstance(getResources().getString(R.string.firebase_database_url));
                DatabaseReference myRef = database.getReference("listas");
                // A single-value listener fires once with the current data, or once in
                // onCancelled, and is then removed, so repeated loads do not stack live listeners.
                myRef.orderByChild("nombre").addListenerForSingleValueEvent(new ListaMoreContentListener(ListaMoreContentFragment.this));

            }
        }, 250);
    }


    /**
     * The empty-state message is rewritten on every call, because the same layout ids are shared
     * with the channel screen.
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
        // Retry repeats the full read; the listener is set again each time showError runs.
        rootView.findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Showing is posted to the layout's queue, while hiding applies at once; both are skipped
     * until onCreateView sets refreshLayout.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same fragment_recent layout as ChannelFragment, which is why the view ids
        // match that screen.
        rootView = inflater.inflate(R.layout.fragment_recent, null);
        contentView = getActivity().findViewById(R.id.lyt_content);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        recyclerView = rootView.findViewById(R.id.recyclerViewHome);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(3, 6, true));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        adapter = new AdapterListaMoreContent(getActivity(), recyclerView, new ArrayList<ListaMoreContent>());
        recyclerView.setAdapter(adapter);

        // on item list clicked
        adapter.setOnItemClickListener(new AdapterListaMoreContent.OnItemClickListener() {
            @Override
            public void onItemClick(View v, ListaMoreContent obj, int position) {
                Intent intent = new Intent(getActivity(), ActivityDetailListaMoreContent.class);
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
        });

        // on swipe list
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is cleared before the new read, so the grid stays empty until the
                // data comes back.
                adapter.resetListData();
                loadData();
            }
        });

        loadData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing here stops a read already in flight; the listener's isAdded checks cover that
        // case.
        showRefreshing(false);
        // A load still waiting for its delay is dropped with the fragment.
        handler.removeCallbacksAndMessages(null);
    }

}
