package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** CARD-1..5: my card, a card's detail, groups and lists, exchange room, scan. */
@RunWith(IbuTestRunner.class)
public class CardJobsTest {

    static Card local(String nickName) {
        for (Card c : ChatRecordDao.getInstance().getCardList(RuntimeEnvironment.getApplication(), "")) {
            if (nickName.equals(c.getNickName())) {
                return c;
            }
        }
        return null;
    }

    static void type(Activity a, String field, String text) {
        ((EditText) ReflectionHelpers.getField(a, field)).setText(text);
    }

    @Test
    public void myCardIsSavedSyncedAndListed() throws Exception {
        LoginTest.logIn("13800000003");
        IBUCardActivity box = Robolectric.buildActivity(IBUCardActivity.class).setup().get();
        box.findViewById(R.id.btn_ibu_card_mine).performClick();
        Intent open = shadowOf(box).getNextStartedActivity();
        final IBUCardAddActivity add = Robolectric.buildActivity(IBUCardAddActivity.class, open).setup().get();
        String name = "卡王" + System.nanoTime() % 100000;
        type(add, "mEditTextName", name);
        type(add, "mEditTextPost", "销售经理");
        type(add, "mEditTextPhone", "+8613911112222");
        type(add, "mEditTextEmail", "wang@example.com");
        type(add, "mEditTextCom", "卡片公司");
        type(add, "mEditTextNet", "www.example.com");
        type(add, "mEditTextPage", "www.example.com/wang");
        add.findViewById(R.id.ibu_card_detail_more_save).performClick();
        TestEnv.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        TestEnv.until(() -> local(name) != null && local(name).isSelf());
        Card mine = local(name);
        assertEquals("13911112222", mine.getPhone());
        assertEquals("卡片公司", mine.getCompanyName());
        shadowOf(box).receiveResult(open, Activity.RESULT_OK, new Intent());
        ListView list = (ListView) box.findViewById(R.id.lv_ibu_card);
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown |= name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        assertTrue(shown);
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        LoginTest.logIn("13800000003");
        IBUCardAddActivity add = Robolectric.buildActivity(IBUCardAddActivity.class).setup().get();
        type(add, "mEditTextName", "");
        add.findViewById(R.id.ibu_card_detail_more_save).performClick();
        assertEquals("姓名不可以是空！！！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
