/*
 * Shows the tags of one period as chips in the nested list of a TempletAdapter section. A finished
 * tag gets a colored shape picked by colorType and white text; an unfinished one gets a gray shape
 * and #666666 text. Each chip's click goes to the adapter itself, and TempletAdapter registers an
 * OnItemClickListener on each instance.
 */
package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;

import java.util.List;

public class TempletItemAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder,TagsResponse> {
    /**
     * Picks the finished chip color: 0 to 5 map to the yellow, green, blue, purple, pink and brown
     * shapes. TempletAdapter passes the period number minus 1.
     */
    private int colorType;

    public TempletItemAdapter(RecyclerView recyclerview, Context context, List<TagsResponse> items, int colorType) {
        super(recyclerview, context, items);
        this.colorType = colorType;
    }

    public static class TempletItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;

        public TempletItemViewHolder(View v) {
            super(v);
            tagText = (TextView) v.findViewById(R.id.item_item_tv);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TempletItemViewHolder itemViewHolder = (TempletItemViewHolder) viewHolder;
        itemViewHolder.tagText.setText(items.get(position).getTag_name());
        if (items.get(position).isFinished()) {
           // A colorType outside 0 to 5 matches no case, so the background stays as it was while
           // the text still turns white.
           switch (colorType) {
               case 0:
                   itemViewHolder.tagText.setBackground(AppHelper.getDrawable(R.drawable.templet_yellow_shape));
                   break;
               case 1:
                   itemViewHolder.tagText.setBackground(AppHelper.getDrawable(R.drawable.templet_green_shape));
                   break;
               case 2:
                   itemViewHolder.tagText.setBackground(AppHelper.getDrawable(R.drawable.templet_blue_shape));
                   break;
               case 3:
                   itemViewHolder.tagText.setBackground(AppHelper.getDrawable(R.drawable.templet_purple_shape));
                   break;
               case 4:
                   itemViewHolder.tagText.setBackground(AppHelper.getDrawable(R.drawable.templet_pink_shape));
                   break;
               case 5:
                   itemViewHolder.tagText.setBackground(AppHelper.getDrawable(R.drawable.templet_brown_shape));
                   break;
           }
            // White text on finished chips; unfinished chips get back the gray of the layout.
            itemViewHolder.tagText.setTextColor(AppHelper.getColor(R.color.text_white));
        } else {
          itemViewHolder.tagText.setBackground(AppHelper.getDrawable(R.drawable.templet_gray_shape));
          itemViewHolder.tagText.setTextColor(Color.parseColor("#666666"));
        }
        // Set on every bind so recycled chips keep sending clicks to this adapter.
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View childView = View.inflate(context, R.layout.templet_item_item, null);
        // Both dimensions wrap content, so each chip is as wide as its tag name in the two-row
        // horizontal grid.
        childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TempletItemViewHolder(childView);
    }
}
