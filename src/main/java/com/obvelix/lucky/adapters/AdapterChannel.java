/*
 * Binds a mixed list to a channel grid: ordinary channels, native-ad entries, and null entries
 * that stand for the loading footer. getItemViewType picks the row kind from each entry. The
 * constructor installs a span lookup so ads and the footer fill a whole grid line, plus a scroll
 * listener that calls OnLoadMoreListener when the last row is visible. The loading flag ties these
 * together: setLoading adds the footer and sets the flag, while setLoaded and insertData remove
 * the footer and clear it, so the listener fires once each time the end is reached.
 */
package com.obvelix.lucky.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.MyApplication;
import com.obvelix.lucky.ads.nativeads.NativeAdObject;
import com.obvelix.lucky.models.Channel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The channel grid: channel rows, native-ad rows and a loading footer (a null item). Scrolling to
 * the end asks the OnLoadMoreListener for the next page of 100 channels.
 */
public class AdapterChannel extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_PROG = 0;
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_AD = 2;

    private List<Channel> items;
    private Context ctx;
    /**
     * True from a load-more call or setLoading until setLoaded, insertData or resetListData; while
     * it is true, the scroll listener does not ask again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener = null;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Channel obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    /**
     * The RecyclerView's layout manager must be set before this, since only the manager present
     * now gets the span lookup and scroll listener.
     */
    public AdapterChannel(Context context, RecyclerView view, List<Channel> items) {
        this.items = items;
        ctx = context;
        lastItemViewDetector(view);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView channel_name;
        public TextView channel_category;
        public ImageView channel_image;

        public OriginalViewHolder(View v) {
            super(v);
            channel_name = v.findViewById(R.id.channel_name);
            channel_category = v.findViewById(R.id.channel_category);
            channel_image = v.findViewById(R.id.channel_image);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public TextView ad_title;
        public TextView ad_description;
        public ImageView ad_icon;
        public Button ad_call_to_action;

        public AdViewHolder(View v) {
            super(v);
            ad_title = v.findViewById(R.id.ad_title);
            ad_description = v.findViewById(R.id.ad_description);
            ad_icon = v.findViewById(R.id.ad_icon);
            ad_call_to_action = v.findViewById(R.id.ad_call_to_action);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_ITEM) {
            return new OriginalViewHolder(inflater.inflate(R.layout.item_channel, parent, false));
        } else if (viewType == VIEW_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.item_channel_native_ad, parent, false));
        } else {
            return new ProgressViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            // The channel and position captured at bind time are what the click listener receives.
            final Channel c = items.get(position);
            OriginalViewHolder vItem = (OriginalViewHolder) holder;

            vItem.channel_name.setText(c.channel_name);
            vItem.channel_category.setText(c.category_name);

            String url;
            // YouTube channels use YouTube's medium thumbnail for video_id; other channels load
            // channel_image from the panel's upload folder.
            if ("YOUTUBE".equals(c.channel_type)) {
                url = "https://img.youtube.com/vi/" + c.video_id + "/mqdefault.jpg";
            } else {
                url = MyApplication.getInstance().getConfigPanel().getUrlPanel() + "/upload/" + c.channel_image;
            }
            Picasso.with(ctx).load(url).placeholder(R.drawable.ic_thumbnail).into(vItem.channel_image);

            vItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, c, position);
                    }
                }
            });
        } else if (holder instanceof AdViewHolder) {
            // The cast holds because getItemViewType gives VIEW_AD only for NativeAdObject
            // entries.
            NativeAdObject ad = (NativeAdObject) items.get(position);
            AdViewHolder vAd = (AdViewHolder) holder;
            vAd.ad_title.setText(ad.getTitle());
            vAd.ad_description.setText(ad.getDescription());
            vAd.ad_call_to_action.setText(ad.getCallToAction());
            // The icon is hidden when the ad has none, so a recycled row does not keep an old
            // icon.
            if (ad.getIcon() != null) {
                vAd.ad_icon.setImageDrawable(ad.getIcon());
                vAd.ad_icon.setVisibility(View.VISIBLE);
            } else {
                vAd.ad_icon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the progress footer, a NativeAdObject is an ad, and anything else is a
        // channel.
        Channel item = items.get(position);
        if (item == null) {
            return VIEW_PROG;
        }
        return item instanceof NativeAdObject ? VIEW_AD : VIEW_ITEM;
    }

    /**
     * The number of channels, without the ads and the loading footer.
     */
    public int getItemChannelCount() {
        // Used for paging so extras do not skew the page count: 100 channels, 1 ad and the footer
        // count as 100.
        int count = 0;
        for (Channel item : items) {
            if (item != null && !(item instanceof NativeAdObject)) count++;
        }
        return count;
    }

    /**
     * Appends channels and ads; the loading footer goes first.
     */
    public void insertData(List items) {
        // The footer is removed first, so positionStart is the index just after the last real
        // entry.
        setLoaded();
        int positionStart = getItemCount();
        int itemCount = items.size();
        // The untyped list lets ads and channels be appended together.
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void setLoaded() {
        loading = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void setLoading() {
        loading = true;
        // A footer is added only when the list is empty or its last entry is not already one, so
        // repeated calls leave a single footer.
        if (getItemCount() == 0 || items.get(getItemCount() - 1) != null) {
            this.items.add(null);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void resetListData() {
        // Also clears the flag so scrolling can trigger load-more on the new list.
        loading = false;
        this.items.clear();
        notifyDataSetChanged();
    }

    private void lastItemViewDetector(RecyclerView recyclerView) {
        // GridLayoutManager extends LinearLayoutManager, so for a grid both this block and the
        // next one run.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // the ads and the footer take a whole line of the grid
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A channel takes one column; with span count 3, an ad or the footer takes all
                    // 3.
                    return getItemViewType(position) == VIEW_ITEM ? 1 : layoutManager.getSpanCount();
                }
            });
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Fires when the last entry is visible and no load is pending. The flag is set
                    // before the call so further scroll events do not call again.
                    if (!loading && lastPos >= getItemCount() - 1 && onLoadMoreListener != null) {
                        loading = true;
                        // The argument is the number of whole pages of 100 shown: 250 channels
                        // gives 2, and 99 gives 0.
                        onLoadMoreListener.onLoadMore(getItemChannelCount() / 100);
                    }
                }
            });
        }
    }
}
