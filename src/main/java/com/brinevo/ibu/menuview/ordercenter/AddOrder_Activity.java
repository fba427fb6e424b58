/*
 * Builds a new order from products chosen on another screen and posts it to the server. The
 * chooser's result replaces eight parallel string lists, and MyAdapter draws one row per chosen
 * name from them. Each row computes its line total from the typed quantity and the price, and
 * every edit re-sums all visible rows into the total field. Saving pairs each visible row's
 * quantity by index with the stored ids, names, prices and company ids, wraps the rows through
 * getData, and posts them on a background thread. The reply goes through a shared field to the
 * handler, which runs on the main thread.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.MyListView;
import com.brinevo.ibu.model.AddOrder_SaveToUpModel;
import com.brinevo.ibu.model.Regist_V3_5_Response_Model;
import com.brinevo.ibu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 订单添加界面
 */

public class AddOrder_Activity extends AppCompatActivity implements View.OnClickListener {
	// 返回按钮
	private ImageButton ib_back;
	// 订单标题
	private TextView tv_title;
	/**
	 * Created in onCreate and used both to build the request JSON and to parse the server reply.
	 */
	private Gson gson;
	private String toJson = "";
	/**
	 * Written by the background thread in saveToUpData before message 200 is sent, so the handler
	 * reads a reply that is already stored.
	 */
	private String requestRes;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * setResult and finish run on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 200:
					// The activity closes with RESULT_OK only when the reply's parsed code is "100".
					// Any other response leaves the screen open with no message.
					if (!TextUtils.isEmpty(requestRes) && "100".equals(gson.fromJson(requestRes, Regist_V3_5_Response_Model.class).code)) {
						Intent intent = new Intent();
						intent.setClass(AddOrder_Activity.this, IBUMainActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Reassigned for each row while saving; only its serialized text is kept in toJson.
	 */
	private AddOrder_SaveToUpModel aostum;
	private RelativeLayout relativeLayout;
	// 订单添加按钮
	private TextView addgoods;
	// 保存按钮
	private Button ib_save;

	private MyListView listView;

	/**
	 * counts and mm are scratch references that loops over list rows reassign; they carry nothing
	 * between calls.
	 */
	private MyEditText totalmoney, title, mm, counts;

	// 商品描述等信息
	private EditText prodescribe;
	/**
	 * The goods lists are parallel: index i in each describes the same chosen product, and both
	 * the adapter and the save loop depend on that alignment.
	 */
	private ArrayList<String> goodsIds = new ArrayList<String>();
	// 销售的商品的单价
	private ArrayList<String> goodsPrices = new ArrayList<String>();
	// 销售的商品名字
	private ArrayList<String> goodsNames = new ArrayList<String>();
	// 销售的商品成本价
	private ArrayList<String> goodsCostPrices = new ArrayList<String>();
	// 销售的商品库存量
	private ArrayList<String> goodsStcok = new ArrayList<String>();
	// 提成
	private ArrayList<String> goodsCommissionratios = new ArrayList<String>();

	private ArrayList<String> productId = new ArrayList<String>();
	private ArrayList<String> companyId = new ArrayList<String>();

	/**
	 * 初始化activity
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks views up, and gson must exist before any
		// click can serialize data.
		setContentView(R.layout.activity_addorder);
		gson = new Gson();
		initView();
		initAction();
	}

	/**
	 * 初始化响应事件，如点击事件
	 */
	private void initAction() {
		ib_back.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		addgoods.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.addgoods:
				// 点击添加产品
				Intent intent = new Intent();
				intent.setClass(AddOrder_Activity.this, ChooseOrderProductList_Activity.class);
				Bundle bundle = new Bundle();
				// 传入商品列表的接口的商品类型的参数
				bundle.putString("flag", "saleDataEntry");
				bundle.putStringArrayList("goodsIds", goodsIds);
				bundle.putStringArrayList("goodsPrices", goodsPrices);
				bundle.putStringArrayList("goodsNames", goodsNames);
				bundle.putStringArrayList("goodsCostPrices", goodsCostPrices);
				bundle.putStringArrayList("goodsCommissionratios", goodsCommissionratios);
				bundle.putStringArrayList("goodsStcok", goodsStcok);
				bundle.putStringArrayList("productId", productId);
				bundle.putStringArrayList("companyId", companyId);

				intent.putExtras(bundle);
				// 2000 is the request code that onActivityResult matches.
				startActivityForResult(intent, 2000);
				break;
			case R.id.ibu_order_btnback:
				// 返回按钮
				ExitDialogFragment ef= new ExitDialogFragment();
				ef.show(getFragmentManager(), "tdf");
				break;
			case R.id.ibu_order_my:
				// 保存订单
				if (TextUtils.isEmpty(addgoods.getText().toString().trim())) {
					ToastUtils.show(AddOrder_Activity.this, "请选择商品", 0);
				} else {
					// 每次保存都重新拼接商品数据
					toJson = "";
					// Only rows currently attached as children are read, and row i is paired with
					// index i of the lists. With two rows the result is {...},{...}, because only
					// the last row omits the comma.
					for (int i = 0; i < listView.getChildCount(); i++) {
						final int j = i;
						counts = (MyEditText) listView.getChildAt(i).findViewById(R.id.count);
						if (TextUtils.isEmpty(counts.getText().toString().trim())) {
							ToastUtils.show(AddOrder_Activity.this, "第" + (i + 1) + "个订单的数量不能为空", 0);
							return;
						} else {
							aostum = new AddOrder_SaveToUpModel();
							aostum.productId = goodsIds.get(i);
							aostum.productName = goodsNames.get(i);
							aostum.productNum = counts.getText().toString();
							aostum.unitPrice = goodsPrices.get(i);
							aostum.companyId = companyId.get(i);
							if (j + 1 == listView.getChildCount()) {
								toJson += gson.toJson(aostum);
							} else {
								toJson += gson.toJson(aostum) + ",";
							}

						}
					}
					// The brackets turn the comma-joined objects into a JSON array.
					String realjson = "[" + toJson + "]";
					String map = "";
					map += "username=" + Config.USERNAME;
					// The body has the form username=...&data={...}, the data value URL-encoded.
					map += "&data=" + NetUtil.encode(getData(realjson));
					// The POST runs on its own thread; this call returns at once.
					saveToUpData(map);
				}
				break;

			default:
				break;
		}
	}

	private void saveToUpData(final String maps) {
		new Thread() {

			@Override
			public void run() {
				try {
					// If the request throws, no message is sent and the screen stays unchanged.
					requestRes = NetUtil.HttpPost(Config.SAVEPRODUCTLIST, maps, 10012);
					Message message = Message.obtain();
					message.what = 200;
					handler.sendMessage(message);
					Log.i("TAGS", requestRes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 初始化view和activity相关控件
	 */
	private void initView() {
		// 点击被禁用的view
		relativeLayout = (RelativeLayout) findViewById(R.id.scopelayout);
		ib_back = (ImageButton) findViewById(R.id.ibu_order_btnback);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("新增订单");
		title = (MyEditText) findViewById(R.id.title);
		// getYMD gives year, month and day without zero padding.
		title.setText(getYMD() + "订单明细");
		MyEditText cliname = (MyEditText) findViewById(R.id.cliname);
		cliname.setText(Config.EMPLOYEECOMPANYNAME);
		ib_save = (Button) findViewById(R.id.ibu_order_my);

		addgoods = (TextView) findViewById(R.id.addgoods);

		// 用于显示商品数据的ListView
		listView = (MyListView) findViewById(R.id.goodslistView);

		totalmoney = (MyEditText) findViewById(R.id.totalmoney);

		prodescribe = (EditText) findViewById(R.id.prodescribe);

	}

	/**
	 * 结果回传函数，现在用来对从选择商品界面回传的商品数据进行解析
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// With RESULT_OK the chooser is expected to return an Intent, because data is
			// dereferenced here.
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				case 2000:
					if (bundle != null) {
						if (bundle != null) {
							goodsIds.clear();
							goodsNames.clear();
							goodsPrices.clear();
							goodsCostPrices.clear();
							goodsCommissionratios.clear();
							goodsStcok.clear();
							productId.clear();
							companyId.clear();

							// Each list reference is replaced by the returned one, so a key
							// missing from the bundle leaves that field null.
							goodsIds = bundle.getStringArrayList("goodsIds");
							goodsNames = bundle.getStringArrayList("goodsNames");
							goodsPrices = bundle.getStringArrayList("goodsPrices");
							goodsCostPrices = bundle.getStringArrayList("goodsCostPrices");
							goodsCommissionratios = bundle.getStringArrayList("goodsCommissionratios");
							goodsStcok = bundle.getStringArrayList("goodsStcok");
							productId = bundle.getStringArrayList("productId");
							companyId = bundle.getStringArrayList("companyId");

							String title = "";
							// The adapter is replaced only when ids, names and prices are all
							// present and nonempty; otherwise the list keeps its old adapter and
							// addgoods keeps its old text.
							if (goodsIds != null && goodsNames != null && goodsPrices != null && goodsIds.size() > 0
									&& goodsNames.size() > 0 && goodsPrices.size() > 0) {
								for (int i = 0; i < goodsNames.size(); i++) {
									// For example, names A and B give the label "A;B;".
									title += goodsNames.get(i) + ";";
								}
								addgoods.setText(title);
								// 为ListView设置数据
								MyAdapter adapter = new MyAdapter();
								// A new adapter is needed because the lists are now different
								// objects.
								listView.setAdapter(adapter);
							}
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 自定义的将数据放在listview的Adapter
	 *
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from goodsNames, so the price and stock lists must be at least
			// as long.
			return goodsNames.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsNames.get(position);
		}

		@Override
		public long getItemId(final int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh view is inflated on every call and convertView is ignored, so each row's
			// watcher stays bound to that row's own fields.
			View view = View.inflate(AddOrder_Activity.this, R.layout.layout_list_item13, null);

			MyEditText goodsname = (MyEditText) view.findViewById(R.id.goodsname);
			final MyEditText price = (MyEditText) view.findViewById(R.id.price);
			final MyEditText stock = (MyEditText) view.findViewById(R.id.stock);
			final MyEditText counts = (MyEditText) view.findViewById(R.id.count);
			final MyEditText totleprice = (MyEditText) view.findViewById(R.id.totleprice);

			goodsname.setText(goodsNames.get(position));
			price.setText(goodsPrices.get(position));
			stock.setText(goodsStcok.get(position));
			totleprice.setText("0.00");

			counts.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Clearing the quantity resets the line total to 0.00 before the re-sum below.
					if (TextUtils.isEmpty(s.toString())) {
						totleprice.setText("0.00");
					} else {
						// Only the exact text "0" is rejected; setting "1" fires this watcher
						// again and computes the total for one unit.
						if (s.toString().equals("0")) {
							ToastUtils.show(AddOrder_Activity.this, "输入的数量不能为0", 0);
							counts.setText("1");
						} else {
							// Any quantity above stock loses its last typed character. For
							// example, with stock 5, typing "50" is cut back to "5". That setText
							// fires the watcher again, which recomputes and re-sums, so this call
							// returns early.
							if (!(Double.parseDouble(s.toString()) <= Double.parseDouble(goodsStcok.get(position)))) {
								counts.setText(s.toString().substring(0, s.toString().length() - 1));
								ToastUtils.show(AddOrder_Activity.this, "输入的数量超过了库存量", 0);
								return;
							} else {
								// For example, quantity 3 at price 2.5 shows "7.5", the plain
								// double-to-string form with no fixed decimals.
								totleprice.setText(
										Double.parseDouble(s.toString()) * Double.parseDouble(price.getText().toString())
												+ "");
							}
						}

					}
					// The order total is rebuilt from the line-total field of every visible row,
					// not kept as a running sum.
					double totalmoneystring = 0;
					for (int i = 0; i < listView.getChildCount(); i++) {
						mm = (MyEditText) listView.getChildAt(i).findViewById(R.id.totleprice);
						totalmoneystring += Double.parseDouble(mm.getText().toString().trim());
					}
					totalmoney.setText(totalmoneystring + "");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					Log.i("TAGG", s.toString());
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			return view;
		}

	}

	@SuppressLint("ValidFragment")
	public static class ExitDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Confirming finishes the host activity without setting a result; cancelling only
			// closes the dialog.
			builder.setMessage("是否放弃编辑").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getActivity().finish();
					ExitDialogFragment.this.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Builds the order object around an already-serialized array. Each text field goes through
	 * gson.toJson, which quotes and escapes it, but value is inserted as is. Result:
	 * {"totalCount":"7.5","notes":"...","title":"...","projectProductList":[...]}.
	 */
	public String getData(String value) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");// 表头
		sb.append("\"totalCount\":" + gson.toJson(totalmoney.getText().toString()) + ",");
		sb.append("\"notes\":" + gson.toJson(prodescribe.getText().toString()) + ",");
		sb.append("\"title\":" + gson.toJson(title.getText().toString()) + ",");
		sb.append("\"projectProductList\":" + value);
		sb.append("}");// 表尾
		Log.e("test", "===================" + sb.toString());
		return sb.toString();
	}

	public String getYMD() {
		// Calendar months count from 0, hence the +1.
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH)
				+ "日";
	}
}
