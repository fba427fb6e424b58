/*
 * Registers a user from a photographed business card by driving a third-party OCR service and then
 * handing off to Register_V3_4_Activity. onCreate gets the OCR server, authenticates it if needed,
 * registers an upload listener and opens the OCR camera. When the upload reports an image uuid,
 * the card image is fetched and shown in iv. When the camera returns, mHandler shrinks tv step by
 * step as an animation and, once tv's width reaches zero, starts the next screen with uuid,
 * isUpload and the photo path.
 */
package com.brinevo.ibu.login_Register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ocrsdk.uploadSdk.OcrActivityCamera;
import cn.ocrsdk.uploadSdk.OcrBackAuth;
import cn.ocrsdk.uploadSdk.OcrBackCards;
import cn.ocrsdk.uploadSdk.OcrBackPicture;
import cn.ocrsdk.uploadSdk.OcrBackUpload;
import cn.ocrsdk.uploadSdk.OcrCard;
import cn.ocrsdk.uploadSdk.OcrServer;

import com.iss.ua.common.utils.encryption.MD5;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.brinevo.ibu.utils.IBUHttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_V3_7_Activity extends BaseActivity {
	private ImageView iv;
	private TextView tv;

	/**
	 * key and sign are passed to server.auth and also written into the upload JSON built by
	 * getJson.
	 */
	private String sign = "YOUR_OCR_SIGN";// 授权信息
	private OcrServer server;// OCR认证和识别的服务类
	private String key = "YOUR_OCR_KEY";
	private boolean isInit;
	private String uuid;
	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	private static String mTakePhotoPath;
	private boolean isUpload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_v3_7);
		
		iv = (ImageView) findViewById(R.id.imageView2);
		tv = (TextView) findViewById(R.id.textView1);

		// initPic must run first because takepic_1 calls methods on the server it assigns.
		initPic();
		takepic_1();

	}

	/**
	 * Runs on the main thread and drives four message codes: 200 runs the shrink animation, 300
	 * handles an upload reply, and 400 and 500 both set isUpload.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				int width = msg.arg1;
				int height = msg.arg2;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
				layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				tv.setLayoutParams(layoutParams);
				// Width 300 shrinks by 5 every 30 ms, so it takes 60 steps (about 1.8 s) to reach
				// 0. A width such as 302 reaches 2 and is then clamped to 0, so the hand-off still
				// happens.
				if (msg.arg1 == 0) {
					tv.setVisibility(View.GONE);
					// 跳转到 Register_V3_4_Activity
					Intent intent = new Intent(Register_V3_7_Activity.this, Register_V3_4_Activity.class);
					intent.putExtra("uuid", uuid);
					intent.putExtra("isUpload", true);
					intent.putExtra("path", mTakePhotoPath);
					startActivity(intent);
					finish();
				} else {
					// 逐步缩小宽度，形成动画效果
					mHandler.sendMessageDelayed(mHandler.obtainMessage(200, ((width - 5) < 0 ? 0 : (width - 5)), height) , 30);					
				}
				break;

			case 300:
				// The reply wraps a second JSON document as a string under "result", so it is
				// parsed twice. An empty reply is ignored.
				String ret = (String) msg.obj;
				if (!"".equals(ret)) {
					try {
						JSONObject jsObj = JsonUtils.getObject(ret);
						// 解析result
						JSONObject result = JsonUtils.getObject(jsObj.getString("result"));
						int code = result.getInt("code");
						result.getString("message");

						// Code 0 marks the upload as done through message 500. Any other code lets
						// the user retake the photo or fill in the form by hand.
						if (code == 0) {
							mHandler.obtainMessage(500).sendToTarget();
						} else {
							showDialog();
						}

					} catch (JSONException e) {
						System.out.println("" + e.getMessage());
					}
				}
				break;
			case 400:
				isUpload = true;
				break;
			case 500:
				isUpload = true;
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void showDialog() {
		final String[] items = { "重拍", "手动填写" };
		Context ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(ctw, android.R.layout.simple_list_item_1, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(Register_V3_7_Activity.this);

		builder.setTitle("");
		// 默认选中项为 -1，表示都不选中
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before either choice runs. Retaking calls takepic_1 again,
				// which registers a new upload listener.
				dialog.cancel();

				switch (which) {
				case 0:
					// 再次拍摄
					takepic_1();
					break;
				case 1://手动填写
					Intent intent = new Intent(Register_V3_7_Activity.this, Register_V3_4_Activity.class);
					intent.putExtra("uuid", uuid);
					intent.putExtra("isUpload", true);
					intent.putExtra("path", mTakePhotoPath);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void upload() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread because it is network I/O. The reply goes back to
				// mHandler as message 300.
				String ret = IBUHttp.cardUpload(Config.CARD_UPLOAD, getJson(), mTakePhotoPath);
				mHandler.obtainMessage(300, ret).sendToTarget();
			}
		}).start();
	}

	private String getJson() {
		File file = new File(mTakePhotoPath);
		// As a side effect, this overwrites the uuid field with a new random value.
		uuid = UUID.randomUUID().toString();
		StringBuffer sbData = new StringBuffer();
		long nowTime = System.currentTimeMillis() / 1000;
		sbData.append("{");
		sbData.append("\"files\":[{\"uuid\":\"" + uuid + "\",\"size\":\"" + file.length() + "\"}],");
		sbData.append("\"pkey\":\"" + key + "\",");
		// psign is the MD5 of the current time in seconds joined to sign, and the same seconds
		// value is sent as ptime.
		sbData.append("\"psign\":\"" + MD5.getMD5Str(nowTime + sign) + "\",");
		sbData.append("\"ptime\":\"" + nowTime + "\"");
		sbData.append("}");

		// 组装json
		StringBuffer json = new StringBuffer();
		json.append("{");
		json.append("\"action\":\"upload\",");
		json.append("\"data\":" + sbData.toString());
		json.append("}");
		return json.toString();
	}

	/**
	 * 初始化
	 */
	private void initPic() {
		server = OcrServer.getServer(getApplication());

		// Authentication is requested only when the server does not already report isAuth().
		isInit = server.isAuth();
		String test_account = "ibu";
		authenticateAccount(test_account);

		// 设置SD卡上的存储路径
		server.setSdcardPath("maketionsdk");

		String sdCardRoot = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdCardRoot = Environment.getExternalStorageDirectory().toString();
		}
	}

	/**
	 * 认证账号
	 */
	private void authenticateAccount(String test_account) {
		if (!isInit) {
			server.auth(key, sign, test_account, new OcrBackAuth() {

				@Override
				public void onBack(int code, String msg) {
					// On code 0, isInit is read again from the server, and a toast is shown if the
					// server is still not authenticated. A non-zero code changes nothing.
					if (code == 0) {
						isInit = server.isAuth();// isAuth() 为true 代表验证通过；为false 代表验证失败
						if (!isInit) {
							Toast.makeText(Register_V3_7_Activity.this, "网络忙请稍后再试", Toast.LENGTH_SHORT).show();

						}
					}

				}
			});
		}
	}

	/**
	 * 获得名片的数据
	 */
	private void getCardData() {
		server.getDataWithUUID(new String[] { uuid }, new OcrBackCards() {

			@Override
			public void onBack(int code, String msg, OcrCard[] cards) {

				if (code == 0) {
					// 识别成功后可以使用cards了
					if (cards.length > 0) {
						// 显示名，
						String name = cards[0].name;
						// 手机号1
						String mobile1 = cards[0].mobile1;
						// 手机号2
						String mobile2 = cards[0].mobile2;
						// 地址
						String address = cards[0].address;
						// 公司
						String cname = cards[0].cname;
						// 职位
						String duty = cards[0].duty;
						// 邮箱
						String email = cards[0].email;
						// 传真
						String fax = cards[0].fax;
						// 固定电话1
						String tel1 = cards[0].tel1;
						// 网址
						String website = cards[0].website;
						String fields = cards[0].fields;
						// A fields value of "100" sets isUpload at once. Every other result,
						// including no cards or an error code, sets it after a 5000 ms delay.
						if (fields.equals("100")) {
							mHandler.obtainMessage(400).sendToTarget();
						} else {
							// 延时5S发送
							mHandler.sendMessageDelayed(mHandler.obtainMessage(500), 5000);
						}
					} else {
						// 延时5S发送
						mHandler.sendMessageDelayed(mHandler.obtainMessage(500), 5000);
					}
				} else {// 请求非0，联网错误或者其他错误码

					mHandler.sendMessageDelayed(mHandler.obtainMessage(500), 5000);
				}
			}
		});
	}

	/**
	 * 拍照
	 */
	private void takepic_1() {
		server.setUploadListener(new OcrBackUpload() {

			@Override
			public void onBack(int code, String msg, String uuid, int imageStatus) {
				// code 0 成功 其他 失败
				// msg 失败时错误信息
				switch (imageStatus) {
				// Both success statuses store the uuid and load the card image. Other statuses are
				// ignored, and code is not checked.
				case 0:// 上传成功,文件存在
				case 1:// 上传成功,文件不存在
					// The callback parameter uuid hides the field, so the field has to be named
					// through the outer instance.
					Register_V3_7_Activity.this.uuid = uuid;
					saveCard();// 获取名片的图片
					break;
				}
			}
		});
		Intent intent = new Intent(Register_V3_7_Activity.this, OcrActivityCamera.class);
		// Request code 201 is the one onActivityResult looks for.
		startActivityForResult(intent, 201);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so the animation also runs when the camera is cancelled.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 201:
			// Posting to iv waits until it has been laid out, so getWidth and getHeight give real
			// sizes. The bar starts 20 px narrower than the image.
			iv.post(new Runnable() {
				@Override
				public void run() {
					mHandler.obtainMessage(200, (iv.getWidth() - 20), iv.getHeight()).sendToTarget();
				}
			});

			break;

		default:
			break;
		}
	}

	/**
	 * 获取名片图片并显示
	 */
	private void saveCard() {
		// 通过回调得到名片图片
		server.getCardImage(uuid, new OcrBackPicture() {
			@Override
			public void onBack(File imageFile) {
				// A null file leaves the current image unchanged.
				if (imageFile != null) {
					// 名片图片存储路径 imageFile
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 halves the width and height, so the bitmap holds about a
					// quarter of the pixels.
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeFile(imageFile.getPath(), options);
					iv.setImageBitmap(bm);
				}
			}
		});
	}

	/**
	 * 压缩图片大小到350k以下
	 */
	private ByteArrayInputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The first pass uses quality 100. Because options is lowered before each retry, the
		// retries use 80, 70 and so on down to 10, and the loop stops when it would reach 0.
		int options = 90;
		// The size is measured in whole kilobytes, so up to 350*1024+1023 bytes still counts as
		// small enough.
		while (baos.toByteArray().length / 1024 > 350) {
			options -= 10;
			if (options <= 0) {
				break;
			}
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}

		return new ByteArrayInputStream(baos.toByteArray());
	}

}
