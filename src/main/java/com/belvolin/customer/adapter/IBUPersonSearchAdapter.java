/*
 * Binds Partner records to searchable person rows. Each row has a rounded avatar loaded through
 * Universal Image Loader, a name, a department, a phone number and a dial icon, plus a letter
 * header on the first row of each sort-letter group. getView reuses rows through a ViewHolder kept
 * in the view's tag and reassigns the adapter-wide item and viewHolder fields on every call.
 * Header placement depends on getSectionForPosition and getPositionForSection, which expect the
 * list grouped by sort letter with non-empty sort strings.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.AnimateFirstDisplayListener;
import com.garratia.ibu.model.Partner;

import java.util.ArrayList;

public class IBUPersonSearchAdapter extends ArrayAdapter<Partner>   implements SectionIndexer  {

	private Context context;

	private ArrayList<Partner> items;

	private int textViewId;
	
	/**
	 * Holds only the row bound most recently; getView overwrites it at the start of each call, so
	 * it is not per-row state.
	 */
	private Partner item;
	
	private ViewHolder viewHolder;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private DisplayImageOptions options;

	public IBUPersonSearchAdapter(Context context, int textViewResourceId, ArrayList<Partner> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewId = textViewResourceId;

		// The default image is shown while loading, for an empty URI and on failure; bitmaps are
		// cached in memory and on disk, decoded as RGB_565, and drawn with corner radius 8.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ibu_default_image)
				.showImageForEmptyUri(R.drawable.ibu_default_image)
				.showImageOnFail(R.drawable.ibu_default_image)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				 .displayer(new RoundedBitmapDisplayer(8))
				.build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		item = items.get(position);
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			// Inflates the layout id passed to the constructor, so that layout must contain every
			// id looked up below.
			view = vi.inflate(textViewId, null);
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.callPhone = (ImageView) view
					.findViewById(R.id.callPhone);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.company = (TextView) view.findViewById(R.id.company);
			viewHolder.phonenum = (TextView) view
					.findViewById(R.id.phonenum);
			viewHolder.letter = (TextView) view
					.findViewById(R.id.catalog);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if (item != null) {
			imageLoader.displayImage(item.getHeaderImg(), viewHolder.headImg,options, animateFirstListener);
			viewHolder.name.setText(item.getName());
			viewHolder.company.setText(item.getDept());
			viewHolder.phonenum.setText(item.getPhone());
			// A fresh listener on each bind makes a recycled dial icon use the phone of its
			// current position.
			viewHolder.callPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri telUri = Uri.parse("tel:"+items.get(position).getPhone());

					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent intentTel = new Intent(Intent.ACTION_DIAL,telUri);

					context.startActivity(intentTel);
					
				}
			});
		}
		
		
		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(item.getSortLetters());
		}else{
			viewHolder.letter.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on each call and returns the first index whose upper-cased first
		// letter equals section, or -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = items.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character's code as stored, e.g. a sort string starting with "C" gives
		// 67.
		return items.get(position).getSortLetters().charAt(0);
	}
	
	
	@Override
	public Object[] getSections() {
		// No section array is provided; only the position lookups are used.
		return null;
	}
	class ViewHolder {
		ImageView headImg;
		ImageView callPhone;
		TextView name;
		TextView company;
		TextView phonenum;
		TextView letter;
	}
}
