/*
 * Covers friends, workmates, group chats, the colleague pickers and address-book and card-box
 * import through Robolectric. It also provides helpers that `ShellJobsTest` reuses (`logIn`,
 * `newUser`, `started`, `group`). Accounts are created with the app's own `NetUtil` calls, using
 * the validation code read from `SmsOutbox`. `logIn` switches the current user and empties the
 * queue of started activities, so `started` only sees screens launched afterwards. Many checks
 * read shared static state (`Config.public_groups`, `Config.public_workmates`, `ChatRecordDao`)
 * that the app fills from background work, so the tests poll, and for groups `syncGroupsUntil`
 * repeats the sync broadcast every two seconds.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.content.Context;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.activity.SalesFlow;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** SOCIAL-1..6: friends, workmates, groups and the colleague pickers. */
@RunWith(IbuTestRunner.class)
public class SocialJobsTest {

    /** A personal account registered on its own phone (validation SMS, then registration); returns the phone. */
    static String newUser(String name) throws Exception {
        // A fresh phone number per call keeps repeated runs from hitting an account that already
        // exists.
        String phone = SmsOutbox.newPhone();
        NetUtil.NewHttpPost(Config.IBU_PHONE_VALIDCODE, "{\"account\":\"" + phone + "\"}", "", 1);
        // The validation SMS is captured by `SmsOutbox`, so the code is read back instead of being
        // known in advance.
        String code = SmsOutbox.codeFor(phone);
        // Every account made here has the password 123456.
        NetUtil.NewHttpPost(Config.IBU_REGISTER, "{\"account\":\"" + phone + "\",\"passwd\":\"123456\",\"validateCode\":\"" + code
                + "\",\"employeeName\":\"" + name + "\"}", "", 1);
        return phone;
    }

