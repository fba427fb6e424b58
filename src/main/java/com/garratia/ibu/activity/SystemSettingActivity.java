/*
 * Shows the settings screen for a logged-in user and routes taps to several actions: info screens,
 * a help request, a local data wipe, a version check with an in-app APK download, an about box and
 * logout. Network calls run on plain threads and report back only by posting a code in
 * Message.what to mHandler, which shows toasts and dialogs on the main thread. checkVersion stores
 * canUpdate and url in fields before it posts, and the update dialog later reads url to start
 * DownloadTask. The volatile isCancel flag is shared by the download loop, the progress bar's
 * Cancel button, the Back key and the done handler, and each download start resets it to false.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUSystemIntroduceActivity;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.TextProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.belvolin.activity.IBUTipsIntroduceActivity;
import com.brinevo.ibu.utils.PhoneInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity implements
		View.OnClickListener {

	// ------------------基本消息----------------------
	public static final int DONE_DOWNLOAD = 2012;
	public static final int DOWNLOAD_FAIL = 2010;
	public static final int GET_SYSTEM_HELP = 1005;
	public static final int GET_SYSTEM_HELP_FAIL = 1004;
	public static final int GET_SYSTEM_HELP_SUCCESS = 1003;
	public static final int GET_SYSTEM_UPDATE_INFO = 1000;
	public static final int GET_SYSTEM_UPDATE_INFO_FAILED = 1002;
	public static final int GET_SYSTEM_UPDATE_INFO_SUCCESS = 1001;
	public static final int NETWORK_CONNECTION_FAILS = 100101;
	public static final int HTTP_TIMEOUT = 100102;
	public static final int NOT_FIND_FILE = 1010;
	public static final int NOT_FIND_SDCARD = 1011;
	public static final int SDCARD_NOT_FREE = 1012;

	private RelativeLayout layout1, layout2, layout3 ,layout4,layout5,layout6,layout8;
	private RelativeLayout layout7 = null;

	private ImageView gohome, userHeadImg;
	private TextView topTextView;
	private LayoutInflater mlayoutInflater;
	private UITableView mUITableView;  

	/**
	 * These are dialog ids for showDialog and onCreateDialog; the Activity builds each dialog once
	 * on first use and shows the same instance on later calls.
	 */
	public final int SHOW_ABOUT_DIALOG = 100;
	public final int SHOW_LOGOUT_DIALOG = 101;
	public final int SHOW_UPDATE_DIALOG = 102;
	public final int SHOW_DOWNLOAD_DONE_DIALOG = 103;
	public final int SHOW_DOWNLOAD_FAIL_DIALOG = 104;

	/**
	 * This is the spinner used by the cache wipe; closeProgressDialog nulls it, so the next
	 * showProgressDialog builds a fresh one.
	 */
	private GarratiaProgressDialog pbDialog = null;

	/**
	 * The download bar is rebuilt by createProgressDialog on every download start; its max and
	 * progress are in KiB, meaning bytes shifted right by 10.
	 */
	private TextProgressDialog progressDialog;
	private DownloadTask mDownloadTask;
	/**
	 * This holds the POST body; checkVersion's worker reads the field directly, while reqHelp
	 * first copies it into a final local.
	 */
	private String map;
	/**
	 * checkVersion sets this only on a "105" reply; the download buttons start DownloadTask only
	 * when it is non-empty.
	 */
	private String url = "";
	private boolean canUpdate = false;
	private volatile boolean isCancel = false;
	/**
	 * The path ends in a slash, so path plus name gives ".../ibu/download/IBU.apk"; the download,
	 * the existence check and the install all use this same pair.
	 */
	private final String VERSION_DOWNLOAD_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsoluteFile()
			+ "/ibu/download/";
	private final String VERSION_DOWNLOAD_FILE_NAME = "IBU.apk";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user, no layout is set and neither init method runs, so every view
		// field stays null.
		if (Config.USERNAME != null) { // 判断用户是否已经登录
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.systemsetting);

			initView();
			initData();
		}
	}

	private void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		userHeadImg = (ImageView) findViewById(R.id.userHeadImg);
		topTextView = (TextView) findViewById(R.id.toptext);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		layout5 = (RelativeLayout) findViewById(R.id.layout5);
		layout6 = (RelativeLayout) findViewById(R.id.layout6);
		layout7 = (RelativeLayout) findViewById(R.id.layout7);
		layout8 = (RelativeLayout) findViewById(R.id.layout8);
		mUITableView = (UITableView)findViewById(R.id.utv_my_function1);
	}

	/**
	 * This wires the click rows and the avatar, then fills mUITableView with six rows whose order
	 * defines the indexes seen by UITableViewClickListener.
	 */
	private void initData() {
		topTextView.setText(R.string.systemsetting);
		gohome.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		// 从SD卡中读取头像
		Bitmap bmpTemp = FileUtil.getIconBitmapFormSDCard(this,
				Config.HEAD_ICON_DOWNLOADPATH, Config.USERNAME + ".jpg",
				R.drawable.contact);
		userHeadImg.setImageBitmap(bmpTemp);
		
		mlayoutInflater = LayoutInflater.from(this); 
		UITableViewClickListener listener = new UITableViewClickListener();
		mUITableView.setClickListener(listener);
		// px2dip multiplies by screen density, so at density 2.0 the row height becomes 100.
		mUITableView.setItemHeight(px2dip(this , 50));
		
		//(0 "欢迎页")
		RelativeLayout allianceView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
		TextView allianceTitleView = (TextView)allianceView.findViewById(R.id.tv_title);
		allianceTitleView.setText("欢迎页");
		allianceTitleView.setTextColor(Color.rgb(0, 0, 0));
		ViewItem viewItem = new ViewItem(allianceView);
		mUITableView.addViewItem(viewItem);
		
		//(1 功能介绍)
		RelativeLayout navigationView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
		TextView navigationViewTitleView = (TextView)navigationView.findViewById(R.id.tv_title);
		navigationViewTitleView.setText("功能介绍");
		navigationViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		TextView mTextViewName = (TextView)navigationView.findViewById(R.id.tv_subtitle);
		mTextViewName.setText("");
		ViewItem navigationViewItem = new ViewItem(navigationView);
		mUITableView.addViewItem(navigationViewItem);
		
		//(2 清空本地聊天记录和数据)
		RelativeLayout circleView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
		TextView circleViewTitleView = (TextView)circleView.findViewById(R.id.tv_title);
		circleViewTitleView.setText("清空本地聊天记录和数据");
		circleViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		TextView mTextViewSign = (TextView)circleView.findViewById(R.id.tv_subtitle);
		mTextViewSign.setText("");
		ViewItem circleViewItem = new ViewItem(circleView);
		mUITableView.addViewItem(circleViewItem);
		
		//(3 我要了解我不忧企业版相关信息)
		RelativeLayout meetingView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
		TextView meetingViewTitleView = (TextView)meetingView.findViewById(R.id.tv_title);
		meetingViewTitleView.setText("我要了解我不忧企业版相关信息");
		meetingViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		TextView mTextViewSex = (TextView)meetingView.findViewById(R.id.tv_subtitle);
		mTextViewSex.setText("");
		ViewItem meetingViewItem = new ViewItem(meetingView);
		mUITableView.addViewItem(meetingViewItem);
		
		//(4 检查新版本信息)
		RelativeLayout birthView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
		TextView birthViewTitleView = (TextView)birthView.findViewById(R.id.tv_title);
		birthViewTitleView.setText("检查新版本信息");
		birthViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		TextView mTextViewBirthday = (TextView)birthView.findViewById(R.id.tv_subtitle);
		mTextViewBirthday.setText("");
		ViewItem birthViewItem = new ViewItem(birthView);
		mUITableView.addViewItem(birthViewItem);
		
		//(5 关于我们)
		RelativeLayout aboutView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
		TextView aboutTitleView = (TextView)aboutView.findViewById(R.id.tv_title);
		aboutTitleView.setText("关于我们");
		aboutTitleView.setTextColor(Color.rgb(0, 0, 0));
		TextView mTextViewAbout = (TextView)aboutView.findViewById(R.id.tv_subtitle);
		mTextViewAbout.setText("");
		ViewItem aboutViewItem = new ViewItem(aboutView);
		mUITableView.addViewItem(aboutViewItem);
		
		// commit runs after all addViewItem calls.
		mUITableView.commit();
	}

	@Override
	public void onClick(View v) {
		// A single Intent is shared by the cases that start an activity; the other cases leave it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.leftImage:
			this.finish();
			break;
		case R.id.layout1: // 检查新版本信息
			checkVersion();
			break;
		case R.id.layout3:

			clearCache();
			break;
		case R.id.layout4: 
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
		break;
		
		case R.id.layout8: 
			reqHelp();
		break;
		
		case R.id.layout5: 
			intent.setClass(this, ProductIntroduceActivity.class);
			startActivity(intent);
		break;
		
		// 关于
		case R.id.layout6: 
			showDialog(SHOW_ABOUT_DIALOG);
		break;
		// 注销
		case R.id.layout7: 
			showDialog(SHOW_LOGOUT_DIALOG);
			break;

		}
	}
	
	/**
	 * Posts the user name to the help URL on a new thread and maps the reply to
	 * GET_SYSTEM_HELP_SUCCESS or GET_SYSTEM_HELP_FAIL, or to a timeout or connection code.
	 */
	public void reqHelp() {
		map = "";
		map += "username=" + Config.USERNAME;
		// The body is copied into a final local so the worker sends the value built here.
		final String helpMap = map;
		new Thread(new Runnable() {
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					// NetUtil.HttpPost : 向服务器发送请求
					res = NetUtil.HttpPost(Config.REQ_HELP_URL, helpMap , GET_SYSTEM_HELP); 
				
					// An empty reply counts as failure without any parsing.
					if (!("").equals(res)) {
						// A JSONException leaves code empty, which lands in the failure branch
						// below.
						try {
							// 通过JSON对象进行解析服务器返回的值
							code = JsonUtils.getObject(res).getString("code"); 
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) { // "100"标志着成功获取
							message.what = GET_SYSTEM_HELP_SUCCESS;  // 请求支持成功
						} else { 
							message.what = GET_SYSTEM_HELP_FAIL;  // 请求支持失败
						}
					} else {
						message.what = GET_SYSTEM_HELP_FAIL;
					}
				} catch (SocketTimeoutException e) { // 这个异常大致算是“超时”异常
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;  // 网络请求超时
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;  //   "网络未连接或信号差"
				} catch (Exception e) { 
					System.out.println("" + e.getMessage());
					message.what = GET_SYSTEM_HELP_FAIL;
				}
				// Every path above sets what, so each call posts exactly one code.
				mHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Asks the server about updates on a new thread. "100" means up to date, "105" means a new
	 * build with a download url, and anything else, or an empty reply, means failure.
	 */
	public void checkVersion() {
		map = "";
		new Thread(new Runnable() {
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					// NetUtil.HttpPost : 向服务器发送请求
					res = NetUtil.HttpPost(Config.CHECK_VERSION_URL, map , GET_SYSTEM_UPDATE_INFO); 
				
					if (!("").equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// 通过JSON对象进行解析服务器返回的值
							code = jo.getString("code"); 
							
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// canUpdate and url are written before sendMessage, so the handler reading
						// them on the main thread sees this reply's values.
						if ("100".equals(code)) { // "100"标志着成功获取
							message.what = GET_SYSTEM_UPDATE_INFO_SUCCESS;  // 获取最新版本信息成功！！
							canUpdate = false;  // （已经是最新版本时，不会出现“更新”对话框）
						} else if ("105".equals(code)){ // 发现新的版本
							message.what = GET_SYSTEM_UPDATE_INFO_SUCCESS;  // 获取最新版本信息成功！！
							canUpdate = true;  // （发现新版本时，会出现“更新”对话框）
							// Backslashes become slashes, for example "files\\ibu\\IBU.apk"
							// becomes "files/ibu/IBU.apk"; a missing "url" key throws and ends in
							// the generic catch as FAILED.
							url = jo.getString("url").replace("\\", "/");
						}else{
							message.what = GET_SYSTEM_UPDATE_INFO_FAILED;  // 获取最新版本信息失败
						}
					} else {
						message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
					}
				} catch (SocketTimeoutException e) { // 这个异常大致算是“超时”异常
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;  // 网络请求超时
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;  //   "网络未连接或信号差"
				} catch (Exception e) { 
					System.out.println("" + e.getMessage());
					message.what = GET_SYSTEM_UPDATE_INFO_FAILED;  // 获取最新版本信息失败
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Shows the spinner, then after 100 ms MyTask closes it and starts a thread that posts an
	 * empty message to myHandler, and myHandler performs the wipe.
	 */
	public void clearCache() {
		showProgressDialog(getResources().getString(R.string.string_tip), "正在清理缓存...");
		Timer timer = new Timer();
		timer.schedule(new MyTask(), 100);
	}

	/**
	 * run executes on the Timer's thread, not on the main thread.
	 */
	public class MyTask extends TimerTask {

		@Override
		public void run() {

			// The spinner is closed before the wipe is queued.
			closeProgressDialog();
			new Thread(new MyRunnable()).start();
		}
	}

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			myHandler.sendMessage(Message.obtain());
		}
	}

	/**
	 * Created during field initialization, this handler is bound to the looper of the thread that
	 * constructs the activity. Any message triggers the wipe regardless of its what, so the
	 * deletes and the toast run on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ChatRecordDao.getInstance().deleteRecordAll(SystemSettingActivity.this);
			ChatRecordDao.getInstance().deleteChatMessageAll(SystemSettingActivity.this);  // 清空聊天记录
			
			// The directory is deleted only when FileUtil reports that it exists.
			if(FileUtil.fileExist(Config.IBU_SYSTEMPATH)){
			FileUtil.deleteAllFile(Config.IBU_SYSTEMPATH);
			}
			
			Toast.makeText(SystemSettingActivity.this, "缓存清理完毕",
					Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Downloads params[0] into VERSION_DOWNLOAD_FILE_PATH/IBU.apk, updating progressDialog in KiB,
	 * and reports the result to mHandler as DONE_DOWNLOAD, DOWNLOAD_FAIL, NOT_FIND_SDCARD or
	 * SDCARD_NOT_FREE.
	 */
	class DownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			int count = 0;
			int fileSize = 0;
			boolean complete = false;
			HttpURLConnection httpConnGet = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				URL url = new URL(params[0]);
				httpConnGet = (HttpURLConnection) url
						.openConnection();
				httpConnGet.setRequestMethod("GET");
				httpConnGet.setConnectTimeout(40000);
				httpConnGet.setReadTimeout(40000);
				httpConnGet.setRequestProperty("Accept", "*/*");
				inputStream = httpConnGet.getInputStream();
				// getContentLength returns -1 when the length is unknown; a 5,242,880-byte file
				// sets the max to 5120.
				fileSize = httpConnGet.getContentLength();
				progressDialog.setMax(fileSize >> 10);

				// 判断是否有内存卡
				if (!FileUtil.isHasSdcard()) {
					mHandler.obtainMessage(NOT_FIND_SDCARD).sendToTarget();
				} else {
					long fileSieze = httpConnGet.getContentLength();
					// Integer division drops the remainder and the +1 covers it: 5,242,880 bytes
					// gives 5 + 1 = 6, and an unknown length of -1 gives 0 + 1 = 1.
					boolean isAvailable = FileUtil
							.isAvaiableSpace(((fileSieze / 1024) / 1024) + 1);
					if (isAvailable) {
						// The existence check uses Config.APP_UPDATE_DOWNLOADPATH, while the file
						// below is written under VERSION_DOWNLOAD_FILE_PATH.
						boolean isHasFile = new File(
								Config.APP_UPDATE_DOWNLOADPATH).exists();
						if (!isHasFile) {
							FileUtil.createSDDir("ibu/download");
						}
						File file = new File(
								VERSION_DOWNLOAD_FILE_PATH,
								VERSION_DOWNLOAD_FILE_NAME);
						if (!file.exists()) {
							file.createNewFile();
						}
						// FileOutputStream opens without append, so an older IBU.apk is
						// overwritten from the start.
						outputStream = new FileOutputStream(file);
						int readedLength = 0;
						byte b[] = new byte[1024];
						// The read happens before isCancel is tested, so after a cancel the chunk
						// just read is dropped unwritten.
						while ((readedLength = inputStream.read(b)) != -1
								&& !isCancel) {
							// 下载过程中文件被删除时停止写入
							if (count > 0 && !file.exists()) {
								mHandler.obtainMessage(11)
										.sendToTarget();
								break;
							}
							outputStream.write(b, 0, readedLength);
							count += readedLength;
							// Progress is reported in whole KiB, so 3000 bytes written reports 2.
							publishProgress(count >> 10);
						}
						// This is true only when read returned -1; a break after deletion, or a
						// stop through isCancel, leaves readedLength as a positive count.
						complete = readedLength == -1;
						inputStream.close();
						outputStream.close();

					} else {
						mHandler.obtainMessage(SDCARD_NOT_FREE).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
			} finally {
				// Completion is reported when at least the known length was written, or, with no
				// length, when the stream ended. Downloads cut short by cancel or deletion never
				// reach DONE_DOWNLOAD.
				if ((fileSize > 0 && count >= fileSize) || (fileSize <= 0 && complete)) {
					mHandler.obtainMessage(DONE_DOWNLOAD).sendToTarget();
				}
				// On the SD-card-missing and no-space paths, outputStream is still null when it is
				// handed over here.
				FileUtil.closeDownload(inputStream, outputStream, httpConnGet);
			}

			return null;
		}

		/**
		 * This runs on the main thread, so it can touch the dialog directly.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Runs on the main thread and turns each worker code into UI: network replies become toasts or
	 * the update dialog, and download codes close the bar before showing a toast or dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOT_FIND_FILE:
				Toast.makeText(getApplicationContext(), "安装文件不存在",
						Toast.LENGTH_SHORT).show();
				break;
			case NOT_FIND_SDCARD:
				// The bar is dismissed only if it is still on screen, because the user may already
				// have cancelled it.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "未检测到内存卡，无法下载新版本",
						Toast.LENGTH_SHORT).show();
				break;

			case GET_SYSTEM_UPDATE_INFO_FAILED:
				Toast.makeText(getApplicationContext(), "获取最新版本信息失败",
						Toast.LENGTH_SHORT).show();
				break;

			case GET_SYSTEM_UPDATE_INFO_SUCCESS:
				// canUpdate was set by checkVersion's worker just before it posted this code.
				if (canUpdate) {
					showDialog(SHOW_UPDATE_DIALOG);
				} else {
					Toast.makeText(getApplicationContext(), "当前版本是最新版本",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_SYSTEM_HELP_SUCCESS:
				Toast.makeText(getApplicationContext(), "请耐心等待，我方售前支持工程师会尽快与您联系！",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SYSTEM_HELP_FAIL:
				Toast.makeText(getApplicationContext(), "抱歉，请重新获取支持！",
						Toast.LENGTH_SHORT).show();
				break;
			case SDCARD_NOT_FREE:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "存储卡已满，请整理存储空间",
						Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_FAIL:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showDialog(SHOW_DOWNLOAD_FAIL_DIALOG);
				break;
			case DONE_DOWNLOAD:
				progressDialog.cancel();
				showDialog(SHOW_DOWNLOAD_DONE_DIALOG);
				// Setting isCancel here means the next Back press opens IBUMainActivity instead of
				// only setting the flag.
				isCancel = true;
				break;
			case NETWORK_CONNECTION_FAILS:
				// This closes the cache-wipe spinner if present; closeProgressDialog does nothing
				// when pbDialog is null.
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * This maps each SHOW_* id to its builder; unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SHOW_ABOUT_DIALOG:
			dialog = createAboutDialog();
			break;
		case SHOW_LOGOUT_DIALOG:
			dialog = createLogoutDialog();
			break;
		case SHOW_UPDATE_DIALOG:
			dialog = createUpdateDialog();
			break;
		case SHOW_DOWNLOAD_DONE_DIALOG:
			dialog = createDownloadDoneDialog();
			break;
		case SHOW_DOWNLOAD_FAIL_DIALOG:
			dialog = createDownloadFailDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The version name is read once, when the dialog is first built, because showDialog reuses
	 * that instance.
	 */
	private Dialog createAboutDialog() {
		return new AlertDialog.Builder(SystemSettingActivity.this)
				.setTitle("关于")
				.setMessage("版本：\n    我不忧领航者_" +
						PhoneInfoUtils.getVersionName(SystemSettingActivity.this)+
						"\n\n版权所有：\n     样例企业" +
						"\n                400-000-0000\n")
				.setPositiveButton("确定", null).create();
	}

	/**
	 * On OK, this starts LoginActivity with the "logout" extra set to true, then stops
	 * XMPPService, then asks ExitApplication to close its activities, in that order.
	 */
	public Dialog createLogoutDialog() {
		return new AlertDialog.Builder(SystemSettingActivity.this)
				.setTitle("温馨提示").setMessage("是否注销当前登录?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(SystemSettingActivity.this, LoginActivity.class);
						Bundle b = new Bundle();
						b.putBoolean("logout", true);
						intent.putExtras(b);
						SystemSettingActivity.this.startActivity(intent);
						// 停止服务
						XMPPService.getInstance(SystemSettingActivity.this).stopService();
						// 利用单例模式 退出所有的activity
						ExitApplication.getInstance().exit();
					}
				}).setNegativeButton(R.string.cancel,  // 取消
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * On OK, this opens a fresh download bar and runs a new DownloadTask on url, clearing isCancel
	 * first so the loop does not stop at once.
	 */
	public Dialog createUpdateDialog() {
		return new AlertDialog.Builder(SystemSettingActivity.this)
				.setTitle("升级提示")
				.setIcon(
						getResources().getDrawable(
								android.R.drawable.ic_dialog_info))
				.setMessage("系统检测到新版本，是否立即更新？\n升级后可获得更好的体验！")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								createProgressDialog();
								mDownloadTask = new DownloadTask();
								if (url != null && !"".equals(url)) {
									isCancel = false;
									mDownloadTask.execute(url);
								}

							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * Builds and shows the download bar. setCancelable(false) keeps Back from closing it, so its
	 * Cancel button is the way to stop a download: that button cancels the task and sets isCancel,
	 * which ends the read loop at its next test.
	 */
	private void createProgressDialog() {
		progressDialog = new TextProgressDialog(SystemSettingActivity.this);
		progressDialog.setTitle("正在下载软件中...");
		progressDialog.setProgress(0);
		progressDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (mDownloadTask != null) { // 取消下载，停止进度更新
							mDownloadTask.cancel(true);
						}
						isCancel = true;

					}
				});
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Retry repeats the same start sequence as the update dialog's OK button, reusing the url from
	 * the last version check.
	 */
	private Dialog createDownloadFailDialog() {
		return new AlertDialog.Builder(SystemSettingActivity.this)
				.setTitle("失败提示")
				.setMessage("升级包下载失败，请尝试重新下载！")
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						createProgressDialog();
						mDownloadTask = new DownloadTask();
						if (url != null && !"".equals(url)) {
							isCancel = false;
							mDownloadTask.execute(url);
						}

					}
				})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * On OK, this checks the file in three steps: a missing file posts NOT_FIND_FILE; a file that
	 * FileUtil.isSignedLikeThisApp rejects is deleted and DOWNLOAD_FAIL is posted, which leads to
	 * the retry dialog; otherwise FileUtil.openFile receives the APK path.
	 */
	private Dialog createDownloadDoneDialog() {
		return new AlertDialog.Builder(SystemSettingActivity.this)
				.setTitle("温馨提示")
				.setMessage("安装文件已经下载完成,是否现在进行安装?")
				.setIcon(
						getResources().getDrawable(
								android.R.drawable.ic_dialog_info))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								boolean exists = new File(
										VERSION_DOWNLOAD_FILE_PATH
												+ VERSION_DOWNLOAD_FILE_NAME)
										.exists();
								if (!exists) {
									mHandler.obtainMessage(NOT_FIND_FILE)
											.sendToTarget();
								} else if (!FileUtil.isSignedLikeThisApp(SystemSettingActivity.this, VERSION_DOWNLOAD_FILE_PATH
										+ VERSION_DOWNLOAD_FILE_NAME)) {
									new File(VERSION_DOWNLOAD_FILE_PATH
											+ VERSION_DOWNLOAD_FILE_NAME).delete();
									mHandler.obtainMessage(DOWNLOAD_FAIL)
											.sendToTarget();
								} else {
									FileUtil.openFile(
											SystemSettingActivity.this,
											VERSION_DOWNLOAD_FILE_PATH
													+ VERSION_DOWNLOAD_FILE_NAME);
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * Back is always consumed. While isCancel is false, a press only sets it, which stops a
	 * running download loop; once it is true, the press starts IBUMainActivity. Because isCancel
	 * starts out false, the first Back press on a fresh screen only sets the flag.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			b = true;
			if (!isCancel) {
				isCancel = true;
			} else {
				Intent intent = new Intent(SystemSettingActivity.this,
						IBUMainActivity.class);
				SystemSettingActivity.this.startActivity(intent);
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * The dialog can be dismissed with Back but not by a touch outside it.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	
	/**
	 * Each case index matches the position at which initData added that row.
	 */
	private class UITableViewClickListener implements UITableView.ClickListener{

		@Override
		public void onClick(int index) {
			
			switch(index){
			case 0:
			{
				Intent intent = new Intent();
				intent.setClass(SystemSettingActivity.this, IBUTipsIntroduceActivity.class);
				SystemSettingActivity.this.startActivity(intent);
			}
			break;
			case 1:
			{
				Intent _intent = new Intent();
				_intent.setClass(SystemSettingActivity.this, IBUSystemIntroduceActivity.class);
				SystemSettingActivity.this.startActivity(_intent);
			}
			break;//功能介绍
			
			case 2:
			{
				clearCache();
			}
			break;//清空记录和数据
			case 3:
			{
				// The help request is sent only when Config.EMPLOYEEEMAIL passes ValidateUtils'
				// email check; otherwise a toast asks for a full address.
				if(!ValidateUtils.IsValidEmailNew(Config.EMPLOYEEEMAIL)){
					Toast.makeText(SystemSettingActivity.this, "请完整填写您的邮件地址!", Toast.LENGTH_SHORT).show();
				}else{
					reqHelp();
				}
			}
			break;//我要了解我不忧企业版相关信息
			
			case 4:
			{
				checkVersion();
			}
			break;//检查新版本信息
			
			case 5:
			{
				showDialog(SHOW_ABOUT_DIALOG);
			}
			break;//关于我们
			}	
		}
		
	}
	
	/**
	 * This multiplies by display density and adds 0.5 before the int cast truncates, rounding to
	 * the nearest integer: 50 at density 1.5 gives 75.5, then 75.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
	
}
