/*
 * Renders each SmallMeeting as a list row with its title, an unread-count badge, a preview of the
 * last chat message, that message's formatted time and a group of member images. On every bind,
 * getView asks the ChatRecordDao singleton for the meeting's last message. It then passes the
 * message's timestamp through formatTimeStampString, which compares it with the current clock to
 * decide between date and time output. Views are looked up once per inflated row and kept in a
 * ViewHolder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.SmallMeeting;
import com.garratia.ibu.view.CountTipView;
import com.garratia.ibu.view.ImageGroupView;

import java.util.ArrayList;

public class SmallMeetingAdapter extends ArrayAdapter<SmallMeeting> {
	private Context context;
	private ArrayList<SmallMeeting> items;
	/**
	 * Scratch state overwritten on each getView call, not per-row data; only the local use within
	 * one call is meaningful.
	 */
	private SmallMeeting item;
	private int textViewId;
	private ViewHolder viewHolder;

	public SmallMeetingAdapter(Context context, int textViewResourceId,
			ArrayList<SmallMeeting> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		// This is the layout resource inflated for every new row, not the id of a TextView.
		textViewId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		item = items.get(position);

		if (itemView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			itemView = vi.inflate(textViewId, null);
			viewHolder.title = (TextView) itemView.findViewById(R.id.name);
			viewHolder.lefttext = (TextView) itemView.findViewById(R.id.lefttext);
			viewHolder.time = (TextView) itemView.findViewById(R.id.lastime);
			viewHolder.count = (CountTipView) itemView
					.findViewById(R.id.ctv_count);
			viewHolder.imageGroupView = (ImageGroupView) itemView.findViewById(R.id.imggroupview);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		viewHolder.title.setText(item.getTitle());
		// The badge is hidden first because rows are recycled; without this reset a row whose
		// meeting has 0 unread would keep the previous item's count. A count of 4 shows "4".
		viewHolder.count.setVisibility(View.GONE);
		if (item.getNoReadCount() > 0) {
			viewHolder.count.setVisibility(View.VISIBLE);
			viewHolder.count.setDrawText(String.valueOf(item.getNoReadCount()));
		}
		
		// msg: [0] message type, [1] content, [2] timestamp
		String[] msg = ChatRecordDao.getInstance().getLastMessage(context, item.getId());
		// The message type is compared as a string. Types "3" and "2" show fixed placeholder
		// labels instead of the content.
		if(msg[0].equals(String.valueOf(3))){
			viewHolder.lefttext.setText("[图片]");
		}else if(msg[0].equals(String.valueOf(2))){
			viewHolder.lefttext.setText("[语音]");
		}else if(msg[0].equals(String.valueOf(5))){
			// For type "5" the content is split on '|' and the second piece is shown, so "a|b"
			// shows "b". Content without a bar shows the whole string.
			String[] strSplit = msg[1].split("\\|");
			String s = strSplit.length>1?strSplit[1]:strSplit[0];
			viewHolder.lefttext.setText(s);
		}else{
			viewHolder.lefttext.setText(msg[1]);
		}
		

		String lastTime = msg[2];
		// A blank timestamp clears the field so a recycled row shows no stale time. Otherwise the
		// string must parse as a long in milliseconds, or parseLong throws.
		if (!lastTime.trim().equals("")) {
			long ltime = Long.parseLong(lastTime);
			viewHolder.time.setText(formatTimeStampString(context, ltime, false));
		} else {
			viewHolder.time.setText("");
		}
		
		viewHolder.imageGroupView.setImageList(item.getRoomMembersURL());

		return itemView;
	}
	
	// 根据时间戳来显示
	public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();

		// Basic settings for formatDateTime() we want for all cases.
		int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_CAP_AMPM
				| DateUtils.FORMAT_ABBREV_ALL;

		// If the message is from a different year, show the date and year.
		if (then.year != now.year) {
			format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		} else if (then.yearDay != now.yearDay) {
			// If it is from a different day than today, show only the date.
			format_flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			// Otherwise, if the message is from today, show the time.
			format_flags |= DateUtils.FORMAT_SHOW_TIME;
		}

		// If requested, show both the time and the date.
		if (fullFormat) {
			// These flags are OR-ed onto the earlier choice, so a message from another year keeps
			// its year as well.
			format_flags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
		}

		return DateUtils.formatDateTime(context, when, format_flags);
	}

	class ViewHolder {
		TextView title, time, lefttext;
		CountTipView count;
		ImageGroupView imageGroupView;
	}
}
