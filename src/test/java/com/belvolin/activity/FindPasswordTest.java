/*
 * Tests password recovery across the find-password screen and the reset screen. The first test
 * walks the whole path: request an SMS code for a registered phone, submit it with the terms box
 * ticked, set a new password, confirm the dialog and land back on the login screen with the phone
 * filled in. The second opens the reset screen directly and leaves it while the reset request is
 * in flight, checking that the queued success message shows no new dialog. The third checks the
 * messages for a malformed phone, mismatched passwords and a wrong code.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** START-5: recover a forgotten password with the SMS code, then log in with the new one. */
@RunWith(IbuTestRunner.class)
public class FindPasswordTest {

    @Test
    public void resetWithSmsCodeThenLogInWithNewPassword() throws Exception {
        String phone = SmsOutbox.newPhone();
        Users.registerPersonal(phone, "111111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgotten-password link on the login screen starts the find screen; that started
        // intent is reused to build it.
        login.findViewById(R.id.btn_login_get_password).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        IBUFindPasswordAcitvity find = Robolectric.buildActivity(IBUFindPasswordAcitvity.class, open).setup().get();
        ((EditText) find.findViewById(R.id.et_ibu_find_password_enterprisephone)).setText(phone);
        find.findViewById(R.id.ibu_find_password_no_authCode).performClick();
        // The code is read from SmsOutbox after the code button was clicked for this phone.
        String code = SmsOutbox.codeFor(phone);
        ((EditText) find.findViewById(R.id.et_ibu_find_password_authcode)).setText(code);
        ((CheckBox) find.findViewById(R.id.cb_ibu_find_password_enterprise)).setChecked(true);
        find.findViewById(R.id.btn_ibu_find_password_enterprise_next).performClick();
        Intent next = shadowOf(find).getNextStartedActivity();
        // A correct code plus the ticked checkbox moves on to the reset screen rather than showing
        // a toast.
        assertEquals(IBUFindPasswordResetActivity.class.getName(), next.getComponent().getClassName());

        IBUFindPasswordResetActivity reset = Robolectric.buildActivity(IBUFindPasswordResetActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.et_ibu_find_password_password)).setText("123456");
        ((EditText) reset.findViewById(R.id.et_ibu_find_password_password_confirm)).setText("123456");
        reset.findViewById(R.id.btn_ibu_find_password_submit).performClick();
        // Both parts are needed: there may be no dialog yet, and the success dialog is told apart
        // from others by its message text.
        TestEnv.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请返回登录页面，用您的手机号码登录".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> shadowOf(reset).peekNextStartedActivity() != null);
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // The login screen reopened from the reset flow must show the recovered phone in its name
        // field.
        assertEquals(phone, again.nameTextEdit.getText().toString());

        LoginTest.logIn(phone);
        assertEquals(phone, Config.USERNAME);
    }

    @Test
    public void resetDoneAfterTheScreenWasLeftShowsNoDialog() throws Exception {
        String phone = SmsOutbox.newPhone();
        Users.registerPersonal(phone, "111111");
        // Requests the SMS code directly through NetUtil, so the reset screen can be opened with
        // the phone and its code as extras without going through the find screen.
        NetUtil.NewHttpPost(Config.FIND_PASSWORD_AUTH_CODE, "{\"account\":\"" + phone + "\"}", "", 10086);
        Intent in = new Intent().putExtra("phoneNumber", phone).putExtra("validCode", SmsOutbox.codeFor(phone));
        IBUFindPasswordResetActivity reset = Robolectric.buildActivity(IBUFindPasswordResetActivity.class, in).setup().get();
        ((EditText) reset.findViewById(R.id.et_ibu_find_password_password)).setText("123456");
        ((EditText) reset.findViewById(R.id.et_ibu_find_password_password_confirm)).setText("123456");
        reset.findViewById(R.id.btn_ibu_find_password_submit).performClick();
        // The dialog showing right after submit is kept so it can be compared with the latest one
        // at the end.
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        // Cancelling the progress dialog and pressing back leaves the screen while the reset
        // request is still running.
        reset.findViewById(R.id.btn_back).performClick();
        // Gives the request up to 3000 checks of 20 ms, about 60 seconds, to post its success
        // message to the screen's handler.
        for (int i = 0; i < 3000 && !reset.myHandler.hasMessages(IBUFindPasswordResetActivity.UPDATE_KNOWLEDGE_SUCCESS); i++) {
            Thread.sleep(20);
        }
        // The message is still queued because the main looper has not run yet; this makes sure the
        // success path is what gets handled next.
        assertTrue(reset.myHandler.hasMessages(IBUFindPasswordResetActivity.UPDATE_KNOWLEDGE_SUCCESS));
        // Running the main looper now handles the success message after the screen was left.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert dialog is still the progress dialog, so handling the late success
        // showed no new dialog.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void badPhoneMismatchedPasswordsAndWrongCodeGiveTheirMessages() throws Exception {
        IBUFindPasswordAcitvity find = Robolectric.buildActivity(IBUFindPasswordAcitvity.class).setup().get();
        ((EditText) find.findViewById(R.id.et_ibu_find_password_enterprisephone)).setText("12345");
        find.findViewById(R.id.ibu_find_password_no_authCode).performClick();
        // A five-digit phone is rejected on the device before any code is requested.
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());

        String phone = SmsOutbox.newPhone();
        Users.registerPersonal(phone, "111111");
        // A wrong code is passed in on purpose; the password checks run first, and the code is
        // only judged by the server.
        Intent in = new Intent().putExtra("phoneNumber", phone).putExtra("validCode", "000000");
        IBUFindPasswordResetActivity reset = Robolectric.buildActivity(IBUFindPasswordResetActivity.class, in).setup().get();
        EditText pw = reset.findViewById(R.id.et_ibu_find_password_password);
        EditText pw2 = reset.findViewById(R.id.et_ibu_find_password_password_confirm);
        pw.setText("654321");
        pw2.setText("654322");
        reset.findViewById(R.id.btn_ibu_find_password_submit).performClick();
        // Mismatched passwords are rejected on the device, so the toast is there right after the
        // click.
        assertEquals("确认密码请与密码保持一致", ShadowToast.getTextOfLatestToast());
        pw2.setText("654321");
        reset.findViewById(R.id.btn_ibu_find_password_submit).performClick();
        final String wrong = reset.getString(R.string.get_list_pramater_error);
        // With matching passwords the request goes out, and the wrong code comes back as the
        // screen's parameter-error string.
        TestEnv.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
    }
}
