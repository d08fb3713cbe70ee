/*
 * Shows album entries as cards in a RecyclerView and keeps one placeholder entry in the list
 * whenever it would otherwise be empty. replaceData and appendData change the shared items list
 * and call notifyDataSetChanged. Both add a placeholder, an entry whose cover is null, when the
 * list ends up empty. onBindViewHolder treats a list holding exactly one entry with a null cover
 * as the placeholder: it shows a fixed card that opens EditCardActivity when tapped. Otherwise it
 * resets the recycled holder's cover and click listener. It then picks the stripe image by
 * position parity and hands the entry to bindCard, which fills creator, title, cover and date.
 */
package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.activity.EditCardActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.utils.MediaUtils;
import com.galvizo.babygrowth.utils.texttype.TextTypeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

public class AlbumAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, AlbumListResponse> {


    public AlbumAdapter(RecyclerView recyclerview, Context context, List<AlbumListResponse> items) {
        super(recyclerview, context, items);
    }

    /**
     * Fills one card from an entry. The cover comes from a video thumbnail when the type is video
     * and from Glide otherwise. The date is written only when isVisible is true.
     */
    private void bindCard(AlbumViewHolder viewHolder, AlbumListResponse data, boolean isVisible) {
        viewHolder.creatorText.setText(String.format(AppHelper.getString(R.string.creator), data.getCreator_name()));
        viewHolder.titleText.setText(data.getTitle());
        TextTypeHelper.applyTextType(viewHolder.titleText);
        if ("video".equals(data.getType())) {
            // For video entries the cover field is the video source. If no thumbnail can be made,
            // the cover keeps the default icon set in onBindViewHolder.
            Bitmap thumbnail = MediaUtils.getVideoThumbnail(data.getCover());
            if (thumbnail != null) {
                viewHolder.coverImage.setImageBitmap(thumbnail);
            }
            viewHolder.coverImage.setVisibility(View.VISIBLE);
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoIcon.setVisibility(View.GONE);
            viewHolder.coverImage.setVisibility(View.VISIBLE);
            // With an empty cover, the image view keeps the default icon set in onBindViewHolder.
            if (!TextUtils.isEmpty(data.getCover())) {
                Glide.with(App.getContext()).load(data.getCover())
                       .bitmapTransform(new Transformation[]{new CenterCrop(context)})
                        .error(R.drawable.common_default_icon)
                        .into(viewHolder.coverImage);
            }
        }
        if (isVisible) {
            // The only call in this file passes true, so every bound card gets the date text and
            // its text type.
            TextTypeHelper.applyTextType(viewHolder.dateText);
            viewHolder.dateText.setText(data.getBaby_time());
        }
    }

    /**
     * View.inflate is given no parent, so the row gets no layout params from the RecyclerView.
     * They are set here to full width and content height.
     */
    public AlbumViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = View.inflate(context, R.layout.recycleview_slid_item_card, null);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AlbumViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        // In the placeholder case this is the placeholder entry itself, and it is still passed to
        // bindCard below.
        final AlbumListResponse child = items.get(position);
        // a single entry without cover is the placeholder for an empty album
        if (items.size() == 1 && items.get(0).getCover() == null) {
            holder.creatorText.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.cardpage_main_new).into(holder.coverImage);
            TextTypeHelper.applyTextType(holder.titleText);
            TextTypeHelper.applyTextType(holder.dateText);
            // These fixed texts match the title and date given to the placeholder in appendData
            // and replaceData, which bindCard writes again below.
            holder.titleText.setText("我的第一次记录");
            holder.dateText.setText("某年某月");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditCardActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.creatorText.setVisibility(View.VISIBLE);
            // A recycled holder may still show, or be loading, another album's cover, and may still
            // carry the placeholder's click listener.
            Glide.clear(holder.coverImage);
            holder.coverImage.setImageResource(R.drawable.common_default_icon);
            holder.itemView.setOnClickListener(null);
        }
        // Stripes alternate by position: position 0 gets the white clamp, 1 the yellow one, 2
        // white again.
        if (position % 2 == 0) {
           holder.stripeImage.setImageResource(R.drawable.string_white_clamp);
        } else {
           holder.stripeImage.setImageResource(R.drawable.string_yellow_clamp);
        }
        // A null element in items gets only the reset cover and the stripe.
        if (child != null) {
            bindCard(holder, child, true);
        }
    }


    /**
     * Appends a page. A placeholder already shown is dropped before a non-empty page, and one is
     * added only when the list is still empty afterwards, so a non-empty page never gets one.
     */
    public void appendData(List<AlbumListResponse> responses) {
        // Example: items holds only the placeholder and a page of 3 arrives, so the list is
        // cleared and ends with the 3 entries. If the page is empty, nothing is cleared or added
        // and the single placeholder stays, so repeated empty pages never stack placeholders.
        if (responses.size() > 0 && items.size() == 1 && items.get(0).getCover() == null) {
            items.clear();
        }
        items.addAll(responses);
        if (items.size() == 0) {
            AlbumListResponse placeholder = new AlbumListResponse();
            placeholder.setBaby_time("某年某月");
            placeholder.setTitle("我的第一次记录");
            items.add(placeholder);
        }
        // Rebinds every row, so the placeholder check in onBindViewHolder runs against the new
        // list.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView creatorText;
        private ImageView stripeImage;
        private ImageView coverImage;
        private TextView titleText;
        private ImageView videoIcon;
        private TextView dateText;
        private LinearLayout rootLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            creatorText = (TextView) itemView.findViewById(R.id.slid_item_creator);
            stripeImage = (ImageView) itemView.findViewById(R.id.string_vertical);
            coverImage = (ImageView) itemView.findViewById(R.id.card_cover);
            titleText = (TextView) itemView.findViewById(R.id.card_title);
            // Fake bold is set on the paint once here, so it holds for every title this holder
            // shows.
            titleText.getPaint().setFakeBoldText(true);
            videoIcon = (ImageView) itemView.findViewById(R.id.card_video);
            dateText = (TextView) itemView.findViewById(R.id.card_date);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.slid_item_card_root);
        }
    }

    /**
     * Replaces the whole list. Unlike appendData, an old placeholder is always cleared with the
     * rest, and an empty response leaves exactly one new placeholder.
     */
    public void replaceData(List<AlbumListResponse> response) {
        items.clear();
        items.addAll(response);
        if (items.size() == 0) {
            AlbumListResponse placeholder = new AlbumListResponse();
            placeholder.setBaby_time("某年某月");
            placeholder.setTitle("我的第一次记录");
            items.add(placeholder);
        }
        notifyDataSetChanged();
    }
}
