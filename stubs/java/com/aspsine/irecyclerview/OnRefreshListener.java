// Stand-in for com.aspsine.irecyclerview (IRecyclerView library), written from the app's calls.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
