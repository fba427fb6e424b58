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

    /** Asks the server for the user's cards the way the app's sync does and returns the one with this id. */
    static org.json.JSONObject serverCard(String cardsId) throws Exception {
        String res = com.garratia.ibu.common.util.NetUtil.NewHttpPost(com.garratia.ibu.common.data.Config.IBU_GETCARDLIST,
                "{\"cardsGroupId\":\"\",\"currentpage\":\"1\",\"isSelf\":\"\",\"reqTime\":\"1970-01-01 00:00:00\"}",
                com.garratia.ibu.common.data.Config.USERNAME, 0);
        org.json.JSONArray items = new org.json.JSONObject(res).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (cardsId.equals(items.getJSONObject(i).getString("cardsId"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Logs in, saves my card on IBUCardAddActivity as opened from the card box, and waits until the sync stored it. */
    static IBUCardActivity saveMyCard(String name) throws Exception {
        LoginTest.logIn("13800000003");
        IBUCardActivity box = Robolectric.buildActivity(IBUCardActivity.class).setup().get();
        box.findViewById(R.id.btn_ibu_card_mine).performClick();
        Intent open = shadowOf(box).getNextStartedActivity();
        final IBUCardAddActivity add = Robolectric.buildActivity(IBUCardAddActivity.class, open).setup().get();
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
        shadowOf(box).receiveResult(open, Activity.RESULT_OK, new Intent());
        return box;
    }

    @Test
    public void myCardIsSavedSyncedAndListed() throws Exception {
        String name = "卡王" + System.nanoTime() % 100000;
        IBUCardActivity box = saveMyCard(name);
        Card mine = local(name);
        assertEquals("13911112222", mine.getPhone());
        assertEquals("卡片公司", serverCard(mine.getCardsID()).getString("companyName"));
        assertEquals("1", serverCard(mine.getCardsID()).getString("isSelf"));
        ListView list = (ListView) box.findViewById(R.id.lv_ibu_card);
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown |= name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        assertTrue(shown);
    }

    @Test
    public void myCardOpensFromTheBoxCallsAndItsEditReachesTheServer() throws Exception {
        String name = "卡李" + System.nanoTime() % 100000;
        IBUCardActivity box = saveMyCard(name);
        ListView list = (ListView) box.findViewById(R.id.lv_ibu_card);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) row = i;
        }
        shadowOf(list).performItemClick(row);
        IBUCardDetailActivity detail = Robolectric.buildActivity(IBUCardDetailActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        assertEquals(name, ((android.widget.TextView) detail.findViewById(R.id.ibu_card_detail_name)).getText().toString());
        ((android.view.View) ReflectionHelpers.getField(detail, "mImageButtonPCall")).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911112222", dial.getDataString());
        detail.findViewById(R.id.ibu_card_detail_more_btn_edit).performClick();
        IBUCardDetailMoreActivity more = Robolectric.buildActivity(IBUCardDetailMoreActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        type(more, "mEditTextCom", "新卡片公司");
        more.findViewById(R.id.ibu_card_detail_more_save).performClick();
        assertEquals("保存我的名片信息成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        final String id = local(name).getCardsID();
        TestEnv.until(() -> "新卡片公司".equals(serverCard(id).getString("companyName")));
        TestEnv.until(() -> ChatRecordDao.getInstance().getCardByStatus(RuntimeEnvironment.getApplication(), "4") == null);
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
