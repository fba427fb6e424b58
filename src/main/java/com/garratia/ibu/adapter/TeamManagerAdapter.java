/*
 * Lists TeamItems rows with an employee name, two count fields and a rounded head image loaded
 * through Universal Image Loader. Tapping either count starts UserScheduleActivity for that row's
 * employee. The day passed to the activity comes from whatever setDay last stored, so setDay
 * should be called before rows are tapped. View lookups are cached in a ViewItem stored as the
 * row's tag.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolin.schedule.UserScheduleActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.model.TeamItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TeamManagerAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private Context context;
	private ArrayList<TeamItems> teamItems = new ArrayList<TeamItems>();
	/**
	 * Set only through setDay and read when a count is tapped. It stays null if setDay was never
	 * called.
	 */
	private String today;
	
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

	public TeamManagerAdapter(Context context,
			ArrayList<TeamItems> teamItems) {
		mlayoutInflater = LayoutInflater.from(context);
		this.teamItems = teamItems;
		this.context = context;
		
        // One option set is shared by all rows. Null, empty or failed URLs fall back to
        // default_head, images are cached in memory and on disk, and the displayer rounds corners
        // with a radius of 8.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_head)
        .showImageOnFail(R.drawable.default_head)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(8))
        .build();
	}

	@Override
	public int getCount() {
		return teamItems.size();
	}

	@Override
	public TeamItems getItem(int position) {
		return teamItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewItem {
		TextView employeeName;
		TextView custExtends;
		TextView custMaintain;
		ImageView head;
	}

	@Override
	public View getView(final int position, View view, ViewGroup paret) {
		final TeamItems teamItem = teamItems.get(position);
		ViewItem viewitem;
		if (view == null) {
			view = mlayoutInflater.inflate(R.layout.layout_teammanager, paret,
					false);
		}
		// Reading the tag after the optional inflate covers both cases: a fresh view has no tag
		// and gets a new ViewItem, while a recycled one returns its cached ViewItem.
		viewitem = (ViewItem) view.getTag();
		if (viewitem == null) {
			viewitem = new ViewItem();
			viewitem.employeeName = (TextView) view
					.findViewById(R.id.employeeName);
			viewitem.custExtends = (TextView) view.findViewById(R.id.custExtends);
			viewitem.custMaintain = (TextView) view.findViewById(R.id.custMaintain);
			viewitem.head = (ImageView) view.findViewById(R.id.tm_head);
			view.setTag(viewitem);
		}
		if (teamItem != null) {
			viewitem.employeeName.setText(teamItem.getEmployeeName());
			viewitem.custExtends.setText(teamItem.getCustExtends());
			viewitem.custMaintain.setText(teamItem.getCustMaintain());
			
			String headUrl = teamItem.getEmployeeImgUrl();
			// A null URL is replaced with "" so the loader treats it as an empty URI and shows
			// default_head.
			if (null == headUrl) {
				headUrl = "";
			}
			imageLoader.displayImage(headUrl,viewitem.head, options, animateFirstListener);

		}
		
		// A count of exactly "0" is drawn black and any other value blue. Both colors are set
		// explicitly so a recycled row never keeps the previous row's color.
		if(teamItem.getCustExtends().equals("0")){
			viewitem.custExtends.setTextColor(Color.rgb(0, 0, 0));
		}else{
			viewitem.custExtends.setTextColor(Color.rgb(0, 0, 255));
		}
		
		if(teamItem.getCustMaintain().equals("0")){
			viewitem.custMaintain.setTextColor(Color.rgb(0, 0, 0));
		}else{
			viewitem.custMaintain.setTextColor(Color.rgb(0, 0, 255));
		}
		
		// Listeners are replaced on every bind so a recycled row opens the schedule for its
		// current position. Both count fields lead to the same schList call.
		viewitem.custExtends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				schList(position);
			}
		});
		
		viewitem.custMaintain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				schList(position);
			}
		});

		return view;
	}
	
	public void setDay(String day){
		this.today = day;
	}
	
	/**
	 * Builds an explicit intent carrying the day from setDay and the employee's ID and name at
	 * pos, then starts the activity from the adapter's context.
	 */
	private void schList(int pos){
			Intent  intent =new Intent();
	        intent.setClass(context, UserScheduleActivity.class);
	        intent.putExtra("day", today);
	        intent.putExtra("partnerId", getItem(pos).getEmployeeID());
	        intent.putExtra("partnerName", getItem(pos).getEmployeeName());
	        context.startActivity(intent);
	}
	
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		/**
		 * This override has an empty body, so nothing extra happens when an image finishes
		 * loading.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
}
