package com.garratia.ibu.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinevo.ibu.menuview.Flow;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Steps shared by the sales and approval job tests: the main shell's menu, pickers, list rows. */
public final class SalesFlow {

    public static FragmentActivity main;

    public static String unique(String prefix) {
        return Flow.unique(prefix);
    }

    /** Logs the user in and shows the page as the side menu of the main shell does (a new fragment); returns it. */
    public static <F extends Fragment> F menu(String user, F page) throws Exception {
        LoginTest.logIn(user);
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        main = c.get();
        screens.put(main, c);
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return page;
    }

    /** Opens the screen of the given type that was started (screens started before it, e.g. on leaving, are passed over). */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && !type.getName().equals(i.getComponent().getClassName()));
        if (i == null) throw new AssertionError(type.getSimpleName() + " was not started");
        ActivityController<T> c = Robolectric.buildActivity(type, parcelled(i)).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The intent as another process gets it (extras copied, not shared). */
    public static Intent parcelled(Intent i) {
        return i == null ? null : Flow.parcelled(i);
    }

    static final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

    /** The user comes back to a screen opened by open(): it pauses and resumes. */
    public static void back(Activity a) {
        screens.get(a).pause().resume();
    }

    /** Waits for the screen to close; a timeout tells the last message it showed. */
    public static void finished(Activity a) throws Exception {
        try {
            TestEnv.until(a::isFinishing);
        } catch (AssertionError e) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            throw new AssertionError(a.getClass().getSimpleName() + " still open, last toast: " + ShadowToast.getTextOfLatestToast()
                    + ", a dialog still showing: " + (d != null && d.isShowing()));
        }
    }

    /** The screen's own progress dialog is closed (its request answered). */
    public static void loaded(Object screen) throws Exception {
        TestEnv.until(() -> ReflectionHelpers.getField(screen, "pbDialog") == null);
    }

    /** A finger lifted on a field (the pickers open on ACTION_UP). */
    public static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /** Runs a picker opened for a result and hands its answer back to the caller (matched by the picker's own intent). */
    public static void answer(Activity caller, Activity picker) throws Exception {
        Flow.answer(caller, picker);
    }

    /** Clicks the list row whose view shows the given text, once the list's reply has put it there. */
    public static void clickRow(ListView list, String text) throws Exception {
        TestEnv.until(() -> list.getAdapter() != null && listShows(list, text));
        Flow.clickRow(list, text);
    }

    /** The row showing key also shows text. */
    public static boolean rowShows(ListView list, String key, String text) {
        return Flow.rowShows(list, key, text);
    }

    public static boolean listShows(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (shows(a.getView(i, null, list), text)) return true;
        return false;
    }

    public static boolean shows(View v, String text) {
        return Flow.shows(v, text);
    }

    public static void type(Activity a, int id, String text) {
        Flow.type(a, id, text);
    }

    /**
     * Fills the project / sales chance form: name and description typed, customer and contact as their pickers
     * return them, goods picked in the goods picker with a count each; saves and waits for the answer.
     */
    public static void fillProject(ProjectRecordAddActivity add, String name, String customerId, String customerName,
                                   int[] counts) throws Exception {
        type(add, R.id.proname, name);
        type(add, R.id.prodescribe, name + "的描述");
        touch(add.findViewById(R.id.cliname), MotionEvent.ACTION_UP);
        Intent pick = new Intent();
        pick.putExtra("customerId", customerId);
        pick.putExtra("customerName", customerName);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        touch(add.findViewById(R.id.contacts), MotionEvent.ACTION_UP);
        Intent contacts = new Intent();
        contacts.putStringArrayListExtra("contactIds", new ArrayList<String>(Arrays.asList("c" + customerId)));
        contacts.putStringArrayListExtra("contactNames", new ArrayList<String>(Arrays.asList(customerName + "联系人")));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, contacts);
        touch(add.findViewById(R.id.addgoods), MotionEvent.ACTION_UP);
        GoodsChooseActivity goods = open(add, GoodsChooseActivity.class);
        loaded(goods);
        ListView gl = (ListView) goods.findViewById(R.id.listView);
        String[] names = { "激光打印机", "硒鼓", "碎纸机" };
        for (int i = 0; i < counts.length; i++) clickRow(gl, names[i]);
        goods.findViewById(R.id.rightImage).performClick();
        TestEnv.until(goods::isFinishing);
        Intent started = new Intent(add, GoodsChooseActivity.class);
        shadowOf(add).receiveResult(started, shadowOf(goods).getResultCode(), parcelled(shadowOf(goods).getResultIntent()));
        ListView rows = (ListView) add.findViewById(R.id.goodslistView);
        TestEnv.until(() -> rows.getAdapter().getCount() == counts.length);
        TestEnv.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows.getChildCount() == counts.length;
        });
        for (int i = 0; i < counts.length; i++)
            ((EditText) rows.getChildAt(i).findViewById(R.id.count)).setText(String.valueOf(counts[i]));
        add.findViewById(R.id.money).requestFocus();
    }

    public static void save(ProjectRecordAddActivity add) {
        View save = add.findViewById(R.id.rightImage);
        touch(save, MotionEvent.ACTION_DOWN);
        touch(save, MotionEvent.ACTION_UP);
    }
}
