// Stand-in for com.aspsine.irecyclerview (IRecyclerView library), written from the app's calls.
package com.aspsine.irecyclerview;

/**
 * Implemented by the refresh header view; IRecyclerView reports the pull progress through it.
 */
public interface RefreshTrigger {

    void onStart(boolean automatic, int headerHeight, int finalHeight);

    void onMove(boolean finished, boolean automatic, int moved);

    void onRefresh();

    void onRelease();

    void onComplete();

    void onReset();
}
