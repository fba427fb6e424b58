package com.belvolin.fragment;

import static com.garratia.ibu.activity.SalesFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMyGroupChooseActivity;
import com.belvolin.activity.IBUUserDetailActivity;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.activity.SalesFlow;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.module.locationui.dao.RecordDao;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import com.belvolin.customer.IBULocationListActivity;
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
import java.util.Arrays;
import java.util.List;

/** FIELD-1, FIELD-3, FIELD-4: check-in with place, photo and note; the device fix; field-visit themes and their voice records. */
@RunWith(IbuTestRunner.class)
public class FieldJobsTest {

    static final String LEAD = "13800000002";

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ListView records(AttendanceManagerFragment f) {
        return (ListView) f.getView().findViewById(R.id.listView);
    }

    /** Checks in from the attendance page at the place picked second in the nearby list; returns that place. */
    static String checkIn(AttendanceManagerFragment f) throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        f.getView().findViewById(R.id.img_addAttendance).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        if (first != null && first.isShowing()) first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        IBULocationListActivity loc = open(main, IBULocationListActivity.class);
        ListView places = (ListView) loc.findViewById(R.id.lv_mapList);
        TestEnv.until(() -> places.getAdapter().getCount() >= 2);
        String place = String.valueOf(places.getAdapter().getItem(1));
        shadowOf(places).performItemClick(1);
        loc.findViewById(R.id.iv_ibu_location_send).performClick();
        answer(main, loc);
        return place;
    }

    /** FIELD-3: the app's location service holds the device fix; the main shell reports the area it lies in, which colleagues see. */
    @Test
    public void deviceFixAndMyAreaReport() throws Exception {
        String[] fix = System.getProperty("ibu.location", "31.2304,121.4737").split(",");
        final double lat = Double.parseDouble(fix[0]), lng = Double.parseDouble(fix[1]);
        TestEnv.until(() -> BaseApplication.latitude == lat && BaseApplication.longitude == lng);
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.garratia.ibu.activity.ReportJobsTest.logIn("13800000003");
        // the chat service binds as on a device; no chat server has been reached in this session
        com.garratia.ibu.common.util.UserUtil.setOpenfireLoginState(app, 0);
        android.os.IBinder binder = Robolectric.setupService(com.beem.project.beem.BeemService.class).onBind(null);
        if (com.velvilia.xmpp.XMPPService.getXmppFacade() == null) { // an earlier test's process-wide chat binding is gone: bind afresh
            com.velvilia.xmpp.XMPPService.releaseInstance();
            com.velvilia.xmpp.XMPPService.getInstance(app).startService();
        }
        // a device start is a new process: the shell's once-a-process flags begin unset, whatever shell an earlier test opened
        for (String flag : new String[] {"areaUpload", "mIsUpdateArea", "mIsSyncGroup"})
            ReflectionHelpers.setStaticField(IBUMainActivity.class, flag, false);
        org.robolectric.android.controller.ActivityController<IBUMainActivity> c =
                Robolectric.buildActivity(IBUMainActivity.class, new Intent(app, IBUMainActivity.class)).create();
        for (android.content.ServiceConnection sc : shadowOf(app).getBoundServiceConnections())
            sc.onServiceConnected(new android.content.ComponentName(app, com.beem.project.beem.BeemService.class), binder);
        TestEnv.until(() -> com.velvilia.xmpp.XMPPService.getXmppFacade() != null);
        final IBUMainActivity shell = c.start().postCreate(null).resume().visible().get();
        TestEnv.until(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(shell, "areaUpload")));
        String area = "中国  北纬" + (int) lat + "度  东经" + (int) lng + "度";
        // the colleague looks on another device: none of this device's synced contacts
        com.garratia.ibu.common.data.Config.public_friends.clear();
        com.garratia.ibu.common.data.Config.public_workmates.clear();
        com.garratia.ibu.activity.ReportJobsTest.logIn("13800000001");
        final IBUUserDetailActivity who = Robolectric.buildActivity(IBUUserDetailActivity.class,
                new Intent(app, IBUUserDetailActivity.class).putExtra("username", "13800000003")).setup().get();
        TestEnv.until(() -> area.equals(((TextView) who.findViewById(R.id.ibu_user_detail_area)).getText().toString()));
        // the map SDK's network error reaches its receiver
        new com.belvolin.location.SDKReceiver().onReceive(app, new Intent("network error"));
        assertEquals("网络出错 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInWithPlacePhotoAndNoteThenAColleagueSeesIt() throws Exception {
        String before = System.getProperty("ibu.location");
        System.setProperty("ibu.location", "30.2741,120.1551");
        try {
            checkInAt();
        } finally {
            if (before == null) System.clearProperty("ibu.location");
            else System.setProperty("ibu.location", before);
        }
    }

    void checkInAt() throws Exception {
        AttendanceManagerFragment f = fresh(LEAD, new AttendanceManagerFragment());
        final String place = checkIn(f);
        TestEnv.until(() -> "打考勤成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView rows = records(f);
        TestEnv.until(() -> rows.getAdapter() != null && listShows(rows, place));
        // a note on the record
        android.view.View row = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (shows(rows.getAdapter().getView(i, null, rows), place)) row = rows.getAdapter().getView(i, null, rows);
        row.findViewById(R.id.iv_bz).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.et_content)).setText("拜访备注" + place);
        popup().getContentView().findViewById(R.id.bt_send).performClick();
        TestEnv.until(() -> "考勤备注成功".equals(ShadowToast.getTextOfLatestToast()));
        // a photo taken with the camera
        row.findViewById(R.id.img_attendanc_camaro).performClick();
        final Intent[] found = {null};
        TestEnv.until(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
            if (r != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) found[0] = r.intent;
            return found[0] != null;
        });
        Intent cam = found[0];
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(main).receiveResult(cam, Activity.RESULT_OK, null);
        List<?> mine = org.robolectric.util.ReflectionHelpers.getField(f, "attendances");
        TestEnv.until(() -> {
            synchronized (mine) { // the page's reload worker clears and refills this list under its lock
                for (Object a : mine)
                    if (place.equals(((com.garratia.ibu.model.Attendance) a).getLocationInfo()))
                        return ((com.garratia.ibu.model.Attendance) a).getImgurl().length() > 0;
            }
            return false;
        });

        // the manager looks up the colleague's records
        AttendanceManagerFragment m = fresh("13800000001", new AttendanceManagerFragment());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        m.getView().findViewById(R.id.ib_titleview_right).performClick();
        popup().getContentView().findViewById(R.id.btn_1).performClick();
        IBUMyGroupChooseActivity pick = open(main, IBUMyGroupChooseActivity.class);
        ListView people = (ListView) pick.findViewById(R.id.ibu_public_ptlv2).findViewById(android.R.id.list);
        clickRow(people, "李主管");
        answer(main, pick);
        ListView theirs = records(m);
        TestEnv.until(() -> theirs.getAdapter() != null && rowShows(theirs, place, "拜访备注" + place));
    }

    /** FIELD-1, FIELD-2: from the main shell's menu, the month button of 移动考勤 and of 团队管理 opens the month picker; the list reloads for the month picked. */
    @Test
    public void monthPickersReloadAttendanceAndTeamForThePickedMonth() throws Exception {
        String place = unique("考勤地点");
        LoginTest.logIn(LEAD); // this month: a check-in and a new customer of 李主管
        com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.ADD_ATTENDANCE_URL, "username=" + LEAD
                + "&data={\"locationInfo\":\"" + place + "\",\"longitude\":\"120.1\",\"dimensions\":\"30.2\"}", 0);
        com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.GET_ADD_PERSONCLIENTELE_URL, "username=" + LEAD
                + "&data={\"company\":\"" + unique("拓展客户") + "\"}", 0);
        AttendanceManagerFragment a = com.brinevo.ibu.menuview.Flow.menu(LEAD, 1, AttendanceManagerFragment.class);
        ListView rows = records(a);
        TestEnv.until(() -> rows.getAdapter() != null && listShows(rows, place));
        String month = pickMonth(a.getView().findViewById(R.id.showdate), -1);
        TestEnv.until(() -> rows.getAdapter().getCount() == 0);
        assertEquals(month, ((TextView) a.getView().findViewById(R.id.showdate)).getText().toString());

        TeamManagerFragment t = com.brinevo.ibu.menuview.Flow.menu(LEAD, 8, TeamManagerFragment.class);
        loaded(t);
        ListView team = (ListView) t.getView().findViewById(R.id.listView);
        TestEnv.until(() -> team.getAdapter() != null && extended(team).matches("[1-9][0-9]*"));
        pickMonth(t.getView().findViewById(R.id.showdate), -1);
        loaded(t); // its worker clears the rows and adds the month's back while extended() reads them
        TestEnv.until(() -> extended(team).equals("0"));
    }

    /** Customers 李主管 gained in the month the team page shows. */
    static String extended(ListView team) {
        for (int i = 0; i < team.getAdapter().getCount(); i++) {
            android.view.View row = team.getAdapter().getView(i, null, team);
            if (shows(row, "李主管")) return ((TextView) row.findViewById(R.id.custExtends)).getText().toString();
        }
        return "";
    }

    /** Taps a month button and picks, in the picker it opens, the month this many months from now; returns it as the button shows it. */
    public static String pickMonth(android.view.View button, int months) {
        button.performClick();
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.MONTH, months);
        d.getDatePicker().updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return new java.text.SimpleDateFormat("yyyy-MM").format(c.getTime());
    }

    /** The page shown from the side menu after the user logs in, with no screen start of an earlier login left waiting. */
    static <F extends android.support.v4.app.Fragment> F fresh(String user, F page) throws Exception {
        com.garratia.ibu.activity.ReportJobsTest.drain();
        F f = menu(user, page);
        com.garratia.ibu.activity.ReportJobsTest.drain();
        return f;
    }

    /** FIELD-4: a field-visit theme is created; a visit's page gets the device's place, keeps its photos, shows them and the place on the map. */
    @Test
    public void fieldVisitThemeWithPlaceAndPhotos() throws Exception {
        final String title = unique("外勤");
        com.belvolin.schedule.ScheduleFragment f = com.belvolin.schedule.ScheduleJobsTest.write(title);
        ListView rows = (ListView) f.getView().findViewById(R.id.ibu_schedule_ptlv).findViewById(android.R.id.list);
        TestEnv.until(() -> rows.getAdapter() != null && listShows(rows, title));
        String behFlowId = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (shows(rows.getAdapter().getView(i, null, rows), title)) behFlowId = ((com.garratia.ibu.model.Day) rows.getAdapter().getItem(i)).getId();
        TestEnv.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(x -> "UPLOADSCHEDULEIMGOVER".equals(x.getAction())));
        android.app.Application app = RuntimeEnvironment.getApplication();

        // a theme for the visit
        final com.garratia.ibu.location.AddItemActivity item = Robolectric.buildActivity(com.garratia.ibu.location.AddItemActivity.class,
                new Intent(app, com.garratia.ibu.location.AddItemActivity.class).putExtra("idString", behFlowId)).setup().get();
        ((EditText) item.findViewById(R.id.theme)).setText(title + "主题");
        item.exitbutton0(null);
        TestEnv.until(item::isFinishing);

        // the visit's page: place from the device, the photos already sent, then uploaded
        Intent open = new Intent(app, com.garratia.ibu.location.AddThemesActivity.class)
                .putExtra("behFlowId", behFlowId).putExtra("behCreateor", "王销售").putExtra("isEdit", true);
        final com.garratia.ibu.location.AddThemesActivity page = Robolectric.buildActivity(com.garratia.ibu.location.AddThemesActivity.class, open).setup().get();
        final TextView place = (TextView) page.findViewById(R.id.locationAddress);
        TestEnv.until(() -> place.getText().length() > 0);
        final String where = place.getText().toString();
        final android.widget.Gallery gallery = (android.widget.Gallery) page.findViewById(R.id.gallery);
        TestEnv.until(() -> gallery.getAdapter().getCount() == 2);
        page.findViewById(R.id.rightImage).performClick();
        TestEnv.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // read back: the place kept on the server, shown on the map; a photo previewed
        final com.garratia.ibu.location.AddThemesActivity view = Robolectric.buildActivity(com.garratia.ibu.location.AddThemesActivity.class,
                new Intent(open).putExtra("isEdit", false)).setup().get();
        final TextView kept = (TextView) view.findViewById(R.id.locationAddress);
        TestEnv.until(() -> where.equals(kept.getText().toString()));
        drain();
        SalesFlow.touch(kept, android.view.MotionEvent.ACTION_DOWN);
        com.garratia.ibu.location.module.mapui.LocationOverlay map = SalesFlow.open(view, com.garratia.ibu.location.module.mapui.LocationOverlay.class);
        assertTrue(((TextView) map.findViewById(R.id.tv_location_overlay)).getText().toString().startsWith("经度:"));
        final android.widget.Gallery photos = (android.widget.Gallery) view.findViewById(R.id.gallery);
        TestEnv.until(() -> photos.getAdapter().getCount() == 2);
        photos.performItemClick(null, 0, 0);
        SalesFlow.open(view, com.garratia.ibu.location.PreviewImgActivity.class);
    }

    /** Opening a visit's page leaves the app's package file readable by all but writable by its owner only. */
    @Test
    public void visitPageLeavesThePackageFileWritableByItsOwnerOnly() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.nio.file.Path apk = new File(app.getPackageCodePath()).toPath();
        java.nio.file.Files.setPosixFilePermissions(apk, java.nio.file.attribute.PosixFilePermissions.fromString("rw-------"));
        Robolectric.buildActivity(com.garratia.ibu.location.AddThemesActivity.class, new Intent(app,
                com.garratia.ibu.location.AddThemesActivity.class).putExtra("behFlowId", unique("主题"))).setup();
        TestEnv.until(() -> "rw-r--r--".equals(java.nio.file.attribute.PosixFilePermissions.toString(java.nio.file.Files.getPosixFilePermissions(apk))));
    }

    /** A visit's page opened to view only, which does not locate the device, can be left. */
    @Test
    public void viewOnlyVisitPageCanBeLeft() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(com.garratia.ibu.location.AddThemesActivity.class, new Intent(app,
                com.garratia.ibu.location.AddThemesActivity.class).putExtra("behFlowId", unique("主题")).putExtra("isEdit", false)).setup().pause().stop().destroy();
    }

    /** A visit's voice record plays: its time runs on, and at its end the button offers play again. */
    @Test
    public void voiceRecordPlaysShowsItsTimeAndStopsAtTheEnd() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.amr").getPath();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2500, 0));
        com.garratia.ibu.location.module.record.PlayRecordActivity p = Robolectric.buildActivity(
                com.garratia.ibu.location.module.record.PlayRecordActivity.class, new Intent().putExtra("filepath", path)).setup().get();
        TextView time = (TextView) p.findViewById(R.id.play_time);
        TextView play = (TextView) p.findViewById(R.id.play1);
        play.performClick();
        assertEquals(p.getString(R.string.stop), play.getText().toString());
        TestEnv.until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return "00:00:01".equals(time.getText().toString());
        });
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(p.getString(R.string.play_record), play.getText().toString());
    }

    /** A visit's voice records read from the server: one is kept here already, the next is new and is kept too. */
    @Test
    public void serverVoiceRecordsAfterOneKeptHereAreKeptToo() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String theme = unique("主题");
        RecordEntity kept = new RecordEntity();
        kept.medianame = theme + "-1.amr";
        kept.themeId = theme;
        RecordDao.getInstance().addRecord(app, kept);
        RecordEntity first = new RecordEntity();
        first.medianame = theme + "-1.amr";
        RecordEntity next = new RecordEntity();
        next.medianame = theme + "-2.amr";
        RecordDao.getInstance().isRecordExit(app, Arrays.asList(first, next), theme);
        assertTrue(RecordDao.getInstance()
                .getAllRecord(app, theme, new ArrayList<>()).stream().anyMatch(r -> next.medianame.equals(r.medianame)));
    }

    static void drain() {
        com.garratia.ibu.activity.ReportJobsTest.drain();
    }
}
