/*
 * Robolectric tests that drive the schedule pages through their own taps, popups and activity
 * results, then read back what the pages show. write() is the shared entry point: it logs in via
 * fresh(), fills IBUScheduleActivity, fakes the customer, member and gallery pickers with canned
 * results, optionally attaches cloud-disk files, and returns the ScheduleFragment whose list the
 * tests then inspect. fresh() drains pending screen starts before and after logging in, so each
 * later open() or answer() call acts on the screen just started rather than one left over from an
 * earlier login. onCloudDisk() must run before write() attaches a file, since the cloud list can
 * only show files already in the folder named by the ibu.pcs.dir property. Two further tests cover
 * a too-short voice recording and a theme detail that comes back empty.
 */
package com.belvolin.schedule;

import static com.garratia.ibu.activity.SalesFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brinevo.ibu.activity.CustomGalleryActivity;
import com.brinevo.ibu.activity.CustomGallery;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** SCHEDULE-1..4: my schedule by day, writing one with photos, reading and commenting, a colleague's. */
@RunWith(IbuTestRunner.class)
public class ScheduleJobsTest {

    /**
     * Default writer; the list, picker and delete tests log in as this user so its own schedules
     * appear.
     */
    static final String SALES = "13800000003";

    /**
     * The gallery result only carries paths, so a real 60x40 JPEG is written to external storage
     * first; an existing file with the same name is overwritten.
     */
    static CustomGallery photo(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        CustomGallery g = new CustomGallery();
        g.setSdCardPath(f.getPath());
        return g;
    }

    /**
     * The ListView sits inside the pull-to-refresh wrapper and is found by the platform list id.
     */
    static ListView list(ScheduleFragment f) {
        return (ListView) f.getView().findViewById(R.id.ibu_schedule_ptlv).findViewById(android.R.id.list);
    }

    /** Writes a schedule from the schedule page's menu, with two photos from the gallery; returns the page. */
    public static ScheduleFragment write(String title) throws Exception {
        return write(SALES, title, null);
    }

    /**
     * Clicks child 2*index of the table layout, so the indexes 1, 4 and 5 used by write reach
     * children 2, 8 and 10.
     */
    static void row(IBUScheduleActivity s, int index) {
        ((android.view.ViewGroup) s.findViewById(R.id.sch_uitableview)).getChildAt(2 * index).performClick();
    }

