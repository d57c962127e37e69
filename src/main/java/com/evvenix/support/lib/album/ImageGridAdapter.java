/*
 * Shows album images as a grid of square cells, optionally with a camera cell first, and lets the
 * user toggle selections up to a maximum. The adapter shares the caller's selectedPaths list and
 * adds and removes paths in it directly. It reports each toggle to the caller's Handler as what 1
 * with the new list size in arg1, a blocked selection as what 0, and a camera request as what 2.
 * Thumbnails load through AsyncImageLoader, and loadCallback drops a bitmap whose path no longer
 * matches the view it arrived for.
 */
package com.evvenix.support.lib.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();

    Activity activity;
    /**
     * Filled as a copy of the caller's list, so inserting the camera placeholder at index 0 leaves
     * the caller's list unchanged.
     */
    List<ImageItem> items = new ArrayList<ImageItem>();
    private SelectionListener listener = null;
    /**
     * Replaced in the constructor by the caller's own list when one is given, so both sides see
     * the same additions and removals.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private Handler handler;
    private int screenWidth = 0;
    private int maxCount = 0;
    /**
     * When true, position 0 holds an empty ImageItem drawn as the camera cell, and each real image
     * is shifted one place.
     */
    private boolean showCamera = false;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public ImageGridAdapter(Activity activity, List<ImageItem> dataList, Handler mHandler, List<String> selectedPaths, int maxCount,
                            boolean showCamera) {
        this.activity = activity;
        items.addAll(dataList);
        // Runs before the camera placeholder is inserted, so only real images are matched against
        // the incoming selection.
        for (int i = 0; i < items.size(); i++) {
            if (selectedPaths != null && selectedPaths.contains(items.get(i).imagePath)){
                items.get(i).isSelected = true;
            }
        }
        imageLoader = new AsyncImageLoader();
        this.handler = mHandler;
        screenWidth = DensityUtils.getScreenWidth(activity);
        if (selectedPaths != null) {
            this.selectedPaths = selectedPaths;
        }
        this.maxCount = maxCount;
        this.showCamera = showCamera;
        if (showCamera) {
            items.add(0, new ImageItem());
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    AsyncImageLoader imageLoader;

    class ViewHolder {
        private RelativeLayout layout;
        private ImageView image;
        private ImageView selectedIcon;
        private TextView maskView;
        private TextView gifLabel;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.album_item_image_grid, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
            ViewGroup.LayoutParams para = holder.layout.getLayoutParams();
            // Three square cells per row; a 1080-pixel-wide screen gives 360 by 360 cells.
            para.width = screenWidth / 3;
            para.height = para.width;
            holder.layout.setLayoutParams(para);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.isselected);
            holder.gifLabel = (TextView) convertView.findViewById(R.id.isGif);
            holder.maskView = (TextView) convertView.findViewById(R.id.imageMask);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = items.get(position);
        holder.image.setTag(item.imagePath);
        //设置文件地址的原因是为了防止，在加载过程中重新绑定导致图片错乱的问题，在回调中要对图片文件地址进行校验
        if (item.imagePath != null && item.imagePath.endsWith("gif")) {
            holder.gifLabel.setVisibility(View.VISIBLE);
        } else {
            holder.gifLabel.setVisibility(View.GONE);
        }
        // The camera cell shows a centered icon and no selection marks. Its click counts the
        // selected entries that are not "$", so ["$", "a"] counts as 1. It asks for the camera
        // only while that count is below maxCount, and otherwise sends the limit message.
        if (position == 0 && showCamera) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);

            holder.image.setImageResource(R.drawable.wljx_camera);
            holder.layout.setBackgroundColor(ContextCompat.getColor(holder.layout.getContext(), R.color.b_14));
            holder.selectedIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = selectedPaths.size();
                    for (String s : selectedPaths) {
                        count = s.equals("$") ? --count : count;
                    }
                    if (count < maxCount) {
                        Message msg = Message.obtain(handler, 2);
                        msg.sendToTarget();
                    } else {
                        Message msg = Message.obtain(handler, 0);
                        msg.sendToTarget();
                    }
                }
            });
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.selectedIcon.setVisibility(View.VISIBLE);
            // The loader gets both the thumbnail and the full path plus loadCallback, which checks
            // the result against the tag set above before showing it.
            imageLoader.loadImage(holder.image, item.thumbnailPath, item.imagePath, loadCallback);
            // The item's own flag sets the marks first, then the shared list overrides them below,
            // so a path selected through the list still shows as selected.
            if (item.isSelected) {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.selectedIcon.setImageResource(R.drawable.album_photo_select);
            } else {
                holder.maskView.setVisibility(View.GONE);
                holder.selectedIcon.setImageResource(R.drawable.album_photo_unselect);
            }

            if (selectedPaths.contains(item.imagePath)) {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.selectedIcon.setImageResource(R.drawable.album_photo_select);
            } else if (position != 0) {
                holder.selectedIcon.setImageResource(R.drawable.album_photo_unselect);
            }
            final ViewHolder clickHolder = holder;
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // path is read from items at click time, while item is the object captured
                    // when the view was bound.
                    String path = items.get(position).imagePath;
                    int count = selectedPaths.size();
                    for (String s : selectedPaths) {
                        count = s.equals("$") ? --count : count;
                    }
                    // Below the limit a click toggles the item; at or above it a click may only
                    // deselect, and an attempt to select sends what 0. With maxCount 3 and three
                    // real paths selected, clicking a selected image removes it and sends 2, while
                    // clicking an unselected one sends 0.
                    if (count < maxCount) {
                        item.isSelected = !item.isSelected;
                        if (item.isSelected) {
                            clickHolder.selectedIcon.setVisibility(View.VISIBLE);
                            clickHolder.selectedIcon.setImageResource(R.drawable.album_photo_select);
                            clickHolder.maskView.setVisibility(View.VISIBLE);
                            selectedPaths.add(path);
                            Message msg = Message.obtain(handler, 1);
                            // arg1 is the raw list size, including any "$" entries; the activity
                            // subtracts them.
                            msg.arg1 = selectedPaths.size();
                            msg.sendToTarget();
                        } else if (!item.isSelected) {
                            clickHolder.selectedIcon.setImageResource(R.drawable.album_photo_unselect);
                            clickHolder.maskView.setVisibility(View.GONE);
                            selectedPaths.remove(path);
                            Message msg = Message.obtain(handler, 1);
                            msg.arg1 = selectedPaths.size();
                            msg.sendToTarget();
                        }
                    } else {
                        if (item.isSelected) {
                            item.isSelected = !item.isSelected;
                            clickHolder.selectedIcon.setImageResource(R.drawable.album_photo_unselect);
                            clickHolder.maskView.setVisibility(View.GONE);
                            selectedPaths.remove(path);
                            Message msg = Message.obtain(handler, 1);
                            msg.arg1 = selectedPaths.size();
                            msg.sendToTarget();
                        } else {
                            Message msg = Message.obtain(handler, 0);
                            msg.sendToTarget();
                        }

                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Shows the bitmap only if the first extra parameter equals the view's current tag string; a
     * null view or bitmap, or a mismatch, is only logged.
     */
    AsyncImageLoader.ImageLoadCallback loadCallback = new AsyncImageLoader.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            if (view != null && bitmap != null) {
                String imgPath = (String) params[0];
                if (imgPath != null && imgPath.equals((String) view.getTag())) {
                    view.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    public interface SelectionListener {
        void onSelectionChanged(int selectCount);
    }
}
