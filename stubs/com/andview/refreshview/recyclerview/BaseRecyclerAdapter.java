/*
 * Part of the small working replacement for XRefreshView (see XRefreshView): a RecyclerView adapter
 * that puts an optional header view before the subclass's items and an optional load-more footer
 * after them. The subclass counts, creates and binds its items only, at positions without the
 * header; header and footer get holders from getViewHolder and are not bound. In a grid they take
 * a whole row.
 */
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = -1;

    private View headerView;
    private View footerView;
    // Each new header gets a view type of its own, so no holder of an earlier header is reused.
    private int headerType = TYPE_FOOTER;

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public void setCustomLoadMoreView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return footerView;
    }

    /**
     * Inflates the layout as the list's header, replacing any earlier one, and returns it. The list
     * may have no layout manager yet, so the layout's sizes are read as a FrameLayout's.
     */
    public View setHeaderView(int layoutId, RecyclerView recyclerView) {
        headerView = LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, new FrameLayout(recyclerView.getContext()), false);
        headerType--;
        notifyDataSetChanged();
        return headerView;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + getAdapterItemCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return headerType;
        }
        // Every item gets type 0, so the subclass's onCreateViewHolder always receives viewType 0,
        // while the real adapter lets a subclass give item types through an overridable
        // getAdapterItemViewType.
        return footerView != null && position == getItemCount() - 1 ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return getViewHolder(footerView);
        }
        return viewType == headerType ? getViewHolder(headerView) : onCreateViewHolder(parent, viewType, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            onBindViewHolder((VH) holder, position - headerCount(), true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 0 ? 1 : grid.getSpanCount();
                }
            });
        }
    }
}
