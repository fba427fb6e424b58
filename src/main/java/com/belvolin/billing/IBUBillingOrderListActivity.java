/*
 * Fetches an order list page by page on worker threads and shows it in a ListView. A tap opens
 * WXPayEntryActivity for that order, a long press asks before deleting it, and a message with what
 * 6 on mHandler starts a back request for the order number it carries. Each worker sends exactly
 * one Message to mHandler, which was created on the activity's main thread and is where the lists,
 * adapter and progress dialog are updated. Pages collect in mDataListBK and are copied into
 * mDataList, the adapter's list, only when the last page arrives, after which the whole load
 * repeats on a timer.
 */
package com.belvolin.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.belvolin.adapter.IBUOrderAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Order;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.wxapi.WXPayEntryActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order list
 * 
 */
public class IBUBillingOrderListActivity extends BaseActivity {

	private ListView mListView;

	/**
	 * The adapter holds this same object, so it is cleared and refilled in place rather than
	 * replaced, and notifyDataSetChanged is called after each change.
	 */
	private ArrayList<Order> mDataList = new ArrayList<Order>();

	private IBUOrderAdapter adapter;

	private ImageButton mImageButtonBack;

	/**
	 * The last page number and page count reported by the server; both start at 1 before any
	 * response.
	 */
	private int mCurrentpage = 1;

	private int mTotalpage = 1;

	/**
	 * Null once closeProgressDialog has dismissed it; each showProgressDialog call creates a new
	 * instance.
	 */
	private GarratiaProgressDialog pbDialog;

	/**
	 * Staging list for a load in progress, so the visible list changes once per complete load
	 * instead of once per page.
	 */
	private ArrayList<Order> mDataListBK = new ArrayList<Order>();

	private String mAccount = "";

	/**
	 * Values for Message.what, kept far from the small codes (-3, -2, -1, 6, 505) that the workers
	 * and mHandler also use.
	 */
	private static final int NETWORK_CONNECTION_FAILS = 2100103;

	private static final int HTTP_TIMEOUT = 2100104;

	private static final int GET_ORDER_LIST_SUCCESS = 2100125;

	private static final int GET_ORDER_LIST_FAILS = 2100126;

	private static final int GET_DELETE_ORDER_LIST_SUCCESS = 2100127;

	private static final int GET_DELETE_ORDER_LIST_FAILS = 2100128;

	private static final int GET_ORDER_LIST_REFESH = 2100129;

	private static final int GET_BACK_ORDER_LIST_SUCCESS = 2100130;

	private static final int GET_BACK_ORDER_LIST_FAILS = 2100131;

