/*
 * Base RecyclerView adapter that holds the item list, a context and the RecyclerView it serves,
 * and turns clicks into item positions. Subclasses that set the adapter as a view's click listener
 * get those clicks translated into the view's adapter position, which goes to the registered
 * OnItemClickListener.
 */
package com.galvizo.babygrowth.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView.Adapter的扩展类，添加了监听器
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, ViewGroup parent, int position);
    }

    protected List<T> items;
    protected Context context;
    protected OnItemClickListener listener;
    protected RecyclerView recyclerView;

    public BaseRecyclerAdapter(RecyclerView recyclerView, Context context, List<T> items) {
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so an adapter built with null shows an empty list.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view without a
            // valid position. That value is passed to the listener unchanged.
            int pos = recyclerView.getChildAdapterPosition(v);
            listener.onItemClick(v, recyclerView, pos);
        }
    }
}
