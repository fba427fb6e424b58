/*
 * Exercises the main shell, its menu and home page, push handling and the start-up contact sync
 * through Robolectric. Most tests go `bindChatService`, then `SocialJobsTest.logIn`, then build
 * `IBUMainActivity`; `openShell` bundles that order. Background work is awaited with
 * `TestEnv.until` polling. Push tests broadcast the push library's actions to the application,
 * then read the notification's saved intent or the services started. The sync tests share the
 * static `IBUMainActivity.mIsSyncGroup` flag, and static `Config` lists plus the `ChatRecordDao`
 * store carry results between shells and users within one process.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolin.fragment.IBUNewMainFragment;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.brinevo.ibu.activity.OpportunityDetailsActivity;
import com.belvolin.customer.IBUCustomerFragment;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** SHELL-1..4: the main shell, menu, home, push and start-up sync. */
@RunWith(IbuTestRunner.class)
public class ShellJobsTest {

    /** Delivers the app's own chat service binding as a device does (the XMPP server itself may be absent). */
    public static void bindChatService() {
        // Robolectric records the app's service connections but does not deliver them. This hands
        // every connection recorded so far the binder of a real `BeemService`, as a device would
        // after `bindService`.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // `onBind(null)` returns the service's binder, whatever intent the app bound with.
        android.os.IBinder binder = Robolectric.setupService(com.beem.project.beem.BeemService.class).onBind(null);
        for (android.content.ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new android.content.ComponentName(app, com.beem.project.beem.BeemService.class), binder);
        }
    }

    /** Logs the user in and opens the main shell the login screen started. */
    static ActivityController<IBUMainActivity> openShell(String phone) throws Exception {
        bindChatService();
        SocialJobsTest.logIn(phone);
        // The explicit intent matches how the login screen starts the shell, and `setup()` runs
        // create, start, resume and visible in order.
        return Robolectric.buildActivity(IBUMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), IBUMainActivity.class)).setup();
    }

    @Test
    public void mainShellShowsHomeProfileAndMenuThatOpensModules() throws Exception {
        // A fresh user sends a friend request to the seeded sales account over the server before
        // that account's shell opens, so the home page's new-friend badge has something to show.
        SocialJobsTest.logIn(SocialJobsTest.newUser("新朋友" + System.nanoTime() % 10000));
        com.garratia.ibu.common.util.NetUtil.NewHttpPost(Config.IBU_SENDFRIENDSREQUEST, "{\"faccount\":\"13800000003\",\"fusername\":\"王销售\",\"note \":\"\"}",
                Config.USERNAME, 61001);
        final IBUMainActivity main = openShell("13800000003").get();
        IBUMenuFragment menu = (IBUMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        final ListView list = menu.getListView();
        // The menu is expected to hold 14 entries, with entry 6 tagged as enterprise customers;
        // clicking that entry later must swap the content frame to `IBUCustomerFragment`.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("企业客户", ((IBUMenuFragment.menuItem) list.getAdapter().getItem(6)).tag);
        final IBUNewMainFragment home = (IBUNewMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The profile loads asynchronously, so the name is polled; the department assertion that
        // follows relies on the department being set by the time the name is.
        TestEnv.until(() -> "王销售".equals(menu.mTextViewName.getText().toString()));
        assertEquals("销售部", menu.mTextViewDept.getText().toString());
        // Private fields of the home fragment are read by reflection, so renaming `nameTitleView`
        // or `mCountTipView` breaks this test without a compile error.
        TextView name = ReflectionHelpers.getField(home, "nameTitleView");
        assertEquals("王销售", name.getText().toString());
        final android.view.View newFriends = ReflectionHelpers.getField(home, "mCountTipView");
        TestEnv.until(() -> newFriends.getVisibility() == android.view.View.VISIBLE);

        // `getChildAt(6)` is the seventh visible child, so it matches position 6 only while the
        // list is scrolled to the top with no header rows.
        list.performItemClick(list.getChildAt(6), 6, 6);
        TestEnv.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IBUCustomerFragment);
    }

    @Test
    public void personalAccountGetsTheUpgradeDialogExceptHomeAndReports() throws Exception {
        // A newly registered personal account has no enterprise service.
        final IBUMainActivity main = openShell(SocialJobsTest.newUser("个人" + System.nanoTime() % 10000)).get();
        IBUMenuFragment menu = (IBUMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ListView list = menu.getListView();
        // A null view is passed, which works only while the menu's click handler does not read the
        // view. Entry 6 must bring up the upgrade dialog and leave home in the content frame,
        // while entry 3 still opens the week-sheet fragment.
        list.performItemClick(null, 6, 6);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您未开通企业版服务,需要了解更多的我不忧企业版信息吗？", shadowOf(dialog).getMessage().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IBUNewMainFragment);
        list.performItemClick(null, 3, 3);
        TestEnv.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof com.belvolin.fragment.WeeksheetFragment);
    }

    /**
     * Simulates a push: it broadcasts the push library's message action with the JSON payload,
     * waits for a notification, and returns the intent saved in that notification's
     * `PendingIntent`.
     */
    static Intent push(String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing older notifications first makes notification 0 the one this message produced.
        nm.cancelAll();
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", json));
        TestEnv.until(() -> shadowOf(nm).getAllNotifications().size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushNotifiesAndOpensTheScreenItNames() throws Exception {
        ActivityController<IBUMainActivity> main = openShell("13800000003");
        // The tap intent targets the shell rather than the report screen; routing happens only
        // when the shell receives the intent through `newIntent`, which then starts
        // `AddWorkReportActivity` with the business id and tab 2.
        Intent tap = push("{\"title\":\"周报\",\"description\":\"张经理点评了你的周报\",\"msgtype\":\"5\",\"isotherflag\":\"0\",\"taskid\":\"\",\"businessid\":\"w77\"}");
        assertEquals(IBUMainActivity.class.getName(), tap.getComponent().getClassName());
        main.newIntent(tap);
        Intent report = SocialJobsTest.started(AddWorkReportActivity.class);
        assertEquals("w77", report.getStringExtra("id"));
        assertEquals(2, report.getIntExtra("tabcurrent", 0));
    }

    @Test
    public void pushBindRegistersTheChannelWithTheServer() throws Exception {
        SocialJobsTest.logIn("13800000003");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A bind reply carrying a user id and a channel id, as the push library delivers it after
        // registration.
        String content = "{\"request_id\":\"r1\",\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"ch42\",\"user_id\":\"u42\"}}";
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
                .putExtra("error_msg", 0).putExtra("content", content.getBytes("UTF-8")));
        // Runs the broadcast receiver and anything it posted to the main looper before the stored
        // channel is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver is expected to store the ids as JSON under the keys `userid` and
        // `channelid`.
        org.json.JSONObject channel = new org.json.JSONObject(com.garratia.ibu.common.app.BaseApplication.getChannelidStr());
        assertEquals("u42", channel.getString("userid"));
        assertEquals("ch42", channel.getString("channelid"));
        Intent bind; // passing over a service the chat connection started meanwhile
        // Started services come off a queue in order. Entries with other actions are skipped until
        // `BindPushService` turns up or the queue is empty (null).
        do bind = shadowOf(app).getNextStartedService(); while (bind != null && !"com.garratia.ibu.service.BindPushService".equals(bind.getAction()));
        assertTrue("BindPushService was not started", bind != null);
        // Creating the service from the captured intent runs its registration with the server; the
        // wait then ends once a stop of that same service is recorded.
        Robolectric.buildService(com.garratia.ibu.service.BindPushService.class, bind).create();
        TestEnv.until(() -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && "com.garratia.ibu.service.BindPushService".equals(stopped.getAction());
        });
    }

    @Test
    public void pushTypesForwardTheIdsTheirScreensRead() throws Exception {
        ActivityController<IBUMainActivity> main = openShell("13800000003");
        // Each push type forwards its own ids. This project message must give the opportunity
        // screen both the business id and the task id; the next message must open the report
        // screen on tab 3; the last must open the new-friend screen with its id.
        main.newIntent(push("{\"title\":\"项目\",\"description\":\"待审批项目\",\"msgtype\":\"9\",\"isotherflag\":\"1\",\"taskid\":\"t9\",\"businessid\":\"p9\"}"));
        Intent project = SocialJobsTest.started(OpportunityDetailsActivity.class);
        assertEquals("p9", project.getStringExtra("id"));
        assertEquals("t9", project.getStringExtra("taskid"));
        main.newIntent(push("{\"title\":\"月报\",\"description\":\"月报点评\",\"msgtype\":\"6\",\"isotherflag\":\"0\",\"taskid\":\"\",\"businessid\":\"m6\"}"));
        Intent month = SocialJobsTest.started(AddWorkReportActivity.class);
        assertEquals("m6", month.getStringExtra("id"));
        assertEquals(3, month.getIntExtra("tabcurrent", 0));
        main.newIntent(push("{\"title\":\"好友\",\"description\":\"你有新的好友\",\"msgtype\":\"7\",\"isotherflag\":\"0\",\"taskid\":\"\",\"businessid\":\"f7\"}"));
        assertEquals("f7", SocialJobsTest.started(IBUMainNewFriendActivity.class).getStringExtra("id"));
    }

    /** Reverse geocoding keeps failing while the location is known: it is asked again once per five seconds, not twice per failure. */
    @Test
    public void failingReverseGeocodingIsRetriedOncePerRound() throws Exception {
        final IBUMainActivity main = openShell("13800000003").get();
        ReflectionHelpers.callInstanceMethod(main, "getAdress"); // makes the geocoder with the screen's listener
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The real geocoder is kept only to get hold of the listener the screen registered; the
        // stub below reuses that listener.
        final com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener listener =
                ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mSearch"), "listener");
        final int[] asked = { 0 };
        // The stub counts requests and posts a null result back through the screen's handler, so
        // the screen's failure and retry path runs on the main looper as it would after a server
        // failure.
        ReflectionHelpers.setField(main, "mSearch", new com.baidu.mapapi.search.geocode.GeoCoder() {
            @Override
            public boolean reverseGeoCode(com.baidu.mapapi.search.geocode.ReverseGeoCodeOption option) {
                asked[0]++;
                main.myHandler.post(() -> listener.onGetReverseGeoCodeResult(null)); // the geocoding server fails
                return true;
            }
        });
        // A known position is set so that the address lookup has coordinates to ask about on every
        // round.
        com.garratia.ibu.common.app.BaseApplication.latitude = 31.2304;
        com.garratia.ibu.common.app.BaseApplication.longitude = 121.4737;
        // Resetting `areaUpload` and dropping any queued `GET_ADDRESS_READY` message makes the
        // count start from this single `getAdress` call.
        ReflectionHelpers.setStaticField(IBUMainActivity.class, "areaUpload", false);
        main.myHandler.removeMessages(IBUMainActivity.GET_ADDRESS_READY);
        ReflectionHelpers.callInstanceMethod(main, "getAdress");
        // Five rounds of five simulated seconds each. One retry per round gives about six requests
        // in total, and the bound of 7 leaves one spare; retrying twice per failure would pass the
        // bound within a few rounds.
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        }
        assertTrue("asked " + asked[0] + " times", asked[0] <= 7);
    }

    /** A chat room the logged-in user creates with 张经理; returns its id. */
    static String newRoom() throws Exception {
        // The room has a one-space name and a single invited member. The reply's `roomId` is
        // returned without waiting for any sync.
        return new org.json.JSONObject(com.garratia.ibu.common.util.NetUtil.NewHttpPost(Config.IBU_ADDMUC, "{\"roomName\":\" \",\"items\":"
                + "[{\"account\":\"13800000001\",\"employeeName\":\"张经理\"}]}", Config.USERNAME, 61001)).getString("roomId");
    }

    /** One user's shell synced his group; the next user to log in (same process) gets only his own groups in his shell. */
    @Test
    public void nextUsersShellGetsOnlyHisOwnGroups() throws Exception {
        // Both users' shells write the same static `Config.public_groups`. After the second user's
        // shell syncs, the test expects the list to hold the second room and not the first.
        bindChatService();
        SocialJobsTest.logIn(SocialJobsTest.newUser("甲" + System.nanoTime() % 10000));
        final String first = newRoom();
        Robolectric.buildActivity(IBUMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), IBUMainActivity.class)).setup();
        TestEnv.until(() -> SocialJobsTest.group(first) != null);
        SocialJobsTest.logIn(SocialJobsTest.newUser("乙" + System.nanoTime() % 10000));
        final String second = newRoom();
        Robolectric.buildActivity(IBUMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), IBUMainActivity.class)).setup();
        TestEnv.until(() -> SocialJobsTest.group(second) != null && SocialJobsTest.group(first) == null);
    }

    /**
     * Linear search by account id; returns null when the list has no such partner.
     */
    static Partner find(java.util.List<Partner> list, String account) {
        for (Partner p : list) {
            if (account.equals(p.getId())) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void startUpSyncStoresWorkmatesAndOwnProfile() throws Exception {
        bindChatService();
        SocialJobsTest.logIn("13800000001");
        final IBUMainActivity main = Robolectric.buildActivity(IBUMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), IBUMainActivity.class)).setup().get();
        // The wait covers both workmates, because the start-up sync stores them asynchronously and
        // the store may be partly filled when first read.
        TestEnv.until(() -> find(ChatRecordDao.getInstance().getFriendWorkMatesList(main, 2), "13800000002") != null
                && find(ChatRecordDao.getInstance().getFriendWorkMatesList(main, 2), "13800000003") != null);
        java.util.List<Partner> workmates = ChatRecordDao.getInstance().getFriendWorkMatesList(main, 2);
        assertEquals("李主管", find(workmates, "13800000002").getName());
        assertEquals("王销售", find(workmates, "13800000003").getName());
        TestEnv.until(() -> find(Config.public_workmates, "13800000003") != null); // the sync adds them there after storing them
        assertEquals("王销售", find(Config.public_workmates, "13800000003").getName());
        TestEnv.until(() -> "13800000001".equals(UserUtil.getUser(main))); // the sync's worker stores it after the name and dept
        assertEquals("张经理", UserUtil.getUserName(main));
        assertEquals("总经办", UserUtil.getDept(main));
    }

    @Test
    public void oldMainScreensOpenTheirModules() throws Exception {
        bindChatService();
        SocialJobsTest.logIn("13800000001");
        // The legacy screens still route: gallery item 0 opens the workbench, the workbench's
        // customer button opens the client list, and the statistics screen's department comparison
        // must pass `interface` 1 to its search screen.
        com.garratia.ibu.activity.NewMainActivity old = Robolectric.buildActivity(com.garratia.ibu.activity.NewMainActivity.class).setup().get();
        android.widget.Gallery gallery = (android.widget.Gallery) old.findViewById(R.id.maingallery);
        gallery.performItemClick(null, 0, 0);
        Intent bench = SocialJobsTest.started(com.garratia.ibu.activity.MyWorkbench.class);
        com.garratia.ibu.activity.MyWorkbench workbench = Robolectric.buildActivity(com.garratia.ibu.activity.MyWorkbench.class, bench).setup().get();
        workbench.findViewById(R.id.myworkbench_kehu).performClick();
        SocialJobsTest.started(com.garratia.ibu.activity.PersonClienteleListActivity.class);
        com.garratia.ibu.activity.DataStatisticsActivity stats = Robolectric.buildActivity(com.garratia.ibu.activity.DataStatisticsActivity.class).setup().get();
        stats.findViewById(R.id.depts_com).performClick();
        assertEquals(1, SocialJobsTest.started(com.garratia.ibu.activity.DeptsAmountAndGatheringComparisonSearchActivity.class).getIntExtra("interface", 0));
    }

    @Test
    public void oldHomePageShowsTheUsersName() throws Exception {
        bindChatService();
        // `SalesFlow.menu` hands back the fragment with its view already created, since
        // `getView()` is used at once. The name is polled because it loads in the background.
        com.belvolin.fragment.NewMainFragment home = com.garratia.ibu.activity.SalesFlow.menu("13800000003", new com.belvolin.fragment.NewMainFragment());
        TextView name = (TextView) home.getView().findViewById(R.id.username);
        TestEnv.until(() -> "王销售".equals(name.getText().toString()));
    }

    @Test
    public void oldMainTilesFollowTheLoginMenuList() throws Exception {
        bindChatService();
        SocialJobsTest.logIn("13800000003");
        // Tiles follow the menu list stored at login: the sales account may open tile two but is
        // refused tile four, a new personal account is refused tile two, and the manager account
        // may open tile four.
        com.garratia.ibu.activity.MainActivity sales = Robolectric.buildActivity(com.garratia.ibu.activity.MainActivity.class).setup().get();
        sales.findViewById(R.id.two).performClick();
        SocialJobsTest.started(com.garratia.ibu.activity.SaleChanceMainActivity.class);
        // Clearing the toast record makes the latest toast the one caused by this click.
        org.robolectric.shadows.ShadowToast.reset();
        sales.findViewById(R.id.four).performClick();
        assertEquals("您没有访问权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        SocialJobsTest.logIn(SocialJobsTest.newUser("无菜单" + System.nanoTime() % 10000));
        com.garratia.ibu.activity.MainActivity personal = Robolectric.buildActivity(com.garratia.ibu.activity.MainActivity.class).setup().get();
        org.robolectric.shadows.ShadowToast.reset();
        personal.findViewById(R.id.two).performClick();
        assertEquals("您没有访问权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        SocialJobsTest.logIn("13800000001");
        com.garratia.ibu.activity.MainActivity manager = Robolectric.buildActivity(com.garratia.ibu.activity.MainActivity.class).setup().get();
        manager.findViewById(R.id.four).performClick();
        SocialJobsTest.started(com.garratia.ibu.activity.ProjectCheckListActivity.class);
    }

    /** A new main shell, once its start-up sync of the groups is over. */
    static IBUMainActivity syncedShell() throws Exception {
        // The flag is cleared before the shell is built, so a flag left set by an earlier shell in
        // the same process cannot end the wait early.
        ReflectionHelpers.setStaticField(IBUMainActivity.class, "mIsSyncGroup", false);
        IBUMainActivity main = Robolectric.buildActivity(IBUMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), IBUMainActivity.class)).setup().get();
        // Polls the static flag until this shell's group sync sets it again.
        TestEnv.until(() -> ReflectionHelpers.<Boolean>getStaticField(IBUMainActivity.class, "mIsSyncGroup"));
        return main;
    }

    /** Runs the shell's friends, workmates and groups sync that follows the version check, to its end. */
    static void syncContacts(IBUMainActivity main) throws Exception {
        ReflectionHelpers.setStaticField(IBUMainActivity.class, "mIsSyncGroup", false);
        // `gotoNext` is the step after the version check that runs the friends, workmates and
        // groups sync; clearing the flag first makes the wait track this run only.
        main.gotoNext();
        TestEnv.until(() -> ReflectionHelpers.<Boolean>getStaticField(IBUMainActivity.class, "mIsSyncGroup"));
    }

    /** The workmates list cannot be downloaded (its server is out of reach): the sync keeps the workmates stored before. */
    @Test
    public void workmatesStayWhenTheirListCannotBeDownloaded() throws Exception {
        // The first sync stores the workmates, and a second shell confirms they are stored before
        // the download is made to fail.
        bindChatService();
        SocialJobsTest.logIn("13800000001");
        newRoom();
        syncContacts(syncedShell());
        final IBUMainActivity main = syncedShell();
        assertTrue(find(ChatRecordDao.getInstance().getFriendWorkMatesList(main, 2), "13800000003") != null);
        // A server is started only to get its URL and is stopped at once, so the workmates list
        // request fails to connect.
        com.sun.net.httpserver.HttpServer gone = TestEnv.refusing("");
        String list = Config.GET_CHANGER_LIST;
        Config.GET_CHANGER_LIST = TestEnv.url(gone);
        gone.stop(0);
        // The `finally` block puts back the static URL, so later tests in the same process reach
        // the real list even if the sync throws.
        try {
            syncContacts(main);
        } finally {
            Config.GET_CHANGER_LIST = list;
        }
        assertTrue(find(ChatRecordDao.getInstance().getFriendWorkMatesList(main, 2), "13800000003") != null);
    }
}
