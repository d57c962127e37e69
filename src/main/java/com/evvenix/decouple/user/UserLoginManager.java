package com.evvenix.decouple.user;

import android.app.Activity;

import com.evvenix.base.AppManager;

public enum UserLoginManager {

	/**
	 * 枚举单例模式
	 */
	INSTANCE;

	private int mCode;

	private LoginListener loginListener;

	/**
	 * 跳转到登录
	 */
	public void startToLogin(Activity context, int code, LoginListener listener) {

		// Route 21 must have been registered with the router (registerRoutes). Otherwise openPage
		// silently opens nothing, yet the listener is still stored.
		AppManager.getInstance().getUserCache().openPage(context, 21, null);

		// Only one listener is held at a time, so a second call replaces the first pending one.
		loginListener = listener;
		mCode = code;
	}

	public void loginSuccess() {
		// The listener is cleared after its first callback, so each login request is answered at
		// most once.
		if (loginListener != null) {
			loginListener.onLoginSuccess(mCode);
			loginListener = null;
		}
	}

	public void loginFail() {
		if (loginListener != null) {
			loginListener.onLoginFailure(mCode);
			loginListener = null;
		}
	}

	public interface LoginListener {

		void onLoginSuccess(int code);

		void onLoginFailure(int code);

	}
}
