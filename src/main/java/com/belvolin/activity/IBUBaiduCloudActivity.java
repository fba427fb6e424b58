/*
 * Shows the files of one cloud-storage app folder, kept in a local database, and lets the user
 * open, download, upload or delete them. onCreate finds the views, then initData reads the "type"
 * extra, wires the listeners and posts message 0 so the cached list appears at once. It then
 * either starts OAuth login or fetches the remote listing. Each network call runs on a new worker
 * thread and posts its result back through mbUiThreadHandler. Successful changes are written to
 * ChatRecordDao, and message 0 on mHandler reloads articalEntities from that database and
 * refreshes the adapter. The access token lives both in mbOauth and in the application object, so
 * a later screen can reuse it.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.oauth.BaiduOAuth.BaiduOAuthResponse;
import com.baidu.oauth.BaiduOAuth.OAuthListener;
import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.belvolin.adapter.IBUBadiduCloudAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.ReadFiles;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 百度云网盘界面,打开方式。携带type 类型为 0、1、2、6
 * 0：默认模式，点击文件时打开或下载
 * 1、2、6：点击文件时把文件名和type返回给IBUBaiDuNetCardActivity
 */
public class IBUBaiduCloudActivity extends BaseActivity {

	private ImageButton mImageButtonBack;
	private Button mButtonUpload;
	private ListView mListView;
	/**
	 * Access token; null means not logged in. It is loaded from BaseApplication in initData and
	 * saved there again after a successful login.
	 */
	private String mbOauth = null;
	private static final String mbApiKey = "YOUR_BAIDU_API_KEY";
	/**
	 * Remote folder used for every list, upload and delete; remote paths are built as this root +
	 * "/" + file name.
	 */
	private static final String mbRootPath = "/apps/pcstest_oauth";
	/**
	 * Created in initData, which runs in onCreate, so it posts to the main thread. Worker threads
	 * use it to do database and UI work off the network thread.
	 */
	private Handler mbUiThreadHandler = null;
	/**
	 * The same list instance is held by the adapter. It is only refilled from the database by
	 * message 0, never straight from a server response.
	 */
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();//文件列表数据
	private IBUBadiduCloudAdapter artAdapter;
	/**
	 * Request code for the gallery pick, checked again in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 2;
	private GarratiaProgressDialog pbDialog;
	private Bundle bundle;
	/**
	 * Values "1", "2" and "6" make a tap return the file name to the caller instead of opening the
	 * file.
	 */
	private String mType = "0";//界面返回时，是否关闭本界面到IBUBaiDuNetCardActivity
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_baidu_cloud);
		initView();
		// initData sets listeners on the views found by initView, so initView must run first.
		initData();
	}

	void initView(){
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_baiducloud_btnback);
		mButtonUpload = (Button) findViewById(R.id.ibu_baiducloud_upload);
		mListView = (ListView) findViewById(R.id.ibu_baiducloud_lv);
	}
	
	void initData() {
		bundle = this.getIntent().getExtras();
		if(bundle == null){
			mType = "0";
		}else{
			mType = bundle.getString("type");
		}
		mbUiThreadHandler = new Handler();

		mImageButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mButtonUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no token, the tap only starts login; the user must tap again to pick a
				// photo.
				if (mbOauth == null) {
					baiduCloudLogin();
				} else {
					doPickPhotoFromGallery();
				}
			}
		});
		artAdapter = new IBUBadiduCloudAdapter(IBUBaiduCloudActivity.this,articalEntities,mHandler);
		mListView.setAdapter(artAdapter);
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// arg2 is the tapped position, used as an index into articalEntities, the list the
				// adapter shows.
				String fileName = articalEntities.get(arg2).articalName;
				if (mbOauth != null) {
					popMapDialog(fileName);
				} else {
					baiduCloudLogin();
				}
				return false;
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String fileName = articalEntities.get(arg2).articalName;
				// Both branches below put the same two extras, because in the first branch mType
				// is already "6". The result goes back through setResult and the screen closes.
				if(mType.equals("1") || mType.equals("2") || mType.equals("6")){
					// Makes sure the download directory exists before the result is returned.
					File dir = new File(Config.FILE_DOWNLOADPATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if(mType.equals("6")){
						Bundle bundle = new Bundle();
						bundle.putString("fileName",fileName);
						bundle.putString("type","6");
						Intent _intent = new Intent();  
						_intent.setClass(IBUBaiduCloudActivity.this, IBUBaiDuNetCardActivity.class);	
						_intent.putExtras(bundle); 
						IBUBaiduCloudActivity.this.setResult(Activity.RESULT_OK, _intent); 
						IBUBaiduCloudActivity.this.finish();
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("fileName",fileName);
						bundle.putString("type",mType);
						Intent _intent = new Intent();  
						_intent.setClass(IBUBaiduCloudActivity.this, IBUBaiDuNetCardActivity.class);	
						_intent.putExtras(bundle); 
						IBUBaiduCloudActivity.this.setResult(Activity.RESULT_OK, _intent); 
						IBUBaiduCloudActivity.this.finish();
					}
				}else{
					// Default mode: if a local copy exists under the download path, it is opened
					// with an intent from ReadFiles. Otherwise the download screen starts with the
					// file name.
					File file = new File(Config.FILE_DOWNLOADPATH + fileName);
					if (file.exists()) {
						Intent intent = ReadFiles.openFile(Config.FILE_DOWNLOADPATH + fileName);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(IBUBaiduCloudActivity.this, IBUBaiDuDownloadActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("fileName", fileName);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}

			}
		});

		// Shows the list already in the database right away, before any network reply arrives.
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
		// Reuses a token from an earlier login in the same app process, which skips the OAuth
		// screen.
		mbOauth = BaseApplication.getInstance().mbOauth;
		if (mbOauth == null) {
			baiduCloudLogin();
		} else {
			baiduCloudList();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/********************************** 百度云-start **********************************/
	/**
	 * 授权登录函数，调用SDK接口
	 */
	private void baiduCloudLogin() {
		BaiduOAuth oauthClient = new BaiduOAuth();
		// Asks for the "basic" and "netdisk" scopes. Failure and cancel only show a toast; only
		// onComplete continues.
		oauthClient.startOAuth(IBUBaiduCloudActivity.this, mbApiKey, new String[] { "basic", "netdisk" }, new OAuthListener() {

			@Override
			public void onException(String msg) {
				ToastUtils.show(getApplicationContext(), getResources().getString(R.string.loginfailed) + msg, Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(BaiduOAuthResponse response) {
				if (response != null) {

					// The field is set before baiduCloudList runs because the worker thread reads
					// mbOauth when it builds its client.
					mbOauth = response.getAccessToken();
					if (mbOauth != null) {
                           
						baiduCloudList();
						BaseApplication.getInstance().mbOauth = mbOauth;
					}
				}
			}

			@Override
			public void onCancel() {
				ToastUtils.show(getApplicationContext(), getResources().getString(R.string.logincancle), Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * 调用百度云的list函数，加载目录下文件列表
	 */
	private void baiduCloudList() {
		if (mbOauth != null) {
			// The network call runs off the main thread; the response is handled in a Runnable
			// posted to the main thread.
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					BaiduPCSClient api = new BaiduPCSClient();
					api.setAccessToken(mbOauth);
					String path = mbRootPath;
					// Asks the server to sort by name ascending, but the screen order comes from
					// the database query in message 0.
					final PCSListInfoResponse ret = api.list(path, "name", "asc");
					mbUiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							
							List<PCSCommonFileInfo> mList = ret.list;
							if (mList != null) {
								PCSCommonFileInfo pcs;
								for (PCSCommonFileInfo aMList : mList) {
									pcs = aMList;
									
									boolean hasSubFolder = pcs.hasSubFolder;
									boolean isDir = pcs.isDir;
									// The name is the last path segment, e.g.
									// "/apps/pcstest_oauth/a.jpg" gives "a.jpg".
									String[] strSplit = pcs.path.split("\\/");
									String fileName = strSplit[strSplit.length-1];
									long id = pcs.fsId;
									long createTime = pcs.cTime;
									String bl = pcs.blockList;
									// Directories are skipped. A file is added only when no row
									// with that name exists, so repeated listings add no
									// duplicates. Rows for files gone from the server are not
									// removed here.
									if(!isDir){
										boolean isExists = ChatRecordDao.getInstance().isFileExists(IBUBaiduCloudActivity.this, fileName);
										if(!isExists){
											//加入数据库
											ChatRecordDao.getInstance().addFile(IBUBaiduCloudActivity.this, id+"", fileName, createTime, bl);
										}
									}
								}
								// Reloads the adapter data from the database after the inserts.
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						}
					});
				}
			});
			workThread.start();
		}
	}

	/**
	 * Called only from mHandler on the main thread; notifies the adapter that articalEntities
	 * changed.
	 */
	private synchronized void refreshUI() {
		artAdapter.notifyDataSetChanged();
	}

	/**
	 * 上传图片到百度云
	 */
	private void baiduCloudUpload(final String filePath) {

		if (mbOauth != null) {
			showProgressDialog("", "正在上传");
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The remote name is the current time in milliseconds plus ".jpg", e.g.
					// 1234567890123 becomes /apps/pcstest_oauth/1234567890123.jpg.
					Date time = new Date();// 当前时间
					long dateTime = time.getTime();
					BaiduPCSClient api = new BaiduPCSClient();
					api.setAccessToken(mbOauth);
					PCSFileInfoResponse response = api.uploadFile(filePath, mbRootPath + "/" + String.valueOf(dateTime) + ".jpg",
							new BaiduPCSStatusListener() {
								@Override
								public long progressInterval() {
									return 1000;
								}

								@Override
								public void onProgress(final long bytes, final long total) {
									mbUiThreadHandler.post(new Runnable() {
										@Override
										public void run() {

										}
									});
								}
							});
					final PCSFileInfoResponse ret = response;
					mbUiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							// An errorCode of 0 means the upload succeeded; any other value shows
							// a failure toast.
							int status = ret.status.errorCode;
							if (status == 0) {
								PCSCommonFileInfo pcs = ret.commonFileInfo;
								
									boolean hasSubFolder = pcs.hasSubFolder;
									boolean isDir = pcs.isDir;
									String[] strSplit = pcs.path.split("\\/");
									String fileName = strSplit[strSplit.length-1];
									long id = pcs.fsId;
									long createTime = pcs.cTime;
									String bl = pcs.blockList;
									if(!isDir){
										boolean isExists = ChatRecordDao.getInstance().isFileExists(IBUBaiduCloudActivity.this, fileName);
										// The list refreshes only when a new database row was
										// added.
										if(!isExists){
											//加入数据库
											ChatRecordDao.getInstance().addFile(IBUBaiduCloudActivity.this, id+"", fileName, createTime, bl);
											Message msg = new Message();
											msg.what = 0;
											mHandler.sendMessage(msg);
										}
									}
							} else {
								Toast.makeText(IBUBaiduCloudActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
							}
							
							// Runs for both success and failure, closing the dialog opened at the
							// start of the upload.
							closeProgressDialog();
						}
					});
				}
			});
			workThread.start();
		}
	}

	private void baiduCloudDelete(final String fileName) {
		if (mbOauth != null) {
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					BaiduPCSClient api = new BaiduPCSClient();
					api.setAccessToken(mbOauth);
					List<String> files = new ArrayList<String>();
					// deleteFiles takes a list of remote paths; this passes exactly one.
					files.add(mbRootPath + "/" + fileName);
					final PCSSimplefiedResponse ret = api.deleteFiles(files);

					mbUiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							int st = ret.errorCode;
							// The database row is removed only after the server confirms the
							// delete, so the two stay in step.
							if (st == 0) {
								//在数据库中删除
								ChatRecordDao.getInstance().deleteFile(IBUBaiduCloudActivity.this, fileName);
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							} else {
								Toast.makeText(IBUBaiduCloudActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
							// Closes the "deleting" dialog shown in popMapDialog.
							closeProgressDialog();
						}
					});

				}
			});
			workThread.start();
		}
	}

	protected void showProgressDialog(String title, String message) {

		// Each call makes a new dialog and replaces pbDialog. It can be cancelled with back but
		// not by touching outside.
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
			// Setting pbDialog to null makes a second closeProgressDialog call do nothing.
			pbDialog = null;
		}
	}

	/************************************** 百度云-end **************************************/
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Code 0 reloads the list from the database; code 3 uploads the picture path carried
			// in msg.obj. Any other code is ignored.
			switch (msg.what) {

			case 0://更新文件列表
				// clear then addAll keeps the same list instance the adapter holds, so
				// notifyDataSetChanged sees the new rows.
				articalEntities.clear();
				ArrayList<ArticalEntity> articals = ChatRecordDao.getInstance().getFileList(IBUBaiduCloudActivity.this);
				articalEntities.addAll(articals);
				refreshUI();
				break;
			case 3:
				String picPath = (String) msg.obj;
				baiduCloudUpload(picPath);
				break;
			}
			return false;
		}
	});

	/**
	 * 选中文件处理菜单
	 */
	void popMapDialog(final String fileName) {

		// Only one action is offered, so index 0 is the delete choice.
		final String[] choices = { "删除"

		};
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Closes the menu before the progress dialog opens.
				dialog.dismiss();

				switch (which) {
				case 0:
					showProgressDialog("", "正在删除");
					baiduCloudDelete(fileName);
					break;
				default:
					break;
				}
			}
		};
		// Themed context so the list rows use the light theme's colors.
		Context dialogContext = new ContextThemeWrapper(IBUBaiduCloudActivity.this, android.R.style.Theme_Light);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(IBUBaiduCloudActivity.this);
		builder.setTitle("");
		// -1 preselects no item; a tap calls the listener with the row index.
		builder.setSingleChoiceItems(adapter, -1, listener);

		AlertDialog dlg = builder.create();
		dlg.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Acts only on a successful gallery pick that returned data.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			
				new Thread() {
				public void run() {
					Message msg = new Message(); 
					// Resolves the content URI to a file path off the main thread. If no path can
					// be found, the upload is dropped without notice.
					Uri selectedImage = data.getData();
					String picturePath = FileUtil.dataPath(getContentResolver(), selectedImage);
					if (picturePath == null) {
						return;
					}
					msg.what = 3;				
					msg.obj = picturePath;
					// The upload is started through message 3 so that baiduCloudUpload, which
					// shows a dialog, runs on the main thread.
					mHandler.sendMessage(msg);
				};
			}.start();
		}
	}

	/** 图库获取 */
	protected void doPickPhotoFromGallery() {
		// If no app can handle the pick intent, the exception is swallowed and nothing happens.
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, RESULT_LOAD_IMAGE);
			
		} catch (ActivityNotFoundException e) {}
	}
	
	public static Intent getPhotoPickIntent() {
		// A GET_CONTENT intent for any image MIME type; the chosen item comes back as a URI in
		// onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
}