	private static final int GET_BACK_ORDER_LIST_ALERY = 2100132;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case -2:
				closeProgressDialog();
				break;
			case GET_ORDER_LIST_SUCCESS:
				// arg1 and arg2 hold totalpage and currentpage from the response. Example: with
				// totalpage 3, pages 1 and 2 each request the next page here, and page 3 takes the
				// else branch and publishes all three pages.
				mTotalpage = msg.arg1;
				mCurrentpage = msg.arg2;
				mDataListBK.addAll((ArrayList<Order>) msg.obj);
				if (mCurrentpage < mTotalpage) {
					getOrderList(mCurrentpage + 1);
				} else {
					closeProgressDialog();
					mDataList.clear();
					mDataList.addAll(mDataListBK);
					adapter.notifyDataSetChanged();
					Message msg1 = mHandler.obtainMessage();
					msg1.what = GET_ORDER_LIST_REFESH;
					// Another load starts 7000 ms after each complete load, so the list keeps
					// refreshing itself until the screen is destroyed.
					if (!isFinishing()) {
						mHandler.sendMessageDelayed(msg1, 7000);
					}
				}
				break;
			case GET_DELETE_ORDER_LIST_SUCCESS:
				// The order captured when the delete began is removed as an object, so a list
				// replaced in the meantime keeps its other rows.
				Order item = (Order) msg.obj;
				mDataList.remove(item);
				adapter.notifyDataSetChanged();
				break;
			// Background refreshes show no progress dialog; only the first load in initData and a
			// back request do.
			case GET_ORDER_LIST_REFESH:
				mDataListBK.clear();
				getOrderList(1);
				break;
			case GET_ORDER_LIST_FAILS:
				closeProgressDialog();
				break;
			case GET_DELETE_ORDER_LIST_FAILS:
				closeProgressDialog();
				break;
			case GET_BACK_ORDER_LIST_SUCCESS:
				closeProgressDialog();
				// Drops any pending timed refresh before posting an immediate one, so only one
				// refresh chain stays queued.
				mHandler.removeMessages(GET_ORDER_LIST_REFESH);
				Message msgOrder = mHandler.obtainMessage();
				msgOrder.what = GET_ORDER_LIST_REFESH;
				msgOrder.sendToTarget();
				break;
			case GET_BACK_ORDER_LIST_FAILS:
				closeProgressDialog();
				break;
			case HTTP_TIMEOUT:
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				break;
			case GET_BACK_ORDER_LIST_ALERY:
				closeProgressDialog();
				showToast("\u5df2\u7ecf\u53d1\u9001\u9000\u6b3e\u8bf7\u6c42!!!");
				break;
			// obj is the order number; the dialog stays up until a back-request result message
			// closes it.
			case 6:
				String orderNO = (String) msg.obj;
				showProgressDialog(getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip).toString());
				backOrder(orderNO);
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing
			// here.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_order_list);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// A request already running can still report afterwards; the isFinishing check in the
		// success branch then keeps it from scheduling another refresh.
		mHandler.removeMessages(GET_ORDER_LIST_REFESH);
		super.onDestroy();
	}

	void initView() {
		mListView = (ListView) findViewById(R.id.listView1);
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_order_list_btnback);
	}

	void initData() {
		// mHandler goes to the adapter as well, so the adapter can post messages to this screen.
		adapter = new IBUOrderAdapter(this, mDataList, mHandler);
		mListView.setAdapter(adapter);

		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(IBUBillingOrderListActivity.this, WXPayEntryActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes mDataList, which matches the rows because the adapter shows
				// that same list.
				bundle.putString("orderNO", mDataList.get(position).getOrderNo());
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IBUBillingOrderListActivity.this);
				builder.setMessage("\u662f\u5426\u786e\u8ba4\u5220\u9664\u8be5\u8ba2\u5355!!!");
				builder.setTitle("\u63d0\u793a");
				builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteOrder(position);
					}
				});
				builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
				return true;
			}

		});

		mAccount = getIntent().getStringExtra("account");
		mDataList.clear();
		// The dialog is closed by whichever result message the first getOrderList call produces.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
				.getText(R.string.waiting_tip).toString());
		getOrderList(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The page number is sent as a JSON string; for example 2 gives {"currentpage":"2"}.
	 */
	private String getOrderData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":" + "\"" + String.valueOf(currentpage) + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Runs the request on a new thread and reports through mHandler. Code 100 hands the page's
	 * items to mHandler, which appends them to mDataListBK. An empty response or an unknown code is
	 * reported as a failure.
	 */
	private void getOrderList(final int currentpage) {

		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETORDERSLIST, getOrderData(currentpage),
							Config.USERNAME, 1002);

					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// A non-numeric totalpage or currentpage throws NumberFormatException,
							// which the outer catch reports as a failure.
							message.arg1 = Integer.parseInt(jo.getString("totalpage"));
							message.arg2 = Integer.parseInt(jo.getString("currentpage"));
						} catch (JSONException e) {
							// If parsing fails, code stays empty and the response falls through to
							// the final else branch.
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = GET_ORDER_LIST_SUCCESS;
							ArrayList<Order> page = new ArrayList<Order>();
							message.obj = page;
							// A missing item field throws; the outer catch then overwrites
							// message.what, so the partly filled page is ignored by mHandler.
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Order or = new Order();
								or.setPrdCount(joo.getString("prdCount"));
								or.setPhone(joo.getString("phone"));
								or.setProvinceCode(joo.getString("provinceCode"));
								or.setState(joo.getString("state"));
								or.setCityCode(joo.getString("cityCode"));
								or.setPrdPrice(joo.getString("prdPrice"));
								or.setPrdName(joo.getString("prdName"));
								or.setPrdID(joo.getString("prdId"));
								or.setEffType(joo.getString("effType"));
								or.setOrderNO(joo.getString("orderNo"));
								or.setPrdNO(joo.getString("prdNo"));
								or.setPrdAmount(joo.getString("prdAmount"));
								or.setMobileBureau(joo.getString("mobileBureau"));
								or.setPrdDesc(joo.getString("prdDesc"));
								or.setAccount(joo.getString("account"));
								or.setCreateDate(joo.getString("createDate"));
								page.add(or);
							}
						} else if ("101".equals(code)) {
							// Of these server codes, mHandler only handles -2, which closes the
							// dialog; -3, -1 and 505 reach its default branch.
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_DELETE_ORDER_LIST_FAILS;
						}
					} else {
						message.what = GET_DELETE_ORDER_LIST_FAILS;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_DELETE_ORDER_LIST_FAILS;
				}
				// Exactly one message is sent per request, whether it succeeded or failed.
				mHandler.sendMessage(message);
			}
		}).start();
	}

	private String getDeleteOrderData(int position) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Reads mDataList from the worker thread; for an order number N the body is
		// {"orderNo":"N"}.
		sb.append("\"orderNo\":" + "\"" + mDataList.get(position).getOrderNo() + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Deletes the order at position on the server from a worker thread. On code 100 that order
	 * is sent back so its row is removed locally.
	 */
	private void deleteOrder(final int position) {
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// Resolving the index before the post means an out-of-range position throws
					// here and is reported through the generic catch without any request being
					// sent.
					Order order = mDataList.get(position);
					String res = NetUtil.NewHttpPost(Config.IBU_DELETEORDER, getDeleteOrderData(position),
							Config.USERNAME, 1002);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = GET_DELETE_ORDER_LIST_SUCCESS;
							message.obj = order;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_ORDER_LIST_FAILS;
						}
					} else {
						message.what = GET_ORDER_LIST_FAILS;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_ORDER_LIST_FAILS;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	protected void showProgressDialog(String title, String msg) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(msg);
		// The back button can dismiss the dialog, but a touch outside it cannot.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog is showing, so the handler can call it from any result
		// branch.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	private String getBackData(String orderNo) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// For an order number N the body is {"orderNo":"N"}.
		sb.append("\"orderNo\":" + "\"" + orderNo + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Posts a back request for one order number on a worker thread. Code 100 causes an immediate
	 * list reload, and code 116 produces the toast branch in mHandler.
	 */
	private void backOrder(final String orderNo) {
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_BACKMPNEY, getBackData(orderNo), Config.USERNAME,
							1002);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = GET_BACK_ORDER_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("116".equals(code)) {
							message.what = GET_BACK_ORDER_LIST_ALERY;
						} else {
							message.what = GET_BACK_ORDER_LIST_FAILS;
						}
					} else {
						message.what = GET_BACK_ORDER_LIST_FAILS;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_BACK_ORDER_LIST_FAILS;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}
}
