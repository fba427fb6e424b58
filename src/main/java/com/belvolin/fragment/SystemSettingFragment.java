/*
 * Settings screen fragment whose rows start a version check, cache clearing, a help request,
 * feedback and product pages, an about box and logout. Network work runs on plain threads or an
 * AsyncTask and reports back as Message codes to mHandler, which shows toasts or opens the next
 * dialog. The update path runs: checkVersion stores canUpdate and url, then the handler shows the
 * update dialog, then confirming runs DownloadTask into external storage, then the done dialog
 * checks the signature and opens the file. The fields canUpdate, url, isCancel and progressDialog
 * are shared between worker threads and dialog callbacks.
 */
package com.belvolin.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.FeedBackActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ProductIntroduceActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.TextProgressDialog;
import com.brinevo.ibu.utils.PhoneInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint warnings for the anonymous Handler subclasses below and for the external storage
 * path built from Environment.
 */
@SuppressLint({ "HandlerLeak", "SdCardPath" })
public class SystemSettingFragment extends Fragment implements OnClickListener {

	private ImageView gohome;
	// Clickable rows of the settings page; onClick tells them apart by view id.
	private RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6,
			layout8;
	private RelativeLayout layout7 = null;
	private TextView topTextView;
	// Form-encoded request body: reqHelp fills it with the user name, and checkVersion resets it
	// to empty before its thread reads it.
	private String map;
	// Download address, written by the version-check thread only when the server answers code
	// "105"; both the update and retry dialogs pass it to DownloadTask.
	private String url = "";
	// Written by the checking thread before it sends GET_SYSTEM_UPDATE_INFO_SUCCESS, so the
	// handler can choose between the update dialog and the "already latest" toast.
	private boolean canUpdate = false;
	// Volatile because the progress dialog's cancel button sets it on the UI thread while the
	// download loop reads it on the task's thread; cleared before each execute and set after
	// DONE_DOWNLOAD.
	private volatile boolean isCancel = false;
	// Recreated by createProgressDialog before each download; DownloadTask sets its max and
	// progress in kilobytes.
	private TextProgressDialog progressDialog;
	private DownloadTask mDownloadTask;
	private ImageView userHeadImg;
	// Message.what codes handled by mHandler; 1000 and 1005 are also passed as the third argument
	// to NetUtil.HttpPost.
	public static final int GET_SYSTEM_UPDATE_INFO = 1000;// 获取系统更新信息信息
	public static final int GET_SYSTEM_UPDATE_INFO_SUCCESS = 1001;// 获取系统更新信息信息成功
	public static final int GET_SYSTEM_UPDATE_INFO_FAILED = 1002;// 获取系统更新信息信息失败
	public static final int GET_SYSTEM_HELP_SUCCESS = 1003;// 请求支持成功
	public static final int GET_SYSTEM_HELP_FAIL = 1004;// 请求支持失败
	public static final int GET_SYSTEM_HELP = 1005;// 请求支持信息

	public static final int NOT_FIND_FILE = 1010;// 安装文件不存在
	public static final int NOT_FIND_SDCARD = 1011;// 未检测到内存卡
	public static final int SDCARD_NOT_FREE = 1012;// 存储卡空间不足
	public static final int DOWNLOAD_FAIL = 2010;// 下载失败
	public static final int DONE_DOWNLOAD = 2012;// 下载完成

	// Sent when a request thread catches SocketTimeoutException or ConnectException respectively.
	public static final int HTTP_TIMEOUT = 100102;// http 请求超时
	public static final int NETWORK_CONNECTION_FAILS = 100101;// 网络连接失败