    /** As above by the given user; with a colleague's id, the schedule is a customer visit shared with that colleague;
     * with the files picked on the cloud disk attached, once each is uploaded. */
    static ScheduleFragment write(String user, String title, String colleagueId, String... cloudFiles) throws Exception {
        ScheduleFragment f = fresh(user, new ScheduleFragment());
        f.getView().findViewById(R.id.ibu_schedule_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_1).performClick();
        IBUScheduleActivity s = open(main, IBUScheduleActivity.class);
        s.findViewById(R.id.iv_ibu_sch_send).performClick();
        // Sending before typing a title checks the validation toast first; the form is still empty
        // at this point.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(s, R.id.ibu_bcircle_theme, title);
        type(s, R.id.ibu_bcircle_desc, title + "的内容");
        // Only a shared customer visit needs this branch: row 4's popup sets the kind, row 5
        // starts the customer picker and row 1 the member picker, and each started activity is
        // answered at once with a canned result.
        if (colleagueId != null) {
            row(s, 4);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_1).performClick();
            row(s, 5);
            shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("customerId", "9" + title.hashCode() % 1000).putExtra("customerName", title + "客户"));
            row(s, 1);
            ArrayList<String> members = new ArrayList<String>();
            members.add(colleagueId);
            shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("members", members).putStringArrayListExtra("groups", new ArrayList<String>()));
        }
        s.findViewById(R.id.ibu_schedue_btn_img).performClick();
        // The second item of the image-source dialog must start CustomGalleryActivity, which the
        // assertion checks before the two photos are returned as its result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(CustomGalleryActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<CustomGallery> images = new ArrayList<CustomGallery>();
        images.add(photo(title + "a.jpg"));
        images.add(photo(title + "b.jpg"));
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        // The grid fills asynchronously once the result is handled, so the wait is for at least
        // two images rather than an exact count.
        TestEnv.until(() -> ((GridView) s.findViewById(R.id.ibu_bcircle_image)).getAdapter().getCount() >= 2);
        // Each file takes a full round trip: the first function row of the network-disk page opens
        // the cloud list, the named row is picked, and answer() finishes the cloud page into the
        // disk page, then the disk page into the schedule editor, in that order.
        for (String cloudFile : cloudFiles) {
            s.findViewById(R.id.ibu_schedue_btn_art).performClick();
            com.belvolin.activity.IBUBaiDuNetCardActivity net = open(s, com.belvolin.activity.IBUBaiDuNetCardActivity.class);
            ((android.view.ViewGroup) net.findViewById(R.id.utv_detail_function1)).getChildAt(0).performClick();
            com.belvolin.activity.IBUBaiduCloudActivity cloud = open(net, com.belvolin.activity.IBUBaiduCloudActivity.class);
            ListView files = (ListView) cloud.findViewById(R.id.ibu_baiducloud_lv);
            clickRow(files, cloudFile);
            answer(net, cloud);
            answer(s, net);
        }
        s.findViewById(R.id.iv_ibu_sch_send).performClick();
        // Sending finishes the editor, and answer() hands its result back to the main shell that
        // started it.
        answer(main, s);
        // Without attached files there is no queued upload to wait for, so the photo broadcast and
        // the file queue are checked only here.
        if (cloudFiles.length > 0) {
            TestEnv.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "UPLOADSCHEDULEIMGOVER".equals(i.getAction())));
            // the files go up one a round once the photos are done (the upload queue's next round, 90 s later)
            TestEnv.until(() -> {
                // Each pass advances the main looper by 90 seconds, one queue round, so two files
                // need at least two passes before the pending list is empty.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90));
                return com.garratia.ibu.location.module.locationui.dao.ChatRecordDao.getInstance().getSchListFile(RuntimeEnvironment.getApplication()).isEmpty();
            });
        }
        return f;
    }

    /** Puts a file on the cloud disk (the folder its stand-in keeps) and returns its name. */
    static String onCloudDisk(String name) throws Exception {
        // The folder is made once per JVM and reused by later calls, so callers pass names built
        // from a unique title to keep files from different tests apart.
        if (System.getProperty("ibu.pcs.dir") == null)
            System.setProperty("ibu.pcs.dir", java.nio.file.Files.createTempDirectory("pcs").toString());
        // Files go under apps/pcstest_oauth inside that folder, the path the cloud list reads.
        File folder = new File(System.getProperty("ibu.pcs.dir"), "apps/pcstest_oauth");
        folder.mkdirs();
        java.nio.file.Files.write(new File(folder, name).toPath(), "拜访纪要".getBytes("UTF-8"));
        return name;
    }

    /** The schedule's detail lists these files. */
    static void showsFiles(Activity detail, String... names) throws Exception {
        ListView files = (ListView) detail.findViewById(R.id.ibu_sch_artical);
        // Waits until every name is listed; with no names the check passes at once.
        TestEnv.until(() -> java.util.Arrays.stream(names).allMatch(n -> listShows(files, n)));
    }

    @Test
    public void writeAScheduleWithPhotosAndFilesThenReadAndCommentIt() throws Exception {
        final String title = unique("日程");
        // Both files are put on the cloud disk before write() runs, because the cloud list is read
        // while the schedule is being written.
        ScheduleFragment f = write(SALES, title, null, onCloudDisk(title + ".txt"), onCloudDisk(title + "报价.txt"));
        ListView rows = list(f);
        clickRow(rows, title);
        IBUScheduleDetailActivity d = open(main, IBUScheduleDetailActivity.class);
        TestEnv.until(() -> ((android.widget.TextView) d.findViewById(R.id.ibu_bcircle_theme)).getText().toString().equals(title));
        TestEnv.until(() -> ((GridView) d.findViewById(R.id.ibu_sch_detail_image)).getAdapter() != null
                && ((GridView) d.findViewById(R.id.ibu_sch_detail_image)).getAdapter().getCount() == 2);
        showsFiles(d, title + ".txt", title + "报价.txt");
        // An empty comment must be refused with a toast before a real one is typed and posted.
        d.findViewById(R.id.bt_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        type(d, R.id.et, "评论" + title);
        d.findViewById(R.id.bt_send).performClick();
        TestEnv.until(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView comments = (ListView) d.findViewById(R.id.lv);
        TestEnv.until(() -> comments.getAdapter() != null && listShows(comments, "评论" + title));
    }

    /** SCHEDULE-1: today's list shows my schedules; mine can be deleted, one a colleague shared with me cannot. */
    @Test
    public void myDaysSchedulesAndDelete() throws Exception {
        final String mine = unique("我的日程"), other = unique("同事日程");
        write(mine + "甲");
        write(mine + "乙");
        // Written by LEAD and shared with member "104"; the test relies on it then appearing in
        // SALES's list, where it cannot be deleted.
        write(LEAD, other, "104");
        ScheduleFragment f = fresh(SALES, new ScheduleFragment());
        ListView rows = list(f);
        TestEnv.until(() -> rows.getAdapter() != null && listShows(rows, mine + "甲") && listShows(rows, mine + "乙") && listShows(rows, other));
        // The shared schedule brings up only a refusal dialog; its positive button just closes it,
        // and the list must keep the row.
        longClickRow(rows, other);
        android.app.AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不可以删除日程!!!", shadowOf(no).getMessage().toString());
        no.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        longClickRow(rows, mine + "甲");
        android.app.AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除日程吗!!!", shadowOf(yes).getMessage().toString());
        yes.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the own schedule disappears, while its sibling and the shared one
        // stay.
        TestEnv.until(() -> !listShows(rows, mine + "甲"));
        assertTrue(listShows(rows, mine + "乙") && listShows(rows, other));
    }

    /** SALES-1 from the schedule page's 销售机会查询: the picker lists my two chances; its search keeps the one searched for. */
    @Test
    public void chancePickerSearchesMyChances() throws Exception {
        final String key = unique("选机会");
        com.belvolin.fragment.SaleChanceMainFragment chances = menu(SALES, new com.belvolin.fragment.SaleChanceMainFragment());
        // Two chances with distinct suffixes let the search below keep one and drop the other.
        com.garratia.ibu.activity.SalesJobsTest.addChance(chances, key + "甲", new int[] { 1 });
        com.garratia.ibu.activity.SalesJobsTest.addChance(chances, key + "乙", new int[] { 1 });
        ScheduleFragment f = fresh(SALES, new ScheduleFragment());
        f.getView().findViewById(R.id.ibu_schedule_more).performClick();
        // The second button of the schedule page's more popup opens the chance picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
        Activity pick = open(main, com.belvolin.activity.IBUSaleChanceChooseActivity.class);
        ListView rows = (ListView) pick.findViewById(R.id.ibu_salechance_ptlv2).findViewById(android.R.id.list);
        TestEnv.until(() -> listShows(rows, key + "甲") && listShows(rows, key + "乙"));
        pick.findViewById(R.id.ibu_salechance_et).performClick();
        Activity search = open(pick, com.belvolin.customer.IBUSearchPublicActivity.class);
        type(search, R.id.ibu_customer_etdsearch, key + "乙");
        // The search fires on the Enter key's release; answer() then returns its result to the
        // picker, whose list is narrowed.
        search.findViewById(R.id.ibu_customer_etdsearch).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        answer(pick, search);
        TestEnv.until(() -> !listShows(rows, key + "甲") && listShows(rows, key + "乙"));
    }

    /**
     * Calls the long-click listener directly with a null view and id 0 for the first row showing
     * the text; if no row matches, it throws an AssertionError naming the text.
     */
    static void longClickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
                return;
            }
        throw new AssertionError("no row shows " + text);
    }

    static final String LEAD = "13800000002";

    /** FIELD-2 and SCHEDULE-4: the manager's team overview counts a colleague's customer visits and opens that colleague's schedules, with their files. */
    @Test
    public void teamOverviewOpensAColleaguesSchedules() throws Exception {
        final String title = unique("客户维护");
        // A customer visit by LEAD shared with member "102", with two files, so the team overview
        // has a visit to count and files to show.
        write(LEAD, title, "102", onCloudDisk(title + "甲.txt"), onCloudDisk(title + "乙.txt"));
        com.belvolin.fragment.TeamManagerFragment t = fresh("13800000001", new com.belvolin.fragment.TeamManagerFragment());
        ListView team = (ListView) t.getView().findViewById(R.id.listView);
        TestEnv.until(() -> team.getAdapter() != null && listShows(team, "李主管"));
        android.view.View lead = null;
        for (int i = 0; i < team.getAdapter().getCount(); i++)
            if (shows(team.getAdapter().getView(i, null, team), "李主管")) lead = team.getAdapter().getView(i, null, team);
        android.widget.TextView visits = (android.widget.TextView) lead.findViewById(R.id.custMaintain);
        // At least one, not exactly one, since visits written by earlier tests in the same run
        // also count.
        assertTrue(Integer.parseInt(visits.getText().toString()) >= 1);
        // Tapping the count opens that colleague's schedules, whose row for this title leads to a
        // detail that must show the content and both files.
        visits.performClick();
        UserScheduleActivity u = open(main, UserScheduleActivity.class);
        ListView rows = (ListView) u.findViewById(R.id.ibu_sch_useredule_ptlv).findViewById(android.R.id.list);
        clickRow(rows, title);
        UserScheduleDetailActivity d = open(u, UserScheduleDetailActivity.class);
        TestEnv.until(() -> shows(d.getWindow().getDecorView(), title + "的内容"));
        showsFiles(d, title + "甲.txt", title + "乙.txt");
    }

    /** The page shown from the side menu after the user logs in, with no screen start of an earlier login left waiting. */
    static <F extends android.support.v4.app.Fragment> F fresh(String user, F page) throws Exception {
        // Draining before logging in drops screen starts from an earlier login; draining after
        // leaves the queue empty for the caller's next open().
        com.garratia.ibu.activity.ReportJobsTest.drain();
        F f = menu(user, page);
        com.garratia.ibu.activity.ReportJobsTest.drain();
        return f;
    }

    /** A quick tap on the schedule's voice button: the recorder is released and 时间太短 shown (same fault as find 53). */
    @Test
    @org.robolectric.annotation.Config(shadows = com.belvolin.activity.CircleJobsTest.ShortMic.class)
    public void quickTapOnVoiceReleasesTheRecorder() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn(SALES);
        // Storage must read as mounted so the press reaches the recorder, which the ShortMic
        // shadow makes too short.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IBUScheduleActivity s = org.robolectric.Robolectric.buildActivity(IBUScheduleActivity.class).setup().get();
        android.view.View hold = s.findViewById(R.id.ibu_schedue_btn_voc);
        // Down and up share the same event time, so the press lasts zero milliseconds; idling the
        // main looper then lets the toast post.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
        // The recorder field is read by reflection and must be null once released.
        assertEquals(null, org.robolectric.util.ReflectionHelpers.getField(s, "mMediaRecord"));
    }

    /** The schedule's theme detail comes back empty (its request failed): the waiting dialog closes over the page. */
    @Test
    public void waitingDialogClosesWhenTheThemeDetailComesBackEmpty() throws Exception {
        final String title = unique("空详情");
        com.garratia.ibu.Users.logIn(SALES);
        // The report is created over HTTP first, and its reportId is parsed from the JSON reply to
        // open the detail page directly.
        String id = new org.json.JSONObject(com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.GET_ADD_DAYREPORT_URL, "username=" + SALES
                + "&data={\"reportTitle\":\"" + title + "\",\"reportContent\":\"c\",\"strStartDate\":\"2026-12-19 09:00\",\"strEndDate\":\"2026-12-19 10:00\"}", 1002)).getString("reportId");
        IBUScheduleDetailActivity d = org.robolectric.Robolectric.buildActivity(IBUScheduleDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        TestEnv.until(() -> ((android.widget.TextView) d.findViewById(R.id.ibu_bcircle_theme)).getText().toString().equals(title));
        // The biz is replaced only after the first real load has shown the title, so the second
        // load runs against a callback that hands back null on the main thread.
        d.biz = new com.garratia.ibu.location.module.locationui.biz.ThemeDeatilBiz(d) {
            @Override
            public void getDetailTheme(String url, com.garratia.ibu.location.common.entity.Entity r, com.garratia.ibu.location.common.intf.UICallBack back) {
                back.callInMain(null);
            }
        };
        d.getDayWorkReportDeatil();
        // The waiting dialog is read by reflection after the reload starts; the test passes once
        // it is no longer showing.
        final android.app.Dialog waiting = org.robolectric.util.ReflectionHelpers.getField(d, "pbDialog");
        TestEnv.until(() -> !waiting.isShowing());
    }
}
