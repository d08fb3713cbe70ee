/*
 * Builds a two-level list of milestones. Position 0 is a header showing the overall finished ratio
 * from TagsDao, and positions 1 to 6 are period sections. Each section reads its tags for period n
 * from TagsDao and shows the finished count over the total. It fills a nested horizontal
 * RecyclerView with a new TempletItemAdapter whose color type is n minus 1. Tapping a chip logs
 * the tap through AnalyticsUtils with the section's period label, then opens DetailCardActivity
 * for a finished tag or EditCardActivity for an unfinished one. Section contents come from TagsDao
 * on every bind, not from the items list, so refreshData is what brings counts and chip colors up
 * to date.
 */
package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.activity.DetailCardActivity;
import com.galvizo.babygrowth.activity.EditCardActivity;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class TempletAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder,TagsResponse> {

    /**
     * Reassigned on every section bind, so it refers only to the adapter of the section bound
     * last. Each section's click listener uses its own captured list instead.
     */
    private TempletItemAdapter innerAdapter;

    public TempletAdapter(RecyclerView recyclerview, Context context, List<TagsResponse> items) {
        super(recyclerview, context, items);

    }

    /**
     * Holds one period section. Its nested RecyclerView gets its layout manager once here, and
     * each bind gives it a new adapter.
     */
    public static class TempletViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private ImageView lineImage;
        private TextView periodText;
        private TextView completeText;
        private TextView completeCountText;
        private RecyclerView itemRecyclerView;
        private StaggeredGridLayoutManager layoutManager;


        public TempletViewHolder(View v){
            super(v);
            iconImage = (ImageView)v.findViewById(R.id.templet_item_icon);
            lineImage = (ImageView)v.findViewById(R.id.templet_item_line);
            periodText = (TextView)v.findViewById(R.id.templet_item_period);
            completeText = (TextView) v.findViewById(R.id.templet_item_complete);
            completeCountText = (TextView) v.findViewById(R.id.templet_item_complete_count);
            // A span count of 2 with horizontal orientation lays the chips out in two rows that
            // scroll sideways.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            itemRecyclerView = (RecyclerView) v.findViewById(R.id.templet_item_rv);
            itemRecyclerView.setLayoutManager(layoutManager);


        }
    }

    /**
     * Holds the header's count view, which is filled from TagsDao.getFinishedRatio on each bind.
     */
    public static class TempletHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;

        public TempletHeaderViewHolder(View v) {
            super(v);
            countText = (TextView)v.findViewById(R.id.templet_header_complete_count);
        }
    }

    /**
     * Chooses the screen by the tag's finished flag and passes the tag as an extra. A finished tag
     * goes under DetailCardActivity.templetInfoExtra, an unfinished one under the literal key
     * templet_info. Passing TagsResponse through putExtra needs it to be Serializable or
     * Parcelable.
     */
    private void openTemplet(List<TagsResponse> items, int position) {
        if (items.get(position).isFinished()) {
            Intent intent = new Intent(context,DetailCardActivity.class);
            intent.putExtra(DetailCardActivity.templetInfoExtra,items.get(position));
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, EditCardActivity.class);
            intent.putExtra("templet_info",items.get(position));
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TempletViewHolder) {
            TempletViewHolder templetHolder = (TempletViewHolder) viewHolder;
            // Positions 1 to 6 match TagsDao periods 1 to 6 and color types 0 to 5. Example:
            // position 1 reads period 1 and uses color type 0; with 3 of 10 tags finished it shows
            // 3/10.
            if (position == 1) {
                templetHolder.iconImage.setImageResource(R.drawable.first_icon_nuk);
                templetHolder.periodText.setText("婴儿期");
                templetHolder.completeText.setText("（0~100天）");
                templetHolder.completeText.setVisibility(View.VISIBLE);
                // The tags are copied into a new list, so the nested adapter and the click
                // listener share this list rather than the one TagsDao returned.
                List<TagsResponse> tagsItems = new ArrayList<>();
                tagsItems.addAll(TagsDao.getTagsByPeriod(1));
                innerAdapter = new TempletItemAdapter(templetHolder.itemRecyclerView,context,tagsItems,0);
                templetHolder.completeCountText.setText(TagsDao.countFinishedByPeriod(1) + "/" + tagsItems.size());
                templetHolder.itemRecyclerView.setAdapter(innerAdapter);
                // A final reference lets the anonymous listener capture the list.
                final List<TagsResponse> items = tagsItems;
                innerAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ViewGroup parent, int position) {
                        AnalyticsUtils.trackFirstListClickTitle(context,items.get(position).isFinished(),items.get(position).getTag_name(),"婴儿期");
                        openTemplet(items,position);
                    }
                });
            } else if (position == 2) {
                templetHolder.iconImage.setImageResource(R.drawable.first_icon_food);
                templetHolder.periodText.setText("婴儿期");
                templetHolder.completeText.setText("（100天～1周岁）");
                templetHolder.completeText.setVisibility(View.VISIBLE);
                List<TagsResponse> tagsItems = new ArrayList<>();
                tagsItems.addAll(TagsDao.getTagsByPeriod(2));
                innerAdapter = new TempletItemAdapter(templetHolder.itemRecyclerView,context,tagsItems,1);
                templetHolder.completeCountText.setText(TagsDao.countFinishedByPeriod(2) + "/" + tagsItems.size());
                templetHolder.itemRecyclerView.setAdapter(innerAdapter);
                final List<TagsResponse> items = tagsItems;
                innerAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ViewGroup parent, int position) {
                        AnalyticsUtils.trackFirstListClickTitle(context,items.get(position).isFinished(),items.get(position).getTag_name(),"婴儿期");
                        openTemplet(items,position);
                    }
                });
            } else if (position == 3) {
                templetHolder.iconImage.setImageResource(R.drawable.first_icon_cake);
                templetHolder.periodText.setText("幼儿期");
                templetHolder.completeText.setText("（1～3周岁）");
                templetHolder.completeText.setVisibility(View.VISIBLE);
                List<TagsResponse> tagsItems = new ArrayList<>();
                tagsItems.addAll(TagsDao.getTagsByPeriod(3));
                innerAdapter = new TempletItemAdapter(templetHolder.itemRecyclerView,context,tagsItems,2);
                templetHolder.completeCountText.setText(TagsDao.countFinishedByPeriod(3) + "/" + tagsItems.size());
                templetHolder.itemRecyclerView.setAdapter(innerAdapter);
                final List<TagsResponse> items = tagsItems;
                innerAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ViewGroup parent, int position) {
                        AnalyticsUtils.trackFirstListClickTitle(context,items.get(position).isFinished(),items.get(position).getTag_name(),"幼儿期");
                        openTemplet(items,position);
                    }
                });
            } else if (position == 4) {
                templetHolder.iconImage.setImageResource(R.drawable.first_icon_score);
                templetHolder.periodText.setText("学龄前");
                templetHolder.completeText.setText("（3～6周岁）");
                templetHolder.completeText.setVisibility(View.VISIBLE);
                List<TagsResponse> tagsItems = new ArrayList<>();
                tagsItems.addAll(TagsDao.getTagsByPeriod(4));
                innerAdapter = new TempletItemAdapter(templetHolder.itemRecyclerView,context,tagsItems,3);
                templetHolder.completeCountText.setText(TagsDao.countFinishedByPeriod(4) + "/" + tagsItems.size());
                templetHolder.itemRecyclerView.setAdapter(innerAdapter);
                final List<TagsResponse> items = tagsItems;
                innerAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ViewGroup parent, int position) {
                        AnalyticsUtils.trackFirstListClickTitle(context,items.get(position).isFinished(),items.get(position).getTag_name(),"学龄前");
                        openTemplet(items,position);
                    }
                });
            } else if (position == 5) {
                // The last two sections hide the age range text and show only the label.
                templetHolder.iconImage.setImageResource(R.drawable.first_icon_painting);
                templetHolder.periodText.setText("大孩子的第一次");
                templetHolder.completeText.setVisibility(View.GONE);
                List<TagsResponse> tagsItems = new ArrayList<>();
                tagsItems.addAll(TagsDao.getTagsByPeriod(5));
                innerAdapter = new TempletItemAdapter(templetHolder.itemRecyclerView,context,tagsItems,4);
                templetHolder.completeCountText.setText(TagsDao.countFinishedByPeriod(5) + "/" + tagsItems.size());
                templetHolder.itemRecyclerView.setAdapter(innerAdapter);
                final List<TagsResponse> items = tagsItems;
                innerAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ViewGroup parent, int position) {
                        AnalyticsUtils.trackFirstListClickTitle(context,items.get(position).isFinished(),items.get(position).getTag_name(),"大孩子的第一次");
                        openTemplet(items,position);
                    }
                });
            } else if (position == 6) {
                templetHolder.iconImage.setImageResource(R.drawable.first_icon_festival);
                templetHolder.periodText.setText("宝贝经历的第一个节日");
                templetHolder.completeText.setVisibility(View.GONE);
                List<TagsResponse> tagsItems = new ArrayList<>();
                tagsItems.addAll(TagsDao.getTagsByPeriod(6));
                innerAdapter = new TempletItemAdapter(templetHolder.itemRecyclerView,context,tagsItems,5);
                templetHolder.completeCountText.setText(TagsDao.countFinishedByPeriod(6) + "/" + tagsItems.size());
                templetHolder.itemRecyclerView.setAdapter(innerAdapter);
                final List<TagsResponse> items = tagsItems;
                innerAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ViewGroup parent, int position) {
                        AnalyticsUtils.trackFirstListClickTitle(context, items.get(position).isFinished(), items.get(position).getTag_name(), "宝贝经历的第一个节日");
                        openTemplet(items,position);
                    }
                });
            } else {
                // Any other non-header position gets only this icon; its texts and nested list
                // stay as the recycled holder had them.
                templetHolder.iconImage.setImageResource(R.drawable.first_icon_nuk);

            }
        } else if (viewHolder instanceof TempletHeaderViewHolder) {
            TempletHeaderViewHolder headerViewHolder = (TempletHeaderViewHolder)viewHolder;
            // The header text is read from TagsDao on each bind, so refreshData also updates it.
            headerViewHolder.countText.setText(TagsDao.getFinishedRatio());
        }
    }

    // view type 0 is the header at position 0, view type 1 a period item
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. These type numbers match the cases in onCreateViewHolder.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewholder = null;
        switch (viewType){
            case 0:
                // View.inflate is given no parent, so full width and content height are set by
                // hand for both layouts.
                View header = View.inflate(context, R.layout.templet_header, null);
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewholder = new TempletHeaderViewHolder(header);
                break;
            // Any type other than 0 builds a period section holder.
            default:
                View childView = View.inflate(context, R.layout.templet_item, null);
                childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewholder = new TempletViewHolder(childView);
                break;
        }
        return viewholder;
    }

    /**
     * Rebinding every position reruns the TagsDao queries and creates new nested adapters, so
     * finished counts, the ratio and chip colors follow the current TagsDao data.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }
}
