/*
 * A screen for viewing and editing one theme, made of a location, a photo gallery and a list of
 * voice clips. On start it fetches the theme detail from the server, merges the returned images
 * and recordings into the local ImageDao and RecordDao stores, and displays what those stores
 * hold. When isEdit is set, the user can hold a button to record audio, add photos from the camera
 * or gallery, get the current address through the map SDK's location and reverse-geocode
 * callbacks, and upload every unsynced item in one request. Database and media work runs on
 * short-lived threads that post Message codes to handler, which updates the views on the main
 * thread. Back first asks the database whether anything is still unsent, and then either offers an
 * upload or closes.
 */
package com.garratia.ibu.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.google.gson.reflect.TypeToken;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.entity.ThemeRequesEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.GalleryAdapter;
import com.garratia.ibu.location.module.locationui.RecordListAdapter;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.ThemeBiz;
import com.garratia.ibu.location.module.locationui.biz.ThemeDeatilBiz;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ImageDao;
import com.garratia.ibu.location.module.locationui.dao.RecordDao;
import com.garratia.ibu.location.module.mapui.LocationOverlay;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the add-photo and save buttons through this interface; every other control
 * gets an anonymous listener in initData.
 */
public class AddThemesActivity extends Activity implements View.OnClickListener{
	private String isCreator = "";
	/**
	 * Server id of the theme, taken from the behFlowId extra; it keys every DAO query and upload
	 * request made here.
	 */
	private String themeId = "";
	private String behCreateor = "";
	/**
	 * Read with getBoolean, so a missing isEdit extra gives false: the record, photo and save
	 * controls are hidden and no location lookup starts.
	 */
	private Boolean isEdit;
	private ImageView goBack;
	private ImageView upload;
	private TextView locationAddressView;
	private TextView locationname;
	private TextView locationdate;
	private ProgressBar waitloacation;
	private ListView listRecordView;
	private Button addRecord;
	private ImageView bofang;
	private ImageView addImagebutton;
	private Gallery mGallery;
	public ThemeDeatilBiz biz;
	private ThemeBiz themeBiz;
	public UpLoadBiz upLoadBiz;
	private GarratiaProgressDialog pbDialog;
	private List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
	/**
	 * Passed to galleryAdapter when it is created; the handler refreshes it in place with clear
	 * and addAll rather than replacing the reference.
	 */
	private List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	/**
	 * Passed to recordAdapter when it is created and refreshed in place by the GET_RECORD_LIST_SUC
	 * case.
	 */
	private List<RecordEntity> recordEntities = new ArrayList<RecordEntity>();
	private GalleryAdapter galleryAdapter;
	private RecordListAdapter recordAdapter;
	/**
	 * While true, the next reverse-geocode result also stamps the current time into locationdate
	 * and removes the location listener; onGetAddrResult then sets it false.
	 */
	private Boolean isgetlocation =true;
	/**
	 * True once the server reports a stored location; doUploadAll then sends a location with empty
	 * text instead of the address shown on screen.
	 */
	private Boolean isuploadlocationinfo = false;
	/**
	 * Coordinates are kept as decimal strings. dimensions holds the latitude and longitude the
	 * longitude, filled from the server reply or from a location fix.
	 */
	private String longitude ="";
	private String dimensions = "";
	private String locationAddress;
	/**
	 * mr records the current clip, and mp is reused to read that clip's duration; onDestroy
	 * releases both.
	 */
	private MediaRecorder mr;
	private MediaPlayer mp;
	private ImageView play_record;
	private AnimationDrawable recordAnima;
	private Timer timer;
	/**
	 * Wall-clock start of the current recording, set in startRecord and subtracted on each timer
	 * tick and on button release.
	 */
	private long currentSysTime;
	/**
	 * Delay and period, in ms, of the recording timer, so MESWHAT is posted about every 193 ms
	 * while the button is held.
	 */
	private final int maxtime = 193;
	private final int MESWHAT = 100209;
	/**
	 * True from startRecord until pauseRecord or a too-short release; the tick case and the
	 * release thread both test it before stopping the clip.
	 */
	private boolean isRecording = false;
	/**
	 * False while an upload is in progress; both upload entry points check it so that a second tap
	 * does not start a parallel upload.
	 */
	private boolean isloading=true;
	
