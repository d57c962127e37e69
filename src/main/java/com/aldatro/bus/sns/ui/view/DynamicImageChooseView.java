/*
 * Shows a three-column grid of chosen image paths that ends in an add tile, marked by the
 * ADD_PLACEHOLDER path, while fewer than maxCount images are held. The images list is handed to
 * ImageChooseAdapter through setPaths, and setImages refills it from outside. Tapping the add tile
 * opens either a media popup or PhotoChooseActivity. Deleting plays an animation first, then
 * removes the path and reports the new list to the ImagePathsListener. CustomArrayAdapter draws
 * the same placeholder convention for an ArrayAdapter-based list.
 */
package com.aldatro.bus.sns.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.ImageUtils;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.activity.PhotoChooseActivity;
import com.aldatro.bus.sns.ui.adapter.ImageChooseAdapter;
import com.aldatro.bus.sns.ui.listener.ImagePathsListener;
import com.aldatro.bus.sns.ui.view.popup.MediaSelectPopup;

import java.util.ArrayList;
import java.util.List;

public class DynamicImageChooseView extends RelativeLayout implements ImageChooseAdapter.ImageChooseListener {
    /**
     * Sentinel path for the add tile; setImages drops any incoming path equal to it, so a real
     * image can never use this value.
     */
    public static String ADD_PLACEHOLDER = "$";

    private RecyclerView recyclerView;

    /**
     * Upper limit on real images; when it is reached the add tile disappears. It is also sent to
     * the chooser as "max_pic".
     */
    private int maxCount = 9;

    private ImageChooseAdapter adapter;

    /**
     * Holds the real paths followed by at most one placeholder at the end, and is edited in place
     * and passed to the adapter after each change.
     */
    private ArrayList<String> images = new ArrayList<>();

    private Animation deleteAnimation;

    /**
     * Cast to Activity when launching the chooser and hiding the keyboard, so the view must be
     * created with an Activity context.
     */
    private Context context;

    /**
     * Anchor for the media popup; while it is null, showAddOptions does nothing unless video
     * publishing is switched off.
     */
    private View anchorView;

    //图片变化的监听
    private ImagePathsListener listener;

    public DynamicImageChooseView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DynamicImageChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setAnchorView(View view) {
        anchorView = view;
    }

