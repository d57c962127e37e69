/*
 * Builds the reader SDK's AppConfig and initialises it with the app's login and recharge activity
 * class names, keeping the instance in a static field.
 */
package com.evvenix.report;

import android.content.Context;

import com.ixlara.reader.AppConfig;

public class ReaderLauncher {
	
	private static AppConfig reader;
	
	private static String LOGIN_ACTIVITY_CLASS = "com.evvenix.module.user.account.WoquBlankLoginActivity";
	
	private static String RECHARGE_ACTIVITY_CLASS = "com.evvenix.wallet.ui.activity.OpenSdkRechargeActivity";

	public static void start(Context context) {
		try {
			reader = new AppConfig(context);
			// Any Throwable, including linkage errors, is swallowed, so startup continues without
			// the reader.
			reader.init(LOGIN_ACTIVITY_CLASS, RECHARGE_ACTIVITY_CLASS, "", "");
		} catch (Throwable arg0) {
		}
	}

}
