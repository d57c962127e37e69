/*
 * Shows a centred toast built from the toast layout, and drops a repeat of the same message within
 * 1500 ms of the previous call. The last message and call time are kept in the TOAST_KEY shared
 * preferences, so the check spans calls made through any of the three methods and outlives the
 * process. The short and long entry points only fix the duration passed to showToast.
 */
package com.evvenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.res.R;

public class ToastUtils {
	private static long lastToastTime = 0;
	private static String lastMessage;

	/**
	 * 防止相同的toast连续显示：同一消息在1500毫秒内不再显示
	 *
	 * @param context
	 * @param message
	 * @param length
	 */
	public synchronized static void showToast(Context context, String message, int length) {
		try {
			Toast toast = Toast.makeText(context, message, length);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.toast, null);
			TextView textView = (TextView) layout.findViewById(R.id.toast_text);
			toast.setView(layout);
			textView.setText(message);
			toast.setGravity(Gravity.CENTER, Gravity.CENTER, Gravity.CENTER);

			long currentTime = System.currentTimeMillis();
			SharedPreferences sharedPreferences = context.getSharedPreferences("TOAST_KEY", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String lastMessage = sharedPreferences.getString("LAST_TOAST_MSG", "");
			// With nothing stored yet, the default time of 0 lets even a matching message pass the
			// 1500 ms check, so the first call ever always shows.
			long lastToastTime = sharedPreferences.getLong("LAST_TOAST_TIME", 0);
			if (message.equals(lastMessage)) {
				if (currentTime - lastToastTime > 1500) {
					toast.show();
				}
			} else {
				textView.setText(message);
				toast.show();
			}
			// Message and time are stored even when the toast was suppressed, so the window
			// restarts at each call: the same message sent at 0, 1000 and 2000 ms shows only at 0,
			// since each gap is 1000 ms. apply updates the in-memory preferences at once, so the
			// next call sees these values before the disk write ends.
			editor.putString("LAST_TOAST_MSG", message);
			editor.putLong("LAST_TOAST_TIME", currentTime);
			editor.apply();

		} catch (Exception ignore) {
			// Any failure, such as a null message reaching equals, is printed and swallowed, so
			// the caller gets no toast and nothing is stored.
			ignore.printStackTrace();
		}
	}

	/**
	 * 防止相同的toast连续显示（短时）
	 *
	 * @param context
	 * @param message
	 */

	public static void showShortToast(Context context, final String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * 防止相同的toast连续显示（长时）
	 *
	 * @param context
	 * @param message
	 */
	public static void showLongToast(Context context, final String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

}
