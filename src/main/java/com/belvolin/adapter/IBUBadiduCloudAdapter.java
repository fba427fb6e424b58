/*
 * Binds file entries to list rows, each showing the file name and an icon chosen from the name's
 * extension.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.ArticalEntity;

import java.util.ArrayList;

/**
 * 百度云适配器
 */

public class IBUBadiduCloudAdapter extends BaseAdapter{
	
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>(); 
	private Handler mHandler;
	
	
	public IBUBadiduCloudAdapter(Context context,ArrayList<ArticalEntity> articalEntities,Handler handler){
		mlayoutInflater = LayoutInflater.from(context);
		this.articalEntities = articalEntities;
		mHandler = handler;
		
	}

	@Override
	public int getCount() {
		return articalEntities.size();
	}

	@Override
	public Object getItem(int position) {
		
		return articalEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder ;
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		if(convertView == null){
		    v=mlayoutInflater.inflate(R.layout.ibu_baidu_cloud_artical_listitem, null);
		    holder = new ViewHolder();
		    holder.mTextViewTitle = (TextView)v.findViewById(R.id.ibu_baidu_artical_title);
		    holder.mLinearLayout = (LinearLayout)v.findViewById(R.id.ibu_baidu_artical_ll);
		    holder.mImageViewIcon = (ImageView) v.findViewById(R.id.ivIcon);
		    v.setTag(holder);
		}else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		ArticalEntity ae = (ArticalEntity) getItem(position);
		String articalName = ae.articalName;
		// 没有扩展名的文件按其他类型显示
		int dotIndex = articalName.lastIndexOf(".");
		String subFrex = dotIndex >= 0 ? articalName.substring(dotIndex) : "";
		// Comparisons are case-sensitive, so a name ending ".PDF" or ".docx" gets the other icon.
		if(subFrex.equals(".jpg")){
			holder.mImageViewIcon.setImageResource(R.drawable.ibu_icon_jpg);
		}else if(subFrex.equals(".doc")){
			holder.mImageViewIcon.setImageResource(R.drawable.ibu_icon_word);
		}else if(subFrex.equals(".xls")){
			holder.mImageViewIcon.setImageResource(R.drawable.ibu_icon_excel);
		}else if(subFrex.equals(".ppt")){
			holder.mImageViewIcon.setImageResource(R.drawable.ibu_icon_ppt);
		}else if(subFrex.equals(".txt")){
			holder.mImageViewIcon.setImageResource(R.drawable.ibu_icon_txt);
		}else if(subFrex.equals(".pdf")){
			holder.mImageViewIcon.setImageResource(R.drawable.ibu_icon_pdf);
		}else{
			holder.mImageViewIcon.setImageResource(R.drawable.ibu_icon_other);
		}
		
		// The full name, extension included, is shown as the title.
		holder.mTextViewTitle.setText(ae.articalName);
		return v;
	}
	private class ViewHolder{
		
		 public LinearLayout mLinearLayout;
		 public TextView mTextViewTime;
		 public TextView mTextViewTitle;
		 public ImageView mImageViewIcon;
	}

}
