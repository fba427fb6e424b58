/*
 * Shows each ExchangeCard from the caller's list as a single image row inflated from
 * ibu_exchange_img_list_item. Cards with type 1 show the fixed icon_sel_card drawable; every other
 * card loads its avatarUrl through the shared Universal Image Loader instance. Rows are recycled
 * through an ExchangeCardHolder kept in each view's tag.
 */
package com.belvolin.exchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;

import java.util.ArrayList;

public class IBUExchangeCardAdapter extends BaseAdapter {
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
	private ArrayList<ExchangeCard> dataList;

	public IBUExchangeCardAdapter(Context context,	ArrayList<ExchangeCard> dataList) {
		this.context = context;
		// The list is kept by reference, so the caller's later changes appear once the adapter is
		// notified.
		this.dataList = dataList;
		
		// Failed loads also fall back to default_head; images are cached on disk but not in
		// memory, and drawn with 8-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head)
		.cacheInMemory(false).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(8)).
		build();
	}


	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ExchangeCard getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExchangeCardHolder linkHolder;
		
		ExchangeCard item = dataList.get(position);
		
		if (convertView == null) {
			// The holder is built only with a new row and stored as its tag, so recycled rows skip
			// the findViewById lookup.
			linkHolder = new ExchangeCardHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ibu_exchange_img_list_item, null);
			linkHolder.head = (ImageView) convertView.findViewById(R.id.iv_echange_img);
			
			convertView.setTag(linkHolder);
		}else {
			linkHolder = (ExchangeCardHolder) convertView.getTag();
		}
		
		// Every row is set, so a reused row never keeps the previous card's image. A null or empty
		// avatarUrl shows default_head.
		if (item.type == 1) {
			linkHolder.head.setImageResource(R.drawable.icon_sel_card);
		}
		else {
			imageLoader.displayImage(item.avatarUrl, linkHolder.head, options, null);
		}
		
		return convertView;
	}
	
	

	public class ExchangeCardHolder {
		ImageView head;

	}

}
