/*
 * Sets up an unlock gesture by having the user draw a pattern twice. The first drawing is stored
 * in mPsw1 as a string. The second drawing is compared with it. On a match, the pattern is saved
 * through LockPatternUtils, Config.isPic is set, and the screen finishes with RESULT_OK. On a
 * mismatch, both strings are reset and the view shows the wrong state. A delayed handler message
 * clears the drawing in each case. Cancel removes any saved lock before leaving.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.LockPatternUtils;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.LockPatternView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBULockSetting1Activity extends BaseActivity {
  private ImageButton mImageButtonBack;
  private TextView mTextViewName;
  
  private CircularImageView mHead;
  
  private DisplayImageOptions options;
  private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
  private ImageLoader imageLoader = ImageLoader.getInstance();

  private MyWallUntil mWallUntil;

  private LockPatternView mLockPatternView;

  private LockPatternUtils mLockPatternUtils;

  private Button mButtonCancel;

  private TextView mTextViewTips;

  /**
   * These are static, so they outlive this activity. They are cleared in onCreate so each opening
   * of the screen starts from the first pattern.
   */
  private static String mPsw1 = "";
  private static String mPsw2 = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ibu_locksetting1);
    mPsw1 = "";
    mPsw2 = "";
    initView();
    initData();
  }

  void initView() {
    mImageButtonBack = (ImageButton) findViewById(R.id.ibu_lock_setting_btnback);
    mHead = (CircularImageView) findViewById(R.id.civ_lock_setting1_avatar);
    
    mTextViewName = (TextView) findViewById(R.id.tv_lock_username);
    mLockPatternView = (LockPatternView) findViewById(R.id.lpv_lock_setting1);
    mButtonCancel = (Button) findViewById(R.id.btn_lock_cancel);
    mTextViewTips = (TextView) findViewById(R.id.tv_tips);
  }

  void initData() {
    // The default head image stands in while loading, for an empty URI and on failure; images are
    // cached in memory and on disk.
    options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_head)
        .showImageForEmptyUri(R.drawable.default_head)
        .showImageOnFail(R.drawable.default_head).cacheInMemory(true)
        .cacheOnDisk(true).build();

    mLockPatternUtils = new LockPatternUtils(this);

    mImageButtonBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        finish();
      }
    });

    mTextViewName.setText(Config.EMPLOYEENAME);

    mLockPatternView
        .setOnPatternListener(new LockPatternView.OnPatternListener() {

          @Override
          public void onPatternStart() {

          }

          @Override
          public void onPatternDetected(List<LockPatternView.Cell> pattern) {

            // An empty mPsw1 marks the first drawing. A non-null pattern never encodes to "": even
            // an empty list gives "[]".
            if (mPsw1.equals("")) {
              mPsw1 = patternToString(pattern);
              mTextViewTips.setText("请再次滑动手势设置");

              Message msg = new Message();
              msg.what = 1;
              // The delay leaves the drawing visible for 500 ms before the view is cleared.
              mHandler.sendMessageDelayed(msg, 500);
            } else {
              mPsw2 = patternToString(pattern);
              // The patterns match only if they have the same cells in the same order. For
              // example, "[0, 4, 8]" does not match "[8, 4, 0]".
              if (mPsw1.equals(mPsw2)) {
                mLockPatternUtils.saveLockPattern(pattern);
                Toast.makeText(IBULockSetting1Activity.this, "密码设置成功",
                    Toast.LENGTH_SHORT).show();

                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessageDelayed(msg, 500);

                // IBUMainBaseActivity.onStop reads this flag and sets Config.isLock to false when
                // it is true.
                Config.isPic = true;
                Intent intent = new Intent();
                intent.setClass(IBULockSetting1Activity.this,
                    IBUMyDetailActivity.class);
                setResult(RESULT_OK, intent);
                finish();
              } else {
                // Clearing both strings makes the next drawing count as the first again.
                mPsw1 = "";
                mPsw2 = "";
                mTextViewTips.setText("请滑动手势设置");
                Toast.makeText(IBULockSetting1Activity.this,
                    "2次密码不一样，请重新设置密码!!!", Toast.LENGTH_SHORT).show();

                mLockPatternView
                    .setDisplayMode(LockPatternView.DisplayMode.Wrong);

                Message msg = new Message();
                msg.what = 1;
                // A longer 2000 ms delay keeps the wrong-state drawing on screen before it is
                // cleared.
                mHandler.sendMessageDelayed(msg, 2000);

              }
            }
          }

          @Override
          public void onPatternCleared() {

          }

          @Override
          public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

          }
        });

    mButtonCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Cancel removes the stored lock instead of just leaving the screen.
        mLockPatternUtils.clearLock();
        finish();
      }
    });
  }

  private Handler mHandler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
      case 1:
        mLockPatternView.clearPattern();
        break;
      }
      // Returning false lets Handler's own handleMessage run after this callback.
      return false;
    }
  });

  /**
   * Encodes each cell as row*3+column, which assumes three columns. For example, cells (0,0),
   * (1,1), (2,2) become the bytes 0, 4, 8 and the string "[0, 4, 8]". A null pattern gives "".
   */
  public String patternToString(List<LockPatternView.Cell> pattern) {
    if (pattern == null) {
      return "";
    }
    final int patternSize = pattern.size();

    byte[] res = new byte[patternSize];
    for (int i = 0; i < patternSize; i++) {
      LockPatternView.Cell cell = pattern.get(i);
      res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
    }
    return Arrays.toString(res);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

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
