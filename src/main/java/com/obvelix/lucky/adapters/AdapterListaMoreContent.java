package com.obvelix.lucky.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.obvelix.lucky.models.ListaMoreContent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the "listas" node: each row shows the name and the image of one lista.
 */
public class AdapterListaMoreContent extends RecyclerView.Adapter<AdapterListaMoreContent.ViewHolder> {

    private final Context context;
    private List<ListaMoreContent> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ListaMoreContent obj, int position);
    }

    public AdapterListaMoreContent(Context context, RecyclerView view, List<ListaMoreContent> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setListData(List<ListaMoreContent> items) {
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
            name = v.findViewById(R.id.lista_name);
            image = v.findViewById(R.id.lista_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_more_content, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ListaMoreContent item = items.get(position);
        holder.name.setText(item.nombre);
        if (item.urlImage != null && !item.urlImage.isEmpty()) {
            Picasso.with(context).load(item.urlImage).placeholder(R.drawable.ic_thumbnail).into(holder.image);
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
