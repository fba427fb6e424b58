/*
 * Sets a gesture lock from the user's detail page, then checks that the main shell asks for it
 * after the app has gone to the background. draw turns cell numbers into touch events on a
 * LockPatternView, and the test uses it for the setting screen's two-step entry and the unlock
 * screen. The chat service connection is delivered by hand before the main shell starts, and the
 * process list is set to cached so the shell's restart reads the app as backgrounded.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** START-7: set a gesture lock from my detail page, then unlock the main shell with it after the app was in the background. */
@RunWith(IbuTestRunner.class)
public class GestureLockTest {

    /** Draws a pattern through the given cells (row*3+column) with one finger. */
    static void draw(LockPatternView v, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Aims at the centre of each cell: the view is split into sixths, and a cell sits at
            // odd sixths. For cell 7, column 7 % 3 = 1 gives x = width/6 × 3, the middle, and row
            // 7 / 3 = 2 gives y = height/6 × 5.
            float x = v.getWidth() / 6f * (2 * (cells[i] % 3) + 1), y = v.getHeight() / 6f * (2 * (cells[i] / 3) + 1);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event ends the stroke; every event shares the same time t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void setPatternThenUnlockAfterBackground() throws Exception {
        Users.logIn("13800000003");
        IBUMyDetailActivity detail = Robolectric.buildActivity(IBUMyDetailActivity.class).setup().get();
        // Row 1 of the fifth function row opens the lock setting screen.
        Users.clickRow(detail.findViewById(R.id.utv_detail_function5), 1);
        Intent toSet = shadowOf(detail).getNextStartedActivity();
        ActivityController<IBULockSetting1Activity> c = Robolectric.buildActivity(IBULockSetting1Activity.class, toSet).setup();
        LockPatternView set = c.get().findViewById(R.id.lpv_lock_setting1);
        draw(set, 0, 3, 6, 7);
        // A first pattern of four cells only asks for the same pattern again.
        assertEquals("请再次滑动手势设置", ((android.widget.TextView) c.get().findViewById(R.id.tv_tips)).getText().toString());
        draw(set, 0, 3, 6, 7, 8);
        // A second pattern that differs gives the mismatch toast.
        assertEquals("2次密码不一样，请重新设置密码!!!", ShadowToast.getTextOfLatestToast());
        // After a mismatch the setting starts over, so the same four-cell pattern has to be drawn
        // twice for the success toast.
        draw(set, 0, 3, 6, 7);
        draw(set, 0, 3, 6, 7);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        // The setting screen's result intent is handed back to the detail page as a successful
        // result.
        shadowOf(detail).receiveResult(toSet, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());

        // the device delivers the chat service binding the app asked for (the XMPP server itself may be absent)
        android.content.ServiceConnection chat = org.robolectric.util.ReflectionHelpers.getField(
                com.velvilia.xmpp.XMPPService.getInstance(RuntimeEnvironment.getApplication()), "_servConn");
        // The service connection is read out of the chat client by reflection and given the chat
        // service's binder.
        chat.onServiceConnected(new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.beem.project.beem.BeemService.class),
                Robolectric.setupService(com.beem.project.beem.BeemService.class).onBind(null));
        ActivityController<IBUMainActivity> main = Robolectric.buildActivity(IBUMainActivity.class).setup();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // A cached process importance makes the app look as if it is in the background when the
        // shell checks.
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(bg));
        // Clearing the queue means the next started activity can only come from the restart below.
        shadowOf(main.get()).clearNextStartedActivities();
        // Running the shell through a full stop and restart is what should bring up the unlock
        // screen.
        main.pause().stop().restart().start().resume();
        Intent toUnlock = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IBUUnlockActivity.class.getName(), toUnlock.getComponent().getClassName());

        IBUUnlockActivity unlock = Robolectric.buildActivity(IBUUnlockActivity.class, toUnlock).setup().get();
        LockPatternView lock = unlock.findViewById(R.id.lpv_lock);
        draw(lock, 0, 1, 2);
        // A wrong three-cell pattern costs one try, and the toast reports 4 left.
        assertEquals("密码错误,你还有4机会", ShadowToast.getTextOfLatestToast());
        TestEnv.until(() -> true);
        draw(lock, 0, 3, 6, 7);
        // The right pattern finishes the unlock screen and clears Config.isLock.
        assertTrue(unlock.isFinishing());
        assertFalse(Config.isLock);
    }
}