    /**
     * Logs in and forgets the main shell the login screen started. The login screen's auto-login may start the shell
     * before the server answers, so this also waits until the login reply is stored (the "menu" cache holds its session).
     */
    static void logIn(String phone) throws Exception {
        // `String.valueOf` turns a null session id into "null", so the comparison also works
        // before the first login in the process.
        final String before = String.valueOf(Config.NEWSESSIONID);
        // Clears earlier starts so stale intents are not left behind.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginTest.logIn(phone);
        // Two conditions are needed: a new session id proves the login reply came in, and the
        // "menu" preference containing it proves that reply was stored.
        TestEnv.until(() -> !before.equals(String.valueOf(Config.NEWSESSIONID)) && RuntimeEnvironment.getApplication()
                .getSharedPreferences("ibu_shared", Context.MODE_PRIVATE).getString("menu", "").contains(Config.NEWSESSIONID));
        // Drops the shell the login screen started, so that a later `started` call finds only
        // screens launched by the test's own clicks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits until the app starts the given screen and returns the intent it used. */
    static Intent started(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        TestEnv.until(() -> {
            Intent i;
            // Drains the queue of started activities on every poll. Intents for other screens are
            // discarded and not put back, so a later `started` call cannot find a screen that was
            // passed over here.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Matches by `getId()`, which holds the account.
     */
    static boolean contains(java.util.List<Partner> list, String account) {
        for (Partner p : list) {
            if (account.equals(p.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the user's detail and waits for its reply before a user taps it: the screen's detail and friend requests
     * share one body field and one tip field, so a tap before the detail's reply could show the detail's tip.
     */
    static IBUUserDetailActivity detailShown(Intent detail) throws Exception {
        final IBUUserDetailActivity user = Robolectric.buildActivity(IBUUserDetailActivity.class, detail).setup().get();
        // `mPhone` is set only once the detail reply has been handled, so non-null marks the point
        // after which a tap is shown its own tip.
        TestEnv.until(() -> ReflectionHelpers.getField(user, "mPhone") != null);
        return user;
    }

    static void enter(EditText e) {
        // Both key-down and key-up are sent, so a listener acting on either one fires.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void addFriendByPhoneThenAcceptAsTheOther() throws Exception {
        // User a searches for b by phone and sends a request; then b accepts it from the
        // new-friend list.
        String a = newUser("甲友" + System.nanoTime() % 10000), b = newUser("乙友" + System.nanoTime() % 10000);
        logIn(a);
        final IBUMainContactAddActivity add = Robolectric.buildActivity(IBUMainContactAddActivity.class).setup().get();
        EditText search = (EditText) add.findViewById(R.id.ibu_main_contacts_et_add);
        search.setText(b);
        enter(search);
        Intent detail = started(IBUUserDetailActivity.class);
        IBUUserDetailActivity user = detailShown(detail);
        // Cleared just before the tap, so the success toast is known to come from this request.
        ShadowToast.reset();
        user.findViewById(R.id.ibu_user_detail_friend).performClick();
        TestEnv.until(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));

        logIn(b);
        final IBUMainNewFriendActivity nf = Robolectric.buildActivity(IBUMainNewFriendActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) nf.findViewById(R.id.ibu_main_newfriend_ptlv)).getRefreshableView();
        TestEnv.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Header and footer rows are subtracted, leaving exactly one request row.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first data row comes after the header views.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.ibu_main_newfriend_accept).performClick();
        Intent friend = started(IBUUserDetailActivity.class);
        // Accepting opens the requester's detail as a friend (`type` 1).
        assertEquals(a, friend.getStringExtra("username"));
        assertEquals(1, friend.getIntExtra("type", -1));
        // Once accepted, the requester must appear in b's stored friend list (list 1).
        TestEnv.until(() -> contains(ChatRecordDao.getInstance().getFriendWorkMatesList(nf, 1), a));
        // The server's push to the requester is recorded by the outbox as text.
        TestEnv.until(() -> SmsOutbox.received("[PUSH] to " + a + ": 你有新的好友"));
        logIn(a);
        ShadowToast.reset();
        // The same detail intent is reused as user a, and this time the request must be refused as
        // already made.
        IBUUserDetailActivity again = detailShown(detail);
        again.findViewById(R.id.ibu_user_detail_friend).performClick();
        TestEnv.until(() -> "已经是好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the main shell for a company user and waits for the start-up sync of the workmates. */
    static void shellWithWorkmates(String phone, final String... workmates) throws Exception {
        // Waits until every listed account is in the shared workmates list; with no accounts
        // given, the wait ends at once.
        ShellJobsTest.openShell(phone);
        TestEnv.until(() -> {
            for (String w : workmates) {
                if (!contains(Config.public_workmates, w)) {
                    return false;
                }
            }
            return true;
        });
        // Clears the screens started during shell start-up so that `started` only sees later
        // launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Taps the row of the given account in a section of the select-contact list. */
    static void pick(ExpandableListView list, int section, String account) {
        // Expanding the section first gives its children flat positions in the list.
        list.expandGroup(section);
        android.widget.ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int i = 0; i < ad.getChildrenCount(section); i++) {
            Object o = ad.getChild(section, i);
            // A row matches on a `Partner` id or a `Group` id; if no row in the section matches,
            // an `AssertionError` names the account.
            if (o instanceof Partner && account.equals(((Partner) o).getId())
                    || o instanceof Group && account.equals(((Group) o).getId())) {
                android.view.View row = ad.getChildView(section, i, false, null, list);
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(section, i));
                list.performItemClick(row, flat + list.getHeaderViewsCount(), i);
                return;
            }
        }
        throw new AssertionError("no row " + account);
    }

    @Test
    public void createGroupChatFromTheSelectContactScreen() throws Exception {
        shellWithWorkmates("13800000003", "13800000001", "13800000002");
        IBUGroupActivity groups = Robolectric.buildActivity(IBUGroupActivity.class).setup().get();
        groups.findViewById(R.id.iv_ibu_group_add).performClick();
        Intent select = started(IBUSelectContactGroupActivity.class);
        IBUSelectContactGroupActivity screen = Robolectric.buildActivity(IBUSelectContactGroupActivity.class, select).setup().get();
        ShadowToast.reset();
        // Confirming with nothing picked must only show the toast asking for a selection.
        screen.findViewById(R.id.ibu_select_contact_btnok).performClick();
        assertEquals("请选择分组或者好友同事", ShadowToast.getTextOfLatestToast());
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ibu_main_elv_contact);
        // Both colleagues are picked from section 1.
        pick(list, 1, "13800000001");
        pick(list, 1, "13800000002");
        screen.findViewById(R.id.ibu_select_contact_btnok).performClick();
        Intent chat = started(ChatRoomActivity.class);
        // A group chat has `type` 2 and a name made of the picked names joined in pick order.
        assertEquals(2, chat.getIntExtra("type", 0));
        assertEquals("张经理、李主管", chat.getStringExtra("chatRoomName"));
        final String room = chat.getStringExtra("chatRoomId");
        final Context app = RuntimeEnvironment.getApplication();
        // Three members: the creator plus the two colleagues picked.
        TestEnv.until(() -> ChatRecordDao.getInstance().getGroupMemberList(app, room).size() == 3);
        assertTrue(ChatRecordDao.getInstance().isGroupExists(app, room));
    }

    /** A chat room the logged-in user creates with two colleagues (server call of the create-group screens); returns its id. */
    static String newRoom() throws Exception {
        // Creates the room over the server with two colleagues and returns only once the app's
        // synced copy lists all three members.
        String res = NetUtil.NewHttpPost(Config.IBU_ADDMUC, "{\"roomName\":\" \",\"items\":[{\"account\":\"13800000001\",\"employeeName\":\"张经理\"},"
                + "{\"account\":\"13800000002\",\"employeeName\":\"李主管\"}]}", Config.USERNAME, 61001);
        final String room = new org.json.JSONObject(res).getString("roomId");
        syncGroupsUntil(() -> group(room) != null && group(room).getMemberList().size() == 3);
        return room;
    }

    /** Asks the app to sync its groups (again while an earlier sync is still running) until the condition holds. */
    static void syncGroupsUntil(final java.util.concurrent.Callable<Boolean> done) throws Exception {
        // `next` starts at 0 so the first poll broadcasts at once; after that a broadcast goes out
        // at most every 2000 ms, even while an earlier sync may still be running.
        final long[] next = {0};
        TestEnv.until(() -> {
            if (System.currentTimeMillis() > next[0]) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DownLoadsMyGroups"));
                next[0] = System.currentTimeMillis() + 2000;
            }
            return done.call();
        });
    }

    static Group group(String room) {
        // Scans a copy of the shared static list that the group sync rewrites, rather than
        // iterating the live list.
        for (Group g : new java.util.ArrayList<Group>(Config.public_groups)) {
            if (g.getId().equals(room)) {
                return g;
            }
        }
        return null;
    }

    static void tap(android.view.View v) {
        // Only a single `ACTION_UP` event at (0,0) is sent, so this counts as a tap only for views
        // that act on up alone.
        v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void manageGroupRenameSaveAndSeeMembers() throws Exception {
        shellWithWorkmates("13800000003", "13800000001", "13800000002");
        final String room = newRoom();
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), IBUGroupInfoActivity.class)
                .putExtra("chatRoomId", room).putExtra("chatRoomName", " ").putExtra("type", 2);
        IBUGroupInfoActivity info = Robolectric.buildActivity(IBUGroupInfoActivity.class, settings).setup().get();
        // Row 0 of the group info opens the rename screen with `type` "2".
        com.garratia.ibu.Users.clickRow((android.view.ViewGroup) info.findViewById(R.id.utv_function), 0);
        Intent rename = started(com.garratia.ibu.activity.ModifyInfoActivity.class);
        assertEquals("2", rename.getStringExtra("type"));
        final String name = "项目群" + System.nanoTime() % 100000;
        com.garratia.ibu.activity.ModifyInfoActivity modify = Robolectric.buildActivity(com.garratia.ibu.activity.ModifyInfoActivity.class, rename).setup().get();
        ((EditText) modify.findViewById(R.id.hte_modify)).setText(name);
        modify.findViewById(R.id.btn_save).performClick();
        TestEnv.until(() -> modify.isFinishing());
        // The rename counts as done only once the server's new name has come back through a group
        // sync.
        syncGroupsUntil(() -> group(room) != null && name.equals(group(room).getName()));
        assertEquals(name, shadowOf(modify).getResultIntent().getStringExtra("chatRoomName"));

        // Tapping the switch saves the room to the groups list, seen after a sync as `isGroup`
        // "1".
        tap(info.findViewById(R.id.sbtn_info));
        syncGroupsUntil(() -> group(room) != null && "1".equals(group(room).getIsGroup()));
        IBUGroupActivity groups = Robolectric.buildActivity(IBUGroupActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.ibu_group_ptlv)).getRefreshableView();
        int at = -1;
        // Keeps the last matching row; if no row matched, `at` stays -1 and that position is
        // clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Group && room.equals(((Group) list.getAdapter().getItem(i)).getId())) {
                at = i;
            }
        }
        list.performItemClick(null, at, at);
        Intent users = started(IBUGroupUserActivity.class);
        IBUGroupUserActivity members = Robolectric.buildActivity(IBUGroupUserActivity.class, users).setup().get();
        android.widget.GridView grid = (android.widget.GridView) members.findViewById(R.id.gv_member);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView n = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name);
            shown.append(n.getText()).append(' ');
        }
        // The member grid must show all three names; the joined text is also the failure message.
        assertTrue(shown.toString(), shown.toString().contains("张经理") && shown.toString().contains("李主管") && shown.toString().contains("王销售"));
    }

    /** Rows of the saved-groups screen. */
    static boolean lists(ListView list, String room) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Group && room.equals(((Group) o).getId())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the saved-groups screen and long-presses the room's row; returns the screen's list. */
    static ListView longPress(String room) throws Exception {
        IBUGroupActivity groups = Robolectric.buildActivity(IBUGroupActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.ibu_group_ptlv)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Group && room.equals(((Group) o).getId())) {
                // Calls the long-click listener directly with a null view, so the listener must
                // not read the view.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                return list;
            }
        }
        throw new AssertionError("group not listed " + room);
    }

    @Test
    public void onlyTheOwnerDeletesAGroupAndAMemberCanQuit() throws Exception {
        // The sales account creates the room and saves it to the groups list over the server,
        // which makes it the room's owner.
        logIn("13800000003");
        final String room = newRoom();
        NetUtil.NewHttpPost(Config.IBU_SAVETOGROUP, "{\"roomId\":\"" + room + "\",\"isGroup\":\"1\"}", Config.USERNAME, 61001);

        logIn("13800000001");
        // The member waits for the room to be synced, saved and complete before trying to delete
        // it.
        syncGroupsUntil(() -> group(room) != null && "1".equals(group(room).getIsGroup()) && group(room).getMemberList().size() == 3);
        longPress(room);
        android.app.AlertDialog refused = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你不是管理员,不可以删除群组!!!", shadowOf(refused).getMessage().toString());
        refused.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), IBUGroupInfoActivity.class)
                .putExtra("chatRoomId", room).putExtra("chatRoomName", " ").putExtra("type", 2);
        IBUGroupInfoActivity info = Robolectric.buildActivity(IBUGroupInfoActivity.class, settings).setup().get();
        info.findViewById(R.id.btn_logout).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> "已退出群".equals(ShadowToast.getTextOfLatestToast()));
        // After quitting, a sync must drop the room from the member's groups.
        syncGroupsUntil(() -> group(room) == null);

        logIn("13800000003");
        // The owner's copy must show two members once the member has quit.
        syncGroupsUntil(() -> group(room) != null && group(room).getMemberList().size() == 2);
        final ListView shown = longPress(room);
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除群组吗!!!", shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting must remove the row from the very list that was long-pressed.
        TestEnv.until(() -> !lists(shown, room));
    }

    @Test
    public void findAContactAndViewTheUser() throws Exception {
        logIn("13800000003");
        final IBUMainContactSearchActivity search = Robolectric.buildActivity(IBUMainContactSearchActivity.class).setup().get();
        final EditText query = (EditText) search.findViewById(R.id.ibu_main_contact_etdsearch);
        final ListView list = (ListView) search.findViewById(R.id.ibu_contact_search_lv);
        final TextView tips = (TextView) search.findViewById(R.id.ibu_main_contacts_tips);
        // its workers add the contacts to the lists typing filters; the keyboard comes up once the last page is in
        TestEnv.until(() -> shadowOf((android.view.inputmethod.InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
        // The text is set again on every poll, because the contact lists that filtering reads are
        // still being filled in the background.
        TestEnv.until(() -> {
            query.setText("没有这个人");
            return "没有搜索出信息".equals(tips.getText().toString()) && tips.getVisibility() == android.view.View.VISIBLE;
        });
        TestEnv.until(() -> {
            // A partial name must narrow the result to exactly one contact.
            query.setText("李主");
            return list.getAdapter().getCount() == 1;
        });
        assertEquals("李主管", ((Partner) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        Intent detail = started(IBUUserDetailActivity.class);
        assertEquals("13800000002", detail.getStringExtra("username"));
        final IBUUserDetailActivity user = Robolectric.buildActivity(IBUUserDetailActivity.class, detail).setup().get();
        assertEquals("李主管", ((TextView) user.findViewById(R.id.ibu_user_detail_nickname)).getText().toString());
        assertEquals("13800000002", ((TextView) user.findViewById(R.id.ibu_user_detail_phone)).getText().toString());
    }

    /**
     * Returns a mutable `ArrayList`, so `assertEquals` compares element by element with the extras
     * read back.
     */
    static java.util.ArrayList<String> list(String... v) {
        return new java.util.ArrayList<String>(java.util.Arrays.asList(v));
    }

    /** Row index of the item whose toString/name matches, read through the adapter's data objects. */
    static int row(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Picker rows hold either `Partner` or `Shared` objects, so both name getters are
            // checked.
            if (o instanceof Partner && name.equals(((Partner) o).getName())
                    || o instanceof com.garratia.ibu.model.Shared && name.equals(((com.garratia.ibu.model.Shared) o).getEmployeeName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void click(ListView lv, int i) {
        // A fresh row view is passed to `performItemClick` together with the same index as
        // position and id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    @Test
    public void colleaguePickersReturnWhatTheirCallersRead() throws Exception {
        // Four accounts must be synced as workmates before the pickers load.
        shellWithWorkmates("13800000003", "13800000001", "13800000002", "18888888888");
        Context app = RuntimeEnvironment.getApplication();
        // a second pick in PartnersChooseActivity keeps the first choice and returns the three lists the approval screens read
        Intent again = new Intent(app, com.garratia.ibu.activity.PartnersChooseActivity.class).putExtra("flag", "costapproval")
                .putStringArrayListExtra("participantIds", list("102")).putStringArrayListExtra("participantNames", list("张经理"))
                .putStringArrayListExtra("participantPhones", list("13800000001"));
        com.garratia.ibu.activity.PartnersChooseActivity partners = Robolectric.buildActivity(com.garratia.ibu.activity.PartnersChooseActivity.class, again).setup().get();
        ListView lv = (ListView) partners.findViewById(R.id.listView);
        // Picking a second colleague must append to the list passed in, giving two ids and two
        // names in order.
        click(lv, row(lv, "李主管"));
        partners.findViewById(R.id.rightImage).performClick();
        Intent picked = shadowOf(partners).getResultIntent();
        assertEquals(list("102", "103"), picked.getStringArrayListExtra("participantIds"));
        assertEquals(list("张经理", "李主管"), picked.getStringArrayListExtra("participantNames"));
        assertTrue(picked.getStringArrayListExtra("participantPhones") != null);

        // MeetingAttendeeChooseActivity (adding to a group chat) pre-checks earlier choices, and unticking one drops its id, name and phone
        Intent circulate = new Intent(app, com.garratia.ibu.activity.MeetingAttendeeChooseActivity.class).putExtra("flag", "smallmeetinggroup")
                .putStringArrayListExtra("participantIds", list("13800000001")).putStringArrayListExtra("participantNames", list("张经理"))
                .putStringArrayListExtra("participantPhones", list("13800000001"));
        final com.garratia.ibu.activity.MeetingAttendeeChooseActivity meeting = Robolectric.buildActivity(com.garratia.ibu.activity.MeetingAttendeeChooseActivity.class, circulate).setup().get();
        final ListView ml = (ListView) meeting.findViewById(R.id.listView);
        // The rows load in the background, so the wait requires at least three rows before any is
        // read.
        TestEnv.until(() -> ml.getAdapter() != null && ml.getAdapter().getCount() >= 3);
        android.widget.CheckBox first = (android.widget.CheckBox) ml.getAdapter().getView(row(ml, "张经理"), null, ml).findViewById(R.id.chooseit);
        assertTrue(first.isChecked());
        // Unticking the pre-checked colleague and ticking another must leave only the new
        // colleague's id, name and phone.
        click(ml, row(ml, "张经理"));
        click(ml, row(ml, "王销售"));
        meeting.findViewById(R.id.rightImage).performClick();
        Intent chosen = shadowOf(meeting).getResultIntent();
        assertEquals(list("13800000003"), chosen.getStringArrayListExtra("participantIds"));
        assertEquals(list("王销售"), chosen.getStringArrayListExtra("participantNames"));
        assertEquals(list("13800000003"), chosen.getStringArrayListExtra("participantPhones"));
    }

    /** The phone's address book: a contacts provider holding the given name/number pairs. */
    public static class AddressBook extends android.content.ContentProvider {
        /**
         * Name and number pairs, where the 1-based index is the contact `_id`. The list is static,
         * so it is shared by every provider instance and must be cleared before each use.
         */
        static final java.util.List<String[]> PEOPLE = new java.util.ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries carry the id after the '=' in the selection. The number of entry id-1
            // is returned, so a non-numeric or out-of-range id throws.
            if (uri.toString().startsWith(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER});
                int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1).trim());
                c.addRow(new Object[] {PEOPLE.get(id - 1)[1]});
                return c;
            }
            // Any other URI returns every entry's display name with its 1-based `_id` as text.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"display_name", "_id"});
            for (int i = 0; i < PEOPLE.size(); i++) {
                c.addRow(new Object[] {PEOPLE.get(i)[0], String.valueOf(i + 1)});
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void addFriendsFromThePhoneAddressBook() throws Exception {
        String a = newUser("通讯录" + System.nanoTime() % 10000), b = newUser("老同学" + System.nanoTime() % 10000);
        String stranger = SmsOutbox.newPhone();
        AddressBook.PEOPLE.clear();
        // The number is stored with a space after the first three digits, so the import must match
        // it to the registered account despite the formatting (e.g. "13912345678" stored as "139
        // 12345678").
        AddressBook.PEOPLE.add(new String[] {"老同学", b.substring(0, 3) + " " + b.substring(3)});
        AddressBook.PEOPLE.add(new String[] {"邻居", stranger});
        // Registered under the contacts authority, so queries on `ContactsContract` URIs reach
        // this provider.
        Robolectric.buildContentProvider(AddressBook.class).create("com.android.contacts");
        logIn(a);
        final IBUMainContactsActivity book = Robolectric.buildActivity(IBUMainContactsActivity.class).setup().get();
        final ListView header = org.robolectric.util.ReflectionHelpers.getField(book, "mListViewHeader");
        final ListView rest = (ListView) book.findViewById(R.id.ibu_main_contacts_lv);
        // The header list is expected to hold the single address-book entry that is a registered
        // user, while the other list holds people to invite.
        TestEnv.until(() -> header.getAdapter() != null && header.getAdapter().getCount() == 1);
        Partner classmate = (Partner) header.getAdapter().getItem(0);
        assertEquals(b, classmate.getPhone());
        android.view.View row = header.getAdapter().getView(0, null, header);
        row.findViewById(R.id.btn_contacts_list_invite).performClick();
        TestEnv.until(() -> "已添加".equals(((TextView) header.getAdapter().getView(0, null, header)
                .findViewById(R.id.btn_contacts_list_invitetips)).getText().toString()));
        boolean invite = false;
        for (int i = 0; i < rest.getAdapter().getCount(); i++) {
            Object o = rest.getAdapter().getItem(i);
            // The unregistered neighbour must be listed for an invite, with sex "0".
            invite |= o instanceof Partner && stranger.equals(((Partner) o).getPhone()) && "0".equals(((Partner) o).getSex());
        }
        assertTrue(invite);
        // searching narrows both lists; clearing the search shows the whole address book again
        EditText search = (EditText) book.findViewById(R.id.et_ibu_main_contacts);
        search.setText("邻居");
        // Searching filters both lists: the header empties while the other list keeps only the
        // match.
        TestEnv.until(() -> "".equals(names(header)) && "邻居".equals(names(rest)));
        search.setText("");
        TestEnv.until(() -> "老同学".equals(names(header)) && "邻居".equals(names(rest)));
        assertEquals(android.view.View.VISIBLE, ((TextView) ReflectionHelpers.getField(book, "mTitle")).getVisibility());
    }

    /** The names a list shows, in order. */
    static String names(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof Partner) {
                // Joins the names with single spaces, in list order.
                b.append(b.length() > 0 ? " " : "").append(((Partner) o).getName());
            }
        }
        return b.toString();
    }

    @Test
    public void addFriendFromTheCardBox() throws Exception {
        String a = newUser("名片夹" + System.nanoTime() % 10000), b = newUser("客户甲" + System.nanoTime() % 10000);
        logIn(a);
        Context app = RuntimeEnvironment.getApplication();
        // Two cards are stored: one for the registered user b, and one in group "000" with an
        // existing account's phone. The header is expected to list only the first.
        ChatRecordDao.getInstance().addCard(app, "card-" + b, "[{\"cardsGroupId\":\"g1\",\"nickName\":\"客户甲\",\"userPost\":\"经理\","
                + "\"companyName\":\"甲公司\",\"phone\":\"" + b + "\"}]", "", "", "1", null);
        ChatRecordDao.getInstance().addCard(app, "card-self", "[{\"cardsGroupId\":\"000\",\"nickName\":\"我\",\"userPost\":\"\","
                + "\"companyName\":\"\",\"phone\":\"13800000001\"}]", "", "", "1", null);
        final IBUMainContactCardActivity box = Robolectric.buildActivity(IBUMainContactCardActivity.class).setup().get();
        final ListView header = org.robolectric.util.ReflectionHelpers.getField(box, "mListViewHeader");
        TestEnv.until(() -> header.getAdapter() != null && header.getAdapter().getCount() == 1);
        assertEquals("客户甲", ((Partner) header.getAdapter().getItem(0)).getName());
        header.getAdapter().getView(0, null, header).findViewById(R.id.btn_contacts_list_invite).performClick();
        TestEnv.until(() -> "已添加".equals(((TextView) header.getAdapter().getView(0, null, header)
                .findViewById(R.id.btn_contacts_list_invitetips)).getText().toString()));
    }

    @Test
    public void unknownPhoneIsReportedAndARequestCanBeDeleted() throws Exception {
        String a = newUser("请求方" + System.nanoTime() % 10000), b = newUser("拒绝方" + System.nanoTime() % 10000);
        logIn(a);
        IBUMainContactAddActivity add = Robolectric.buildActivity(IBUMainContactAddActivity.class).setup().get();
        EditText search = (EditText) add.findViewById(R.id.ibu_main_contacts_et_add);
        // A fresh number has no account, so the search must report that the user does not exist.
        search.setText(SmsOutbox.newPhone());
        ShadowToast.reset();
        enter(search);
        TestEnv.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        search.setText(b);
        enter(search);
        IBUUserDetailActivity user = detailShown(started(IBUUserDetailActivity.class));
        user.findViewById(R.id.ibu_user_detail_friend).performClick();
        TestEnv.until(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));

        logIn(b);
        final IBUMainNewFriendActivity nf = Robolectric.buildActivity(IBUMainNewFriendActivity.class).setup().get();
        SalesFlow.loaded(nf); // its reply, if in after the long press, shows the first-visit dialog over the delete one
        final ListView list = ((PullToRefreshListView) nf.findViewById(R.id.ibu_main_newfriend_ptlv)).getRefreshableView();
        // Header and footer counts are taken once, so the waits compare only the data rows.
        final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        TestEnv.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - extra == 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The delete dialog is opened by a long press on the row's description view.
        row.findViewById(R.id.ibu_main_newfriend_desc).performLongClick();
        // Runs the posted work so the confirmation dialog is showing before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> list.getAdapter().getCount() - extra == 0);
        // A freshly opened screen must also show no request, which shows the delete reached the
        // server.
        final IBUMainNewFriendActivity reopened = Robolectric.buildActivity(IBUMainNewFriendActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ListView again = ((PullToRefreshListView) reopened.findViewById(R.id.ibu_main_newfriend_ptlv)).getRefreshableView();
        // Waits for the progress dialog field to clear, which marks the reload as finished, before
        // counting rows.
        TestEnv.until(() -> org.robolectric.util.ReflectionHelpers.getField(reopened, "pbDialog") == null);
        assertEquals(0, again.getAdapter().getCount() - again.getHeaderViewsCount() - again.getFooterViewsCount());
    }
}
