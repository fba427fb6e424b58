/*
 * Checks that Robolectric starts the app's BaseApplication and that the login screen comes up with
 * its image-code view and login button, then prints a text outline of the visible screen built by
 * a recursive walk of the view tree.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.view.AuthCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** START-1: the process starts with BaseApplication and the launcher shows the login screen with its image code. */
@RunWith(IbuTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsLoginWithImageCode() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final AuthCodeView code = (AuthCodeView) login.findViewById(R.id.authCodeView);
        // Waits for AuthCodeView's field b to be set before checking the view is shown.
        TestEnv.until(() -> code.b != null);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertNotNull(login.findViewById(R.id.loginButton));
        StringBuilder screen = new StringBuilder();
        describe(login.getWindow().getDecorView(), screen);
        // The outline is only printed for reading; nothing is asserted on it.
        System.out.println("== " + login.getClass().getSimpleName() + "\n" + screen);
    }

    /**
     * Depth-first over visible views only: a hidden view's whole subtree is skipped. EditText is
     * tested before TextView because an EditText is also a TextView and would otherwise print
     * without its hint; a TextView with empty text prints nothing.
     */
    private static void describe(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            out.append("[").append(((EditText) v).getHint()).append(": ").append(((EditText) v).getText()).append("]\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof AuthCodeView) {
            out.append("[image code]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
