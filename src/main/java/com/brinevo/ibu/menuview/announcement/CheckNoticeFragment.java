/*
 * Lists the names handed to the hosting activity, one per row; getListKey chooses which intent
 * extra is read, and the unread subclass overrides it.
 */
package com.brinevo.ibu.menuview.announcement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garratia.ibu.R;

import java.util.ArrayList;

/**
 * 已读人员列表: the "readedList" names CheckNotice_Activity was started with.
 */
public class CheckNoticeFragment extends Fragment {

	/** Extra of the hosting activity holding the names shown. */
	protected String getListKey() {
		return "readedList";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_check_notice, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_check_notice);
		ArrayList<String> names = getActivity().getIntent().getStringArrayListExtra(getListKey());
		// A missing extra becomes an empty list, so the ListView shows no rows instead of failing.
		if (names == null) {
			names = new ArrayList<String>();
		}
		// simple_list_item_1 shows each name in a single text view.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		return view;
	}
}
