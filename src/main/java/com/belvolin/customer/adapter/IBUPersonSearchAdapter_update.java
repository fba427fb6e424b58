/*
 * Binds a list of Partner entries to rows inflated from the layout id the caller passes, showing a
 * rounded avatar loaded with Universal Image Loader, the name, department, phone number and a
 * tappable icon. Tapping the icon opens the popup window given to the constructor and reports the
 * partner id to the hosting Context through CallBackData. It also swaps that icon's background to
 * icon_cared until the row is bound again. The SectionIndexer methods map a row to the first
 * character of its sort letters and back by a linear scan.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

public class IBUPersonSearchAdapter_update extends ArrayAdapter<Partner> implements SectionIndexer {

	/**
	 * Implemented by the hosting Context; the click handler passes the tapped row's partner id and
	 * the state "1".
	 */
	public interface CallBackData{
		public void sendData(String customerId,String state);
	}
	private Context context;
	private int textViewId;
	/**
	 * Together with item, a scratch field reassigned on every getView call, holding the last row
	 * bound rather than per-row state.
	 */
	private ViewHolder viewHolder;
	private ArrayList<Partner> items;
	private Partner item;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private CallBackData callBackData = null;
	private PopupWindow popupWindow;
	public View callPhone ;

	public IBUPersonSearchAdapter_update(Context context, int textViewResourceId,
			ArrayList<Partner> items,PopupWindow popupWindow) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewId = textViewResourceId;
		this.popupWindow=popupWindow;
		// Stub, empty-URI and failure cases all show ibu_default_image; images are cached in
		// memory and on disk, decoded as RGB_565, with 10-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ibu_default_image)
		.showImageForEmptyUri(R.drawable.ibu_default_image)
		.showImageOnFail(R.drawable.ibu_default_image)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(10)).build();

		// The cast throws ClassCastException unless the Context passed in implements CallBackData.
		callBackData = (CallBackData)context;

	}

	class ViewHolder {
		ImageView headImg;
		ImageView callPhone;
		Drawable callPhoneBg;
		TextView name;
		TextView company;
		TextView phonenum;
		TextView letter;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {

		View view = convertView;
		
		item = items.get(position);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = inflater.inflate(textViewId, null);
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.callPhone=(ImageView)view.findViewById(R.id.callPhone);
			// Keeps the layout's own icon background so each bind can restore it, since a click
			// replaces it with icon_cared and a recycled row would otherwise keep that look.
			viewHolder.callPhoneBg = viewHolder.callPhone.getBackground();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.company = (TextView) view.findViewById(R.id.company);
			viewHolder.phonenum = (TextView) view.findViewById(R.id.phonenum);
			viewHolder.letter = (TextView) view.findViewById(R.id.catalog);
			
			viewHolder.callPhone.setTag(position);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (item != null) {

			imageLoader.displayImage(item.getHeaderImg(), viewHolder.headImg,
					options, animateFirstListener);
			viewHolder.name.setText(item.getName());
			viewHolder.company.setText(item.getDept());
			viewHolder.phonenum.setText(item.getPhone());
			// A new listener per bind captures this row's partner values, so a recycled view
			// reports the partner it now shows.
			viewHolder.callPhone.setOnClickListener(new ImgOnClickListener(item.getId(),item.getName(),item.getWeeklyCare()));
			viewHolder.callPhone.setBackgroundDrawable(viewHolder.callPhoneBg);
			
		}

		//根据position获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);

		//如果当前位置等于该分类首字母的char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			// Both branches hide the letter view; only the first row of a section also receives
			// its sort letters as text.
			viewHolder.letter.setVisibility(View.GONE);
			viewHolder.letter.setText(items.get(position).getSortLetters());
		}else{
			viewHolder.letter.setVisibility(View.GONE);
		}

		return view;

	}

	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter as stored, e.g. "B" gives 66; an
		// empty sortLetters string makes charAt(0) throw.
		return items.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Returns the first index whose upper-cased first sort letter equals the section, else -1;
		// e.g. sort letters A, B, B with section 66 give 1.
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
	public Object[] getSections() {
		return null;
	}
	
	
	class ImgOnClickListener implements View.OnClickListener {
		String id;
		String name;
		String weeklyCare;
		ImgOnClickListener(String id,String name,String weeklyCare) {
			this.id = id;
			this.name = name;
			this.weeklyCare = weeklyCare;
		}


		public void onClick(View v) {
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			callBackData.sendData(id, "1");
			// The clicked view itself carries the callPhone id, so this lookup returns v.
			callPhone = v.findViewById(R.id.callPhone);
			callPhone.setBackgroundResource(R.drawable.icon_cared);
		}

		/**
		 * Builds a JSON-style object with an empty employeename; id and name are concatenated
		 * without escaping, so quotes inside them would break the result.
		 */
		public String getData(){
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"employeename\":\"\",");
			sb.append("\"customerid\":\""+id+"\",");
			sb.append("\"customername\":\""+name+"\"");
			sb.append("}");
			return sb.toString();
		}
	}


}
