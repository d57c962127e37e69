package com.evvenix.report;

import android.content.Context;

import com.evvenix.utils.BroadcastActions;
import com.ixlara.reader.AppConfig;

public class ReaderLauncher {
	
	private static AppConfig reader;
	
	private static String LOGIN_ACTIVITY_CLASS = "com.evvenix.module.user.account.WoquBlankLoginActivity";
	
	private static String RECHARGE_ACTIVITY_CLASS = "com.evvenix.wallet.ui.activity.OpenSdkRechargeActivity";

	public static void start(Context context) {
		try {
			reader = new AppConfig(context);
			String loginActivity = BroadcastActions.getPackageName(context) + "."
					+ LOGIN_ACTIVITY_CLASS;
			String rechargeActivity = BroadcastActions.getPackageName(context) + "."
					+ RECHARGE_ACTIVITY_CLASS;
			reader.init(loginActivity, rechargeActivity, "", "");
		} catch (Throwable arg0) {
		}
	}

}
