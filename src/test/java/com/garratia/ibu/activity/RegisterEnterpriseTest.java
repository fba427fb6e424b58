/*
 * Walks through enterprise registration and then logs in as the new company. The chooser's
 * enterprise image starts RegisterActivity, and fill builds that screen from the intent, types the
 * company form and submits it. The success screen then leads back to LoginActivity, and
 * LoginTest.logIn signs in with the new phone. The second test passes a null intent to fill and
 * checks two refusals.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** START-3: register an enterprise account (RegisterMainActivity → RegisterActivity → RegistSucActivity), then log in as it. */
@RunWith(IbuTestRunner.class)
public class RegisterEnterpriseTest {

    /**
     * The phone is appended to the company name so each run registers a distinct company. Only the
     * confirmation varies, so callers choose between a matching and a mismatched password. The
     * agreement box is always ticked.
     */
    private static RegisterActivity fill(Intent in, String tel, String pw2) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, in).setup().get();
        ((EditText) reg.findViewById(R.id.comName)).setText("测试科技有限公司" + tel);
        ((EditText) reg.findViewById(R.id.comShortName)).setText("测试科技");
        ((EditText) reg.findViewById(R.id.emailAdd)).setText("boss@example.com");
        ((EditText) reg.findViewById(R.id.telNum)).setText(tel);
        ((EditText) reg.findViewById(R.id.password)).setText("123456");
        ((EditText) reg.findViewById(R.id.rePass)).setText(pw2);
        ((CheckBox) reg.findViewById(R.id.chooseit)).setChecked(true);
        reg.findViewById(R.id.rightImage).performClick();
        return reg;
    }

    @Test
    public void registerCompanyThenLogInAsEnterprise() throws Exception {
        RegisterMainActivity main = Robolectric.buildActivity(RegisterMainActivity.class).setup().get();
        main.findViewById(R.id.imageView_enterprise).performClick();
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), in.getComponent().getClassName());
        String tel = SmsOutbox.newPhone();
        final RegisterActivity reg = fill(in, tel, "123456");
        // The provision link starts ServiceProvisionActivity. That intent is taken off the queue
        // so the next start seen is the registration result.
        reg.findViewById(R.id.registerProvision).performClick();
        assertEquals(ServiceProvisionActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // The registration answer arrives asynchronously, so the test polls for the following
        // start.
        TestEnv.until(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals("注册提交成功！请查看您的邮箱，并激活帐号！", ShadowToast.getTextOfLatestToast());
        Intent suc = shadowOf(reg).getNextStartedActivity();
        assertEquals(RegistSucActivity.class.getName(), suc.getComponent().getClassName());
        RegistSucActivity done = Robolectric.buildActivity(RegistSucActivity.class, suc).setup().get();
        done.findViewById(R.id.knowbtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        LoginTest.logIn(tel);
        // After this login, Config.ISENTERPRISE holds "0" and UserUtil reports the account as an
        // enterprise.
        assertEquals("0", Config.ISENTERPRISE);
        assertTrue(UserUtil.getIsEnterPrice(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void mismatchedPasswordsAndTakenPhoneGiveTheirMessages() throws Exception {
        // The mismatched confirmation is refused locally and asserted at once. The phone already
        // used by the seeded account needs the server's answer, so that toast is polled.
        fill(null, SmsOutbox.newPhone(), "654321");
        assertEquals("确认密码请与密码保持一致", ShadowToast.getTextOfLatestToast());
        fill(null, "13800000003", "123456");
        TestEnv.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }
}
