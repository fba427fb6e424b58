/*
 * Shows a short toast for two broadcast actions: "permission check error", which asks for the key
 * in AndroidManifest.xml to be checked, and "network error". Any other action is ignored.
 */
package com.belvolin.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SDKReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		if (s.equals("permission check error")) {
			Toast.makeText(context, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
		} else if (s.equals("network error")) {
			Toast.makeText(context, "网络出错 ", Toast.LENGTH_SHORT).show();
		}
	}
}
