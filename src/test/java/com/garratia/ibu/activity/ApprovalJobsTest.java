/*
 * Robolectric tests for the approval hub and its request types (cost, extension, owner change,
 * policy) and for the project pickers used to fill them. The main tests have the salesman write a
 * request, send it to a handler picked in a spinner, approve or reject it in another account's
 * hub, and check the salesman's view again. Hub counts are read from the fragment's countMap
 * through reflection and compared before and after, so counts left by earlier runs do not matter.
 * Other tests point a Config list or count URL at a loopback HttpServer and restore it in finally.
 * These servers page results, refuse them, or hold replies to drive retry and reload cases.
 */
package com.garratia.ibu.activity;

import static com.garratia.ibu.activity.SalesFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvolin.fragment.SaleChanceMainFragment;
import com.belvolin.fragment.SalesApprovalFragment;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.data.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** APPROVAL-1..5: requests written by the salesman, approved or rejected in the approver's hub, seen again by the salesman. */
@RunWith(IbuTestRunner.class)
public class ApprovalJobsTest {

    /**
     * Salesman, department manager and manager accounts, in the order the requests climb. The
     * handler names picked in the spinners are expected to reach the hubs of LEAD and BOSS.
     */
    static final String SALES = "13800000003", LEAD = "13800000002", BOSS = "13800000001";

    /** Adds a sales chance (a project of the salesman) from the sales chance list of the menu. */
    static void newProject(String name) throws Exception {
        // The project is created as SALES, so every request below can pick it in that user's
        // project chooser.
        SaleChanceMainFragment f = menu(SALES, new SaleChanceMainFragment());
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        ProjectRecordAddActivity add = open(main, ProjectRecordAddActivity.class);
        // The customer name is the project name plus "客户". The policy test checks for exactly this
        // in its customer field.
        fillProject(add, name, "c-" + name, name + "客户", new int[] { 2, 3 });
        save(add);
        finished(add);
    }

    /** Opens the approval hub of the user and returns it once its counts are in. */
    static SalesApprovalFragment hub(String user) throws Exception {
        // menu logs the user in and shows the hub, whose counts arrive through a background
        // request.
        SalesApprovalFragment f = menu(user, new SalesApprovalFragment());
        // the reply's redraw of the counts hides the ninth badge
        TestEnv.until(() -> f.getView().findViewById(R.id.countTipView9).getVisibility() == android.view.View.GONE);
        return f;
    }

    /**
     * countMap is keyed by the tab number as a string, so tab 4 is read as "4"; the value is
     * unboxed from Integer.
     */
    static int count(SalesApprovalFragment f, int tab) {
        return (Integer) ((Map<?, ?>) ReflectionHelpers.getField(f, "countMap")).get("" + tab);
    }

    /**
     * Selects the item whose text matches exactly and fails with an AssertionError if no item
     * does.
     */
    static void pickSpinner(Spinner s, String text) throws Exception {
        for (int i = 0; i < s.getCount(); i++)
            if (String.valueOf(s.getItemAtPosition(i)).equals(text)) {
                s.setSelection(i);
                TestEnv.until(() -> true);
                return;
            }
        throw new AssertionError("no " + text + " in spinner");
    }

