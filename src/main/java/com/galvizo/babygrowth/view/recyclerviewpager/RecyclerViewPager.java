package com.galvizo.babygrowth.view.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galvizo.babygrowth.utils.DensityUtils;

/**
 * A RecyclerView that pages its cards one at a time: every fling or drag ends with one card
 * snapped into place. A drag that starts on the first card and pulls further back asks
 * OnGoToStoryListener.onRefresh; one that starts on the last card and pulls on asks onLoadMore.
 */
public class RecyclerViewPager extends RecyclerView {

    private OnGoToStoryListener onGoToStoryListener;
    private final int overDragDistance;
    private float downX;
    private float downY;
    private boolean startedAtFirst;
    private boolean startedAtLast;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        overDragDistance = DensityUtils.dpToPx(context, 60);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setOnGoToStory(OnGoToStoryListener listener) {
        this.onGoToStoryListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean horizontal = getLayoutManager() == null || getLayoutManager().canScrollHorizontally();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startedAtFirst = horizontal ? !canScrollHorizontally(-1) : !canScrollVertically(-1);
                startedAtLast = horizontal ? !canScrollHorizontally(1) : !canScrollVertically(1);
                break;
            case MotionEvent.ACTION_UP:
                // Pulling towards the start is a positive distance, towards the end a negative one.
                float pulled = horizontal ? ev.getX() - downX : ev.getY() - downY;
                if (onGoToStoryListener != null) {
                    if (startedAtFirst && pulled > overDragDistance) {
                        onGoToStoryListener.onRefresh();
                    } else if (startedAtLast && pulled < -overDragDistance) {
                        onGoToStoryListener.onLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnGoToStoryListener {
        void onRefresh();

        void onLoadMore();
    }
}
