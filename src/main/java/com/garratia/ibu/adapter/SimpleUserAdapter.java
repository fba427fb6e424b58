/*
 * Binds a list of string maps to row views the way SimpleAdapter does, pairing each from[i] key
 * with the to[i] view id. Text typed into any EditText is written back into that row's own map.
 * getView reads every value from data again, so the typed text survives a list refresh or a scroll
 * that rebuilds the row.
 */
package com.garratia.ibu.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 与SimpleAdapter一样把每行Map中from各键的值填入to各控件；行中的输入框被修改时，
 * 修改后的内容写回该行Map，列表刷新后不会丢失
 */
public class SimpleUserAdapter extends BaseAdapter {

	private Context context;
	private List<? extends Map<String, String>> data;
	private int resource;
	private String[] from;
	private int[] to;

	public SimpleUserAdapter(Context context, List<? extends Map<String, String>> data, int resource, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each EditText gets
		// exactly one watcher, bound to the map of the row it shows.
		View v = LayoutInflater.from(context).inflate(resource, parent, false);
		@SuppressWarnings("unchecked")
		final Map<String, String> row = (Map<String, String>) data.get(position);
		// to drives the loop and from is read at the same index, so from must hold at least
		// to.length keys. Ids with no view, or with a view that is not a TextView, are skipped.
		for (int i = 0; i < to.length; i++) {
			View view = v.findViewById(to[i]);
			if (!(view instanceof TextView)) {
				continue;
			}
			final String key = from[i];
			String value = row.get(key);
			((TextView) view).setText(value == null ? "" : value);
			if (view instanceof EditText) {
				((EditText) view).addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// key and row are final locals captured for each field, so each watcher
						// updates only its own cell.
						row.put(key, s.toString());
					}
				});
			}
		}
		return v;
	}
}
