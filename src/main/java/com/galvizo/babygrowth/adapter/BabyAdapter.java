package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.utils.SpUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The user's babies in the home drawer. The row of the current baby (SpUtils.getBabyId()) is
 * highlighted. Row clicks go to the OnItemClickListener with the RecyclerView's adapter position.
 */
public class BabyAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, BabyResponse> {

    public BabyAdapter(RecyclerView recyclerView, Context context, List<BabyResponse> items) {
        super(recyclerView, context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_drawer_baby, parent, false);
        item.setOnClickListener(this);
        return new BabyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BabyViewHolder holder = (BabyViewHolder) viewHolder;
        BabyResponse baby = items.get(position);
        holder.nameText.setText(baby.getName());
        Glide.with(context).load(baby.getAvatar())
                .placeholder(R.drawable.settings_avatar_default_50)
                .into(holder.avatarImage);
        if (baby.getId() == SpUtils.getBabyId()) {
            holder.itemView.setBackgroundColor(0xFFFFE9B3);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Shows the given list in place of the present one.
     */
    public void appendData(List<BabyResponse> babies) {
        items.clear();
        items.addAll(babies);
        notifyDataSetChanged();
    }

    /**
     * Drops the old highlight; the rows are bound again, so the highlight follows the baby id now
     * stored.
     */
    public void clearSelection() {
        notifyDataSetChanged();
    }

    class BabyViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarImage;
        private TextView nameText;

        public BabyViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.drawer_baby_avatar);
            nameText = (TextView) itemView.findViewById(R.id.drawer_baby_name);
        }
    }
}
