/*
 * Shows one order and lets the user pay for it. onCreate reads the intent extras, and loadOrder
 * sends either the package fields or the existing order number on a background thread. The reply
 * code becomes a Message for mHandler, which fills the views on the main thread and enables the
 * pay button. pay gets a result from the payment call, reports a paid order to the server on
 * another thread, and returns the order number to the caller with RESULT_OK, or with
 * RESULT_CANCELED when unpaid. order and tip are written by worker threads and read by the
 * handler.
 */
package com.garratia.ibu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;

import org.json.JSONObject;

import standin.pay.PayStandIn;

/**
 * 支付订单: a new package order (orderNO "") is created on the server first, an existing one is read
 * back; "支付" hands the order to the payment service and shows its outcome.
 */
public class WXPayEntryActivity extends BaseActivity {

	/**
	 * Handler message codes; the literal 202 is also used as a message code, for the case that
	 * opens LoginActivity.
	 */
	private static final int ORDER_SUCCESS = 2100141;
	private static final int ORDER_FAILS = 2100142;
	private static final int PAY_SUCCESS = 2100143;
	private static final int NETWORK_CONNECTION_FAILS = 2100103;
	/**
	 * Bundle keys copied into the create-order request, each sent as a quoted string.
	 */
	private static final String[] KEYS = { "phone", "effType", "mobileBureau", "provinceCode", "cityCode",
			"prdId", "prdNo", "prdPrice", "prdName", "prdDesc" };

	private TextView mTextViewName, mTextViewPhone, mTextViewPrice, mTextViewStatus;
	private Button mButtonPay;
	private Bundle bundle;
	/**
	 * An empty value means the order does not exist yet; the handler fills it from the create
	 * reply.
	 */
	private String orderNo = "";
	private String tip = "";
	private JSONObject order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		mTextViewName = (TextView) findViewById(R.id.tv_pay_prdname);
		mTextViewPhone = (TextView) findViewById(R.id.tv_pay_phone);
		mTextViewPrice = (TextView) findViewById(R.id.tv_pay_price);
		mTextViewStatus = (TextView) findViewById(R.id.tv_pay_status);
		mButtonPay = (Button) findViewById(R.id.btn_pay);
		((ImageButton) findViewById(R.id.ibu_pay_btnback)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mButtonPay.setText("支付");
		// The button stays disabled until the order has loaded, so pay cannot run while order is
		// still null.
		mButtonPay.setEnabled(false);
		mButtonPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay();
			}
		});
		bundle = getIntent().getExtras();
		// A missing orderNO extra counts as a new order.
		orderNo = bundle.getString("orderNO", "");
		loadOrder();
	}

	/** New order: IBU_CREATEORDER with the package extras; else IBU_GETORDERDETAIL {orderNo}. */
	private void loadOrder() {
		// Example: a new order sends {"phone":"…",…,"prdCount":"1"}, with prdCount defaulting to
		// 1; an existing one sends {"orderNo":"…"}.
		final StringBuffer sb = new StringBuffer("{");
		if (orderNo.equals("")) {
			for (String key : KEYS) {
				// JSONObject.quote escapes quotes and control characters, so the extra values
				// cannot break the JSON body.
				sb.append(JSONObject.quote(key) + ":" + JSONObject.quote(String.valueOf(bundle.getString(key, ""))) + ",");
			}
			sb.append("\"prdCount\":\"" + bundle.getInt("prdCount", 1) + "\"");
		} else {
			sb.append("\"orderNo\":" + JSONObject.quote(orderNo));
		}
		sb.append("}");
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(orderNo.equals("") ? Config.IBU_CREATEORDER : Config.IBU_GETORDERDETAIL,
							sb.toString(), Config.USERNAME, 1002);
					JSONObject jo = JsonUtils.getObject(res);
					String code = jo.getString("code");
					// tip is saved whatever the code is, so the failure and login cases in the
					// handler can show the server's message.
					tip = jo.optString("tip");
					if ("100".equals(code)) {
						order = jo;
						message.what = ORDER_SUCCESS;
					} else if ("202".equals(code) || "505".equals(code)) {
						// Codes 202 and 505 both lead to the handler's login case.
						message.what = 202;
					} else {
						message.what = ORDER_FAILS;
					}
				} catch (java.net.ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					message.what = ORDER_FAILS;
				}
				// The views are changed only on the main thread, through mHandler.
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Uses the reply's field and falls back to the intent extra; e.g. an empty prdName in the
	 * reply shows the name passed in by the caller.
	 */
	private String value(String key) {
		String v = order.optString(key, "");
		return v.length() > 0 ? v : String.valueOf(bundle.getString(key, ""));
	}

	/** The payment service answers whether the order was paid; a paid order's state goes to the server. */
	private void pay() {
		// The price sent is the same value(...) shown in the price view.
		if (PayStandIn.pay(orderNo, value("prdPrice"))) {
			new Thread(new Runnable() {
				public void run() {
					try {
						NetUtil.NewHttpPost(Config.IBU_UPDATEORDERSTATUS,
								"{\"orderNo\":" + JSONObject.quote(orderNo) + ",\"state\":\"1\"}", Config.USERNAME, 1002);
					} catch (Exception e) {
						System.out.println("" + e.getMessage());
					}
					// PAY_SUCCESS is sent whether or not the status update succeeded.
					mHandler.sendEmptyMessage(PAY_SUCCESS);
				}
			}).start();
		} else {
			mTextViewStatus.setText("未支付");
			Toast.makeText(this, "支付未完成，订单未支付", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("orderNO", orderNo);
			setResult(RESULT_CANCELED, intent);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ORDER_SUCCESS:
				if (orderNo.equals("")) {
					// A newly created order takes its number from the reply; pay and the returned
					// intent then use that number.
					orderNo = order.optString("orderNo");
				}
				mTextViewName.setText(value("prdName"));
				mTextViewPhone.setText(value("phone"));
				mTextViewPrice.setText("￥" + value("prdPrice") + "元");
				mTextViewStatus.setText("未支付");
				mButtonPay.setEnabled(true);
				break;
			case PAY_SUCCESS:
				mTextViewStatus.setText("处理中");
				Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("orderNO", orderNo);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case NETWORK_CONNECTION_FAILS:
				Toast.makeText(WXPayEntryActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(WXPayEntryActivity.this, tip, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(WXPayEntryActivity.this, LoginActivity.class));
				finish();
				break;
			default:
				Toast.makeText(WXPayEntryActivity.this, tip.length() > 0 ? tip : "订单提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
