/*
 * Tests day, week and month work reports through their list screens and AddWorkReportActivity,
 * plus report search and following a colleague's month reports. logIn clears queued screen starts
 * around LoginTest.logIn. open presses a list's add button and builds the add screen from the
 * resulting intent. waitFor polls a list's row views for a text, with texts flattening a row into
 * one string. rows lays out the project list so its children exist, and stamp gives each test a
 * suffix so earlier reports do not match.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** REPORT-1..3: day, week and month reports. */
@RunWith(IbuTestRunner.class)
public class ReportJobsTest {

    /** Logs the user in with no screen start of an earlier login left waiting. */
    public static void logIn(final String user) throws Exception {
        // The queue is drained before login so a start left by an earlier test is not taken for
        // this one. It is drained again afterwards so this login's shell start cannot leak into
        // later intent checks.
        drain();
        LoginTest.logIn(user);
        TestEnv.until(() -> user.equals(com.garratia.ibu.common.data.Config.USERNAME));
        drain();
    }

    /**
     * The loop has an empty body: each getNextStartedActivity call removes one queued intent, and
     * it stops once the queue is empty.
     */
    public static void drain() {
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    static String stamp() {
        // nanoTime is written in base 36 to keep the suffix short. For example, 1000 becomes "rs",
        // since 27*36+28 = 1000.
        return Long.toString(System.nanoTime(), 36);
    }

    /** Opens the add screen the way the list's add button does and types the texts. */
    static AddWorkReportActivity open(Activity list, String title, String content, String next) throws Exception {
        list.findViewById(R.id.rightImage1).performClick();
        // The add screen is built from the intent the list actually started, so it gets whatever
        // extras the list adds.
        Intent add = shadowOf(list).getNextStartedActivity();
        final AddWorkReportActivity a = Robolectric.buildActivity(AddWorkReportActivity.class, add).setup().get();
        ((EditText) a.findViewById(R.id.themeEditText)).setText(title);
        ((EditText) a.findViewById(R.id.contentEditText)).setText(content);
        ((EditText) a.findViewById(R.id.ncontentEditText)).setText(next);
        return a;
    }

    static ListView rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.week_or_month_listView);
        // A ListView has no child views until it is measured and laid out. A fixed 480-pixel width
        // with up to 4000 pixels of height lets getChildCount and getChildAt see the rows.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 480, 4000);
        return lv;
    }

    /** Waits until the list screen's list holds an item whose text contains the given text; returns its position. */
    static int waitFor(Activity list, final String text) throws Exception {
        final ListView lv = (ListView) list.findViewById(R.id.listView);
        // A one-element array lets the lambda hand the found position back out.
        final int[] at = {-1};
        TestEnv.until(() -> {
            // The adapter is null until the first load, so the test keeps waiting.
            if (lv.getAdapter() == null) return false;
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
                    at[0] = i;
                    return true;
                }
            return false;
        });
        return at[0];
    }

    /**
     * Each TextView, including an EditText, gives its own text. A group joins its children's texts
     * with '|', and other views give nothing. A row with two TextViews "A" and "B" yields "A|B|".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        return b.toString();
    }

    @Test
    public void writeAndEditDayWeekAndMonthReports() throws Exception {
        logIn("13800000003");
        final String t = stamp();
        DaysheetActivity days = Robolectric.buildActivity(DaysheetActivity.class).setup().get();
        // The day report is saved with an empty next-plan text.
        final AddWorkReportActivity day = open(days, "日报" + t, "拜访客户" + t, "");
        day.findViewById(R.id.rightImage).performClick();
        // Finishing is the sign that the save succeeded, and the result code must be OK.
        TestEnv.until(day::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(day).getResultCode());
        // edit it from the day list
        days = Robolectric.buildActivity(DaysheetActivity.class).setup().get();
        ListView dl = (ListView) days.findViewById(R.id.listView);
        int pos = waitFor(days, "拜访客户" + t);
        // An item click starts the add screen for that report, which is built next from the queued
        // intent.
        shadowOf(dl).performItemClick(pos);
        final AddWorkReportActivity dayEdit = Robolectric.buildActivity(AddWorkReportActivity.class, shadowOf(days).getNextStartedActivity()).setup().get();
        TestEnv.until(() -> ("拜访客户" + t).equals(((EditText) dayEdit.findViewById(R.id.contentEditText)).getText().toString()));
        dayEdit.findViewById(R.id.rightImage).performClick(); // enter editing
        ((EditText) dayEdit.findViewById(R.id.contentEditText)).setText("改后" + t);
        // The second click saves the edited text, and the reloaded day list must show it.
        dayEdit.findViewById(R.id.rightImage).performClick();
        TestEnv.until(dayEdit::isFinishing);
        waitFor(Robolectric.buildActivity(DaysheetActivity.class).setup().get(), "改后" + t);

        // a week report with a project row
        WeeksheetActivity weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        final AddWorkReportActivity week = open(weeks, "周报" + t, "本周" + t, "下周" + t);
        week.findViewById(R.id.addProjectButton).performClick();
        Intent pick = shadowOf(week).getNextStartedActivity();
        // This stands in for the project picker's answer. The id is nanoTime modulo 100000, so it
        // falls between 0 and 99999, and progress is given as a percent string.
        Intent chosen = new Intent().putExtra("projectId", String.valueOf(System.nanoTime() % 100000)).putExtra("projectName", "项目" + t)
                .putExtra("projectProgress", "30%").putExtra("weekOrMonths", 0);
        // The result is delivered against the picker intent the add screen started, as if the
        // picker had returned.
        shadowOf(week).receiveResult(pick, Activity.RESULT_OK, chosen);
        TestEnv.until(() -> week.findViewById(R.id.week_or_month_listView) != null && rows(week).getChildCount() == 1);
        week.findViewById(R.id.rightImage).performClick();
        // Saving while the project row's progress and plan fields are empty is refused with a
        // toast.
        assertEquals("本周事宜推进不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) rows(week).getChildAt(0).findViewById(R.id.projectDoing)).setText("推进" + t);
        ((EditText) rows(week).getChildAt(0).findViewById(R.id.projectPlan)).setText("计划" + t);
        week.findViewById(R.id.rightImage).performClick();
        TestEnv.until(week::isFinishing);
        weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        pos = waitFor(weeks, "本周" + t);
        shadowOf((ListView) weeks.findViewById(R.id.listView)).performItemClick(pos);
        final AddWorkReportActivity weekView = Robolectric.buildActivity(AddWorkReportActivity.class, shadowOf(weeks).getNextStartedActivity()).setup().get();
        // Reopening the saved week report from the list shows its single project row with the
        // typed progress.
        TestEnv.until(() -> rows(weekView).getChildCount() == 1);
        assertEquals("推进" + t, ((EditText) rows(weekView).getChildAt(0).findViewById(R.id.projectDoing)).getText().toString());

        // a month report: empty summary is refused, then saved
        MonthsheetActivity months = Robolectric.buildActivity(MonthsheetActivity.class).setup().get();
        // Resetting stops a toast left by the week part from matching.
        ShadowToast.reset();
        final AddWorkReportActivity month = open(months, "月报" + t, "", "下月" + t);
        month.findViewById(R.id.rightImage).performClick();
        // An empty summary is refused locally, so the toast is asserted at once.
        assertEquals("工作总结不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) month.findViewById(R.id.contentEditText)).setText("本月" + t);
        month.findViewById(R.id.rightImage).performClick();
        TestEnv.until(month::isFinishing);
        waitFor(Robolectric.buildActivity(MonthsheetActivity.class).setup().get(), "本月" + t);
    }

    /** Writes the week report "周报"+t ("本周"+t, "下周"+t) from the week list. */
    static void writeWeek(String user, String t) throws Exception {
        logIn(user);
        // open is given a new week list each time, so the report is added as that user's own.
        AddWorkReportActivity w = open(Robolectric.buildActivity(WeeksheetActivity.class).setup().get(), "周报" + t, "本周" + t, "下周" + t);
        w.findViewById(R.id.rightImage).performClick();
        TestEnv.until(w::isFinishing);
    }

    /** Writes a month report from the month list. */
    static void writeMonth(String user, String content) throws Exception {
        logIn(user);
        AddWorkReportActivity m = open(Robolectric.buildActivity(MonthsheetActivity.class).setup().get(), "月报" + content, content, "下月");
        m.findViewById(R.id.rightImage).performClick();
        TestEnv.until(m::isFinishing);
    }

    /** REPORT-2: a week report opened by its id alone, as its push opens it (no list row picked), shows its title and texts. */
    @Test
    public void weekReportOpenedByIdShowsItsTexts() throws Exception {
        final String t = stamp();
        writeWeek("13800000003", t);
        WeeksheetActivity weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        int pos = waitFor(weeks, "本周" + t);
        // The adapter item at that position is a Week, and its id is all the next screen receives.
        String id = ((com.garratia.ibu.model.Week) ((ListView) weeks.findViewById(R.id.listView)).getAdapter().getItem(pos)).getId();
        // Only tabcurrent and id are passed, with no list row, so the screen must fetch the report
        // itself.
        Intent byId = new Intent(weeks, AddWorkReportActivity.class).putExtra("tabcurrent", 2).putExtra("id", id);
        final AddWorkReportActivity view = Robolectric.buildActivity(AddWorkReportActivity.class, byId).setup().get();
        TestEnv.until(() -> ("本周" + t).equals(((EditText) view.findViewById(R.id.contentEditText)).getText().toString()));
        assertEquals("周报" + t, ((EditText) view.findViewById(R.id.themeEditText)).getText().toString());
        assertEquals("下周" + t, ((EditText) view.findViewById(R.id.ncontentEditText)).getText().toString());
    }

    /** REPORT-2: a month picked on the week list is listed at once, without this week's report. */
    @Test
    public void weekListShowsAPickedMonthAtOnce() throws Exception {
        final String t = stamp();
        writeWeek("13800000003", t);
        WeeksheetActivity weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        waitFor(weeks, "本周" + t);
        // A different month is picked on the list's date view through the shared picker helper.
        // The list must then drop this week's report without the screen being rebuilt.
        com.belvolin.fragment.FieldJobsTest.pickMonth(weeks.findViewById(R.id.showdate), -13);
        final ListView lv = (ListView) weeks.findViewById(R.id.listView);
        // row returns -1 when no row shows the text.
        TestEnv.until(() -> row(lv, "本周" + t) < 0);
    }

    /** REPORT-2: the week search shows the employee chooser, not the day search's project panel. */
    @Test
    public void weekSearchShowsTheEmployeeChooser() throws Exception {
        logIn("13800000001");
        WeeksheetActivity weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        weeks.findViewById(R.id.rightImage).performClick();
        WorkReportSearchActivity search = SalesFlow.open(weeks, WorkReportSearchActivity.class);
        // Idling the main looper runs posted work before the panels' visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tabproject2).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tabproject).getVisibility());
    }

    /** REPORT-2: the manager searches a colleague's week reports (on another day of that week) and month reports, not his own. */
    @Test
    public void searchAColleaguesWeekAndMonthReports() throws Exception {
        final String t = stamp();
        // Each account writes a month report with distinct text. The second account is still
        // logged in afterwards and also writes a week report.
        writeMonth("13800000001", "张经理本月" + t);
        writeMonth("13800000002", "李主管本月" + t);
        final AddWorkReportActivity w = open(Robolectric.buildActivity(WeeksheetActivity.class).setup().get(), "周报" + t, "李主管本周" + t, "李主管下周" + t);
        w.findViewById(R.id.rightImage).performClick();
        TestEnv.until(w::isFinishing);

        logIn("13800000001");
        WeeksheetActivity weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        weeks.findViewById(R.id.rightImage).performClick();
        WorkReportSearchActivity search = SalesFlow.open(weeks, WorkReportSearchActivity.class);
        // A touch-up on the employee field starts the picker. peek keeps that intent so the
        // picker's result can later be delivered against it.
        SalesFlow.touch(search.findViewById(R.id.chooseEmployees), android.view.MotionEvent.ACTION_UP);
        Intent asked = shadowOf(search).peekNextStartedActivity();
        MyGroupChooseActivity pick = SalesFlow.open(search, MyGroupChooseActivity.class);
        final ListView people = (ListView) pick.findViewById(R.id.ibu_public_ptlv2).findViewById(android.R.id.list);
        SalesFlow.loaded(pick);
        // other tests add colleagues: find him through the picker's search, as in a large company
        pick.findViewById(R.id.ibu_list_serach_et).performClick();
        com.belvolin.customer.IBUSearchPublicActivity find = SalesFlow.open(pick, com.belvolin.customer.IBUSearchPublicActivity.class);
        EditText name = (EditText) find.findViewById(R.id.ibu_customer_etdsearch);
        name.setText("李主管");
        // The Enter key-up on the search field runs the search. SalesFlow.answer then returns the
        // found rows to the picker.
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        SalesFlow.answer(pick, find);
        SalesFlow.clickRow(people, "李主管");
        TestEnv.until(pick::isFinishing);
        // The picker's own result code and intent are handed back to the search screen.
        shadowOf(search).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        final EditText who = (EditText) search.findViewById(R.id.chooseEmployees);
        assertEquals("李主管", shadowOf(pick).getResultIntent().getStringExtra("partnername"));
        TestEnv.until(() -> "李主管".equals(who.getText().toString()));
        // This picks a day in the current week other than today: Monday, or Sunday of the same
        // week when today is Monday. On a Wednesday it gives that week's Monday.
        java.time.LocalDate today = java.time.LocalDate.now(), day = today.with(java.time.DayOfWeek.MONDAY);
        if (day.equals(today)) day = today.with(java.time.DayOfWeek.SUNDAY);
        search.findViewById(R.id.date).performClick();
        android.app.DatePickerDialog dp = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, hence the minus one.
        dp.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        search.findViewById(R.id.button_update).performClick();
        // The search result goes back to the week list, which must then show the colleague's week
        // report under his title.
        SalesFlow.answer(weeks, search);
        waitFor(weeks, "李主管本周" + t);
        assertEquals("李主管的周报", ((TextView) weeks.findViewById(R.id.toptext)).getText().toString());

        // 周报月报 of the side menu: its month search lists his month report, not the manager's own
        com.belvolin.fragment.WeeksheetFragment f = com.brinevo.ibu.menuview.Flow.menu("13800000001", 3, com.belvolin.fragment.WeeksheetFragment.class);
        f.getView().findViewById(R.id.tp_rb_right).performClick();
        // pbDialogMonth becomes null once the month list has finished loading, and the wait relies
        // on that.
        TestEnv.until(() -> org.robolectric.util.ReflectionHelpers.getField(f, "pbDialogMonth") == null);
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        SharesChooseActivityMonth s = com.brinevo.ibu.menuview.Flow.open(com.brinevo.ibu.menuview.Flow.main, SharesChooseActivityMonth.class);
        SalesFlow.loaded(s);
        ListView staff = (ListView) s.findViewById(R.id.ibu_sc_ptlv).findViewById(android.R.id.list);
        SalesFlow.clickRow(staff, "李主管");
        SalesFlow.answer(com.brinevo.ibu.menuview.Flow.main, s);
        TestEnv.until(() -> org.robolectric.util.ReflectionHelpers.getField(f, "pbDialogMonth") == null);
        ListView months = (ListView) f.getView().findViewById(R.id.listView_month);
        // The month list must show the colleague's report and must not show the manager's own.
        assertTrue(SalesFlow.listShows(months, "李主管本月" + t) && !SalesFlow.listShows(months, "张经理本月" + t));
    }

    /** REPORT-3: follow a colleague's month reports and unfollow again. */
    @Test
    public void followAndUnfollowAColleaguesMonthReports() throws Exception {
        logIn("13800000001");
        // tabcurrent 3 is sent to the chooser for both rounds.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SharesChooseActivityMonth.class).putExtra("tabcurrent", 3);
        // The first round must leave monthCare at "1" and the second at "0", so the colleague must
        // start unfollowed.
        for (String want : new String[] { "1", "0" }) {
            SharesChooseActivityMonth s = Robolectric.buildActivity(SharesChooseActivityMonth.class, i).setup().get();
            SalesFlow.loaded(s); // its worker fills the list's rows before the sort letters are set
            final ListView people = (ListView) s.findViewById(R.id.ibu_sc_ptlv).findViewById(android.R.id.list);
            TestEnv.until(() -> people.getAdapter() != null && SalesFlow.listShows(people, "李主管"));
            int at = row(people, "李主管");
            final com.garratia.ibu.model.Shared lead = (com.garratia.ibu.model.Shared) people.getAdapter().getItem(at);
            // The value is kept to detect the local change after the popup's button is pressed.
            String before = lead.getMonthCare();
            // The row's callPhone view opens a popup, and its btn confirms the toggle.
            people.getAdapter().getView(at, null, people).findViewById(R.id.callPhone).performClick();
            TestEnv.until(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                    && shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn).performClick();
            TestEnv.until(() -> !before.equals(lead.getMonthCare()));
            // what the server now holds
            SharesChooseActivityMonth again = Robolectric.buildActivity(SharesChooseActivityMonth.class, i).setup().get();
            SalesFlow.loaded(again);
            final ListView list = (ListView) again.findViewById(R.id.ibu_sc_ptlv).findViewById(android.R.id.list);
            TestEnv.until(() -> list.getAdapter() != null && SalesFlow.listShows(list, "李主管")
                    && want.equals(((com.garratia.ibu.model.Shared) list.getAdapter().getItem(row(list, "李主管"))).getMonthCare()));
        }
    }

    /**
     * Returns the first position whose row view shows the text, or -1 when none does. The adapter
     * must already be set.
     */
    static int row(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (SalesFlow.shows(l.getAdapter().getView(i, null, l), text)) return i;
        return -1;
    }
}