    @Test
    public void costRequestIsAddedSubmittedApprovedInTwoStepsAndSeenApproved() throws Exception {
        // The project name is unique to this run, so rows in lists and choosers match only this
        // test's request.
        String proj = unique("费用项目");
        newProject(proj);
        // The manager's waiting count is taken before anything is submitted; the later check
        // expects exactly one more.
        int waiting = count(hub(LEAD), 4);

        // the salesman writes a cost request: a wrong amount first, then a right one
        SalesApprovalFragment mine = hub(SALES);
        int applied = count(mine, 1);
        mine.getView().findViewById(R.id.tab1).performClick();
        CostRequestListActivity list = open(main, CostRequestListActivity.class);
        loaded(list);
        list.findViewById(R.id.rightImage).performClick();
        AddCostRequestActivity add = open(list, AddCostRequestActivity.class);
        loaded(add);
        // The project field opens the chooser on an ACTION_UP touch, not on a click.
        touch(add.findViewById(R.id.proname), MotionEvent.ACTION_UP);
        ProjectChooseActivity choose = open(add, ProjectChooseActivity.class);
        loaded(choose);
        clickRow((ListView) choose.findViewById(R.id.listView), proj);
        answer(add, choose);
        assertEquals(proj, ((TextView) add.findViewById(R.id.proname)).getText().toString());
        pickSpinner((Spinner) add.findViewById(R.id.category), "招待费");
        type(add, R.id.purpose, "请客户吃饭");
        // "12a" is not a number, so saving must stop with the amount toast, and the request is
        // saved only with 860.5.
        type(add, R.id.reqmoney, "12a");
        add.findViewById(R.id.rightImage).performClick();
        assertEquals("请输入正确的申请金额", ShadowToast.getTextOfLatestToast());
        type(add, R.id.reqmoney, "860.5");
        add.findViewById(R.id.rightImage).performClick();
        finished(add);

        // back in the list it waits to be submitted; submitted to the dept manager
        back(list);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // A saved request waits in state 待提交 until it is submitted with a next handler.
        TestEnv.until(() -> rowShows(rows, proj, "待提交"));
        clickRow(rows, proj);
        CostRequestDetailActivity detail = open(list, CostRequestDetailActivity.class);
        loaded(detail);
        assertEquals("860.5", ((TextView) detail.findViewById(R.id.reqmoney_TextView)).getText().toString());
        // Submitting with no handler picked must be refused with the same string resource the
        // policy approval shows.
        detail.findViewById(R.id.btn_chat_search).performClick();
        assertEquals(detail.getString(R.string.costrequestdetail_activity_costrequestdetailtoastone), ShadowToast.getTextOfLatestToast());
        pickSpinner((Spinner) detail.findViewById(R.id.nextHandle), "李主管");
        detail.findViewById(R.id.btn_chat_search).performClick();
        finished(detail);
        back(list);
        // After submission the row turns to 待审批, and the salesman's own tab-1 count must rise by
        // exactly one.
        TestEnv.until(() -> rowShows(rows, proj, "待审批"));
        assertEquals(applied + 1, count(hub(SALES), 1));

        // the dept manager sees one more to approve, passes it on to the manager with an opinion
        SalesApprovalFragment lead = hub(LEAD);
        // The manager's pending tab 4 has exactly one more, and its badge is visible.
        assertEquals(waiting + 1, count(lead, 4));
        assertEquals(View.VISIBLE, lead.getView().findViewById(R.id.countTipView4).getVisibility());
        lead.getView().findViewById(R.id.tab4).performClick();
        ApprovalListActivity todo = open(main, ApprovalListActivity.class);
        loaded(todo);
        clickRow((ListView) todo.findViewById(R.id.listView), proj);
        CostApprovalDetailActivity approve = open(todo, CostApprovalDetailActivity.class);
        loaded(approve);
        assertEquals("860.5", ((TextView) approve.findViewById(R.id.reqmoney)).getText().toString());
        // Agreeing without an opinion is refused. The second press, with an opinion and 张经理 as
        // next handler, passes the request up instead of closing it.
        approve.findViewById(R.id.agree).performClick();
        assertEquals(approve.getString(R.string.inputOpinion), ShadowToast.getTextOfLatestToast());
        type(approve, R.id.opinion, "同意，转总经理");
        pickSpinner((Spinner) approve.findViewById(R.id.nextHandle), "张经理");
        approve.findViewById(R.id.agree).performClick();
        finished(approve);

        // the manager agrees
        hub(BOSS).getView().findViewById(R.id.tab4).performClick();
        todo = open(main, ApprovalListActivity.class);
        loaded(todo);
        clickRow((ListView) todo.findViewById(R.id.listView), proj);
        approve = open(todo, CostApprovalDetailActivity.class);
        loaded(approve);
        type(approve, R.id.opinion, "准予报销");
        approve.findViewById(R.id.agree).performClick();
        finished(approve);

        // the salesman sees it agreed, with both opinions
        hub(SALES).getView().findViewById(R.id.tab1).performClick();
        list = open(main, CostRequestListActivity.class);
        loaded(list);
        clickRow((ListView) list.findViewById(R.id.listView), proj);
        detail = open(list, CostRequestDetailActivity.class);
        loaded(detail);
        // The final state reads 同意, and the record list holds both opinions and the first
        // approver's name.
        assertEquals("同意", ((TextView) detail.findViewById(R.id.state)).getText().toString());
        ListView record = (ListView) detail.findViewById(R.id.listView);
        assertTrue(listShows(record, "同意，转总经理") && listShows(record, "准予报销") && listShows(record, "李主管"));
    }

