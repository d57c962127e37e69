/*
 * Renders the header of a post: author avatar and name, a status label, an optional close button
 * that opens the item menu, and an optional publish time. The host sets displayMode, the listener
 * and userInfoClickable, which bindData reads when it fills the views and wires the clicks. Mode 2
 * shows the close button, and mode 1 shows the publish time and calls bindAlbumInfo. The status
 * label can retry a failed video upload through ShareManager's VideoUploader.
 */
package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.share2.ShareManager;
import com.evvenix.share2.VideoUploadManager;
import com.evvenix.utils.TimeUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.listener.DynamicActionListener;

public class DynamicListHeaderView extends RelativeLayout {
    public TextView publishTimeView;

    public View albumInfoLayout;

    public ImageView albumCover;

    public TextView albumTitle;

    private View userInfoLayout;

    private CircleImageView userAvatar;

    private TextView userName;

    private ImageView closeButton;

    private TextView statusText;

    private DynamicActionListener listener;

    /**
     * Read only during bindData: 2 shows the close button, 1 shows the publish time, and any other
     * value, including the default 0, shows neither.
     */
    private int displayMode = 0;

    /**
     * Checked at click time, so changing it after binding still takes effect.
     */
    private boolean userInfoClickable = true;

    private Context context;

    /**
     * This constructor inflates nothing and leaves context null, so the header only works when
     * built from XML.
     */
    public DynamicListHeaderView(Context context) {
        super(context);
    }

    public DynamicListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_dynamic_list_header, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userInfoLayout = findViewById(R.id.user_info_layout);
        userAvatar = (CircleImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        closeButton = (ImageView) findViewById(R.id.close);

        publishTimeView = (TextView) findViewById(R.id.publish_time);

        albumInfoLayout = findViewById(R.id.album_info_layout);
        albumCover = (ImageView) findViewById(R.id.album_cover);
        albumTitle = (TextView) findViewById(R.id.album_title);

        statusText = (TextView) findViewById(R.id.my_dynamic_states);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setListener(DynamicActionListener listener) {
        this.listener = listener;
    }

    public void setUserInfoClickable(boolean userInfoClickable) {
        this.userInfoClickable = userInfoClickable;
    }

    public void bindData(final DynamicListBean.DataBean bean, final int position) {
        if (bean == null) {
            return;
        }

        Log.d("aaaaa", bean.getStatus() + "      " + bean.getContent());
        // A null status or "1" hides the label, and "3" shows the rejection text in t_19_2. "5"
        // offers a retry unless its upload is running; any other status reads as processing.
        if ("1".equals(bean.getStatus()) || bean.getStatus() == null) {
            statusText.setVisibility(GONE);
        } else {
            // Colour and drawables are reset first, so a recycled row does not keep the rejection
            // colour or a drawable from an earlier bind.
            statusText.setTextColor(getResources().getColor(R.color.t_7));
            statusText.setCompoundDrawables(null, null, null, null);
            statusText.setVisibility(VISIBLE);
            if ("3".equals(bean.getStatus())) {
                statusText.setText("审核未通过");
                statusText.setTextColor(getResources().getColor(R.color.t_19_2));
            } else if ("5".equals(bean.getStatus())) {
                VideoUploadManager.VideoUploader uploader = ShareManager.getInstance().getDownloadHelper();
                statusText.setText(uploader != null && uploader.isUploading(bean.getId()) ? "处理中" : "重试");
            } else {
                statusText.setText("处理中");
            }
        }
        // Set for every status, but it acts only while the label reads retry, which depends on the
        // text matching the string set above.
        statusText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusText.getText().equals("重试")) {
                    // A successful retry turns the label back to processing; no uploader or a
                    // refused retry shows the "video no longer valid" toast.
                    if (ShareManager.getInstance().getDownloadHelper() != null
                            && ShareManager.getInstance().getDownloadHelper().retry(bean.getId())) {
                        statusText.setText("处理中");
                        statusText.setCompoundDrawables(null, null, null, null);
                        statusText.setTextColor(getResources().getColor(R.color.t_7));
                    } else {
                        ToastUtils.showShortToast(context, "当前视频已经失效");
                    }
                }
            }
        });

        ImageLoader.getInstance().loadImageWithOptions(context, bean.getAvatar(),
                userAvatar, AppConstants.avatarOptions);
        userName.setText(bean.getAuthor());

        if (displayMode == 2) {
            // The button is only ever made visible here, so in other modes it keeps whatever
            // visibility the layout or an earlier bind left.
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The parent row is passed along with the button so the menu can refer to
                        // the whole item.
                        listener.onItemMenuShow(position, bean, closeButton, (View)getParent());
                    }
                }
            });
        }

        if (displayMode == 1) {//绑定相册的信息
            bindAlbumInfo(bean, position);
            publishTimeView.setVisibility(VISIBLE);
            publishTimeView.setText(TimeUtils.formatTime(bean.getCreate_time()));
        } else {
            publishTimeView.setVisibility(GONE);
        }

        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps reach onUserClick only while the flag is set and a listener exists.
                if (userInfoClickable) {
                    if (listener != null) {
                        listener.onUserClick(position, bean);
                    }
                }
            }
        });
    }

    private void bindAlbumInfo(final DynamicListBean.DataBean bean, final int position) {
    }
}
