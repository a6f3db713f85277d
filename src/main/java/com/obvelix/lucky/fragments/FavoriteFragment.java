/*
 * Shows the favourite channels from the local DatabaseHandlerFavorite in a three-column grid,
 * under the screen's own toolbar, which is wired to the activity's drawer. onCreateView builds the
 * views, the adapter and the database handler. onResume, which always follows it and also runs
 * each time the screen returns, reads the rows again, refills the adapter and switches to the
 * empty layout when there are none. A tap opens the channel detail screen with the Channel as a
 * Serializable extra.
 */
package com.obvelix.lucky.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.ActivityDetailChannel;
import com.obvelix.lucky.activities.MainActivity;
import com.obvelix.lucky.adapters.AdapterChannel;
import com.obvelix.lucky.databases.DatabaseHandlerFavorite;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels stored as favourites, read again each time the screen comes back into view.
 */
public final class FavoriteFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private AdapterChannel adapter;
    /**
     * Built in onCreateView, which runs before onResume, so loadData always finds it set.
     */
    private DatabaseHandlerFavorite favoriteDb;

    public FavoriteFragment() {
    }

    /**
     * Sets the no-favourite message on each call, then shows either the grid or the no-item
     * layout.
     */
    private void showEmptyState(boolean show) {
        View lyt_no_item = rootView.findViewById(R.id.lyt_no_item);
        ((TextView) rootView.findViewById(R.id.no_item_message)).setText(R.string.no_favorite_found);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is reset before the rows just read are inserted, so the grid follows the
     * database as it stands at this resume. Zero rows switch to the empty layout.
     */
    private void loadData() {
        List<Channel> data = favoriteDb.getAllData();
        adapter.resetListData();
        adapter.insertData(data);
        showEmptyState(data.size() == 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        // The activity is cast to AppCompatActivity and to MainActivity here, so this fragment can
        // only be hosted by a MainActivity.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_favorite);
        }
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        // Built on the application context rather than the activity.
        favoriteDb = new DatabaseHandlerFavorite(getActivity().getApplicationContext());

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Three columns; the decoration gets the same count of 3 and a 6-pixel spacing.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(3, 6, true));
        recyclerView.setHasFixedSize(true);

        adapter = new AdapterChannel(getActivity(), recyclerView, new ArrayList<Channel>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterChannel.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Channel obj, int position) {
                Intent intent = new Intent(getActivity(), ActivityDetailChannel.class);
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
        });

        // Every favourite is already in the grid, so there is never a next page.
        adapter.setOnLoadMoreListener(new AdapterChannel.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                adapter.setLoaded();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView picks up favourites added or removed on other
        // screens when the user comes back.
        loadData();
    }

}
