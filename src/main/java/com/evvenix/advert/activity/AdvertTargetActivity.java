/*
 * Resolves an advert target link passed in the intent by asking AdvertDao for the content behind
 * it. On success it starts a download of the returned destination link through the app's message
 * handler, with a report object carrying the click id. onCreate sets up the views before
 * loadTargetContent because the request callbacks write failure text into statusView. A failed
 * request, or a failure while reading its result, shows a network-error message instead. The dao
 * is created once per activity and released in onDestroy.
 */
package com.evvenix.advert.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvenix.advert.R;
import com.evvenix.advert.bean.GDTTargetContent;
import com.evvenix.advert.dao.AdvertDao;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.DownloadReportInfo;
import com.evvenix.bean.GDTSpecialDownloadInfo;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;

public class AdvertTargetActivity extends BaseActivity {

    /**
     * Intent extra key for the link to resolve. The separate "info" extra carries download info
     * that is passed along unchanged.
     */
    public static final String URL_KEY = "url";

    /**
     * Read from the "info" extra. It may be null and is handed as-is to the message handler's
     * startDownload.
     */
    private GDTSpecialDownloadInfo downloadInfo;

    private String clickId;
    private String dstLink;

    private AdvertDao advertDao;


    /**
     * Stays "" until loadTargetContent reads the intent.
     */
    String targetUrl = "";
    public TextView statusView;
    public TextView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenAcitonBar();
        setContentView(R.layout.activity_advert_target);

        initViews();
        loadTargetContent();
    }

    public void initViews() {
        statusView = (TextView) this.findViewById(R.id.status);
        closeButton = (TextView) this.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.finishActivity(AdvertTargetActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void loadTargetContent() {
        // If the intent has no url extra, nothing is requested and advertDao stays null.
        if (getIntent() != null) {
            downloadInfo = (GDTSpecialDownloadInfo) getIntent().getSerializableExtra("info");
            targetUrl = getIntent().getStringExtra(AdvertTargetActivity.URL_KEY);
            if (TextUtils.isEmpty(targetUrl)) {
                return;
            }
        }
        advertDao = new AdvertDao(AppContext.context);
        advertDao.setListener(new AdvertDataListener() {
            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onSuccess(int requestCode, BaseBean data) {
                try {
                    GDTTargetContent.DataBean targetContent = ((GDTTargetContent) data).getData();
                    dstLink = targetContent.getDstlink();
                    clickId = targetContent.getClickid();
                    DownloadReportInfo info = new DownloadReportInfo();
                    info.setClickid(clickId);
                    startDownload(dstLink, info);
                    // The trace URL keeps only the tagetid value of the original link. For
                    // example, "...?a=1&tagetid=42" gives a URL ending in "tagetid=42".
                    String url = "http://c.gdt.qq.com/gdt_trace_a.fcg?tagetid=" + getQueryParam(targetUrl, "tagetid");
                    info.setUrl(url);
                } catch (Exception e) {
                    showNetworkError();
                }
            }

            @Override
            public void onError(VolleyError error, int requestCode) {
                showNetworkError();
            }


        });
        // 102 is the request code handed back to the listener callbacks, which do not use it here.
        advertDao.requestTargetContent(targetUrl, 102);
    }

    public void showNetworkError() {
        // Shows a fixed network-failure message in the status text.
        statusView.setText("网络故障,加载失败");
    }


    /**
     * The download runs through the app's message handler and carries both the report info and the
     * intent's download info.
     */
    public void startDownload(String dstLink, DownloadReportInfo info) {
        AppManager.getInstance().getMessageHandler().startDownload(AdvertTargetActivity.this, dstLink, info, downloadInfo, true);
    }

    /**
     * Takes everything after the first '?' and splits it on '&'. With no '?', indexOf gives -1 and
     * the whole string is used. The first pair whose text contains name anywhere has "name="
     * removed and is returned, or "" if no pair matches. For example, "a?tagetid=42&x=1" with name
     * "tagetid" returns "42".
     */
    public static String getQueryParam(String url, String name) {
        url = url.substring(url.indexOf("?") + 1);
        String[] params = url.split("&");
        String value = "";
        for (int i = 0; i < params.length; i++) {
            if (params[i].contains(name)) {
                value = params[i].replace(name + "=", "");
                break;
            }
        }
        return value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // advertDao is set only after the url check in loadTargetContent passes, so it can be null
        // here.
        if (advertDao != null) {
            advertDao.onDestroy("");
        }
    }

}
