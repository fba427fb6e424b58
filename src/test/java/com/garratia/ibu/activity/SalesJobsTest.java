package com.garratia.ibu.activity;

import static com.garratia.ibu.activity.SalesFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.fragment.ProjectCheckListFragment;
import com.belvolin.fragment.SaleChanceMainFragment;
import com.belvolin.fragment.SaleDataFragment;
import com.belvolin.fragment.SalesApprovalFragment;
import com.brinevo.ibu.activity.OpportunityDetailsActivity;
import com.brinevo.ibu.fragment.ApprovalProcessFragmnent;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.DeptData;
import com.garratia.ibu.model.EmployeeData;
import com.garratia.ibu.model.FactAndPlanAmount;
import com.garratia.ibu.model.TopCustomer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** SALES-1..6: sales chances, their approval, sales data and the figures drawn from them. */
@RunWith(IbuTestRunner.class)
public class SalesJobsTest {

    static final String SALES = "13800000003", LEAD = "13800000002";

    /** Adds a sales chance with the "+" of the salesman's own list and hands the result back to the list. */
    public static void addChance(SaleChanceMainFragment f, String name, int[] counts) throws Exception {
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        ProjectRecordAddActivity add = open(main, ProjectRecordAddActivity.class);
        assertEquals("销售机会添加", ((TextView) add.findViewById(R.id.toptext)).getText().toString());
        fillProject(add, name, "c-" + name, name + "客户", counts);
        save(add);
        finished(add);
        shadowOf(main).receiveResult(new Intent(main, ProjectRecordAddActivity.class), Activity.RESULT_OK,
                parcelled(shadowOf(add).getResultIntent()));
    }

    /** Submits the chance of this row to the dept manager for approval; the submit screen shows its name and amount. */
    static void submit(ListView rows, String name, String money) throws Exception {
        clickRow(rows, name);
        SaleChanceSubmitActivity submit = open(main, SaleChanceSubmitActivity.class);
        loaded(submit);
        assertEquals(name, ((TextView) submit.findViewById(R.id.proname)).getText().toString());
        assertEquals(money, ((TextView) submit.findViewById(R.id.money)).getText().toString());
        pickSpinner((Spinner) submit.findViewById(R.id.handle_nxt), "李主管");
        submit.findViewById(R.id.updateprogress).performClick();
        finished(submit);
    }

    interface Fill { void in(SaleChanceSearchActivity form) throws Exception; }

    /** Searches the page's company list with the search form: the name key, and what the caller fills in. */
    static void searchCompanyList(SaleChanceMainFragment f, String key, Fill fill) throws Exception {
        f.getView().findViewById(R.id.tp_rb_right).performClick();
        loaded(f);
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        SaleChanceSearchActivity form = open(main, SaleChanceSearchActivity.class);
        type(form, R.id.projectName, key);
        fill.in(form);
        form.findViewById(R.id.button_update).performClick();
        answer(main, form);
        loaded(f);
    }

    @Test
    public void salesChancesAddedSearchedSubmittedApprovedAsOpportunityAndClosed() throws Exception {
        String key = unique("机会");
        SaleChanceMainFragment f = menu(SALES, new SaleChanceMainFragment());
        // the server dates each change by its clock: 甲 is added with that clock 12 hours behind UTC, 乙 14 hours ahead, so 甲's day is before 乙's
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.time.LocalDate later;
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT-12"));
            addChance(f, key + "甲", new int[] { 1 });
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+14"));
            addChance(f, key + "乙", new int[] { 2, 1 });
            later = java.time.LocalDate.now();
        } finally {
            java.util.TimeZone.setDefault(zone);
        }

        // the company list's search by days changed keeps 乙's day and leaves out 甲
        searchCompanyList(f, key, days -> {
            ApprovalJobsTest.pickDate(days.findViewById(R.id.protectdate), later.getYear(), later.getMonthValue(), later.getDayOfMonth());
            ApprovalJobsTest.pickDate(days.findViewById(R.id.dateto), later.getYear(), later.getMonthValue(), later.getDayOfMonth());
        });
        ListView found = (ListView) f.getView().findViewById(R.id.listView);
        assertTrue(listShows(found, key + "乙") && !listShows(found, key + "甲"));

