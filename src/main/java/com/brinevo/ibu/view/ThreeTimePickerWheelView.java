/*
 * Builds a date-and-slot picker from six wheels: year, month, day, weekday, one of three fixed
 * hours, and a hidden minute wheel. The constructor fills the label arrays and adapters. setTime
 * then moves each wheel to today and adds listeners. With those listeners, changing the year or
 * month rebuilds the day wheel for that month's length and clamps the chosen day. Changing the
 * year, month or day repositions the weekday wheel. The listeners exist only after setTime has
 * run. getTime reads the wheels back into epoch milliseconds.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garratia.ibu.R;

import java.util.Calendar;

public class ThreeTimePickerWheelView extends LinearLayout {
	/**
	 * Labels for the current year and the nine years after it. A wheel index is an offset added to
	 * the current year.
	 */
	private String[] years = new String[10];
	private String[] minutes = new String[60];
	/**
	 * Hour labels for the hour wheel. hoursN holds the matching numeric hours 8, 14 and 21 that
	 * getTime uses, so the two arrays must stay index-aligned.
	 */
	private String[] hours = new String[3];
	private int[] hoursN = new int[3];
	private String[] months = new String[12];
	/**
	 * Sized to today's month in initData and replaced by the year and month listeners, each time
	 * with a newly built adapter.
	 */
	private String[] days;
	/**
	 * Index 0 is Sunday, through index 6 for Saturday.
	 */
	private String[] dayOfWeek = new String[7];

	/**
	 * Number of rows shown at once on each wheel.
	 */
	private static final int DATE_SHOW_COUNT = 5;

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private WheelView wvDayOfWeek;
	private WheelView wvHour;
	private WheelView wvMinute;

	public ThreeTimePickerWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.time_picker_wheel_view,
				this);
		wvYear = (WheelView) findViewById(R.id.wv_time_picker_year);
		wvMonth = (WheelView) findViewById(R.id.wv_time_picker_month);
		wvDay = (WheelView) findViewById(R.id.wv_time_picker_day);
		wvDayOfWeek = (WheelView) findViewById(R.id.wv_time_picker_week);
		wvHour = (WheelView) findViewById(R.id.wv_time_picker_hour);
		wvMinute = (WheelView) findViewById(R.id.wv_time_picker_minute);
		// getTime always sets the minute to 0, so this wheel's value is never read.
		wvMinute.setVisibility(View.GONE);
		initData();
	}

	private void initData() {
		Calendar calendar = Calendar.getInstance();
		// One pass of 60 fills every array. Minutes use every index, hours only 0 to 2, months
		// indexes below 12, years below 10, and weekdays the switch cases 0 to 6.
		for (int i = 0; i < 60; i++) {
			minutes[i] = i + getResources().getString(R.string.time_picker_minute);
			if (i == 0) {
				hours[i] = "8" + getResources().getString(R.string.time_picker_hour);
				hoursN[i] = 8;
			} if (i == 1) {
				hours[i] = "14" + getResources().getString(R.string.time_picker_hour);
				hoursN[i] = 14;
			} if (i == 2) {
				hours[i] = "21" + getResources().getString(R.string.time_picker_hour);
				hoursN[i] = 21;
			} if (i < 12) {
				months[i] = (i + 1) + getResources().getString(R.string.time_picker_month);
			}
			if (i < 10) {
				// With current year Y, index 3 reads Y+3.
				years[i] = calendar.get(Calendar.YEAR) + i + getResources().getString(R.string.time_picker_year);
			}
			
			switch (i) {
			case 0:
				dayOfWeek[i] = getResources().getString(R.string.time_picker_sun);
				break;
			case 1:
				dayOfWeek[i] = getResources().getString(R.string.time_picker_mon);
				break;
			case 2:
				dayOfWeek[i] = getResources().getString(R.string.time_picker_tue);
				break;
			case 3:
				dayOfWeek[i] = getResources().getString(R.string.time_picker_wed);
				break;
			case 4:
				dayOfWeek[i] = getResources().getString(R.string.time_picker_thir);
				break;
			case 5:
				dayOfWeek[i] = getResources().getString(R.string.time_picker_fri);
				break;
			case 6:
				dayOfWeek[i] = getResources().getString(R.string.time_picker_sat);
				break;
			default:
				break;
			}
		}

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		// For a 30-day current month this is 30, giving labels 1 to 30 at indexes 0 to 29.
		int daysCountOfMonth = calendar.getActualMaximum(Calendar.DATE);

		days = new String[daysCountOfMonth];
		for (int i = 0; i < daysCountOfMonth; i++) {
			days[i] = (i + 1) + getResources().getString(R.string.time_picker_day);
		}

		wvYear.setAdapter(new ArrayWheelAdapter<String>(years));
		wvYear.setVisibleItems(DATE_SHOW_COUNT);
		wvYear.setCyclic(true);
		wvYear.setCurrentItem(0);

		wvMonth.setAdapter(new ArrayWheelAdapter<String>(months));
		wvMonth.setVisibleItems(DATE_SHOW_COUNT);
		wvMonth.setCyclic(true);
		wvMonth.setCurrentItem(0);

		wvDay.setAdapter(new ArrayWheelAdapter<String>(days));
		wvDay.setVisibleItems(DATE_SHOW_COUNT);
		wvDay.setCyclic(true);
		wvDay.setCurrentItem(0);

		wvDayOfWeek.setAdapter(new ArrayWheelAdapter<String>(dayOfWeek));
		wvDayOfWeek.setVisibleItems(DATE_SHOW_COUNT);
		wvDayOfWeek.setCyclic(true);
		wvDayOfWeek.setCurrentItem(0);

		wvHour.setAdapter(new ArrayWheelAdapter<String>(hours));
		wvHour.setVisibleItems(DATE_SHOW_COUNT);
		wvHour.setCyclic(true);
		wvHour.setCurrentItem(0);

		wvMinute.setAdapter(new ArrayWheelAdapter<String>(minutes));
		wvMinute.setVisibleItems(DATE_SHOW_COUNT);
		wvMinute.setCyclic(true);
		wvMinute.setCurrentItem(0);
	}

	/**
	 * 设置当前时间，并添加各监听
	 */
	public void setTime() {
		Calendar calendar = Calendar.getInstance();
		// Index 0 is the current year. Each wheel is positioned before its own listener is added.
		wvYear.setCurrentItem(0);
		wvYear.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = Calendar.getInstance();
				// 先置为1号，避免切换月份时日期溢出到下个月
				calendar.set(Calendar.DATE, 1);
				// The wheel index is added to the current year, so index 2 means two years from
				// now.
				calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR) + newValue);
				calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
				int daysCountOfMonth = calendar.getActualMaximum(Calendar.DATE);
				days = new String[daysCountOfMonth];
				for (int i = 0; i < daysCountOfMonth; i++) {
					days[i] = (i + 1) + getResources().getString(R.string.time_picker_day);
				}
				int currentItem = wvDay.getCurrentItem();
				wvDay.setAdapter(new ArrayWheelAdapter<String>(days));
				// Moving from the 31st (index 30) to a 30-day month gives 30 > 29, so the wheel is
				// clamped to index 29.
				if (currentItem > daysCountOfMonth - 1) {
					wvDay.setCurrentItem(daysCountOfMonth - 1);
				} else {
					wvDay.setCurrentItem(currentItem);
				}
				// 设置星期
				calendar.set(Calendar.DATE, wvDay.getCurrentItem());
				int dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK));
				wvDayOfWeek.setCurrentItem(dayOfWeek);
			}
		});

		// Calendar.MONTH is zero-based like the month wheel, so the value is used directly as the
		// index.
		wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		wvMonth.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = Calendar.getInstance();
				// 先置为1号，避免切换月份时日期溢出到下个月
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR) + wvYear.getCurrentItem());
				calendar.set(Calendar.MONTH, newValue);
				int daysCountOfMonth = calendar.getActualMaximum(Calendar.DATE);
				days = new String[daysCountOfMonth];
				for (int i = 0; i < daysCountOfMonth; i++) {
					days[i] = (i + 1) + getResources()
							.getString(R.string.time_picker_day);
				}
				int currentItem = wvDay.getCurrentItem();
				wvDay.setAdapter(new ArrayWheelAdapter<String>(days));
				if (currentItem > daysCountOfMonth - 1) {
					wvDay.setCurrentItem(daysCountOfMonth - 1);
				} else {
					wvDay.setCurrentItem(currentItem);
				}
				// 设置星期
				calendar.set(Calendar.DATE, wvDay.getCurrentItem());
				int dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK));
				wvDayOfWeek.setCurrentItem(dayOfWeek);
			}
		});

		// Day labels start at 1 on index 0, so today's date minus one is its index.
		wvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
		wvDay.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR) + wvYear.getCurrentItem());
				calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
				calendar.set(Calendar.DATE, newValue);
				int dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK));
				wvDayOfWeek.setCurrentItem(dayOfWeek);
			}
		});

		// DAY_OF_WEEK counts Sunday as 1, so subtracting one selects the matching dayOfWeek label.
		wvDayOfWeek.setCurrentItem(calendar.get(Calendar.DAY_OF_WEEK) - 1);
		wvHour.setCurrentItem(0);
	}



	/**
	 * Starts from the current moment and overwrites year, month and date from the wheels. The day
	 * index is increased by one because labels start at 1.
	 */
	public long getTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) + wvYear.getCurrentItem());
		c.set(Calendar.MONTH, wvMonth.getCurrentItem());
		c.set(Calendar.DATE, wvDay.getCurrentItem() + 1);
		// The hour wheel's index picks from hoursN, so index 1 gives 14. Minute and second are
		// then set to zero.
		c.set(Calendar.HOUR_OF_DAY, hoursN[wvHour.getCurrentItem()]);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
	}
}