    /** SALES-2: the project picker started for a schedule's report (flag AddSchReport) hands back the project picked with its id and name. */
    @Test
    public void projectPickedForAScheduleReportComesBackWithItsIdAndName() throws Exception {
        String proj = unique("日程项目");
        newProject(proj);
        // The picker is started directly with flag AddSchReport, and the result intent set when a
        // row is clicked is read back.
        Intent start = new Intent(main, ProjectChooseActivity.class).putExtra("flag", "AddSchReport");
        ProjectChooseActivity choose = Robolectric.buildActivity(ProjectChooseActivity.class, start).setup().get();
        loaded(choose);
        clickRow((ListView) choose.findViewById(R.id.listView), proj);
        Intent back = shadowOf(choose).getResultIntent();
        assertEquals(proj, back.getStringExtra("projectname"));
        // Only a non-empty id is required; its value comes from the server.
        assertTrue(back.getStringExtra("projectid").length() > 0);
    }

    /** SALES-2: the project picker started with no flag browses the projects by name. */
    @Test
    public void projectPickerWithoutAFlagListsTheProjects() throws Exception {
        String proj = unique("浏览项目");
        newProject(proj);
        // An empty customerId extra and no flag put the picker in browsing mode, where a newly
        // added project must show up.
        Intent start = new Intent(main, ProjectChooseActivity.class).putExtra("customerId", "");
        ProjectChooseActivity choose = Robolectric.buildActivity(ProjectChooseActivity.class, start).setup().get();
        loaded(choose);
        TestEnv.until(() -> listShows((ListView) choose.findViewById(R.id.listView), proj));
    }

