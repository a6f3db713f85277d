package com.obvelix.lucky.adapters;

import android.content.Context;

import com.obvelix.lucky.models.NodoLista;

import java.util.List;

/**
 * The groups of a lista: each row shows the name and the image of one group.
 */
public class AdapterNodoCategory extends AdapterNamedImage<NodoLista.NodoCategoria> {

    public AdapterNodoCategory(Context context, List<NodoLista.NodoCategoria> items) {
        super(context, items);
    }

    @Override
    String nameOf(NodoLista.NodoCategoria item) {
        return item.name;
    }

    @Override
    String imageOf(NodoLista.NodoCategoria item) {
        return item.image;
    }
}
