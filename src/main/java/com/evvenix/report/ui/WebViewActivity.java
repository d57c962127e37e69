/*
 * Hosts a web page passed in by Intent: it appends the login token, user id and app name to the
 * address, loads it, and connects the page to native features. CustomWebViewClient keeps
 * currentUrl and loadFailed up to date as the page navigates, sends non-http schemes to the
 * system, and switches between the page layout and the failure layout. The handler applies failure
 * and title messages on the main thread. CustomWebChromeClient handles full-screen video, progress
 * and file choosing; a picked file comes back through onActivityResult to whichever ValueCallback
 * is pending. WebJsInterface, registered as "androidInterface", lets the page set titles, share,
 * open images and start recharge flows, whose results return through onActivityResult request
 * codes.
 */
package com.evvenix.report.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.base.ServerConfig;
import com.evvenix.bean.ShareBaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.jssdk.JSCallFeature;
import com.evvenix.jssdk.JSCallHelper_new;
import com.evvenix.jssdk.JsSdkBridge;
import com.evvenix.model.ShareContent;
import com.evvenix.report.ReportManager;
import com.aldatro.R;
import com.evvenix.share.ShareManager;
import com.evvenix.share.ShareMenu;
import com.evvenix.share.ShareResultHandler;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareActionListener2;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.LoadingDialog;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements ShareActionListener,
		ShareActionListener2 {

	/**
	 * Sets loadFailed in onReceivedError and reads it in onPageFinished to choose a layout;
	 * onPageStarted and shouldOverrideUrlLoading reset it for each new load.
	 */
	class CustomWebViewClient extends WebViewClient {


		//在页面加载错误时被访问,断网的时候也会调用
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
			// The load is stopped and the view blanked before the failure layout is shown, so the
			// error content does not stay behind it.
			view.stopLoading();
			view.clearView();

			// what 1 goes to handler case 1, which hides web_layout and shows web_failed_load.
			Message message = handler.obtainMessage();
			message.what = 1;
			// -10: 不支持的scheme，不视为加载失败
			if (-10 != errorCode) {
				handler.sendMessage(message);
				// Stays true until the next onPageStarted, so the onPageFinished that follows this
				// error shows the failure layout.
				loadFailed = true;
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every certificate error cancels the request instead of proceeding with it.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			enableMixedContent();

			// Returning true tells WebView the URL is handled, so nothing loads while the activity
			// closes.
			if (isFinishing()) {
				return true;
			}
			//商城页面淘宝URL特殊处理
			if ("商城".equals(defaultTitle)) { // 判断是否为商城
				// When handleTaobaoUrl returns false, control falls through to the currentUrl
				// update below, so on this page other non-http schemes are not sent to the system.
				if (handleTaobaoUrl(url)) {
					return true;
				}
			} else if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
				//非http链接交给系统打开
				try {
					// If no activity accepts the URI, the exception is caught and the URL is still
					// consumed, so WebView never tries to load the scheme itself.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent();
					intent.setData(uri);
					startActivity(intent);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}
			// URLs starting with "openapp" are not recorded, so refresh and open-in-browser keep
			// using the last real page.
			if (!url.startsWith("openapp")) {
				currentUrl = url;
			}
			loadFailed = false;
			// false lets WebView load the URL itself.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (isFinishing()) {
				return;
			}
			notifyWeChatFriend();
			// getBackIndex returns 0 when no step back is possible and a negative step count
			// otherwise, so the close button appears only once there is history to go back
			// through.
			if (getBackIndex(false) < 0) {
				closeButton.setVisibility(View.VISIBLE);
			} else {
				closeButton.setVisibility(View.GONE);
			}
			if (!loadFailed && !url.startsWith("openapp")) {
				currentUrl = url;
				loadFailed = false;
			}
			webView.requestFocus();
			webView.postInvalidate();

			// Images were blocked in initWebView so text loads first; they are unblocked here and
			// also at 90% progress.
			webView.getSettings().setBlockNetworkImage(false);
			if (loadFailed) {
				findViewById(R.id.web_failed_load).setVisibility(View.VISIBLE);
				findViewById(R.id.web_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.web_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.web_failed_load).setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
			// Passes the body HTML to the showSource method of the object registered as
			// androidInterface, which is why the name in initWebView must match.
			view.loadUrl("javascript:window.androidInterface.showSource(document.getElementsByTagName('body')[0].innerHTML);");
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Clears a failure left over from the previous page, so a good load after an error
			// shows the page layout.
			loadFailed = false;
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示菜单Flag
	 */
	public static final String SHOW_MENU_EXTRA = "IS_SHOW_MENU";
	private static final String APK_SUFFIX = ".apk";
	/**
	 * web控件
	 */
	private WebView webView;
	/**
	 * 标题栏
	 */
	TextView titleView;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	/**
	 * 关闭按钮
	 */
	private View closeButton;
	/**
	 * 返回按钮
	 */
	private View backButton;
	/**
	 * banner 图片
	 */
	private View bannerView;
	/**
	 * 视频表面视图
	 */
	private View customView;

	private FrameLayout videoContainer;

	private WebChromeClient.CustomViewCallback customViewCallback;

	private LoadingDialog contextHelper;
	/**
	 * JS与Andorid接口
	 */
	private WebJsInterface jsInterface;
	/**
	 * 分享管理器
	 */
	private ShareManager shareManager;
	/**
	 * 窗口title
	 */
	private String defaultTitle;
	/**
	 * WebChromeClient
	 */
	private CustomWebChromeClient chromeClient;
	/**
	 * 地址
	 */
	private String url = "";
	/**
	 * The address now on screen, used by refresh and open-in-browser and checked by isNewUrl; it
	 * starts as the full url from parseIntentExtras.
	 */
	private String currentUrl = "";

	/**
	 * Pending callback from the older openFileChooser path; only one of this and
	 * uploadCallbackArray is answered per pick.
	 */
	protected ValueCallback<Uri> uploadCallback;
	/**
	 * 选图片code
	 */
	protected int pickImageRequestCode = 51426;

	/**
	 * Pending callback from onShowFileChooser; it is answered with an array, or with null on
	 * cancel.
	 */
	protected ValueCallback<Uri[]> uploadCallbackArray;
	/**
	 * 图片mime type
	 */
	protected String imageMimeType = "*/*";
	/**
	 * 是否显示菜单
	 */
	private boolean showMenu = true;
	/**
	 * Stays true when the Intent has no extras; otherwise it takes "isCloseMenuShare", which reads
	 * false when that key is absent.
	 */
	private boolean hideShareMenu = true;


	/**
	 * Becomes false once the page calls openShare; after that, prepareShare and onShareAction talk
	 * to the page through JsSdkBridge.
	 */
	private boolean noShareData = true;

	/**
	 * Full page title, not cut to 10 characters, used for sharing and for menu filtering when
	 * defaultTitle is empty.
	 */
	String title;

	boolean loadFailed = false;

	/**
	 * Set by openCardDetail from the page; runReloadScript runs reloadScript only while this
	 * equals "1".
	 */
	private String reloadFlag = "0";
	private String reloadScript = "'";

	private ShareResultHandler shareLauncher;

	/**
	 * Request codes that onActivityResult uses to tell the login and recharge results apart.
	 */
	protected int goldLoginRequest = 10101;
	protected int diamondLoginRequest = 10102;
	protected int goldRechargeRequest = 10103;
	protected int diamondRechargeRequest = 10104;

	/**
	 * 处理加载失败和标题更新
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler binds to the thread that creates the activity, so these view changes run
			// on the UI thread even when the message comes from a JavaScript bridge thread; what 3
			// carries the title text in obj.
			switch (msg.what) {
				case 1:
					findViewById(R.id.web_layout).setVisibility(View.GONE);
					findViewById(R.id.web_failed_load).setVisibility(View.VISIBLE);
					break;
				case 3:
					if (titleView != null) {
						titleView.setText((CharSequence) msg.obj);
					}
					break;
			}
		}
	};

	/**
	 * 菜单点击监听
	 */
	PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();

			boolean result = false;
			if (itemId == R.id.menu_refresh) {//刷新
				findViewById(R.id.web_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.web_failed_load).setVisibility(View.GONE);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//去掉缓存
				loadFailed = false;
				// Reloads currentUrl rather than url, so refresh repeats the page being viewed,
				// not the first one opened.
				webView.loadUrl(currentUrl);
				result = true;
			} else if (itemId == R.id.menu_share_web) {//分享
				// prepareShare must run first, so a page that supplied share data is asked for
				// data for the chosen platform.
				prepareShare();
				shareManager.share();
				result = true;
			} else if (itemId == R.id.menu_third_web) {//在浏览器打开
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(currentUrl));
					// Any failure to find a browser is only printed.
					ActivityLauncher.startActivity(BaseActivity.getCurrentActivity(), intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		hiddenAcitonBar();

		contextHelper = new LoadingDialog(this);
		//创建ShareManager
		shareManager = new ShareManager(this);
		// This class implements both listener interfaces; the cast picks which one the manager
		// receives.
		shareManager.setActionListener((ShareActionListener2) this);
		bannerView = findViewById(R.id.game_banner);
		titleView = (TextView) findViewById(R.id.title);
		videoContainer = (FrameLayout) findViewById(R.id.video_view);
		webView = (WebView) findViewById(R.id.alb_detail);
		progressBar = (ProgressBar) findViewById(R.id.progress_webview);
		backButton = findViewById(R.id.back_button);
		closeButton = findViewById(R.id.close_button);
		closeButton.setVisibility(View.GONE);

		// parseIntentExtras must come first: setupRightMenu reads showMenu and the title view it
		// sets, and the load below needs url.
		parseIntentExtras();
		setupRightMenu();
		initWebView();

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative index steps back through history while online; with no history or no
				// network, back closes the activity.
				int index = getBackIndex(true);

				if ((index < 0) && NetworkUtils.isNetworkAvailable(WebViewActivity.this)) {
					webView.goBackOrForward(index);
				} else {
					finish();
				}
			}
		});

		// When offline at start, url is never loaded; the menu's refresh later loads currentUrl,
		// which parseIntentExtras already set.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			findViewById(R.id.web_failed_load).setVisibility(View.VISIBLE);
			findViewById(R.id.web_layout).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.web_failed_iamge)).setImageResource(R.drawable.empty_icon_6);
			((TextView) findViewById(R.id.web_failed_text)).setText("网络异常，暂时找不到网络");
		} else {
			if (!TextUtils.isEmpty(url)) {
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * 设置标题栏右边菜单
	 */
	private void setupRightMenu() {
		TextView view = (TextView) findViewById(R.id.title);
		// One specific title hides the menu whatever the Intent extra said.
		if (view != null && "疯狂猜拳".equals(view.getText().toString())) {
			showMenu = false;
		}
		if (showMenu) {
			findViewById(R.id.right_menu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupMenu(v);
				}
			});
		} else {
			findViewById(R.id.right_menu).setVisibility(View.GONE);
		}
	}

	/**
	 * When the page has supplied share data, picking a platform stores it in
	 * jsInterface.platformType and sends it to the page; the page then calls openShare, which
	 * shares to that stored platform.
	 */
	private void prepareShare() {
		if (!noShareData) {
			shareManager.getMenu().setPlatformListener(new ShareMenu.SharePlatformListener() {
				@Override
				public void onPlatformSelected(ShareEnum.PlatformType type) {
					jsInterface.platformType = type;
					JsSdkBridge.sendShareData(webView, type.name());
				}
			});
		}
	}

	/**
	 * 显示标题栏菜单
	 */
	protected void showPopupMenu(View view) {
		PopupMenu popupMenu = new PopupMenu(this, view);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.menu_webview, popupMenu.getMenu());
		// The local title hides the field; the title from the Intent wins over the page title.
		String title;
		if (!TextUtils.isEmpty(defaultTitle)) {
			title = defaultTitle;
		} else {
			title = this.title;
		}

		try {
			// 屏蔽商城第三方打开，分享按钮
			if ("商城".equals(title) ||
					"兑换大厅".equals(title) ||
					"占卜".equals(title) ||
					"赛事".equals(title) ||
					"我的兑换".equals(title) ||
					"掌豆商城".equals(title)) {
				// Some titles lose only open-in-browser; the next group also loses share.
				if ("占卜".equals(title) || "赛事".equals(title)) {
					popupMenu.getMenu().removeItem(R.id.menu_third_web);
				}
				if ("商城".equals(title) || "兑换大厅".equals(title) || "我的兑换".equals(title) || "掌豆商城".equals(title)) {
					popupMenu.getMenu().removeItem(R.id.menu_third_web);
					popupMenu.getMenu().removeItem(R.id.menu_share_web);
				}
			}

			if(hideShareMenu){
				popupMenu.getMenu().removeItem(R.id.menu_share_web);
			}

			// Reads the private field mPopup of the support PopupMenu to force icons to show. The
			// item listener is set inside the same try, so it is attached only when this
			// reflection succeeds.
			Field field = popupMenu.getClass().getDeclaredField("mPopup");
			field.setAccessible(true);
			MenuPopupHelper helper = (MenuPopupHelper) field.get(popupMenu);
			popupMenu.setOnMenuItemClickListener(menuItemListener);
			helper.setForceShowIcon(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		popupMenu.show();
	}

	public boolean isNewUrl(String newUrl) {
		return !("http://" + newUrl).equals(currentUrl);
	}

	private void enableMixedContent() {
		try {
			// The setting exists only from API 21; the version check and the empty catch let older
			// devices go on without it.
			if (Build.VERSION.SDK_INT >= 21) {
				webView.getSettings().setMixedContentMode(2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 跨域cookie
	 */
	public final void enableThirdPartyCookies() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager manager = CookieManager.getInstance();
				// Third-party cookies are enabled for this WebView only on API 21 and above.
				manager.setAcceptThirdPartyCookies(webView, true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化WebView
	 */
	@SuppressWarnings("deprecation")
	private void initWebView() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//去掉缓存
		// Images stay blocked until onPageFinished or progress reaches 90.
		webView.getSettings().setBlockNetworkImage(true);
		WebSettings setting = webView.getSettings();
		setting.setBuiltInZoomControls(true); // 显示缩放按钮
		setting.setSupportZoom(true); // 支持缩放
		setting.setDisplayZoomControls(false); // 隐藏原生的缩放控件
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true); // 自适应屏幕
		setting.setDomStorageEnabled(true);
		enableThirdPartyCookies();
		enableMixedContent();


		chromeClient = new CustomWebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String newTitle) {
				super.onReceivedTitle(view, newTitle);
				// Titles are ignored after a failed load and when they equal the current address.
				if (!loadFailed && isNewUrl(newTitle)) {
					if (!TextUtils.isEmpty(newTitle)) {
						title = newTitle;
						newTitle = title;
						// Example: a 14-character title shows its first 10 characters, while the
						// title field keeps all 14 for sharing.
						if (title.length() > 10) {//标题最长10个字
							newTitle = title.substring(0, 10);
						}
						if (titleView != null) {
							titleView.setText(newTitle);
						}
					}
				}
			}

			// These overloads carry no @Override. They all lead to the activity's openFileChooser
			// with the single-Uri callback and no array callback.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooser(valueCallback, null);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				openFileChooser(valueCallback, acceptType, null);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String s1) {
				WebViewActivity.this.openFileChooser(valueCallback, null, acceptType);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
				// Only the first accept type is passed on, or "" if there are none; returning true
				// promises that the callback will be answered.
				String[] types = fileChooserParams.getAcceptTypes();
				if (types != null && types.length > 0) {
					WebViewActivity.this.openFileChooser(null, valueCallback, types[0]);
				} else {
					WebViewActivity.this.openFileChooser(null, valueCallback, "");
				}
				return true;
			}
		};
		// 记录触摸位置，长按图片时弹出菜单
		webView.setOnTouchListener(touchListener);
		// The long-click menu is placed at the coordinates that touchListener recorded.
		webView.setOnLongClickListener(longClickListener);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new CustomWebViewClient());

		/**
		 * 追加USERAGENT
		 */
		String oldUA = webView.getSettings().getUserAgentString();
		// The user agent is replaced with the value appendUserAgent builds from the current one.
		String newUA = BroadcastActions.appendUserAgent(WebViewActivity.this, oldUA);
		webView.getSettings().setUserAgentString(newUA);

		// 不加上这个，javascript就不能调用本地接口里面的方法
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 处理download.apk url的下载链接
		webView.setDownloadListener(new DownloadHandler());


		// 添加js回调接口
		jsInterface = new WebJsInterface(this, webView);
		// This name must match "window.androidInterface" in the scripts injected by onPageFinished
		// and onProgressChanged.
		webView.addJavascriptInterface(jsInterface, "androidInterface");
	}

	/**
	 * 提醒网页分享好友
	 */
	private void notifyWeChatFriend() {
		JsSdkBridge.sendShareData(webView, "WX_FRIEND");
	}

	@SuppressLint("NewApi")
	protected void openFileChooser(ValueCallback<Uri> callback,
								   ValueCallback<Uri[]> callback2, String string) {
		try {
			// An earlier pending callback is answered with null before the new one is stored, so
			// no request is left open.
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(null);
			}
			uploadCallback = callback;

			if (uploadCallbackArray != null) {
				uploadCallbackArray.onReceiveValue(null);
			}
			uploadCallbackArray = callback2;

			// The picker is started by class name, and its result arrives in onActivityResult
			// under pickImageRequestCode.
			ActivityLauncher.startActivityForResult(this, "com.aldatro.bus.base.ui.activity.SelectPicPopupWindow", new Bundle(), pickImageRequestCode);

		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * 解析上一个页面传来的参数
	 */
	private void parseIntentExtras() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			// "url" is read first, and "VIEWTEMPLET_PARAM_WEBURL" is used only when it is empty.
			url = extras.getString("url");
			if (TextUtils.isEmpty(url)) {
				url = extras.getString("VIEWTEMPLET_PARAM_WEBURL");
			}
			appendQueryParams();
			title = extras.getString("VIEWTEMPLET_PARAM_TITLE");
			defaultTitle = title;
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}

			// getBoolean returns false when the key is missing, so the share item shows unless the
			// extra asks to hide it.
			hideShareMenu = extras.getBoolean("isCloseMenuShare");

			String titleStr = extras.getString("title");
			if (!TextUtils.isEmpty(titleStr)) {
				titleView.setText(titleStr);
			}


			// Defaults to true, but setupRightMenu can still turn it off for one title.
			showMenu = extras.getBoolean(SHOW_MENU_EXTRA, true);
			// currentUrl starts as the full address, with the query parameters already added.
			currentUrl = url;
		}
	}

	private void appendQueryParams() {
		if (!TextUtils.isEmpty(AppManager.getInstance().getUserProvider().getValidAccessToken()) && !TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url = url + "&token=" + AppManager.getInstance().getUserProvider().getValidAccessToken();
			} else {
				url = url + "?token=" + AppManager.getInstance().getUserProvider().getValidAccessToken();
			}
		}

		if (!TextUtils.isEmpty(AppManager.getInstance().getUserProvider().getValidUserId()) && !TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url = url + "&user_id=" + AppManager.getInstance().getUserProvider().getValidUserId();
			} else {
				url = url + "?user_id=" + AppManager.getInstance().getUserProvider().getValidUserId();
			}
		}

		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url = url + "&appName=" + ServerConfig.getAppName();
			} else {
				url = url + "?appName=" + ServerConfig.getAppName();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// Passes the lifecycle on so the WebView pauses and resumes with the activity.
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}



	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == pickImageRequestCode) {
			if (data != null) {
				String path = data.getStringExtra("CROP_IMAGE_URL");
				Uri[] results = null;
				try {
					File file = new File(path);
					path += ".jpg";
					file.renameTo(new File(path));

					results = new Uri[1];
					results[0] = Uri.parse("file://" + path);
				} catch (Exception e) {
				}

				if (results != null) {
					// The old-style callback takes the single Uri and the array callback takes the
					// array; whichever is pending is answered and cleared.
					if (uploadCallback != null) {
						uploadCallback.onReceiveValue(results[0]);
						uploadCallback = null;
					} else if (uploadCallbackArray != null) {
						uploadCallbackArray.onReceiveValue(results);
						uploadCallbackArray = null;
					}
				}
			} else {
				// With no data, for example when the picker is cancelled, the pending callback
				// gets null so the page's file input closes.
				if (uploadCallback != null) {
					uploadCallback.onReceiveValue(null);
					uploadCallback = null;
				} else if (uploadCallbackArray != null) {
					uploadCallbackArray.onReceiveValue(null);
					uploadCallbackArray = null;
				}
			}
		} else if (requestCode == 801) {
			// After request 801 the page gets jsLoginCallback() only on success, and fireCallbacks
			// gets state 0 when logged in or -1 when not.
			if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
				webView.loadUrl("javascript:jsLoginCallback()");
			}
			int state = 0;
			if (!AppManager.getInstance().getUserProvider().isLoggedIn()) {
				state = -1;
			}
			JSCallHelper_new.fireCallbacks(JSCallHelper_new.JSCallType.NATIVE_LOGIN, null, state);
		} else if (requestCode == diamondLoginRequest) {
			// These come from openCardDetail's login step; once logged in, the matching page opens
			// through openPage.
			if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
				AppManager.getInstance().getUserCache().openPage(this, 16, null);
			}
		} else if (requestCode == goldLoginRequest) {
			if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
				AppManager.getInstance().getUserCache().openPage(this, 17, null);
			}
		} else if (requestCode == goldRechargeRequest) {
			// After either recharge returns, the page's reload script runs if it asked for one.
			runReloadScript();
		} else if (requestCode == diamondRechargeRequest) {
			runReloadScript();
		}
	}

	private void runReloadScript() {
		if ("1".equals(reloadFlag)) {
			// The script text is whatever the page sent as jsReloadName in openCardDetail.
			webView.loadUrl("javascript:" + reloadScript);
		}
	}

	/**
	 * 淘宝URL直接跳转
	 *
	 * @param url
	 * @return
	 */
	private boolean handleTaobaoUrl(String url) {
		// Returns true, and so blocks the WebView load, when the URL contains the domain and is
		// either a non-http link with both "tbopen" and "redirect_manual" (sent to the system) or
		// a "downloadTaobao" link while the named package is installed. Any other URL returns
		// false.
		if (!TextUtils.isEmpty(url) && url.contains("m.taobao.com")) {
			if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp") && url.contains("tbopen") && url.contains("redirect_manual")) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent();
					intent.setData(uri);
					startActivity(intent);
				} catch (Exception e) {
				}
			} else if (!(url.contains("m.taobao.com") && url.contains("downloadTaobao") && isAppInstalled("com.taobao.taobao"))) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 检测某apk是否安装
	 *
	 * @param paramString 包名
	 * @return
	 */
	public boolean isAppInstalled(String paramString) {
		boolean result = false;
		if (paramString != null) {
			if (!"".equals(paramString)) {
				try {
					// NameNotFoundException means the package is absent; a null or empty name
					// returns false without a lookup.
					getPackageManager().getApplicationInfo(paramString, PackageManager.GET_UNINSTALLED_PACKAGES);
					result = true;
				} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 读取asset文件
	 *
	 * @param filename
	 * @return
	 */
	public String readAssetFile(String filename) {
		// Lines are joined without separators, so "a\nb" becomes "ab"; any failure returns null.
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(filename));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			if (bufReader != null) {
				bufReader.close();
			}
			if (inputReader != null) {
				inputReader.close();
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否在显示视频
	 */
	public boolean isCustomViewShowing() {
		// customView is non-null only between onShowCustomView and onHideCustomView.
		return customView != null;
	}

	/**
	 * 隐藏视频
	 */
	public void hideCustomView() {
		// Goes through the chrome client so the WebView callback and the layout are restored
		// together.
		chromeClient.onHideCustomView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);
		// Android calls this only for changes the manifest says the activity handles; landscape
		// hides the banner and goes full screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			bannerView.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			bannerView.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before super, and pending handler messages are removed, so no
		// what 1 or 3 message touches views afterwards.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if (imageMenu != null) {
			imageMenu.dismiss();
			imageMenu = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While video is full screen, any key closes it and is consumed.
		if (isCustomViewShowing()) {
			hideCustomView();
		} else {
			int index = getBackIndex(true);
			// Back steps through history only when online; otherwise back finishes, and other keys
			// go to super.
			if (keyCode == KeyEvent.KEYCODE_BACK && index < 0 && NetworkUtils.isNetworkAvailable(this)) {
				webView.goBackOrForward(index);
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * 计算返回的步数，0表示无法返回
	 */
	private int getBackIndex(boolean updateTitle) {
		// Example: at index 3, if entry 2's URL contains the encoded network-error marker the step
		// is -2, which skips that error page; if WebView cannot move that far, the result is 0.
		// Going back to entry 0 from index 1 restores defaultTitle.
		WebBackForwardList list = webView.copyBackForwardList();
		int previousIndex = list.getCurrentIndex() - 1;
		int steps;
		if (previousIndex < 0) {
			steps = 0;
		} else {
			if (updateTitle && 1 == list.getCurrentIndex() && !TextUtils.isEmpty(defaultTitle)) {
				titleView.setText(defaultTitle);
			}
			// 上一页是网络错误页时多退一步
			if (list.getItemAtIndex(previousIndex).getUrl()
					.contains(URLEncoder.encode("您的网络有问题"))) {
				steps = -2;
			} else {
				steps = -1;
			}
			if (!webView.canGoBackOrForward(steps)) {
				steps = 0;
			}
		}
		return steps;
	}

	/**
	 * The last touch position, in the WebView's own coordinates, used to place the image menu.
	 */
	private int touchX;
	private int touchY;
	private WebImageMenuPopup imageMenu;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			// false lets the WebView handle the touch as usual.
			return false;
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean result = false;
			// The hit test describes the element under the long press.
			WebView.HitTestResult htr = ((WebView) v).getHitTestResult();
			if (htr == null) {
				return false;
			}
			int type = htr.getType();
			if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
				return false;
			}
			// Every type except UNKNOWN_TYPE consumes the long press, but only images open the
			// menu.
			imageMenu = new WebImageMenuPopup(WebViewActivity.this, htr);
			switch (type) {
				case WebView.HitTestResult.IMAGE_TYPE:
					// The menu opens 10 pixels below the touch point.
					imageMenu.showAtLocation(v, Gravity.LEFT | Gravity.TOP, touchX, touchY + 10);
					break;
				case WebView.HitTestResult.ANCHOR_TYPE:
					break;
			}
			result = true;
			return result;
		}

	};


	///////////////////////////////////////// 内部类 //////////////////////////////////////////


	/**
	 * WebView常用操作
	 */
	private class WebJsInterface extends JSCallHelper_new {

		/**
		 * Set by prepareShare's platform listener and used by openShare as the target platform.
		 */
		ShareEnum.PlatformType platformType;


		public WebJsInterface(Context context, WebView webView) {
			super(context, webView);
			featureType = JSCallFeature.FeatureType.TYPE_WEB_PLAY;
		}

		@Override
		protected int openStringPage(String selectorStr) {
			// Bridge methods run off the UI thread, so title changes go through handler message 3.
			handler.obtainMessage(3, selectorStr).sendToTarget();
			return 0;
		}

		@JavascriptInterface
		public void clearDownloadFlag(String asdf) {
			if (!TextUtils.isEmpty(asdf)) {
				// Any non-empty argument stops DownloadHandler from finishing the activity after
				// it hands a download to the browser.
				closeAfterDownload = false;
			}
		}

		@JavascriptInterface
		public void updateTitle(String title) {
			handler.obtainMessage(3, title).sendToTarget();
		}

		ShareBaseBean shareData = null;

		@Override
		protected int openShare(ShareBaseBean shareDataBean) {
			int result = 0;
			// Set false even when the bean is null, so later share results are still reported to
			// the page.
			noShareData = false;
			if (shareDataBean == null) {
				result = -2;
			} else {
				shareData = shareDataBean;
				// The platform listener is cleared so this share goes straight to platformType
				// instead of asking the page again.
				shareManager.getMenu().setPlatformListener((ShareMenu.SharePlatformListener) null);
				shareManager.share(platformType);
			}
			return result;
		}

		@Override
		protected int openImage(JSONObject param) {
			int result = 0;
			String imageUrl = param.getString("url");
			if (TextUtils.isEmpty(imageUrl)) {
				result = -2;
			} else {
				// Opens the image viewer through openPage with a list holding one URL, starting at
				// position 0.
				ArrayList<UrlsBean> listNews = new ArrayList<UrlsBean>();
				UrlsBean imageNewsBean = new UrlsBean();
				imageNewsBean.setUrl(imageUrl);
				listNews.add(imageNewsBean);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("key_urls", listNews);
				bundle.putInt("key_current_pos", 0);
				AppManager.getInstance().getUserCache().openPage(WebViewActivity.this, 7, bundle);
			}
			return result;
		}

		@Override
		protected int openExpressionExchange(JSONObject param) {
			// Clears the cached face package list; nothing else happens here.
			AppManager.facePackageList = null;
			return 0;
		}

		@Override
		protected int openCardDetail(JSONObject param) {
			int result = 0;
			if (param == null) {
				result = -2;
			} else {
				String chargeType = param.getString("chargeType");
				// These are stored before the recharge starts, because runReloadScript reads them
				// when the result returns.
				reloadFlag = param.getString("isReload");
				reloadScript = param.getString("jsReloadName");

				if ("diamond".equals(chargeType)) {
					// When logged in, the recharge screen opens directly; otherwise login comes
					// first, and its request code makes onActivityResult open the next page.
					if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
						ActivityLauncher.startActivityForResult(WebViewActivity.this, "com.evvenix.wallet.wallet.diamond.DiamondRechargeActivity", new Bundle(), diamondRechargeRequest);
					} else {
						AppManager.getInstance().getUserCache().openPageForResult(WebViewActivity.this, 0, null, diamondLoginRequest);
					}
				} else if ("gold".equals(chargeType)) {
					if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
						ActivityLauncher.startActivityForResult(WebViewActivity.this, "com.evvenix.wallet.wallet.gold.GoldRechargeActivity", new Bundle(), goldRechargeRequest);
					} else {
						AppManager.getInstance().getUserCache().openPageForResult(WebViewActivity.this, 0, null, goldLoginRequest);
					}
				}
			}
			return result;
		}

		@Override protected int openRankingList(JSONObject param) {
			String rankingUrl = param.getString("url");
			// context comes from JSCallHelper_new and is cast to Activity for the listener.
			ReportManager.getInstance().getListener().openUrl((Activity)context, rankingUrl);
			return 0;

		}

		@Override
		protected void onPageClosed() {
			// Lets subclasses react through onShareClosed when the page reports it has closed.
			onShareClosed();
		}
	}

	/**
	 * 下载文件处理器
	 *
	 */
	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			// .apk URLs go to the message handler together with closeAfterDownload; every other
			// download opens in a browser.
			if (!TextUtils.isEmpty(url) && url.endsWith(APK_SUFFIX)) {
				AppManager.getInstance().getMessageHandler().reportDownloadFlag(WebViewActivity.this, url, "", closeAfterDownload);
			} else {
				try {
					// 交给浏览器下载
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					// 延迟200毫秒关闭
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (closeAfterDownload) {
								finish();
							}
						}
					}, 200);
				} catch (Exception e) {
					ToastUtils.showShortToast(WebViewActivity.this, "无可用浏览器，请下载后重试");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 是否下载完成关闭
	 */
	private boolean closeAfterDownload;


	public class CustomWebChromeClient extends WebChromeClient {
		private Bitmap videoPoster;
		private View videoLoadingView;

		/**
		 * 视频播放全屏
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Orientation, full screen and hiding the page are applied before the duplicate check,
			// so a second request still changes them while its view is dismissed.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			WebViewActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			webView.setVisibility(View.GONE);
			bannerView.setVisibility(View.GONE);

			// if a view already exists then immediately terminate the new one
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoContainer.addView(view);
			customView = view;
			customViewCallback = callback;
			videoContainer.setVisibility(View.VISIBLE);
		}

		/**
		 * 隐藏视频全屏
		 */
		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			// Portrait is restored and the view removed before WebView is told through the saved
			// callback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			customView.setVisibility(View.GONE);
			videoContainer.removeView(customView);
			customView = null;
			videoContainer.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
			bannerView.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		/**
		 * 视频加载进度条
		 */
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once, then the same view is reused.
			if (videoLoadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
				videoLoadingView = inflater.inflate(R.layout.loading,null);
			}
			return videoLoadingView;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// From 90% onward, each progress callback injects the body script again, on top of the
			// one in onPageFinished.
			if (newProgress >= 90) {
				// 通过js获取body内容
				view.loadUrl("javascript:window.androidInterface.showSource(document.getElementsByTagName('body')[0].innerHTML);");
				if (webView != null && webView.getSettings() != null) {
					webView.getSettings().setBlockNetworkImage(false);
				}
			}
		}
	}

	/**
	 * 由JS回调触发，子类可重写
	 */
	protected void onShareClosed() {
	}


	/**
	 * 自定义net内容分享初始化
	 */
	@Override
	public ShareContent buildShareContent(ShareEnum.PlatformType channel) {
		// Without page share data, the share uses the page title or the default string, and url,
		// which is the Intent address with the query parameters added. With page data, every field
		// comes from the page, and the launcher icon stands in when no image link is given.
		ShareContent shareContent = new ShareContent();
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		if (jsInterface.shareData == null) {
			if (!TextUtils.isEmpty(title)) {
				shareContent.setTitle(title);
			} else {
				shareContent.setTitle(getResources().getString(R.string.share_title));
			}
			shareContent.setText(getResources().getString(R.string.share_text));
			shareContent.setTitleUrl(url);
			shareContent.setUrl(url);
			shareContent.setImageBitmap(bm);
		} else {
			shareContent.setTitle(jsInterface.shareData.getTitle());
			shareContent.setText(jsInterface.shareData.getDesc());
			shareContent.setTitleUrl(jsInterface.shareData.getUrl());
			shareContent.setUrl(jsInterface.shareData.getUrl());
			if (TextUtils.isEmpty(jsInterface.shareData.getImgLink())) {
				shareContent.setImageBitmap(bm);
			} else {
				shareContent.setImageUrl(jsInterface.shareData.getImgLink());
			}
			// For the "SINA_WEIBO" channel the text is replaced with the title.
			if ("SINA_WEIBO".equals(channel.name())) {
				shareContent.setText(jsInterface.shareData.getTitle());
			}

		}
		shareContent.setSite("示例应用");
		shareContent.setSiteUrl("http://www.gamesite.example");
		return shareContent;
	}

	/**
	 * 自定义net内容分享回调接口
	 */
	@Override
	public void onShareAction(com.evvenix.share.interfaces.ShareEnum.ActionType actionType, ShareEnum.PlatformType platform) {
		// The result goes back to the page only when the page supplied share data; native handling
		// always follows.
		if (!noShareData) {
			JsSdkBridge.sendShareResponse(webView, platform.name(), actionType.name());
		}

		// Created on the first share action and reused after that.
		if (shareLauncher == null) {
			shareLauncher = new ShareResultHandler();
		}
		shareLauncher.handleAction(this, actionType, platform);
	}
}
