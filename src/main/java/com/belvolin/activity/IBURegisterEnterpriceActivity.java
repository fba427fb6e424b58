/*
 * Runs a registration screen that collects a nickname, a password and its confirmation, plus an
 * optional avatar photo, and submits them through UpLoadBiz. The phone number and verification
 * code come from the launching intent's extras, and the device's first non-loopback IPv4 address
 * is added to the request. A photo is taken with the camera or picked from the gallery, then sent
 * to the crop activity. The cropped file's path is resolved through MediaStore and stored as the
 * only ImageEntity in imageEntities, which register passes along with the JSON body. Server
 * replies reach the UI through myHandler, which dismisses the progress dialog and then either
 * opens LoginActivity with the phone number or shows a message.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.iss.ua.common.utils.parser.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class IBURegisterEnterpriceActivity extends BaseActivity {

	// controls
	private Button mButtonBack;// 返回
	private Button mButtonSubmit;// 提交
	private EditText mEditTextNickName;// 昵称
	private ImageButton mImageButtonAvatar;// 头像
	private EditText mEditTextPassword;// 密码
	private EditText mEditTextPasswordConfirm;//确定密码
	
	 /**
	  * Screen density, set in initData before setImageButtonback runs, because getCircleBitmap
	  * uses it to size the default avatar.
	  */
	 private float _density;
	
	private String resultString = "";
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 点击服务调用对象 */
	public UpLoadBiz mUpLoadBiz;
	/**
	 * Message codes matched by myHandler; GET_IMAGE_LIST_SUC shares 100201 with
	 * UPDATE_KNOWLEDGE_SUCCESS and GET_LOCATION_LIST_SUC shares 100202 with
	 * UPDATE_KNOWLEDGE_FAILED, so the handler treats either name as the same case.
	 */
	public static final int GET_IMAGE_LIST_SUC = 100201;
	public static final int GET_LOCATION_LIST_SUC = 100202;
	public static final int GET_RECORD_LIST_SUC = 100203;
	public static final int GET_IS_UPLOAD_SUC = 1002010;
	public static final int RECORD_SUC = 1002011;
	public static final int RECORD_TIME = 1002012;
	public static final int RECORD_FAIL = 1002013;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
	public static final int UPDATE_KNOWLEDGE_LIST = 1002;
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	private static int RESULT_LOAD_PICTURE = 4;
	/**
	 * Static camera target written by getTakePickIntent and read back in onActivityResult, since
	 * the camera branch there does not read a URI from the result intent; a gallery pick
	 * overwrites it.
	 */
	private static Uri uri = null;
	private static String fileImageName = "";
	private GarratiaProgressDialog pbDialog;
	/**
	 * Holds at most one entity because imageUpload clears it first; it stays empty when no avatar
	 * was cropped, and register sends it either way.
	 */
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private String map;
	public static final int TAKE_PHOTO_REQUEST_CODE = 2;
	public static final int SELECT_PHOTO_REQUEST_CODE = 1;
	public static final int CUT_PHOTO_REQUEST_CODE = 3;
	private DisplayImageOptions options;
	private Bundle bundle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, which attaches listeners to the fields that initView
		// fills.
		setContentView(R.layout.ibu_register_member_content);
		initView();
		initData();
	}

	void initView() {
		this.mButtonBack = (Button) findViewById(R.id.btn_back);
		this.mButtonSubmit = (Button) findViewById(R.id.btn_ibu_register_submit);
		this.mEditTextNickName = (EditText) findViewById(R.id.et_ibu_register_nickname);
		this.mImageButtonAvatar = (ImageButton) findViewById(R.id.btn_ibu_register_avatar);
		this.mEditTextPassword= (EditText) findViewById(R.id.et_ibu_register_password);
		this.mEditTextPasswordConfirm= (EditText) findViewById(R.id.et_ibu_register_password_confirm);
	
	}

	void initData() {    
		mUpLoadBiz = new UpLoadBiz(this);
		// Avatar display options: default_head for an empty URI or a failed load, disk caching
		// only, and corners rounded with radius 8.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head).cacheInMemory(false)
		.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(8))
		.build();
		this.mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		this.mButtonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog opens only after validation passes, and the callback inside
				// register closes it.
				if (validateInputData()) {
                   showProgressDialog(
        					getResources().getText(R.string.string_tip).toString(),
							getResources().getText(R.string.waiting_tip).toString());
                   register();
				}
			}
		});
		this.mImageButtonAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doPickPhotoAction();
			}
		});
		// Extras from the launching intent; getData and the success dialog read "phoneNumber" from
		// them, and getData also reads "validCode".
		bundle = this.getIntent().getExtras();
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		_density = metrics.density; 	
		
		// Runs last so that _density is already set when the default avatar is scaled.
		setImageButtonback();
	}

	/**
	 * 企业注册
	 * @return
	 */
	public String getData(){
		// Builds the request JSON by concatenating strings, so each user value goes through
		// escapeJson. A null value comes back as null and is concatenated as the text "null"
		// inside the quotes.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// The company name, short name and email are always sent as empty strings, and "v" is
		// always "1".
		sb.append("\"companyname\":\"" +""  + "\",");
		sb.append("\"companyshortername\":\"" +"" + "\",");
		sb.append("\"email\":\"" +"" + "\",");
		sb.append("\"telephone\":\"" + escapeJson(bundle.getString("phoneNumber")) + "\",");
		sb.append("\"v\":\"" +"1" + "\",");
		sb.append("\"userpwd\":\"" + escapeJson(this.mEditTextPassword.getText().toString().trim()) + "\",");
		sb.append("\"username\":\"" + escapeJson(this.mEditTextNickName.getText().toString().trim()) + "\",");
		sb.append("\"randcode\":\"" + escapeJson(bundle.getString("validCode"))+ "\",");
		// The IP is not escaped; when getLocalIpAddress returns null, the field becomes the string
		// "null".
		sb.append("\"ip\":\"" + getLocalIpAddress() + "\"");
		sb.append("}");
		return sb.toString();
	}

	// 转义JSON字符串中的特殊字符
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// JSONObject.quote adds the surrounding quotes and escapes the content, and substring
		// strips the quotes; for example a"b becomes "a\"b" and then a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * Walks every interface and its addresses and returns the first non-loopback address whose
	 * text form is IPv4, so IPv6 addresses are skipped. It returns null when no such address
	 * exists or when enumeration throws SocketException, which is logged.
	 */
	public String getLocalIpAddress() { 
        try { 
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
                NetworkInterface intf = en.nextElement(); 
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
                    InetAddress inetAddress = enumIpAddr.nextElement(); 
                    if (!inetAddress.isLoopbackAddress()) { 
                        String ipv4=inetAddress.getHostAddress(); 
                        if(InetAddressUtils.isIPv4Address(ipv4)) 
                            return ipv4; 
                    } 
                } 
            } 
        } catch (SocketException ex) { 
            Log.e("test", ex.toString()); 
        } 
        return null; 
    } 
   
	
	/**
	 * 提示消息类
	 * 
	 * @param msg
	 */
	public void showMyToast(String msg) {
		// Null or empty messages are ignored, so no blank toast is shown.
		if (msg != null && !"".equals(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 定义UI刷新handle
	 */
	public Handler myHandler = new Handler() {
		// Each handled case first calls closeProgressDialog; that call does nothing when the
		// register callback has already closed the dialog, because pbDialog is then null.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:// 服务器返回数据出错
				closeProgressDialog();
				Toast.makeText(getApplication(),
						R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:// 连接超时提示信息
				closeProgressDialog();
				Toast.makeText(IBURegisterEnterpriceActivity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:// 请求服务异常提示信息
				closeProgressDialog();
				Toast.makeText(IBURegisterEnterpriceActivity.this,
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			// On confirmation it opens LoginActivity with userName set to the registered phone
			// number and type 2, then finishes this screen so back does not return to it.
			case UPDATE_KNOWLEDGE_SUCCESS:// 注册成功，提示返回登录页面
				closeProgressDialog();
				new AlertDialog.Builder(IBURegisterEnterpriceActivity.this)  
			    .setTitle("注册成功!")  
			    .setMessage("请返回登录页面，用您的手机号码登录")  
			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int whichButton) {  
			        	Bundle _bundle = new Bundle();
			        	_bundle.putString("userName", bundle.getString("phoneNumber"));
						_bundle.putInt("type", 2);
						Intent intent = new Intent(IBURegisterEnterpriceActivity.this,
								LoginActivity.class);
						intent.putExtras(_bundle);
						startActivity(intent);
						finish();
			        }  
			    })  
			    .create().show();  
				break;
			// Shows resultString, then resets it to empty so a later failure does not repeat the
			// same text.
			case UPDATE_KNOWLEDGE_FAILED://注册失败
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
				resultString = "";
				break;
			}
		}
	};

	/** 关闭QProgressDialog回调函数 */
	protected void closeProgressDialog() {
		// Setting the field to null makes repeated calls no-ops and lets showProgressDialog create
		// a fresh dialog next time.
		if (pbDialog != null && pbDialog.isShowing()) {
          pbDialog.dismiss();
          pbDialog = null;
		}
	}

	/**
	 * 显示进度条界面
	 * 
	 * @param title
	 * @param msg
	 */
	protected void showProgressDialog(String title, String msg) {
		// A new dialog replaces the field on every call. A touch outside does not dismiss it, but
		// setCancelable(true) still lets the back key dismiss it.
		pbDialog = new GarratiaProgressDialog(IBURegisterEnterpriceActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(msg);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	

	/**
	 * Routes results in three steps: a camera shot or a gallery pick goes to the crop activity,
	 * and the crop result is turned into a file path and handed to imageUpload. Results that are
	 * not RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// The camera was given EXTRA_OUTPUT, so the photo is read from the static uri rather
			// than from data.
			if (RESULT_LOAD_PICTURE == requestCode) {
				if(uri != null){
				Intent intent = new Intent("com.android.camera.action.CROP");  
				intent.setDataAndType(uri, "image/*");  
				intent.putExtra("scale", true); 			
				intent.putExtra("crop", "true");  
				intent.putExtra("aspectX", 1);  
				intent.putExtra("aspectY", 1);  
				intent.putExtra("outputX", 132);  
				intent.putExtra("outputY", 132); 
				// With return-data false, the crop result arrives as a URI in data.getData(),
				// which the crop branch below resolves to a file path.
				intent.putExtra("return-data", false);
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);  
				}
			} else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
				// The gallery URI is stored in the static field before cropping, replacing any
				// earlier camera URI.
				uri = data.getData();
				if(uri != null){
					Intent intent = new Intent( "com.android.camera.action.CROP" );
					intent.setData(uri);
					intent.putExtra( "scale", true );
					intent.putExtra("crop", true);
					intent.putExtra( "aspectX", 1 );// 输出是X方向的比例
					intent.putExtra( "aspectY", 1 );
					intent.putExtra( "outputX", 132 );// 输出X方向的像素
					intent.putExtra( "outputY", 132 );
					intent.putExtra("return-data", false);
					intent.putExtra("noFaceDetection", true);
					startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
				}
			} else if (requestCode == CUT_PHOTO_REQUEST_CODE){
				if(data != null && data.getData() != null){
					Uri returnUri = data.getData();
			    	String[] filePathColumn = { MediaStore.Images.Media.DATA };
			        // Looks up the file path for the cropped image in the MediaStore DATA column.
			        // A null cursor ends the flow without updating the avatar, and the finally
			        // block closes the cursor even when reading fails.
			        Cursor cursor = getContentResolver().query(returnUri, filePathColumn, null, null, null);
			        if (cursor == null) {
			        	return;
			        }
			        String picturePath;
			        try {
			        	cursor.moveToFirst();
			        	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        	picturePath = cursor.getString(columnIndex);
			        } finally {
			        	cursor.close();
			        }
			        imageUpload(picturePath);
				}
			}
		}
	}
	private void imageUpload(String picturePath){
		// Clearing first keeps only the latest avatar, so picking twice sends just the second
		// photo.
		imageEntities.clear();
		long time = System.currentTimeMillis();
		ImageEntity entity = new ImageEntity();
		entity.imageIconPath = picturePath;
		entity.imagePath = picturePath;
		entity.createtime = DateFormat.format(
				"yyyy-MM-dd kk:mm:ss",
				time).toString();
		imageLoader.displayImage("file://" + picturePath,
				mImageButtonAvatar, options,
				null);
		// The upload name is the current millisecond time plus ".jpg", taken from the same time
		// value as createtime.
		entity.imgname = time + ".jpg";
		File file = new File(picturePath);
		if (file != null) {
			// Records the byte length cast to int; File.length() returns 0 for a path that does
			// not exist.
			entity.size = (int) file.length();
		}
		imageEntities.add(entity);
	
	}
	private void doPickPhotoAction() {
        final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String[] choices;
        choices = new String[2];
        choices[0] = this.getString(R.string.take_photo); // 拍照
        choices[1] = this.getString(R.string.pick_photo); // 从相册中选择
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("");
        // The dialog is dismissed before dispatching. Index 0 starts the camera only when external
        // storage is mounted and otherwise shows a toast; index 1 opens the gallery.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                switch (which) {
                    case 0: {
                    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    		doTakePhoto();// 用户点击了从照相机获取
                    	}else{
                    		Toast.makeText(getApplicationContext(), "无内存卡", Toast.LENGTH_LONG).show();
                    	}
                        break;
                    }
                    case 1:
                        doPickPhotoFromGallery();// 从相册中去获取
                        break;
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * 拍照获取图片
     */
    protected void doTakePhoto() {
        try {
            // Launch camera to take photo
            File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			// Creates the photo directory, including any missing parents, before the camera is
			// asked to write into it.
			if (!mCurrentPhotoFile.exists()) {
				mCurrentPhotoFile.mkdirs();
			}			
            // The name is the millisecond time plus a random number from 1000 to 9999; for
            // example, Math.random() of 0.5 gives (4.5 + 1) * 1000 = 5500.
            fileImageName = System.currentTimeMillis()+String.valueOf((int) ((Math.random() * 9 + 1) * 1000))+".jpg";
            File photoFile = new File(mCurrentPhotoFile,fileImageName );
            Intent intent = getTakePickIntent(photoFile);
            startActivityForResult(intent, RESULT_LOAD_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(IBURegisterEnterpriceActivity.this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Constructs an intent for capturing a photo and storing it in a temporary file.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Side effect: this sets the static uri that onActivityResult later passes to the crop
        // activity, so it must run before the camera result arrives.
        uri = Uri.fromFile(f);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }
    /**
     * 从相册中去获取图片
     */
    protected void doPickPhotoFromGallery() {
       // When no app can handle the pick intent, the exception is caught and nothing happens.
       try {
    	    final Intent intent  = getPhotoPickIntent();
            startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
        }
    }
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }
	
    /**
     * 通过字节数据得到图片
     * 
     * @param picBuf
     * @param pobf
     * @return
     */
    public static Bitmap getPicFromBytes(byte[] picBuf, BitmapFactory.Options pobf) {
		Bitmap pic = null;
		// Returns null for a null array; otherwise it decodes the whole array, with the given
		// options when they are not null.
		if (picBuf != null) {
			if (pobf != null) {
				pic = BitmapFactory.decodeByteArray(picBuf, 0, picBuf.length,
						pobf);
			} else {
				pic = BitmapFactory.decodeByteArray(picBuf, 0, picBuf.length);
			}
		}
		return pic;
	}
    
	/**
	 * Scales the bitmap to a square of 110 dp and returns a copy with rounded corners. At density
	 * 2, the target is 220 px, so a 100 px-wide source gets scalew 2.2.
	 */
	private Bitmap getCircleBitmap(Bitmap _bitmap){
	  int fiexd = 55;
	  //根据屏幕分辨率调整图像大小	  
      float scalew = (fiexd *2)* _density / _bitmap.getWidth();  
      float scaleh = (fiexd *2)* _density / _bitmap.getHeight();  

      Matrix matrix = new Matrix();  
      matrix.postScale(scalew, scaleh);  

      Bitmap _resizeBmp = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(),  
              _bitmap.getHeight(), matrix, true);  
      //取得图片大小
      Bitmap _output = Bitmap.createBitmap(_resizeBmp.getWidth(), _resizeBmp.getHeight(), Bitmap.Config.ARGB_8888);
      
      Canvas _canvas = new Canvas(_output);  
      
      Paint _paint = new Paint();//创建画笔
      Rect _rect = new Rect(0, 0, _resizeBmp.getWidth(), _resizeBmp.getHeight());//创建矩形区域
      RectF _rectF = new RectF(new Rect(0, 0, _resizeBmp.getWidth(), _resizeBmp.getHeight()));
      
      float roundPx = 18f;    

      _paint.setAntiAlias(true);

      // Clears the output to fully transparent so that pixels outside the rounded rectangle stay
      // see-through.
      _canvas.drawARGB(0, 0, 0, 0);

      _paint.setColor(Color.WHITE);

      // Paints an opaque white rounded rectangle with an 18 px corner radius, which serves as the
      // mask.
      _canvas.drawRoundRect(_rectF, roundPx, roundPx, _paint);

      // SRC_IN keeps the bitmap only where the white mask was drawn, which cuts off the corners.
      _paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

      Rect _src = new Rect(0, 0, _resizeBmp.getWidth(), _resizeBmp.getHeight());

      _canvas.drawBitmap(_resizeBmp, _src, _rect, _paint);
      		      
      return _output;
	}
	
	
	private void setImageButtonback(){
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes the default face at half width and half height before it is rounded and set on
		// the avatar button.
		o.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ibu_face_default, o);
		mImageButtonAvatar.setImageBitmap(getCircleBitmap(bitmap));
	}

	//输入参数验证
	private boolean validateInputData() {
		boolean isCorrect = false;
		//获取用户输入的昵称
		String comNameStr = this.mEditTextNickName.getText().toString().trim();
		//获取用户输入的密码
		String passwordStr = this.mEditTextPassword.getText().toString().trim();
		//获取用户输入的确认密码
		String rePassStr = this.mEditTextPasswordConfirm.getText().toString().trim();
		// Checks run in this order and stop at the first failure. The length check comes first, so
		// any trimmed password under 6 characters, including an empty one, gets the length
		// message; for example "abc12" fails here, while a 7-character password with an empty
		// nickname gets the nickname prompt.
		if (passwordStr.length()<6) {
			Toast.makeText(this, "密码长度必须大于6", Toast.LENGTH_SHORT).show();
		}else if ("".equals(comNameStr)) {
			//提示输入昵称
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else if ("".equals(passwordStr)) {
			//提示输入密码
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(rePassStr)) {
			//提示输入确认密码
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else if(!passwordStr.equals(rePassStr)) {
			//提示两次密码不一致
			Toast.makeText(this, "确认密码请与密码保持一致", Toast.LENGTH_SHORT).show();
		} else {
		   isCorrect = true;
		}
		return isCorrect;
	}
	
	/**
	 * Sends REGISTER_URL, the current imageEntities and the JSON from getData to UpLoadBiz, and
	 * handles the reply in the callback.
	 */
	public synchronized void register() {

		mUpLoadBiz.register(Config.REGISTER_URL, imageEntities, new UICallBack(){

			@Override
			public void callInMain(String resp) {
				// A null resp leaves the progress dialog open; the user can still dismiss it with
				// back because it is cancelable.
				if (resp != null) {
					Type type = new TypeToken<ThemeDetailEntity>() {}.getType();
			        ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
					if (responseEntity.code == 100) {
							// Code 100 means success; the dialog is closed here and the handler
							// shows the success dialog. Any other code shows the server's tip as a
							// toast.
							closeProgressDialog();
							Message msg = new Message();
							msg.what = IBURegisterEnterpriceActivity.UPDATE_KNOWLEDGE_SUCCESS;
							myHandler.sendMessage(msg);
					}else{
						closeProgressDialog();
						Toast.makeText(IBURegisterEnterpriceActivity.this, responseEntity.tip, Toast.LENGTH_SHORT).show();
					}
				}	
			}
			
		}, getData());
		
		
		
	}
	
}