	/**
	 * Message codes posted from worker threads to handler. Any other what value, such as the -1
	 * used on exceptions or the 0 of an unset message, matches no case and is ignored.
	 */
	public static final int GET_IMAGE_LIST_SUC = 100201;
	public static final int GET_LOCATION_LIST_SUC = 100202;
	public static final int GET_RECORD_LIST_SUC = 100203;
	public static final int GET_IS_UPLOAD_SUC = 1002010;
	public static final int RECORD_SUC = 1002011;
	public static final int RECORD_TIME = 1002012;
	public static final int RECORD_FAIL = 1002013;
	/**
	 * Request codes for startActivityForResult: 2 for a gallery pick and 4 for a camera shot.
	 */
	private static int RESULT_LOAD_IMAGE = 2;
	private static int RESULT_LOAD_PICTURE = 4;
	/**
	 * Static, so the camera file name chosen in doTakePhoto is still known when onActivityResult
	 * handles request code 4.
	 */
	private static String fileImageName;// 图片名称
	/**
	 * Created on the main thread, so every case runs there and may touch views; worker threads
	 * only post Message objects to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_IMAGE_LIST_SUC:
				if (msg.obj != null) {
					imageEntities.clear();
					imageEntities.addAll((List<ImageEntity>) msg.obj);
				}
				reflushImageUI();
				break;
			case GET_LOCATION_LIST_SUC:
				reflushLoactionUI();
				break;
			case GET_RECORD_LIST_SUC:
				if (msg.obj != null) {
					recordEntities.clear();
					recordEntities.addAll((List<RecordEntity>) msg.obj);
				}
				reflushRecordUI();
				break;
			// Timer tick. Elapsed time is formatted without milliseconds, so any value from 59,000
			// to 59,999 ms matches 00:00:59. For example, 59,386 ms gives 0 h, 0 min, 59 s, which
			// shows the toast and stops the clip.
			case MESWHAT:
				if (isRecording) {
					long ms = Calendar.getInstance().getTimeInMillis();
					Log.e("test", "录音ing----------------------"+formatFloat(ms - currentSysTime));
					if("00:00:59".equals(formatFloat(ms - currentSysTime))){
						Toast.makeText(AddThemesActivity.this, "录音时间不能长于一分钟", Toast.LENGTH_LONG).show();
						
						// pauseRecord stops the recorder, prepares the player and writes a
						// database row, so it runs off the main thread and reports back with
						// RECORD_SUC or RECORD_FAIL.
						new Thread() {
							public void run() {
								Message msg = new Message();
								try {
									pauseRecord();
									msg.what = RECORD_SUC;
								} catch (Exception e) {
									msg.what = RECORD_FAIL;
								}
								handler.sendMessage(msg);
							};
						}.start();
					}
				}
				break;
			case GET_IS_UPLOAD_SUC:
				closeProgressDialog();
				Boolean obj = (Boolean) msg.obj;
				// The leave prompt appears only when unsent images or recordings are stored locally.
				// Otherwise the activity closes directly.
				if (obj != null && obj) {
					new AlertDialog.Builder(AddThemesActivity.this).setTitle("有未上传的图片和录音").setMessage("是否继续上传").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(isloading==true){
								doUploadAll();
							}
							
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							AddThemesActivity.this.finish();
						}
					}).create().show();
				}else {
					AddThemesActivity.this.finish();
				}
				break;
			// RECORD_SUC, RECORD_TIME and RECORD_FAIL all restore the button label and cancel the
			// tick timer; the last two also show a toast.
			case RECORD_SUC:
				addRecord.setText("按住录音");
				if (timer != null) {
					timer.cancel();
				} 
				break;
			case RECORD_TIME:
				addRecord.setText("按住录音");
				if(timer!=null){
					timer.cancel();
				}
				Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_LONG).show();
				break;
			case RECORD_FAIL:
				addRecord.setText("按住录音");
				if (timer != null) {
					timer.cancel();
				} 
				Toast.makeText(getApplicationContext(), "录音失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	/**
	 * 计时器
	 */
	private class MyTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread, so it only forwards a MESWHAT message to handler instead
		 * of touching views.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = MESWHAT;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Narrows the long to int and delegates to fomatTimeToMs, which returns HH:MM:SS for positive
	 * values.
	 */
	public String formatFloat(long time) {
		return fomatTimeToMs((int) time);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, and initView must run before
		// initData because initData attaches listeners to the views initView finds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_themes);
		initView();
		initData();
	}

