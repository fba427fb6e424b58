/*
 * Stores and reads one string under the key "according" in a private preferences file, reopened on
 * each call.
 */
package com.garratia.ibu.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefer {
	private SharedPreferences helpShareOsssystem;
	private Context context;

	public SharePrefer(Context con) {
		this.context = con;
	}

	public void writeAccording(String according)		// 写的方法
	{
		helpShareOsssystem = context.getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = helpShareOsssystem.edit();
		edit.putString("according", according);
		edit.commit();
	}

	public String readAccording() // 读取方法
	{
		helpShareOsssystem = context.getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);
		// Returns "0" when nothing has been written yet.
		String result = helpShareOsssystem.getString("according", "0");

		return result;
	}

}
