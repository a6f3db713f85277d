package com.obvelix.lucky.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.obvelix.lucky.models.NodoLista;

import java.util.List;

/**
 * The stations of a group: each row shows the name and the image of one station.
 */
public class AdapterNodoHoja extends AdapterNamedImage<NodoLista.NodoHoja> {

    public AdapterNodoHoja(Context context, RecyclerView view, NodoLista.NodoCategoria category, List<NodoLista.NodoHoja> items) {
        super(context, items);
    }

    @Override
    String nameOf(NodoLista.NodoHoja item) {
        return item.name;
    }

    @Override
    String imageOf(NodoLista.NodoHoja item) {
        return item.image;
    }
}
