/*
 * Robolectric tests that run the card screens from end to end. They build each activity from the
 * intent the previous screen started, click views by id, hand results back with receiveResult, and
 * use TestEnv.until to wait for background sync and server replies. Helpers log in test accounts,
 * read local cards through ChatRecordDao and query the server's card list through NetUtil, so most
 * checks compare the UI, the local database and the server for the same card. Names get a nanoTime
 * suffix so that repeated runs create fresh records.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belvolin.customer.CustomerJobsTest;
import com.belvolin.exchange.IBUExchangeDoorActivity;
import com.belvolin.fragment.ClienteleContactListFragment;
import com.belvolin.fragment.ContactJobsTest;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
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

    /**
     * Scans the locally stored cards in order and returns the first whose nickname matches, or
     * null when none does.
     */
    static Card local(String nickName) {
        for (Card c : ChatRecordDao.getInstance().getCardList(RuntimeEnvironment.getApplication(), "")) {
            if (nickName.equals(c.getNickName())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Fetches the activity's private EditText field by name through reflection, so the test can
     * type into fields without looking up view ids.
     */
    static void type(Activity a, String field, String text) {
        ((EditText) ReflectionHelpers.getField(a, field)).setText(text);
    }

    /** Asks the server for the user's cards the way the app's sync does and returns the one with this id. */
    static org.json.JSONObject serverCard(String cardsId) throws Exception {
        // Posts a fixed request body and scans the reply's items array for a matching cardsId;
        // returns null when none matches.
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

    /**
     * Logs in and, as the home screen does when I have no card yet, opens the card box with type 1: the guide
     * shows first, then my card is saved on IBUCardAddActivity; waits until the sync stored it.
     */
    static IBUCardActivity saveMyCard(String name) throws Exception {
        LoginTest.logIn("13800000003");
        IBUCardActivity box = Robolectric.buildActivity(IBUCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IBUCardActivity.class).putExtra("type", 1)).setup().get();
        // With type 1 the box starts the guide screen first; the guide's result is fed back so
        // that the box then starts the add screen.
        Intent toGuide = shadowOf(box).getNextStartedActivity();
        IBUSettingCardActivity guide = Robolectric.buildActivity(IBUSettingCardActivity.class, toGuide).setup().get();
        guide.findViewById(R.id.ib_setting_card_next).performClick();
        // receiveResult replays the guide's result to the box, which makes the box start the add
        // screen next.
        shadowOf(box).receiveResult(toGuide, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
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
        // Saving does not finish inside the click, so the test waits until the add screen finishes
        // before reading its result code.
        TestEnv.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The local record appears only after sync, and isSelf marks it as the user's own card.
        TestEnv.until(() -> local(name) != null && local(name).isSelf());
        // Returns RESULT_OK to the box as if the add screen had just closed.
        shadowOf(box).receiveResult(open, Activity.RESULT_OK, new Intent());
        return box;
    }

    @Test
    public void myCardIsSavedSyncedAndListed() throws Exception {
        // nanoTime modulo 100000 gives a suffix of at most five digits.
        String name = "卡王" + System.nanoTime() % 100000;
        IBUCardActivity box = saveMyCard(name);
        Card mine = local(name);
        // The phone was typed with a +86 prefix; the stored value is expected without it.
        assertEquals("13911112222", mine.getPhone());
        // Reads the same card back from the server, so this checks that the sync pushed the typed
        // company name.
        assertEquals("卡片公司", serverCard(mine.getCardsID()).getString("companyName"));
        assertEquals("1", serverCard(mine.getCardsID()).getString("isSelf"));
        ListView list = (ListView) box.findViewById(R.id.lv_ibu_card);
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The box's rows are maps, and each row's name entry is compared with the saved
            // nickname.
            shown |= name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        assertTrue(shown);
        // 设为我的名片: my card shows ticked; confirming keeps it my card
        box.findViewById(R.id.btn_ibu_card_set_mine).performClick();
        IBUCardListActivity pick = Robolectric.buildActivity(IBUCardListActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        ListView cards = (ListView) pick.findViewById(R.id.ibu_card_list_lv);
        // getStatus is the tick on the row, and the user's own card must already be ticked.
        assertTrue(((Card) cards.getAdapter().getItem(cardRow(cards, name))).getStatus());
        pick.findViewById(R.id.ibu_card_check).performClick();
        TestEnv.until(pick::isFinishing);
        // After confirming, the local card is expected in group 000.
        assertEquals("000", local(name).getCardsGroupId());
    }

    static int cardRow(ListView list, String nickName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns -1 when no row has the nickname.
            if (nickName.equals(((Card) list.getAdapter().getItem(i)).getNickName())) return i;
        }
        return -1;
    }

    /**
     * 张经理 sent me a card in our chat: I open it there, save it into my box, then import it as a customer contact
     * (the contacts page's "从名片盒导入").
     */
    @Test
    public void receivedCardIsSavedWithItsMobileAndImportsAsAContact() throws Exception {
        CustomerJobsTest.openCustomers(); // logs in 13800000003
        final String name = "收到卡" + System.nanoTime() % 100000;
        ChatRecordEntity received = new ChatRecordEntity();
        // The room id and sender are the same account, as in a one-to-one chat.
        received.roomId = received.sender = "13800000001";
        // A card shared in chat is a type 8 record whose content is the card's JSON.
        received.type = 8;
        received.sendTime = new java.util.Date();
        received.content = "{\"nickName\":\"" + name + "\",\"userPost\":\"经理\",\"companyName\":\"示例贸易有限公司\","
                + "\"phone\":\"13912345678\",\"phone2\":\"\",\"email\":\"\",\"companyTel\":\"\",\"companyFax\":\"\","
                + "\"homePage\":\"\",\"cardsMicImgUrl\":\"\",\"locationx\":\"\",\"locationy\":\"\",\"locationName\":\"\","
                + "\"ownerAccount\":\"13800000001\"}";
        ChatRecordDao.getInstance().addChatRecord(RuntimeEnvironment.getApplication(), received);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("chatRoomId", "13800000001").putExtra("chatRoomName", "张经理").putExtra("type", 1)).setup().get();
        ListView chat = (ListView) room.findViewById(R.id.lv_chat);
        // getView builds the last row fresh and clicks its file area, which starts the card detail
        // screen.
        chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat).findViewById(R.id.file_rl_chatfile_inner).performClick();
        IBUCardDetailActivity detail = Robolectric.buildActivity(IBUCardDetailActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.ibu_card_detail_more_btn_save).performClick();
        // Saving runs in the background; the dialog's message confirms the save for this name.
        TestEnv.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && (name + "的名片已保存").equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("13912345678", local(name).getPhone());

        ClienteleContactListFragment contacts = ContactJobsTest.openContacts();
        contacts.getView().findViewById(R.id.rightImage1).performClick();
        // chooseItem(1) picks the menu entry that starts the card list screen for importing.
        CustomerJobsTest.chooseItem(1);
        Intent toList = shadowOf(CustomerJobsTest.main).getNextStartedActivity();
        IBUCardListActivity pick = Robolectric.buildActivity(IBUCardListActivity.class, toList).setup().get();
        ListView cards = (ListView) pick.findViewById(R.id.ibu_card_list_lv);
        shadowOf(cards).performItemClick(cardRow(cards, name));
        pick.findViewById(R.id.ibu_card_check).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The picked card's result goes to the main screen, which then starts the contact form
        // filled with that card's name and phone.
        shadowOf(CustomerJobsTest.main).receiveResult(toList, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        Intent form = shadowOf(CustomerJobsTest.main).getNextStartedActivity();
        assertEquals(name, form.getStringExtra("name"));
        assertEquals("13912345678", form.getStringExtra("phone"));
    }

    @Test
    public void myCardOpensFromTheBoxCallsAndItsEditReachesTheServer() throws Exception {
        String name = "卡李" + System.nanoTime() % 100000;
        IBUCardActivity box = saveMyCard(name);
        ListView list = (ListView) box.findViewById(R.id.lv_ibu_card);
        int row = -1;
        // Keeps the last row whose name matches, or -1 when none does.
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
        // Dialing uses the stored phone, without the +86 prefix.
        assertEquals("tel:13911112222", dial.getDataString());
        detail.findViewById(R.id.ibu_card_detail_more_btn_edit).performClick();
        IBUCardDetailMoreActivity more = Robolectric.buildActivity(IBUCardDetailMoreActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        type(more, "mEditTextCom", "新卡片公司");
        more.findViewById(R.id.ibu_card_detail_more_save).performClick();
        // The success dialog is already showing when the click returns, before the server has been
        // updated.
        assertEquals("保存我的名片信息成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        final String id = local(name).getCardsID();
        // Polls the server until it returns the edited company name.
        TestEnv.until(() -> "新卡片公司".equals(serverCard(id).getString("companyName")));
        TestEnv.until(() -> ChatRecordDao.getInstance().getCardByStatus(RuntimeEnvironment.getApplication(), "4") == null);
    }

    /**
     * Reads each adapter item's group name; the last item has an empty name and is the row that
     * holds the add button.
     */
    static String[] groupNames(IBUCardGroupActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.ibu_card_group_lv);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((com.garratia.ibu.location.common.entity.CardsGroup) list.getAdapter().getItem(i)).getGroupName();
        }
        return names;
    }

    static void newGroup(IBUCardGroupActivity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.ibu_card_group_lv);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.ibu_card_group_add).performClick();
        // Idling the main looper lets the click show the name dialog before the test reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void cardGroupsAreCreatedRefusedTwiceDeletedAndOfferedInTheBox() throws Exception {
        LoginTest.logIn("13800000003");
        IBUCardActivity box = Robolectric.buildActivity(IBUCardActivity.class).setup().get();
        box.findViewById(R.id.btn_ibu_card_group).performClick();
        Intent open = shadowOf(box).getNextStartedActivity();
        final IBUCardGroupActivity groups = Robolectric.buildActivity(IBUCardGroupActivity.class, open).setup().get();
        // The loaded list starts with the 全部 entry and ends with the empty-named add row.
        TestEnv.until(() -> groupNames(groups).length >= 2 && groupNames(groups)[0].equals("全部")
                && android.text.TextUtils.isEmpty(groupNames(groups)[groupNames(groups).length - 1]));
        final String a = "客户组" + System.nanoTime() % 100000, b = "伙伴组" + System.nanoTime() % 100000;
        for (final String name : new String[] { a, b }) {
            newGroup(groups, name);
            TestEnv.until(() -> java.util.Arrays.asList(groupNames(groups)).contains(name));
        }
        // A duplicate name and a blank name are both refused with a toast.
        newGroup(groups, a);
        assertEquals("分组已经存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        newGroup(groups, "  ");
        assertEquals("请输入分组名称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) groups.findViewById(R.id.ibu_card_group_lv);
        int row = java.util.Arrays.asList(groupNames(groups)).indexOf(b);
        // Clicking ibadd on the second group's row deletes that group, so it must leave the list.
        list.getAdapter().getView(row, null, list).findViewById(R.id.ibu_card_group_ibadd).performClick();
        TestEnv.until(() -> !java.util.Arrays.asList(groupNames(groups)).contains(b));

        groups.findViewById(R.id.ibu_card_group_btnback).performClick();
        // Going back returns the group screen's result to the box, which should then offer the new
        // group and not the deleted one in its spinner.
        shadowOf(box).receiveResult(open, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        android.widget.Spinner spinner = (android.widget.Spinner) box.findViewById(R.id.sp_ibu_card_group);
        java.util.List<Object> offered = new java.util.ArrayList<Object>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) offered.add(spinner.getAdapter().getItem(i));
        assertTrue(offered.contains(a));
        assertTrue(!offered.contains(b));
        // The next intent the box started is expected to open IBUCardListActivity.
        Intent list2 = shadowOf(box).getNextStartedActivity();
        assertEquals(IBUCardListActivity.class.getName(), list2.getComponent().getClassName());
    }

    @Test
    public void exchangeRoomShowsWhoElseEnteredTheSameNumberAndStopsPollingWhenClosed() throws Exception {
        // Keypad buttons in digit order, so keys[c - '0'] is the button for digit c.
        int[] keys = { R.id.button00, R.id.button01, R.id.button02, R.id.button03, R.id.button04,
                R.id.button05, R.id.button06, R.id.button07, R.id.button08, R.id.button09 };
        // Adds 0 to 8999 to 1000, giving a four-digit room number.
        String room = String.valueOf(1000 + System.nanoTime() % 9000);
        LoginTest.logIn("13800000001");
        IBUExchangeDoorActivity door = Robolectric.buildActivity(com.belvolin.exchange.IBUExchangeDoorActivity.class).setup().get();
        door.findViewById(R.id.iv_ibu_add).performClick();
        // Pressing add with no digits entered only shows a toast.
        assertEquals("请输入房间号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (char c : room.toCharArray()) door.findViewById(keys[c - '0']).performClick();
        Intent enter = shadowOf(door).getNextStartedActivity();
        assertEquals(room, enter.getStringExtra("roomNum"));
        org.robolectric.android.controller.ActivityController<com.belvolin.exchange.IBUExchangeRoomActivity> first =
                Robolectric.buildActivity(com.belvolin.exchange.IBUExchangeRoomActivity.class, enter).setup();
        final com.belvolin.exchange.IBUExchangeRoomActivity manager = first.get();
        // Waits until the room has set its request flag, then takes the room through pause, stop
        // and destroy.
        TestEnv.until(() -> (Boolean) ReflectionHelpers.getField(manager, "isRequestFriend"));
        first.pause().stop().destroy();
        android.os.Handler polling = ReflectionHelpers.getField(manager, "mHandler");
        // After destroy no message with what 6014 may still be queued, which shows polling has
        // stopped.
        assertTrue(!polling.hasMessages(6014));

        // A second account enters the same number and should see exactly one card, the one for the
        // first account.
        LoginTest.logIn("13800000003");
        door = Robolectric.buildActivity(com.belvolin.exchange.IBUExchangeDoorActivity.class).setup().get();
        for (char c : room.toCharArray()) door.findViewById(keys[c - '0']).performClick();
        final com.belvolin.exchange.IBUExchangeRoomActivity sales = Robolectric.buildActivity(
                com.belvolin.exchange.IBUExchangeRoomActivity.class, shadowOf(door).getNextStartedActivity()).setup().get();
        TestEnv.until(() -> {
            // dataList maps a page number to that page's cards.
            java.util.Map<Integer, java.util.ArrayList<com.belvolin.exchange.ExchangeCard>> pages = ReflectionHelpers.getField(sales, "dataList");
            return pages.size() == 1 && pages.get(0).size() == 1 && "张经理".equals(pages.get(0).get(0).name)
                    && "示例贸易有限公司".equals(pages.get(0).get(0).company);
        });
    }

    /** The exchange list's row that showed a placeholder slot, reused for a card without an avatar URL, shows the default head. */
    @Test
    public void exchangeRowReusedForACardWithoutAvatarShowsTheDefaultHead() throws Exception {
        // slot is a type 1 entry with an empty avatar URL, and card keeps its default field
        // values.
        com.belvolin.exchange.ExchangeCard slot = new com.belvolin.exchange.ExchangeCard(), card = new com.belvolin.exchange.ExchangeCard();
        slot.type = 1;
        slot.avatarUrl = "";
        com.belvolin.exchange.IBUExchangeCardAdapter adapter = new com.belvolin.exchange.IBUExchangeCardAdapter(
                RuntimeEnvironment.getApplication(), new java.util.ArrayList<com.belvolin.exchange.ExchangeCard>(java.util.Arrays.asList(slot, card)));
        // Row 0 is built fresh and then passed as convertView for item 1, reusing it the way
        // ListView recycling would.
        android.view.View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        android.graphics.drawable.Drawable head = ((android.widget.ImageView) row.findViewById(R.id.iv_echange_img)).getDrawable();
        // The reused ImageView must show default_head instead of keeping the image set for the
        // slot.
        assertEquals(R.drawable.default_head, shadowOf(head).getCreatedFromResId());
    }

    @Test
    public void scanFromTheHomeShowsTheScannedActivityAfterTheGuideOpensTheScannerOnce() throws Exception {
        saveMyCard("卡扫" + System.nanoTime() % 100000);
        org.robolectric.android.controller.ActivityController<IBUMainActivity> shell = ShellJobsTest.openShell("13800000003");
        IBUMainActivity main = shell.get();
        android.view.View home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        home.findViewById(R.id.ibu_main_found).performClick();
        // clickRow finds the home row by its label and clicks it, which starts the scan guide.
        CircleJobsTest.clickRow(home, "商企视窗 扫一扫");
        Intent toGuide = shadowOf(main).getNextStartedActivity();
        IBUSQSCGuideActivity guide = Robolectric.buildActivity(IBUSQSCGuideActivity.class, toGuide).setup().get();
        guide.findViewById(R.id.btn_sqsc_start).performClick();
        Intent scan = shadowOf(guide).getNextStartedActivity();
        assertEquals(com.google.zxing.client.android.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Starting the scanner must store false for isSQSCTips, which reads as true when absent.
        assertTrue(!guide.getSharedPreferences("ibu_shared", Context.MODE_PRIVATE).getBoolean("isSQSCTips", true));
        // The scanned text is built from the configured server address.
        String code = com.garratia.ibu.common.data.Config.IBU_INTERNET_IP + "/activity-Comact-adt.do?id=7001";
        com.google.zxing.client.android.CaptureActivity capture = Robolectric.buildActivity(
                com.google.zxing.client.android.CaptureActivity.class, new Intent(scan).putExtra("result", code)).setup().get();
        // The capture screen's result goes to the guide, which must finish and pass the same text
        // up with RESULT_OK.
        shadowOf(guide).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertEquals(code, shadowOf(guide).getResultIntent().getStringExtra("result"));
        shadowOf(main).receiveResult(toGuide, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        // The main screen handles the scan result and should show the check-in dialog once the
        // server replies.
        TestEnv.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "新品发布会签到成功，欢迎光临".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        shell.pause().stop().destroy();
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        LoginTest.logIn("13800000003");
        IBUCardAddActivity add = Robolectric.buildActivity(IBUCardAddActivity.class).setup().get();
        // An empty name must stop the save with a dialog.
        type(add, "mEditTextName", "");
        add.findViewById(R.id.ibu_card_detail_more_save).performClick();
        assertEquals("姓名不可以是空！！！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
