package com.evvenix.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard (the JS bridge's copyContent call).
 */
public class ClipboardUtils {

	public static void copy(Context context, String text) {
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (manager != null) {
			manager.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}
}
