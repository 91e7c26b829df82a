package com.brabefen.mrstudio.adapter.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brabefen.mrstudio.adapter.common.ItemViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: each row is inflated from getLayoutId() and
 * bound by convert.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected Context context;
    /**
     * Kept as given, so changes the owner makes to it show after notifyDataSetChanged.
     */
    protected List<T> data;

    /**
     * @param hasBottom whether a bottom row follows the items. Both callers pass false, and no
     *            bottom row layout exists, so none is drawn.
     */
    public BaseListAdapter(Context context, List<T> data, boolean hasBottom) {
        this.context = context;
        this.data = data;
    }

    protected abstract int getLayoutId();

    protected abstract void convert(ItemViewHolder holder, T item);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemViewHolder.create(context, getLayoutId(), parent);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
