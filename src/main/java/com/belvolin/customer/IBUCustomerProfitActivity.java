/*
 * Shows a pull-to-refresh list of profit or cost rows for one customer, for a period chosen by the
 * Intent that starts the screen. onCreate binds the views. initData reads the customer id, the two
 * keys and the type from the Intent, sets the title, attaches the adapter to saleDatas and starts
 * one request. getProfitList posts the username and a JSON string built by getData on a worker
 * thread. It parses the reply into SaleData rows and sends one Message, whose what code myHandler
 * handles on the UI thread by appending rows, showing a toast, or just closing the dialog and
 * ending the refresh.
 */
package com.belvolin.customer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.adapter.SaleDataAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.SaleData;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUCustomerProfitActivity extends BaseActivity {
	/** 网络请求超时 */
	private static final int HTTP_TIMEOUT = 100104;
	/** 网络连接失败 */
	private static final int NETWORK_CONNECTION_FAILS = 100105;
	/** 收益知识列表 */
	private final static int PROFIT_KNOWLEDGE_LIST = 1002;
	/** 获取收益知识成功 */
	private static final int PROFIT_KNOWLEDGE_SUCCESS = 100201;
	private static final int PROFIT_KNOWLEDGE_FAILED = 100202;
	/** 暂无收益知识 */
	private static final int PROFIT_KNOWLEDGE_NODATA = 100203;
	/**
	 * Holds the server's tip text. The worker thread writes it, and the FAILED branch of myHandler
	 * reads it and resets it to empty; an empty value falls back to the no-connection string.
	 */
	private String resultString = "";
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SaleDataAdapter saleDataAdapter;

	/**
	 * initData hands this same list instance to the adapter, so rows appended here appear after
	 * notifyDataSetChanged. Assigning a new list to the field would detach it from the adapter.
	 */
	private ArrayList<SaleData> saleDatas = new ArrayList<SaleData>();

	private int mCurrentpage = 1; // 当前页
	private int mTotalpage = 1; // 总页数
	/** 请求参数 */
	private String map;

	private GarratiaProgressDialog pbDialog;

	private String clienteleId;
	private String key;
	private String key2;
	private int type;// 1：收益总计2：当月收益3：当年收益4：当月费用5：当年费用6：费用总计

	private ImageButton mImageButtonBack;
	private TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_customer_profit);
		initView();
		initData();
	}

	void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_cus_profit_ptlv);
		mListView = mPullToRefreshListView.getRefreshableView();
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_customer_profit_back);
		tvTitle = (TextView) findViewById(R.id.ibu_customer_profit_title);

	}

	void initData() {
		clienteleId = getIntent().getStringExtra("clienteleId");
		key = getIntent().getStringExtra("key");
		key2 = getIntent().getStringExtra("key2");
		// A missing "type" extra gives 0, which matches no branch below, so the title keeps
		// whatever text the layout gives it.
		type = getIntent().getIntExtra("type", 0);
		if (type==1) {
			tvTitle.setText("收益总计");
		} else if (type==2) {
			tvTitle.setText("当月收益");
		} else if (type==3) {
			tvTitle.setText("当年收益");
		} else if (type==4) {
			tvTitle.setText("当月费用");
		} else if (type==5) {
			tvTitle.setText("当年费用");
		} else if (type==6) {
			tvTitle.setText("费用总计");
		}

		mImageButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		saleDataAdapter = new SaleDataAdapter(IBUCustomerProfitActivity.this,
				R.layout.layout_list_item1, saleDatas);
		mListView.setAdapter(saleDataAdapter);

		getProfitList(1, true);
	}

	/*
	 * 打开访问网络提示框
	 */

	protected void showProgressDialog(String title, String message) {

		// Each call creates a new dialog and replaces the reference, so closeProgressDialog can
		// only dismiss the most recent one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Because the dialog is cancelable, the back key can dismiss it while the request runs.
		// The request keeps going, and its result still reaches myHandler.
		pbDialog.setCancelable(true);
	}

	/*
	 * 关闭访问网络提示框
	 */
	protected void closeProgressDialog() {
		// If the user has already cancelled the dialog, isShowing is false, so nothing is
		// dismissed and the reference is kept.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * This Handler is built with the constructor that takes no Looper, during field initialization
	 * on the main thread where the activity is created. It is therefore bound to that thread, and
	 * the callback may touch views and the adapter's list. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PROFIT_KNOWLEDGE_SUCCESS:
				mPullToRefreshListView.onRefreshComplete();
				// 关闭进度框
				closeProgressDialog();
				// Rows are appended without clearing first. For example, a list holding 3 rows
				// that receives a reply with 2 rows ends with 5.
				saleDatas.addAll((ArrayList<SaleData>) msg.obj);
				refreshUI();
				break;
			case PROFIT_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(IBUCustomerProfitActivity.this.getApplication(),
						"".equals(resultString) ? getString(R.string.http_nocon)
								: resultString, Toast.LENGTH_SHORT).show();
				resultString = "";
				mPullToRefreshListView.onRefreshComplete();
				break;
			// No-data leaves saleDatas unchanged, so rows from an earlier success stay on screen.
			case PROFIT_KNOWLEDGE_NODATA:
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				refreshUI();
				break;
			case HTTP_TIMEOUT:
				// 关闭进度框
				closeProgressDialog();
				Toast.makeText(IBUCustomerProfitActivity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBUCustomerProfitActivity.this,
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				break;
			case -3:
				// 参数错误
				closeProgressDialog();
				Toast.makeText(IBUCustomerProfitActivity.this.getApplication(),
						R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
						.show();
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
			return false;
		}
	});

	private synchronized void refreshUI() {
		saleDataAdapter.notifyDataSetChanged();
	}

	private void getProfitList(final int currentpage, final boolean refresh) {

		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());

		map = "";
		// 第一个参数，必填，用户名
		map = "username=" + Config.USERNAME;
		// map is complete before Thread.start, so the worker reads the finished string. Example:
		// with clienteleId "42", key "a" and key2 "b", the body is
		// username=<Config.USERNAME>&data={"customerId":"42","key":"a","key2":"b"}, passed on with
		// no encoding step here.
		map += "&data=" + getData();// 第二个参数，必填，查询数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				JSONObject jo = null;
				try {
					// 返回的json字符串
					String res = NetUtil.HttpPost(
							Config.CUSTOMER_DETAIL_PROFIT, map,
							PROFIT_KNOWLEDGE_LIST);
					// An empty reply skips parsing and goes straight to FAILED.
					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							// If "code" is read but "tip" is missing, the swallowed JSONException
							// leaves code already set. For example, {"code":"100"} without a tip
							// still takes the success path, with resultString unchanged. If
							// reading code itself fails, code stays "" and the reply ends in
							// FAILED.
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							// 成功
							message.what = PROFIT_KNOWLEDGE_SUCCESS;
							// 操作成功，封装SaleData对象

							JSONArray ja = jo.getJSONArray("itemList");
							ArrayList<SaleData> rows = new ArrayList<SaleData>();
							message.obj = rows;

							// Rows are collected here and appended on the UI thread to the list
							// the adapter already holds, which is not cleared first. A missing
							// field throws into the generic catch below, and the rows collected
							// so far are dropped.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								String projectName = joo
										.getString("customer_name");
								if (projectName == null) {
									projectName = "";
								}
								// Android's org.json getString returns a JSON null as the text
								// "null". This line maps that text to an empty name.
								if (projectName.equals("null")) {
									projectName = "";
								}
								SaleData saleData = new SaleData();
								saleData.setId("");
								saleData.setName(projectName);
								saleData.setTotalprice(joo
										.getString("statis_month"));
								saleData.setHasgathering("已回款额:"
										+ joo.getString("amount"));
								rows.add(saleData);
							}

						} else if ("101".equals(code)) {
							// 参数错误
							message.what = -3;
						} else if ("106".equals(code)) {
							// 暂无数据
							message.what = PROFIT_KNOWLEDGE_NODATA;
						} else {
							message.what = PROFIT_KNOWLEDGE_FAILED;
						}
					} else {
						// 服务器连接失败
						message.what = PROFIT_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					// SocketTimeoutException and ConnectException each get their own code. Any
					// other exception becomes FAILED, including a JSONException thrown while
					// reading itemList or a row field.
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = PROFIT_KNOWLEDGE_FAILED;
				}
				// Every path above sets what to a code that myHandler handles. So each request
				// sends exactly one message, and that message closes the dialog and the refresh
				// indicator.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/*
	 * 组装json数据
	 */
	public String getData() {
		// Values are inserted as they are, with no escaping. A null extra becomes the text null
		// inside quotes, for example "customerId":"null".
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"customerId\":" + "\"" + clienteleId + "\",");
		sb.append("\"key\":" + "\"" + key + "\",");
		sb.append("\"key2\":" + "\"" + key2 + "\"");
		sb.append("}");
		return sb.toString();
	}

}
