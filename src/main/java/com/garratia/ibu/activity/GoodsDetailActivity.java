/*
 * Shows the details of one product whose id arrives as the "id" intent extra. onCreate builds the
 * screen only when Config.USERNAME is non-null, then initView binds the widgets and an adapter
 * over listItem, and initData starts getGoodsData. getGoodsData posts the username and id from a
 * background thread, parses the reply into the shared goodsItem map and a list of role and
 * discount rows, and sends one Message whose what code picks a branch in myHandler. myHandler runs
 * on the main thread, closes the progress dialog, and then fills the views through reflushUI,
 * shows a toast, or opens the login screen.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity{
	private TextView goodsId,goodsName,goodsType,goodsDesc,goodsPrice,goodsStock,goodsStyle,goodsProvider,commissionratio,costprice;
	private ImageView goodsImage = null;
	private TextView topTextView,goodsProducer = null;
	/**
	 * Message codes sent from the worker thread to myHandler; the handler also reacts to the
	 * literal codes 505, -1, -2 and -3.
	 */
	public static final int GET_GOODS_DETAIL = 1001;
	public static final int GET_GOODS_DETAIL_SUCCESS = 100101;
	public static final int GET_GOODS_DETAIL_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	private ImageView gohome;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Written by the worker thread before it sends its message and read by reflushUI on the main
	 * thread after the message arrives.
	 */
	public HashMap<String, String> goodsItem;
	        private MyListView listView = null;
	        /**
	         * Backing list of listItemAdapter; rows are appended to it in place, so the adapter
	         * sees them without being rebuilt.
	         */
	        ArrayList<HashMap<String, String>>listItem;
	    	SimpleAdapter listItemAdapter = null;
	    	/**
	    	 * Request body built in getGoodsData and read by the worker thread it starts.
	    	 */
	    	String map;
	/**
	 * Used both as the request id and in the cached image path in reflushUI.
	 */
	String goodId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no username, no layout is set and no request is made.
		if(Config.USERNAME != null){
			// Android requires window features to be requested before setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.goodsdetail);
			initView();
			initData();
			

		}
	}
	/**
	 * 初始化控件
	 */
	public void initView(){
		gohome = (ImageView)this.findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		goodsImage = (ImageView)this.findViewById(R.id.goodsImage);
		goodsId = (TextView)this.findViewById(R.id.goodsIdValue);
		goodsName = (TextView)this.findViewById(R.id.goodsNameValue);
		goodsType = (TextView)this.findViewById(R.id.goodsTypeValue);
		goodsDesc = (TextView)this.findViewById(R.id.goodsDescValue);
		goodsPrice = (TextView)this.findViewById(R.id.goodsPriceValue);
		goodsStock = (TextView)this.findViewById(R.id.goodsStockValue);
		goodsStyle = (TextView)this.findViewById(R.id.goodsStyleValue);
		goodsProvider = (TextView)this.findViewById(R.id.goodsProviderValue);
		goodsProducer = (TextView)this.findViewById(R.id.goodsProducerValue);
		costprice = (TextView)this.findViewById(R.id.costprice);
		commissionratio = (TextView)this.findViewById(R.id.commissionratio);
		listView = (MyListView)this.findViewById(R.id.listView);
		listItem = new ArrayList<HashMap<String, String>>();
		// Each row's "discount" and "roleman" values go into the discount and authority TextViews
		// of the row layout.
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.layout_list_item20,
                new String[] {"discount", "roleman"}, new int[] {
                        R.id.discount,R.id.authority}); 
		listView.setAdapter(listItemAdapter);
		listView.setDivider(null);

	}
	/***
	 * 初始化数据
	 */
	public void initData(){
		topTextView.setText(R.string.goodsidetail);
		gohome.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				GoodsDetailActivity.this.finish();
				
			}
		});
		Bundle bundle = GoodsDetailActivity.this.getIntent().getExtras();
		if(bundle != null){
			goodId = bundle.getString("id");
			// Without a non-empty "id" extra, no request or dialog starts and the fields keep
			// their layout defaults.
			if(goodId != null && !"".equals(goodId)){
				getGoodsData(goodId);
			}
		}
		
	}
	public Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
	    	switch(msg.what){
	    	case GET_GOODS_DETAIL_SUCCESS:
	    		GoodsDetailActivity.this.closeProgressDialog();
	    		if(msg.obj != null){
	    			// On success the worker always sets obj to its rows list, which may be empty
	    			// when "rolelist" is missing or malformed.
	    			listItem.addAll((ArrayList<HashMap<String, String>>) msg.obj);
	    		}
	    		reflushUI();
	    		break;
	    	case GET_GOODS_DETAIL_FAILED:
	    		
	    		GoodsDetailActivity.this.closeProgressDialog();
	    		Toast.makeText(GoodsDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
	    				;break;
			// getGoodsData never sends this code; the branch opens the login screen like -1, but
			// with a different toast.
			case 505:
				GoodsDetailActivity.this.closeProgressDialog();
				  Toast.makeText(GoodsDetailActivity.this.getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show(); 
				  Intent intent = new Intent();
                  intent.setClass(GoodsDetailActivity.this.getApplicationContext(),LoginActivity.class);
                  GoodsDetailActivity.this.startActivity(intent);
                  GoodsDetailActivity.this.finish();
                  break;
	    	// Sent when the server replies with code "202"; this screen is finished after the
	    	// login screen opens.
	    	case -1:
				GoodsDetailActivity.this.closeProgressDialog();
			    Toast.makeText(GoodsDetailActivity.this.getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
			    Intent i = new Intent();
			    i.setClass(GoodsDetailActivity.this, LoginActivity.class);
				GoodsDetailActivity.this.startActivity(i);
				GoodsDetailActivity.this.finish();
				break;
			// Sent for server code "106".
			case -2:
				GoodsDetailActivity.this.closeProgressDialog();
	    		Toast.makeText(GoodsDetailActivity.this.getApplication(), R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
	    		break;
	    	case -3:
	    		GoodsDetailActivity.this.closeProgressDialog();
	    		// Sent for server code "101": with no username set, the user goes straight to
	    		// login without a toast; otherwise a parameter error is shown.
	    		if(!(Config.USERNAME != null && !Config.USERNAME.trim().equals(""))){
	    			GoodsDetailActivity.this.closeProgressDialog();
				    Intent intent00 = new Intent();
				    intent00.setClass(GoodsDetailActivity.this.getApplicationContext(),LoginActivity.class);
				    GoodsDetailActivity.this.startActivity(intent00);
					GoodsDetailActivity.this.finish();
	    			
	    		}else{
	    			Toast.makeText(GoodsDetailActivity.this.getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    	case NETWORK_CONNECTION_FAILS:
	    		GoodsDetailActivity.this.closeProgressDialog();
	    		Toast.makeText(GoodsDetailActivity.this.getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
	    		break;
	    	case HTTP_TIMEOUT:
	    		GoodsDetailActivity.this.closeProgressDialog();
	    		Toast.makeText(GoodsDetailActivity.this.getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
	    		break;
	    	}
		}
	};
	
	public  void getGoodsData(final String id){
		this.showProgressDialog(GoodsDetailActivity.this.getResources().getText(R.string.string_tip).toString(),
				GoodsDetailActivity.this.getResources().getText(R.string.waiting_tip).toString());
		// For example, username "alice" and id "42" give "username=alice&id=42".
		map = "";
		map = map + "username="+Config.USERNAME;
		map = map+"&id="+id;
		new Thread(new Runnable(){
			@Override
			public void run(){
				String result= "";
					String code = "";
					Message msg = new Message();
			try{
				result= NetUtil.HttpPost(Config.GET_GOODS_INFO_URL,map,Integer.valueOf(1001));
				// An empty reply counts as failure without any parsing.
				if("".equals(result)){
					msg.what = GET_GOODS_DETAIL_FAILED;
				} else{
					JSONObject object = null;
					try{
						object = JsonUtils.getObject(result);
						// If parsing fails, code stays "" and falls through to
						// GET_GOODS_DETAIL_FAILED below.
						code = object.getString("code");
					} catch(JSONException ne){
						System.out.println(""+ne.getMessage());
					}
					// Server code mapping: "100" success, "101" to -3, "106" to -2, "202" to -1,
					// anything else to failure.
					if(!"100".equals(code)){
						if("101".equals(code)){
							msg.what = -3;
						} else if("106".equals(code)){
							msg.what = -2;
						}
						else if("202".equals(code)) {
				            msg.what = -1;
				        } else {
							msg.what = GET_GOODS_DETAIL_FAILED;
						}
					} else{
						msg.what = GET_GOODS_DETAIL_SUCCESS;
						// Any missing key throws JSONException, which the outer catch turns into
						// GET_GOODS_DETAIL_FAILED, replacing the success code set above.
						goodsItem = new HashMap<String, String>();
						goodsItem.put("typeName",object.getString("typeName"));
						goodsItem.put("downloadImage",object.getString("downloadImage"));
						goodsItem.put("productCode",object.getString("productCode"));
						goodsItem.put("manufacturer",object.getString("manufacturer"));
						goodsItem.put("productStock",object.getString("productStock"));
						goodsItem.put("description",object.getString("description"));
						goodsItem.put("specificationModel",object.getString("specificationModel"));
						goodsItem.put("unitPrice",object.getString("unitPrice"));
						goodsItem.put("productName",object.getString("productName"));
						goodsItem.put("supplier",object.getString("supplier"));
						goodsItem.put("costprice",object.getString("costprice"));
						goodsItem.put("commissionratio",object.getString("commissionratio"));
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						// obj is set before the rows are filled; the list is filled in place, so
						// rows parsed before an error in "rolelist" still reach the handler.
						msg.obj = rows;
						try{
							
							JSONArray roles = object.getJSONArray("rolelist");
							for(int i=0;i<roles.length();i++){
								 JSONObject tmp=(JSONObject) roles.get(i);
								 
						         HashMap<String, String> map = new HashMap<String, String>();
						         // A discount of "15" is shown as "15   %".
						         map.put("discount",tmp.getString("discount")+"   %");
						         map.put("roleman",tmp.getString("roleman"));
						         rows.add(map);	
								}
						}catch(Exception e){
							}
					}
				}
			}catch(SocketTimeoutException tout){
				// Timeouts and refused connections get their own toasts; any other exception
				// counts as a plain failure.
				msg.what = HTTP_TIMEOUT;
			}catch(ConnectException ce){
				msg.what = NETWORK_CONNECTION_FAILS;
			}catch(Exception e){
				System.out.println(""+e.getMessage());
				msg.what = GET_GOODS_DETAIL_FAILED;
			}
			// Reached once on every path, so the handler always gets a message and can close the
			// dialog.
			GoodsDetailActivity.this.myHandler.sendMessage(msg);
		}
		}).start();
	} 
	/**
	 * Runs only from myHandler after a success message, when goodsItem has been filled by the
	 * worker.
	 */
	private  synchronized void reflushUI(){
		Log.e("reflushUI", "reflushUI");
		if(!goodsItem.isEmpty()){
			// The image is read from a file named after the user and product, for example
			// "/sdcard/ibu/goods/alice_42.jpg".
			Bitmap bmpTemp =FileUtil.getBitmapForPath(this, "/sdcard/ibu/goods/"+Config.USERNAME+"_"+goodId+".jpg");
			goodsImage.setImageBitmap(bmpTemp);
			goodsId.setText(goodsItem.get("productCode"));
			goodsName.setText(goodsItem.get("productName"));
			goodsType.setText(goodsItem.get("specificationModel"));
			goodsDesc.setText(goodsItem.get("description"));
			goodsPrice.setText(goodsItem.get("unitPrice"));
			goodsStock.setText(goodsItem.get("productStock"));
			goodsStyle.setText(goodsItem.get("typeName"));
			goodsProvider.setText(goodsItem.get("supplier"));
			goodsProducer.setText(goodsItem.get("manufacturer"));
			String commssion =  goodsItem.get("commissionratio");
			// An empty ratio stays empty; otherwise a percent sign is added, so "5" shows as "5%".
			if("".equals(commssion)){
				commssion ="";
			}else{
				commssion = commssion+"%";
			}
			commissionratio.setText(commssion);
			costprice.setText(goodsItem.get("costprice"));
			// The adapter is only notified when the rows list has entries.
			if(listItem.size()>0){
				listItemAdapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
		} else{
			Toast.makeText(this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 生命周期暂停
	 *
	 */
	@Override
	public void onPause(){
		// A result that arrives after this still calls closeProgressDialog, which does nothing
		// once pbDialog is null.
		this.closeProgressDialog();
		super.onPause();
	}
	/**
	 * 手机的返回按键绑定
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes the screen and consumes the key; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/***
	 * 显示进度条
	 * @param title
	 * @param msg
	 */
	protected void showProgressDialog(String title,String msg){
		// Each call makes a new dialog and replaces the previous reference.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(msg);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The back key can cancel the dialog, but a touch outside it cannot.
		pbDialog.setCancelable(true);
	}
	/***
	 * 关闭进度条
	 */
	protected void closeProgressDialog(){
		// The null and isShowing check make repeated closes harmless, as the handler, onPause and
		// the -3 branch may all call this.
		if(pbDialog != null && pbDialog.isShowing()){
			 pbDialog.dismiss();
			 pbDialog = null;
		}
	}
}
