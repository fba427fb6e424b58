/*
 * Shows a paged product list that loads each page over HTTP on a background thread and applies the
 * results on the main thread. getGoodsList posts a name query taken from the text field, and
 * getSearchGoodsList posts criteria returned by GoodsSearchActivity; isSearch chooses which of the
 * two pull refreshes call. Each worker parses the JSON reply, posts its list changes through
 * myHandler, and then sends one Message whose what code myHandler turns into closing the progress
 * dialog, a toast, a jump to LoginActivity, or reflushUI. currentpage and totalpage come from the
 * server reply and decide whether a pull-up loads another page.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.GoodsAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.download.HttpThreadFactory;
import com.garratia.ibu.model.Goods;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,HandleObserver {

	private ImageView gohome;
	private ImageView rightImage = null;// 查询
	private TextView topTextView = null;
	private ListView listView = null;
	private PullToRefreshView mPullToRefreshView;
	private GoodsAdapter goodsAdapter = null;
	ArrayList<Goods> goodses = null;
	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	private EditText choose;
	private boolean isSearch = false;
	private int currentpage = 1;
	private int totalpage;
	private String map;
	private String[] searchwordId;
	private String[] searchwordTypeName;
	String searchresult = "";
	private GarratiaProgressDialog pbDialog;
	
	
	public static final int GET_GOODS_LIST = 1001;
	public static final int GET_GOODS_LIST_SUCCESS = 100101;
	public static final int GET_GOODS_LIST_FAILED = 100102;
	public static final int GET_GOODS_SEARCHLIST = 1002;
	public static final int GET_GOODS_SEARCHLIST_SUCCESS = 100201;
	public static final int GET_GOODS_SEARCHLIST_FAILED = 100202;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	
	public static final int DOWNLOAD_ICON = 1000;
	
	/**
	 * Created on the main thread, so every case runs there; each what code comes from the single
	 * sendMessage at the end of a worker. Codes -1 and 505 send the user to LoginActivity and
	 * finish this screen; the other cases close the dialog and then either toast or redraw.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				closeProgressDialog();				
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(GoodsListActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// -2 comes from server code 106 and is handled exactly like a success: the list is
			// redrawn from whatever goodses holds.
			case -2:
				closeProgressDialog();				
				reflushUI();
				break;
			case -3:
				closeProgressDialog();			
					// A parameter error only redirects to login when no user name is set; with a
					// user name it just shows a toast.
					if ((Config.USERNAME != null&& !Config.USERNAME.trim().equals(""))){
						Toast
						.makeText(
								getApplication(),
								R.string.get_list_pramater_error,
								Toast.LENGTH_SHORT).show();
					} else {
						closeProgressDialog();
						Intent intent1 = new Intent();
						intent1.setClass(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent1);
						finish();
					}
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;

			case GET_GOODS_LIST_SUCCESS:
				closeProgressDialog();				
				reflushUI();
				break;
			case GET_GOODS_LIST_FAILED:
				closeProgressDialog();				
				reflushUI();
				break;
			case GET_GOODS_SEARCHLIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_GOODS_SEARCHLIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			}
		}
	};

	/**
	 * With a null Config.USERNAME nothing is laid out and no listeners or requests are set up, so
	 * the screen stays blank.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Config.USERNAME != null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);
		rightImage = (ImageView) findViewById(R.id.rightImage);
		newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) findViewById(R.id.newsearch);
		choose = (EditText) findViewById(R.id.choose);
	}

	public void initData() {
		newsearchlayout.setVisibility(View.VISIBLE);
		choose.setHint("请输入商品名称");
		// The name search clears isSearch so later pull refreshes go back to getGoodsList, shows
		// the footer again in case a short list hid it, and reloads page 1 as a refresh that
		// replaces the list.
		newsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
				isSearch = false;
				mPullToRefreshView.isFootViewShow(true);
				getGoodsList(1,true);
			}
		});
		topTextView.setText(R.string.goodsinfo);
		gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rightImage.setBackgroundResource(R.xml.search_selector);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsListActivity.this,
						GoodsSearchActivity.class);
				// 传递参数
				Bundle bundle = new Bundle();
				bundle.putStringArray("searchwordTypeName", searchwordTypeName);
				bundle.putStringArray("searchwordId", searchwordId);
				intent.putExtras(bundle);
				// Request code 101 must match the case in onActivityResult. Both type arrays are
				// still null until a first successful list reply fills them; GoodsSearchActivity
				// swaps null for empty arrays.
				startActivityForResult(intent, 101);// 退出后刷新
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// goodses must exist before getGoodsList starts, because the worker's posted updates write
		// into it. The adapter wraps this same list, so the additions appear after
		// notifyDataSetChanged.
		goodses = new ArrayList<Goods>();
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// The request starts before goodsAdapter is created below, but the worker's posted
		// runnables run on the main thread only after initData returns, so the adapter exists by
		// then.
		getGoodsList(currentpage,true);
		
		goodsAdapter = new GoodsAdapter(this, R.layout.layout_goodslist_item,goodses);
		listView.setAdapter(goodsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes goodses directly because the adapter shows that same list.
				bundle.putString("id", goodses.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
	}

	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// The JSON is built by hand, so the field text goes through MyTools.stringtoJson before
		// being put between quotes; typing " tea " sends {"q":"tea"}.
		sb.append("\"q\":" + "\"" + MyTools.stringtoJson(choose.getText().toString().trim()) + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 根据上面发送过去的请求码来区别
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK 是 Activity 中的常量，值为 -1
		if (resultCode == RESULT_OK) { // 一般情况下需要验证请求类型，所以使用switch
			// Leaving the search page by back or the home icon sets no result, so resultCode is
			// RESULT_CANCELED and the list stays as it was.
			Bundle bundle = data.getExtras(); // data为搜索页回传的Intent
			switch (requestCode) {
			case 101: // 搜索页返回的搜索条件
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// The search page's query button always puts a JSON object string under this
					// key, so the length is above zero for any result it sends.
					if (searchresult.length() > 0) {
						// Until the next name search, pull refreshes use the search endpoint with
						// searchresult. The list is cleared before the request.
						isSearch = true;
						goodses.removeAll(goodses);
						mPullToRefreshView.isFootViewShow(true);
						// getSearchGoodsList opens its own progress dialog, so none is opened
						// here.
						getSearchGoodsList(searchresult, 1,true);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * map is a field set on the caller's thread and read by the worker. For page 2 it reads
	 * "data=<{...} URL-encoded>&username=U&currentpage=2".
	 */
	public void getGoodsList(final int currentpages,final boolean refresh) {
		map = "data=" + NetUtil.encode(getData());
		map += ("&username=" + Config.USERNAME);
		map += ("&currentpage=" + String.valueOf(currentpages));

		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// Blocks this worker thread until the reply arrives; an empty string counts as
					// a failure.
					String res = NetUtil.HttpPost(Config.GET_GOODS_LIST_URL, map,GET_GOODS_LIST);
					if (!"".equals(res)) {						
						JSONObject json = null;												
						try {
							json = JsonUtils.getObject(res);
							// If parsing fails, code stays "" and the chain below ends in
							// GET_GOODS_LIST_FAILED.
							code = json.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// The clear is posted before the page append further down, and the main
						// thread runs posts in order, so a refresh always empties the list before
						// the new page is added.
						if(refresh){
							myHandler.post(new Runnable() {
								public void run() {
									goodses.removeAll(goodses);
									goodsAdapter.notifyDataSetChanged();
								}
							});
						}
						if ("100".equals(code)){
							message.what = GET_GOODS_LIST_SUCCESS;
							
							// A missing key or a non-numeric value throws here; the catch-all
							// below overwrites the success code with GET_GOODS_LIST_FAILED.
							totalpage = Integer.parseInt(json.getString("totalpage"));
							currentpage = Integer.parseInt(json.getString("currentpage"));
							Goods goods = null;
							JSONArray items = json.getJSONArray("items");
							final ArrayList<Goods> page = new ArrayList<Goods>();
							for(int i = 0;i<items.length();i++){
								JSONObject jsonGoods = (JSONObject)items.get(i);	
								goods = new Goods();
								goods.setId(jsonGoods.getString("id"));
								goods.setName(jsonGoods.getString("productName"));
								goods.setPrice(jsonGoods.getString("price"));
								goods.setAmount(jsonGoods.getString("stock"));
								page.add(goods);
							}
							// The page goes into goodses on the main thread, where the adapter reads it.
							myHandler.post(new Runnable() {
								public void run() {
									goodses.addAll(page);
									goodsAdapter.notifyDataSetChanged();
									// This checks the whole accumulated list, not just the page just
									// fetched. Under 10 items hides the footer, which disables pull-up.
									// Only a new search shows it again.
									if(goodses.size()<10){
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});

							// productType feeds the search page's type spinner. It is read after
							// the page post is queued, so a reply without it still shows its items
							// but reports GET_GOODS_LIST_FAILED.
							JSONArray types = json.getJSONArray("productType");
							searchwordId = new String[types.length()];
							searchwordTypeName = new String[types.length()];
							for(int i = 0;i<types.length();i++){
								JSONObject jsonType = (JSONObject)types.get(i);	
								searchwordId[i] = jsonType.getString("typeId");
								searchwordTypeName[i] = jsonType.getString("typeName");
							}							
						} else if ("101".equals(code)) {
							// Server codes map to handler codes: 101 to -3, 106 to -2, 202 to -1,
							// 505 to 505, and any other code to the failed code.
							message.what = -3;// 参数错误
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;// 超时
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GoodsListActivity.GET_GOODS_LIST_FAILED;
						}
					} else {
						message.what = GET_GOODS_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_GOODS_LIST_FAILED;
				}
				// One message per request, sent after any posted list update on the same handler
				// queue, so reflushUI sees the updated list.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Shows its own progress dialog, so callers must not open one. key is already JSON text and is
	 * sent URL-encoded.
	 */
	public void getSearchGoodsList(final String key,final int currentpages,final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// The parameters come in a different order from getGoodsList, with data last:
		// "username=U&currentpage=1&data=<encoded key>".
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		map += "&data=" + NetUtil.encode(key);
				
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SEARCH_GOODS_URL,map,GET_GOODS_SEARCHLIST);
					if (!"".equals(res)) {
						JSONObject json = null;
						try {
							json = JsonUtils.getObject(res);
							code = json.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Same code mapping as getGoodsList, but a refresh clears the list only
						// inside the success post.
						if ("100".equals(code)) {
							message.what = GET_GOODS_SEARCHLIST_SUCCESS;
							
							totalpage = Integer.parseInt(json.getString("totalpage"));
							currentpage = Integer.parseInt(json.getString("currentpage"));
							Goods goods;
							
							JSONArray items = json.getJSONArray("items");
							final ArrayList<Goods> page = new ArrayList<Goods>();
							for(int i = 0;i<items.length();i++){
								JSONObject jsonGoods = (JSONObject)items.get(i);	
								goods = new Goods();
								goods.setId(jsonGoods.getString("id"));
								goods.setName(jsonGoods.getString("productName"));
								goods.setPrice(jsonGoods.getString("price"));
								goods.setAmount(jsonGoods.getString("stock"));
								page.add(goods);
							}
							// The page goes into goodses on the main thread, where the adapter reads it.
							myHandler.post(new Runnable() {
								public void run() {
									// A refresh replaces the whole list; a next page is appended.
									// Unlike getGoodsList, error codes leave the list as it was.
									if(refresh)goodses.removeAll(goodses);
									goodses.addAll(page);
									goodsAdapter.notifyDataSetChanged();
									if(goodses.size()<10){
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});

						} else if ("101".equals(code)) {
							message.what = -3;

						} else if ("106".equals(code)) {
							message.what = -2;

						} else if ("202".equals(code)) {
							message.what = -1;

						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_GOODS_SEARCHLIST_FAILED;
						}
					} else {
						message.what = GET_GOODS_SEARCHLIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = NETWORK_CONNECTION_FAILS;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Run from myHandler after every reply. An empty list swaps in the no-data background;
	 * otherwise the list redraws and icons are requested for all current items.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		if (goodses.size() > 0) {
			goodsAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
			downLoadIcon();
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	/**
	 * Each item's icon is cached as GOODS_ICON_DOWNLOADPATH + "<USERNAME>_<id>"; for user u1 and
	 * id 42 the check is for u1_42. Only items with no such file are requested, and this activity
	 * is passed as the observer, whose handleEvent does nothing.
	 */
	public void downLoadIcon() {
		String fileUrl;
		String fileName;
		String savePath;
		for (int i = 0; i < goodses.size(); i++) {
			fileUrl = Config.GET_GOODS_ICON_URL + "?username="
					+ Config.USERNAME + "&id=" + goodses.get(i).getId();
			fileName = Config.USERNAME + "_" + goodses.get(i).getId();
			savePath = Config.GOODS_ICON_DOWNLOADPATH + fileName;
			File file = new File(savePath);
			if (!file.exists()) {
				Log.e("RequestIcon-->", fileUrl);
				HttpThreadFactory.getInstance(this).downloadSmallFile(this,
						fileUrl, Config.GOODS_ICON_DOWNLOADPATH, fileName,
						"jpg", this, DOWNLOAD_ICON);
			}
		}
	}
	
	@Override
	public void onPause() {
		// After this pbDialog is null, so a reply arriving later finds no dialog to close.
		closeProgressDialog();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void showProgressDialog(String title, String message) {
		// Each call makes a new dialog and overwrites pbDialog, so when two are open at once only
		// the latest can be dismissed through closeProgressDialog.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The checks make repeated calls harmless, since several paths close the dialog for one
		// reply.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void handleEvent(int event, String text, int index) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always reloads page 1 as a refresh. Completion is signalled right away,
		// before the reply arrives.
		currentpage = 1;
		if(isSearch){
			getSearchGoodsList(searchresult, currentpage,true);
		}else{
			getGoodsList(currentpage,true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();	
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With totalpage 3 and currentpage 2, a pull-up appends page 3; at currentpage 3 it only
		// shows the last-page toast. currentpage advances only when a reply sets it from the
		// server.
		if(currentpage<totalpage){
			if(isSearch){
				getSearchGoodsList(searchresult, (currentpage+1),false);
			}else{
				getGoodsList((currentpage+1),false);
			}
			mPullToRefreshView.onFooterRefreshComplete();	
		}else{
			Toast.makeText(GoodsListActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();	
		}		
	}
}
