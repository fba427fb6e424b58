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
import com.belvolin.fragment.SaleChanceMainFragment;
import com.belvolin.fragment.SaleDataFragment;
import com.belvolin.fragment.SalesApprovalFragment;
import com.brinevo.ibu.activity.OpportunityDetailsActivity;
import com.brinevo.ibu.fragment.ApprovalProcessFragmnent;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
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
    static void addChance(SaleChanceMainFragment f, String name, int[] counts) throws Exception {
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        ProjectRecordAddActivity add = open(main, ProjectRecordAddActivity.class);
        assertEquals("销售机会添加", ((TextView) add.findViewById(R.id.toptext)).getText().toString());
        fillProject(add, name, "c-" + name, name + "客户", counts);
        save(add);
        finished(add);
        shadowOf(main).receiveResult(new Intent(main, ProjectRecordAddActivity.class), Activity.RESULT_OK,
                parcelled(shadowOf(add).getResultIntent()));
    }

    @Test
    public void salesChancesAddedSearchedSubmittedAndApprovedAsOpportunity() throws Exception {
        String key = unique("机会");
        SaleChanceMainFragment f = menu(SALES, new SaleChanceMainFragment());
        ListView rows = (ListView) f.getView().findViewById(R.id.listView);
        addChance(f, key + "甲", new int[] { 1 });
        addChance(f, key + "乙", new int[] { 2, 1 });
        TestEnv.until(() -> rowShows(rows, key + "甲", "待提交") && rowShows(rows, key + "乙", "待提交"));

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
        clickRow(rows, key + "乙");
        SaleChanceSubmitActivity submit = open(main, SaleChanceSubmitActivity.class);
        loaded(submit);
        assertEquals(key + "乙", ((TextView) submit.findViewById(R.id.proname)).getText().toString());
        assertEquals("4297.0", ((TextView) submit.findViewById(R.id.money)).getText().toString());
        pickSpinner((Spinner) submit.findViewById(R.id.handle_nxt), "李主管");
        submit.findViewById(R.id.updateprogress).performClick();
        finished(submit);

        // the dept manager approves it in 机会核准
        SalesApprovalFragment hub = menu(LEAD, new SalesApprovalFragment());
        hub.getView().findViewById(R.id.tab9).performClick();
        ProjectCheckListActivity checks = open(main, ProjectCheckListActivity.class);
        loaded(checks);
        ListView todo = (ListView) checks.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(todo, key + "乙", "待审批"));
        clickRow(todo, key + "乙");
        OpportunityDetailsActivity opp = open(checks, OpportunityDetailsActivity.class);
        TestEnv.until(() -> shows(opp.findViewById(R.id.viewpager), key + "乙客户"));
        ApprovalProcessFragmnent process = null;
        for (Fragment x : opp.getSupportFragmentManager().getFragments())
            if (x instanceof ApprovalProcessFragmnent) process = (ApprovalProcessFragmnent) x;
        process.getView().findViewById(R.id.bt_ok).performClick();
        assertEquals(opp.getString(R.string.inputOpinion), ShadowToast.getTextOfLatestToast());
        ((EditText) process.getView().findViewById(R.id.et_sugess)).setText("机会真实，准予立项");
        process.getView().findViewById(R.id.bt_ok).performClick();
        finished(opp);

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
    }

    @Test
    public void salesDataEnteredThenRankedInTheTopCustomerChart() throws Exception {
        String cust = unique("回款客户");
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
        entry.findViewById(R.id.rightImage).performClick();
        finished(entry);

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

    static void pickSpinner(Spinner s, String text) throws Exception {
        ApprovalJobsTest.pickSpinner(s, text);
    }
}
