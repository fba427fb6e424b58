/*
 * Shows a lock screen with the user's avatar and name and checks each drawn pattern against the
 * stored one through LockPatternUtils. A match clears Config.isLock and finishes the screen. A
 * miss takes one of five tries from the times counter, marks the pattern wrong and posts a delayed
 * message. The handler then clears the pattern and, once no tries are left, shows a dialog that
 * sends the user back to login. Both buttons and that dialog blank Config.USERNAME, start
 * LoginActivity, stop the XMPP service, destroy the main fragment instance and call
 * ExitApplication's exit.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.fragment.IBUNewMainFragment;
import com.velvilia.xmpp.XMPPService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.LockPatternUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.LockPatternView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUUnlockActivity extends BaseActivity {

	private LockPatternView mLockPatternView;
	private Button mButtonAnthor;
	private Button mButtonForget;
	private LockPatternUtils mLockPatternUtils;
	private CircularImageView mHead;
	private TextView mTextViewName;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Remaining unlock attempts. It goes down only on a miss, and at zero every further pattern is
	 * ignored while the handler brings up the relogin dialog.
	 */
	private int times = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_unlock);
		// initView must run first, since initData sets images, text and listeners on the views it
		// looks up.
		initView();
		initData();

	}

	void initView() {
		mHead = (CircularImageView) findViewById(R.id.civ_unlock_avatar);
		mTextViewName = (TextView) findViewById(R.id.tv_unlock_username);
		mLockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		mButtonAnthor = (Button) findViewById(R.id.btn_unlock_anthor);
		mButtonForget = (Button) findViewById(R.id.btn_unlock_forget);

	}

	void initData() {
		// The default head image is shown while loading, for an empty URI and on failure; loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).build();

		mLockPatternUtils = new LockPatternUtils(this);

		// 加载头像
		String mAccount = Config.USERNAME;
		// For account "abc" the path is HEAD_ICON_DOWNLOADPATH followed by "abc.jpg". If that file
		// is missing, MyFriendUntil.getHeadUrl is called for the account; if it exists, the path
		// gets the "file:/" prefix.
		String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount + ".jpg";
		File file = new File(mLogoUrl);
		if (!file.exists()) {
			MyFriendUntil.getHeadUrl(mAccount);
		} else {
			mLogoUrl = "file:/" + mLogoUrl;
		}

		// A non-empty EMPLOYEEIMAGE is loaded by ImageLoader. Otherwise the gender code picks the
		// avatar: "0" gives woman and "1" gives man, and any other value leaves the layout's
		// image.
		if (!Config.EMPLOYEEIMAGE.equals("")) {
			imageLoader.displayImage(Config.EMPLOYEEIMAGE, mHead, options,
					animateFirstListener);
		} else {
			if (Config.EMPLOYEESEX.equals("0")) {
				mHead.setImageResource(R.drawable.woman);
			} else if (Config.EMPLOYEESEX.equals("1")) {
				mHead.setImageResource(R.drawable.man);
			}
		}
		// 加载用户名
		mTextViewName.setText(Config.EMPLOYEENAME);

		mLockPatternView
				.setOnPatternListener(new LockPatternView.OnPatternListener() {

					@Override
					public void onPatternStart() {

					}

					@Override
					public void onPatternCleared() {

					}

					@Override
					public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
					}

					@Override
					public void onPatternDetected(List<LockPatternView.Cell> pattern) {

						if (times <= 0) {
							return;
						}
						// A result of 1 means a match and 0 a miss. Any other value leaves the
						// counter and the view unchanged.
						int result = mLockPatternUtils.checkPattern(pattern);

						if (result == 1) {
							mLockPatternView.clearPattern();
							Config.isLock = false;
							finish();
						} else if (result == 0 && !isFinishing()) {
							// Worked case: the first miss gives times 4 and a toast saying 4
							// chances remain. The fifth miss gives times 0 and no toast, and two
							// seconds later the handler sees zero and calls editEmail.
							times--;
							if (times > 0) {
								Toast.makeText(IBUUnlockActivity.this,
										"密码错误,你还有" + times + "机会",
										Toast.LENGTH_LONG).show();
							}
							mLockPatternView
									.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							// The 2000 ms delay keeps the Wrong mode visible for two seconds
							// before the handler clears the pattern. Only the latest miss keeps its
							// message, so the relogin dialog comes once.
							mHandler.removeMessages(1);
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessageDelayed(msg, 2000);
						}
					}
				});

		mButtonAnthor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the forget button, this passes a logout flag to LoginActivity and keeps
				// the stored lock pattern.
				Config.USERNAME = "";

				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("logout", true);
				mIntent.putExtras(mBundle);
				mIntent.setClass(IBUUnlockActivity.this, LoginActivity.class);
				startActivity(mIntent);
				XMPPService.getInstance(IBUUnlockActivity.this).stopService();
				IBUNewMainFragment.destroyInstance();
				ExitApplication.getInstance().exit();

			}
		});

		mButtonForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Config.USERNAME = "";
				// The stored lock is cleared before leaving, and LoginActivity gets type 1 instead
				// of the logout flag.
				mLockPatternUtils.clearLock();
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("type", 1);
				mIntent.putExtras(mBundle);
				mIntent.setClass(IBUUnlockActivity.this, LoginActivity.class);
				startActivity(mIntent);
				XMPPService.getInstance(IBUUnlockActivity.this).stopService();
				IBUNewMainFragment.destroyInstance();
				ExitApplication.getInstance().exit();

			}
		});
	}

	/**
	 * The dialog's OK button runs the same logout sequence as the other-account button, with the
	 * logout flag set.
	 */
	public void editEmail() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("超过解锁限制次数，请重新登录")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Config.USERNAME = "";
								Intent mIntent = new Intent();
								mIntent.setClass(IBUUnlockActivity.this,
										LoginActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putBoolean("logout", true);
								mIntent.putExtras(mBundle);
								startActivity(mIntent);
								XMPPService.getInstance(
										IBUUnlockActivity.this).stopService();
								IBUNewMainFragment.destroyInstance();
								ExitApplication.getInstance().exit();
							}
						}).create().show();
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 * Returning false lets Handler's own handleMessage run after this callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLockPatternView.clearPattern();
				// times is zero only after the fifth miss, so earlier misses just clear the
				// pattern.
				if (times == 0) {
					editEmail();
				}
				break;
			}

			return false;
		}
	});

	/**
	 * Passed to displayImage. Its completion callback is overridden with an empty body.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
	}

}
