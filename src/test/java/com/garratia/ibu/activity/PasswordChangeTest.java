/*
 * Exercises the change-password dialog, opened from a row of IBUMyDetailActivity or a button of
 * PersonInfoActivity. typePasswords fills the latest dialog's three fields and presses update, and
 * each attempt is judged by the toast it leaves. Rejections the screen makes locally appear at
 * once and are asserted directly, while server answers are polled with TestEnv.until. After a
 * successful change, LoginTest.typeLogin shows that the old password fails and the new one logs
 * in.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMyDetailActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** PROFILE-2: change my password in the dialogs of IBUMyDetailActivity and PersonInfoActivity. */
@RunWith(IbuTestRunner.class)
public class PasswordChangeTest {

    /**
     * Works on the most recently shown dialog, so the dialog must already be open. Repeated calls
     * reuse it while it stays open after an error.
     */
    static void typePasswords(String old, String pw, String pw2) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.oldpwd)).setText(old);
        ((EditText) d.findViewById(R.id.newpwd)).setText(pw);
        ((EditText) d.findViewById(R.id.affirmpwd)).setText(pw2);
        // A touch-up event is dispatched rather than a click, so it reaches a touch listener on
        // the button, which performClick would bypass.
        d.findViewById(R.id.update).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void changeOnMyDetailLogsOutAndNewPasswordLogsIn() throws Exception {
        String phone = SmsOutbox.newPhone();
        // A fresh account keeps the seeded accounts' passwords unchanged for other tests.
        Users.registerPersonal(phone, "123456");
        Users.logIn(phone);
        final IBUMyDetailActivity detail = Robolectric.buildActivity(IBUMyDetailActivity.class).setup().get();
        Users.clickRow(detail.findViewById(R.id.utv_detail_function5), 0);
        typePasswords("123455", "abcdef", "abcdef");
        // Three local rejections come in order: wrong old password, then a 3-character new
        // password outside the stated length range, then a confirmation that differs by one
        // letter.
        assertEquals("请输入正确原始密码", ShadowToast.getTextOfLatestToast());
        typePasswords("123456", "abc", "abc");
        assertEquals("新密码长度不能小于6位或长于16位", ShadowToast.getTextOfLatestToast());
        typePasswords("123456", "abcdef", "abcdeg");
        assertEquals("确认密码必须与新密码保持一致", ShadowToast.getTextOfLatestToast());
        // The valid change is only sent once the screen has loaded personMap. Typing it earlier
        // would race that load.
        TestEnv.until(() -> ReflectionHelpers.getField(detail, "personMap") != null);
        typePasswords("123456", "abcdef", "abcdef");
        TestEnv.until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent out = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        // The login screen is started with logout set, so the remembered login is dropped.
        assertTrue(out.getBooleanExtra("logout", false));

        // The old password must now give the wrong-password toast before the new one is tried.
        final LoginActivity old = LoginTest.typeLogin(phone, "123456", true);
        final String wrong = old.getString(R.string.login_remind_password);
        TestEnv.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        final LoginActivity login = LoginTest.typeLogin(phone, "abcdef", true);
        TestEnv.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(IBUMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newPasswordWithQuoteAmpersandAndPlusOnMyDetailLogsIn() throws Exception {
        String phone = SmsOutbox.newPhone();
        Users.registerPersonal(phone, "123456");
        Users.logIn(phone);
        final IBUMyDetailActivity detail = Robolectric.buildActivity(IBUMyDetailActivity.class).setup().get();
        Users.clickRow(detail.findViewById(R.id.utv_detail_function5), 0);
        TestEnv.until(() -> ReflectionHelpers.getField(detail, "personMap") != null);
        ShadowToast.reset();
        // A quote, an ampersand and a plus have special meaning in XML and form encoding. Both the
        // change and the later login must carry them through unchanged.
        typePasswords("123456", "a\"b&c+d", "a\"b&c+d");
        // The test waits for any toast and then asserts its text, so a failure shows the actual
        // message instead of timing out.
        TestEnv.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        final LoginActivity login = LoginTest.typeLogin(phone, "a\"b&c+d", true);
        TestEnv.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(IBUMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordOnPersonInfoGivesCode105Message() throws Exception {
        Users.logIn("13800000003");
        final PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // A non-empty username means the profile has loaded.
        TestEnv.until(() -> ((TextView) info.findViewById(R.id.username)).getText().length() > 0);
        info.findViewById(R.id.updatepersonpwd).performClick();
        // An empty old password is rejected locally, before any request.
        typePasswords("", "abcdef", "abcdef");
        assertEquals("请输入原始密码", ShadowToast.getTextOfLatestToast());
        typePasswords("999999", "abcdef", "abcdef");
        TestEnv.until(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected change must leave the remembered password at its old value.
        assertEquals("123456", Config.PASSWORD);
    }
}
