package com.belvolin.calendar;

/**
 * Told by BtCalendarView which day was tapped; month is zero-based as in Calendar.
 */
public interface OnDateSelectedListener {
	void onDateSelected(int year, int month, int day);
}
