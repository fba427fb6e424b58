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

    static String stamp() {
        return Long.toString(System.nanoTime(), 36);
    }

    /** Opens the add screen the way the list's add button does and types the texts. */
    static AddWorkReportActivity open(Activity list, String title, String content, String next) throws Exception {
        list.findViewById(R.id.rightImage1).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        final AddWorkReportActivity a = Robolectric.buildActivity(AddWorkReportActivity.class, add).setup().get();
        ((EditText) a.findViewById(R.id.themeEditText)).setText(title);
        ((EditText) a.findViewById(R.id.contentEditText)).setText(content);
        ((EditText) a.findViewById(R.id.ncontentEditText)).setText(next);
        return a;
    }

    static ListView rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.week_or_month_listView);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 480, 4000);
        return lv;
    }

    /** Waits until the list screen's list holds an item whose text contains the given text; returns its position. */
    static int waitFor(Activity list, final String text) throws Exception {
        final ListView lv = (ListView) list.findViewById(R.id.listView);
        final int[] at = {-1};
        TestEnv.until(() -> {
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

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        return b.toString();
    }

    @Test
    public void writeAndEditDayWeekAndMonthReports() throws Exception {
        LoginTest.logIn("13800000003");
        final String t = stamp();
        DaysheetActivity days = Robolectric.buildActivity(DaysheetActivity.class).setup().get();
        final AddWorkReportActivity day = open(days, "日报" + t, "拜访客户" + t, "");
        day.findViewById(R.id.rightImage).performClick();
        TestEnv.until(day::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(day).getResultCode());
        // edit it from the day list
        days = Robolectric.buildActivity(DaysheetActivity.class).setup().get();
        ListView dl = (ListView) days.findViewById(R.id.listView);
        int pos = waitFor(days, "拜访客户" + t);
        shadowOf(dl).performItemClick(pos);
        final AddWorkReportActivity dayEdit = Robolectric.buildActivity(AddWorkReportActivity.class, shadowOf(days).getNextStartedActivity()).setup().get();
        TestEnv.until(() -> ("拜访客户" + t).equals(((EditText) dayEdit.findViewById(R.id.contentEditText)).getText().toString()));
        dayEdit.findViewById(R.id.rightImage).performClick(); // enter editing
        ((EditText) dayEdit.findViewById(R.id.contentEditText)).setText("改后" + t);
        dayEdit.findViewById(R.id.rightImage).performClick();
        TestEnv.until(dayEdit::isFinishing);
        waitFor(Robolectric.buildActivity(DaysheetActivity.class).setup().get(), "改后" + t);

        // a week report with a project row
        WeeksheetActivity weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        final AddWorkReportActivity week = open(weeks, "周报" + t, "本周" + t, "下周" + t);
        week.findViewById(R.id.addProjectButton).performClick();
        Intent pick = shadowOf(week).getNextStartedActivity();
        Intent chosen = new Intent().putExtra("projectId", String.valueOf(System.nanoTime() % 100000)).putExtra("projectName", "项目" + t)
                .putExtra("projectProgress", "30%").putExtra("weekOrMonths", 0);
        shadowOf(week).receiveResult(pick, Activity.RESULT_OK, chosen);
        TestEnv.until(() -> week.findViewById(R.id.week_or_month_listView) != null && rows(week).getChildCount() == 1);
        ((EditText) rows(week).getChildAt(0).findViewById(R.id.projectDoing)).setText("推进" + t);
        ((EditText) rows(week).getChildAt(0).findViewById(R.id.projectPlan)).setText("计划" + t);
        week.findViewById(R.id.rightImage).performClick();
        TestEnv.until(week::isFinishing);
        weeks = Robolectric.buildActivity(WeeksheetActivity.class).setup().get();
        pos = waitFor(weeks, "本周" + t);
        shadowOf((ListView) weeks.findViewById(R.id.listView)).performItemClick(pos);
        final AddWorkReportActivity weekView = Robolectric.buildActivity(AddWorkReportActivity.class, shadowOf(weeks).getNextStartedActivity()).setup().get();
        TestEnv.until(() -> rows(weekView).getChildCount() == 1);
        assertEquals("推进" + t, ((EditText) rows(weekView).getChildAt(0).findViewById(R.id.projectDoing)).getText().toString());

        // a month report: empty summary is refused, then saved
        MonthsheetActivity months = Robolectric.buildActivity(MonthsheetActivity.class).setup().get();
        ShadowToast.reset();
        final AddWorkReportActivity month = open(months, "月报" + t, "", "下月" + t);
        month.findViewById(R.id.rightImage).performClick();
        assertEquals("工作总结不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) month.findViewById(R.id.contentEditText)).setText("本月" + t);
        month.findViewById(R.id.rightImage).performClick();
        TestEnv.until(month::isFinishing);
        waitFor(Robolectric.buildActivity(MonthsheetActivity.class).setup().get(), "本月" + t);
    }
}
