/*
 * Checks that the person-info screen validates an edited phone and email, saves them with its save
 * button, and shows them again in a newly built screen. open() builds the screen and waits until
 * its profile has loaded.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** PROFILE-1 on the person-info screen: edit phone and email, shown again when the screen is reopened. */
@RunWith(IbuTestRunner.class)
public class PersonInfoTest {

    static PersonInfoActivity open() throws Exception {
        final PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // Only once the username text is non-empty do fields read or typed afterwards hold loaded
        // data.
        TestEnv.until(() -> ((TextView) info.findViewById(R.id.username)).getText().length() > 0);
        return info;
    }

    @Test
    public void editPhoneAndEmailThenReopen() throws Exception {
        String phone = SmsOutbox.newPhone();
        // A fresh account keeps the seeded account's contact details unchanged.
        Users.registerPersonal(phone, "123456");
        Users.logIn(phone);
        PersonInfoActivity info = open();
        EditText mobile = info.findViewById(R.id.mobilephone);
        EditText mail = info.findViewById(R.id.email);
        mobile.setText("13512345678");
        // An address with no dot after the '@' gets the email-format toast at once, without a
        // save.
        mail.setText("li@example");
        info.findViewById(R.id.rightImage).performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        mail.setText("li@example.com");
        info.findViewById(R.id.rightImage).performClick();
        TestEnv.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new instance loads the saved values again instead of reusing the edited views.
        PersonInfoActivity again = open();
        assertEquals("13512345678", ((EditText) again.findViewById(R.id.mobilephone)).getText().toString());
        assertEquals("li@example.com", ((EditText) again.findViewById(R.id.email)).getText().toString());
    }
}
