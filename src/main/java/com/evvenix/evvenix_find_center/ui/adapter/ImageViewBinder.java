/*
 * Binds one FindImageBean tile in the nested find grids. The constructor picks the tile layout
 * from a TYPE_ constant, onCreateViewHolder inflates it and captures the parent's context, and
 * onBindViewHolder loads the image and optional tips badge, sets the name and wires clicks. A
 * click on the image or the name logs a findcenter_item_click analytics event with the item name,
 * then hands the item's url to a JumpHelper, which chooses where to navigate. Because the context
 * field is set only in onCreateViewHolder, a holder must be created before binding.
 */
package com.evvenix.evvenix_find_center.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.drakeet.multitype.ItemViewBinder;

import com.evvenix.evvenix_find_center.R;
import com.evvenix.evvenix_find_center.data.bean.FindImageBean;
import com.evvenix.evvenix_find_center.ui.GlideRoundTransform;
import com.evvenix.custom.widget.roundedimageview.RoundedImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

public class ImageViewBinder extends ItemViewBinder<FindImageBean, ImageViewBinder.ImageViewHolder> {

    /**
     * FindNormalViewBinder picks TYPE_ICON, TYPE_ICON_2, TYPE_S or TYPE_M by section type; TYPE_L
     * is the only kind that forces the name visible.
     */
    public static final int TYPE_S = 2;
    public static final int TYPE_M = 3;
    public static final int TYPE_L = 4;
    public static final int TYPE_ICON = 1;
    public static final int TYPE_ICON_2 = 5;


    private int layoutRes;
    private int type;

    /**
     * @param type one of the TYPE_ constants
     */
    public ImageViewBinder(int type) {
        // Each TYPE_ value maps to its own layout; for any other value, layoutRes and type keep
        // their default of 0.
        if (type == TYPE_ICON) {
            layoutRes = R.layout.view_titile_image;
            this.type = TYPE_ICON;
        }
        if (type == TYPE_ICON_2) {
            layoutRes = R.layout.view_title_tow_image;
            this.type = TYPE_ICON_2;
        }
        if (type == TYPE_S) {
            layoutRes = R.layout.view_normal_image;
            this.type = TYPE_S;
        }
        if (type == TYPE_M) {
            layoutRes = R.layout.view_normal_tow_image;
            this.type = TYPE_M;
        }
        if (type == TYPE_L) {
            layoutRes = R.layout.view_detail_image;
            this.type = TYPE_L;
        }
    }


    @NonNull
    @Override
    protected ImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        context = parent.getContext();
        return new ImageViewHolder(view);
    }

    private Context context;


    @Override
    protected void onBindViewHolder(@NonNull ImageViewHolder holder, @NonNull final FindImageBean item) {

        // One helper per bind, built from the current item's url, so both click listeners navigate
        // to the same target.
        final JumpHelper jumpHelper = new JumpHelper(context, item.getUrl());

        // Glide.with(context) ties the request to the context captured at holder creation, and the
        // image passes through a GlideRoundTransform before it is set.
        Glide.with(context)
                .load(item.getImage_url())
                .transform(new GlideRoundTransform(context, 5))
                .into(holder.titleImage);
        holder.titleText.setText(item.getName());

        // Only TYPE_L forces the name visible; for other types the name keeps the visibility its
        // layout gives it.
        if (type == TYPE_L) {
            holder.titleText.setVisibility(View.VISIBLE);
        }

        // Setting both states keeps a recycled holder from showing a badge left over from an
        // earlier item.
        if (TextUtils.isEmpty(item.getImage_tips_url())) {
            holder.tipsImage.setVisibility(View.GONE);
        } else {
            holder.tipsImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(context, item.getImage_tips_url(), holder.tipsImage);
        }

        // The image and the name share the same behaviour: log the event, then jump.
        holder.titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context,"findcenter_item_click", item.getName());
                jumpHelper.jump();
            }
        });

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context,"findcenter_item_click", item.getName());
                jumpHelper.jump();
            }
        });
    }

     static class ImageViewHolder extends RecyclerView.ViewHolder {

         private RoundedImageView titleImage;
         private ImageView tipsImage;
         private TextView titleText;

        ImageViewHolder(View itemView) {
            super(itemView);
            titleImage = (RoundedImageView) itemView.findViewById(R.id.title_image);
            tipsImage = (ImageView) itemView.findViewById(R.id.image_tips);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
        }
    }


}