	// Selectors for showDialog only, never sent as Message codes.
	public final int SHOW_ABOUT_DIALOG = 100;
	public final int SHOW_LOGOUT_DIALOG = 101;
	public final int SHOW_UPDATE_DIALOG = 102;
	public final int SHOW_DOWNLOAD_DONE_DIALOG = 103;
	public final int SHOW_DOWNLOAD_FAIL_DIALOG = 104;
	// Ends with a slash, so plain concatenation with the file name in createDownloadDoneDialog
	// yields the same path that DownloadTask builds with new File(dir, name).
	private final String VERSION_DOWNLOAD_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsoluteFile()
			+ "/ibu/download/";
	private final String VERSION_DOWNLOAD_FILE_NAME = "IBU.apk";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.systemsetting, container, false);
		// Must run before initData, which dereferences the views found here.
		initView(v);
		initData();
		return v;
	}

	private void initView(View v) {
		gohome = (ImageView) v.findViewById(R.id.leftImage);
		userHeadImg = (ImageView) v.findViewById(R.id.userHeadImg);
		topTextView = (TextView) v.findViewById(R.id.toptext);
		layout1 = (RelativeLayout) v.findViewById(R.id.layout1);
		layout3 = (RelativeLayout) v.findViewById(R.id.layout3);
		layout4 = (RelativeLayout) v.findViewById(R.id.layout4);
		layout5 = (RelativeLayout) v.findViewById(R.id.layout5);
		layout6 = (RelativeLayout) v.findViewById(R.id.layout6);
		layout7 = (RelativeLayout) v.findViewById(R.id.layout7);
		layout8 = (RelativeLayout) v.findViewById(R.id.layout8);
	}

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
		// 加载用户头像
		Bitmap bmpTemp = FileUtil.getIconBitmapFormSDCard(getActivity(),
				Config.HEAD_ICON_DOWNLOADPATH, Config.USERNAME + ".jpg",
				R.drawable.contact);
		userHeadImg.setImageBitmap(bmpTemp);
	}

	@Override
	public void onClick(View v) {
		// Only the feedback and product rows use this intent; the other branches ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.leftImage:
			// The drawer is toggled only when hosted by IBUMainActivity; in any other host the
			// left image does nothing.
			if (getActivity() instanceof IBUMainActivity) {
				IBUMainActivity fca = (IBUMainActivity) getActivity();
				fca.toggle();
			}
			break;
		case R.id.layout1:
			checkVersion();
			break;
		case R.id.layout3:
			clearCache();
			break;
		case R.id.layout4:
			intent.setClass(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.layout8:
			reqHelp();
			break;
		case R.id.layout5:
			intent.setClass(getActivity(), ProductIntroduceActivity.class);
			startActivity(intent);
			break;
		case R.id.layout6:
			showDialog(SHOW_ABOUT_DIALOG);
			break;
		case R.id.layout7:
			showDialog(SHOW_LOGOUT_DIALOG);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求售前支持
	 */
	public void reqHelp() {
		// Builds the body "username=<USERNAME>", e.g. "username=u1", and copies it into a final
		// local so the thread captures this value.
		map = "";
		map = map + "username=" + Config.USERNAME;
		final String helpMap = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays empty if the response is not valid JSON, which then falls to
				// GET_SYSTEM_HELP_FAIL.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.REQ_HELP_URL, helpMap,
							GET_SYSTEM_HELP);
					if (!"".equals(res)) {
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Only code "100" counts as success; any other code, or an empty response,
						// is reported as a failure.
						if ("100".equals(code)) {
							message.what = GET_SYSTEM_HELP_SUCCESS;
						} else {
							message.what = GET_SYSTEM_HELP_FAIL;
						}
					} else {
						message.what = GET_SYSTEM_HELP_FAIL;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e1) {
					System.out.println("" + e1.getMessage());
					message.what = GET_SYSTEM_HELP_FAIL;
				}
				// Exactly one message is sent per request; the toast is shown from mHandler rather
				// than from this worker thread.
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 检查新版本
	 */
	public void checkVersion() {
		// The version check posts an empty body; the thread reads the field map itself.
		map = "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.CHECK_VERSION_URL,
							map, GET_SYSTEM_UPDATE_INFO);
					if (!"".equals(res)) {
						// If parsing fails, jo stays null but code stays "", so neither the "100"
						// nor the "105" branch dereferences it.
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							// 已是最新版本
							message.what = GET_SYSTEM_UPDATE_INFO_SUCCESS;
							// canUpdate is set before sendMessage, so the handler reads the value
							// for this response.
							canUpdate = false;
						} else if ("105".equals(code)) {
							// 有新版本可以更新
							message.what = GET_SYSTEM_UPDATE_INFO_SUCCESS;
							canUpdate = true;
							// Backslashes are turned into slashes, e.g. "dl\ibu.apk" becomes
							// "dl/ibu.apk".
							url = jo.getString("url").replace("\\", "/");
						} else {
							message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
						}
					} else {
						message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e1) {
					System.out.println("" + e1.getMessage());
					message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 清理缓存
	 */
	public void clearCache() {
		// The dialog is shown first; after 100 ms MyTask runs on the Timer's thread to close it
		// and trigger the deletion.
		showProgressDialog(getResources().getString(R.string.string_tip),
				"正在清理缓存...");
		Timer timer = new Timer();
		timer.schedule(new MyTask(), 100L);
	}

	/**
	 * 下载新版本安装包
	 */
	class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Streams params[0] into IBU.apk, publishing kilobyte progress, and reports the outcome
		 * only through mHandler messages; the return value is always null.
		 */
		@Override
		protected String doInBackground(String... params) {
			int fileSize = 0;
			int count = 0;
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
				fileSize = httpConnGet.getContentLength();
				// Size is in kilobytes to match publishProgress, e.g. 5,242,880 bytes >> 10 =
				// 5120; an unknown length of -1 stays -1.
				progressDialog.setMax(fileSize >> 10);
				// These checks run after the progress dialog exists, so their handler cases
				// dismiss it.
				if (!FileUtil.isHasSdcard()) {
					mHandler.obtainMessage(NOT_FIND_SDCARD).sendToTarget();
					return null;
				}
				// 所需空间以 MB 计
				if (!FileUtil.isAvaiableSpace(httpConnGet.getContentLength() / 1024 / 1024 + 1)) {
					// The space check asks for whole megabytes plus one, e.g. 5,242,880 bytes → 5
					// + 1 = 6.
					mHandler.obtainMessage(SDCARD_NOT_FREE).sendToTarget();
					return null;
				}
				if (!new File(Config.APP_UPDATE_DOWNLOADPATH).exists()) {
					FileUtil.createSDDir("ibu/download");
				}
				File file = new File(VERSION_DOWNLOAD_FILE_PATH,
						VERSION_DOWNLOAD_FILE_NAME);
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates an existing IBU.apk, so an earlier download is
				// overwritten.
				outputStream = new FileOutputStream(file);
				count = 0;
				byte[] b = new byte[1024];
				int readedLength;
				// The read happens before isCancel is checked, so after a cancel one chunk may be
				// read but is not written, and readedLength is not -1.
				while ((readedLength = inputStream.read(b)) != -1 && !isCancel) {
					// 下载过程中文件被删除
					if (count > 0 && !file.exists()) {
						mHandler.obtainMessage(11).sendToTarget();
						break;
					}
					outputStream.write(b, 0, readedLength);
					count += readedLength;
					publishProgress(count >> 10);
				}
				// True only when the stream reached end of data, not after a cancel or break.
				complete = readedLength == -1;
				inputStream.close();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
			} finally {
				FileUtil.closeDownload(inputStream, outputStream, httpConnGet);
				// Known length: done when count ≥ fileSize, e.g. 5,242,880 of 5,242,880. Unknown
				// length (≤ 0): done only if the stream ended. A download cancelled partway meets
				// neither condition.
				if ((fileSize > 0 && count >= fileSize) || (fileSize <= 0 && complete)) {
					mHandler.obtainMessage(DONE_DOWNLOAD).sendToTarget();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread; values are kilobytes, matching setMax.
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

	}

	// Shows the installed version name from PhoneInfoUtils.
	private Dialog createAboutDialog() {
		return new AlertDialog.Builder(getActivity()).setTitle("关于").setMessage(
				"版本："
						+ "\n    IBU微商务领航者_"
						+ PhoneInfoUtils.getVersionName(getActivity())
						+ "\n\n版权所有："
						+ "\n    示例科技有限公司"
						+ "\n").setPositiveButton("确定", null).create();

	}

	public Dialog createLogoutDialog() {
		// On confirm, LoginActivity is started with the "logout" extra before the XMPP service is
		// stopped, the main fragment instance is destroyed, ExitApplication exits and the host
		// activity finishes.
		return new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
				.setMessage("是否注销当前登录?").setPositiveButton(R.string.ok,

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("logout", true);
						intent.putExtras(bundle);
						startActivity(intent);
						// 调用退出方法
						XMPPService.getInstance(getActivity()).stopService();
						IBUNewMainFragment.destroyInstance();
						ExitApplication.getInstance().exit();
						getActivity().finish();

					}
				}).setNegativeButton(R.string.cancel,

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	}

	public Dialog createUpdateDialog() {
		return new AlertDialog.Builder(getActivity())
				.setTitle("升级提示")
				.setIcon(
						getResources().getDrawable(
								android.R.drawable.ic_dialog_info))
				.setMessage(
						"系统检测到新版本，是否立即更新？\n升级后可获得更好的体验！")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is created before the task starts, because
								// doInBackground calls setMax on it. An AsyncTask runs only once,
								// so a fresh task is built each time. isCancel is cleared so an
								// earlier cancel cannot stop the new loop.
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
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	private void createProgressDialog() {
		// Not cancelable, so only the cancel button closes it. That button cancels the task with
		// interrupt and sets isCancel, which the read loop checks.
		progressDialog = new TextProgressDialog(getActivity());
		progressDialog.setTitle("正在下载软件中...");
		progressDialog.setProgress(0);
		progressDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (mDownloadTask != null) {
							mDownloadTask.cancel(true);
						}
						isCancel = true;
					}
				});
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private Dialog createDownloadFailDialog() {
		return new AlertDialog.Builder(getActivity())
				.setTitle("失败提示")
				.setMessage(
						"升级包下载失败，请尝试重新下载！")
				.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry repeats the update dialog's confirm steps with the stored
								// url.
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
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	private Dialog createDownloadDoneDialog() {
		return new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage("安装文件已经下载完成,是否现在进行安装?")
				.setIcon(
						getResources().getDrawable(
								android.R.drawable.ic_dialog_info))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								java.io.File file = new java.io.File(
										VERSION_DOWNLOAD_FILE_PATH
												+ VERSION_DOWNLOAD_FILE_NAME);
								if (!file.exists()) {
									mHandler.obtainMessage(NOT_FIND_FILE)
									.sendToTarget();
									return;
								}
								// A file whose signature does not match is deleted, and
								// DOWNLOAD_FAIL is sent, which opens the retry dialog.
								if (!FileUtil.isSignedLikeThisApp(getActivity(), file.getPath())) {
									file.delete();
									mHandler.obtainMessage(DOWNLOAD_FAIL)
									.sendToTarget();
									return;
								}
								FileUtil.openFile(getActivity(),
										VERSION_DOWNLOAD_FILE_PATH
												+ VERSION_DOWNLOAD_FILE_NAME);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}

	// Unknown selectors are ignored.
	private void showDialog(int dialogType) {
		switch (dialogType) {
		case SHOW_ABOUT_DIALOG:
			createAboutDialog().show();
			break;
		case SHOW_LOGOUT_DIALOG:
			createLogoutDialog().show();
			break;
		case SHOW_UPDATE_DIALOG:
			createUpdateDialog().show();
			break;
		case SHOW_DOWNLOAD_DONE_DIALOG:
			createDownloadDoneDialog().show();
			break;
		case SHOW_DOWNLOAD_FAIL_DIALOG:
			createDownloadFailDialog().show();
			break;
		default:
			break;
		}
	}

	private GarratiaProgressDialog pbDialog;

	// Used by cache clearing; touching outside does not close it, but back can, since it is
	// cancelable.
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条对话框
	 */
	protected void closeProgressDialog() {
		// The null and showing checks make repeated calls harmless; it is also called for timeout
		// and connection failures.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	// Any message deletes everything under Config.IBU_SYSTEMPATH if it exists, then shows the
	// finished toast; message contents are ignored.
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// 检测到存在文件,删除
			if (FileUtil.fileExist(Config.IBU_SYSTEMPATH)) {
				FileUtil.deleteAllFile(Config.IBU_SYSTEMPATH);
			}
			Toast.makeText(getActivity(), "缓存清理完毕", Toast.LENGTH_SHORT).show();
		};
	};

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			// Sends an empty message; myHandler does the actual deletion.
			myHandler.sendMessage(Message.obtain());
		}
	}

	public class MyTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread; it closes the cache dialog, then starts a thread whose
			// only job is to message myHandler.
			closeProgressDialog();
			Thread t = new Thread(new MyRunnable());
			t.start();
		}
	}

	/**
	 * 异步消息处理
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// When the fragment is detached, getActivity is null and the message is dropped,
			// because every case needs a context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case GET_SYSTEM_UPDATE_INFO_SUCCESS: {
				if (canUpdate) {
					showDialog(SHOW_UPDATE_DIALOG);
				} else {
					Toast.makeText(getActivity(), "当前版本是最新版本", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
			
			case GET_SYSTEM_UPDATE_INFO_FAILED: {

				Toast.makeText(getActivity(), "获取最新版本信息失败",
						Toast.LENGTH_SHORT).show();

				break;
			}
			case GET_SYSTEM_HELP_SUCCESS: {

				Toast.makeText(getActivity(), "请耐心等待，我方售前支持工程师会尽快与您联系！",
						Toast.LENGTH_SHORT).show();

				break;
			}
			case GET_SYSTEM_HELP_FAIL: {

				Toast.makeText(getActivity(), "抱歉，请重新获取支持！",
						Toast.LENGTH_SHORT).show();

				break;
			}
			case SDCARD_NOT_FREE: {
				// Dismisses the download progress dialog before explaining why the download
				// stopped.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "存储卡已满，请整理存储空间",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case NOT_FIND_SDCARD: {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "未检测到内存卡，无法下载新版本",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case NOT_FIND_FILE: {
				Toast.makeText(getActivity(), "安装文件不存在", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case DONE_DOWNLOAD: {
				// Closes progress, offers installation, and sets isCancel so a loop still running
				// would stop.
				progressDialog.cancel();
				// 下载完成,弹出安装提示
				showDialog(SHOW_DOWNLOAD_DONE_DIALOG);
				isCancel = true;
				break;
			}
			case DOWNLOAD_FAIL: {
				// 弹出下载失败提示
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showDialog(SHOW_DOWNLOAD_FAIL_DIALOG);
				break;
			}

			case HTTP_TIMEOUT: {
				// These close the cache-clearing dialog (pbDialog), not the download progress
				// dialog.
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_timeout,Toast.LENGTH_SHORT)
						.show();
				break;
				
			}
			case NETWORK_CONNECTION_FAILS: {
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_nocon,Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
