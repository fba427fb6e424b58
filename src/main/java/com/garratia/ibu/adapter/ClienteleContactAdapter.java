/*
 * Renders client contacts as rows with an avatar, name, company and phone number, plus SMS and
 * dial buttons and an alphabetic section header. getView first sets a drawable chosen by sex, then
 * asks the shared ImageLoader to replace it with the contact's picture when a URL exists. Section
 * headers come from the SectionIndexer methods: a row shows its letter only when it is the first
 * row whose sort letters begin with that character. Click handlers are rebuilt on every bind, so a
 * recycled row acts on its current position.
 */
package com.garratia.ibu.adapter;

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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.model.ClienteleContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClienteleContactAdapter extends ArrayAdapter<ClienteleContact> implements SectionIndexer {
	private Context context;
	private ArrayList<ClienteleContact> items;
	private ClienteleContact item;
	private ViewHolder viewHolder;
	private  int textViewId; // XML文件
	/**
	 * Process-wide ImageLoader singleton; it has to be initialised with a configuration before
	 * displayImage runs.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<Bitmap> bmpList = new ArrayList<Bitmap>();
	
	public ClienteleContactAdapter(Context context, int textViewResourceId,
			ArrayList<ClienteleContact> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.textViewId=textViewResourceId;
		// Every load shows the default image while loading, for an empty URI and on failure.
		// Results are cached in memory and on disk and decoded as RGB_565, and the rounded
		// displayer uses a corner radius of 0.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ibu_default_image)
		.showImageForEmptyUri(R.drawable.ibu_default_image)
		.showImageOnFail(R.drawable.ibu_default_image).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(0)).build();
	}
	
	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		View v = convertView;

		item = items.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = vi.inflate(textViewId, null);
			viewHolder.headImg = (ImageView) v.findViewById(R.id.headImg);
			viewHolder.sendSMS=(ImageView) v.findViewById(R.id.sendSMS);
			viewHolder.callPhone=(ImageView) v.findViewById(R.id.callPhone);
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.company = (TextView) v.findViewById(R.id.company);
			viewHolder.phonenum = (TextView) v.findViewById(R.id.phonenum);
			viewHolder.letter = (TextView) v.findViewById(R.id.catalog);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		if(item != null) {
			String sex=item.getSex();
			//加载头像Drawable
			if(sex.equals("1")||sex.equals(""))
			{
				viewHolder.headImg.setImageResource(R.drawable.man);
			}
			else if(sex.equals("0"))
			{
				viewHolder.headImg.setImageResource(R.drawable.woman);
			}else
			{
				viewHolder.headImg.setImageResource(R.drawable.contact);
			}
			//加载头像图片
			if(item.getImageUrl()!=null&&item.getImageUrl().length()>0){
				imageLoader.displayImage(item.getImageUrl(), viewHolder.headImg, options, animateFirstListener);
	        } else {
				// Cancels any pending load for this ImageView, so a request made for an earlier
				// contact on a recycled row is dropped and the placeholder just set stays.
				imageLoader.cancelDisplayTask(viewHolder.headImg);
	        }
		
			viewHolder.name.setText(item.getName());
			viewHolder.company.setText(item.getCompany());
			viewHolder.phonenum.setText(item.getPhonenum());
			viewHolder.sendSMS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reads the phone number at click time through the captured position and opens
					// the messaging app addressed to it.
					Uri uri = Uri.parse("smsto:"+items.get(position).getPhonenum());
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					context.startActivity(it);
				}
			});
			viewHolder.callPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("tel:"+items.get(position).getPhonenum());
					// ACTION_DIAL only fills in the dialer; the user still places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(intent);
				}
			});
		}
		
		int section = getSectionForPosition(position);
		// Example with sort letters A, A, B: position 0 maps to section 65 and
		// getPositionForSection(65) returns 0, so the header shows. Position 1 also maps to 65,
		// which returns 0, so its header is hidden. Position 2 maps to 66, which returns 2, so B
		// shows.
		if (position == getPositionForSection(section)) {
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(item.getSortLetters());
		} else {
			viewHolder.letter.setVisibility(View.GONE);
		}
	
		return v;
	}
	
	/**
	 * 回收Bitmap内存
	 */
	public void recycleHeap() {
		if (bmpList.size() > 0) {
			for (Bitmap bitmap : bmpList) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bmpList.clear();
		}
	}
	
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter as the section number, so the
		// section id for "A" is 65.
		return items.get(position).getSortLetters().charAt(0);
	}
 
	
	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top that returns the first index whose upper-cased first sort
		// letter equals section, or -1 when none matches. Its cost grows with the list on each
		// getView call.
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
	
	
	class ViewHolder {
		ImageView headImg;
		ImageView sendSMS;
		ImageView callPhone;
		TextView name;
		TextView company;
		TextView phonenum;
		TextView letter;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    }
	}
}
