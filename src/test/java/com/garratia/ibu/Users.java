package com.garratia.ibu;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;

import org.robolectric.RuntimeEnvironment;

/** Accounts and screens shared by the start-up and profile tests. */
public final class Users {

    /** Registers a personal account the way the phone registration does (code by SMS). */
    public static void registerPersonal(String phone, String pw) throws Exception {
        String acc = "{\"account\":\"" + phone + "\"";
        NetUtil.NewHttpPost(Config.IBU_PHONE_VALIDCODE, acc + "}", "", 10086);
        NetUtil.NewHttpPost(Config.IBU_REGISTER, acc + ",\"passwd\":\"" + pw + "\",\"validateCode\":\"" + SmsOutbox.codeFor(phone) + "\"}", "", 10086);
    }

    /** Logs in through the login screen and forgets the main shell it started (the tests open screens themselves). */
    public static void logIn(String phone) throws Exception {
        LoginTest.logIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Clicks the index-th clickable row of a UITableView. */
    public static void clickRow(ViewGroup table, int index) {
        for (int i = 0, n = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row.hasOnClickListeners() && n++ == index) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + index);
    }
}
