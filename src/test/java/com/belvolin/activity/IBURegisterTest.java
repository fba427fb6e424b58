/*
 * Tests the registration screens. The enterprise tab is walked through phone, SMS code and terms
 * to the nickname and password screen, then to the login screen and a login that reports an
 * enterprise account. The personal tab's next button opens the SMS check screen for a new phone.
 * The last test checks the toasts for a missing code and a phone already registered.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.activity.ServiceProvisionActivity;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** START-3: IBURegisterAcitvity (phone and SMS code, terms) → IBURegisterEnterpriceActivity (nickname, password). */
@RunWith(IbuTestRunner.class)
public class IBURegisterTest {

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        String tel = SmsOutbox.newPhone();
        final IBURegisterAcitvity reg = Robolectric.buildActivity(IBURegisterAcitvity.class).setup().get();
        // The terms link opens ServiceProvisionActivity; that intent is taken off the queue so the
        // later check sees the next screen.
        reg.findViewById(R.id.tv_ibu_register_line_enterprise).performClick();
        assertEquals(ServiceProvisionActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // Switches to the enterprise tab, whose fields are filled next.
        reg.findViewById(R.id.btn_enterprise_register).performClick();
        ((EditText) reg.findViewById(R.id.et_ibu_register_enterprisephone)).setText(tel);
        reg.findViewById(R.id.ibu_register_no_authCode).performClick();
        ((EditText) reg.findViewById(R.id.et_ibu_register_authcode)).setText(SmsOutbox.codeFor(tel));
        ((CheckBox) reg.findViewById(R.id.cb_ibu_register_enterprise)).setChecked(true);
        // Moving on needs the phone, the code from SmsOutbox and the ticked terms box.
        reg.findViewById(R.id.btn_ibu_register_enterprise_next).performClick();
        TestEnv.until(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(IBURegisterEnterpriceActivity.class.getName(), next.getComponent().getClassName());
        // The phone travels to the next screen as the phoneNumber extra.
        assertEquals(tel, next.getStringExtra("phoneNumber"));

        IBURegisterEnterpriceActivity ent = Robolectric.buildActivity(IBURegisterEnterpriceActivity.class, next).setup().get();
        ((EditText) ent.findViewById(R.id.et_ibu_register_nickname)).setText("小李");
        ((EditText) ent.findViewById(R.id.et_ibu_register_password)).setText("12345");
        ((EditText) ent.findViewById(R.id.et_ibu_register_password_confirm)).setText("12345");
        ent.findViewById(R.id.btn_ibu_register_submit).performClick();
        // A five-character password is refused with the length toast before any request goes out;
        // six characters pass.
        assertEquals("密码长度必须大于6", ShadowToast.getTextOfLatestToast());
        ((EditText) ent.findViewById(R.id.et_ibu_register_password)).setText("123456");
        ((EditText) ent.findViewById(R.id.et_ibu_register_password_confirm)).setText("123456");
        ent.findViewById(R.id.btn_ibu_register_submit).performClick();
        TestEnv.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请返回登录页面，用您的手机号码登录".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The dialog's positive button sends the user on to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> shadowOf(ent).peekNextStartedActivity() != null);
        Intent login = shadowOf(ent).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets the new phone as the userName extra.
        assertEquals(tel, login.getStringExtra("userName"));

        LoginTest.logIn(tel);
        assertEquals(tel, Config.USERNAME);
        // An account made through the enterprise tab logs in with ISENTERPRISE set to "1".
        assertEquals("1", Config.ISENTERPRISE);
    }

    /** The personal tab: a new phone and "next" checks that phone and opens its SMS check. */
    @Test
    public void memberNextWithNewPhoneOpensItsSmsCheck() throws Exception {
        String tel = SmsOutbox.newPhone();
        final IBURegisterAcitvity reg = Robolectric.buildActivity(IBURegisterAcitvity.class).setup().get();
        reg.findViewById(R.id.btn_member_register).performClick();
        ((EditText) reg.findViewById(R.id.et_ibu_register_phone)).setText(tel);
        ((CheckBox) reg.findViewById(R.id.cb_ibu_register)).setChecked(true);
        reg.findViewById(R.id.btn_ibu_register_member_next).performClick();
        // Stops on whichever comes first, a started screen or a toast, so a refusal from the
        // server fails on the next assertion instead of timing out.
        TestEnv.until(() -> shadowOf(reg).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // No toast at all must have been shown on the way to the SMS check screen.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(IBURegisterMemberValidActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tel, next.getStringExtra("phoneNumber"));
    }

    @Test
    public void takenPhoneAndMissingCodeGiveTheirMessages() throws Exception {
        final IBURegisterAcitvity reg = Robolectric.buildActivity(IBURegisterAcitvity.class).setup().get();
        ((EditText) reg.findViewById(R.id.et_ibu_register_enterprisephone)).setText("13800000002");
        // Without a code the screen stops at the missing-code toast before the phone is checked.
        reg.findViewById(R.id.btn_ibu_register_enterprise_next).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.et_ibu_register_authcode)).setText("111111");
        ((CheckBox) reg.findViewById(R.id.cb_ibu_register_enterprise)).setChecked(true);
        reg.findViewById(R.id.btn_ibu_register_enterprise_next).performClick();
        // With a code and the terms ticked, the request reaches the server, which answers that the
        // account exists for this phone.
        TestEnv.until(() -> "帐号已经存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