    /** SALES-2: the owner change picker paged to its second page: its category popup leaves no rows it has dropped, and a category picked shows the first page. */
    @Test
    public void changeRequestPickerCategoryPickedAfterPagingShowsTheFirstPage() throws Exception {
        String proj = unique("分类项目");
        // Adds a set of projects under this prefix. The test expects the one ending "-0" on the
        // second page and the one ending "-10" on the first.
        SalesJobsTest.addProjects(proj);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProjectChooseActivity.class).putExtra("flag", "AddChangeRequest");
        ProjectChooseActivity choose = Robolectric.buildActivity(ProjectChooseActivity.class, start).setup().get();
        loaded(choose);
        ListView rows = (ListView) choose.findViewById(R.id.listView);
        // Loads the second page as a pull-up would; the null view is accepted by the method under
        // test.
        choose.onFooterRefresh(null);
        loaded(choose);
        TestEnv.until(() -> listShows(rows, proj + "-0"));
        choose.findViewById(R.id.toptext).performClick();
        // Opening the category popup must empty the list at once. Otherwise rows of the dropped
        // page would stay under the new choice.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(0, rows.getCount());
        popup.getContentView().findViewById(R.id.popwindows_firstitem).performClick();
        loaded(choose);
        // After a category is picked, the list must start again from the first page, which holds
        // the "-10" project.
        TestEnv.until(() -> listShows(rows, proj + "-10"));
    }

    /** SALES-2: a search in either project picker that finds nothing shows no rows, not the rows shown before it. */
    @Test
    public void projectPickerSearchThatFindsNothingShowsNoRows() throws Exception {
        newProject(unique("搜索项目"));
        // Both project choosers are checked, each with its own search button id and a flag that
        // selects the request type.
        Intent start = new Intent(main, ProjectChooseActivity.class).putExtra("flag", "AddCostRequest");
        searchFindsNothing(Robolectric.buildActivity(ProjectChooseActivity.class, start).setup().get(), R.id.btn_top_public_search);
        start = new Intent(main, ProjectChooseListActivity.class).putExtra("flag", "AddChangeRequest");
        searchFindsNothing(Robolectric.buildActivity(ProjectChooseListActivity.class, start).setup().get(), R.id.top_btn_top_public_search);
    }

    /**
     * Checks that the chooser shows rows, then feeds its search a term no project has, and expects
     * no rows once it has loaded.
     */
    static void searchFindsNothing(android.app.Activity choose, int search) throws Exception {
        loaded(choose);
        ListView rows = (ListView) choose.findViewById(R.id.listView);
        // The list must not be empty beforehand, or an empty result would pass without showing
        // anything.
        assertTrue(rows.getCount() > 0);
        choose.findViewById(search).performClick();
        // The search screen is not run. Its started intent is answered at once with RESULT_OK and
        // a searchContent extra, as that screen would answer.
        Intent asked = shadowOf(choose).getNextStartedActivityForResult().intent;
        shadowOf(choose).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putExtra("searchContent", unique("无此项目")));
        loaded(choose);
        assertEquals(0, rows.getCount());
    }

    /** APPROVAL-5: a login-limit reply (505) to the hub's count request that comes after the user left the hub is no crash. */
    @Test
    public void hubLeftBeforeItsLoginLimitReplyDoesNotCrash() throws Exception {
        SalesApprovalFragment f = hub(SALES);
        // Replacing the content and running pending transactions detaches the hub before its late
        // reply is delivered.
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new android.support.v4.app.Fragment()).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // 505 is posted straight to the hub's handler, as the count request's worker does; the
        // test has no assert, so it passes if the handling throws nothing.
        f.mHandler.sendEmptyMessage(505); // as the count request's worker posts it
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** APPROVAL-5: the hub left and come back to while its count request waits on a failing server keeps one retry chain, not two. */
    @Test
    public void hubComeBackToWhileItsCountRequestWaitsRetriesOnce() throws Exception {
        // The first two count requests are held on these latches until the test releases them one
        // by one, and any later request is answered at once.
        CountDownLatch[] hold = { new CountDownLatch(1), new CountDownLatch(1) };
        AtomicInteger asked = new AtomicInteger();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets both held requests block at the same time. With the default executor,
        // the second request would wait behind the first.
        down.setExecutor(Executors.newCachedThreadPool());
        down.createContext("/", x -> {
            int n = asked.incrementAndGet();
            x.getRequestBody().readAllBytes();
            try {
                // n is 1 or 2 for the held requests, so hold[n - 1] is that request's own latch.
                if (n <= 2) hold[n - 1].await();
            } catch (InterruptedException e) {
            }
            // Every reply is a 500 with no body, so every count request fails and may schedule a
            // retry.
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        down.start();
        String url = Config.GET_SALECOUNT_URL;
        Config.GET_SALECOUNT_URL = "http://127.0.0.1:" + down.getAddress().getPort() + "/count";
        try {
            SalesApprovalFragment f = menu(SALES, new SalesApprovalFragment());
            // The first count request must reach the server before the hub is left.
            TestEnv.until(() -> asked.get() == 1);
            back(main);
            // back(main) leads to a second count request while the first is still held, giving two
            // requests in flight.
            TestEnv.until(() -> asked.get() == 2);
            for (CountDownLatch h : hold) { // each failed reply in turn, handled
                h.countDown();
                // Up to 3000 polls of 20 ms wait for the failure message to be queued on the hub's
                // handler, then an idle runs it, so the failures are handled one at a time.
                for (int i = 0; i < 3000 && !f.mHandler.hasMessages(SalesApprovalFragment.GET_AUTH_CODE_FAIL); i++) Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Moves the main looper clock 5 s ahead, so any delayed retry posted by either failure
            // runs now.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            TestEnv.until(() -> asked.get() >= 3);
            Thread.sleep(1000);
            // The third request is the single retry. After a further second, a second retry chain
            // would have sent a fourth request, so exactly 3 is required.
            assertEquals(3, asked.get());
        } finally {
            // Releases any latch still held, so server threads are not left blocked when the
            // server stops.
            for (CountDownLatch h : hold) h.countDown();
            Config.GET_SALECOUNT_URL = url;
            down.stop(0);
        }
    }

    /** Sets the date of the date dialog the button opened (moved off first: it may open on that date, and only a change counts) and confirms it. */
    static void pickDate(View button, int y, int m, int d) {
        button.performClick();
        android.app.AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker dp = (DatePicker) dlg.findViewById(R.id.adddaysheet_datapick);
        dp.updateDate(y - 1, 0, 1);
        dp.updateDate(y, m - 1, d);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's listener sets the button text; idling runs anything it posted before the
        // caller reads the text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void extensionRequestWithTooEarlyDateThenRejectedWithOpinion() throws Exception {
        String proj = unique("续案项目");
        newProject(proj);
        // Tab 8 is the manager's pending extension requests; the count is taken before the request
        // exists.
        int waiting = count(hub(LEAD), 8);

        SalesApprovalFragment mine = hub(SALES);
        mine.getView().findViewById(R.id.tab7).performClick();
        ContinueRequestListActivity list = open(main, ContinueRequestListActivity.class);
        loaded(list);
        list.findViewById(R.id.rightImage).performClick();
        AddContinueRequestActivity add = open(list, AddContinueRequestActivity.class);
        touch(add.findViewById(R.id.proname), MotionEvent.ACTION_UP);
        ProjectChooseActivity choose = open(add, ProjectChooseActivity.class);
        loaded(choose);
        clickRow((ListView) choose.findViewById(R.id.listView), proj);
        answer(add, choose);
        // With the project picked, its protect date is filled in and must start with today's date
        // as yyyy-MM-dd.
        String protect = ((TextView) add.findViewById(R.id.protectdate)).getText().toString();
        assertTrue(protect.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        type(add, R.id.continuereason, "客户预算推迟");
        add.findViewById(R.id.rightImage).performClick();
        // The default end date is not after the protect period, so saving must be refused until a
        // later date is picked.
        assertEquals("延长期必须大于保护期", ShadowToast.getTextOfLatestToast());
        int next = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        // a date moved to and cancelled is not what the next unchanged confirmation writes
        TextView to = (TextView) add.findViewById(R.id.dateto);
        to.performClick();
        // June 20 of the year after next is set and the dialog is cancelled. That date must not be
        // written.
        android.app.AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dlg.findViewById(R.id.adddaysheet_datapick)).updateDate(next + 1, 5, 20);
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        to.performClick();
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker dp = (DatePicker) dlg.findViewById(R.id.adddaysheet_datapick);
        // The dialog's date is read in the unpadded year-month-day form the field uses, with the
        // 0-based month plus 1.
        String shown = dp.getYear() + "-" + (dp.getMonth() + 1) + "-" + dp.getDayOfMonth();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming without a change writes the date the dialog showed, not the date that was
        // cancelled.
        assertEquals(shown, to.getText().toString());
        pickDate(add.findViewById(R.id.dateto), next, 3, 15);
        // March 15 of next year is written without leading zeros, so month 3 reads as "3".
        assertEquals(next + "-3-15", ((TextView) add.findViewById(R.id.dateto)).getText().toString());
        add.findViewById(R.id.rightImage).performClick();
        finished(add);

        back(list);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, proj, "待提交"));
        clickRow(rows, proj);
        ContinueRequestDetailActivity detail = open(list, ContinueRequestDetailActivity.class);
        loaded(detail);
        pickSpinner((Spinner) detail.findViewById(R.id.nextHandle), "李主管");
        // button2 submits the extension request to the picked handler.
        detail.findViewById(R.id.button2).performClick();
        finished(detail);

        SalesApprovalFragment lead = hub(LEAD);
        assertEquals(waiting + 1, count(lead, 8));
        lead.getView().findViewById(R.id.tab8).performClick();
        ApprovalListActivity todo = open(main, ApprovalListActivity.class);
        loaded(todo);
        clickRow((ListView) todo.findViewById(R.id.listView), proj);
        ContinueApprovalDetailActivity approve = open(todo, ContinueApprovalDetailActivity.class);
        loaded(approve);
        // Rejecting without an opinion is refused; with one, the request is rejected.
        approve.findViewById(R.id.disagree).performClick();
        assertEquals(approve.getString(R.string.inputOpinion), ShadowToast.getTextOfLatestToast());
        type(approve, R.id.opinion, "保护期内不予续案");
        approve.findViewById(R.id.disagree).performClick();
        finished(approve);
        // Rejection takes the request off the manager's pending tab, so the count falls back to
        // its earlier value.
        assertEquals(waiting, count(hub(LEAD), 8));

        hub(SALES).getView().findViewById(R.id.tab7).performClick();
        list = open(main, ContinueRequestListActivity.class);
        loaded(list);
        clickRow((ListView) list.findViewById(R.id.listView), proj);
        detail = open(list, ContinueRequestDetailActivity.class);
        loaded(detail);
        // The salesman sees state 驳回, and the record list holds the opinion given.
        assertEquals("驳回", ((TextView) detail.findViewById(R.id.state)).getText().toString());
        assertTrue(listShows((ListView) detail.findViewById(R.id.listView), "保护期内不予续案"));
    }

    @Test
    public void ownerChangeRequestApprovedMovesTheProjectToTheNewOwner() throws Exception {
        String proj = unique("变更项目");
        newProject(proj);
        // Tab 6 is the manager's pending owner changes.
        int waiting = count(hub(LEAD), 6);

        SalesApprovalFragment mine = hub(SALES);
        mine.getView().findViewById(R.id.tab3).performClick();
        ProjectChangeRequestListActivity list = open(main, ProjectChangeRequestListActivity.class);
        loaded(list);
        list.findViewById(R.id.rightImage).performClick();
        AddProjectChangeRequestActivity add = open(list, AddProjectChangeRequestActivity.class);
        // Saving before a project is picked must be refused.
        add.findViewById(R.id.rightImage).performClick();
        assertEquals("请选择要变更的项目", ShadowToast.getTextOfLatestToast());
        touch(add.findViewById(R.id.proname), MotionEvent.ACTION_UP);
        ProjectChooseListActivity choose = open(add, ProjectChooseListActivity.class);
        loaded(choose);
        clickRow((ListView) choose.findViewById(R.id.listView), proj);
        answer(add, choose);
        // Picking the project fills in its current owner, 王销售.
        assertEquals("王销售", ((TextView) add.findViewById(R.id.source_Attribution)).getText().toString());
        touch(add.findViewById(R.id.target_Attribution), MotionEvent.ACTION_UP);
        PartnerChooseActivity partner = open(add, PartnerChooseActivity.class);
        loaded(partner);
        // The new owner is picked by name from the partner chooser.
        clickRow((ListView) partner.findViewById(R.id.listView), "体验用户");
        answer(add, partner);
        type(add, R.id.changereason, "王销售调岗");
        add.findViewById(R.id.rightImage).performClick();
        finished(add);

        back(list);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, proj, "待提交"));
        clickRow(rows, proj);
        ProjectChangeRequestDetailActivity detail = open(list, ProjectChangeRequestDetailActivity.class);
        loaded(detail);
        pickSpinner((Spinner) detail.findViewById(R.id.nextHandle), "李主管");
        detail.findViewById(R.id.button_to).performClick();
        finished(detail);

        SalesApprovalFragment lead = hub(LEAD);
        assertEquals(waiting + 1, count(lead, 6));
        lead.getView().findViewById(R.id.tab6).performClick();
        ApprovalListActivity todo = open(main, ApprovalListActivity.class);
        loaded(todo);
        clickRow((ListView) todo.findViewById(R.id.listView), proj);
        ProjectChangeApprovalDetailActivity approve = open(todo, ProjectChangeApprovalDetailActivity.class);
        loaded(approve);
        type(approve, R.id.opinion, "同意移交");
        approve.findViewById(R.id.agree).performClick();
        finished(approve);

        hub(SALES).getView().findViewById(R.id.tab3).performClick();
        list = open(main, ProjectChangeRequestListActivity.class);
        loaded(list);
        clickRow((ListView) list.findViewById(R.id.listView), proj);
        detail = open(list, ProjectChangeRequestDetailActivity.class);
        loaded(detail);
        assertEquals("同意", ((TextView) detail.findViewById(R.id.state)).getText().toString());
        assertTrue(listShows((ListView) detail.findViewById(R.id.listView), "同意移交"));

        // the project is now in the new owner's own sales chances
        SaleChanceMainFragment chances = menu("18888888888", new SaleChanceMainFragment());
        ListView own = (ListView) chances.getView().findViewById(R.id.listView);
        TestEnv.until(() -> listShows(own, proj));
    }

    @Test
    public void policyRequestWithDiscountsCheckedThenPassedOnByTheDeptManager() throws Exception {
        String proj = unique("政策项目");
        newProject(proj);
        // Policy requests passed on by the manager end on BOSS's tab 5, so that count is the
        // baseline here.
        int waiting = count(hub(BOSS), 5);

        SalesApprovalFragment mine = hub(SALES);
        mine.getView().findViewById(R.id.tab2).performClick();
        PolicyRequestListActivity list = open(main, PolicyRequestListActivity.class);
        loaded(list);
        list.findViewById(R.id.rightImage).performClick();
        AddPolicyRequestActivity add = open(list, AddPolicyRequestActivity.class);
        touch(add.findViewById(R.id.proname), MotionEvent.ACTION_UP);
        ProjectChooseActivity choose = open(add, ProjectChooseActivity.class);
        loaded(choose);
        clickRow((ListView) choose.findViewById(R.id.listView), proj);
        answer(add, choose);
        loaded(add);
        // The customer comes from the project picked, and matches the name newProject gave it.
        assertEquals(proj + "客户", ((TextView) add.findViewById(R.id.cliname)).getText().toString());
        ListView goods = (ListView) add.findViewById(R.id.listView);
        // idleFor advances the looper clock 50 ms on each pass, so delayed posts that build the
        // three goods rows also run; a plain idle would not run them.
        TestEnv.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return goods.getChildCount() == 3;
        });
        ((TextView) goods.getChildAt(0).findViewById(R.id.rebate)).setText("120");
        add.findViewById(R.id.rightImage).performClick();
        assertEquals("折扣不能超过100%", ShadowToast.getTextOfLatestToast());
        ((TextView) goods.getChildAt(0).findViewById(R.id.rebate)).setText("90");
        ((TextView) goods.getChildAt(2).findViewById(R.id.act_content)).setText("老客户九折");
        add.findViewById(R.id.rightImage).performClick();
        finished(add);

        back(list);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, proj, "待提交"));
        clickRow(rows, proj);
        PolicyRequestDetailActivity detail = open(list, PolicyRequestDetailActivity.class);
        loaded(detail);
        pickSpinner((Spinner) detail.findViewById(R.id.nextHandle), "李主管");
        // button3 submits the policy request.
        detail.findViewById(R.id.button3).performClick();
        finished(detail);

        SalesApprovalFragment lead = hub(LEAD);
        lead.getView().findViewById(R.id.tab5).performClick();
        ApprovalListActivity todo = open(main, ApprovalListActivity.class);
        loaded(todo);
        // the list closes its own dialog before its reply: the first search waits for the list to show the request
        TestEnv.until(() -> listShows((ListView) todo.findViewById(R.id.listView), proj));
        // its search form by state: 驳回 leaves the waiting request out, 待审批 finds it
        for (String state : new String[] { "驳回", "待审批" }) {
            todo.findViewById(R.id.rightImage).performClick();
            PolicyRequestSearchActivity search = open(todo, PolicyRequestSearchActivity.class);
            type(search, R.id.projectName, proj);
            pickSpinner((Spinner) search.findViewById(R.id.applicationstatus), state);
            search.findViewById(R.id.button_update).performClick();
            answer(todo, search);
            loaded(todo);
            // The row must be found when searching 待审批 and left out when searching 驳回.
            assertEquals(state.equals("待审批"), listShows((ListView) todo.findViewById(R.id.listView), proj));
        }
        clickRow((ListView) todo.findViewById(R.id.listView), proj);
        PolicyApprovalDetailActivity approve = open(todo, PolicyApprovalDetailActivity.class);
        loaded(approve);
        // 2 x 1999 at 90% and 3 x 299 at full price, as the request computed them
        ListView lines = (ListView) approve.findViewById(R.id.listView);
        // 2 × 1999 = 3998, times 0.9 gives 3598.20, and 3 × 299 = 897.00, each shown with two
        // decimals.
        assertTrue(listShows(lines, "3598.20") && listShows(lines, "897.00"));
        type(approve, R.id.opinion, "折扣合理");
        approve.findViewById(R.id.agree).performClick();
        // Agreeing without a next handler is refused with the same string as the cost request's
        // submit.
        assertEquals(approve.getString(R.string.costrequestdetail_activity_costrequestdetailtoastone), ShadowToast.getTextOfLatestToast());
        pickSpinner((Spinner) approve.findViewById(R.id.nextHandle), "张经理");
        approve.findViewById(R.id.agree).performClick();
        finished(approve);
        // Passing the request on adds exactly one to BOSS's pending policy tab.
        assertEquals(waiting + 1, count(hub(BOSS), 5));

        hub(SALES).getView().findViewById(R.id.tab2).performClick();
        list = open(main, PolicyRequestListActivity.class);
        loaded(list);
        clickRow((ListView) list.findViewById(R.id.listView), proj);
        detail = open(list, PolicyRequestDetailActivity.class);
        loaded(detail);
        // The request is still 待审批 for the salesman, since only the first step has been approved;
        // the manager's opinion already shows in its result list.
        assertEquals("待审批", ((TextView) detail.findViewById(R.id.state)).getText().toString());
        assertTrue(listShows((ListView) detail.findViewById(R.id.approvalResult), "折扣合理"));
    }

    /** A list server on loopback: one row per page of two, named after its page, or the reply held in reply[0]. */
    static HttpServer pages(String[] reply) throws Exception {
        // Port 0 lets the system choose a free port, and TestEnv.url reads it back for Config.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            // The page number is read from currentpage=N in the request body.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("currentpage=(\\d+)").matcher(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            // With no currentpage in the body, page 1 is assumed.
            String p = m.find() ? m.group(1) : "1";
            // Unless reply[0] is set, the reply reports two pages with one row each, named 第N页
            // after the page asked for; for example, a request for page 2 gets the row "第2页".
            byte[] b = (reply[0] != null ? reply[0] : "{\"code\":\"100\",\"totalpage\":\"2\",\"currentpage\":\"" + p + "\",\"items\":[{\"id\":\"" + p + "\",\"taskid\":\"t\","
                    + "\"state\":\"\",\"activityname\":\"a\",\"name\":\"第" + p + "页\",\"proposer\":\"p\",\"reqtime\":\"r\",\"reason\":\"r\",\"toDate\":\"t\",\"createDate\":\"c\",\"applicationState\":\"\"}]}").getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    /** APPROVAL-4: the extension request list emptied by a refresh answered 101, or by a new search, shows no rows meanwhile. */
    @Test
    public void extensionListEmptiedByARefusedRefreshOrANewSearchShowsNoRows() throws Exception {
        LoginTest.logIn(SALES);
        // Array of one, so the test can swap the server's reply between requests.
        String[] reply = { null };
        HttpServer s = pages(reply);
        String url = Config.GET_CONTINUEREQUEST_LIST_URL;
        Config.GET_CONTINUEREQUEST_LIST_URL = TestEnv.url(s);
        try {
            ContinueRequestListActivity list = Robolectric.buildActivity(ContinueRequestListActivity.class).setup().get();
            ListView rows = (ListView) list.findViewById(R.id.listView);
            TestEnv.until(() -> rows.getCount() == 1);
            // Code 101 makes the refresh fail; the list must then show no rows instead of the old
            // page.
            reply[0] = "{\"code\":\"101\"}";
            list.onHeaderRefresh(null);
            TestEnv.until(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, rows.getCount());
            reply[0] = null;
            list.onHeaderRefresh(null);
            TestEnv.until(() -> rows.getCount() == 1);
            list.findViewById(R.id.btn_top_public_search).performClick();
            Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
            // The search result is delivered straight to the list, and the list must clear before
            // its reply arrives.
            shadowOf(list).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putExtra("searchContent", "第"));
            assertEquals(0, rows.getCount());
            // Lets the search request finish before the finally block stops the server.
            loaded(list);
        } finally {
            Config.GET_CONTINUEREQUEST_LIST_URL = url;
            s.stop(0);
        }
    }

    /** APPROVAL-2: the approval list's search box, used after paging forward, shows the first page of what it finds. */
    @Test
    public void approvalListSearchBoxAfterPagingShowsTheFirstPage() throws Exception {
        LoginTest.logIn(LEAD);
        HttpServer s = pages(new String[1]);
        String url = Config.GET_COSTAPPROVAL_LIST_URL;
        Config.GET_COSTAPPROVAL_LIST_URL = TestEnv.url(s);
        try {
            // ident "cost" selects the cost approval list, which reads GET_COSTAPPROVAL_LIST_URL.
            Intent start = new Intent(RuntimeEnvironment.getApplication(), ApprovalListActivity.class).putExtra("ident", "cost");
            ApprovalListActivity todo = Robolectric.buildActivity(ApprovalListActivity.class, start).setup().get();
            loaded(todo);
            ListView rows = (ListView) todo.findViewById(R.id.listView);
            // Pages forward so that page 2 is shown before the search.
            todo.onFooterRefresh(null);
            TestEnv.until(() -> listShows(rows, "第2页"));
            // The term "第" matches every row, so the search must show 第1页, the first page of its
            // results.
            SalesJobsTest.searchBox(todo, "第");
            assertTrue(listShows(rows, "第1页"));
        } finally {
            Config.GET_COSTAPPROVAL_LIST_URL = url;
            s.stop(0);
        }
    }

    /** SALES-2: the project picker's search box, used after paging forward, shows the first page again. */
    @Test
    public void projectPickerSearchBoxAfterPagingShowsTheFirstPage() throws Exception {
        String proj = unique("搜索框项目");
        SalesJobsTest.addProjects(proj);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProjectChooseActivity.class).putExtra("flag", "AddChangeRequest");
        ProjectChooseActivity choose = Robolectric.buildActivity(ProjectChooseActivity.class, start).setup().get();
        loaded(choose);
        ListView rows = (ListView) choose.findViewById(R.id.listView);
        choose.onFooterRefresh(null);
        loaded(choose);
        TestEnv.until(() -> listShows(rows, proj + "-0"));
        // An empty search term has to start again at the first page, which holds the "-10"
        // project.
        SalesJobsTest.searchBox(choose, "");
        assertTrue(listShows(rows, proj + "-10"));
    }
}
