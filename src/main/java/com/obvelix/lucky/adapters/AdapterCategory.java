/*
 * Binds a list of categories to the category grid. Each row shows the name and an image loaded
 * with Picasso from the panel URL's upload folder, and a tap goes to the listener if one is set.
 * The list is the one passed in, so insertData and resetListData change it in place and notify the
 * grid.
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
import com.obvelix.lucky.activities.MyApplication;
import com.obvelix.lucky.models.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The category grid: name and image (from the panel's upload folder) of each category.
 */
public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {

    private final Context context;
    private final List<Category> items;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Category obj, int position);
    }

    public AdapterCategory(Context context, List<Category> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView categoryName;
        final ImageView categoryImage;

        ViewHolder(View v) {
            super(v);
            categoryName = v.findViewById(R.id.category_name);
            categoryImage = v.findViewById(R.id.category_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The category and position are captured here, so a click reports the position held at
        // bind time.
        final Category category = items.get(position);
        holder.categoryName.setText(category.category_name);
        // The image URL is the panel URL, then "/upload/", then the category's image name; a
        // placeholder shows until it loads.
        Picasso.with(context)
                .load(MyApplication.getInstance().getConfigPanel().getUrlPanel() + "/upload/" + category.category_image)
                .placeholder(R.drawable.ic_thumbnail)
                .into(holder.categoryImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, category, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void insertData(List<Category> list) {
        // The inserted range starts at the old size: with 5 items and 3 new ones, positions 5 to 7
        // are announced.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void resetListData() {
        // The whole grid is redrawn after the list is cleared.
        items.clear();
        notifyDataSetChanged();
    }
}
