/*
 * Full-screen dialog that splits a keyword into server-provided word tags and lets the user pick
 * some of them, then copy them or search them on a chosen site. onCreate builds the site list:
 * cached user sites, then three built-in sites in front of them and an add entry at the end. It
 * also sets the DAO listener. onCreateView wires the views and fires the tag request, whose
 * response reaches showTags. Tag taps rebuild searchText, which the copy and search buttons read,
 * while the selected site decides the target URL. onPause caches only the user-added sites, so the
 * built-in entries are rebuilt on each creation.
 */
package com.aldatro.bus.sns.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.drakeet.multitype.MultiTypeAdapter;

import com.evvenix.base.AppManager;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.aldatro.bus.cache.CacheStore;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.base.dialog.BusBaseDialog;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.BigBangBean;
import com.aldatro.bus.sns.bean.BigBangWebBean;
import com.aldatro.bus.sns.bean.Bigbang;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.HexUtils;
import com.aldatro.bus.sns.ui.adapter.BigBangWebAdapter;
import com.aldatro.bus.sns.ui.view.popup.DeletePopup;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BigBangDialog extends BusBaseDialog {

    private TagFlowLayout tagLayout;
    private RecyclerView webList;
    private LinearLayout settingLayout;
    private ImageView copyImage;
    private ImageView searchImage;
    private ImageView settingImage;
    private DynamicDao dao;
    private TextView okText;
    private RelativeLayout rootLayout;
    private RecyclerView historyList;
    /**
     * Filled by showTags; null until the first usable response.
     */
    private List<Bigbang> bigBangs;
    private TextView bigBangText;
    /**
     * Names of the selected tags, each followed by a space; null until a tag is tapped.
     */
    private String searchText;
    /**
     * Backs the site list: built-in sites first, user-added sites after them, and addBean always
     * last.
     */
    private List<BigBangWebBean> webBeans;
    /**
     * Kept so onPause can strip these exact entries out before caching.
     */
    private List<BigBangWebBean> defaultWebBeans;

    private static final String ARG_KEY = "BigBangDialog.key";
    private static final String CACHE_KEY_DATA = "BigBangDialog.keydata";
    private BigBangWebBean addBean;
    private MultiTypeAdapter multiTypeAdapter;
    private DeletePopup deleteHelper;
    private String keyword;
    private RelativeLayout loadView;
    private RelativeLayout retryView;

    /**
     * Strips ASCII spaces, full-width spaces, newlines and '#', e.g. " #a b\n" becomes "ab"; key
     * must not be null because trim is called on it.
     */
    public static BigBangDialog newInstance(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key.trim().replace(" ", "").replace("　", "").replace("\n", "").replace("#", ""));
        BigBangDialog dialog = new BigBangDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, hence the check before resizing the window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Must run after the cached user sites are in webBeans. The first built-in site is preselected
     * only when none of them is selected.
     */
    private void initWebBeans() {
        defaultWebBeans = new ArrayList<BigBangWebBean>();
        defaultWebBeans.add(new BigBangWebBean("http://www.fnnbt.com", "http://www.fnnbt.com/search/*#*#*#_1.html?c=!@!@!@", false, false, false));
        defaultWebBeans.add(new BigBangWebBean("http://www.btsearchs.net", "http://www.btsearchs.net/search/*#*#*#-1-time.html", false, false, false));
        defaultWebBeans.add(new BigBangWebBean("http://www.baidu.com", "https://www.baidu.com/s?wd=^&^&^&", false, false, false));
        if (!hasSelectedWeb(webBeans)) {
            defaultWebBeans.get(0).setSelect(true);
        }
        // Index 0 puts the built-in sites above the user ones, e.g. cached [u1] becomes [d1, d2,
        // d3, u1, addBean].
        webBeans.addAll(0, defaultWebBeans);
        addBean = new BigBangWebBean("", "", false, true, false);
        webBeans.add(addBean);
    }

    private boolean hasSelectedWeb(List<BigBangWebBean> webBeans) {
        for (BigBangWebBean bean : webBeans) {
            if (bean.isSelect()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Works on a copy so the list on screen keeps its built-in and add entries; the removed
        // entries are the very objects created in initWebBeans.
        List<BigBangWebBean> temp = new ArrayList<BigBangWebBean>(webBeans);
        temp.removeAll(defaultWebBeans);
        temp.remove(addBean);
        try {
            // A write failure is only logged, so the sites edited in this session are then not
            // kept.
            CacheStore.put(CACHE_KEY_DATA, temp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recognises a cached entry as built-in by matching its display text against parts of the
     * three built-in hosts, or as the add entry by its isLast flag, so such copies are dropped
     * when loading.
     */
    private boolean isDefaultWeb(BigBangWebBean bean) {
        return bean.getShowWebText().contains("fnnbt") || bean.getShowWebText().contains("btsearchs") || bean.getShowWebText().contains("baidu") || bean.isLast();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle set by newInstance.
        keyword = getArguments().getString(ARG_KEY);
        webBeans = new ArrayList<BigBangWebBean>();
        if (CacheStore.contains(CACHE_KEY_DATA)) {
            try {
                // The TypeToken gives CacheStore the generic list type needed to rebuild the
                // entries.
                List<BigBangWebBean> temp = (List<BigBangWebBean>) CacheStore.get(CACHE_KEY_DATA, new TypeToken<List<BigBangWebBean>>() {
                }.getType());
                // filter default web
                if (temp != null) {
                    for (BigBangWebBean bean : temp) {
                        if (!isDefaultWeb(bean))
                            webBeans.add(bean);
                    }
                }
                initWebBeans();
            } catch (IOException e) {
                // A failed read still builds the list, with only the built-in and add entries.
                initWebBeans();
            }
        } else {
            initWebBeans();
        }

        dao = new DynamicDao();
        dao.setStringGetListener(new DynamicDao.StringGetListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccess(String result) {
                // An empty body is handled like a network error and shows the retry view.
                if (!TextUtils.isEmpty(result)) {
                    showTags(result);
                } else {
                    loadView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                loadView.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * While the panel is open, the settings icon shows its pressed drawable; hideSettingPanel
     * restores the normal one.
     */
    private void showSettingPanel() {
        settingLayout.setVisibility(View.VISIBLE);
        settingImage.setImageResource(R.drawable.ksc_bigbang_set_ic_p);
    }

    private void hideSettingPanel() {
        settingLayout.setVisibility(View.GONE);
        settingImage.setImageResource(R.drawable.bigbang_set_ic_d);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bigbang, container, false);
        deleteHelper = new DeletePopup(getContext());
        tagLayout = (TagFlowLayout) v.findViewById(R.id.big_bang_list);
        webList = (RecyclerView) v.findViewById(R.id.webList);
        settingLayout = (LinearLayout) v.findViewById(R.id.bigbang_setting_layout);
        copyImage = (ImageView) v.findViewById(R.id.bigbang_copy_image);
        searchImage = (ImageView) v.findViewById(R.id.bigbang_search_image);
        settingImage = (ImageView) v.findViewById(R.id.bigbang_setting_image);
        bigBangText = (TextView) v.findViewById(R.id.big_bang_text);
        loadView = (RelativeLayout) v.findViewById(R.id.loadView);
        retryView = (RelativeLayout) v.findViewById(R.id.retryView);
        okText = (TextView) v.findViewById(R.id.bigbang_ok_text);
        rootLayout = (RelativeLayout) v.findViewById(R.id.bigbang_dialog_layout);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettingPanel();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPanel();
            }
        });
        copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "bigbang_copy");
                copyToClipboard("复制成功");
            }
        });
        // The retry label sits inside retryImage, so it is looked up from there.
        View retryImage = retryView.findViewById(R.id.retryImage);
        TextView retryTextView = (TextView) retryImage.findViewById(R.id.loading_retry);
        retryTextView.setText("网络不给力，点击屏幕重新加载");
        // Retrying shows the loading view again and repeats the same keyword request; the DAO
        // listener then decides which view stays visible.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                if (dao != null) {
                    dao.getBigBang(keyword, "tag");
                }
            }
        });

        // The first request goes out only once the views exist, because the listener writes to
        // loadView and retryView.
        if (dao != null) {
            dao.getBigBang(keyword, "tag");
        }

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "bigbang_search");
                // url stays empty if no site is selected.
                String url = "";
                if (!TextUtils.isEmpty(searchText)) {
                    // Removes the spaces from the tag join, e.g. "a b " becomes "ab".
                    searchText = searchText.replace(" ", "");
                    // If several entries were selected, the last one wins.
                    for (BigBangWebBean bean : webBeans) {
                        if (bean.isSelect()) {
                            url = bean.getTrueWebTest();
                        }
                    }
                    // without a keyword placeholder the site is opened as is and the keyword is copied
                    if (!url.contains("*#*#*#") && !url.contains("^&^&^&")) {
                        copyToClipboard("复制成功，请在搜索框粘贴");
                    } else {
                        // Trace: a URL ending in "=^&^&^&" with text "ab" ends in "=ab". For a
                        // "*#*#*#" URL, any "!@!@!@" first becomes the current time in
                        // milliseconds, then the keyword goes in as HexUtils.toHex of the text.
                        if (url.contains("^&^&^&"))
                            url = url.replace("^&^&^&", searchText);
                        if (url.contains("*#*#*#")) {
                            if (url.contains("!@!@!@")) {
                                url = url.replace("!@!@!@", System.currentTimeMillis() + "");
                            }
                            url = url.replace("*#*#*#", HexUtils.toHex(searchText));
                        }
                    }
                } else {
                    // With no tags chosen, the site's display URL is opened without a query.
                    for (BigBangWebBean bean : webBeans) {
                        if (bean.isSelect())
                            url = bean.getShowWebText();
                    }
                }
                // Any value other than "0", including null, sends the URL to openPage inside the
                // app under the "url" key.
                if ("0".equals(RemoteConfig.getInstance().getConfig2("g_bus_bigbang"))) {//跳到第三方浏览器
                        Intent intent= new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url= Uri.parse(url);
                        intent.setData(content_url);
                        getContext().startActivity(Intent.createChooser(intent,"三方浏览器打开"));
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    // The cast needs the dialog's context to be an Activity.
                    AppManager.getInstance().getUserCache().openPage((Activity) getContext(), 2, bundle);
                }
            }
        });

        multiTypeAdapter = new MultiTypeAdapter();
        BigBangWebAdapter adapter = new BigBangWebAdapter();
        adapter.setEditListener(new BigBangWebAdapter.WebTextEditListener() {
            @Override
            public void onTextEdited(String text) {
                if (!text.startsWith("http://") && !text.startsWith("https://")) {
                    text = "http://" + text;
                }
                for (BigBangWebBean bean : webBeans) {
                    bean.setSelect(false);
                }
                webBeans.add(webBeans.size() - 1, new BigBangWebBean(text, text, true, false, true));
                multiTypeAdapter.notifyDataSetChanged();
            }
        });
        adapter.setItemClickListener(new BigBangWebAdapter.WebItemListener() {
            @Override
            public void onItemClick(BigBangWebBean bean) {
                // Clears every other selection, so exactly the tapped entry stays selected.
                for (BigBangWebBean mBean : webBeans) {
                    mBean.setSelect(false);
                }
                bean.setSelect(true);
                multiTypeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View itemView, BigBangWebBean bean) {
                // Only deletable entries get the popup, which is given the list and the adapter.
                if (bean.isCanDelete()) {
                    deleteHelper.showDeleteMenu(itemView, bean, webBeans, multiTypeAdapter);
                }
            }
        });
        multiTypeAdapter.register(BigBangWebBean.class, adapter);
        webList.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        webList.setAdapter(multiTypeAdapter);
        multiTypeAdapter.setItems(webBeans);
        multiTypeAdapter.notifyDataSetChanged();
        return v;
    }

    /**
     * Copies searchText without spaces and shows the given toast text. Does nothing when no tag
     * has been chosen.
     */
    private void copyToClipboard(String str) {
        if (!TextUtils.isEmpty(searchText)) {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", searchText.replace(" ", ""));
            cm.setPrimaryClip(clip);
            ToastUtils.showShortToast(getContext(), str);
        }
    }

    /**
     * A body that is not valid JSON, or has no data, falls back to the retry view, like a network
     * failure.
     */
    private void showTags(String content) {
        BigBangBean bean;
        try {
            bean = new Gson().fromJson(content, BigBangBean.class);
        } catch (JsonParseException e) {
            bean = null;
        }
        if (bean == null || bean.getData() == null) {
            loadView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            return;
        }
        bigBangs = new ArrayList<>();
        // Empty names are skipped, e.g. ["a", "", "b"] gives two tags, both unselected.
        for (String name : bean.getData()) {
            if (!TextUtils.isEmpty(name)) {
                Bigbang b = new Bigbang(name, false);
                bigBangs.add(b);
            }
        }

        tagLayout.setAdapter(new TagAdapter<Bigbang>(bigBangs) {
            @Override
            public View getView(FlowLayout parent, int position, Bigbang t) {
                View view = null;
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_big_bang, tagLayout, false);
                TextView textView = (TextView) view.findViewById(R.id.text_big_bang);
                textView.setText(t.getName());
                return view;
            }
        });

        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Toggles the tapped tag and mirrors its state on the text view's selected flag.
                if (bigBangs != null && position < bigBangs.size()) {
                    Bigbang b = bigBangs.get(position);
                    b.setSelect(!b.isSelect());
                    TextView textView = (TextView) view.findViewById(R.id.text_big_bang);
                    textView.setSelected(b.isSelect());
                }
                // Rebuilds the text from scratch in list order, not tap order, e.g. tapping "b"
                // then "a" in [a, b] gives "a b ".
                String title = "";
                for (Bigbang b : bigBangs) {
                    if (b.isSelect()) {
                        title = title + b.getName() + " ";
                    }
                }
                searchText = title;
                bigBangText.setText(title);
                return true;
            }
        });

        // Only the loading view is hidden here; a retry has already hidden the retry view before
        // its request.
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same "tag" string that the getBigBang requests were made with.
        dao.onDestroy("tag");
    }
}
