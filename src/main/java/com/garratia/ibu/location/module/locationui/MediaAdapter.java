/*
 * Binds ImageEntity records to rows inflated from midia_item, each with a thumbnail, a creation
 * time, a sync label and a delete button. A thumbnail comes from the local icon file at
 * imageIconPath when that file exists, decoded synchronously here. Otherwise it comes from
 * micimgurl through the AsynImageLoader singleton, which sets the image view itself. Rows are
 * recycled through a LoactionHolder kept as the view tag.
 */
package com.garratia.ibu.location.module.locationui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.imagecahe.AsynImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MediaAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<ImageEntity> list;
	public static Map<Integer, Boolean> isSelected;

	public MediaAdapter(Context context, List<ImageEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoactionHolder holder = null;
		if (convertView == null) {
			holder = new LoactionHolder();

			convertView = mInflater.inflate(R.layout.midia_item, null);
			holder.delButton = (Button) convertView
					.findViewById(R.id.delete_media);
			holder.media_item_image = (ImageView) convertView
					.findViewById(R.id.media_image);
			holder.media_item_time = (TextView) convertView
					.findViewById(R.id.media_text);
			holder.isSyc = (TextView) convertView.findViewById(R.id.isSyc);
			convertView.setTag(holder);
		} else {
			holder = (LoactionHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		ImageEntity entity = list.get(position);
		if (entity != null) {
			// new File throws NullPointerException when imageIconPath is null, so every entity
			// must carry a path even if the file is absent.
			File file = new File(entity.imageIconPath);
			Bitmap bitmap = null;
			if (file != null && file.exists()) {
				// Decoding runs on the calling thread and reads the whole icon file.
				bitmap = BitmapFactory.decodeFile(entity.imageIconPath);
			} else if (entity.micimgurl != null
					&& !"".equals(entity.micimgurl)) {
				// This branch leaves bitmap null, so setImageBitmap below is skipped and the
				// loader fills the image view on its own.
				AsynImageLoader.getInstance().showImgImmediately(entity.micimgurl,holder.media_item_image,entity.imgname);
			}
			if(bitmap != null){
				holder.media_item_image.setImageBitmap(bitmap);
			}
			
			holder.media_item_time.setText(entity.createtime);
			// Only the exact string "1" counts as synced; any other value, including null, gets
			// the unsynced label.
			if ("1".equals(entity.imgsynflag)) {
				holder.isSyc.setText("已同步");
			} else {
				holder.isSyc.setText("未同步");
			}

			if ("1".equals(entity.imgsynflag)) {
				holder.delButton.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class LoactionHolder {
		public Button delButton;
		public ImageView media_item_image;
		public TextView media_item_time;
		public TextView isSyc;
	}

}
