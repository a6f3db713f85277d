/*
 * Turns the one-time Firebase read of "listas" into ListaMoreContent items for
 * ListaMoreContentFragment, or shows that fragment's error layout. Each child's value is taken as
 * a map holding the "url", "nombre", "url_image" and "titulo" strings. Both callbacks return early
 * once the fragment is no longer added, since getString and the views need it attached.
 */
package com.obvelix.lucky.fragments;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvelix.lucky.R;
import com.obvelix.lucky.models.ListaMoreContent;
import com.obvelix.lucky.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ListaMoreContentListener implements ValueEventListener {

    final ListaMoreContentFragment fragment;

    ListaMoreContentListener(ListaMoreContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A fragment left before the read answered has no views or resources to update.
        if (!fragment.isAdded()) return;

        Object object = dataSnapshot.getValue();
        List<ListaMoreContent> listaMoreContentList = new ArrayList<>();

        ListaMoreContent listaMoreContent;

        // A null value, as for a node holding no data, leads to the error layout rather than the
        // empty state.
        if (object != null && ((HashMap) object).values() != null) {
            // Only the children's values are kept and their keys are dropped. The list follows
            // HashMap iteration order.
            List<HashMap> datas = new ArrayList<HashMap>(((HashMap) dataSnapshot.getValue()).values());

            for (HashMap data : datas) {
                // Each field is cast to String; a missing field gives null, and a value of another
                // type throws ClassCastException.
                String url = (String) data.get("url");
                String nombre = (String) data.get("nombre");
                String url_image = (String) data.get("url_image");
                String titulo = (String) data.get("titulo");
                listaMoreContent = new ListaMoreContent(nombre, titulo, url, url_image, true, null);
                listaMoreContentList.add(listaMoreContent);
            }

            // The list is handed over before the spinner stops, so the grid is filled when the
            // spinner disappears.
            fragment.adapter.setListData(listaMoreContentList);

            fragment.showRefreshing(false);
            if (listaMoreContentList.size() == 0) {
                fragment.showEmptyState(true);
            }
        } else {
            fragment.showRefreshing(false);
            fragment.showError(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));
        }

    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A read that is cancelled after the fragment has left is dropped, like a late
        // onDataChange.
        if (!fragment.isAdded()) return;
        fragment.showRefreshing(false);
        fragment.showError(true, fragment.getString(NetworkCheck.isConnect(fragment.getActivity()) ? R.string.failed_text : R.string.no_internet_text));

    }

}
