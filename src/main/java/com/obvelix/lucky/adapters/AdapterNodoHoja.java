package com.obvelix.lucky.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.obvelix.lucky.models.NodoLista;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations of a group: each row shows the name and the image of one station.
 */
public class AdapterNodoHoja extends RecyclerView.Adapter<AdapterNodoHoja.ViewHolder> {

    private final Context context;
    private final List<NodoLista.NodoHoja> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, NodoLista.NodoHoja obj, int position);
    }

    public AdapterNodoHoja(Context context, RecyclerView view, NodoLista.NodoCategoria category, List<NodoLista.NodoHoja> items) {
        this.context = context;
        this.items = new ArrayList<>(items);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void insertData(List<NodoLista.NodoHoja> items) {
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void resetListData() {
        this.items.clear();
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.nodo_name);
            image = v.findViewById(R.id.nodo_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nodo, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NodoLista.NodoHoja item = items.get(position);
        holder.name.setText(item.name);
        if (item.image != null && !item.image.isEmpty()) {
            Picasso.with(context).load(item.image).placeholder(R.drawable.ic_thumbnail).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.ic_thumbnail);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
