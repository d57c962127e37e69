/*
 * Shows one advert page inside ImagePagerActivity: a title, text, a cover image loaded from the
 * advert URL and a download button with a 14 dp icon. The advert travels as a Parcelable in the
 * fragment arguments, is read in onCreate and bound to the views once they exist. A tap on the
 * root layout closes the host with a result, and a tap on the content layout opens the advert by
 * its id; the host must be an ImagePagerActivity or the casts fail.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.bean.UrlsBean;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.base.ui.view.DrawableTextView;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.activity.ImagePagerActivity;

public class ViewHDAdvertFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String KEY_URL = "key_url";
    private Activity activity;

    private TextView titleView;
    private TextView contentView;
    private TextView downloadButton;
    private TextView slipView;
    private ImageView coverView;
    private UrlsBean advert;

    /**
     * The only code here that sets arguments; onCreate reads them without a null check, so the
     * fragment must be created through this method.
     */
    public static ViewHDAdvertFragment newInstance(UrlsBean advert) {
        ViewHDAdvertFragment viewAdvertFragment = new ViewHDAdvertFragment();
        Bundle args = new Bundle();
        // Stored in the arguments Bundle, which the framework restores when it recreates the
        // fragment.
        args.putParcelable(KEY_URL, advert);
        viewAdvertFragment.setArguments(args);
        return viewAdvertFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for bindAdvert and onClick; the fragment is already attached when onCreate runs.
        activity = this.getActivity();
        advert = getArguments().getParcelable(KEY_URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advert_view, container, false);
        titleView = (TextView) view.findViewById(R.id.title_textview);
        contentView = (TextView) view.findViewById(R.id.content_textview);
        downloadButton = (TextView) view.findViewById(R.id.download_button);
        slipView = (TextView) view.findViewById(R.id.slip_textview);
        coverView = (ImageView) view.findViewById(R.id.cover_imageview);
        View rootLayout = view.findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(this);
        View contentLayout = view.findViewById(R.id.content_layout);
        // Both layouts share onClick, which tells them apart by view id.
        contentLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound here because the views it fills are assigned in onCreateView, which runs first.
        bindAdvert();
    }

    private void bindAdvert() {
        // A null advert leaves the views as inflated.
        if (advert != null) {
            titleView.setText(advert.getAdvertTitle());
            contentView.setText(advert.getAdvertContent());
            ImageLoader.getInstance().loadImageWithOptions(activity, advert.getUrl(), coverView, AppConstants.noPlaceholderOptions);
            // 14 dp in pixels, e.g. about 42 px at a density of 3, passed as both size arguments
            // of the icon.
            int size = DensityUtils.dip2px(activity, 14.0F);
            ((DrawableTextView) downloadButton).setDrawable(0, ContextCompat.getDrawable(activity, R.drawable.ksc_album_ad_download_ic), size, size);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root_layout) {
            // Ignored while the host is finishing, so a tap during closing does nothing.
            if (activity != null && !activity.isFinishing()) {
                ImagePagerActivity mybaseActivity = (ImagePagerActivity) activity;
                mybaseActivity.closeWithResult();
            }
        } else if (id == R.id.content_layout) {
            if (activity != null && !activity.isFinishing()) {
                ImagePagerActivity mybaseActivity = (ImagePagerActivity) activity;
                mybaseActivity.openAdvert(advert.getId());
            }
        }
    }

    /**
     * true hides the slip text with GONE and false shows it; slipView is only set once
     * onCreateView has run.
     */
    public void setSlipHidden(boolean b) {
        slipView.setVisibility(b ? View.GONE : View.VISIBLE);
    }
}