    private void initView() {
        // Starts with only the placeholder, so an empty view shows a single add tile.
        LayoutInflater.from(context).inflate(R.layout.view_image_choose_container, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_photos);
        deleteAnimation = AnimationUtils.loadAnimation(context, R.anim.image_del_animate);
        images.add(ADD_PLACEHOLDER);
        adapter = new ImageChooseAdapter(context, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Three columns per row.
        recyclerView.setLayoutManager(new WrapGridLayoutManager(context, 3));
        adapter.setPaths(images);
    }

    /**
     * 外部传递图片集合
     */
    public void setImages(List<String> imgList, ImagePathsListener listener) {
        // The listener is stored even when imgList is null, in which case only the listener
        // changes and the current images stay.
        this.listener = listener;
        if (imgList == null) {
            return;
        }
        // Worked example with maxCount 9: four paths become [p1..p4, "$"], while nine paths plus
        // "$" become nine paths and no add tile.
        images.clear();
        for (String s : imgList) {
            if (!ADD_PLACEHOLDER.equals(s)) {
                images.add(s);
            }
        }
        //当小于最大允许添加的图片数量，继续加入占位的路径
        if (getImageCount() < maxCount) {
            images.add(ADD_PLACEHOLDER);
        }
        adapter.setPaths(images);
    }

    private int getImageCount() {
        // Counts real images only, for example [a, b, "$"] gives 2 and nine paths without the
        // placeholder gives 9.
        if (images.indexOf(ADD_PLACEHOLDER) < 0) {
            return images.size();
        } else {
            return images.size() - 1;
        }

    }

    @Override
    public void onItemClick(int position) {
        //如果大于等于一张图片，直接触发去添加
        if (position == images.size() - 1 && getImageCount() < maxCount) {
            // A size of at most one means only the placeholder is present, so nothing has been
            // chosen yet and the photo/video choice is offered.
            if (images.size() <= 1) {
                showAddOptions();
            } else {
                launchPhotoChooser();
            }
        }
    }


    private void launchPhotoChooser() {
        Bundle bundle = new Bundle();
        // The list goes out with its placeholder still in it.
        bundle.putStringArrayList("urls", images);
        bundle.putInt("max_pic", maxCount);
        ActivityLauncher.startActivityForResult((Activity) context, PhotoChooseActivity.class, bundle, 19999);
    }

    public void showAddOptions() {
        // With a remote value of "0" the popup is skipped and photos open directly; any other
        // value, including null, goes to MediaSelectPopup.
        String publishVideo = RemoteConfig.getInstance().getConfig2("g_publish_video");
        if ("0".equals(publishVideo)) {
            launchPhotoChooser();
        } else {
            if (anchorView != null) {
                MediaSelectPopup mediaSelectPopup = new MediaSelectPopup(getContext());
                mediaSelectPopup.setListener(new MediaSelectPopup.MediaSelectListener() {
                    @Override
                    public void onPhotoSelected() {
                        // Builds the same bundle as launchPhotoChooser.
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("urls", images);
                        bundle.putInt("max_pic", maxCount);
                        ActivityLauncher.startActivityForResult((Activity) context, PhotoChooseActivity.class, bundle, 19999);
                    }
                });
                // The keyboard is hidden before the popup is shown at the bottom of the anchor.
                KeyboardUtils.hideKeyboard((Activity) getContext());
                mediaSelectPopup.showAtBottom(anchorView);
            }
        }
    }

    @Override
    public void onDeleteClick(ImageChooseAdapter.ImageChooseViewHolder vh, final int position) {
        // Positions at or beyond the real-image count belong to the add tile and are ignored.
        if (position < getImageCount()) {
            //设置显示删除动画
            final String path = images.get(position);
            // The animation is reloaded for each delete, so each run carries its own listener.
            deleteAnimation = AnimationUtils.loadAnimation(context, R.anim.image_del_animate);
            deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    images.remove(path);
                    adapter.setPaths(images);
                    //当小于最大允许添加的图片数量，继续加入占位的路径
                    if (images.indexOf(ADD_PLACEHOLDER) < 0) {
                        images.add(ADD_PLACEHOLDER);
                    }
                    if (listener != null) {
                        // The listener receives the list with the placeholder at its end.
                        listener.onPathsSelected(images);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            vh.imageView.startAnimation(deleteAnimation);
            // The delete icon is hidden at once, so the same tile cannot start a second delete
            // while it animates.
            vh.deleteIcon.setVisibility(GONE);
        }
    }


    /**
     * Draws one row view per path with the same add-tile and delete rules, but works on its own
     * images reference and removes by position.
     */
    public class CustomArrayAdapter extends ArrayAdapter<String> {

        private ArrayList<String> images;

        private LayoutInflater inflater;

        public CustomArrayAdapter(Context context, ArrayList<String> objects) {
            super(context, R.layout.item_toolbar_gallery, objects);
            images = objects;
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps the list reference and redraws all rows.
         */
        public void setImages(ArrayList<String> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Row views are reused, and their children are cached in a ViewHolder kept in the
            // view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_toolbar_gallery, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.image_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = images.get(position);
            try {
                Bitmap bmp = null;
                if (ADD_PLACEHOLDER.equals(item)) {
                    // getImageCount reads the enclosing view's list, not this adapter's, so the
                    // full-grid check follows the outer images.
                    if (getImageCount() == maxCount) {
                        holder.imageView.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.GONE);
                    } else {
                        bmp = BitmapFactory.decodeResource(
                                getResources(), R.drawable.ksc_add_photos);
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    bmp = ImageUtils.decodeSampled(item, 160, 230);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
                // A null bitmap, as in the hidden full-grid tile, clears the image.
                holder.imageView.setImageBitmap(bmp);
            } catch (Exception e) {
                // A decode failure is only printed, and the row keeps the image it showed before.
                e.printStackTrace();
            }

            final ViewHolder current = holder;

            // The click handler captures the position this row was bound for.
            current.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < getImageCount()) {
                        //限制上限
                        deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The row is removed by the position captured at bind time.
                                images.remove(position);
                                notifyDataSetChanged();
                                //当小于最大允许添加的图片数量，继续加入占位的路径
                                if (images.indexOf(ADD_PLACEHOLDER) < 0) {
                                    images.add(ADD_PLACEHOLDER);
                                }
                                if (listener != null) {
                                    listener.onPathsSelected(images);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        current.imageView.startAnimation(deleteAnimation);
                        current.deleteButton.setVisibility(GONE);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
            public ImageView deleteButton;
        }

    }
}
