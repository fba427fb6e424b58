/*
 * Lets the user pick several pictures from the device's media store and hands them back to the
 * caller. onCreate loads every image row into data before the grid adapter is attached. Each item
 * carries its own selected flag, 1 or 0. Taps toggle that flag, and getSelected rebuilds the
 * chosen list from data whenever the title count or the result needs it. OK returns that list with
 * RESULT_OK; back only finishes, which leaves the result as RESULT_CANCELED.
 */
package com.brinevo.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garratia.ibu.R;

import java.util.ArrayList;

/**
 * 多图选择 (Action.ACTION_MULTIPLE_PICK): lists the phone's pictures, returns the ticked ones as
 * the "images" list of CustomGallery.
 */
public class CustomGalleryActivity extends Activity {

	/**
	 * Holds one entry per media store image, newest first; the adapter and the selection both read
	 * this list.
	 */
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	private GalleryAdapter adapter;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_gallery);
		tvTitle = (TextView) findViewById(R.id.tv_gallery_title);
		GridView gridView = (GridView) findViewById(R.id.gv_gallery);
		Button btnOk = (Button) findViewById(R.id.btn_gallery_ok);
		Button btnBack = (Button) findViewById(R.id.btn_gallery_back);
		btnOk.setText("确定");
		btnBack.setText("返回");
		loadImages();
		adapter = new GalleryAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomGallery item = data.get(position);
				// Flips the flag, 1 to 0 and any other value to 1, then redraws the grid and the
				// count.
				item.setIsSelcted(item.getIsSelected() == 1 ? 0 : 1);
				adapter.notifyDataSetChanged();
				tvTitle.setText("已选择" + getSelected().size() + "张");
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only ticked items are returned; with none ticked, an empty list is still sent.
				intent.putParcelableArrayListExtra("images", getSelected());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void loadImages() {
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media._ID + " desc");
		if (cursor == null) {
			// A null cursor leaves data empty, so the grid shows nothing and OK returns an empty
			// list.
			return;
		}
		while (cursor.moveToNext()) {
			CustomGallery item = new CustomGallery();
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			item.setSdCardPath(path);
			// The full path also serves as the thumbnail, so the grid loads the original file.
			item.setThumbPath(path);
			item.setRecordID(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
			data.add(item);
		}
		cursor.close();
	}

	private ArrayList<CustomGallery> getSelected() {
		ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
		for (CustomGallery item : data) {
			if (item.getIsSelected() == 1) {
				selected.add(item);
			}
		}
		return selected;
	}

	private class GalleryAdapter extends BaseAdapter {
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
			FrameLayout layout = (FrameLayout) convertView;
			if (layout == null) {
				layout = new FrameLayout(CustomGalleryActivity.this);
				layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				ImageView iv = new ImageView(CustomGalleryActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				layout.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				CheckBox cb = new CheckBox(CustomGalleryActivity.this);
				// The box is neither clickable nor focusable, so taps reach the GridView's item
				// listener. The box only mirrors the item's flag.
				cb.setClickable(false);
				cb.setFocusable(false);
				layout.addView(cb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
			}
			CustomGallery item = data.get(position);
			// Child 0 is the image and child 1 the check box, in the order they were added above.
			// Both are reset on every bind because rows are recycled.
			ImageLoader.getInstance().displayImage("file://" + item.getThumbPath(), (ImageView) layout.getChildAt(0));
			((CheckBox) layout.getChildAt(1)).setChecked(item.getIsSelected() == 1);
			return layout;
		}
	}
}
