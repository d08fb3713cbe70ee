package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.galvizo.babygrowth.utils.MediaUtils;
import com.galvizo.babygrowth.utils.texttype.TextTypeHelper;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Album cards of the two-column grid. The caller keeps an empty AlbumListResponse (id 0) at index
 * 1; it is drawn as a blank cell that offsets the second column. Clicks are handled by the
 * caller's RecyclerItemListener.
 */
public class FlowAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, AlbumListResponse> {

    private static final int TYPE_CARD = 0;
    private static final int TYPE_BLANK = 1;

    public FlowAdapter(RecyclerView recyclerview, Context context, List<AlbumListResponse> items) {
        super(recyclerview, context, items);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getId() == 0 ? TYPE_BLANK : TYPE_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_BLANK) {
            View blank = new View(context);
            blank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(context, 48)));
            return new BlankViewHolder(blank);
        }
        View item = View.inflate(context, R.layout.item_flow_card, null);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FlowViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof FlowViewHolder)) {
            return;
        }
        FlowViewHolder holder = (FlowViewHolder) viewHolder;
        AlbumListResponse data = items.get(position);
        holder.titleText.setText(data.getTitle());
        TextTypeHelper.applyTextType(holder.titleText);
        holder.dateText.setText(data.getBaby_time());
        TextTypeHelper.applyTextType(holder.dateText);
        holder.creatorText.setText(String.format(AppHelper.getString(R.string.creator), data.getCreator_name()));
        if ("video".equals(data.getType())) {
            // For video entries the cover field is the video source.
            holder.videoIcon.setVisibility(View.VISIBLE);
            Bitmap thumbnail = MediaUtils.getVideoThumbnail(data.getCover());
            if (thumbnail != null) {
                holder.coverImage.setImageBitmap(thumbnail);
            } else {
                holder.coverImage.setImageResource(R.drawable.common_default_icon);
            }
        } else {
            holder.videoIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.getCover())) {
                Glide.with(context).load(data.getCover())
                        .centerCrop()
                        .placeholder(R.drawable.common_default_icon)
                        .into(holder.coverImage);
            } else {
                holder.coverImage.setImageResource(R.drawable.common_default_icon);
            }
        }
    }

    /**
     * Drops the old entries and shows the given list.
     */
    public void replaceData(List<AlbumListResponse> responses) {
        items.clear();
        items.addAll(responses);
        notifyDataSetChanged();
    }

    /**
     * Adds a further page after the present entries.
     */
    public void appendData(List<AlbumListResponse> responses) {
        items.addAll(responses);
        notifyDataSetChanged();
    }

    class FlowViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView videoIcon;
        private TextView titleText;
        private TextView dateText;
        private TextView creatorText;

        public FlowViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.flow_item_cover);
            videoIcon = (ImageView) itemView.findViewById(R.id.flow_item_video);
            titleText = (TextView) itemView.findViewById(R.id.flow_item_title);
            titleText.getPaint().setFakeBoldText(true);
            dateText = (TextView) itemView.findViewById(R.id.flow_item_date);
            creatorText = (TextView) itemView.findViewById(R.id.flow_item_creator);
        }
    }

    class BlankViewHolder extends RecyclerView.ViewHolder {

        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }
}
