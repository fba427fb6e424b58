/*
 * Serves as the base for sliding-menu screens and guards the session. On creation it sends the
 * user to the login screen when the stored credentials are missing. On restart it opens the unlock
 * screen when a lock is due and a pattern is stored, then logs back in to the XMPP service. On
 * stop, once no process of the app is in the foreground, it sets Config.isLock from Config.isPic
 * and disconnects. It also keeps the shared foreground counter and pairs the analytics pause and
 * resume calls.
 */
package com.belvolin.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvolin.AppData;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.LockPatternUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class IBUMainBaseActivity extends SlidingFragmentActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Redirects when there is no username, or when the login flag is "1" and the session id or
    // IMEI is missing. finish does not return early, so the lock utility is still created below.
    if (Config.USERNAME == null
        || (BaseApplication.getIslogin().equals("1") && (Config.SESSIONID == null
            || Config.IMEI == null || "V3R51A1P1" == null))) {
      Intent intent = new Intent();
      intent.setClass(IBUMainBaseActivity.this, LoginActivity.class);
      startActivity(intent);
      finish();
    }

    mLockPatternUtils = new LockPatternUtils(this);
  }

  private LockPatternUtils mLockPatternUtils;
  private String mLockPaternString;

  @Override
  protected void onRestart() {
    super.onRestart();

    // An empty string means no pattern has been saved.
    mLockPaternString = mLockPatternUtils.getLockPaternString();

    // The unlock screen appears only for a signed-in user whose lock was armed by onStop and who
    // has a saved pattern.
    if (Config.USERNAME != null && !Config.USERNAME.equals("")
        && Config.isLock && !mLockPaternString.equals("")) {
      Intent intent = new Intent();
      intent.setClass(IBUMainBaseActivity.this, IBUUnlockActivity.class);
      startActivity(intent);
    }

    XMPPService.getInstance(this).Login();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (AppData.foregroundFlag <= 0) {
      Intent friendsIntent = new Intent("DownLoadsMyFriends");
      sendBroadcast(friendsIntent);// 下载好友列表
      Intent workmatesIntent = new Intent("DownLoadWorkmates");
      sendBroadcast(workmatesIntent);// 下载同事列表
    }
    AppData.foregroundFlag++;
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Lock handling applies only when the whole app has left the foreground, not on moves between
    // screens. isLock becomes the inverse of isPic, so a stop right after a pattern was saved does
    // not arm the lock.
    if (!isAppOnForeground()) {
      if (!Config.isPic) {
        Config.isLock = true;
      } else {
        Config.isLock = false;
      }
      XMPPService.getInstance(this).disconnect();
    }
    
    if (AppData.foregroundFlag > 0) {
      AppData.foregroundFlag--;
    }
  }

  /**
   * Looks for a running process whose name equals the package name and whose importance is
   * foreground; a null process list yields false.
   */
  public boolean isAppOnForeground() {
    boolean isForeground = false;
    ActivityManager activityManager = (ActivityManager) getApplicationContext()
        .getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = getApplicationContext().getPackageName();
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
        .getRunningAppProcesses();
    if (appProcesses == null)
      return isForeground;
    
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(packageName)
          && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        isForeground = true;
        break;
      }
    }
    
    return isForeground;

  }

  @Override
  protected void onPause() {
    super.onPause();

    // The analytics pause and resume calls are paired across the screen's pause and resume.
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    MobclickAgent.onResume(this);
  }
}
