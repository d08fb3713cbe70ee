/*
 * Binds each family member's row. The row shows the avatar through Glide, the name, an owner badge
 * when the role is owner, an optional nickname, the access count and a last-access line. The
 * last-access line turns the stored time into whole hours before now, and from that picks a date,
 * a fixed text or an hour count. replaceData swaps the whole list and rebinds every row; an empty
 * list simply shows no rows.
 */
package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.responsebean.RelationResponse;
import com.galvizo.babygrowth.utils.TimeUtils;
import com.galvizo.babygrowth.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The family members of a baby, one row each.
 */
public class RelationAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, RelationResponse> {


    class RelationViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarImage;
        private TextView nameText;
        private TextView ownerBadge;
        private TextView nickText;
        private TextView visitText;
        private TextView timeText;

        public RelationViewHolder(View itemView) {
            super(itemView);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.relation_item_icon);
            nameText = (TextView) itemView.findViewById(R.id.relation_item_name);
            ownerBadge = (TextView) itemView.findViewById(R.id.relation_item_role);
            nickText = (TextView) itemView.findViewById(R.id.relation_item_relation);
            visitText = (TextView) itemView.findViewById(R.id.relation_item_visit);
            timeText = (TextView) itemView.findViewById(R.id.relation_item_time);
        }
    }

    public RelationAdapter(RecyclerView recyclerview, Context context, List<RelationResponse> items) {
        super(recyclerview, context, items);
    }

    public RelationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params; the RecyclerView attaches it itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.relation_item, parent, false);
        return new RelationViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((RelationViewHolder) viewHolder, position);
    }

    public void bindItem(RelationViewHolder viewHolder, int position) {
        // Each bind starts a new Glide load into the avatar view, so a recycled row takes the new
        // member's avatar.
        Glide.with(context).load(items.get(position).getUser_avatar()).into(viewHolder.avatarImage);
        viewHolder.nameText.setText(items.get(position).getUser_name());

        if ("owner".equals(items.get(position).getRole())) {
            viewHolder.ownerBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ownerBadge.setVisibility(View.GONE);
        }
        // Visibility is set on both branches because a recycled holder may still show the previous
        // member's nickname.
        if (!TextUtils.isEmpty(items.get(position).getNick_name())) {
            viewHolder.nickText.setVisibility(View.VISIBLE);
            viewHolder.nickText.setText(items.get(position).getNick_name());
        } else {
            viewHolder.nickText.setVisibility(View.GONE);
        }
        viewHolder.visitText.setText(String.format(AppHelper.getString(R.string.relation_visit), items.get(position).getAccess_times()));
        if (!TextUtils.isEmpty(items.get(position).getLast_access_time())) {
            viewHolder.timeText.setVisibility(View.VISIBLE);
            // whole hours since the last access
            long deltaHour = (System.currentTimeMillis() - TimeUtils.parseDateTime(items.get(position).getLast_access_time())) / 3600000L;
            // Examples with integer division: 90 minutes ago gives 1 and the hour format. 40
            // minutes gives 0 and the fixed text. 30 hours gives 30, which is at least 24, so the
            // date is shown. A time more than an hour ahead gives a negative count, which falls to
            // the hour format.
            if (deltaHour >= 24) {
                viewHolder.timeText.setText("最近访问 " + TimeUtils.formatDate(TimeUtils.parseDate(items.get(position).getLast_access_time())));
            } else if (deltaHour == 0){
                viewHolder.timeText.setText("最近访问 " + "刚刚");
            } else {
                viewHolder.timeText.setText(String.format(AppHelper.getString(R.string.relation_time), " " + deltaHour + "小时"));
            }
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(this);
    }

    /**
     * No placeholder is added here, so an empty response leaves the list empty.
     */
    public void replaceData(List<RelationResponse> responses) {
        items.clear();
        items.addAll(responses);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }
}
