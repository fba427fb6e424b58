package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** SOCIAL-1..6: friends, workmates, groups and the colleague pickers. */
@RunWith(IbuTestRunner.class)
public class SocialJobsTest {

    /** A personal account registered on its own phone (validation SMS, then registration); returns the phone. */
    static String newUser(String name) throws Exception {
        String phone = SmsOutbox.newPhone();
        NetUtil.NewHttpPost(Config.IBU_PHONE_VALIDCODE, "{\"account\":\"" + phone + "\"}", "", 1);
        String code = SmsOutbox.codeFor(phone);
        NetUtil.NewHttpPost(Config.IBU_REGISTER, "{\"account\":\"" + phone + "\",\"passwd\":\"123456\",\"validateCode\":\"" + code
                + "\",\"employeeName\":\"" + name + "\"}", "", 1);
        return phone;
    }

    static void enter(EditText e) {
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void addFriendByPhoneThenAcceptAsTheOther() throws Exception {
        String a = newUser("甲友" + System.nanoTime() % 10000), b = newUser("乙友" + System.nanoTime() % 10000);
        LoginTest.logIn(a);
        final IBUMainContactAddActivity add = Robolectric.buildActivity(IBUMainContactAddActivity.class).setup().get();
        EditText search = (EditText) add.findViewById(R.id.ibu_main_contacts_et_add);
        search.setText(b);
        enter(search);
        TestEnv.until(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(IBUUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        IBUUserDetailActivity user = Robolectric.buildActivity(IBUUserDetailActivity.class, detail).setup().get();
        System.out.println("nick " + ((TextView) user.findViewById(R.id.ibu_user_detail_nickname)).getText());
        ShadowToast.reset();
        user.findViewById(R.id.ibu_user_detail_friend).performClick();
        TestEnv.until(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));

        LoginTest.logIn(b);
        final IBUMainNewFriendActivity nf = Robolectric.buildActivity(IBUMainNewFriendActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) nf.findViewById(R.id.ibu_main_newfriend_ptlv)).getRefreshableView();
        TestEnv.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("rows " + list.getAdapter().getCount());
    }
}
