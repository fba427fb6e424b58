/*
 * Binds RecordEntity audio records to rows inflated from record_item showing length, creation
 * time, a sync label and a delete button. Tapping delete removes the record through RecordDao,
 * drops it from the backing list and calls notifyDataSetChanged so the host view redraws. Rows are
 * recycled through a LoactionHolder kept as the view tag.
 */
package com.garratia.ibu.location.module.locationui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.module.locationui.dao.RecordDao;

import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<RecordEntity> list;
	private Context context;
	/**
	 * Kept as a field that the delete listener reads at tap time; the listener compares only
	 * deleteButton's id, which is the same resource id in every row.
	 */
	LoactionHolder holder = null;
	public static Map<Integer, Boolean> isSelected;

	public RecordAdapter(Context context, List<RecordEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context  =context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new LoactionHolder();

			convertView = mInflater.inflate(R.layout.record_item, null);
			holder.media_item_time_length = (TextView) convertView
					.findViewById(R.id.record_time_length);

			holder.media_item_time_create = (TextView) convertView
					.findViewById(R.id.record_time);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.delete_record);
			holder.recordSyc = (TextView) convertView
					.findViewById(R.id.recordSyc);

			convertView.setTag(holder); // 绑定ViewHolder对象
		} else {
			holder = (LoactionHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		RecordEntity entity = list.get(position);
		if (entity != null) {
			holder.media_item_time_length.setText(entity.keeptime);
			holder.media_item_time_create.setText(entity.createtime);
			// Mediasynflag "1" hides delete and shows the synced label. The else branch makes
			// delete visible again.
			if("1".equals(entity.Mediasynflag)){
				holder.deleteButton.setVisibility(View.GONE);
				holder.recordSyc.setText("已同步");
			}else{
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.recordSyc.setText("未同步");
			}
			
			// A new listener replaces the previous one on each bind, so a recycled button deletes
			// the position it was last bound to.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == holder.deleteButton.getId()) {
						// RecordDao is called first, while list.get(position) still returns this
						// row's entity; removing from the list first would hand over the next
						// record.
						RecordDao.getInstance().deleteRecord(context,list.get(position),1);
						list.remove(position);
						
						// Without this call the host view keeps drawing the removed row while
						// getCount already reports one fewer.
						notifyDataSetChanged();
					}
				}
			});
		}
		return convertView;
	}

	public class LoactionHolder {
		public TextView media_item_time_length;
		public TextView media_item_time_create;
		public TextView recordSyc;
		public Button deleteButton;
	}

}
