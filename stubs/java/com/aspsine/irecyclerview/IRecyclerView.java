// Stand-in for com.aspsine.irecyclerview.IRecyclerView (IRecyclerView library), written from the
// app's calls: a RecyclerView with pull-to-refresh at the top, load-more at the end and footer views.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class IRecyclerView extends RecyclerView {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_PULLING = 1;
    private static final int STATUS_REFRESHING = 2;

    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private int status = STATUS_DEFAULT;
    private boolean autoRefreshing;
    private boolean loadMoreFired;
    private float lastTouchY;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private View refreshHeaderView;
    private RefreshTrigger refreshTrigger;

    // Adapter positions 0 and 1, and the last two: see WrapperAdapter.
    private FrameLayout refreshHeaderContainer;
    private LinearLayout headerViewContainer;
    private LinearLayout footerViewContainer;
    private FrameLayout loadMoreFooterContainer;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView);
        refreshEnabled = a.getBoolean(R.styleable.IRecyclerView_refreshEnabled, false);
        loadMoreEnabled = a.getBoolean(R.styleable.IRecyclerView_loadMoreEnabled, false);
        a.recycle();

        refreshHeaderContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The header keeps its own height; the container's height is how far it is pulled.
                for (int i = 0; i < getChildCount(); i++) {
                    measureChild(getChildAt(i), widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            }
        };
        refreshHeaderContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerViewContainer = new LinearLayout(context);
        headerViewContainer.setOrientation(LinearLayout.VERTICAL);
        headerViewContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerViewContainer = new LinearLayout(context);
        footerViewContainer.setOrientation(LinearLayout.VERTICAL);
        footerViewContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Wraps the adapter as [refresh header, header container, items..., footer container,
     * load-more footer], so an item's adapter position is its index + 2.
     */
    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter, refreshHeaderContainer, headerViewContainer, footerViewContainer, loadMoreFooterContainer));
    }

    /**
     * The view must implement RefreshTrigger (a ClassCastException otherwise).
     */
    public void setRefreshHeaderView(View view) {
        refreshTrigger = (RefreshTrigger) view;
        if (refreshHeaderView != null) {
            refreshHeaderContainer.removeView(refreshHeaderView);
        }
        refreshHeaderView = view;
        // The header sits at the bottom of its container, which grows as the list is pulled.
        refreshHeaderContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void addFooterView(View view) {
        footerViewContainer.addView(view);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * true shows the header and starts a refresh (the listener is called); false ends a running
     * refresh and hides the header.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && status == STATUS_DEFAULT && refreshTrigger != null) {
            autoRefreshing = true;
            int headerHeight = getHeaderHeight();
            refreshTrigger.onStart(true, headerHeight, getFinalHeight());
            setHeaderContainerHeight(headerHeight);
            startRefresh();
        } else if (!refreshing && status == STATUS_REFRESHING) {
            refreshTrigger.onComplete();
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshEnabled && refreshTrigger != null && status != STATUS_REFRESHING) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = e.getY() - lastTouchY;
                    lastTouchY = e.getY();
                    int height = refreshHeaderContainer.getLayoutParams().height;
                    // Pulling down at the top (or pushing a pulled header back) moves the header,
                    // at half the finger's speed, instead of the list.
                    if ((dy > 0 && isAtTop()) || height > 0) {
                        if (status == STATUS_DEFAULT) {
                            status = STATUS_PULLING;
                            refreshTrigger.onStart(false, getHeaderHeight(), getFinalHeight());
                        }
                        height = Math.max(0, Math.min(getFinalHeight(), height + (int) (dy / 2)));
                        setHeaderContainerHeight(height);
                        refreshTrigger.onMove(false, false, height);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (status == STATUS_PULLING) {
                        refreshTrigger.onRelease();
                        // Released past the header's height: refresh; otherwise spring back.
                        if (refreshHeaderContainer.getLayoutParams().height >= getHeaderHeight()) {
                            setHeaderContainerHeight(getHeaderHeight());
                            startRefresh();
                        } else {
                            reset();
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Load-more fires once each time the end of a list taller than the screen comes into view
        // (the last item or a footer laid out, nothing below the bottom edge, the top scrolled
        // away); it fires again after the end has left the screen. Zero-height footers may not be
        // laid out at all, hence the last item counts too.
        int last = -1;
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildLayoutPosition(getChildAt(i)));
            bottom = Math.max(bottom, getChildAt(i).getBottom());
        }
        boolean atEnd = getAdapter() != null && last >= getAdapter().getItemCount() - 3
                && bottom <= getHeight() - getPaddingBottom() && !isAtTop();
        if (!atEnd) {
            loadMoreFired = false;
        } else if (!loadMoreFired && loadMoreEnabled && status == STATUS_DEFAULT && onLoadMoreListener != null) {
            loadMoreFired = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    private void startRefresh() {
        status = STATUS_REFRESHING;
        refreshTrigger.onMove(true, autoRefreshing, getHeaderHeight());
        refreshTrigger.onRefresh();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void reset() {
        setHeaderContainerHeight(0);
        refreshTrigger.onMove(true, autoRefreshing, 0);
        refreshTrigger.onReset();
        status = STATUS_DEFAULT;
        autoRefreshing = false;
    }

    // The list is at its top when the refresh header's slot is laid out at the top edge.
    private boolean isAtTop() {
        return refreshHeaderContainer.getParent() == this && refreshHeaderContainer.getTop() >= getPaddingTop();
    }

    private int getHeaderHeight() {
        if (refreshHeaderView.getMeasuredHeight() == 0) {
            int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            refreshHeaderView.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return refreshHeaderView.getMeasuredHeight();
    }

    // The header can be pulled to at most twice its own height.
    private int getFinalHeight() {
        return getHeaderHeight() * 2;
    }

    private void setHeaderContainerHeight(int height) {
        refreshHeaderContainer.getLayoutParams().height = height;
        refreshHeaderContainer.requestLayout();
    }
}
