/*
 * Shows a paged list of goods loaded from the server, with pull-down reload, pull-up paging, a
 * local name filter and a server search. Each request builds a form-encoded body in the shared map
 * field and runs the HTTP post on a new thread. That thread posts list changes to myHandler and
 * then sends it one result message, whose what value selects the UI reaction. Because the posts
 * and the message go to the same handler in that order, the list is already updated when reflushUI
 * notifies the adapter and starts icon downloads. The fields currentpage, totalpage and isSearch
 * decide what the pull-to-refresh callbacks request next.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.GoodsDetailActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.adapter.GoodsAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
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

public class GoodsListFragment extends Fragment implements HandleObserver, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Request identifiers passed as the last argument to NetUtil.HttpPost, one per endpoint.
	 */
	public static final int GET_GOODS_LIST = 1001;
	public static final int GET_GOODS_SEARCHLIST = 1002;
	/* 下载商品图标 */
	public static final int DOWNLOAD_ICON = 1000;
	/**
	 * Values for Message.what sent to myHandler. The server result codes 101, 106, 202 and 505 are
	 * sent as -3, -2, -1 and 505 instead.
	 */
	public static final int GET_GOODS_LIST_SUCCESS = 100101;
	public static final int GET_GOODS_LIST_FAILED = 100102;
	public static final int GET_GOODS_SEARCHLIST_SUCCESS = 100201;
	public static final int GET_GOODS_SEARCHLIST_FAILED = 100202;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	private PullToRefreshView mPullToRefreshView;
	private ImageView rightImage = null;
	private TextView topTextView = null;
	private ListView listView = null;
	private GarratiaProgressDialog pbDialog;
	private GoodsAdapter goodsAdapter = null;
	private LinearLayout llSearch;
	private Button btnSearch; // 点击搜索按钮显示搜索框

	/**
	 * Backing list handed to goodsAdapter. The worker threads never edit it directly but post
	 * their changes through myHandler.
	 */
	ArrayList<Goods> goodses = null;

	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	private EditText choose;
	/**
	 * Set once a result arrives under request code 101. From then on, header and footer refresh
	 * call the search endpoint instead of the plain list.
	 */
	private boolean isSearch = false;
	/**
	 * totalpage starts at 0 and currentpage at 1. Both are overwritten from each successful
	 * response, on the worker thread.
	 */
	private int totalpage, currentpage = 1;
	
    /**
     * Parallel arrays filled from the response's productType list. Index i of each holds the
     * typeId and typeName of the same entry.
     */
    private String[] searchwordId;
    private String[] searchwordTypeName;
    private ImageView gohome;
    
    /**
     * Request body under construction, shared by getGoodsList and getSearchGoodsList.
     */
    private String map;
    /**
     * Last search text, from either the search screen or the request code 101 result. Footer and
     * header refresh reuse it in search mode.
     */
    String searchresult = "";
	
    private static final int REQUESTCODE1 = 603;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Config.USERNAME == null) {
		}
	}

	/**
	 * The views must be looked up before initData, because initData attaches listeners to them and
	 * starts the first load.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_list, container, false);
		initView(v);
		initData(v);
		return v;
	}

	public void initView(View v) {
		gohome=(ImageView) v.findViewById(R.id.leftImage);
		topTextView = (TextView) v.findViewById(R.id.toptext);
		listView = (ListView) v.findViewById(R.id.listView);
		rightImage = (ImageView) v.findViewById(R.id.rightImage);
		newsearchlayout = (RelativeLayout) v.findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) v.findViewById(R.id.newsearch);
		choose = (EditText)v.findViewById(R.id.choose);
        llSearch = (LinearLayout) v.findViewById(R.id.ll_public_search);
        btnSearch = (Button) v.findViewById(R.id.btn_top_public_search);
	}

	/**
	 * Configures the header, the search field and the list, starts the first page load behind a
	 * progress dialog, and binds goodses to a new adapter.
	 */
	public void initData(View v) {
		listView.setVisibility(View.VISIBLE);
		listView.setBackgroundResource(R.drawable.background_icon);
		
		llSearch.setVisibility(View.VISIBLE);
		newsearchlayout.setVisibility(View.GONE);
		choose.setHint("请输入商品名称");
		// The inline search button hides the keyboard and reloads the current page. getData reads
		// the text in choose, so the typed name becomes the q value.
		newsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
				getGoodsList(currentpage, true);
			}
		});
		
		topTextView.setText(R.string.goodsinfo);
		gohome.setOnClickListener(new View.OnClickListener() {
           @Override
    	   public void onClick(View v) {
		       // Only an IBUMainActivity host can toggle its menu; with any other host the tap
		       // does nothing.
		       if(getActivity() instanceof IBUMainActivity){
		    	IBUMainActivity fca = (IBUMainActivity) getActivity();
		    	fca.toggle();
		       }
		   }
		});
		
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
				
		goodses = new ArrayList<Goods>();
		
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		getGoodsList(currentpage, true);

		goodsAdapter = new GoodsAdapter(this.getActivity(), R.layout.layout_goodslist_item, goodses);
		listView.setAdapter(goodsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives only the item's id, under the key id.
				bundle.putString("id", ((Goods) parent.getItemAtPosition(position)).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		btnSearch.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		Intent intent = new Intent();
        		intent.setClass(getActivity(), IBUSearchPublicActivity.class);
        		Bundle bundle = new Bundle();
        		// The search screen's answer comes back to onActivityResult under REQUESTCODE1.
        		bundle.putInt("type", 6);
        		intent.putExtras(bundle);
    		    startActivityForResult(intent,REQUESTCODE1);
        	}
        });
	}
	
	
	/**
	 * Builds the JSON sent as the data parameter. JSONObject.quote adds the quotes and escapes the
	 * trimmed text, so typing "  pen " yields {"q":"pen"} and an empty field yields {"q":""}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// An empty result keeps the current list and mode.
					if (searchresult.length() > 0) {
						isSearch = true;
						// Clearing first stops old items from mixing with the results, and showing
						// the footer again allows paging through them.
						goodses.removeAll(goodses);
						mPullToRefreshView.isFootViewShow(true);
						getSearchGoodsList(searchresult, currentpage, true);
					}
				}
				break;
			case REQUESTCODE1:
				searchresult = bundle.getString("searchContent");
				if (searchresult.length() > 0) {
					// Setting both pages to 1 makes a later footer pull show the last-page toast
					// instead of loading more, since 1 is not less than 1.
					currentpage = 1;
					totalpage = 1;
					// Filters the goods already loaded, without a request. goodses stays intact
					// and only the adapter shows the subset. For example, the text Pen keeps an
					// item named pencil through the lower-case test.
					ArrayList<Goods> lists = new ArrayList<Goods>();
					lists.clear();
					for (int i =0; i < goodses.size(); i++){
						if(goodses.get(i).getName().contains(searchresult) || goodses.get(i).getName().toLowerCase().contains(searchresult.toLowerCase())){
							lists.add(goodses.get(i));
						}
			        }
					// A later pull-down refresh rebinds the adapter to goodses, which ends this
					// filtered view.
					goodsAdapter = new GoodsAdapter(getActivity(), R.layout.layout_goodslist_item, lists);
					listView.setAdapter(goodsAdapter);
				}
				break;
			default:
			     break;
			}
		}
	}

	/**
	 * 查询商品列表
	 */
	public void getGoodsList(int currentpages, final boolean refresh) {
		// The map field is built and copied before the thread starts, and the thread sends the copy.
		// Example for search text "pen" on page 2: data={"q":"pen"}&username=...&currentpage=2, the
		// data value URL-encoded.
		map = "data=" + NetUtil.encode(getData());
		map += "&username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		final String params = map;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// 联网获取商品列表
					String res = NetUtil.HttpPost(Config.GET_GOODS_LIST_URL, params, GET_GOODS_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// With refresh true the list is emptied before the page is added, so the page
						// replaces it. With false the page is appended.
						if(refresh){
							myHandler.post(new Runnable() {
								public void run() {
									goodses.removeAll(goodses);
									goodsAdapter.notifyDataSetChanged();
								}
							});
						}
						// The page fields are written here on the worker thread, while the parsed
						// items reach goodses through a posted runnable.
						if ("100".equals(code)) {
							message.what = GET_GOODS_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							final ArrayList<Goods> items = new ArrayList<Goods>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Goods goods = new Goods();
								goods.setId(joo.getString("id"));
								goods.setName(joo.getString("productName"));
								goods.setPrice(joo.getString("price"));
								goods.setAmount(joo.getString("stock"));
								items.add(goods);
							}
							// Posted before the sendMessage below, so on the same handler queue it
							// runs before the result message triggers reflushUI. Fewer than 10
							// items in total hides the footer: a first page of 7 items hides it,
							// while 10 or more keep it.
							myHandler.post(new Runnable() {
								public void run() {
									goodses.addAll(items);
									if (goodses.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
							// Runs after the success code is set. If productType is missing, the
							// catch below overwrites the code with GET_GOODS_LIST_FAILED, although
							// the items were already posted.
							JSONArray jsw = jo.getJSONArray("productType");
							searchwordId = new String[jsw.length()];
			                searchwordTypeName = new String[jsw.length()];
							for (int i = 0; i < jsw.length(); i++) {
								JSONObject joos = (JSONObject) jsw.get(i);
								searchwordId[i] = joos.getString("typeId");
								searchwordTypeName[i] = joos.getString("typeName");
							}
						} else if ("101".equals(code)) {
							// Server codes other than 100 leave goodses as a refresh cleared it,
							// and the handler gives each code its own reaction.
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if("202".equals(code)){
							message.what = -1;
						}else if("505".equals(code)){
							message.what = 505;
						}else {
							message.what = GET_GOODS_LIST_FAILED;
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
				// One message is sent per request whatever branch ran, so the handler closes the
				// dialog whenever the fragment is still attached.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 商品检索
	 */
	public void getSearchGoodsList(final String key, int currentpages, final boolean refresh) {
		// Unlike getGoodsList, this method shows its own progress dialog, and the username comes
		// first in the body.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		// The key is appended URL-encoded. It is not wrapped in JSON the way getData wraps text.
		map += "&data=" + NetUtil.encode(key);
		final String params = map;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// 联网检索商品
					String res = NetUtil.HttpPost(Config.GET_SEARCH_GOODS_URL, params, GET_GOODS_SEARCHLIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_GOODS_SEARCHLIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							final ArrayList<Goods> items = new ArrayList<Goods>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Goods goods = new Goods();
								goods.setId(joo.getString("id"));
								goods.setName(joo.getString("productName"));
								goods.setPrice(joo.getString("price"));
								goods.setAmount(joo.getString("stock"));
								items.add(goods);
							}
							myHandler.post(new Runnable() {
								public void run() {
									// Clearing depends on isSearch rather than on refresh, so in
									// search mode every successful page, including a footer page,
									// replaces the list.
									if (isSearch) {
										goodses.removeAll(goodses);
									}
									goodses.addAll(items);
									if (goodses.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if("202".equals(code)){
							message.what = -1;
						}else  if("505".equals(code)){
							message.what = 505;
						}else if ("104".equals(code)) {
							message.what = GET_GOODS_SEARCHLIST_FAILED;
							
						}else{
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
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the fragment. All list edits from the worker threads are posted here.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A message that arrives after the fragment has left its activity is dropped, since
			// every branch needs getActivity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Server code 202 shows the session message, opens the login screen and finishes the
			// host.
			case -1:
				closeProgressDialog();	
				Toast.makeText(getActivity(), R.string.session_tip, Toast.LENGTH_SHORT).show();
		    	Intent intent = new Intent();
	    		intent.setClass(getActivity(), LoginActivity.class);
	    		startActivity(intent);
				getActivity().finish();
				break;
			// Server code 106 only refreshes the list, like the success and failure cases.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Server code 101 opens the login screen when there is no user name, and otherwise
			// shows a parameter error toast.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME == null || Config.USERNAME.trim().equals("")){
					closeProgressDialog();
					intent = new Intent();
		    		intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}else{
				   Toast.makeText(getActivity(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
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
			// Server code 505 shows the login limitation message and returns to the login screen.
			case 505:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
		    	intent = new Intent();
	    		intent.setClass(getActivity(), LoginActivity.class);
	    		startActivity(intent);
				getActivity().finish();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * The adapter is always notified. Icon downloads start only when the list has items.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		goodsAdapter.notifyDataSetChanged();
		if (goodses.size() > 0) {
			listView.postInvalidate();
			downLoadIcon();
		}
	}
	
	/**
	 * For every loaded item with no icon file on disk, queues a download with this fragment as
	 * observer and event DOWNLOAD_ICON. For example, user u1 and item id 42 give the file name
	 * u1_42 under GOODS_ICON_DOWNLOADPATH, requested from GET_GOODS_ICON_URL?username=u1&id=42.
	 * Files already present are skipped on later refreshes.
	 */
	public void downLoadIcon() {
		/* 下载商品图标 */
		for (int i = 0; i < goodses.size(); i++) {
			String fileUrl = Config.GET_GOODS_ICON_URL + "?username=" + Config.USERNAME + "&id=" + goodses.get(i).getId();
			String fileName = Config.USERNAME + "_" + goodses.get(i).getId();
			String savePath = Config.GOODS_ICON_DOWNLOADPATH + fileName;
			File file = new File(savePath);
			if (!file.exists()) {
				Log.e("RequestIcon-->", fileUrl);
				HttpThreadFactory.getInstance(getActivity()).downloadSmallFile(getActivity(), fileUrl, Config.GOODS_ICON_DOWNLOADPATH, fileName, "jpg", this, DOWNLOAD_ICON);
			}
		}
	}

	@Override
	public void handleEvent(int event, String text, int index) {
	};

	/**
	 * Dismissing the dialog here stops it from staying up once the fragment is paused.
	 */
	public void onPause() {
		   closeProgressDialog();
		   super.onPause();
	}
	
	/**
	 * Each call creates a new dialog and replaces pbDialog, so closeProgressDialog can close only
	 * the latest one.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
	    pbDialog.setCanceledOnTouchOutside(false);
	    pbDialog.show();
	    // Back can dismiss it, but a tap outside cannot.
	    pbDialog.setCancelable(true);
	}

	/**
	 * The reference is cleared only when the dialog was showing. A dialog dismissed by Back stays
	 * referenced until the next show replaces it.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads and appends the next page while pages remain. At currentpage 2 of 3 it requests
		// page 3; at 3 of 3 the last-page toast shows.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchGoodsList(searchresult, currentpage + 1, false);
			} else {
				getGoodsList(currentpage + 1, false);
			}
			// Completion is signalled right away, while the request is still running on its
			// thread.
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Rebinding to goodses drops any local filter from the search screen result before the
		// first page is reloaded.
		goodsAdapter = new GoodsAdapter(getActivity(), R.layout.layout_goodslist_item, goodses);
		listView.setAdapter(goodsAdapter);
		currentpage = 1;
		// Search mode repeats the last search from page 1. Otherwise the plain list reloads and
		// replaces goodses.
		if (isSearch) {
			getSearchGoodsList(searchresult, currentpage, true);
		} else {
			getGoodsList(currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}
}
