/*
 * Shows a business-card form whose rows are filled from an OCR service, and lets the user replace
 * the head photo. On create it reads the "uuid", "path" and "isUpload" extras and authenticates
 * with OcrServer. It then either polls for card results or uploads the photo. The upload reply
 * arrives as message 300, which schedules message 500, and each 500 calls getCardData until a
 * final result. Photo changes go from selectImage to the camera or gallery, then a crop, then
 * imageUpload, then message 0 and doUploadAll. The submit button posts the getData JSON on a
 * worker thread and opens the next screen.
 */
package com.brinevo.ibu.login_Register;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import cn.ocrsdk.uploadSdk.OcrBackAuth;
import cn.ocrsdk.uploadSdk.OcrBackCards;
import cn.ocrsdk.uploadSdk.OcrCard;
import cn.ocrsdk.uploadSdk.OcrServer;

import com.google.gson.reflect.TypeToken;
import com.iss.ua.common.utils.encryption.MD5;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ZoomInOrOut;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.utils.IBUHttp;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.CircelImageView;
import com.brinevo.ibu.view.TitleBarNOActionView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_V3_4_Activity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes matched in onActivityResult: RESULT_LOAD_PICTURE (4) is used when launching
	 * the camera, while gallery picks use SELECT_PHOTO_REQUEST_CODE (1) and crops use
	 * CUT_PHOTO_REQUEST_CODE (3).
	 */
	private static int RESULT_LOAD_IMAGE = 2;
	private static int RESULT_LOAD_PICTURE = 4;
	private static int RESULT_LOAD_PASS = 5;

	public static final int SELECT_PHOTO_REQUEST_CODE = 1;
	public static final int TAKE_PHOTO_REQUEST_CODE = 2;
	public static final int CUT_PHOTO_REQUEST_CODE = 3;

	public static final int RESET_PASSWORD = 1006;
	public static final int SET_PERSONINFO = 1007;
	public static final int GET_GOODS_DETAIL = 1008;
	public static final int OLDPASS_ERROE = 1009;

	private static final int GET_SHORTMESSAGE_LIST = 8001;
	private static final int GET_SHORTMESSAGE_LIST_FAILED = 800102;
	private static final int NETWORK_CONNECTION_FAILS = 800103;
	private static final int HTTP_TIMEOUT = 800104;
	private static final int GET_EDIT_SUCCESS = 800108;

	private GarratiaProgressDialog pbDialog;

	public static final int RESET_PASSWORD_SUCCESS = 100201;
	public static final int RESET_PASSWORD_FAILED = 100202;

	public static final int SET_PERSONINFO_SUCCESS = 100301;
	public static final int SET_PERSONINFO_FAILED = 100302;

	public static final int GET_GOODS_DETAIL_SUCCESS = 100106;
	public static final int GET_GOODS_DETAIL_FAILED = 100107;

	/**
	 * Path of the chosen head photo; set from the crop result and displayed by handler case 1
	 * after a successful upload.
	 */
	private String picturePath;

	private Register_ItemView ri_name;
	private Register_ItemView ri_job;
	private Register_ItemView ri_company;
	private Register_ItemView ri_address;
	private Register_ItemView ri_phone;
	private Register_ItemView ri_email;
	private Register_ItemView ri_qq;
	private CircelImageView realImageView;

	private String name;
	private String res;
	private Button bt_obtain;
	private String nickName;
	private boolean isInit;
	private ImageView iv_came;
	/**
	 * Static, so every instance of this activity shares it; getTakePickIntent and the gallery
	 * result write it, and the camera branch crops it.
	 */
	private static Uri uri;
	private static String mFileImageName;
	/**
	 * Photo path from the "path" extra; getJson reads its file size and upload sends the file
	 * itself.
	 */
	private static String mTakePhotoPath;

	/**
	 * Entities handed to UploadHead; imageUpload clears it before adding, so that path uploads one
	 * photo at a time.
	 */
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private UpLoadBiz mUpLoadBiz;
	private OcrServer server;
	/**
	 * OCR id used by getCardData; it starts as the "uuid" extra and getJson replaces it with a
	 * fresh random UUID before an upload.
	 */
	private String uuid;
	private HashMap<String, String> personMap = null;
	private String attArg;
	/**
	 * JSON body built on the main thread in onClick and read by the posting thread.
	 */
	private String map = "";

	/**
	 * Created without a looper argument during activity construction, so it runs on the main
	 * thread and each case may touch views safely; workers reach the UI only by sending it
	 * messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sent by imageUpload and the gallery branch once imageEntities holds the photo to
			// send.
			case 0:
				doUploadAll();
				break;
			// Sent by doUploadAll when the server answers code 100: hides the camera hint, shows
			// the photo and broadcasts "DownLoadsMy".
			case 1:
				iv_came.setVisibility(View.GONE);
				AccessBitmap.getBitmapUtils(Register_V3_4_Activity.this)
						.display(realImageView, picturePath);
				Intent broadcastIntent = new Intent("DownLoadsMy");
				sendBroadcast(broadcastIntent);
				break;
			case 500:
				// 获取卡片数据
				// A screen the user has left (back, 重拍) polls no more.
				if (isFinishing()) {
					break;
				}
				getCardData();
				break;
			// Upload reply from upload(). Its "result" member is itself a JSON string holding code
			// and message; code 0 means accepted, and the first poll follows 7 seconds later.
			case 300:
				String ret = (String) msg.obj;
				if (!"".equals(ret)) {
					try {
						JSONObject obj = JsonUtils.getObject(ret);
						String result = obj.getString("result");
						JSONObject object = JsonUtils.getObject(result);
						int code = object.getInt("code");
						String message = object.getString("message");
						if (code == 0) {
							mHandler.sendMessageDelayed(
									mHandler.obtainMessage(500), 7000);
						} else {
							// 提示识别失败,重试或者手动输入
							showDialog();
						}
					} catch (JSONException e) {
						// A reply that fails to parse is only printed, so no poll is scheduled and
						// no dialog appears.
						System.out.println(""+e.getMessage());
					}
				}
				break;

			}
		};
	};

	/**
	 * key is sent as pkey, and sign is only sent hashed together with the current time in getJson.
	 */
	private String sign = "YOUR_OCR_SIGN";
	private String key = "YOUR_OCR_KEY";
	/**
	 * Set by getData each time the submit body is built.
	 */
	public String qq=null;

	/**
	 *
	 * 启动相册程序选择图片
	 *
	 * @return Intent
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(
				"android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Besides building the intent, it stores the file URI in the static uri. The camera writes to
	 * that file through EXTRA_OUTPUT, and the camera branch later crops that URI.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE, null);
		uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 压缩照片
	 *
	 * @param bitmapImage
	 * @return Bitmap
	 */
	public static Bitmap creatBitmap(Bitmap bitmapImage) {

		// Scales down so the width stays at most 1280 and the height at most 752, keeping the
		// aspect ratio by using the smaller factor. For 2560x1504 both factors are 0.5, giving
		// 1280x752. For 1600x700 only w is 0.8, giving 1280x560.
		int width = bitmapImage.getWidth();

		int height = bitmapImage.getHeight();

		double s = 0;

		double w = 0;
		double h = 0;
		// 设置想要的大小
		int newWidth = 1280;

		int newHeight = 752;

		// 计算压缩的比率
		if (width > newWidth) {
			w = ((double) newWidth / width);
		}

		if (height > newHeight) {
			h = ((double) newHeight / height);
		}

		// A factor left at 0 means that side was already within its limit. When both are 0,
		// 0.999999 keeps the size about unchanged: 400x400 stays 400x400 after rounding.
		if (w > 0 && h > 0) {
			if (w > h) {
				s = h;
			} else {
				s = w;
			}
		} else if (w > 0 && h == 0) {
			s = w;
		} else if (h > 0 && w == 0) {
			s = h;
		} else {
			s = 0.999999;// 无需压缩时的默认比率
		}
		// 获取想要缩放的matrix

		Log.v("ViewImage", "---------------->>>s = " + s);
		float sx = 1;
		float sy = 1;

		sx *= s;
		sy *= s;

		Matrix matrix = new Matrix();

		matrix.postScale(sx, sy);

		// 获取新的bitmap

		Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, width, height,
				matrix, true);

		return resizeBmp;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must be found before initAction sets their icons, and initPic runs last because
		// getCardData and showDialog write to those rows.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_v3_4);
		mUpLoadBiz = new UpLoadBiz(this);
		intView();
		initAction();
		initPic();

	}

	private void initAction() {
		ri_name.setImage(R.drawable.icon_name);
		ri_job.setImage(R.drawable.icon_job);
		ri_company.setImage(R.drawable.icon_company);
		ri_address.setImage(R.drawable.icon_address);
		ri_phone.setImage(R.drawable.icon_phone);
		ri_email.setImage(R.drawable.icon_email);
		ri_qq.setImage(R.drawable.icon_qq);
		bt_obtain.setOnClickListener(this);
		realImageView.setOnClickListener(this);

	}

	/**
	 * Builds the submit body from the name, phone, email and qq rows; job, company and address are
	 * not sent. JSONObject.quote escapes each value. A placeholder name becomes Config.USERNAME
	 * and a placeholder qq becomes "", so a name row of "Ann" gives {"name":"Ann",...,"qq":""}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		if ("识别中...".equals(ri_name.getTitle())) {
			name=Config.USERNAME;
		}else {
			name=ri_name.getTitle();
		}
		if ("识别中...".equals(ri_qq.getTitle())) {
			qq="";
		}else {
			qq=ri_qq.getTitle();
		}
		sb.append("{");
		sb.append("\"name\":" + JSONObject.quote(String.valueOf(name)) + ",");
		// Phone and email come from their rows; a row still showing the placeholder sends "".
		sb.append("\"phone\":" + JSONObject.quote("识别中...".equals(ri_phone.getTitle()) ? "" : ri_phone.getTitle()) + ",");
		sb.append("\"email\":" + JSONObject.quote("识别中...".equals(ri_email.getTitle()) ? "" : ri_email.getTitle()) + ",");
		sb.append("\"qq\":" + JSONObject.quote(String.valueOf(qq)));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Every row starts with the same placeholder text, and getData and getCardData compare against
	 * exactly that text, so it must be changed in all places together.
	 */
	private void intView() {
		((TitleBarNOActionView) findViewById(R.id.tbv_title)).setTitle("我的名片");
		ri_name = (Register_ItemView) findViewById(R.id.ri_name);
		ri_job = (Register_ItemView) findViewById(R.id.ri_job);
		ri_company = (Register_ItemView) findViewById(R.id.ri_company);
		ri_address = (Register_ItemView) findViewById(R.id.ri_address);
		ri_phone = (Register_ItemView) findViewById(R.id.ri_phone);
		ri_email = (Register_ItemView) findViewById(R.id.ri_email);
		ri_qq = (Register_ItemView) findViewById(R.id.ri_qq);
		bt_obtain = (Button) findViewById(R.id.bt_Obtain);
		iv_came = (ImageView) findViewById(R.id.iv_came);
		realImageView = (CircelImageView) findViewById(R.id.realImageview);
		ri_name.setTitle("识别中...");
		ri_job.setTitle("识别中...");
		ri_company.setTitle("识别中...");
		ri_phone.setTitle("识别中...");
		ri_email.setTitle("识别中...");
		ri_address.setTitle("识别中...");
		ri_qq.setTitle("识别中...");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_Obtain:
			// map is reset and rebuilt on each tap, so a second tap sends only the current rows.
			map="";
			map=map+getData();
			// The post runs off the main thread because it is network work. Its reply goes into
			// res, and the next screen opens at once without waiting for it.
			new Thread() {
				@Override
				public void run() {
					// 提交用户信息到服务器
					try {
						res = NetUtil.NewHttpPost(Config.UPDATEUSERINFO,
								map, Config.USERNAME, 1002);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			ActivityStartUtils.jump(this, Register_V3_5_Activity.class);

			break;
		case R.id.realImageview:
			selectImage();
			break;

		}

	}

	/**
	 * Offers camera or gallery. The camera choice requires mounted external storage because the
	 * photo is written under AppConstants.PHOTO_DIR. Config.isPic is set on either choice and is
	 * cleared again when a crop returns.
	 */
	void selectImage() {

		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices;

		choices = new String[2];
		choices[0] = getString(R.string.take_photo); // 拍照
		choices[1] = getString(R.string.pick_photo); // 从相册中选择
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							Config.isPic = true;
							String status = Environment
									.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {

								doTakePhoto(); // 用户点击了从照相机获取
							} else {
								Toast.makeText(getApplicationContext(),
										"无内存卡", Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							Config.isPic = true;
							doPickPhotoFromGallery(); // 从相册中去获取
							break;
						}
					}
				});
		builder.create().show();

	}

	protected void doTakePhoto() {
		try {
			// 保存图片到照片目录,启动系统相机
			File photoDir = new File(AppConstants.PHOTO_DIR);
			if (!photoDir.exists()) {
				boolean result = photoDir.mkdirs();
				Log.e("YAO", result + "");
			}
			// The name is milliseconds plus a four-digit random number: (random*9+1)*1000 lies in
			// [1000,10000), so the int is 1000 to 9999, giving for example "…4821.jpg".
			mFileImageName = System.currentTimeMillis() + ""
					+ (int) ((Math.random() * 9 + 1) * 1000) + ".jpg";
			File photoFile = new File(photoDir, mFileImageName);
			Intent intent = getTakePickIntent(photoFile);
			// The camera result returns under RESULT_LOAD_PICTURE (4), which starts the crop.
			startActivityForResult(intent, RESULT_LOAD_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText",
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 从相册选择图片
	 */

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			// If no app handles the intent, the exception is caught and nothing is shown.
			startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);// 如果从相册获取照片返回1
		} catch (final ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled camera, gallery or crop leaves every field, and
		// Config.isPic, as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_LOAD_IMAGE) {
				// 相册选择
				new Thread() {
					public void run() {
						Message msg = new Message();
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null,
								null);

						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
						cursor.close();
						/************ 以下代码尝试处理 OOM问题 ************/

						Bitmap bitmap = ZoomInOrOut.decodeFile(picturePath,
								400, 400, ZoomInOrOut.ScalingLogic.CROP);// 图片缩放

						Bitmap bitmapScaleCut = null;
						Bitmap bitmapOld = null;
						ByteArrayInputStream bais = null;
						if (bitmap != null) {
							bitmapScaleCut = ZoomInOrOut.createScaledBitmap(
									bitmap, 400, 400,
									ZoomInOrOut.ScalingLogic.CROP);
							// A 400x400 crop is already within 1280x752, so creatBitmap takes its
							// 0.999999 path here.
							bitmapOld = creatBitmap(bitmapScaleCut);
							bais = compressImage(bitmapOld);
						}
						mBackGroupImagePath = Config.HEAD_ICON_DOWNLOADPATH
								+ Config.USERNAME + ".jpg";
						if (null != bais) {
							BitmapUtil.creatLocalFile(bais, mBackGroupImagePath);
						}
						long time = System.currentTimeMillis();
						/**
						 * 把数据提供给service执行
						 */
						ImageEntity entity = new ImageEntity();
						entity.imageIconPath = picturePath;
						entity.imagePath = mBackGroupImagePath;
						entity.createtime = DateFormat.format(
								"yyyy-MM-dd kk:mm:ss", time).toString();
						entity.imgname = Config.USERNAME+".jpg";
						File file = new File(picturePath);
						if (null != file) {
							entity.size = (int) file.length();
						}
						imageEntities.add(entity);
						msg.what = 0;
						mHandler.sendMessage(msg);
						Config.isPic = false;
						// The bitmaps can be freed after message 0 because the upload reads the
						// files and paths, not these bitmaps.
						if (null != bitmapScaleCut
								&& !bitmapScaleCut.isRecycled()) {
							bitmapScaleCut.recycle();
						}
						if (null != bitmapOld && !bitmapOld.isRecycled()) {
							bitmapOld.recycle();
						}
					};
				}.start();

			} else if (requestCode == RESULT_LOAD_PICTURE) {
				// Crops the photo the camera wrote to uri to a 1:1 square of 132x132. With
				// return-data false, the result comes back as a URI under CUT_PHOTO_REQUEST_CODE.
				new Thread() {
					public void run() {
						 if (null != uri) {
						        Intent intent = new Intent("com.android.camera.action.CROP");
						        intent.setDataAndType(uri, "image/*");// uri是已经拍摄的图片Uri
						        intent.putExtra("scale", true);
						        intent.putExtra("crop", "true");
						        // aspectX aspectY 是宽高的比例
						        intent.putExtra("aspectX", 1);
						        intent.putExtra("aspectY", 1);
						        // outputX,outputY 是剪裁图片的宽高
						        intent.putExtra("outputX", 132);
						        intent.putExtra("outputY", 132);
						        intent.putExtra("return-data", false);
						        intent.putExtra("noFaceDetection", true); // no face detection
						        startActivityForResult(intent,CUT_PHOTO_REQUEST_CODE);
						    }
					};
				}.start();

			} else if (requestCode == RESULT_LOAD_PASS) {
				// This result only clears the photo flag.
				Config.isPic = false;

			}
			// 选择图库中的图片进行裁剪
			else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {

				// The picked image replaces the static uri, and the same 132x132 square crop is
				// launched.
				uri = data.getData();
				if (null != uri) {
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setData(uri);
					intent.putExtra("scale", true);
					// 是否保留比例
					intent.putExtra("crop", true);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 132);
					intent.putExtra("outputY", 132);
					// 不通过Intent返回Bitmap,避免Binder事务缓存过小导致的传输错误
					intent.putExtra("return-data", false);
					intent.putExtra("noFaceDetection", true); // no face detection
					startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);

				}
			}

			else if (requestCode == CUT_PHOTO_REQUEST_CODE) {
				// Cleared before the null check, so a crop that returns no data still ends the
				// photo flow.
				Config.isPic = false;
				if (data != null) {
					// 获取从裁剪界面返回的Url

					Uri mUri = data.getData();
					// 从数据库中查询图片
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					// A file address names the cropped image itself; otherwise the path comes from
					// the MediaStore DATA column of the returned URI.
					if (null != mUri && "file".equals(mUri.getScheme())) {
						picturePath = mUri.getPath();
						imageUpload(picturePath);
					} else if (null != mUri && null != filePathColumns) {
						// A content URI is resolved to a file path through MediaStore's DATA
						// column, and the first row is read.
						Cursor mCursor = getContentResolver().query(mUri,
								filePathColumns, null, null, null);
						mCursor.moveToFirst();
						// 获取图片保存路径
						int columnIndex = mCursor
								.getColumnIndex(filePathColumns[0]);
						String uriImagePath = mCursor.getString(columnIndex);

						mCursor.close();

						picturePath = uriImagePath;
						imageUpload(uriImagePath);
					}
				}
			}
		}

	}

	/**
	 * Wraps one path as an ImageEntity named USERNAME.jpg, with the same path for icon and image.
	 * The size comes from File.length cast to int, which is 0 for a missing file. Upload happens
	 * later, when the handler receives message 0 on the main thread.
	 */
	private void imageUpload(String picturePath2) {
		long time = System.currentTimeMillis();
		/**
		 * 把数据提供给service执行
		 */
		ImageEntity entity = new ImageEntity();
		entity.imageIconPath = picturePath2;
		entity.imagePath = picturePath2;
		entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				time).toString();
		entity.imgname = Config.USERNAME+".jpg";
		File file = new File(picturePath2);
		if (null != file) {
			entity.size = (int) file.length();
		}
		// Cleared first, so the upload list holds only the most recently chosen head photo.
		imageEntities.clear();
		imageEntities.add(entity);
		Message msg = mHandler.obtainMessage(0);
		msg.sendToTarget();//把当前发送给handler处理

	}

	/**
	 * Sends imageEntities to Config.IBU_EDITHEAD. A reply parsed as ThemeDetailEntity with code
	 * 100 triggers handler case 1 and a success toast; any other code shows a failure toast, and a
	 * null reply does nothing. synchronized keeps overlapping calls on this activity from
	 * interleaving.
	 */
	public synchronized void doUploadAll() {
		mUpLoadBiz.UploadHead(Config.IBU_EDITHEAD, imageEntities,
				new UICallBack() {

					@Override
					public void callInMain(String entity) {
						if (entity != null) {
							Type type = new TypeToken<ThemeDetailEntity>() {
							}.getType();
							ThemeDetailEntity responseEntity = JsonParser
									.<ThemeDetailEntity> json2Object(entity,
											type);

							if (responseEntity.code == 100) {
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
								ToastUtils.show(Register_V3_4_Activity.this,
										"上传成功", 0);
							} else {
								Toast.makeText(Register_V3_4_Activity.this,
										"上传头像失败", Toast.LENGTH_SHORT).show();

							}
						}
					}
				});

	}

	/**
	 * Static target path written by the gallery branch and stored as the entity's imagePath.
	 */
	private static String mBackGroupImagePath = "";

	/**
	 * Starts at quality 100, then retries at 80, 70 and down to 10 while the size is above 350 KB,
	 * stopping when options reaches 0. For example, 500 KB at 100 and 400 KB at 80 followed by 300
	 * KB at 70 ends at 70. Integer division lets up to 358,399 bytes pass.
	 */
	private ByteArrayInputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		while (baos.toByteArray().length / 1024 > 350) { // 循环判断如果压缩后图片是否大于350kb,大于继续压缩
			options -= 10;// 每次都减少10
			if (options <= 0)
				break;
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		Log.e("test", "baos.toByteArray().length" + baos.toByteArray().length);
		return new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
	}

	/**
	 * Asks the OCR server for the card with the current uuid. A result whose fields equal "100"
	 * fills the rows; the qq row is cleared and left empty, so getData then sends "". Any other
	 * fields value, an error or an empty array polls again in 2 seconds.
	 */
	private void getCardData() {
		// 显示返回
		server.getDataWithUUID(new String[] { uuid }, new OcrBackCards() {

			@Override
			public void onBack(int errCode, String errInfo, OcrCard[] card) {
				if (0 == errCode && card.length > 0) {
					String name = card[0].name;
					String phone = card[0].mobile1;
					String phone2 = card[0].mobile2;
					String adress = card[0].address;
					String company = card[0].cname;
					String job = card[0].duty;
					String email = card[0].email;
					String fax = card[0].fax;
					String tel1 = card[0].tel1;
					String website = card[0].website;
					String flags = card[0].fields;

					// An unreadable card shows the retry dialog and stops the polling.
					if ("无法识别".equals(name)) {
						// 提示识别失败,重试或者手动输入
						showDialog();
						return;
					}
					if(flags.equals("100")){// 识别成功后才重新赋值界面
						ri_name.setTitle("");
						ri_job.setTitle("");
						ri_company.setTitle("");
						ri_phone.setTitle("");
						ri_email.setTitle("");
						ri_address.setTitle("");
						ri_qq.setTitle("");

						ri_name.setTitle(name);
						ri_job.setTitle(job);
						ri_company.setTitle(company);
						ri_phone.setTitle(phone);
						ri_email.setTitle(email);
						ri_address.setTitle(adress);
					}else {// 识别中...
						ri_name.setTitle("识别中...");
						ri_job.setTitle("识别中...");
						ri_company.setTitle("识别中...");
						ri_phone.setTitle("识别中...");
						ri_email.setTitle("识别中...");
						ri_address.setTitle("识别中...");
						ri_qq.setTitle("识别中...");
						// 循环获取数据
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(500), 2000);

					}

				} else {
					// 循环获取数据
					mHandler.sendMessageDelayed(mHandler.obtainMessage(500),
							2000);
				}
			}

		});
	}

	/**
	 * Generates the uuid before the upload, so the id the server stores is the one getCardData
	 * later polls with. psign is MD5 of the seconds timestamp followed by sign, so a time of 1000
	 * hashes "1000" plus sign. A missing file reports size "0".
	 */
	private String getJson() {
		File file = new File(mTakePhotoPath);
		uuid = UUID.randomUUID().toString();
		StringBuffer sbUpload = new StringBuffer();
		long date = System.currentTimeMillis() / 1000l;
		sbUpload.append("{");
		sbUpload.append("\"files\":[{\"uuid\":\"" + uuid + "\",\"size\":\""
				+ file.length() + "\"}]" + ",");
		sbUpload.append("\"pkey\":\"" + key + "\",");
		sbUpload.append("\"psign\":\"" + MD5.getMD5Str(date + sign) + "\",");
		sbUpload.append("\"ptime\":\"" + date + "\"");
		sbUpload.append("}");

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"action\":\"upload\",");
		sb.append("\"data\":" + sbUpload.toString());
		sb.append("}");

		return sb.toString();
	}

	/**
	 * The HTTP call runs on a worker thread, and its reply goes to the handler as message 300, so
	 * parsing and view changes stay on the main thread.
	 */
	private void upload() {
		new Thread(new Runnable() {

			@Override
			public void run() { // 识别名片
				String ret = IBUHttp.cardUpload(Config.CARD_UPLOAD, getJson(),
						mTakePhotoPath);
				mHandler.obtainMessage(300, ret).sendToTarget();
			}
		}).start();
	}

	/**
	 * Only choice 0 acts: it opens Register_V3_7_Activity and finishes this one. Choice 1 just
	 * closes the dialog and leaves the rows as they are.
	 */
	private void showDialog() {// 提示，重试OR手动填写
		// A reply that comes after the user has left the screen shows no dialog on it.
		if (isFinishing()) {
			return;
		}
		String[] choices = new String[2];
		choices[0] = "重拍";
		choices[1] = "手动填写";
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		// The dialog uses the activity theme, while its list items use the light-themed context.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				switch (which) {
				case 0:// 点击重拍的时候跳到 拍照页面
					ActivityStartUtils.jump(Register_V3_4_Activity.this,
							Register_V3_7_Activity.class);
					finish();
					break;
				}
			}
		});
		builder.create().show();
	}

	private void authenticateAccount(String packageName) {
		// The toast goes through mHandler so it shows on the main thread. It appears only when the
		// call failed and the server is still not authenticated.
		server.auth(key, sign, packageName, new OcrBackAuth() {
			@Override
			public void onBack(int errCode, String errInfo) {
				// 回调函数可能执行在android主线程或是网络线程
				if (0 != errCode && !server.isAuth()) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(Register_V3_4_Activity.this,
									"网络忙请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});

	}

	private void initPic() {
		// 注意:uuid为SDK本地唯一标记uuid,可以用来标记相应图片的识别结果
		// 如果需要精确提取到相应的字段信息,请在拍照或读取本地图片后显示预览图要求图片方向为正向

		uuid = getIntent().getStringExtra("uuid");
		mTakePhotoPath = getIntent().getStringExtra("path");

		server = OcrServer.getServer(getApplication());// 初始化,可在application中完成
		isInit = server.isAuth();// 首次使用,需要鉴权
		// Authentication starts here and is not awaited, so the upload or poll below begins at
		// once.
		authenticateAccount("ibu");
		// With isUpload set, an existing uuid starts polling and no uuid shows the retry dialog.
		// Without it, a photo path is uploaded for recognition, and no path does nothing.
		if (getIntent().getBooleanExtra("isUpload", false)) {
			//手动上传
			if (uuid != null && uuid.length() > 0) {
				getCardData();
			} else {
				showDialog();
			}
		} else {
			//拍照上传
			if (mTakePhotoPath != null && mTakePhotoPath.length() > 0) {
				upload();
			} 
		}

	}
}
