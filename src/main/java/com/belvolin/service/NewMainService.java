/*
 * Serves the main fragment by fetching per-type approval counts from the server on a background
 * thread and by downloading the current user's head icon. Both results reach the fragment through
 * its myHandler. getApprovalCount posts GET_AUTH_CODE_SUCCESS with a map from type to count, or
 * else a failure code. handleEvent posts DOWNLOAD_ICON when it is called with event 2 and the
 * DOWNLOAD_ICON operating code.
 */
package com.belvolin.service;

import android.os.Message;
import android.util.Log;

import com.belvolin.fragment.NewMainFragment;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.download.HttpThreadFactory;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainService implements HandleObserver {
	public static final int DOWNLOAD_ICON = 1000;
	public static final int GET_AUTH_CODE = 1001;

	public static final int GET_AUTH_CODE_SUCCESS = 100101;
	public static final int GET_AUTH_CODE_FAIL = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	public static final int APPROVAL_BACK = 100105;

	private NewMainFragment newMainFragment;

	private String map = "";// 由用户名密码等拼接的字符串
	private HashMap<String, Integer> countMap = new HashMap<String, Integer>();

	public NewMainService(NewMainFragment myactivity) {
		this.newMainFragment = myactivity;
	}

	@Override
	public void handleEvent(int event, String param, int operatingCode) {
		if (event == 2) {
			if (operatingCode == DOWNLOAD_ICON) {
				Message msg = new Message();
				msg.what = DOWNLOAD_ICON;
				newMainFragment.myHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * The icon URL and the file name both derive from Config.USERNAME, so the user name must be
	 * set first; an existing file skips the download.
	 */
	public void downLoadIcon() {
		String fileUrl = MyFriendUntil.getHeadUrl(Config.USERNAME);
		String fileName = Config.USERNAME;
		String savePath = Config.HEAD_ICON_DOWNLOADPATH + fileName;
		File file = new File(savePath);
		if (!file.exists()) {
			Log.e("RequestIcon-->", fileUrl);
			HttpThreadFactory.getInstance(newMainFragment.getActivity()).downloadSmallFile(newMainFragment.getActivity(), fileUrl,
					Config.HEAD_ICON_DOWNLOADPATH, fileName, "jpg", this, DOWNLOAD_ICON);
		}
	}

	public void getApprovalCount() {
		map = "";
		map = "username=" + Config.USERNAME;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				JSONObject jo = null;
				try {
					// The count request is tagged with GET_AUTH_CODE, and success is reported as
					// GET_AUTH_CODE_SUCCESS, so the auth-code constants are reused here.
					res = NetUtil.HttpPost(Config.GET_SALECOUNT_URL, map, GET_AUTH_CODE);

					Log.i("data", "res->" + res);

					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_AUTH_CODE_SUCCESS;
							// A missing countArray, or an entry without type or count, throws
							// JSONException outside the inner try, so the outer catch reports
							// GET_AUTH_CODE_FAIL even though the code was "100".
							JSONArray ja = jo.getJSONArray("countArray");
							int size = ja.length();
							HashMap<String, Integer> counts = new HashMap<String, Integer>();
							for (int i = 0; i < size; i++) {
								JSONObject joo = ja.getJSONObject(i);
								// A new map is built for each call. A repeated type keeps the
								// later count, e.g. two entries of type "x" leave the second count.
								counts.put(joo.getString("type"), joo.getInt("count"));

							}

							// The receiver gets a map of its own, which later calls do not change.
							message.obj = counts;
						} else if ("505".equals(code)) {
							// Code "505" is passed on as the raw value 505.
							message.what = 505;
						} else {
							message.what = GET_AUTH_CODE_FAIL;
						}
					} else {
						message.what = GET_AUTH_CODE_FAIL;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					// Here a timeout gets its own HTTP_TIMEOUT code and a refused connection gets
					// NETWORK_CONNECTION_FAILS; other errors report GET_AUTH_CODE_FAIL.
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_AUTH_CODE_FAIL;
				}
				// Sent from the worker thread; the handler decides which thread processes it.
				newMainFragment.myHandler.sendMessage(message);

			}
		}).start();

	}
}
