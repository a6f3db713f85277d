package com.obvelix.lucky.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.obvelix.lucky.models.ListaMoreContent;

import java.util.List;

/**
 * The grid of the "listas" node: each row shows the name and the image of one lista.
 */
public class AdapterListaMoreContent extends AdapterNamedImage<ListaMoreContent> {

    public interface OnItemClickListener extends AdapterNamedImage.OnItemClickListener<ListaMoreContent> {
    }

    public AdapterListaMoreContent(Context context, RecyclerView view, List<ListaMoreContent> items) {
        super(context, items);
    }

    @Override
    String nameOf(ListaMoreContent item) {
        return item.nombre;
    }

    @Override
    String imageOf(ListaMoreContent item) {
        return item.urlImage;
    }
}
