// Stand-in for com.aspsine.irecyclerview.WrapperAdapter (IRecyclerView library), written from the
// app's calls: puts IRecyclerView's four fixed views around the app's adapter.
package com.aspsine.irecyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Positions: 0 refresh header, 1 header container, 2..n+1 the wrapped adapter's items,
 * n+2 footer container, n+3 load-more footer.
 */
class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int HEADER = Integer.MIN_VALUE + 1;
    private static final int FOOTER = Integer.MAX_VALUE - 1;
    private static final int LOAD_MORE_FOOTER = Integer.MAX_VALUE;

    private final RecyclerView.Adapter adapter;
    private final View refreshHeaderContainer;
    private final View headerContainer;
    private final View footerContainer;
    private final View loadMoreFooterContainer;

    WrapperAdapter(RecyclerView.Adapter adapter, View refreshHeaderContainer, View headerContainer, View footerContainer, View loadMoreFooterContainer) {
        this.adapter = adapter;
        this.refreshHeaderContainer = refreshHeaderContainer;
        this.headerContainer = headerContainer;
        this.footerContainer = footerContainer;
        this.loadMoreFooterContainer = loadMoreFooterContainer;
        // Changes reported by the wrapped adapter are passed on shifted by the two leading views.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 2, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + 2, toPosition + 2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return REFRESH_HEADER;
        } else if (position == 1) {
            return HEADER;
        } else if (position == getItemCount() - 2) {
            return FOOTER;
        } else if (position == getItemCount() - 1) {
            return LOAD_MORE_FOOTER;
        }
        return adapter.getItemViewType(position - 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case REFRESH_HEADER:
                return new FixedViewHolder(refreshHeaderContainer);
            case HEADER:
                return new FixedViewHolder(headerContainer);
            case FOOTER:
                return new FixedViewHolder(footerContainer);
            case LOAD_MORE_FOOTER:
                return new FixedViewHolder(loadMoreFooterContainer);
            default:
                return adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixedViewHolder)) {
            adapter.onBindViewHolder(holder, position - 2);
        }
    }

    /**
     * Only staggered grids get full-span fixed views here; the library's adapter also makes them
     * span a whole GridLayoutManager row.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // In a staggered grid the fixed views span all columns.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (holder instanceof FixedViewHolder && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
