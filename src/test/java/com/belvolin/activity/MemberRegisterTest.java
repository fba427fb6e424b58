/*
 * Tests personal registration from the SMS check screen to the nickname and password screen, then
 * to the login screen. A wrong code and mismatched passwords are each tried first and must give
 * their messages before the right values get through. The new account then logs in.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** START-4: personal registration by SMS code (IBURegisterMemberValidActivity → IBURegisterMemberContentActivity). */
@RunWith(IbuTestRunner.class)
public class MemberRegisterTest {

    @Test
    public void validCodeThenNicknameAndPasswordRegisterPersonalAccount() throws Exception {
        String phone = SmsOutbox.newPhone();
        final IBURegisterMemberValidActivity valid = Robolectric.buildActivity(IBURegisterMemberValidActivity.class,
                new Intent().putExtra("phoneNumber", phone)).setup().get();
        String code = SmsOutbox.codeFor(phone);
        EditText codeField = valid.findViewById(R.id.et_ibu_register_validnumber);
        // The wrong code is picked so it can never match the real one: if the real code is 000000
        // it sends 111111, otherwise 000000.
        codeField.setText("000000".equals(code) ? "111111" : "000000");
        valid.findViewById(R.id.btn_ibu_register_submit).performClick();
        final String wrong = valid.getString(R.string.get_list_pramater_error);
        // The wrong code comes back from the server as the screen's parameter-error string.
        TestEnv.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        codeField.setText(code);
        valid.findViewById(R.id.btn_ibu_register_submit).performClick();
        TestEnv.until(() -> shadowOf(valid).peekNextStartedActivity() != null);
        Intent next = shadowOf(valid).getNextStartedActivity();
        assertEquals(IBURegisterMemberContentActivity.class.getName(), next.getComponent().getClassName());

        final IBURegisterMemberContentActivity content = Robolectric.buildActivity(IBURegisterMemberContentActivity.class, next).setup().get();
        ((EditText) content.findViewById(R.id.et_ibu_register_nickname)).setText("赵个人");
        ((EditText) content.findViewById(R.id.et_ibu_register_password)).setText("123456");
        ((EditText) content.findViewById(R.id.et_ibu_register_password_confirm)).setText("123457");
        content.findViewById(R.id.btn_ibu_register_submit).performClick();
        // Passwords 123456 and 123457 differ, which is caught on the device right after the click.
        assertEquals("确认密码请与密码保持一致", ShadowToast.getTextOfLatestToast());
        ((EditText) content.findViewById(R.id.et_ibu_register_password_confirm)).setText("123456");
        content.findViewById(R.id.btn_ibu_register_submit).performClick();
        TestEnv.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请返回登录页面，用您的手机号码登录".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirming the success dialog leads on to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> shadowOf(content).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());

        LoginTest.logIn(phone);
        // The login for this account reports ISENTERPRISE as "1".
        assertEquals("1", Config.ISENTERPRISE);
    }
}