        // the salesman's own list, opened again, shows both
        f = menu(SALES, new SaleChanceMainFragment());
        ListView rows = (ListView) f.getView().findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, key + "甲", "待提交") && rowShows(rows, key + "乙", "待提交"));
        submit(rows, key + "甲", "1999.0");

        // the public search finds one of them
        f.getView().findViewById(R.id.top_btn_top_public_search).performClick();
        IBUSearchPublicActivity search = open(main, IBUSearchPublicActivity.class);
        EditText et = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        et.setText(key + "乙");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        finished(search);
        shadowOf(main).receiveResult(new Intent(main, IBUSearchPublicActivity.class), Activity.RESULT_OK, parcelled(shadowOf(search).getResultIntent()));
        TestEnv.until(() -> rows.getAdapter().getCount() == 1 && listShows(rows, key + "乙"));
        assertFalse(listShows(rows, key + "甲"));

        // submitted to the dept manager for approval
        submit(rows, key + "乙", "4297.0");

        // the dept manager approves it in 机会核准
        SalesApprovalFragment hub = menu(LEAD, new SalesApprovalFragment());
        hub.getView().findViewById(R.id.tab9).performClick();
        ProjectCheckListActivity checks = open(main, ProjectCheckListActivity.class);
        loaded(checks);
        ListView todo = (ListView) checks.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(todo, key + "乙", "待审批"));
        // its search by name leaves out 乙, then finds it again
        for (String name : new String[] { key + "甲", key + "乙" }) {
            checks.findViewById(R.id.rightImage).performClick();
            ProjectChangeRequestSearchActivity form = open(checks, ProjectChangeRequestSearchActivity.class);
            type(form, R.id.projectName, name);
            form.findViewById(R.id.button_update).performClick();
            answer(checks, form);
            loaded(checks);
            assertEquals(name.endsWith("乙"), listShows(todo, key + "乙"));
        }
        clickRow(todo, key + "乙");
        OpportunityDetailsActivity opp = open(checks, OpportunityDetailsActivity.class);
        TestEnv.until(() -> shows(opp.findViewById(R.id.viewpager), key + "乙客户"));
        assertTrue(shows(opp.findViewById(R.id.viewpager), key + "乙客户联系人") && shows(opp.findViewById(R.id.viewpager), "3998.0"));
        ApprovalProcessFragmnent process = process(opp);
        process.getView().findViewById(R.id.bt_ok).performClick();
        assertEquals(opp.getString(R.string.inputOpinion), ShadowToast.getTextOfLatestToast());
        ((EditText) process.getView().findViewById(R.id.et_sugess)).setText("机会真实，准予立项");
        process.getView().findViewById(R.id.bt_ok).performClick();
        finished(opp);

        // the other chance still waits in the manager's approval page: its contact, goods and submit record
        ListView waiting = (ListView) menu(LEAD, new ProjectCheckListFragment()).getView().findViewById(R.id.listView);
        TestEnv.until(() -> listShows(waiting, key + "甲"));
        assertFalse(listShows(waiting, key + "乙"));
        clickRow(waiting, key + "甲");
        ProjectCheckDetailActivity check = open(main, ProjectCheckDetailActivity.class);
        loaded(check);
        assertEquals(key + "甲客户联系人", ((TextView) check.findViewById(R.id.contact)).getText().toString());
        assertTrue(rowShows((ListView) check.findViewById(R.id.goods_listView), "激光打印机", "1999.00"));
        assertTrue(listShows((ListView) check.findViewById(R.id.ar_listView), "提交"));

        // the salesman's list shows it approved; its detail opens instead of the submit screen
        f = menu(SALES, new SaleChanceMainFragment());
        ListView mine = (ListView) f.getView().findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(mine, key + "乙", "同意"));
        clickRow(mine, key + "乙");
        SaleChanceDetailActivity detail = open(main, SaleChanceDetailActivity.class);
        loaded(detail);
        assertTrue(shows(detail.getWindow().getDecorView(), "机会真实，准予立项"));

        // its progress is moved to 40% with a reason; the detail shows the new progress and the change
        detail.findViewById(R.id.updateprogress).performClick();
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        touch(dlg.findViewById(R.id.update), MotionEvent.ACTION_UP);
        assertEquals("请填写修改原因", ShadowToast.getTextOfLatestToast());
        ((EditText) dlg.findViewById(R.id.changereason)).setText("已完成方案演示");
        pickSpinner((Spinner) dlg.findViewById(R.id.changeto), "40%");
        touch(dlg.findViewById(R.id.update), MotionEvent.ACTION_UP);
        TestEnv.until(() -> !dlg.isShowing());
        loaded(detail);
        assertTrue(shows(detail.getWindow().getDecorView(), "已完成方案演示"));

        // the company list's search form finds it by its progress; the other chance, still at 0%, is left out
        searchCompanyList(f, key, form -> pickSpinner((Spinner) form.findViewById(R.id.projectschedule), "40%"));
        assertTrue(listShows(mine, key + "乙") && !listShows(mine, key + "甲"));

        // then it is closed with a reason; the salesman's list shows it closed
        detail.findViewById(R.id.suspend).performClick();
        android.app.Dialog stop = ShadowDialog.getLatestDialog();
        touch(stop.findViewById(R.id.suspend), MotionEvent.ACTION_UP);
        assertEquals("请填写关闭原因", ShadowToast.getTextOfLatestToast());
        ((EditText) stop.findViewById(R.id.changereason)).setText("客户取消预算");
        touch(stop.findViewById(R.id.suspend), MotionEvent.ACTION_UP);
        TestEnv.until(() -> detail.getString(R.string.Turn_off_the_success_of_the_project).equals(ShadowToast.getTextOfLatestToast()));
        ListView after = (ListView) menu(SALES, new SaleChanceMainFragment()).getView().findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(after, key + "乙", "关闭"));
    }

    /** The approval page of the opportunity screen, once its details are in. */
    static ApprovalProcessFragmnent process(OpportunityDetailsActivity opp) throws Exception {
        for (Fragment x : opp.getSupportFragmentManager().getFragments())
            if (x instanceof ApprovalProcessFragmnent) {
                TestEnv.until(() -> ReflectionHelpers.getField(x, "proposerid") != null);
                return (ApprovalProcessFragmnent) x;
            }
        throw new AssertionError("no approval page");
    }

    /** A chance approved on one screen, then approved again on a second screen opened before: the server refuses, the second screen says so and stays. */
    @Test
    public void opportunityApprovalRefusedByTheServerKeepsItsScreen() throws Exception {
        String name = unique("重复核准");
        addChance(menu(SALES, new SaleChanceMainFragment()), name, new int[] { 1 });
        ListView rows = (ListView) menu(SALES, new SaleChanceMainFragment()).getView().findViewById(R.id.listView);
        submit(rows, name, "1999.0");
        menu(LEAD, new SalesApprovalFragment()).getView().findViewById(R.id.tab9).performClick();
        ProjectCheckListActivity checks = open(main, ProjectCheckListActivity.class);
        clickRow((ListView) checks.findViewById(R.id.listView), name);
        Intent row = shadowOf(checks).getNextStartedActivity();
        OpportunityDetailsActivity first = Robolectric.buildActivity(OpportunityDetailsActivity.class, parcelled(row)).setup().get();
        OpportunityDetailsActivity second = Robolectric.buildActivity(OpportunityDetailsActivity.class, parcelled(row)).setup().get();
        ApprovalProcessFragmnent once = process(first), again = process(second);
        ((EditText) once.getView().findViewById(R.id.et_sugess)).setText("同意");
        once.getView().findViewById(R.id.bt_ok).performClick();
        finished(first);
        ((EditText) again.getView().findViewById(R.id.et_sugess)).setText("同意");
        again.getView().findViewById(R.id.bt_ok).performClick();
        TestEnv.until(() -> second.isFinishing() || "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    /** The dept manager enters sales data: 2 x 1999 + 1 x 899 - 97 off = 4800, 1000 gathered today. */
    static void enterSalesData(String cust, String project) throws Exception {
        SaleDataFragment page = menu(LEAD, new SaleDataFragment());
        page.getView().findViewById(R.id.saledata).performClick();
        SaleDataListActivity list = open(main, SaleDataListActivity.class);
        loaded(list);
        list.findViewById(R.id.tp_rightImage).performClick();
        SaleDataEntryActivity entry = open(list, SaleDataEntryActivity.class);
        entry.findViewById(R.id.rightImage).performClick();
        assertEquals("请输入客户名称", ShadowToast.getTextOfLatestToast());
        touch(entry.findViewById(R.id.clientNameEdit), MotionEvent.ACTION_UP);
        Intent pick = new Intent();
        pick.putExtra("customerId", "c-" + cust);
        pick.putExtra("customerName", cust);
        shadowOf(entry).receiveResult(shadowOf(entry).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        touch(entry.findViewById(R.id.addgoods), MotionEvent.ACTION_UP);
        GoodsChooseActivity goods = open(entry, GoodsChooseActivity.class);
        loaded(goods);
        clickRow((ListView) goods.findViewById(R.id.listView), "激光打印机");
        clickRow((ListView) goods.findViewById(R.id.listView), "碎纸机");
        goods.findViewById(R.id.rightImage).performClick();
        finished(goods);
        shadowOf(entry).receiveResult(new Intent(entry, GoodsChooseActivity.class), Activity.RESULT_OK, parcelled(shadowOf(goods).getResultIntent()));
        ListView rows = (ListView) entry.findViewById(R.id.listView);
        TestEnv.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows.getChildCount() == 2;
        });
        ((EditText) rows.getChildAt(0).findViewById(R.id.count)).setText("2");
        ((EditText) rows.getChildAt(1).findViewById(R.id.count)).setText("1");
        type(entry, R.id.receiptdetail, "1000");
        type(entry, R.id.extramoney, "97");
        if (project != null) type(entry, R.id.proname, project);
        entry.findViewById(R.id.rightImage).performClick();
        finished(entry);
    }

    @Test
    public void salesDataEnteredListedOpenedGatheredAndRankedInTheTopCustomerChart() throws Exception {
        String cust = unique("回款客户"), project = unique("回款项目");
        enterSalesData(cust, project + "甲");
        enterSalesData(cust + "乙", project + "乙");

        // 我的回款 lists both with what each gathered; one opens with its goods lines and takes another receipt
        menu(LEAD, new SaleDataFragment()).getView().findViewById(R.id.saledata).performClick();
        SaleDataListActivity list = open(main, SaleDataListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, project + "甲", "已回款额:1000.0") && rowShows(rows, project + "乙", "已回款额:1000.0"));
        clickRow(rows, project + "乙");
        SaleDataDetailActivity detail = open(list, SaleDataDetailActivity.class);
        loaded(detail);
        android.view.View line = ((ListView) detail.findViewById(R.id.goodslistView)).getAdapter().getView(0, null, null);
        assertTrue(shows(line, "激光打印机") && shows(line, "1999") && shows(line, "3998.0"));
        assertEquals("100", ((TextView) line.findViewById(R.id.discount)).getText().toString());
        detail.findViewById(R.id.addAccounts).performClick();
        android.app.Dialog receipt = ShadowDialog.getLatestDialog();
        // an amount written with a thousands separator is refused with a message, not a crash
        ((EditText) receipt.findViewById(R.id.receiptdetail)).setText("1,000");
        touch(receipt.findViewById(R.id.update), MotionEvent.ACTION_UP);
        assertEquals("回款金额格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) receipt.findViewById(R.id.receiptdetail)).setText("500");
        touch(receipt.findViewById(R.id.update), MotionEvent.ACTION_UP);
        answer(list, detail);
        loaded(list); // its worker refills the shown list row by row (newest first), so 甲 is read once the reply is in
        TestEnv.until(() -> rowShows(rows, project + "乙", "已回款额:1500.0"));
        assertTrue(rowShows(rows, project + "甲", "已回款额:1000.0"));

        // 2 x 1999 + 1 x 899 - 97 off = 4800 for this customer in this year's ranking
        TopCustomerActivity top = Robolectric.buildActivity(TopCustomerActivity.class, new Intent()).setup().get();
        loaded(top);
        boolean found = false;
        for (TopCustomer t : ReflectionHelpers.<java.util.List<TopCustomer>>getField(top, "topCustomers"))
            if (t.getCustomer().equals(cust)) {
                assertEquals(4800.0, t.getMoney(), 0.001);
                found = true;
            }
        assertTrue(found);
    }

    @Test
    public void projectRecordsScopeChosenAgainListsItsFirstPage() throws Exception {
        String key = unique("分页");
        LoginTest.logIn(SALES);
        for (int i = 0; i <= 10; i++)
            assertTrue(NetUtil.HttpPost(Config.GET_ADD_PROJECTRECORD_URL, "username=" + Config.USERNAME
                    + "&data={\"projectname\":\"" + key + "-" + i + "\"}", 0).contains("\"100\""));
        ProjectRecordMainActivity records = Robolectric.buildActivity(ProjectRecordMainActivity.class, new Intent()).setup().get();
        loaded(records);
        ListView rows = (ListView) records.findViewById(R.id.listView);
        TestEnv.until(() -> listShows(rows, key + "-10"));
        // the pull-up adds the second page, which holds the oldest of the eleven
        records.onFooterRefresh(null);
        TestEnv.until(() -> listShows(rows, key + "-0"));
        // 我的 chosen again in the title's popup lists the newest again
        records.findViewById(R.id.toptext).performClick();
        records.contentView.findViewById(R.id.popwindows_firstitem).performClick();
        loaded(records);
        assertTrue(listShows(rows, key + "-10"));
    }

    @Test
    public void projectRecordsAddedListedOpenedAndEdited() throws Exception {
        String key = unique("备案");
        LoginTest.logIn(SALES);
        ActivityController<ProjectRecordMainActivity> c = Robolectric.buildActivity(ProjectRecordMainActivity.class, new Intent()).setup();
        ProjectRecordMainActivity records = c.get();
        loaded(records);
        for (String n : new String[] { key + "甲", key + "乙" }) {
            records.findViewById(R.id.rightImage1).performClick();
            ProjectRecordAddActivity add = open(records, ProjectRecordAddActivity.class);
            fillProject(add, n, "c-" + n, n + "客户", new int[] { 2, 3 });
            if (n.endsWith("甲")) {
                type(add, R.id.prodescribe, "");
                save(add);
                assertEquals("请输入项目描述", ShadowToast.getTextOfLatestToast());
                type(add, R.id.prodescribe, n + "的描述");
            }
            save(add);
            finished(add);
            shadowOf(records).receiveResult(new Intent(records, ProjectRecordAddActivity.class), Activity.RESULT_OK,
                    parcelled(shadowOf(add).getResultIntent()));
            loaded(records);
        }
        ListView rows = (ListView) records.findViewById(R.id.listView);
        TestEnv.until(() -> listShows(rows, key + "甲") && listShows(rows, key + "乙"));

        clickRow(rows, key + "甲");
        ProjectRecordDetailActivity detail = open(records, ProjectRecordDetailActivity.class);
        loaded(detail);
        assertEquals(key + "甲客户", ((TextView) detail.findViewById(R.id.clientelename)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.money)).getText().toString().startsWith("4895"));
        detail.findViewById(R.id.rightImage).performClick();
        type(detail, R.id.prodescribe_EditText, "客户追加了预算");
        detail.findViewById(R.id.rightImage).performClick();
        loaded(detail);
        assertEquals("客户追加了预算", ((TextView) detail.findViewById(R.id.prodescribe)).getText().toString());

        detail = Robolectric.buildActivity(ProjectRecordDetailActivity.class, parcelled(detail.getIntent())).setup().get();
        loaded(detail);
        assertEquals("客户追加了预算", ((TextView) detail.findViewById(R.id.prodescribe)).getText().toString());

        // the search form, on a name, a new record's states and any progress, finds that one record
        records.findViewById(R.id.rightImage).performClick();
        ProjectRecordSearchActivity search = open(records, ProjectRecordSearchActivity.class);
        type(search, R.id.projectName, key + "乙");
        pickSpinner((Spinner) search.findViewById(R.id.projectstatus), "进行中");
        pickSpinner((Spinner) search.findViewById(R.id.applystate), "待提交");
        search.findViewById(R.id.button_update).performClick();
        answer(records, search);
        loaded(records);
        assertTrue(listShows(rows, key + "乙") && !listShows(rows, key + "甲"));
    }

    /** Adds a record as the logged-in user by the server's add request; returns the intent its row in 我的 opens the detail with. */
    static Intent addRecord(String name) throws Exception {
        assertTrue(NetUtil.HttpPost(Config.GET_ADD_PROJECTRECORD_URL, "username=" + Config.USERNAME + "&data={\"projectname\":\"" + name
                + "\",\"money\":\"0\",\"clientelename\":\"客户\",\"clienteleid\":\"c1\",\"describe\":\"描述\"}", 0).contains("\"100\""));
        ProjectRecordMainActivity records = Robolectric.buildActivity(ProjectRecordMainActivity.class, new Intent()).setup().get();
        clickRow((ListView) records.findViewById(R.id.listView), name);
        return parcelled(shadowOf(records).getNextStartedActivity());
    }

    /** Waits, without running the main thread, until the screen's handler holds the message a reply sent it. */
    static void replyWaits(android.os.Handler h, int what) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !h.hasMessages(what) && System.currentTimeMillis() < end; )
            Thread.sleep(20);
    }

    /** A pending record of a personal account (no approver to hand it to) still offers its edit image. */
    @Test
    public void projectRecordWithoutNextHandlersCanBeEdited() throws Exception {
        String phone = com.garratia.ibu.SmsOutbox.newPhone();
        com.garratia.ibu.Users.registerPersonal(phone, "123456");
        LoginTest.logIn(phone);
        ProjectRecordDetailActivity detail = Robolectric.buildActivity(ProjectRecordDetailActivity.class, addRecord(unique("无审批人"))).setup().get();
        loaded(detail);
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.rightImage).getVisibility());
    }

    /** A submitted record's approval list changes only when its list view is told (a layout meanwhile reads the count it was told). */
    @Test
    public void projectRecordApprovalListChangesOnlyWhenTheListIsTold() throws Exception {
        LoginTest.logIn(SALES);
        Intent open = addRecord(unique("审批记录"));
        assertTrue(NetUtil.HttpPost(Config.SUBMIT_PROJECTREQUEST_URL, "data={\"nextHandleId\":\"103\",\"id\":\"" + open.getStringExtra("id")
                + "\",\"isNeedApproveProject\":\"1\"}&username=" + Config.USERNAME, 0).contains("\"100\""));
        ProjectRecordDetailActivity detail = Robolectric.buildActivity(ProjectRecordDetailActivity.class, open).create().get();
        ListView approvals = (ListView) detail.findViewById(R.id.listView);
        replyWaits(detail.myHandler, ProjectRecordDetailActivity.GET_PROJECTRECORDINFO_SUCCESS);
        assertEquals(approvals.getCount(), approvals.getAdapter().getCount());
        loaded(detail);
        assertTrue(listShows(approvals, "提交"));
    }

    /** The project picker's list changes only when its list view is told, as a search's reply reaches the screen. */
    @Test
    public void projectPickerListChangesOnlyWhenTheListIsTold() throws Exception {
        String key = unique("选取通知");
        addProjects(key);
        ProjectWithProcessChooseActivity a = Robolectric.buildActivity(ProjectWithProcessChooseActivity.class,
                new Intent().putExtra("weekOrMonth", 0)).setup().get();
        ListView rows = (ListView) a.findViewById(R.id.listView);
        loaded(a);
        type(a, R.id.choose, key + "\\");
        a.findViewById(R.id.newsearch).performClick();
        replyWaits(a.myHandler, ProjectWithProcessChooseActivity.GET_SHORTMESSAGE_LIST_SUCCESS);
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        loaded(a);
        assertTrue(rows.getCount() == 1 && listShows(rows, key + "\\甲"));
    }

    /** Adds key-0 .. key-10, then key\甲, as the salesman's projects (the newest first in his lists). */
    static void addProjects(String key) throws Exception {
        LoginTest.logIn(SALES);
        for (int i = 0; i <= 11; i++)
            assertTrue(NetUtil.HttpPost(Config.GET_ADD_PROJECTRECORD_URL, "username=" + Config.USERNAME + "&data={\"projectname\":\""
                    + key + (i < 11 ? "-" + i : "\\\\甲") + "\"}", 0).contains("\"100\""));
    }

    /** Types the word in the screen's search box and taps its search image; waits for the answer. */
    static void searchBox(Activity a, String word) throws Exception {
        type(a, R.id.choose, word);
        a.findViewById(R.id.newsearch).performClick();
        loaded(a);
    }

    /** The search box of a list of the salesman's projects: a word with a backslash finds its one project, a word with none empties the list, a word with two pages offers the pull-up again. */
    static void searchBoxShowsEachResult(Activity a, String key) throws Exception {
        ListView rows = (ListView) a.findViewById(R.id.listView);
        TestEnv.until(() -> listShows(rows, key + "\\甲"));
        loaded(a); // the first load's reply is handled (its rows show before it closes the dialog)
        searchBox(a, key + "\\");
        assertTrue(rows.getCount() == 1 && listShows(rows, key + "\\甲"));
        searchBox(a, unique("无此项目"));
        assertEquals(0, rows.getCount());
        searchBox(a, key);
        assertTrue(ReflectionHelpers.<Boolean>getField(a.findViewById(R.id.main_pull_refresh_view), "mFootViewShow"));
        ((com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener) a).onFooterRefresh(null);
        TestEnv.until(() -> rows.getCount() == 12 && listShows(rows, key + "-0"));
    }

    @Test
    public void projectPickerSearchBoxShowsEachResult() throws Exception {
        String key = unique("选取");
        addProjects(key);
        searchBoxShowsEachResult(Robolectric.buildActivity(ProjectWithProcessChooseActivity.class,
                new Intent().putExtra("weekOrMonth", 0)).setup().get(), key);
    }

    @Test
    public void saleChanceSearchBoxShowsEachResult() throws Exception {
        String key = unique("搜索框");
        addProjects(key);
        searchBoxShowsEachResult(Robolectric.buildActivity(SaleChanceMainActivity.class, new Intent()).setup().get(), key);
    }

    /** The list view counts the rows its adapter holds (else its next layout throws, and a scroll asks for rows that are gone). */
    static void told(ListView rows) {
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
    }

    /** The pulled-up page's reply and the search form's criteria change the sales chance list only as the list is told (find 29). */
    @Test
    public void saleChanceListChangesOnlyAsItsViewIsTold() throws Exception {
        String key = unique("翻页");
        addProjects(key);
        SaleChanceMainActivity a = Robolectric.buildActivity(SaleChanceMainActivity.class, new Intent()).setup().get();
        ListView rows = (ListView) a.findViewById(R.id.listView);
        TestEnv.until(() -> listShows(rows, key + "\\甲"));
        loaded(a);
        searchBox(a, key);
        // the second page's reply is in, its message not yet handled: the list has not changed behind its view
        a.onFooterRefresh(null);
        for (int i = 0; i < 3000 && !a.myHandler.hasMessages(SaleChanceMainActivity.GET_SHORTMESSAGE_LIST_SUCCESS); i++)
            Thread.sleep(20);
        told(rows);
        TestEnv.until(() -> rows.getCount() == 12);
        // the search form's criteria empty the list while the search runs
        a.findViewById(R.id.rightImage).performClick();
        SaleChanceSearchActivity form = open(a, SaleChanceSearchActivity.class);
        type(form, R.id.projectName, key + "-1");
        form.findViewById(R.id.button_update).performClick();
        answer(a, form);
        told(rows);
        loaded(a);
        assertTrue(rows.getCount() == 2 && listShows(rows, key + "-10"));
    }

    /** The company list's search form empties the list as it tells it, and offers the pull-up for a second page. */
    @Test
    public void saleChanceCompanySearchOffersItsSecondPage() throws Exception {
        String key = unique("公司翻页");
        addProjects(key);
        SaleChanceMainFragment f = menu(SALES, new SaleChanceMainFragment());
        ListView rows = (ListView) f.getView().findViewById(R.id.listView);
        loaded(f);
        f.getView().findViewById(R.id.tp_rb_right).performClick();
        loaded(f);
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        SaleChanceSearchActivity form = open(main, SaleChanceSearchActivity.class);
        type(form, R.id.projectName, key);
        form.findViewById(R.id.button_update).performClick();
        answer(main, form);
        told(rows);
        loaded(f);
        assertTrue(ReflectionHelpers.<Boolean>getField(f.getView().findViewById(R.id.main_pull_refresh_view), "mFootViewShow"));
        f.onFooterRefresh(null);
        TestEnv.until(() -> rows.getCount() == 12 && listShows(rows, key + "-0"));
    }

    /** The public search of the salesman's list finds a word with a backslash (SaleChanceMainFragment). */
    @Test
    public void saleChancePublicSearchFindsAWordWithABackslash() throws Exception {
        String key = unique("公共搜索");
        addProjects(key);
        SaleChanceMainFragment f = menu(SALES, new SaleChanceMainFragment());
        ListView rows = (ListView) f.getView().findViewById(R.id.listView);
        loaded(f);
        f.getView().findViewById(R.id.top_btn_top_public_search).performClick();
        IBUSearchPublicActivity search = open(main, IBUSearchPublicActivity.class);
        EditText et = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        et.setText(key + "\\");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        answer(main, search);
        loaded(f);
        assertTrue(rows.getCount() == 1 && listShows(rows, key + "\\甲"));
    }

    /** A chance whose detail did not load (here: gone from the server) asks to wait instead of crashing on 修改进度. */
    @Test
    public void saleChanceProgressButtonWaitsForItsDetail() throws Exception {
        LoginTest.logIn(SALES);
        SaleChanceDetailActivity detail = Robolectric.buildActivity(SaleChanceDetailActivity.class,
                new Intent().putExtra("id", unique("无此机会"))).setup().get();
        loaded(detail);
        detail.findViewById(R.id.updateprogress).performClick();
        assertEquals("请等待详情加载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salesTargetsListedAndOpened() throws Exception {
        SaleDataFragment page = menu(SALES, new SaleDataFragment());
        page.getView().findViewById(R.id.saleplan).performClick();
        SalePlanActivity plans = open(main, SalePlanActivity.class);
        loaded(plans);
        ListView rows = (ListView) plans.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, "2026-12", "100000"));
        clickRow(rows, "100000");
        SalePlanDetailActivity detail = open(plans, SalePlanDetailActivity.class);
        loaded(detail);
        assertTrue(shows(detail.getWindow().getDecorView(), "80000"));
        assertTrue(shows(detail.getWindow().getDecorView(), "王销售"));
    }

    /** 部门回款额对比 of 销售部 for this month, searched from the statistics screen. */
    static double deptGatheredThisMonth() throws Exception {
        DataStatisticsActivity stats = Robolectric.buildActivity(DataStatisticsActivity.class, new Intent()).setup().get();
        stats.findViewById(R.id.depts_com).performClick();
        DeptsAmountAndGatheringComparisonSearchActivity search = open(stats, DeptsAmountAndGatheringComparisonSearchActivity.class);
        search.findViewById(R.id.searchButton).performClick();
        assertEquals("请选择要查看的部门", ShadowToast.getTextOfLatestToast());
        ((Spinner) search.findViewById(R.id.amountorgathering)).setSelection(1);
        TestEnv.until(() -> true);
        search.findViewById(R.id.chooseDepts).performClick();
        Intent pick = new Intent();
        pick.putStringArrayListExtra("deptIds", new java.util.ArrayList<String>(java.util.Arrays.asList("d2")));
        pick.putStringArrayListExtra("deptNames", new java.util.ArrayList<String>(java.util.Arrays.asList("销售部")));
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        search.findViewById(R.id.searchButton).performClick();
        DeptsAmountAndGatheringComparisonActivity chart = open(search, DeptsAmountAndGatheringComparisonActivity.class);
        loaded(chart);
        assertEquals("部门回款额对比", ((TextView) chart.findViewById(R.id.toptext)).getText().toString());
        chart.getAssets().open(shadowOf((android.webkit.WebView) chart.findViewById(R.id.web)).getLastLoadedUrl().replace("file:///android_asset/", "")).close();
        java.util.List<DeptData> depts = ReflectionHelpers.getField(chart, "deptAmounts");
        assertEquals(1, depts.size());
        double[] money = depts.get(0).getDeptItem().getMoney();
        return money[money.length - 1];
    }

    /** 员工销售额对比 of 李主管 for this month (picked in the month picker). */
    static double employeeSoldThisMonth() throws Exception {
        DataStatisticsActivity stats = Robolectric.buildActivity(DataStatisticsActivity.class, new Intent()).setup().get();
        stats.findViewById(R.id.employee_amounts_com).performClick();
        EmployeesAmountAndGatheringComparisonSearchActivity search = open(stats, EmployeesAmountAndGatheringComparisonSearchActivity.class);
        search.findViewById(R.id.chooseEmployees).performClick();
        assertEquals("请先选择查看部门", ShadowToast.getTextOfLatestToast());
        pickLead(search);
        com.belvolin.fragment.FieldJobsTest.pickMonth(search.findViewById(R.id.starttime), 0);
        search.findViewById(R.id.searchButton).performClick();
        EmployeesAmountAndGatheringComparisonActivity chart = open(search, EmployeesAmountAndGatheringComparisonActivity.class);
        loaded(chart);
        assertEquals("员工销售额对比", ((TextView) chart.findViewById(R.id.toptext)).getText().toString());
        java.util.List<EmployeeData> people = ReflectionHelpers.getField(chart, "employeeAmounts");
        assertEquals(1, people.size());
        assertEquals("李主管", people.get(0).getEmployeeName());
        return people.get(0).getMoney();
    }

    /** 销售部 in the dept picker, then 李主管 in the employee picker, as the pickers return them. */
    static void pickLead(Activity search) {
        search.findViewById(R.id.chooseDepts).performClick();
        Intent dept = new Intent();
        dept.putExtra("deptId", "d2");
        dept.putExtra("deptName", "销售部");
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, dept);
        search.findViewById(R.id.chooseEmployees).performClick();
        Intent who = new Intent();
        who.putStringArrayListExtra("participantIds", new java.util.ArrayList<String>(java.util.Arrays.asList("103")));
        who.putStringArrayListExtra("participantNames", new java.util.ArrayList<String>(java.util.Arrays.asList("李主管")));
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, who);
    }

    /** 员工实际与计划金额对比 of 李主管: the sales of this month. */
    static double employeeDoneThisMonth() throws Exception {
        DataStatisticsActivity stats = Robolectric.buildActivity(DataStatisticsActivity.class, new Intent()).setup().get();
        stats.findViewById(R.id.employee_amounts_plan).performClick();
        EmployeesFactAndPlanAmountComparisonSearchActivity search = open(stats, EmployeesFactAndPlanAmountComparisonSearchActivity.class);
        pickLead(search);
        search.findViewById(R.id.searchButton).performClick();
        EmployeesFactAndPlanAmountComparisonActivity chart = open(search, EmployeesFactAndPlanAmountComparisonActivity.class);
        loaded(chart);
        java.util.List<EmployeeData> people = ReflectionHelpers.getField(chart, "employeeDatas");
        assertEquals("李主管", people.get(0).getEmployeeName());
        double[] money = people.get(0).getBaseItem().getMoney();
        return money[money.length - 1];
    }

    /** 部门计划达成情况 of 销售部: the actual sales of this month. */
    static double deptActualThisMonth() throws Exception {
        DataStatisticsActivity stats = Robolectric.buildActivity(DataStatisticsActivity.class, new Intent()).setup().get();
        stats.findViewById(R.id.depts_amounts_plan).performClick();
        DeptFactAndPlanAmountComparisonSearchActivity search = open(stats, DeptFactAndPlanAmountComparisonSearchActivity.class);
        search.findViewById(R.id.chooseDepts).performClick();
        Intent dept = new Intent();
        dept.putExtra("deptId", "d2");
        dept.putExtra("deptName", "销售部");
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, dept);
        search.findViewById(R.id.searchButton).performClick();
        DeptFactAndPlanAmountComparisonActivity chart = open(search, DeptFactAndPlanAmountComparisonActivity.class);
        loaded(chart);
        double[] money = ReflectionHelpers.<FactAndPlanAmount>getField(chart, "factAndPlanAmounts").getActualSaleList().getMoney();
        return money[money.length - 1];
    }

    /** 单品销售分析 of the laser printer (501) for this month. */
    static double printerSoldThisMonth() throws Exception {
        DataStatisticsActivity stats = Robolectric.buildActivity(DataStatisticsActivity.class, new Intent()).setup().get();
        stats.findViewById(R.id.employee_amounts_single).performClick();
        AnalysisSingleSearchActivity search = open(stats, AnalysisSingleSearchActivity.class);
        search.findViewById(R.id.searchButton).performClick();
        assertEquals("请选择要查看的产品", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.et_analysis_product).performClick();
        Intent pick = new Intent();
        pick.putExtra("id", "501");
        pick.putExtra("name", "激光打印机");
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        ((Spinner) search.findViewById(R.id.sp_analysis_start_month)).setSelection(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH));
        search.findViewById(R.id.searchButton).performClick();
        AnalysisSingleActivity chart = open(search, AnalysisSingleActivity.class);
        loaded(chart);
        double sum = 0;
        for (com.garratia.ibu.model.AnalysisSingleData d : ReflectionHelpers.<java.util.List<com.garratia.ibu.model.AnalysisSingleData>>getField(chart, "singleDatas"))
            sum += d.getAmount();
        return sum;
    }

    @Test
    public void statisticsChartsShowTheServersFigures() throws Exception {
        String cust = unique("统计客户"), project = unique("统计项目");
        LoginTest.logIn(LEAD);
        double before = deptGatheredThisMonth(), sold = employeeSoldThisMonth(), actual = deptActualThisMonth();
        double printers = printerSoldThisMonth(), done = employeeDoneThisMonth();
        enterSalesData(cust, project);
        assertEquals(4800.0, employeeDoneThisMonth() - done, 0.001);
        assertEquals(3998.0, printerSoldThisMonth() - printers, 0.001);
        assertEquals(4800.0, deptActualThisMonth() - actual, 0.001);
        assertEquals(1000.0, deptGatheredThisMonth() - before, 0.001);
        assertEquals(4800.0, employeeSoldThisMonth() - sold, 0.001);

        // 收入预测 of the manager's own projects: 回款额 at a 50% ratio, then 毛利 (4800 - 2 x 1500 - 600 cost)
        IncomeAmountActivity income = Robolectric.buildActivity(IncomeAmountActivity.class, new Intent()).setup().get();
        Spinner method = (Spinner) income.findViewById(R.id.calculate);
        // with the method left on 请选择 a ratio alone sends nothing: the screen asks for a method
        type(income, R.id.ratio, "50");
        income.findViewById(R.id.button_update).performClick();
        assertEquals("请选择计算方式", ShadowToast.getTextOfLatestToast());
        type(income, R.id.ratio, "");
        pickSpinner(method, "回款额");
        income.findViewById(R.id.button_update).performClick();
        assertEquals(income.getString(R.string.tip_ratio_error3), ShadowToast.getTextOfLatestToast());
        type(income, R.id.ratio, "50");
        income.findViewById(R.id.button_update).performClick();
        loaded(income);
        ListView rows = (ListView) income.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, project, "2400.0"));
        pickSpinner(method, "毛利");
        income.findViewById(R.id.button_update).performClick();
        loaded(income);
        TestEnv.until(() -> rowShows(rows, project, "1200.0"));
    }

    static void pickSpinner(Spinner s, String text) throws Exception {
        ApprovalJobsTest.pickSpinner(s, text);
    }

    /** Opened with no user name (so no views), the sales chance list stays blank instead of crashing as it resumes (find 65). */
    @Test
    public void saleChanceListWithoutAUserNameOpensBlank() throws Exception {
        String user = Config.USERNAME;
        Config.USERNAME = null;
        try {
            assertEquals(null, Robolectric.buildActivity(SaleChanceMainActivity.class, new Intent()).setup().get().findViewById(R.id.listView));
        } finally {
            Config.USERNAME = user;
        }
    }
}
