/*
 * Puts plain text on the system clipboard under the given label, replacing whatever was on it.
 */
package com.belvolin.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制文字到剪贴板。
 */
public class CopyManager {
	public static void copyContent(Context context, String label, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(label, text));
	}
}
