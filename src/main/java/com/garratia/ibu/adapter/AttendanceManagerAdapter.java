/*
 * Builds one list row per day of attendance: the row's heading is the day from getCreateday, and
 * each check-in held in that day's getSubattenitems becomes its own TextView added under the
 * heading. The list passed in is kept by reference, and a null list reports zero rows.
 */
package com.garratia.ibu.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Attendance;

/**
 * 考勤记录适配器：每行一天，标题为日期，下面逐条列出当天的签到（上/下午、时间、地点）
 */
public class AttendanceManagerAdapter extends BaseAdapter {

	private Context context;
	private List<Attendance> attendances;

	public AttendanceManagerAdapter(Context context, List<Attendance> attendances) {
		this.context = context;
		this.attendances = attendances;
	}

	@Override
	public int getCount() {
		return attendances == null ? 0 : attendances.size();
	}

	@Override
	public Object getItem(int position) {
		return attendances.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not used, so the check-in lines
		// appended below always start from an empty container and never pile onto another day's
		// lines.
		View v = LayoutInflater.from(context).inflate(R.layout.attendance_day_item, null);
		TextView day = (TextView) v.findViewById(R.id.tv_attendance_day);
		LinearLayout items = (LinearLayout) v.findViewById(R.id.ll_attendance_items);
		Attendance attendance = attendances.get(position);
		day.setText(attendance.getCreateday());
		if (attendance.getSubattenitems() != null) {
			for (Attendance a : attendance.getSubattenitems()) {
				TextView tv = new TextView(context);
				// Each line joins the half-day marker, the time and the location with two spaces
				// between them; a null part prints as the word null through string concatenation.
				tv.setText(a.getCreate_ampm() + "  " + a.getCreatetime() + "  " + a.getLocationInfo());
				items.addView(tv);
			}
		}
		return v;
	}
}
