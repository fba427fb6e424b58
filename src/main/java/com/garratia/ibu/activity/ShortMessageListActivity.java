/*
 * Shows a paged list of short-message templates loaded from the server, with pull-to-refresh and
 * search. Each request builds a form body in the shared map field, then runs on a background
 * thread that parses the JSON reply, posts list changes to the main thread with runOnUiThread, and
 * finally sends one status code to myHandler. myHandler closes the progress dialog and then
 * redraws the list, shows a toast, or sends the user to login. The search icon starts
 * ShortMessageSearchActivity with the group arrays from the last successful list reply, and its
 * result switches the screen into search mode. Tapping a row returns that row's content as this
 * activity's result and finishes.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ShortMessageAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ShortMessage;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortMessageListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener
{
	/**
	 * Values the worker threads put in Message.what and myHandler switches on;
	 * GET_SHORTMESSAGE_LIST is also passed as HttpPost's third argument.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;
	public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;
	public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;

	/**
	 * Set when HttpPost throws ConnectException or SocketTimeoutException; myHandler only shows a
	 * toast for these and leaves the list as it was.
	 */
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	private ImageView gohome = null;
	private ImageView search = null;
	private TextView topTextView = null;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView = null;
	/**
	 * Becomes true when a non-empty search result comes back, and nothing in this class sets it
	 * back, so every later header or footer refresh goes to the search endpoint.
	 */
	private boolean isSearch = false;
	private ShortMessageAdapter shortMessageAdapter = null;
	/**
	 * Backing list of shortMessageAdapter; it is only changed on the main thread, so the adapter
	 * never sees it mid-update.
	 */
	private ArrayList<ShortMessage> shortMessages = null;
	private GarratiaProgressDialog pbDialog;
	/** 请求参数 */
	private String map;
	/**
	 * Both are written from the reply on the worker thread and compared in onFooterRefresh; for
	 * example, currentpage 2 and totalpage 3 loads page 3, while 3 of 3 shows the last-page toast.
	 */
	private int totalpage;
	private int currentpage = 1;
	/**
	 * Only a nonzero value adds "&categry=" to the list request; initData sets it to 0.
	 */
	static int categry = 1;
	/**
	 * Filled by getMenu with menu names mapped to true.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();
	/**
	 * The search JSON from the search screen, kept so later refreshes repeat the same search.
	 */
	String searchresult;
	/**
	 * Parallel arrays where index i describes the same group; they stay null until the first
	 * successful list reply, which the search click checks.
	 */
	private String[] typeidArr; // 信息类型id数组
	private String[] typenameArr; // 信息类型名称数组

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With a null username, no layout is set and no view is looked up or wired.
		if (Config.USERNAME != null)
		{
			// The window feature has to be requested before setContentView, or the call throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}

	public void initView()
	{
		gohome = (ImageView) findViewById(R.id.leftImage);
		search = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * 初始化全局实例变量
	 */
	public void initData()
	{

		topTextView.setText("短信模版"); // 对TextView设置值

		gohome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShortMessageListActivity.this.finish();
			}
		});

		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Null means no list reply has succeeded yet, so there are no groups to search by.
				if (typenameArr == null)
				{
					Toast.makeText(ShortMessageListActivity.this, "暂无数据！", Toast.LENGTH_LONG).show();
				} else
				{
					Intent it = new Intent(ShortMessageListActivity.this, ShortMessageSearchActivity.class);

					Bundle bd = new Bundle();
					bd.putStringArray("searchwordTypeName", typenameArr);
					bd.putStringArray("searchwordId", typeidArr);
					it.putExtras(bd);

					// 101 is the request code onActivityResult matches for search results.
					startActivityForResult(it, 101);
				}
			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		shortMessages = new ArrayList<ShortMessage>();
		// The dialog is dismissed by myHandler, because every path through the worker ends in
		// exactly one status message.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

		categry = 0;
		// The request starts before the adapter exists. This works only because the worker's list
		// updates are queued on the main thread, which stays busy in initData until the adapter is
		// set.
		getShortMessageList("", currentpage, true);
		// The adapter wraps the same list the worker threads' posted updates fill, and each
		// update notifies it.
		shortMessageAdapter = new ShortMessageAdapter(this, R.layout.layout_list_item1, shortMessages);
		listView.setAdapter(shortMessageAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View clickView, int position, long arg3)
			{
				Intent shortMessageSendIntent = new Intent(ShortMessageListActivity.this, ShortMessageSendActivity.class);
				Bundle bd = new Bundle();
				// The position indexes shortMessages directly, since that list is the adapter's
				// data.
				bd.putString("content", shortMessages.get(position).getContent());
				shortMessageSendIntent.putExtras(bd);
				// The intent only carries the content back to whoever started this screen;
				// ShortMessageSendActivity is not started from here.
				setResult(Activity.RESULT_OK, shortMessageSendIntent);
				finish();
			}
		});
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			Bundle bd = data.getExtras();
			switch (requestCode)
			{

			case 101:// 搜索
				if (bd != null)
				{

					searchresult = "";
					searchresult = bd.getString("searchresult");
					// A non-empty result clears the list, resets to page 1, and runs the search
					// with refresh set.
					if (searchresult.length() > 0)
					{
						isSearch = true;

						shortMessages.clear();// 先把旧的数据清空！
						shortMessageAdapter.notifyDataSetChanged();
						// Shows the footer again, because a short earlier page may have hidden it.
						mPullToRefreshView.isFootViewShow(true);

						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString()); // 显示正在加载窗口
						currentpage = 1;
						getShortMessageSearchList(currentpage, searchresult, true);

					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 获取短信模版列表及短信类型
	 */
	public void getShortMessageList(final String group, int currentpages, final boolean refresh)
	{
		// For example, group "", page 2 and categry 0 give username=<name>&group=&currentpage=2.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&group=" + group;
		map += "&currentpage=" + currentpages;
		if (categry != 0)
		{
			map += "&categry=" + categry;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = "";
				String code = "";

				Message statusMsg = new Message();

				try
				{
					result = NetUtil.HttpPost(Config.GET_MESSAGE_LIST_URL, map, GET_SHORTMESSAGE_LIST);
					if (!"".equals(result))
					{
						JSONObject jo = null;
						try
						{
							// If parsing fails, code stays "" and the FAILED branch runs; only the
							// "100" branch touches jo, so a null jo is never read.
							jo = JsonUtils.getObject(result);
							code = jo.getString("code");

						} catch (JSONException je)
						{

							System.out.println("" + je.getMessage());

						}
						if (refresh)
						{// 当是下拉刷新的时候
							// Removing the list from itself empties it. This happens before the
							// code is checked, so a refresh that fails still leaves the list
							// empty. The list changes on the main thread, where the adapter reads
							// it, before myHandler's message.
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									shortMessages.removeAll(shortMessages);
									shortMessageAdapter.notifyDataSetChanged();
								}
							});
						}

						// Each page is parsed off the main thread into a local list, and only the
						// finished list is handed to the main thread.
						if ("100".equals(code))// 请求成功
						{

							statusMsg.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing field or a non-numeric page count throws here and reaches
							// the generic catch as FAILED, before the page is posted.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("list");
							final ArrayList<ShortMessage> page = new ArrayList<ShortMessage>();
							for (int i = 0; i < ja.length(); i++)
							{
								JSONObject jb = (JSONObject) ja.get(i);
								ShortMessage shortMessage = new ShortMessage();
								shortMessage.setId(jb.getString("id"));
								shortMessage.setContent(jb.getString("content"));
								shortMessage.setGroup(jb.getString("group"));
								page.add(shortMessage);
							}
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									shortMessages.addAll(page);
									shortMessageAdapter.notifyDataSetChanged();
									// This tests the whole list, not just this page: a first page
									// of 7 hides the footer, while 10 keeps it.
									if (shortMessages.size() < 10)
									{
										mPullToRefreshView.isFootViewShow(false);
									}

									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});

							// 处理groups,初始化搜索用的短信类型
							JSONArray groupArray = jo.getJSONArray("groups");

							// Rebuilt on every success; for example, 3 groups give two arrays of
							// length 3 with matching indexes.
							typenameArr = new String[groupArray.length()];
							typeidArr = new String[groupArray.length()];

							for (int i = 0; i < groupArray.length(); i++)
							{
								JSONObject groupJo = (JSONObject) groupArray.get(i);
								typenameArr[i] = groupJo.getString("typename");
								typeidArr[i] = groupJo.getString("typeid");
							}
						} else if ("101".equals(code))
						{// 这个接口本身的报错码
							// Server codes map to handler codes: 101 to -3, 106 to -2, 202 to -1,
							// 505 to 505, and any other code to FAILED.
							statusMsg.what = -3;

						} else if ("106".equals(code))
						{
							statusMsg.what = -2;

						} else if ("202".equals(code))
						{
							statusMsg.what = -1; // 登录Session过期

						} else if ("505".equals(code))
						{

							statusMsg.what = 505;
						} else
						{
							statusMsg.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else
					{
						statusMsg.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException ste)
				{

					System.out.println("" + ste.getMessage());

					statusMsg.what = HTTP_TIMEOUT;

				} catch (ConnectException ce)
				{

					statusMsg.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e)
				{

					System.out.println("" + e.getMessage());

					statusMsg.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(statusMsg);
			}
		}).start();

	}

	/**
	 * 按搜索条件获取短信模版列表
	 */
	public void getShortMessageSearchList(int currentpages, String data, final boolean refresh)
	{
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		// Only the search data goes through NetUtil.encode; the username and page number are
		// appended as they are.
		map += "&data=" + NetUtil.encode(data);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = "";
				String code = "";

				Message statusMsg = new Message();

				try
				{
					// Posts with the list request code, the same as getShortMessageList.
					result = NetUtil.HttpPost(Config.GET_SEARCH_MESSAGE_URL, map, GET_SHORTMESSAGE_LIST);
					if (!"".equals(result))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(result);
							code = jo.getString("code");

						} catch (JSONException je)
						{

							System.out.println("" + je.getMessage());

						}
						// Unlike the list request, the refresh clears the list only on success, in
						// the same main-thread update that adds the new page.
						if ("100".equals(code))// 请求成功
						{

							statusMsg.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("list");
							final ArrayList<ShortMessage> page = new ArrayList<ShortMessage>();
							for (int i = 0; i < ja.length(); i++)
							{
								JSONObject jb = (JSONObject) ja.get(i);
								ShortMessage shortMessage = new ShortMessage();
								shortMessage.setId(jb.getString("id"));
								shortMessage.setContent(jb.getString("content"));
								shortMessage.setGroup(jb.getString("group"));
								page.add(shortMessage);
							}
							// List and views change on the main thread, before myHandler's message.
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									// refresh is true for a header refresh and for a new search;
									// it is false when the next page is appended.
									if (refresh)
									{// 当是下拉刷新的时候
										shortMessages.clear();
									}
									shortMessages.addAll(page);
									shortMessageAdapter.notifyDataSetChanged();
									if (shortMessages.size() < 10)
									{
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});

						} else if ("101".equals(code))
						{// 这个接口本身的报错码
							statusMsg.what = -3;

						} else if ("106".equals(code))
						{
							statusMsg.what = -2;

						} else if ("202".equals(code))
						{
							statusMsg.what = -1; // 登录Session过期

						} else if ("505".equals(code))
						{

							statusMsg.what = 505;
						} else
						{
							statusMsg.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else
					{
						statusMsg.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException ste)
				{

					System.out.println("" + ste.getMessage());

					statusMsg.what = HTTP_TIMEOUT;

				} catch (ConnectException ce)
				{

					statusMsg.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e)
				{

					System.out.println("" + e.getMessage());

					statusMsg.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(statusMsg);
			}
		}).start();

	}

	/**
	 * Called for SUCCESS, FAILED and -2. The nodata background marks an empty list, whichever way
	 * it became empty.
	 */
	private synchronized void reflushUI()
	{
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		if (shortMessages.size() > 0)
		{
			shortMessageAdapter.notifyDataSetChanged();
			listView.postInvalidate();

			listView.setBackgroundResource(R.drawable.background);
		} else
		{
			listView.setBackgroundResource(R.drawable.nodata);

		}
	}

	@Override
	public void onPause()
	{
		// Dismisses the dialog before the window goes away; later status messages then find
		// pbDialog null and skip the dismiss.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on the
	 * main looper after the list updates the worker queued earlier.
	 */
	public Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();// 关闭正在等待窗口
				reflushUI();
				break;
			case -2:
				closeProgressDialog();// 关闭正在等待窗口
				reflushUI();
				break;
			case -3:// 这个接口本身的报错码
				closeProgressDialog();// 关闭正在等待窗口
				// With a non-blank username this only shows a parameter-error toast; a blank or
				// null one goes to login instead.
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals(""))
				{// 账号不为空
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else
				{
					closeProgressDialog();// 关闭正在等待窗口

					Intent loginIntent = new Intent();
					loginIntent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(loginIntent);
					finish();
				}
				break;
			// Both -1 and 505 show a toast, open LoginActivity and finish this screen.
			case -1: // 登录Session过期
				closeProgressDialog();// 关闭正在等待窗口
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				/** 跳转到登陆页面 */
				Intent loginIntent = new Intent();
				loginIntent.setClass(ShortMessageListActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			case 505:

				closeProgressDialog();// 关闭正在等待窗口
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				/** 跳转到登陆页面 */
				Intent loginRefusedIntent = new Intent();
				loginRefusedIntent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(loginRefusedIntent);
				finish();

				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();// 关闭正在等待窗口
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();// 关闭正在等待窗口
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();// 关闭正在等待窗口
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key after finishing.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ // 按返回键退出时关闭当前界面
			finish();
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示进度条
	 */
	protected void showProgressDialog(String title, String message)
	{
		// Each call makes a new dialog and replaces the reference, and closeProgressDialog
		// dismisses only the dialog currently referenced.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The back key can cancel the dialog, but a touch outside cannot.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog()
	{
		// The null and isShowing checks make repeated calls harmless.
		if (pbDialog != null && pbDialog.isShowing())
		{
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Page 1 with refresh true replaces the list. The refresh indicator is completed right
		// after the thread starts, not when the data arrives.
		currentpage = 1;
		if (isSearch)
		{

			getShortMessageSearchList(currentpage, searchresult, true);
		} else
		{

			getShortMessageList("", currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// The next page is requested with refresh false, so it is appended; currentpage only moves
		// forward when the reply sets it.
		if (currentpage < totalpage)
		{
			if (isSearch)
			{

				getShortMessageSearchList(currentpage + 1, searchresult, false);
			} else
			{

				getShortMessageList("", currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		}

		else
		{
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	public void getMenu()
	{

		// Reads the cached menu JSON from the private "ibu_shared" preferences; an empty value
		// leaves menuMap unchanged.
		SharedPreferences shared = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		String menu = shared.getString("menu", "");
		if (null != menu && !"".equals(menu))
		{
			JSONObject jo = JsonUtils.getObject(menu);
			try
			{
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++)
				{
					JSONObject job = ja.getJSONObject(i);
					// Parents with isList "0" or "1" are marked; for "1", each child menuname is
					// marked too, and a child parse error stops only that parent's children.
					if ("0".equals(job.getString("isList")))
					{
						menuMap.put(job.getString("menuname"), true);
					} else if ("1".equals(job.getString("isList")))
					{
						menuMap.put(job.getString("menuname"), true);
						try
						{
							JSONArray childArr = job.getJSONArray("childmenuname");
							for (int j = 0; j < childArr.length(); j++)
							{
								JSONObject childJo = childArr.getJSONObject(j);
								menuMap.put(childJo.getString("menuname"), true);
							}
						} catch (Exception e)
						{
							Log.d("debug-->", "三级菜单解析失败");
						}
					}
				}
			} catch (JSONException e)
			{
				// A missing parentmenuList, or a bad parent entry, stops the loop; names marked
				// before that stay in menuMap.
				Log.d("debug-->", "二级菜单解析失败");
			}
		}

	}
}
