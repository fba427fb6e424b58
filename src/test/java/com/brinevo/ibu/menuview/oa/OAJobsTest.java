package com.brinevo.ibu.menuview.oa;

import static com.brinevo.ibu.menuview.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinevo.ibu.activity.SelectContactActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** OA-1..3: a request started with approver, circulation and a photo; handled by the approver; resubmitted after a rejection. */
@RunWith(IbuTestRunner.class)
public class OAJobsTest {

    /**
     * Accounts of the applicant and of the first approver.
     */
    static final String SALES = "13800000003", LEAD = "13800000002";

    /** Picks the named colleagues in the contact picker the screen opened, and hands the answer back. */
    static void pick(Activity from, String... names) throws Exception {
        // Names are clicked in the given order, then the send button returns the picks to from.
        SelectContactActivity p = open(from, SelectContactActivity.class);
        ListView l = (ListView) p.findViewById(R.id.country_lvcountry);
        for (String n : names) clickRow(l, n);
        p.findViewById(R.id.iv_ibu_busi_share_right_send).performClick();
        answer(from, p);
    }

    /** Takes a photo with the camera the screen opens (it writes the shot where the screen asked). */
    static void photo(Activity a, GridView grid) throws Exception {
        // The last grid cell is clicked, the one used to add a picture; the popup then offers the
        // camera.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // Unlike the notice test, the shot is written to a fixed image.jpg in external storage,
        // not to a path read from the intent, so the screen must expect that file.
        try (FileOutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // No data Intent comes back; the screen reads the photo from the file.
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
    }

    /** The salesman starts a request from the OA menu: approver 李主管, circulated to 张经理 and 体验用户, one photo. */
    static void start(String title) throws Exception {
        OAFragment f = menu(SALES, 4, OAFragment.class);
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        popup().getContentView().findViewById(R.id.btn_1).performClick();
        AddApplyActivity add = open(main, AddApplyActivity.class);
        // Validation runs in order, first the empty title and then the missing approver, each with
        // its own toast.
        add.findViewById(R.id.bt_apply).performClick();
        assertEquals("工作标题不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_title, title);
        type(add, R.id.et_content, title + "的内容");
        add.findViewById(R.id.bt_apply).performClick();
        assertEquals("审批人不能为空", ShadowToast.getTextOfLatestToast());
        // sp opens the approver picker and csdx the circulation picker; each pick is answered
        // before the next click.
        add.findViewById(R.id.sp).performClick();
        pick(add, "李主管");
        add.findViewById(R.id.csdx).performClick();
        pick(add, "张经理", "体验用户");
        photo(add, (GridView) add.findViewById(R.id.noScrollgridview));
        add.findViewById(R.id.bt_apply).performClick();
        // Submitting hands the form's answer back to main, which then lists the new request.
        answer(main, add);
    }

    /**
     * Page 0 gives the applications pager; any other value gives the approvals pager.
     */
    static ListView list(OAFragment f, int page) {
        return (ListView) ((android.support.v4.app.Fragment) ReflectionHelpers.getField(f, page == 0 ? "oaApplyPager" : "oaApprovalPager"))
                .getView().findViewById(R.id.lv_content);
    }

    @Test
    public void requestIsStartedWithApproverCirculationAndPhoto() throws Exception {
        String title = unique("出差申请");
        start(title);
        OAFragment f = (OAFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView rows = list(f, 0);
        // A new request shows as pending on the applicant's page.
        TestEnv.until(() -> rows.getAdapter() != null && rowShows(rows, title, "待审批"));
        clickRow(rows, title);
        OAApplyDetails_Activity d = open(main, OAApplyDetails_Activity.class);
        TestEnv.until(() -> ((EditText) d.findViewById(R.id.tv_oatitle)).getText().toString().equals(title));
        assertEquals(title + "的内容", ((EditText) d.findViewById(R.id.tv_oacontent)).getText().toString());
        // The single photo taken in start shows as one grid cell.
        assertEquals(1, ((GridView) d.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    /** The approver opens the request from his approval page; returns its detail screen. */
    static OAApprovalDetails_Activity todo(String user, String title) throws Exception {
        OAFragment f = menu(user, 4, OAFragment.class);
        // The right tab holds the approvals; the request must show there as pending for this user.
        f.getView().findViewById(R.id.tp_rb_right).performClick();
        ListView rows = list(f, 1);
        TestEnv.until(() -> rowShows(rows, title, "待审批"));
        clickRow(rows, title);
        OAApprovalDetails_Activity d = open(main, OAApprovalDetails_Activity.class);
        TestEnv.until(() -> ((EditText) d.findViewById(R.id.tv_oatitle)).getText().toString().equals(title));
        return d;
    }

    /** Chooses the way to handle it from the title bar's menu and writes the opinion. */
    static void handle(OAApprovalDetails_Activity d, int way, String opinion) {
        // The title bar's right button opens a popup. In this file btn_1 leads to agree, btn_2 to
        // transfer, btn_3 to reject to the applicant and btn_4 to reject to the previous handler,
        // each followed by its own action button.
        d.findViewById(R.id.ib_titleview_right).performClick();
        popup().getContentView().findViewById(way).performClick();
        type(d, R.id.et_clyj, opinion);
    }

    static boolean applied(String title, String status) throws Exception {
        // Logs in again as the applicant and reads the applications page on every call, so it can
        // follow any approver's action.
        OAFragment f = menu(SALES, 4, OAFragment.class);
        ListView rows = list(f, 0);
        // Waits for the row with any status, then checks the status once.
        TestEnv.until(() -> rows.getAdapter() != null && rowShows(rows, title, ""));
        return rowShows(rows, title, status);
    }

    @Test
    public void approverAgreesOrTransfersWithAnOpinion() throws Exception {
        String one = unique("采购申请"), two = unique("用车申请");
        start(one);
        start(two);

        OAApprovalDetails_Activity d = todo(LEAD, one);
        // An empty opinion is written first, so the agree button is refused with a toast.
        handle(d, R.id.btn_1, "");
        d.findViewById(R.id.tv_oaagree).performClick();
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_clyj, "同意采购");
        d.findViewById(R.id.tv_oaagree).performClick();
        TestEnv.until(d::isFinishing);

        d = todo(LEAD, two);
        // A transfer needs a next handler picked before the transfer button is pressed.
        handle(d, R.id.btn_2, "请张经理定");
        d.findViewById(R.id.sp).performClick();
        pick(d, "张经理");
        d.findViewById(R.id.tv_oagivenext).performClick();
        TestEnv.until(d::isFinishing);
        // The third user must now find the request pending, which shows the transfer reached that
        // user.
        todo("13800000001", two);

        assertTrue(applied(one, "同意"));
        // The transferred request is still pending for the applicant, while the agreed one reads
        // as agreed.
        assertTrue(applied(two, "待审批"));
    }

    @Test
    public void rejectedRequestIsEditedAndResubmitted() throws Exception {
        String title = unique("请假申请");
        start(title);
        OAApprovalDetails_Activity d = todo(LEAD, title);
        // btn_3 followed by the reject-to-applicant button returns the request to the applicant as
        // rejected.
        handle(d, R.id.btn_3, "理由不足");
        d.findViewById(R.id.tv_oabhsqr).performClick();
        TestEnv.until(d::isFinishing);

        assertTrue(applied(title, "驳回"));
        OAFragment f = (OAFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        clickRow(list(f, 0), title);
        OAApplyDetails_Activity a = open(main, OAApplyDetails_Activity.class);
        TestEnv.until(() -> ((EditText) a.findViewById(R.id.tv_oatitle)).getText().toString().equals(title));
        // Resubmitting is refused until an approver is picked again.
        a.findViewById(R.id.tv_oaagree).performClick();
        assertEquals("审批人不能为空", ShadowToast.getTextOfLatestToast());
        // The edited title is what the approver must then find.
        type(a, R.id.tv_oatitle, title + "补");
        a.findViewById(R.id.sp).performClick();
        pick(a, "李主管");
        a.findViewById(R.id.tv_oaagree).performClick();
        TestEnv.until(a::isFinishing);

        todo(LEAD, title + "补");
    }

    /** The server refuses a new request and an approval with replies that name request 1001: neither screen closes as done. */
    @Test
    public void refusedRequestAndApprovalKeepTheirScreens() throws Exception {
        String title = unique("付款申请");
        start(title);
        OAFragment f = (OAFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A second request is filled on a fresh add screen while a refusing server is prepared.
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        popup().getContentView().findViewById(R.id.btn_1).performClick();
        AddApplyActivity add = open(main, AddApplyActivity.class);
        type(add, R.id.et_title, title + "二");
        type(add, R.id.et_content, title + "二的内容");
        add.findViewById(R.id.sp).performClick();
        pick(add, "李主管");
        com.sun.net.httpserver.HttpServer refusing = TestEnv.refusing("申请1001已处理");
        // Both endpoints are saved before the try, so the finally can restore them for later
        // tests.
        String save = Config.OA_ADD_PROCESS, deal = Config.OA_4in1;
        try {
            Config.OA_ADD_PROCESS = TestEnv.url(refusing);
            add.findViewById(R.id.bt_apply).performClick();
            // The wait ends either when the screen closes or when its loading view hides, so the
            // assertion that follows can tell a refusal from a success.
            TestEnv.until(() -> add.isFinishing() || add.findViewById(R.id.loading).getVisibility() == View.GONE);
            assertFalse(add.isFinishing());

            OAApprovalDetails_Activity d = todo(LEAD, title);
            handle(d, R.id.btn_1, "同意付款");
            Config.OA_4in1 = TestEnv.url(refusing);
            d.findViewById(R.id.tv_oaagree).performClick();
            // The loading view belongs to the first element of the screen's private lists field
            // and is reached by reflection.
            View loading = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(d, "lists")).get(0), "loading");
            TestEnv.until(() -> d.isFinishing() || loading.getVisibility() == View.GONE);
            assertFalse(d.isFinishing());
        } finally {
            Config.OA_ADD_PROCESS = save;
            Config.OA_4in1 = deal;
            // The server is stopped with no delay once both endpoints are restored.
            refusing.stop(0);
        }
    }

    @Test
    public void rejectionToThePreviousHandlerSendsItBackToHim() throws Exception {
        String title = unique("报销申请");
        start(title);
        OAApprovalDetails_Activity d = todo(LEAD, title);
        handle(d, R.id.btn_2, "请张经理审");
        d.findViewById(R.id.sp).performClick();
        pick(d, "张经理");
        // The request goes from the first approver to the third user.
        d.findViewById(R.id.tv_oagivenext).performClick();
        TestEnv.until(d::isFinishing);

        d = todo("13800000001", title);
        handle(d, R.id.btn_4, "金额有误，请核实");
        // After the double tap, the request goes back to the first approver, who finds it pending
        // again.
        d.findViewById(R.id.tv_oabhsyjclr).performClick();
        d.findViewById(R.id.tv_oabhsyjclr).performClick(); // a quick second tap sends nothing more
        TestEnv.until(d::isFinishing);
        todo(LEAD, title);
    }

    /** A rejected request is resubmitted with a photo, and the user leaves the screen before the reply; the photo's upload fails: the user is told. */
    @Test
    public void failedPhotoUploadOfAResubmitIsTold() throws Exception {
        String title = unique("培训申请");
        start(title);
        OAApprovalDetails_Activity d = todo(LEAD, title);
        handle(d, R.id.btn_3, "请补照片");
        d.findViewById(R.id.tv_oabhsqr).performClick();
        TestEnv.until(d::isFinishing);
        assertTrue(applied(title, "驳回"));
        OAFragment f = (OAFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        clickRow(list(f, 0), title);
        // Each call takes the next screen started from main until the request detail turns up; the
        // loop relies on that intent being queued.
        Intent i;
        do i = shadowOf(main).getNextStartedActivity();
        while (!OAApplyDetails_Activity.class.getName().equals(i.getComponent().getClassName()));
        // The detail screen is built from a parcelled copy of that intent, with its own
        // controller, so the test can destroy it later.
        org.robolectric.android.controller.ActivityController<OAApplyDetails_Activity> screen =
                org.robolectric.Robolectric.buildActivity(OAApplyDetails_Activity.class, parcelled(i)).setup();
        OAApplyDetails_Activity a = screen.get();
        TestEnv.until(() -> ((EditText) a.findViewById(R.id.tv_oatitle)).getText().toString().equals(title));
        a.findViewById(R.id.sp).performClick();
        pick(a, "李主管");
        photo(a, (GridView) a.findViewById(R.id.noScrollgridview));
        // a slow server takes the resubmit, then is gone when the photo follows
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Each request waits one second, then answers code 100 with no fixed body length.
        slow.createContext("/", ex -> {
            asked.countDown();
            try { Thread.sleep(1000); } catch (InterruptedException e) { }
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"code\":\"100\"}".getBytes("UTF-8"));
            ex.close();
        });
        slow.start();
        String save = Config.OA_ADD_PROCESS, upload = Config.OA_UPLOAD;
        // The resubmit and the upload both point at the slow server, so the upload that follows
        // finds it stopped.
        Config.OA_ADD_PROCESS = Config.OA_UPLOAD = TestEnv.url(slow);
        try {
            a.findViewById(R.id.tv_oaagree).performClick();
            asked.await();
            screen.pause().stop().destroy();
            // stop(5) waits up to five seconds for the open exchange to finish, so the resubmit
            // still gets its reply before the server goes.
            slow.stop(5);
            // The failure toast must appear even though the screen that sent the request is
            // already destroyed.
            TestEnv.until(() -> "附件上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Config.OA_ADD_PROCESS = save;
            Config.OA_UPLOAD = upload;
        }
    }

    /** A request's detail screen is recreated (a rotation): it comes back with its form. */
    @Test
    public void requestDetailComesBackAfterRecreation() throws Exception {
        // The extras describe a rejected request; after recreation the photo grid must still be
        // visible.
        org.robolectric.android.controller.ActivityController<OAApplyDetails_Activity> screen = org.robolectric.Robolectric
                .buildActivity(OAApplyDetails_Activity.class, new Intent().putExtra("id", "1").putExtra("status", "驳回")).setup();
        screen.recreate();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.noScrollgridview).getVisibility());
    }

    /** A new request whose photo upload fails: the user is told (same fault as find 54). */
    @Test
    public void failedPhotoUploadOfANewRequestIsTold() throws Exception {
        // The server is stopped right after its address is taken, so the upload address points at
        // a port that no longer answers.
        com.sun.net.httpserver.HttpServer gone = TestEnv.refusing("");
        String upload = Config.OA_UPLOAD;
        Config.OA_UPLOAD = TestEnv.url(gone);
        gone.stop(0);
        try {
            // The whole start flow runs against the normal server; only the photo upload fails.
            start(unique("外出申请"));
            TestEnv.until(() -> "附件上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Config.OA_UPLOAD = upload;
        }
    }
}
