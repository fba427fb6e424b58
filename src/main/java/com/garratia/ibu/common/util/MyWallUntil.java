/*
 * Persists small user settings in private SharedPreferences files: wallpaper type, resource ID and
 * URL, avatar URL, an image name, advert and area content each with an update time, the user name,
 * an upload flag and a card ID. Every getter returns a fixed default when its key is absent. Every
 * setter writes one key and commits synchronously on the calling thread. Instance methods use the
 * Context given to the constructor; the static ones use BaseApplication.getInstance() and share
 * the user-name file.
 */
package com.garratia.ibu.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;

public class MyWallUntil {

	/**
	 * Used by every instance method to open the preference files; it also supplies the display
	 * density for px2dip.
	 */
	private Context mContext;

	public MyWallUntil(Context mContext) {
		this.mContext = mContext;
	}

	// 存储墙纸的类型
	public void setWallType(int type) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resType", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("walltype", type);
		editor.commit();
	}

	// 得到墙纸的类型
	public int getWallType() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resType", Context.MODE_PRIVATE);
		// Defaults to 1 when no type was saved.
		int wallType = sp.getInt("walltype", 1);
		return wallType;
	}

	// shared中获取当前墙纸
	public int getWallID() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resID", Context.MODE_PRIVATE);
		// Falls back to a bundled cover drawable when no ID has been stored.
		int wallid = sp.getInt("wallid", R.drawable.ibu_avatar_cover_bg_01);
		return wallid;
	}

	// shared中得到墙纸的url
	public String getWallUrl() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resUrl", Context.MODE_PRIVATE);
		// Shares its preference file with the avatar URL, under a different key.
		String wallUrl = sp.getString("wallUrl", "");
		return wallUrl;
	}

	// shared中放入墙纸的url
	public void setWallUrl(String wallUrl) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resUrl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("wallUrl", wallUrl);
		editor.commit();
	}

	// 存储墙纸的id
	public void setWallID(int id) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resID", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("wallid", id);
		editor.commit();
	}

	// shared得到头像的url
	public String getHeadImage() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resUrl", Context.MODE_PRIVATE);
		String headUrl = sp.getString("headUrl", "");
		return headUrl;
	}

	// shared中存储头像得url
	public void setHeadImage(String wallUrl) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_resUrl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The value is stored under "headUrl", which getHeadImage reads back.
		editor.putString("headUrl", wallUrl);
		editor.commit();
	}

	public int px2dip(float pxValue) {

		// Multiplies by screen density and rounds to nearest: 10 px at density 2.0 gives 20.5,
		// truncated to 20, and 7 at 1.5 gives 11.
		final float scale = mContext.getResources().getDisplayMetrics().density;

		return (int) (pxValue * scale + 0.5f);

	}

	// 得到imageName
	public String getImageName() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_imageName", Context.MODE_PRIVATE);
		return sp.getString("imageName", "");
	}

	// 存储imageName
	public void setImageName(String imageName) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_imageName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("imageName", imageName);
		editor.commit();
	}

	// 得到广告更新的时间
	public String getAdvertUpdateTime() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_advertTime", Context.MODE_PRIVATE);
		// An absent time defaults to a fixed early timestamp string in the same yyyy-MM-dd
		// HH:mm:ss form.
		return sp.getString("advertTime", "1999-01-01 00:00:00");
	}

	// 存储广告更新的时间
	public void setAdertUpdateTime(String updateTime) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_advertTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("advertTime", updateTime);
		editor.commit();
	}

	// 得到广告的内容
	public String getAdvert() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_advert", Context.MODE_PRIVATE);
		return sp.getString("advert", "");
	}

	// 存储广告的内容
	public void setAdert(String advert) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_advert", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("advert", advert);
		editor.commit();
	}

	// 得到区域更新的时间
	public String getAreaUpdateTime() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_areaTime", Context.MODE_PRIVATE);
		// Uses the same early default as the advert time when no area update has been stored.
		String areaTime = sp.getString("areaTime", "1999-01-01 00:00:00");

		return areaTime;
	}

	// 存储区域更新的时间
	public void setAreaUpdateTime(String updateTime) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_areaTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("areaTime", updateTime);
		editor.commit();
	}

	// 得到区域的内容
	public String getArea() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_area", Context.MODE_PRIVATE);
		String area = sp.getString("area", "");

		return area;
	}

	// 存储区域的内容
	public void setArea(String area) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_area", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("area", area);
		editor.commit();
	}

	// 得到用户名
	public String getUserName() {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_userName", Context.MODE_PRIVATE);
		// Empty string when no user name has been saved.
		String area = sp.getString("userName", "");

		return area;
	}

	// 存储用户名
	public void setUserName(String userName) {
		SharedPreferences sp = mContext.getSharedPreferences("ibu_shared_userName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.commit();
	}

	public static void setUploadAdvocate(boolean isUpload) {
		// Stored in the user-name preference file alongside the card ID, through the application
		// instance, so no Context argument is needed.
		SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("ibu_shared_userName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("uploadAdvocate", isUpload);
		editor.commit();
	}

	public static boolean getUploadAdvocate() {
		// False until setUploadAdvocate(true) has been committed.
		return BaseApplication.getInstance().getSharedPreferences("ibu_shared_userName", Context.MODE_PRIVATE).getBoolean("uploadAdvocate", false);
	}

	public static String getCardID() {
		// Empty string when no card ID has been stored.
		return BaseApplication.getInstance().getSharedPreferences("ibu_shared_userName", Context.MODE_PRIVATE).getString("cardID", "");
	}

	public static void setCardID(String cardID) {
		SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("ibu_shared_userName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("cardID", cardID);
		editor.commit();
	}

}
