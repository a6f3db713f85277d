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
 * The groups of a lista: each row shows the name and the image of one group.
 */
public class AdapterNodoCategory extends RecyclerView.Adapter<AdapterNodoCategory.ViewHolder> {

    private final Context context;
    private List<NodoLista.NodoCategoria> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, NodoLista.NodoCategoria obj, int position);
    }

    public AdapterNodoCategory(Context context, List<NodoLista.NodoCategoria> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setListData(List<NodoLista.NodoCategoria> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void resetListData() {
        this.items = new ArrayList<>();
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
        final NodoLista.NodoCategoria item = items.get(position);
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
