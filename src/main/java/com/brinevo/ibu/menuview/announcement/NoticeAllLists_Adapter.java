/*
 * Adapts a list of notice entries for a ListView, showing each entry's date, creator and items
 * text plus a status line styled by the flag given at construction. With the flag notice the
 * status reflects readedFlag, and with the flag oa only its colour changes.
 */
package com.brinevo.ibu.menuview.announcement;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.brinevo.ibu.model.CompanyPagetr_Model;

import java.util.List;

public class NoticeAllLists_Adapter extends BaseAdapter {

    private Context context;
    private List<CompanyPagetr_Model.WorkflowDispatchListEntity> allData;
    public String flag;

    public NoticeAllLists_Adapter(Context context, List<CompanyPagetr_Model.WorkflowDispatchListEntity> allData, String flag){
        this.allData=allData;
        this.context=context;
        this.flag=flag;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes the owner makes appear after
        // notifyDataSetChanged.
        return allData.size();
    }

    @Override
    public Object getItem(int position) {
        return allData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.oaapplypageradapter, null);
        TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_date.setText(allData.get(position).createDate);
        tv_username.setText(allData.get(position).creatorName);
        tv_name.setText(allData.get(position).items);
        if("notice".equals(flag)){
            // An empty or null readedFlag shows published in green, 1 shows read in green, and any
            // other value, such as 0, shows unread in red.
            if (TextUtils.isEmpty(allData.get(position).readedFlag)) {
                tv_status.setText("已发布");
                tv_status.setTextColor(Color.GREEN);
            }
            else if(allData.get(position).readedFlag.equals("1")){
                tv_status.setText("已读");
                tv_status.setTextColor(Color.GREEN);
            }else{
                tv_status.setText("未读");
                tv_status.setTextColor(Color.RED);
            }
        }
        // In oa mode the status text is left as the layout sets it; only the agreement value in
        // readedFlag turns it green, and anything else turns it red.
        if("oa".equals(flag)){
            if("同意".equals(allData.get(position).readedFlag)){
                tv_status.setTextColor(Color.GREEN);
            }else{
                tv_status.setTextColor(Color.RED);
            }
        }
        return view;
    }
}
