/*
 * Shows followers from a list of FansDetailBean as rows with an avatar, a nickname and a one-line
 * text, opens the user's center screen on tap, and forwards long presses to an optional
 * FanActionListener. One ClickListener, created in the constructor, serves every row; it learns
 * which user was tapped from the user id that onBindViewHolder stores as the row layout's tag. The
 * Context captured in onCreateViewHolder is used to load images and strings and, cast to Activity,
 * to launch UserCenterActivity.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.FansDetailBean;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;

import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.FansViewHolder> {

    private List<FansDetailBean> fans;

    private Context context;

    private FanActionListener actionListener;

    /**
     * A single instance reused by all rows; it holds no per-row state because the user id travels
     * in the view tag.
     */
    private ClickListener clickListener;


    public FansAdapter(){
        clickListener=new ClickListener();
    }

    public interface FanActionListener {

        public void onFanSelected(int position,FansDetailBean detailBean);

        public void onFanLongClick(int position,List<FansDetailBean> fans,View view);
    }


    public void setActionListener(FanActionListener actionListener){
        this.actionListener=actionListener;
    }

    @Override
    public FansViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context=viewGroup.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_attention, viewGroup, false);
        return new FansViewHolder(convertView);
    }

    /**
     * Replaces the list reference without notifying, so the caller must trigger a notify call for
     * rows to refresh.
     */
    public void setFans(List<FansDetailBean> fans){
        this.fans=fans;
    }

    @Override
    public void onBindViewHolder(FansViewHolder holder, final int position) {
        final FansDetailBean bean=fans.get(position);

        if(bean!=null){

            ImageLoader.getInstance().loadImageWithOptions(context,bean.getAvatar(),holder.headerView, AppConstants.avatarOptions);

            // Fallback order for the text line: latest trend content, then the signature, then the
            // default R.string.user_info_sign text, each tried only when the one before is null or
            // empty.
            String sign=bean.getLast_trends_content();
            if(TextUtils.isEmpty(sign)){
                sign=bean.getSignature();
            }

            if(TextUtils.isEmpty(sign)){
               sign=context.getString(R.string.user_info_sign);
            }


            holder.nameView.setText(bean.getNickname());
            holder.signView.setText(sign);
            // ClickListener reads this tag back and casts it to String, so the user id must be a
            // String or that cast fails.
            holder.itemLayout.setTag(bean.getUser_id());
            holder.itemLayout.setOnClickListener(clickListener);

            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(actionListener!=null){
                        // Hands over the whole list and the pressed view together with the
                        // bind-time position.
                        actionListener.onFanLongClick(position,fans,v);
                    }
                    return true;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return fans==null?0:fans.size();
    }


    class FansViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        CircleImageView headerView;
        TextView nameView;
        TextView signView;
        View bottomLine;

        public FansViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_fans_attention_layout);
            headerView= (CircleImageView) itemView.findViewById(R.id.user_header);
            nameView= (TextView) itemView.findViewById(R.id.user_name);
            signView= (TextView) itemView.findViewById(R.id.user_sign);
            bottomLine= itemView.findViewById(R.id.item_bottom_line);
        }
    }


     /**
      * Acts only on views whose id is the row layout id; any other view it is attached to is
      * ignored.
      */
     class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_fans_attention_layout) {
                String id= (String) v.getTag();
                // Rows with a null or empty user id do nothing when tapped.
                if(!TextUtils.isEmpty(id)){
                    Bundle bundle=new Bundle();
                    bundle.putString("user_id",id);
                    // Requires the RecyclerView's context to be an Activity, otherwise the cast
                    // throws ClassCastException; the id reaches the new screen under the key
                    // user_id.
                    ActivityLauncher.startActivity((Activity) context, UserCenterActivity.class,bundle);
                }
            }
        }
    }
}
