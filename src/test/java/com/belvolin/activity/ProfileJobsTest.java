/*
 * Drives the personal detail screen through Robolectric and checks that edits show up after a
 * save. A user is registered and logged in, each editable row is opened, a value is typed into the
 * edit screen and saved, and the test waits until the edit screen finishes and the detail screen's
 * view tree shows the new text. `edit` chains a row click on an already set-up detail screen to
 * building whatever activity that click queued. `shows` walks the view tree to find the text.
 * Other checks read the static `Config` fields a save updates, the server's stored profile, the
 * toasts for rejected input and the stored wallpaper choice.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** PROFILE-1: edit my profile fields on my detail page (IBUMyDetailActivity); the page shows them after the DownLoadsMy reload. */
@RunWith(IbuTestRunner.class)
public class ProfileJobsTest {

    /** Whether the screen shows a text view with exactly this text. */
    static boolean shows(View v, String text) {
        // `EditText` is a `TextView` too, so it is excluded; otherwise a value still sitting in an
        // input field would count as shown before the page reloads.
        if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Depth-first search: the first match anywhere below ends the walk, and a leaf that is not
        // a matching plain `TextView` yields false.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the edit screen of a row, types the value and saves; returns the edit screen. */
    static Activity edit(IBUMyDetailActivity detail, int table, int row, String value) throws Exception {
        Users.clickRow(detail.findViewById(table), row);
        // The row click only queues an intent in the shadow application. The edit screen is then
        // built from that intent's class name, so whichever activity the row targets is the one
        // set up with the row's extras.
        Intent in = shadowOf(detail).getNextStartedActivity();
        final Activity e = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(in.getComponent().getClassName()), in).setup().get();
        ((EditText) e.findViewById(R.id.et_content)).setText(value);
        // Returns at once without waiting for the save's reply; callers poll for `isFinishing` or
        // for a toast.
        e.findViewById(R.id.btn_save).performClick();
        return e;
    }

    @Test
    public void editNameSignQqPhoneEmailShownAfterReload() throws Exception {
        String phone = SmsOutbox.newPhone();
        Users.registerPersonal(phone, "123456");
        Users.logIn(phone);
        final IBUMyDetailActivity detail = Robolectric.buildActivity(IBUMyDetailActivity.class).setup().get();
        // Each entry is {table view id as text, row index in that table, value}. Ids are kept as
        // strings only so that one `String` array holds all three fields, and they are parsed back
        // in the loop.
        String[][] edits = {
                {"" + R.id.utv_detail_function1, "1", "王小二"},
                {"" + R.id.utv_detail_function1, "2", "天天向上"},
                {"" + R.id.utv_detail_function2, "1", "778899"},
                {"" + R.id.utv_detail_function2, "2", "13612345678"},
                {"" + R.id.utv_detail_function2, "3", "xiaoer@example.com"},
        };
        for (final String[] e : edits) {
            final Activity screen = edit(detail, Integer.parseInt(e[0]), Integer.parseInt(e[1]), e[2]);
            // Waiting for both the finished edit screen and the new text on the detail page means
            // the next edit starts from a page that has already reloaded.
            TestEnv.until(() -> screen.isFinishing() && shows(detail.getWindow().getDecorView(), e[2]));
        }
        // The save also writes the static `Config` profile fields, so the first and last values
        // typed must be found there.
        assertEquals("王小二", Config.EMPLOYEENAME);
        assertEquals("xiaoer@example.com", Config.EMPLOYEEEMAIL);

        // Row 3 of the first table opens a single-choice dialog instead of an edit screen. Item 1
        // is picked and confirmed, and the wait needs both `Config.EMPLOYEESEX` at "1" and the
        // matching label on the page.
        Users.clickRow(detail.findViewById(R.id.utv_detail_function1), 3);
        android.app.AlertDialog sex = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        sex.getListView().performItemClick(sex.getListView().getChildAt(1), 1, 1);
        sex.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> "1".equals(Config.EMPLOYEESEX) && shows(detail.getWindow().getDecorView(), "男"));
        // Opening the dialog again and confirming without picking must only close it. The profile
        // is then fetched from the server by username, and the assertion expects sex still "1".
        Users.clickRow(detail.findViewById(R.id.utv_detail_function1), 3);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        String mine = com.garratia.ibu.common.util.NetUtil.HttpPost(Config.QUERY_PREVIEW_LIST_URL, "username=" + phone, 1001);
        assertEquals("1", new org.json.JSONObject(mine).getString("sex"));
    }

    @Test
    public void badPhoneBadEmailAndEnterpriseNameGiveTheirMessages() throws Exception {
        // A seeded enterprise account is used, so the name edit is refused with the
        // enterprise-name message.
        Users.logIn("13800000003");
        IBUMyDetailActivity detail = Robolectric.buildActivity(IBUMyDetailActivity.class).setup().get();
        edit(detail, R.id.utv_detail_function2, 2, "1234");
        // The phone and email format toasts are read right after the click, without polling, while
        // the name refusal is polled because it arrives later.
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        edit(detail, R.id.utv_detail_function2, 3, "xiaoer@");
        assertEquals("请输入真实的Email地址", ShadowToast.getTextOfLatestToast());
        edit(detail, R.id.utv_detail_function1, 1, "王大销售");
        TestEnv.until(() -> "企业版用户不可以修改名字".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chooseACoverAsWallpaper() throws Exception {
        Users.logIn("13800000003");
        IBUWallpaperActivity wall = Robolectric.buildActivity(IBUWallpaperActivity.class).setup().get();
        android.widget.GridView grid = wall.findViewById(R.id.ibu_wall_gv);
        // Position 2 is the third cover, so the stored wall id must be the third cover background
        // drawable.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        wall.findViewById(R.id.ibu_wall_set).performClick();
        assertTrue(wall.isFinishing());
        // Picking and confirming must close the screen and persist the choice, which `MyWallUntil`
        // reads back using the screen as its context.
        assertEquals(R.drawable.ibu_avatar_cover_bg_03, new com.garratia.ibu.common.util.MyWallUntil(wall).getWallID());
    }
}
