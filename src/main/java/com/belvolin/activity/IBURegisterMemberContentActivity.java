/*
 * Collects a password, its confirmation, a nickname and an optional avatar image for a new member
 * account, then posts them to the registration endpoint. Pressing submit runs validateInputData
 * and then register, which builds the JSON body with getData, shows a progress dialog and uploads
 * on a worker thread. That thread posts one Message to myHandler, which closes the dialog and
 * shows a success dialog or a toast on the main thread. The phone number and validation code come
 * from the launching intent's extras, kept in bundle. The avatar path lives in the static
 * fileImageName, set by onActivityResult after a gallery pick or camera capture, and the image is
 * shown with rounded corners through creatBitmap and getCircleBitmap.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IBURegisterMemberContentActivity extends BaseActivity{
	public static final int GET_IMAGE_LIST_SUC = 100201;
	public static final int GET_IS_UPLOAD_SUC = 1002010;
	public static final int GET_LOCATION_LIST_SUC = 100202;
	public static final int GET_RECORD_LIST_SUC = 100203;
	public static final int RECORD_FAIL = 1002013;
	public static final int RECORD_SUC = 1002011;
	public static final int RECORD_TIME = 1002012;
	public static final int UPDATE_KNOWLEDGE_LIST = 1002;
	/**
	 * Only UPDATE_KNOWLEDGE_SUCCESS, UPDATE_KNOWLEDGE_FAILED, NETWORK_CONNECTION_FAILS,
	 * HTTP_TIMEOUT and the literal -3 are set by register and switched on by myHandler. SUCCESS
	 * shares 100201 with GET_IMAGE_LIST_SUC, and FAILED shares 100202 with GET_LOCATION_LIST_SUC,
	 * so those values reach the same branches.
	 */
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
	/**
	 * Static, so it is shared by all instances; a fresh start clears it. Empty means no avatar was
	 * chosen. During a camera capture it holds only the bare file name, and afterwards a full
	 * path, or empty if the capture was cancelled.
	 */
	private static String fileImageName = "";
	/**
	 * Request codes matched in onActivityResult: 2 for a gallery pick, 4 for a camera capture.
	 */
	private static int RESULT_LOAD_IMAGE = 2;
	private static int RESULT_LOAD_PICTURE = 4;
	private ImageButton mImageButtonAvatar;
	private EditText mEditTextPassword;
	private EditText mEditTextPasswordConfirm;
	private EditText mEditTextNickName;
	private Button mButtonSubmit;
	private Button mButtonBack;
	/**
	 * Extras of the launching intent. getData and the success dialog read phoneNumber and
	 * validCode from it, so initData must set it before either runs.
	 */
	private Bundle bundle;
	private GarratiaProgressDialog pbDialog;
	/**
	 * JSON body built by getData on the main thread and read by the upload thread.
	 */
	private String map;
	/**
	 * Holds the server's tip text, written by the upload thread. The UPDATE_KNOWLEDGE_FAILED
	 * branch shows it and then clears it.
	 */
	private String resultString = "";
	private String nickName;
	
	/**
	 * Display density read in initData. getCircleBitmap multiplies by it, so any avatar drawing
	 * must happen after it is set.
	 */
	private float _density;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a first start resets the shared avatar path. A recreation with saved state keeps
		// the value, so a pending camera capture can still be resolved in onActivityResult.
		if (savedInstanceState == null) {
			fileImageName = "";
		}
		setContentView(R.layout.ibu_register_member_content);
		// initView must run first, because initData attaches listeners to the views it looks up.
		initView();
		initData();
	}
	
	void initView(){
		mButtonBack=(Button) findViewById(R.id.btn_back);
		mButtonSubmit = (Button) findViewById(R.id.btn_ibu_register_submit);
		mEditTextNickName = (EditText) findViewById(R.id.et_ibu_register_nickname);
		mImageButtonAvatar = (ImageButton) findViewById(R.id.btn_ibu_register_avatar);
		mEditTextPassword = (EditText) findViewById(R.id.et_ibu_register_password);
		mEditTextPasswordConfirm = (EditText) findViewById(R.id.et_ibu_register_password_confirm);
	}
	void initData(){
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IBURegisterMemberContentActivity.this.finish();
			}
		});
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validateInputData()) {
					register();
				}
			}
		});
		
		mImageButtonAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	doPickPhotoAction();
            }
        });
		
		bundle = this.getIntent().getExtras();
		_density = getResources().getDisplayMetrics().density;
		// Shows the default face until an image is chosen. This relies on _density being set on
		// the line before.
		setImageButtonback();
		
	}
	
	/**
	 * Builds the request body by hand, escaping each value with JSONObject.quote. String.valueOf
	 * turns a missing extra into the text null instead of throwing. Example: phone 123, password
	 * abc123, code 99 and nickname Tom give
	 * {"account":"123","passwd":"abc123","validateCode":"99","employeeName":"Tom"}.
	 */
	public String getData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"account\":"+JSONObject.quote(String.valueOf(bundle.getString("phoneNumber")))+",");
		sb.append("\"passwd\":"+JSONObject.quote(mEditTextPassword.getText().toString().trim())+",");
		sb.append("\"validateCode\":"+JSONObject.quote(String.valueOf(bundle.getString("validCode")))+",");
		sb.append("\"employeeName\":"+JSONObject.quote(mEditTextNickName.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}
	

	
	/**
	 * Walks every network interface and returns the first non-loopback address whose text form is
	 * IPv4. It returns null when none is found or the interfaces cannot be listed.
	 */
	public String getLocalIpAddress() { 
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String hostAddress = inetAddress.getHostAddress();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(hostAddress);
						if (isIPv4)
							return hostAddress;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("test", ex.toString());
		}
		return null;
	}
	
	/**
	 * Must run on the main thread, because it shows the progress dialog and reads the edit texts
	 * into map before the worker starts.
	 */
	public void register(){
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map="";
		map=getData();
		new Thread(new Runnable() {

					public void run() {
						String code = "";
						Message message = new Message();
						try {
							FileInputStream fis = null;
							String fileName="";
							// With no avatar chosen, the upload gets a null stream and an empty
							// file name.
							if (!fileImageName.equals("")) {
								File file = new File(fileImageName);
								fis = new FileInputStream(file);
								fileName = file.getName();
							}
							// Posts map together with the optional image. An empty response string
							// counts as a failure below.
							String res = NetUtil.ImageHttpUpload(Config.IBU_REGISTER,
									map,
							                          "", 
													  UPDATE_KNOWLEDGE_LIST,
													  fis,
													  fileName);
							if (!"".equals(res)) {
								// code stays empty if parsing fails, so a malformed reply ends in
								// UPDATE_KNOWLEDGE_FAILED.
								try {
									JSONObject jo = JsonUtils.getObject(res);
									code = jo.getString("code");
									resultString = jo.getString("tip");
								} catch (JSONException e) {
									System.out.println("" + e.getMessage());
								}
								// Server code 100 means success, and 101 maps to -3, which shows
								// the parameter-error toast. Any other code becomes the generic
								// failure.
								if ("100".equals(code)) {
									// 获取数据成功
									message.what = UPDATE_KNOWLEDGE_SUCCESS;
								} else if("101".equals(code)){
									message.what = -3;
								}else{							
									message.what = UPDATE_KNOWLEDGE_FAILED;
								}
							} else {
								// 失败
								message.what = UPDATE_KNOWLEDGE_FAILED;
							}
						} catch (SocketTimeoutException ste) {
							// Timeouts and refused connections get their own messages. Any other
							// exception, including a missing image file, falls through to the
							// generic failure.
							System.out.println("" + ste.getMessage());
							message.what = HTTP_TIMEOUT;
						}catch (ConnectException e) {
							message.what = NETWORK_CONNECTION_FAILS;
						} catch (Exception e) {
							System.out.println("" + e.getMessage());
							message.what = UPDATE_KNOWLEDGE_FAILED;
						}
						// Each path above sets what, and each of those values has a handler branch
						// that closes the progress dialog.
						myHandler.sendMessage(message);
					}
				}).start();

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and dialogs.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						IBURegisterMemberContentActivity.this);

				builder.setTitle("注册成功!")
						.setMessage("请返回登录页面，用您的手机号码登录")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Hands the phone number to the login screen as its user name. The
								// type value 2 is passed on as given.
								Bundle _bundle = new Bundle();
								_bundle.putString("userName", bundle.getString("phoneNumber"));
								_bundle.putInt("type", 2);
								Intent intent = new Intent(IBURegisterMemberContentActivity.this, LoginActivity.class);
								intent.putExtras(_bundle);
								IBURegisterMemberContentActivity.this.startActivity(intent);
								IBURegisterMemberContentActivity.this.finish();
							}
						}).create().show();
				break;
				
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBURegisterMemberContentActivity.this, R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case -3:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_pramater_error,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(IBURegisterMemberContentActivity.this, R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT)
						.show();
				
				// Cleared so a later failure that carries no server tip does not repeat this text.
				resultString = "";
				
				break;
			default:
				break;
			}

		}
	};

	public void showMyToast(String message) {
		// Ignores null or empty text instead of showing a blank toast.
		if (message == null || "".equals(message)) {
			return;
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected void closeProgressDialog() {
		if (null != pbDialog && pbDialog.isShowing()) {
			pbDialog.dismiss();
			// Dropping the reference after dismissing means the next showProgressDialog starts
			// from a fresh dialog.
			pbDialog = null;
		}
	}

	protected void showProgressDialog(String title, String message) {
		// Replaces pbDialog without dismissing any earlier dialog. The dialog can be cancelled
		// with back but not by a touch outside it.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // Gallery pick: the content Uri is turned into a file path. If that fails, the
            // previous avatar and path are kept.
            Uri selectedImage = data.getData();
            String path = FileUtil.dataPath(getContentResolver(), selectedImage);
            if (path == null) {
            	return;
            }
            fileImageName = path;
            
			// BitmapUtil decodes with bounds 200 and 400. creatBitmap then scales the result down
			// before the corners are rounded.
			Bitmap bitmap = BitmapUtil.getBitmap(fileImageName, 200, 400);
			if (bitmap != null) {
				Bitmap myBitmap = creatBitmap(bitmap);
				mImageButtonAvatar.setImageBitmap(getCircleBitmap(myBitmap));
			}
        }else if(requestCode==RESULT_LOAD_PICTURE&&resultCode==RESULT_OK){
        	try {
                // Camera capture: fileImageName holds only the bare name set by doTakePhoto. The
                // full path is built here and stored back only if decoding and scaling do not
                // throw.
                Bitmap bitmap = BitmapUtil.getBitmap(AppConstants.PHOTO_DIR+"/"+fileImageName, 200, 400);
        		Bitmap myBitmap = creatBitmap(bitmap);
        		fileImageName =  AppConstants.PHOTO_DIR+"/"+fileImageName;
        		mImageButtonAvatar.setImageBitmap(getCircleBitmap(myBitmap));
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }else if(requestCode==RESULT_LOAD_PICTURE){
        	// Any other result for the camera request, such as a cancel, drops the name and
        	// restores the default face.
        	fileImageName = "";
        	setImageButtonback();
        }
	}
	
	private void doPickPhotoAction() {
		// Offers take photo (index 0) or pick photo (index 1). No item is preselected (-1), and
		// the dialog closes on the first tap.
		final Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						switch (which) {
						case 0: {
							String status = Environment.getExternalStorageState();
							// Taking a photo writes into PHOTO_DIR, so it needs mounted external
							// storage.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								Toast.makeText(getApplicationContext(),"无内存卡",Toast.LENGTH_LONG).show();
							}
							break;
						}
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});
		builder.create().show();
	}
	
	protected void doTakePhoto() {
		try {
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			if (!mCurrentPhotoFile.exists()) {
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("YAO", "" + iscreat);
			}
			// The name is the current millis followed by a four-digit number from 1000 to 9999.
			// For example, millis 123 and 4321 give 1234321.jpg.
			this.fileImageName = System.currentTimeMillis()+String.valueOf((int) ((Math.random() * 9 + 1) * 1000))+".jpg";
			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile,this.fileImageName);
			// EXTRA_OUTPUT makes the camera app write the image to this file. onActivityResult
			// therefore reads the file rather than the returned intent.
			final Intent intent = getTakePickIntent(mCurrentPhotoFile1);
			startActivityForResult(intent, RESULT_LOAD_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds an ACTION_IMAGE_CAPTURE intent whose output target is the given file's Uri.
	 */
	public static Intent	getTakePickIntent	(File f) 
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
                null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * Starts picking a photo from the gallery.
	 */
	protected void doPickPhotoFromGallery() {
		// If no app can handle the pick request, the tap does nothing.
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Construct an intent for picking a photo from storage.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
	/**
	 * Reads the stream to its end in 1024-byte chunks, then closes both streams, so the caller
	 * must not use inStream afterwards.
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
      }
	
	/**
	 * Decodes the whole array, using the options when they are given. Returns null for null bytes.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
         if (opts != null) {
         return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts); 
         } else {
         return  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
         }
        return null;
    }
	/**
	 * Encodes at quality 100, and while the result exceeds 250 KB in whole-kilobyte terms,
	 * re-encodes at 80, 70 and so on down to 10, then stops. Quality 90 is never tried, because
	 * options is lowered before its first use.
	 */
	private ByteArrayInputStream compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while ( baos.toByteArray().length / 1024>250) {  //循环判断如果压缩后图片是否大于250kb,大于继续压缩         
        	options -= 10;//每次都减少10  
            if (options <= 0) break;  
        	baos.reset();
        	image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        Log.e("test", "baos.toByteArray().length" + baos.toByteArray().length);
        return new ByteArrayInputStream(baos.toByteArray());
        } 

	
	/**
	 * Scales the bitmap to a square of 110 dp per side, ignoring the aspect ratio, then masks it
	 * to a rounded rectangle with an 18 px corner radius. Example: density 2 and a 400x300 source
	 * give a 220x220 result.
	 */
	private Bitmap getCircleBitmap(Bitmap _bitmap){
		final float width = 110.0F * _density;
		
		float scalew = width / (float)_bitmap.getWidth();
		float scaleh = width / (float)_bitmap.getHeight();
		Matrix matrix = new Matrix();   
        matrix.postScale(scalew, scaleh);  
        
		Bitmap circleHeadBitmap = Bitmap.createBitmap(_bitmap,
				0, 0, _bitmap.getWidth(),
				_bitmap.getHeight(), matrix, true);
		
		final float radiop = 18.0F;
		Bitmap output = Bitmap.createBitmap(circleHeadBitmap.getWidth(), circleHeadBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, circleHeadBitmap.getWidth(), circleHeadBitmap.getHeight());
		RectF rectF = new RectF(new Rect(0, 0, circleHeadBitmap.getWidth(), circleHeadBitmap.getHeight()));
		
		paint.setAntiAlias(true);
		// Clears to transparent and draws the white rounded shape. SRC_IN then keeps the photo
		// only where that shape was drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xffffffff);
		
		canvas.drawRoundRect(rectF, radiop, radiop, paint);//小圆角
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(0, 0, circleHeadBitmap.getWidth(), circleHeadBitmap.getHeight());
		canvas.drawBitmap(circleHeadBitmap, src, rect, paint);
		return output;
	}
	
	private void setImageButtonback() {
		// Decodes the default face at half size (inSampleSize 2) before rounding it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ibu_face_default, options);
		mImageButtonAvatar.setImageBitmap(getCircleBitmap(bitmap));
	}
	/**
	 * Checks in this order and toasts only the first failure: trimmed password shorter than 6,
	 * empty nickname, empty password, empty confirmation, mismatch. Because the length check comes
	 * first, an empty password is reported by that first check.
	 */
	private boolean validateInputData() {
		boolean flag;
		String comNameStr = mEditTextNickName.getText().toString().trim();
		String passwordStr = mEditTextPassword.getText().toString().trim();
		String rePassStr = mEditTextPasswordConfirm.getText().toString().trim();
		
		//密码长度校验
		if (passwordStr.length() < 6) {
			flag = false;
			Toast.makeText(this, "密码长度必须大于6", Toast.LENGTH_SHORT).show();
		}else if ("".equals(comNameStr)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if ("".equals(passwordStr)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if ("".equals(rePassStr)) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (!passwordStr.equals(rePassStr)) {
			Toast.makeText(this, "确认密码请与密码保持一致", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Shrinks the image to fit within 1280x752 while keeping its aspect ratio, using the smaller
	 * of the two ratios. Example: 2560x1000 gives 0.5 and 0.752, so s is 0.5 and the result is
	 * 1280x500. An image already within bounds keeps s at 0.999999 and is redrawn at nearly the
	 * same size.
	 */
	public static Bitmap creatBitmap(Bitmap bitmapImage) {
		 int w = bitmapImage.getWidth();
		 int h = bitmapImage.getHeight();
		 
		double s = 0.999999, temp1 = 0, temp2 = 0;
		if (w > 1280) {
			temp1 = (double) 1280 / w; 
		}

		if (h > 752) {
			temp2 = (double) 752 / h;
		}

		if (temp1 > 0 && temp2 > 0) {
			s = (temp1 > temp2) ? temp2 : temp1;
		} else if (temp1 > 0 && temp2 == 0) {
			s = temp1;
		} else if (temp2 > 0 && temp1 == 0) {
			s = temp2;
		}
			Log.v("ViewImage", "---------------->>>s = " + s);

		float sw = 1.f, sh = 1.f;
		sw *= s;
		sh *= s;

		Matrix mx = new Matrix();
		mx.postScale(sw, sh);

		Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx, true);
		return resizeBmp;
	}

}
