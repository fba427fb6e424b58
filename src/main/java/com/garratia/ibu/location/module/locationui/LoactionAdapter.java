/*
 * Binds LocationEntity records to rows inflated from location_item, each showing a place and a
 * time. getView follows the view-holder pattern: a new row caches its two TextViews in a
 * LoactionHolder stored as the view tag, and recycled rows read that holder back instead of
 * searching the layout again.
 */
package com.garratia.ibu.location.module.locationui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.LocationEntity;

import java.util.List;
import java.util.Map;

/**
 * 选择地点适配器
 *
 */
public class LoactionAdapter extends BaseAdapter{
	private LayoutInflater mInflater = null;  
	private List<LocationEntity> list;
	public static  Map<Integer,Boolean> isSelected;
	 
	public LoactionAdapter(Context context, List<LocationEntity> list) {
        mInflater = LayoutInflater.from(context);    
        this.list = list;
    }  
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the LocationEntity, so callers needing the record must
		// index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoactionHolder holder = null;
		if (convertView==null) {  
            holder= new LoactionHolder();  
  
            convertView = mInflater.inflate(R.layout.location_item, null);  
            holder.loaction_item_place = (TextView)convertView.findViewById(R.id.loaction_item_place);  
            holder.loaction_item_time = (TextView)convertView.findViewById(R.id.loaction_item_time); 
            convertView.setTag(holder); //绑定ViewHolder对象  
        }  
        else {  
            holder = (LoactionHolder) convertView.getTag();  //取出ViewHolder对象 
        } 
		LocationEntity entity = list.get(position);
		// A null entity leaves a recycled row showing the texts it was last bound to.
		if(entity != null ){
			holder.loaction_item_place.setText(entity.locationinfo);
			holder.loaction_item_time.setText(entity.createtime);
		}
		return convertView;
	}
	
	public class LoactionHolder{
		public TextView loaction_item_place;
		public TextView loaction_item_time;
	}
	
}
