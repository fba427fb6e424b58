/*
 * Drives the login screen under Robolectric. typeLogin builds LoginActivity, waits until the
 * LoginService it holds has received an image code, fills name, password and code, and clicks
 * login. logIn builds on typeLogin and waits for both a new session id and a started screen. The
 * tests read results from toasts, started intents and static Config fields, and those fields
 * outlive each built activity. That is why a remembered login from one activity shows up when the
 * next one is opened.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.service.LoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** START-2: log in with name, password and the image code the server issued. */
@RunWith(IbuTestRunner.class)
public class LoginTest {

    /** Opens the login screen, waits for its image code and types the given fields; returns the code shown. */
    static LoginActivity typeLogin(String name, String password, boolean rightCode) throws Exception {
        // setup() runs create, start and resume, so the image-code request is already under way
        // when the activity is returned.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final LoginService service = ReflectionHelpers.getField(login, "loginService");
        // The service field starts out as an empty string, so the wait ends only once a code has
        // really arrived. Reading it any earlier would type an empty code.
        TestEnv.until(() -> !"".equals(ReflectionHelpers.getField(service, "authCode")));
        String code = ReflectionHelpers.getField(service, "authCode");
        login.nameTextEdit.setText(name);
        login.passwordTextEdit.setText(password);
        ((EditText) login.findViewById(R.id.authCodeEditText)).setText(rightCode ? code : "ZZZZ");
        login.findViewById(R.id.loginButton).performClick();
        // The activity itself is returned, not the code, so callers can watch its started intents
        // and toasts.
        return login;
    }

    /** Logs the demo colleague in and returns once the main shell is started. */
    public static void logIn(String name) throws Exception {
        // String.valueOf turns a missing session id into "null". The comparison below therefore
        // also works before any session exists, and any change means this login got a fresh
        // session.
        final String before = String.valueOf(Config.NEWSESSIONID);
        final LoginActivity login = typeLogin(name, "123456", true);
        // a remembered login starts the shell at once on opening; the start waited for is this login's, made last
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Both conditions are needed: the session id can change before the shell intent is queued,
        // and waiting on the id alone could return too early.
        TestEnv.until(() -> !before.equals(String.valueOf(Config.NEWSESSIONID))
                && shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void rightAccountOpensTheMainShell() throws Exception {
        final LoginActivity login = typeLogin("13800000003", "123456", true);
        // peek leaves the intent queued, so the get below can still take it for the class check.
        TestEnv.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(IBUMainActivity.class.getName(), next.getComponent().getClassName());
        // Config.USERNAME is set as a side effect of a successful login.
        assertEquals("13800000003", Config.USERNAME);
    }

    @Test
    public void wrongPasswordWrongCodeAndEmptyFieldGiveTheirMessages() throws Exception {
        // Each row holds a name, a password, whether to type the right code, and the toast
        // expected. For example, the second row types the correct password with a wrong code and
        // expects the login_out text.
        String[][] cases = {
                {"13800000003", "654321", "true", RuntimeEnvironment.getApplication().getString(R.string.login_remind_password)},
                {"13800000003", "123456", "false", RuntimeEnvironment.getApplication().getString(R.string.login_out)},
                {"", "123456", "true", RuntimeEnvironment.getApplication().getString(R.string.inputaccount)},
        };
        for (final String[] c : cases) {
            // Resetting stops a matching toast left by an earlier row from ending this row's wait
            // at once.
            ShadowToast.reset();
            typeLogin(c[0], c[1], Boolean.parseBoolean(c[2]));
            TestEnv.until(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void rememberedAccountLogsInAutomaticallyUntilLogout() throws Exception {
        logIn("13800000003");
        // The queue is emptied after the first login, so the only start found below comes from
        // opening the screen again.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A plain reopen with no extras should prefill the name and start the main shell with no
        // click.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000003", again.nameTextEdit.getText().toString());
        assertEquals(IBUMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        Intent logout = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("logout", true);
        // The logout extra makes the screen forget the remembered account. A later plain opening
        // then shows no password and starts nothing.
        LoginActivity out = Robolectric.buildActivity(LoginActivity.class, logout).setup().get();
        assertEquals("", out.nameTextEdit.getText().toString());
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", later.passwordTextEdit.getText().toString());
        assertEquals(null, shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordIsKeptOffTheSharedCard() throws Exception {
        logIn("13800000003");
        // The absent file and the prefilled password together show that the password is
        // remembered, just not in that file under IBU_CONFIGPATH.
        assertFalse(new File(Config.IBU_CONFIGPATH, "UserPwd.xml").exists());
        assertEquals("123456", Robolectric.buildActivity(LoginActivity.class).setup().get().passwordTextEdit.getText().toString());
    }

    @Test
    public void rememberedPasswordWithAnAngleBracketIsKept() throws Exception {
        String phone = com.garratia.ibu.SmsOutbox.newPhone();
        // A fresh account whose password contains '<' checks that the remembered value comes back
        // unchanged.
        com.garratia.ibu.Users.registerPersonal(phone, "ab<123");
        final LoginActivity login = typeLogin(phone, "ab<123", true);
        // The wait also checks USERNAME, so the stored state belongs to this phone before the
        // screen is reopened.
        TestEnv.until(() -> phone.equals(Config.USERNAME) && shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("ab<123", Robolectric.buildActivity(LoginActivity.class).setup().get().passwordTextEdit.getText().toString());
    }

    @Test
    public void accountRememberedOnTheCardWithoutItsPasswordLogsIn() throws Exception {
        // An account file holding only a user element, with no password, is written first. Login
        // must still succeed and remember the password afterwards.
        com.garratia.ibu.common.util.FileUtil.saveXml("UserAccount.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ibu><user>13800000003</user></ibu>");
        logIn("13800000003");
        assertEquals("123456", Robolectric.buildActivity(LoginActivity.class).setup().get().passwordTextEdit.getText().toString());
    }

    @Test
    public void fiveWrongPasswordsLockTheAccount() throws Exception {
        // A fresh phone keeps the failure count of the shared seeded account untouched.
        String phone = com.garratia.ibu.SmsOutbox.newPhone();
        com.garratia.ibu.Users.registerPersonal(phone, "123456");
        final String wrong = RuntimeEnvironment.getApplication().getString(R.string.login_remind_password);
        final String limited = RuntimeEnvironment.getApplication().getString(R.string.login_limitation);
        // Five wrong tries each give the wrong-password toast. The sixth try, with the right
        // password, must then get the limitation message instead of logging in.
        for (int i = 0; i < 5; i++) {
            ShadowToast.reset();
            typeLogin(phone, "000000", true);
            TestEnv.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        }
        typeLogin(phone, "123456", true);
        TestEnv.until(() -> limited.equals(ShadowToast.getTextOfLatestToast()));
    }
}
