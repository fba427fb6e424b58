/*
 * Builds a month calendar from plain views: a header with previous and next arrows around a
 * year-month title, a Sunday-first row of week names, and a seven-column grid of day cells. The
 * inner adapter owns the shown year, zero-based month and selected day. The arrows call its
 * moveMonth, which refreshes the title and the grid together. initializeAsGrid creates the
 * provider, so setAttendData and the provider getter need it to have run first.
 */
package com.belvolin.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 月历：标题栏可翻月，点击某天通过 OnDateSelectedListener 回报（月份从0开始）。
 */
public class BtCalendarView extends LinearLayout {
	/**
	 * Index 0 is Sunday, matching firstWeekday, which is DAY_OF_WEEK minus one.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private OnDateSelectedListener listener;
	private GridBtMonthViewProvider provider;
	private TextView title;

	public BtCalendarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public BtCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Builds the month grid for the current month, today selected.
	 */
	public void initializeAsGrid() {
		// A second call rebuilds everything with a new adapter, so the month returns to today's
		// and the attendance marks are dropped.
		removeAllViews();
		Context context = getContext();
		LinearLayout head = new LinearLayout(context);
		TextView prev = cell(context, "<");
		title = cell(context, "");
		TextView next = cell(context, ">");
		head.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
		head.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(head);
		LinearLayout week = new LinearLayout(context);
		for (String w : WEEK) {
			week.addView(cell(context, w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);
		provider = new GridBtMonthViewProvider(context);
		addView(provider.getView());
		prev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				provider.getAdapter().moveMonth(-1);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				provider.getAdapter().moveMonth(1);
			}
		});
		updateTitle();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	public GridBtMonthViewProvider getGridBtMonthViewProvider() {
		return provider;
	}

	/**
	 * Marks the days of data (keys are two-digit days, "05") as attended in the given month
	 * (one-based).
	 */
	public void setAttendData(HashMap<String, String> data, int year, int month) {
		BtMonthAdapter adapter = provider.getAdapter();
		// The map is copied, so later changes to data don't reach the grid. Month 3 is stored as
		// 2, the zero-based form that adapter.month uses.
		adapter.attend = new HashMap<String, String>(data);
		adapter.attendYear = year;
		adapter.attendMonth = month - 1;
		adapter.notifyDataSetChanged();
	}

	private void updateTitle() {
		BtMonthAdapter adapter = provider.getAdapter();
		title.setText(adapter.year + "年" + (adapter.month + 1) + "月");
	}

	private static TextView cell(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		tv.setText(text);
		return tv;
	}

	/**
	 * Holds the grid of one month and its adapter.
	 */
	public class GridBtMonthViewProvider {
		private GridView grid;
		private BtMonthAdapter adapter;

		GridBtMonthViewProvider(Context context) {
			adapter = new BtMonthAdapter();
			// An AT_MOST spec with a huge size makes the grid measure all of its rows. The value
			// is shifted right by two because a MeasureSpec keeps its mode in the top two bits.
			grid = new GridView(context) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// 显示全部行
					super.onMeasure(widthMeasureSpec,
							MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
				}
			};
			grid.setNumColumns(7);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Blank lead cells give a day of 0 or less and are ignored.
					int day = adapter.dayAt(position);
					if (day > 0) {
						adapter.setDay(day);
						adapter.notifyDataSetChanged();
						if (listener != null) {
							listener.onDateSelected(adapter.year, adapter.month, day);
						}
					}
				}
			});
		}

		public View getView() {
			return grid;
		}

		public BtMonthAdapter getAdapter() {
			return adapter;
		}
	}

	/**
	 * Cells of one month: blanks before the first weekday, then the days.
	 */
	public class BtMonthAdapter extends BaseAdapter {
		int year;
		int month;
		private int day;
		private HashMap<String, String> attend = new HashMap<String, String>();
		/**
		 * This is -1 until setAttendData runs, so no shown month matches before that.
		 */
		private int attendYear = -1;
		private int attendMonth = -1;

		BtMonthAdapter() {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DATE);
		}

		/**
		 * Selects a day of the month shown.
		 */
		public void setDay(int day) {
			this.day = day;
		}

		void moveMonth(int step) {
			Calendar c = Calendar.getInstance();
			c.set(year, month, 1);
			c.add(Calendar.MONTH, step);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			// Keeps the selection valid, e.g. day 31 moved into a 30-day month becomes 30.
			day = Math.min(day, c.getActualMaximum(Calendar.DATE));
			updateTitle();
			notifyDataSetChanged();
		}

		private int firstWeekday() {
			Calendar c = Calendar.getInstance();
			c.set(year, month, 1);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this is the number of
			// blanks before day 1.
			return c.get(Calendar.DAY_OF_WEEK) - 1;
		}

		int dayAt(int position) {
			// E.g. a month starting on Wednesday has 3 blanks: positions 0 to 2 give -2 to 0, and
			// position 3 gives day 1.
			return position - firstWeekday() + 1;
		}

		public int getCount() {
			Calendar c = Calendar.getInstance();
			c.set(year, month, 1);
			// Blanks plus days, e.g. 3 + 31 = 34 cells; the last row is not padded.
			return firstWeekday() + c.getActualMaximum(Calendar.DATE);
		}

		public Object getItem(int position) {
			return dayAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView == null ? cell(parent.getContext(), "") : (TextView) convertView;
			int d = dayAt(position);
			tv.setText(d > 0 ? String.valueOf(d) : "");
			tv.setBackgroundColor(d == day ? Color.rgb(58, 155, 232) : Color.TRANSPARENT);
			// The key has two digits, as setAttendData expects: 5 becomes "05".
			String key = d > 9 ? String.valueOf(d) : "0" + d;
			boolean attended = year == attendYear && month == attendMonth && attend.containsKey(key);
			// Selection wins over attendance: a selected day that is also attended shows white on
			// blue.
			tv.setTextColor(d == day ? Color.WHITE : attended ? Color.rgb(0, 160, 0) : Color.BLACK);
			return tv;
		}
	}
}