	/**
	 * 外部控件的初始化
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		upload = (ImageView) findViewById(R.id.rightImage);
		upload.setBackgroundResource(R.xml.save_selector);
		locationAddressView = (TextView) findViewById(R.id.locationAddress);
		locationname = (TextView) findViewById(R.id.locationname);
		locationdate = (TextView) findViewById(R.id.locationdate);
		waitloacation = (ProgressBar) findViewById(R.id.waitloacation);
		mGallery = (Gallery) findViewById(R.id.gallery);
		addImagebutton = (ImageView) findViewById(R.id.addphoto);
		listRecordView = (ListView) findViewById(R.id.record_list);
		addRecord=(Button)findViewById(R.id.addRecord);
		bofang = (ImageView) findViewById(R.id.bofang);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		ExitApplication.getInstance().addActivity(this);
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back first checks the local database for unsent items; the GET_IS_UPLOAD_SUC
				// case then either offers an upload or finishes.
				getIsUpload();
				
			}
		});
		
		locationAddressView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN it opens LocationOverlay with the current coordinate strings
				// under request code 0; returning false leaves the event to the view's normal
				// handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent addIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("longitude", longitude);
					bundle.putString("dimensions", dimensions);
					addIntent.putExtras(bundle);
					addIntent.setClass(AddThemesActivity.this, LocationOverlay.class);
					startActivityForResult(addIntent, 0);
				}
				return false;
			}
		});
		biz = new ThemeDeatilBiz(this);
		themeBiz = new ThemeBiz(this);
		upLoadBiz = new UpLoadBiz(this);
		// The starting intent must carry extras, because they are read without a null check;
		// behFlowId becomes themeId for all later queries.
		Bundle extras = getIntent().getExtras();
		themeId = extras.getString("behFlowId");
		behCreateor = extras.getString("behCreateor");
		isEdit = extras.getBoolean("isEdit");
		mp = new MediaPlayer();
		// Requests the theme detail from the server; its callback fills the location views and
		// triggers the image and record reloads.
		getThemeDetail();
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.i("test", "dm的宽度============="+dm.widthPixels);
		// The screen width in pixels and isEdit are handed to RecordListAdapter.
		recordAdapter = new RecordListAdapter(this, recordEntities,dm.widthPixels,isEdit);
		listRecordView.setVisibility(View.VISIBLE);
		listRecordView.setItemsCanFocus(true);
		listRecordView.setAdapter(recordAdapter);
		listRecordView.setDivider(null);
		listRecordView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
		galleryAdapter = new GalleryAdapter(getApplicationContext(), imageEntities);
		mGallery.setAdapter(galleryAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Opens PreviewImgActivity only for an entry with a non-empty imgname, passing
				// that name as the name extra.
				ImageEntity image = imageEntities.get(position);
				if (image != null) {
					Intent intent = new Intent(AddThemesActivity.this,PreviewImgActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", image.imgname);
					intent.putExtras(bundle);
					if(image.imgname!=null&&!image.imgname.equals("")){
						startActivity(intent);
					}
					
				}
			}
		});
		addImagebutton.setBackgroundResource(R.xml.addimage);
		addImagebutton.setOnClickListener(this);
		upload.setOnClickListener(this);
		addRecord.setBackgroundResource(R.xml.select_ok_selector);
		addRecord.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Hold-to-record. ACTION_DOWN starts the tick timer and starts recording on a
				// worker thread; ACTION_UP cancels the timer and decides, on another worker
				// thread, whether the clip is kept.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addRecord.setText("松开发送");
					timer = new Timer();
					// The first tick comes after 193 ms and then every 193 ms, until ACTION_UP or
					// a RECORD_* message cancels the timer.
					timer.schedule(new MyTimerTask(), maxtime, maxtime);
					new Thread() {
						public void run() {
							startRecord();
						};
					}.start();
					
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(timer!=null){
						timer.cancel();
					}

					new Thread() {
						public void run() {
							Message msg = new Message();
							try {
								// Example: a press at 10,000 and a release at 10,650 give 650, so
								// the clip is dropped; a release at 12,400 gives 2,400, and the
								// clip is saved if recording is still active.
								Long ms = System.currentTimeMillis();
								long time = ms -currentSysTime;
								Log.e("test", "-------------"+time);
								// Presses under 1000 ms reset the recorder and report
								// RECORD_TIME. If the time is long enough but isRecording is
								// false, msg.what stays 0, which the handler ignores.
								if (time < 1000) {
									isRecording = false;
									if (mr != null) {
										mr.reset();
									}
									msg.what = RECORD_TIME;
								} else if (time >= 1000 && isRecording) {
									pauseRecord();
									msg.what = RECORD_SUC;
								}
							} catch (Exception e) {
								msg.what = RECORD_FAIL;
							}
							handler.sendMessage(msg);
						};
					}.start();
				}
				return false;
			}
		});
		// isEdit decides whether the record button, add-photo button and save button are shown.
		if (isEdit) {
			addRecord.setVisibility(View.VISIBLE);
			addImagebutton.setVisibility(View.VISIBLE);
			upload.setVisibility(View.VISIBLE);
		} else if(!isEdit) {
			addRecord.setVisibility(View.GONE);
			addImagebutton.setVisibility(View.INVISIBLE);
			upload.setVisibility(View.GONE);
		}
		
		try {
			String command = "chmod 644 " + getPackageCodePath();
			Log.i("permtag", "command = " + command);
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			Log.i("permtag", "chmod fail!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 本地数据库拿图片集合
	 * 
	 */
	public void getIMageList() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The DAO fills a new list, whose entries replace the field's contents on the
					// main thread. The gallery is refreshed through GET_IMAGE_LIST_SUC.
					msg.obj = ImageDao.getInstance().getAllImage(
							AddThemesActivity.this, themeId, new ArrayList<ImageEntity>());
					msg.what = GET_IMAGE_LIST_SUC;
				} catch (Exception e) {
					e.printStackTrace();
					// -1 matches no handler case, so a failed read leaves the gallery unchanged.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/*
	 * 判断本地是否有未上传的图片或录音数据
	 * 
	 */
	public void getIsUpload() {
		// Opens the wait dialog that the GET_IS_UPLOAD_SUC case closes; the DAO query runs on a
		// worker thread.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj =ImageDao.getInstance().getIsUpload(
							AddThemesActivity.this, themeId);
					msg.what = GET_IS_UPLOAD_SUC;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 动态图片集合设置
	 * 
	 */
	public void setImageList(final List<ImageEntity> responseimage) {
		// Hands the server's image list to ImageDao.isImageExit for this theme, then rereads every
		// image for the theme so the gallery shows the merged local set.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ImageDao.getInstance().isImageExit(AddThemesActivity.this,
							responseimage, themeId);
					msg.obj = ImageDao.getInstance().getAllImage(
							AddThemesActivity.this, themeId, new ArrayList<ImageEntity>());
					msg.what = GET_IMAGE_LIST_SUC;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();

	}
	public static String fomatTimeToMs(int ms) {
		String timeString="";
        // Splits ms into hours, minutes, seconds and milliseconds and returns only the zero-padded
        // HH:MM:SS part. For example, 3,723,456 ms gives 1 h, 2 min, 3 s, 456 ms and returns
        // 01:02:03; zero or negative input returns 00:00:00.000.
        if (ms <= 0)
            timeString = "00:00:00.000";
        else {
            // Hours are not taken modulo 24, so values of 100 or more print with three digits.
            int hour = ms / 1000 / 60 / 60;
            int minute = ms / (1000 * 60) % 60;
            int second = ms / 1000 % 60;
            int millisecond = ms % 1000;
            String strHour = ((hour < 10) ? "0" + hour : hour + "");
            String strMinute = ((minute < 10) ? "0" + minute : minute + "");
            String strSecond = ((second < 10) ? "0" + second : second+"");
            String strMillisecond = "";
            if (millisecond < 10)
                strMillisecond = "00" + millisecond;

            else if (millisecond < 100)
                strMillisecond = "0" + millisecond;

            else
                strMillisecond = "" + millisecond;

            timeString = strHour + ":" + strMinute + ":" + strSecond;

        }
        return timeString;
    }
	/**
	 * 录音UI刷新
	 */
	private synchronized void reflushRecordUI() {
		// Called from the handler and from onResume, both on the main thread. When there are
		// records, the list height is set to the sum of its rows and the adapter is notified; when
		// there are none, the list is hidden.
		if (recordEntities.size() > 0) {
			/**
			 * 动态计算listView的高度
			 */
			new Utility().setListViewHeightBasedOnChildren(listRecordView);
			
			recordAdapter.notifyDataSetChanged();
			listRecordView.setVisibility(View.VISIBLE);
			listRecordView.postInvalidate();
			
		}else {
			listRecordView.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * 定位UI更新
	 * 
	 */
	private synchronized void reflushLoactionUI() {
		// Hides the location spinner and copies creator, address and time from each entry in turn,
		// so with several entries the last one remains.
		waitloacation.setVisibility(View.GONE);
		for (LocationEntity location : locationEntities) {
			locationname.setText(location.behCreateor);
			locationAddressView.setText(location.locationinfo);
			locationdate.setText(location.createtime);
		}
	}

	/**
	 * 动态图片展示UI更新
	 * 
	 */
	private synchronized void reflushImageUI() {
		// Notifies the gallery adapter only when at least one image is present.
		if (imageEntities.size() > 0) {

			galleryAdapter.notifyDataSetChanged();
			mGallery.postInvalidate();
		}
	}

	/**
	 * 录音完成后自动暂停时执行
	 */
	private void pauseRecord() {

		// isRecording is cleared first so that later ticks and the release thread do not stop the
		// clip again. Stop errors are only logged, then the saved file is loaded into mp so
		// saveRecord can read its duration.
		isRecording = false;

		if (mr != null) {

			try {
				mr.stop();
				mr.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		initMediaPlayer(AppConstants.RECORD_DIR + "/" + mRecordName);
		saveRecord();
	}
	/**
	 * 保存录音文件信息
	 */
	public void saveRecord() {
		// Builds a RecordEntity for themeId from mRecordFile's path, name and byte size plus mp's
		// duration, stores it with isdelete 0, keeps the returned row id in key_id and reloads the
		// list.
		String path = mRecordFile.getAbsolutePath();// 文件的绝对路径

		String name = mRecordFile.getName();// 文件名
		long recordLength = mRecordFile.length();// 字节数
		long creatTime = System.currentTimeMillis();// 创建时间
		// The duration uses integer seconds: 4,700 ms from getDuration is stored as "4".
		String timeLength = mp.getDuration() / 1000 + "";// 多少秒
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
		}
		RecordEntity recordEntity = new RecordEntity();
		recordEntity.recordPath = path;
		recordEntity.medianame = name;
		recordEntity.size = (int) recordLength;
		recordEntity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", creatTime).toString();
		recordEntity.keeptime = timeLength;
		recordEntity.themeId = themeId;
		recordEntity.isdelete=0;
		// The long row id returned by addRecord is narrowed to int.
		recordEntity.key_id = (int) RecordDao.getInstance().addRecord(this,recordEntity);
		getRecordList();
	}

	private File mRecordFile;

	public void initMediaPlayer(String path) {
		// Resets mp before pointing it at path and preparing it synchronously; failures are only
		// logged, which leaves mp unprepared.
		mp.reset();
		try {
			mp.setDataSource(path);
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String mRecordName = null;

	public void startRecord() {

		// The suffix (Math.random()*9+1)*1000 falls in 1000..9999. For example, at 1,234,567 ms
		// with a random value of 0.5 the name is Audio_12345675500.amr.
		mRecordName = "Audio_" + System.currentTimeMillis()
				+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
				+ ".amr";

		mRecordFile = new File(AppConstants.RECORD_DIR + "/" + mRecordName);
		try {
			// The record directory is created when it is missing; an IOException from
			// createNewFile is only logged.
			File file = new File(AppConstants.RECORD_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			mRecordFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Timing starts before the recorder is built, so setup time counts toward the one-second
		// minimum and the 59-second limit.
		currentSysTime=System.currentTimeMillis();
		isRecording = true;

		if (mr != null) {

			// Any earlier recorder is released before a new one replaces it.
			mr.release();
		}

		mr = new MediaRecorder();
		
		mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mr.setOutputFile(mRecordFile.getAbsolutePath());
		

		try {
			// prepare must come before start; either failure is only logged.
			mr.prepare();
			mr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取主题详情信息
	 * 
	 */
	public void getThemeDetail() {
		// Opens the wait dialog, which the callback closes only on a code 100 reply, then requests
		// THEMELIST2 with behid set to themeId.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		ThemeRequesEntity t = new ThemeRequesEntity();
		t.behid = themeId;
		biz.getDetailTheme(AppConstants.THEMELIST2, t, new UICallBack() {
							@Override
							public void callInMain(String response) {
								if (response != null) {
									Type type = new TypeToken<ThemeDetailEntity>() {}.getType();
									// The reply is parsed as a ThemeDetailEntity through a Gson
									// TypeToken.
									ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(response, type);
									locationname.setText(responseEntity.behCreateor);
									if (responseEntity.code == 100) {
										closeProgressDialog();
										List<LocationEntity> responselocation = responseEntity.locationitems;
										List<ImageEntity> responseimage = responseEntity.imgitems;
										List<RecordEntity> responsemedia = responseEntity.mediaitems;
										// A stored location means no lookup is needed: each entry
										// overwrites the views and coordinates, so the last one
										// remains, and isuploadlocationinfo is set so that upload
										// will not resend it.
										if (responselocation.size() > 0) {
											waitloacation.setVisibility(View.GONE);
											isuploadlocationinfo =true;
											for (LocationEntity location : responselocation) {
												locationAddressView.setText(location.locationinfo);
												locationdate.setText(location.createtime);
												dimensions = location.dimensions;
												longitude = location.longitude;
											}
										}else {
											// Without a server location, an editable theme starts
											// a location lookup, and a read-only one just hides
											// the spinner.
											isgetlocation = true;
											if (isEdit) {
												getAdress();
											}else {
												waitloacation.setVisibility(View.GONE);
											}
										}
										if (imageEntities != null) {
											setImageList(responseimage);
										}
										// RecordDao merges the server's records only when there
										// are some; both branches then reload the list from the
										// database.
										if(responsemedia.size()>0){
											RecordDao.getInstance().isRecordExit(
													AddThemesActivity.this,
													responsemedia, themeId);
											getRecordList();
										}else {
											getRecordList();
										}
									}
								}
							}
						});

	}
	public String getAdress() {
		// Makes sure the application-wide BMapManager exists and is started, then registers a
		// fresh location listener. Each fix is reverse-geocoded and handled by MySearchListener,
		// and the method itself always returns null.
		BaseApplication app = (BaseApplication) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(app.mStrKey, new BaseApplication.MyGeneralListener());
		}
		/**
		 * 注册搜索事件监听
		 */
		final MKSearch mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());
		app.mBMapMan.start();
		// Removing the previous listener first keeps repeated calls from stacking several
		// listeners on the shared location manager.
		if (mLocationListener != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		mLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (location != null) {
					dimensions = location.getLatitude()+"";//纬度
					longitude = location.getLongitude()+"";//经度
					Log.e("test","longitude==="+longitude+"dimensions====="+dimensions);
					// GeoPoint takes microdegrees, so a latitude of 31.2304 becomes 31230400.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					mMKSearch.reverseGeocode(pt);
				}
			}
		};
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		return null;
		
	}
	LocationListener mLocationListener = null;
	/**
	 * Only onGetAddrResult does any work; the other search callbacks are empty.
	 */
	public class MySearchListener implements MKSearchListener {
		/**
		 * 根据经纬度搜索地址信息结果
		 */
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// Shows the address from every result. Only while isgetlocation is true does it also
			// stamp the current time and stop location updates, which makes the first result fix
			// the date.
			locationAddress = result.strAddr;
			waitloacation.setVisibility(View.GONE);
			locationAddressView.setText(locationAddress);
			if (isgetlocation) {
				long sysTime = System.currentTimeMillis();
				CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", sysTime);
				locationdate.setText(sysTimeStr);
				BaseApplication app = (BaseApplication) AddThemesActivity.this.getApplication();
				// The manager is recreated the same way as in getAdress in case it is null, so
				// that removeUpdates has a manager to call.
				if (app.mBMapMan == null) {
					app.mBMapMan = new BMapManager(
							AddThemesActivity.this.getApplication());
					app.mBMapMan.init(app.mStrKey,
							new BaseApplication.MyGeneralListener());
				}
				app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			}
			
			isgetlocation = false;
		}

		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult res,
				int error) {
		}

		public void onGetTransitRouteResult(MKTransitRouteResult res,
				int error) {
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult res,
				int error) {
		}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

		}

		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		public void onGetRGCShareUrlResult(String url, int type) {

		}

	}

	/**
	 * 点击事件的处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addphoto:
			doPickPhotoAction();
			break;

		case R.id.rightImage:
			// The save button starts doUploadAll only when no upload is already running.
			if (isloading==true) {
				doUploadAll();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示网络等待框
	 * 
	 * @param message
	 */
	protected void showProgressDialog(String title, String message) {
		// Builds a new dialog on each call and overwrites pbDialog, so closeProgressDialog
		// dismisses only the latest one. The dialog can be cancelled with back but not by touching
		// outside it.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭网络等待框
	 */
	protected void closeProgressDialog() {
		// Clearing pbDialog makes a second close call a no-op.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * 上传未同步的位置、图片和录音
	 */
	public synchronized void doUploadAll() {
		// isloading stays false while an upload is pending. onClick and the leave prompt start an
		// upload only when it is true, and it is set back when the reply arrives.
		isloading=false;
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), "正在上传");
		// Collects this theme's unsynced images and records from the DAOs; the request runs in the
		// caller's thread, which is the main thread for both callers.
		List<ImageEntity> imagenotSync = ImageDao.getInstance()
				.getAllNotSyncImage(AddThemesActivity.this, themeId);// 获取未上传图片集合
		List<RecordEntity> recordnotSync = RecordDao.getInstance()
		.getAllNotSyncRecord(AddThemesActivity.this, themeId);// 获取未上传录音集合
		List<LocationEntity> loactionNotSyn = new ArrayList<LocationEntity>();// 获取未上传的位置信息
		
		// Before the server has a location, the current address text, date text and coordinates
		// are sent; afterwards a placeholder with empty text is sent.
		if (!isuploadlocationinfo) {
			LocationEntity location = new LocationEntity();
			location.locationinfo = locationAddressView.getText().toString().trim();
			location.createtime = locationdate.getText().toString().trim();
			location.longitude = longitude;
			location.dimensions = dimensions;
			loactionNotSyn.add(location);
		}else{
			LocationEntity location = new LocationEntity();
			location.locationinfo ="";
			location.createtime = "";
			loactionNotSyn.add(location);
		}
		
		// loactionNotSyn always holds exactly one entry, so UploadAll is reached on every call,
		// even with no images or records.
		if (imagenotSync.size() == 0&&recordnotSync.size()==0&&loactionNotSyn.size()==0) {
			
		} else{
			upLoadBiz.UploadAll(AppConstants.THEMELIST6, themeId, loactionNotSyn,
					imagenotSync, recordnotSync, new UICallBack() {
						public void callInMain(String response) {
							// Any reply, including null, re-enables uploading and closes the
							// dialog.
							isloading=true;
							closeProgressDialog();
							if (response != null) {
								Type type = new TypeToken<ThemeDetailEntity>() {}.getType();
								ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(response, type);
								// A code 100 reply is applied the same way as in getThemeDetail:
								// location views, then the image merge, then the record merge and
								// reload.
								if (responseEntity.code == 100) {
									Toast.makeText(AddThemesActivity.this, "上传成功", Toast.LENGTH_LONG).show();
									List<LocationEntity> responselocation = responseEntity.locationitems;
									List<ImageEntity> responseimage = responseEntity.imgitems;
									List<RecordEntity> responsemedia = responseEntity.mediaitems;
									if (responselocation.size() > 0) {
										waitloacation.setVisibility(View.GONE);
										isuploadlocationinfo =true;
										for (LocationEntity location : responselocation) {
											locationAddressView.setText(location.locationinfo);
											locationdate.setText(location.createtime);
											dimensions = location.dimensions;
											longitude = location.longitude;
										}
									}else {
										isgetlocation = true;
										if (isEdit) {
											getAdress();
										}else {
											waitloacation.setVisibility(View.GONE);
										}
									}
									if (imageEntities != null) {
										setImageList(responseimage);
									}
									if(responsemedia.size()>0){
										RecordDao.getInstance().isRecordExit(
												AddThemesActivity.this,
												responsemedia, themeId);
										getRecordList();
									}else {
										getRecordList();
									}
									// The confirmation dialog appears only when the reply lists at
									// least one image or recording.
									if (responseimage.size()>0||responsemedia.size()>0) {
										new AlertDialog.Builder(AddThemesActivity.this).setTitle("信息提示!").setMessage("保存成功").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).create().show();
									}
									
									
								}
							}
						}
					});
		}
	}

	/**
	 * 判断图片获取方式(拍照和选择)
	 */
	private void doPickPhotoAction() {

		// The list dialog uses Theme_Light; choice 0 takes a photo and choice 1 picks one from the
		// gallery.
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);

		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(
				dialogContext);
		builder1.setTitle("");
		builder1.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {
							String status = Environment.getExternalStorageState();
							// The camera path needs mounted external storage because the photo is
							// written under PHOTO_DIR.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								Toast.makeText(getApplicationContext(), "无内存卡",Toast.LENGTH_LONG).show();
							}
							break;
						}
						case 1: {
							doPickPhotoFromGallery();
							break;
						}
						default:
							break;
						}
					}
				});
		builder1.create().show();
	}

	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	protected void doTakePhoto() {

		try {

			// Creates PHOTO_DIR when it is missing and names the photo from the current millis
			// plus a random 1000..9999 suffix.
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			if (!mCurrentPhotoFile.exists()) {
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("phototag", iscreat + "");
			}
			fileImageName = System.currentTimeMillis()
					+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
					+ ".jpg";
			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile,
					fileImageName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile1);
			startActivityForResult(intent, RESULT_LOAD_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera write the full photo to that file, which onActivityResult
		// reads back through fileImageName.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 选择成功后处理回调
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery pick: the content Uri is resolved to a file path, scaled and compressed copies
		// are made, and a row is saved, all off the main thread.
		if ((requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK)&& null != data) {
			new Thread() {public void run() {
			Message msg = new Message();
			Uri selectedImage = data.getData();
			String picturePath = FileUtil.dataPath(getContentResolver(), selectedImage);
			// An unresolvable Uri ends the thread without posting a message, so the gallery stays
			// unchanged.
			if (picturePath == null) {
				return;
			}

			Bitmap bitmap = BitmapUtil.getBitmap(picturePath, 200,400);
			Bitmap bx = BitmapUtil.creatBitmap(bitmap);
			ByteArrayInputStream b = compressImage(bx);
			long time = System.currentTimeMillis();
			// The compressed copy gets a new millis-plus-random name under PHOTO_ICON_DIR.
			String fn = time + String.valueOf((int) ((Math.random() * 9 + 1) * 1000))+ ".jpg";
			String iconPath = AppConstants.PHOTO_ICON_DIR + "/" + fn;
			ImageEntity entity = new ImageEntity();
			entity.themeId = themeId;
			entity.imageIconPath = picturePath;// 本地存的原始图片地址
			entity.imagePath = iconPath;// 本地存的压缩后图片地址
			entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
			entity.imgname = fn;
			File file = new File(picturePath);
			if (file != null) {
				// size is the byte length of the original picked file.
				entity.size = (int)file.length();
			}
			
			BitmapUtil.creatLocalFile(b, iconPath);
			entity.keyId = (int) ImageDao.getInstance().addImage(AddThemesActivity.this, entity);
			imageEntities.add(entity);
			// Sent with no obj, so the handler keeps the list as it is and only refreshes the
			// gallery.
			msg.what = GET_IMAGE_LIST_SUC;
			handler.sendMessage(msg);
			
			};
			}.start();
			
			
		} else if (requestCode == RESULT_LOAD_PICTURE&& resultCode == Activity.RESULT_OK) {
			// Camera shot: the photo is read back from PHOTO_DIR under fileImageName, and its
			// compressed copy keeps that same name under PHOTO_ICON_DIR.
			new Thread() {
				public void run() {
			        Message msg = new Message();
			        Bitmap bitmap = BitmapUtil.getBitmap(AppConstants.PHOTO_DIR + "/"+ fileImageName, 200,400);
			        // If the photo cannot be decoded, for example when the camera was closed
			        // without saving, nothing is stored and no message is sent.
			        if (bitmap != null) {
				        Bitmap bx = BitmapUtil.creatBitmap(bitmap);
				        ByteArrayInputStream b = compressImage(bx);
				        long time = System.currentTimeMillis();
				        String iconPath = AppConstants.PHOTO_ICON_DIR + "/"+ fileImageName;
				        ImageEntity entity = new ImageEntity();
				        entity.themeId = themeId;
				        entity.imageIconPath = AppConstants.PHOTO_DIR + "/"+ fileImageName;// 本地存的原始图片地址
				        entity.imagePath = iconPath;// 本地存的压缩后图片地址
						entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
				        entity.imgname = fileImageName;
				        BitmapUtil.creatLocalFile(b, iconPath);
				        // Here size is the byte length of the compressed copy, not of the original
				        // photo.
				        File file = new File(iconPath);
						if (file != null) {
							entity.size = (int)file.length();
						}
						
				        entity.keyId = (int) ImageDao.getInstance().addImage(AddThemesActivity.this, entity);
				        imageEntities.add(entity);
				        msg.what = GET_IMAGE_LIST_SUC;
				        handler.sendMessage(msg);
			        }
				}
				
			}.start();
			
		}
	}
	
	private ByteArrayInputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 格式转换buffer
		// Encodes at quality 100, then retries at 80, 70 and so on down to 10 while the result is
		// 151 KB or more by integer KB (at least 154,624 bytes). At 0 the loop stops and keeps the
		// quality-10 bytes.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		while (baos.toByteArray().length / 1024 > 150) { // 循环判断如果压缩后图片是否大于150Kb,大于继续压缩
			options -= 10;// 每次都减少10
			if (options <= 0) {
				break;
			}
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		Log.e("test", "baos.toByteArray().length" + baos.toByteArray().length);
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return isBm;
	}
	
	/**
	 * 图片动态信息上传
	 * 
	 */
	public void loadImage(final ImageEntity imageEntity1) {
		// Uploads one image to THEMELIST4. The reply gets the local keyId copied in so that, on
		// code 100, the DAO can update the server id and state of that row before the gallery is
		// reloaded.
		upLoadBiz.UploadImage(AppConstants.THEMELIST4, imageEntity1, new UICallBack() {
			public void callInMain(String response) {
				if (response != null) {
					Type type = new TypeToken<ImageEntity>() {}.getType();
					ImageEntity imageEntity = (ImageEntity) JsonParser.json2Object(response, type);
					imageEntity.keyId = imageEntity1.keyId;
					
						if (imageEntity.code == 100) {
							ImageDao.getInstance().updateImageIdAndStateByThemeIdAndRowID(AddThemesActivity.this, imageEntity);
							getIMageList();
						}
					}
				

			}
		});
	}

	
	/**
	 * 获取录音列表数据
	 * 
	 */
	public void getRecordList() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Reads every record for themeId into a new list; the handler copies its
					// entries into recordEntities on the main thread.
					msg.obj = RecordDao.getInstance().getAllRecord(AddThemesActivity.this, themeId,new ArrayList<RecordEntity>());
					msg.what = GET_RECORD_LIST_SUC;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}


	/**
	 * 停止gps
	 */
	protected void onPause() {
		// Stops the shared map manager while the screen is hidden; getAdress starts it again when
		// it is next called.
		BaseApplication app = (BaseApplication) this.getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Redraws the record list on each return to the screen; the adapter check skips the case
		// where initData has not created it yet.
		super.onResume();
		Log.e("onResume", "------------>onResume");
		
		if (recordAdapter != null) {
			reflushRecordUI();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what this screen created: its location listener, the recorder, the duration
		// player and every MediaPlayer in the adapter's arry list.
		BaseApplication app = (BaseApplication) this.getApplication();
		if (mLocationListener != null && app.mBMapMan != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		if (mr != null) {
			mr.release();
		}
		if (mp != null) {
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.release();
			
			
		}
		final List<MediaPlayer> mps = recordAdapter.arry;
		Log.e("test", "============="+mps.size() +"长度为：");
		if ( mps.size()>0) {
			for (int i = 0; i < mps.size(); i++) {
				MediaPlayer mediaPlayer = mps.get(i);
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
			}
		}
		
	}
	/*
	 * 动态计算ListView的高度
	 */
	public class Utility {

	    /**
	     * Sets the list height to the sum of each row's measured height plus one divider between
	     * each pair of rows. For example, three 60 px rows with a 2 px divider give 180 + 2 × 2 =
	     * 184 px; without an adapter, nothing changes.
	     */
	    public  void setListViewHeightBasedOnChildren(ListView listView) {
	        // 获取ListView对应的Adapter
	        ListAdapter listAdapter = listView.getAdapter(); 
	        if (listAdapter == null) {
	            return;
	        }

	        int totalHeight = 0;
	        int len = listAdapter.getCount(); 
	        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	        	View listItem = listAdapter.getView(i, null, listView);  
	        	// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
	        	listItem.measure(0, 0); // 计算子项View 的宽高  
	        	totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	        }

	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	        listView.setLayoutParams(params);
	    }
	}


}
