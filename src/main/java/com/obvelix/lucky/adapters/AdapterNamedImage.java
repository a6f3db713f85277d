/*
 * Binds a list of items to rows that each show a name and an image, and leaves subclasses only to
 * say which field holds the name and which holds the image URL. The adapter keeps its own copy of
 * the list, so later changes to a list passed in do not reach the rows. setListData replaces that
 * copy, insertData appends to it and resetListData empties it. Each bind loads the image with
 * Picasso, or shows the thumbnail when there is no URL, and sends taps to the listener if one is
 * set.
 */
package com.obvelix.lucky.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows that show the name and the image of one item: the listas, their groups and their stations.
 */
public abstract class AdapterNamedImage<T> extends RecyclerView.Adapter<AdapterNamedImage.ViewHolder> {

    private final Context context;
    private List<T> items;
    private OnItemClickListener<T> onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T obj, int position);
    }

    AdapterNamedImage(Context context, List<T> items) {
        this.context = context;
        // Copied into a new ArrayList, which is also what lets insertData append to it.
        this.items = new ArrayList<>(items);
    }

    abstract String nameOf(T item);

    abstract String imageOf(T item);

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setListData(List<T> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void insertData(List<T> items) {
        int start = this.items.size();
        this.items.addAll(items);
        // Only the appended range is announced, starting at the old size: 5 rows plus 3 new ones
        // notifies positions 5 to 7.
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
        final T item = items.get(position);
        holder.name.setText(nameOf(item));
        String image = imageOf(item);
        // A null or empty URL gets the thumbnail set directly, which also replaces any picture
        // left on a recycled row.
        if (image != null && !image.isEmpty()) {
            Picasso.with(context).load(image).placeholder(R.drawable.ic_thumbnail).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.ic_thumbnail);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives taps.
                if (onItemClickListener != null) {
                    // Passes the holder's current position, which can differ from the bound one
                    // after later inserts.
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
