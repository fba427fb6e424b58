package com.brinevo.ibu.menuview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMenuFragment;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps shared by the OA, order and billing job tests: the main shell's menu, started screens, list rows. */
public final class Flow {

    public static IBUMainActivity main;
    static org.robolectric.android.controller.ActivityController<IBUMainActivity> shell;

    public static String unique(String prefix) {
        return prefix + (System.nanoTime() / 1000 % 10000000);
    }

    /** Logs the user in, opens the main shell and taps the side-menu row; returns the page it shows. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F menu(String user, int row, Class<F> type) throws Exception {
        // each test is a fresh app process: its start binds a chat client of its own, not the last test's
        com.velvilia.xmpp.XMPPService.releaseInstance();
        com.velvilia.xmpp.XMPPService.getInstance(RuntimeEnvironment.getApplication()).startService();
        if (shell != null && shell.get().getApplication() == RuntimeEnvironment.getApplication()) {
            // the last user's main shell is closed before the next one logs in; as on a device, what it left registered goes with it
            android.content.Context base = shell.get().getBaseContext();
            shell.pause().stop().destroy();
            for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
                if (w.context == base) RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
        }
        LoginTest.logIn(user);
        bindChatService();
        shell = Robolectric.buildActivity(IBUMainActivity.class).setup();
        main = shell.get();
        long looked = System.currentTimeMillis() + 1500; // the user sees the home page (and its start-up news) before opening the menu
        TestEnv.until(() -> System.currentTimeMillis() > looked);
        IBUMenuFragment menu = (IBUMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // news already on its way reaches the home page first; the page then changes at once (as a device drops news for a page it has left)
        shadowOf(android.os.Looper.getMainLooper()).idle();
        menu.getListView().performItemClick(null, row, row);
        main.getSupportFragmentManager().executePendingTransactions();
        TestEnv.until(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return (F) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Delivers the app's own chat service binding as a device does (the XMPP server itself may be absent). */
    static void bindChatService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.os.IBinder binder = Robolectric.setupService(com.beem.project.beem.BeemService.class).onBind(null);
        for (android.content.ServiceConnection c : shadowOf(app).getBoundServiceConnections())
            c.onServiceConnected(new android.content.ComponentName(app, com.beem.project.beem.BeemService.class), binder);
    }

    /** Opens the screen of the given type that the given one started (with the intent it built); others it started are passed over. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
            if (i == null) throw new AssertionError("expected " + type.getSimpleName());
        } while (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(type, parcelled(i)).setup().get();
    }

    /** The screen opened for a result finishes; its answer goes back to the caller. */
    public static void answer(Activity caller, Activity opened) throws Exception {
        TestEnv.until(opened::isFinishing);
        Intent result = shadowOf(opened).getResultIntent();
        shadowOf(caller).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), result == null ? null : parcelled(result));
    }

    /** An intent as the other screen receives it on a device: written to a parcel and read back (no shared objects). */
    public static Intent parcelled(Intent i) {
        android.os.Parcel p = android.os.Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void clickRow(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (shows(v, text)) {
                list.performItemClick(v, i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row showing key also shows text. */
    public static boolean rowShows(ListView list, String key, String text) {
        ListAdapter a = list.getAdapter();
        if (a == null) return false;
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (shows(v, key) && shows(v, text)) return true;
        }
        return false;
    }

    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
