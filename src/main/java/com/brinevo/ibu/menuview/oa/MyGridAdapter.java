/*
 * Fills a grid from a path list that it shares with its caller. Count, item and view are all
 * worked out from paths.size() on each call, so the grid follows the caller's edits to the list
 * once it is notified.
 */
package com.brinevo.ibu.menuview.oa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinevo.ibu.utils.AccessBitmap;
import com.garratia.ibu.R;

import java.util.ArrayList;

/**
 * Attachment grid: one tile per image path, then an "add" tile at index size() while fewer than
 * five images are held.
 */
public class MyGridAdapter extends BaseAdapter {
	private static final int MAX = 5;
	private Context context;
	private ArrayList<String> paths;

	public MyGridAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// With 3 paths the count is 4, the last tile being the add tile. With 5 or more paths the
		// count equals the number of paths and no add tile appears.
		return paths.size() < MAX ? paths.size() + 1 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		// The add-tile position returns null, so callers must check for null before casting the
		// item to String.
		return position < paths.size() ? paths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_published_grida, null);
		ImageView iv = (ImageView) view.findViewById(R.id.item_grida_image);
		if (position == paths.size()) {
			iv.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			// The shared loader shows the default head image while the path loads and if loading
			// fails.
			AccessBitmap.getBitmapUtils(context).display(iv, paths.get(position));
		}
		return view;
	}
}
