/*
 * Turns a list of workflow entries into rows that show name, creator, creation date and a status
 * label. It reads the caller's list directly on every call, so the caller's edits show once the
 * list is notified.
 */
package com.brinevo.ibu.menuview.oa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinevo.ibu.model.OAApplyPagerModel;
import com.garratia.ibu.R;

import java.util.List;

/**
 * 申请/审批流程列表：流程名、申请人、申请时间和状态（1 进行中，2 已结束）。
 */
public class OAApp_ly_proval_Adapter extends BaseAdapter {
	private Context context;
	private List<OAApplyPagerModel.WorkflowListEntity> allData;

	public OAApp_ly_proval_Adapter(Context context, List<OAApplyPagerModel.WorkflowListEntity> allData) {
		this.context = context;
		this.allData = allData;
	}

	@Override
	public int getCount() {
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
		// Each row inflates a new layout and does not recycle convertView.
		View view = View.inflate(context, R.layout.oaapplypageradapter, null);
		OAApplyPagerModel.WorkflowListEntity entity = allData.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(entity.items);
		((TextView) view.findViewById(R.id.tv_username)).setText(entity.creatorName);
		((TextView) view.findViewById(R.id.tv_date)).setText(entity.createDate);
		String status = entity.status;
		// Comparing from the literal side keeps a null status from throwing. Only "1" and "2" are
		// translated, and any other value is shown as it is.
		if ("1".equals(status)) {
			status = "进行中";
		} else if ("2".equals(status)) {
			status = "已结束";
		}
		((TextView) view.findViewById(R.id.tv_status)).setText(status);
		return view;
	}
}
