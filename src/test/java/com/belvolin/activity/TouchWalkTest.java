/*
 * Drives the app by touch from the login screen through registration, password recovery and login,
 * then through the main screen's menu rows, tabs and dialog, checking each screen on the way. tap
 * and tapRow send a down and up pair at a view's middle through the window's decor view, then let
 * the main looper run so clicks and launches take effect. check walks a view tree: each visible
 * control and each non-empty text must have a size and fit the root, and each non-list control
 * must take a press at its middle. Problems collect in the shared faults list rather than failing
 * at once, and the final assertion reports them all.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The way in from the start, by touch, on a phone of 360 x 740 dp: every control on it has a size, lies on the screen and takes the touch. */
@RunWith(IbuTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TouchWalkTest {

    /**
     * Shared by every helper; fault() adds only messages not yet present, so a control seen on
     * several screens is reported once.
     */
    private static final java.util.List<String> faults = new java.util.ArrayList<>();

    @Test
    public void everyControlFromTheLoginScreenOnIsReachedByATouch() throws Exception {
        ShellJobsTest.bindChatService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen is checked only once the code view is visible, so that view is part of
        // the walk.
        TestEnv.until(() -> login.findViewById(R.id.authCodeView).getVisibility() == View.VISIBLE);
        check(login);
        tap(login, login.findViewById(R.id.registertextview));
        // started() takes the recorded launch off the queue, so the next call sees the following
        // launch and not this one.
        assertEquals(com.brinevo.ibu.login_Register.Register_V3_1_Activity.class.getName(), started(login));
        // The tap only records an intent, so the target screen is built on its own to be checked.
        check(Robolectric.buildActivity(com.brinevo.ibu.login_Register.Register_V3_1_Activity.class).setup().get());
        tap(login, login.findViewById(R.id.btn_login_get_password));
        assertEquals(IBUFindPasswordAcitvity.class.getName(), started(login));
        check(Robolectric.buildActivity(IBUFindPasswordAcitvity.class).setup().get());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Object service = org.robolectric.util.ReflectionHelpers.getField(again, "loginService");
        // Waits until the login service's authCode field is no longer the empty string before that
        // value is typed into the code field.
        TestEnv.until(() -> !"".equals(org.robolectric.util.ReflectionHelpers.getField(service, "authCode")));
        type(again, R.id.userName, "13800000003");
        type(again, R.id.password, "123456");
        type(again, R.id.authCodeEditText, org.robolectric.util.ReflectionHelpers.getField(service, "authCode"));
        tap(again, again.findViewById(R.id.loginButton));
        // The login result arrives asynchronously, so the test waits until a launch is recorded.
        TestEnv.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(IBUMainActivity.class.getName(), started(again));

        IBUMainActivity main = Robolectric.buildActivity(IBUMainActivity.class).setup().get();
        // The menu list is taken once and used for both tapRow calls.
        ListView menu = ((IBUMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        check(main);
        tapRow(main, menu, 0);
        for (int tab : new int[] {R.id.ll_ibu_main_contact, R.id.ll_ibu_main_found, R.id.ll_ibu_main_setting}) {
            tap(main, main.findViewById(tab));
            check(main);
        }
        tap(main, main.findViewById(R.id.ibu_main_my_out));
        // The dialog's window has its own decor view, apart from the activity's, so it is walked
        // directly and then dismissed.
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().dismiss();
        tap(main, main.findViewById(R.id.ll_ibu_main_work));
        check(main);
        tap(main, main.findViewById(R.id.ibu_main_work_btnback));
        tapRow(main, menu, 6);
        // A wrong fragment in content_frame is recorded as a fault, so the walk goes on to the
        // final check.
        fault(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof com.belvolin.customer.IBUCustomerFragment,
                "the menu's customer row does not open the customers");
        check(main);
        // The joined list is empty only when no fault was recorded; otherwise the failure shows
        // every fault, one per line.
        assertEquals("", String.join("\n", faults));
    }

    private static String started(Activity a) {
        // With nothing launched, getNextStartedActivity gives null and this line throws, failing
        // the test here.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity a, int id, String text) {
        // The field is tapped first, as a user would focus it; the text is then set whole, not key
        // by key.
        tap(a, a.findViewById(id));
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A whole touch, down and up, at the middle of the view, as a finger gives it. */
    private static void tap(Activity a, View v) {
        // A null view comes from tapRow when the row is not laid out and is named "a row"; the tap
        // is skipped after the fault is recorded.
        if (v == null || !v.isShown()) {
            fault(false, (v == null ? "a row" : name(v)) + " is not shown in " + a.getClass().getSimpleName());
            return;
        }
        // onScreen may scroll v into view, so its middle is read only afterwards.
        onScreen(a.getWindow().getDecorView(), v);
        float[] at = middle(v);
        touch(a.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at);
        touch(a.getWindow().getDecorView(), MotionEvent.ACTION_UP, at);
        // Looper time lets the click that View posts after the up event run, along with anything
        // it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Scrolls the list to the row, as a swipe does, and taps it. */
    private static void tapRow(Activity a, ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible row: position 6 with row 2 first visible is
        // child 4; a row not laid out gives null.
        tap(a, list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Each control (a clickable view with an id, a field, a list) and each text shown has a size and lies on the screen; each control takes a touch at its middle. */
    private static void check(Activity a) {
        check(a.getWindow().getDecorView());
    }

    private static void check(View root) {
        // Pending layout and posted work run first, so sizes and positions are current.
        shadowOf(Looper.getMainLooper()).idle();
        check(root, root);
    }

    private static void check(View root, View v) {
        // Hidden or gone views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A control is a view with an id that is clickable or is a list; a clickable view without
        // an id is not checked as one.
        boolean control = v.getId() != View.NO_ID && (v.isClickable() || v instanceof AdapterView);
        if (control || v instanceof TextView && ((TextView) v).getText().length() > 0) {
            onScreen(root, v);
        }
        if (control && !(v instanceof AdapterView)) {
            float[] at = middle(v);
            touch(root, MotionEvent.ACTION_DOWN, at);
            // Waiting past the tap timeout lets a view inside a scrolling container show its
            // pressed state; the cancel that follows keeps the check from clicking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
            boolean pressed = pressed(v);
            touch(root, MotionEvent.ACTION_CANCEL, at);
            fault(pressed, name(v) + " is not reached by a touch at its middle");
        }
        // Rows of lists are not walked here; tapRow reaches them.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(root, ((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Records a fault unless the view has a size and, scrolled to where its scroll view shows it, lies on the screen. */
    private static void onScreen(View root, View v) {
        fault(v.getWidth() > 0 && v.getHeight() > 0, name(v) + " is 0 px");
        // Only the nearest scroll view matters: requestRectangleOnScreen with immediate set
        // scrolls every ancestor that can, before the position is read.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView) {
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A view must fit wholly in the root: at x 300 with width 100 in a root 360 wide it ends
        // at 400 and is reported.
        fault(at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight(),
                name(v) + " lies off the screen at " + at[0] + "," + at[1]);
    }

    /** The view or, where it holds others, one of them has the finger. */
    private static boolean pressed(View v) {
        if (v.isPressed()) {
            return true;
        }
        // A control whose child takes the press still counts as reached.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (pressed(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void fault(boolean ok, String fault) {
        if (!ok && !faults.contains(fault)) {
            faults.add(fault);
        }
    }

    private static float[] middle(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates equal the decor view's own, so they can be sent to it as is: at
        // 40,100 with size 200 x 48 the middle is 140,124.
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void touch(View root, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and recycle returns the event to the pool once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String name(View v) {
        // Views are named by resource entry, else by their quoted text, else as "a row", and the
        // view and context classes are added.
        String id = v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId())
                : v instanceof TextView ? "'" + ((TextView) v).getText() + "'" : "a row";
        return id + " (" + v.getClass().getSimpleName() + " in "
                + v.getContext().getClass().getSimpleName() + ")";
    }
}
