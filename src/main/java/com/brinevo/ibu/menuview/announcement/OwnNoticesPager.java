/*
 * Lists the current user's own notices (the request data carries flag "myList") with paging,
 * pull-to-refresh and keyword search. intView fires the page-1 request; each reply goes to
 * processFinalData, which appends rows to allData, or replaces them after a refresh, and advances
 * thispager. onRefresh, onLoadMore and again all reuse getRequestParams with realValue, and they
 * share the thispager, totalPager and onRefresh state. Tapping a row opens NoticeDetails_Activity
 * with that row's id.
 */
package com.brinevo.ibu.menuview.announcement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.brinevo.ibu.base.BasePager;
import com.brinevo.ibu.model.CompanyPagetr_Model;
import com.brinevo.ibu.utils.HttpUtilsComm;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class OwnNoticesPager extends BasePager implements AdapterView.OnItemClickListener, XListView.IXListViewListener,
		View.OnClickListener {
	private XListView lv_content;
	/**
	 * When true, the next accepted reply replaces allData instead of appending to it; onRefresh
	 * sets it and onLoadMore clears it.
	 */
	private boolean onRefresh = false;
	private NoticeAllLists_Adapter adapter;
	/**
	 * The adapter is built over this same list, so clearing or adding to it and then notifying
	 * refreshes the rows.
	 */
	private final List<CompanyPagetr_Model.WorkflowDispatchListEntity> allData = new ArrayList<>();
	private Button bt_search;
	private ProgressBar loading;
	/**
	 * This is the next page to request. For example, after the page-1 reply is accepted it becomes
	 * 2, and onLoadMore then asks for page 2.
	 */
	private int thispager = 1;
	private Gson gson;
	/**
	 * The value is 0 until the first accepted reply, so a load-more before that shows the
	 * last-page toast.
	 */
	private int totalPager;
	/**
	 * The keyword is set by again() and reused by refresh and load-more, so paging stays within
	 * the current search.
	 */
	public String realValue = ""; // 输入的搜索关键字

	public OwnNoticesPager(Context context, Activity activity) {
		super(context, activity);
	}

	@Override
	public View intView() {
		gson = new Gson();
		View v = View.inflate(context, R.layout.factorypager, null);
		bt_search = (Button) v.findViewById(R.id.btn_top_public_search);
		lv_content = (XListView) v.findViewById(R.id.xlv_listview);
		loading = (ProgressBar) v.findViewById(R.id.loading);
		RequestParams params = getRequestParams(1, "");
		requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
		bt_search.setOnClickListener(this);
		lv_content.setOnItemClickListener(this);
		lv_content.setXListViewListener(this);
		return v;
	}

	@NonNull
	public RequestParams getRequestParams(int pager, String keyWord) {
		String str = "username=" + Config.USERNAME;
		str = str + "&currentpage=" + pager;
		str = str + "&data=" + setJsonData(keyWord);
		List<BasicNameValuePair> list = new ArrayList<>();
		list.add(new BasicNameValuePair("username", Config.USERNAME));
		list.add(new BasicNameValuePair("currentpage", pager + ""));
		list.add(new BasicNameValuePair("data", setJsonData(keyWord)));
		list.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(str + "&key=" + Config.KEY)));
		return HttpUtilsComm.getRequestParams(list);
	}

	/**
	 * For the keyword a"b the result is {"flag":"myList","keyWord":"a\"b"}. A null keyword is
	 * concatenated as the text null.
	 */
	private String setJsonData(String keyWord) {
		// 转义关键字，避免破坏 JSON 结构
		String escaped = keyWord == null ? null : keyWord.replace("\\", "\\\\").replace("\"", "\\\"");
		String str = "\"keyWord\":\"" + escaped + "\"";
		return "{\"flag\":\"myList\"," + str + "}";
	}

	@Override
	protected void processFinalData(String responseInfo) {
		// Only a reply whose parsed code is "100" is used.
		if (!TextUtils.isEmpty(responseInfo) && "100".equals(gson.fromJson(responseInfo, CompanyPagetr_Model.class).code)) {
			loading.setVisibility(View.GONE);
			Log.i("OAApplyPager", responseInfo);
			final CompanyPagetr_Model companypagetr_model = gson
					.fromJson(responseInfo, CompanyPagetr_Model.class);
			if ("100".equals(companypagetr_model.code)) {
				totalPager = companypagetr_model.totalpage;
				// The page counter advances only for accepted replies, so a failed reply leaves
				// the next request on the same page.
				thispager++;
				lv_content.setPullLoadEnable(true);
				lv_content.setPullRefreshEnable(true);
				lv_content.setAutoLoadEnable(true);
				List<CompanyPagetr_Model.WorkflowDispatchListEntity> workflowDispatchList = companypagetr_model.workflowDispatchList;
				// A reply with fewer than 10 rows, for example 7, is treated as the last page and
				// disables pull-to-load.
				if (workflowDispatchList.size() < 10) {
					lv_content.setPullLoadEnable(false);
				}
				if (onRefresh) {
					allData.clear();
				}
				allData.addAll(workflowDispatchList);
				// The adapter is created once and reused afterwards.
				if (adapter == null) {
					adapter = new NoticeAllLists_Adapter(context, allData, "notice");
					lv_content.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			// An empty reply or any other code disables refresh, pull-load and auto-load, so the
			// list cannot be pulled again afterwards.
			lv_content.setPullLoadEnable(false);
			loading.setVisibility(View.GONE);
			lv_content.setPullRefreshEnable(false);
			lv_content.setAutoLoadEnable(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the XListView header, so position 1 maps to allData.get(0), and the footer
		// position past the last row is ignored.
		if (position > 0 && position < allData.size() + 1) { // 跳过头部
			Intent intent = new Intent(context, NoticeDetails_Activity.class);
			// The id is sent as a string under "id", the extra NoticeDetails_Activity reads.
			intent.putExtra("id", "" + allData.get(position - 1).id);
			context.startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		onRefresh = true;
		thispager = 1;
		RequestParams params = getRequestParams(thispager, realValue);
		requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
		lv_content.setRefreshTime("刚刚");
		// The refresh indicator stops right after the request is sent, not when the reply arrives.
		lv_content.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		onRefresh = false;
		// With totalPager 3, pages 1 to 3 load, then thispager becomes 4 and the toast shows.
		if (thispager <= totalPager) {
			RequestParams params = getRequestParams(thispager, realValue);
			requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
		} else
			ToastUtils.show(context, "已经加载到最后一页", 0);
		lv_content.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_public_search:
			Intent intent = new Intent();
			intent.setClass(context, IBUSearchPublicActivity.class);
			Bundle bundle = new Bundle();
			int type = 6;
			bundle.putInt("type", type);
			intent.putExtras(bundle);
			// The search screen is started from the host activity, so its result with request code
			// 10085 goes to that activity, not to this pager.
			activity.startActivityForResult(intent, 10085);
			break;

		default:
			break;
		}
	}

	/**
	 * allData is cleared before the request, so the reply fills an empty list whether or not
	 * onRefresh is set.
	 */
	public void again(String value) {
		realValue = value;
		thispager = 1;
		allData.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		RequestParams params = getRequestParams(1, realValue);
		requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
	}
}
