/*
 * Builds dropdown menus from string arrays. getPopupMenu wraps a ListView in a PopupWindow; on
 * selection it records the position, copies the chosen text into the anchor view when that view is
 * a TextView, and dismisses. getIndex exposes the last chosen position, and MenuAdapter renders
 * each string in a list row layout.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratia.ibu.R;

public class PopupMenu {

	private Context mContext;
	/**
	 * One value per PopupMenu instance, shared by every popup it builds. It is 0 until an
	 * item is chosen.
	 */
	private int index = 0;
	public static final int POPUP_GAP_HEIGHT = 10;

	public PopupMenu(Context cotext) {
		mContext = cotext;

	}

	public int getIndex() {
		return index;
	}

	/**
	 * Returns the window without showing it, so the caller must display it. The width is in pixels
	 * and the height wraps the list. The fourth constructor argument makes the window focusable.
	 */
	public PopupWindow getPopupMenu(int width, final String[] contents,
			final View view) {
		final View popupView = View.inflate(mContext, R.layout.popupmenu, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, width,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		ListView lv = (ListView) popupView.findViewById(R.id.list_popupmenu);
		MenuAdapter adapter = new MenuAdapter(contents);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				index = position;
				// For an anchor that is not a TextView, the index is still recorded and the menu
				// still closes, but no text changes.
				if (view instanceof TextView) {
					((TextView) view).setText(contents[position]);
				}
				popupWindow.dismiss();
			}
		});
		lv.setDivider(mContext.getResources().getDrawable(R.drawable.line_list));

		return popupWindow;
	}

	class MenuAdapter extends BaseAdapter {

		private String[] mContents;

		public MenuAdapter(String[] contents) {
			mContents = contents;
		}

		@Override
		public int getCount() {
			return mContents.length;
		}

		@Override
		public Object getItem(int position) {
			return mContents[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so only the position distinguishes rows.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Recycled rows are reused as they are and only their text is reset, so the row layout
			// must contain a TextView with id name.
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.layout_list_item19, null);
			}
			TextView content = (TextView) view.findViewById(R.id.name);
			content.setText(mContents[position]);
			return view;
		}
	}
}
