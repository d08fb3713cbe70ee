/*
 * Shows tag names from the items list as full-width rows on a gray rounded background. Each bind
 * sets the background, writes the tag name and makes the adapter itself the row's click listener.
 */
package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;

import java.util.List;

public class RecommendAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder,TagsResponse> {

    public RecommendAdapter(RecyclerView recyclerview, Context context, List<TagsResponse> items) {
        super(recyclerview, context, items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecommendViewHolder holder = (RecommendViewHolder)viewHolder;
        holder.itemView.setBackground(AppHelper.getDrawable(R.drawable.register_gray_shape));
        holder.tagText.setText(items.get(position).getTag_name());
        // Set on every bind so recycled rows keep sending clicks to this adapter.
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // No parent is passed to View.inflate, so width and height are set here: full width,
        // content height.
        View childView = View.inflate(context, R.layout.recommend_item, null);
        childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecommendViewHolder(childView);
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.recommend_item);
        }
    }
}
