/*
 * Shows a paged list of project check records fetched from a server, with pull-down to reload page
 * one, pull-up to append the next page, and a keyword search mode. Each fetch writes a form body
 * into the shared map field and then runs the HTTP POST and JSON parsing on a new thread. That
 * thread posts list changes to myHandler and then sends a Message whose what code myHandler turns
 * into closing the dialog, a toast, a redraw or a move to the login screen. The fields
 * currentpage, totalpage, isSearch and searchresult decide which request the refresh callbacks
 * send next. Results from the detail screen (request code 100) and the search screen (101) restart
 * loading from page one.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ProjectCheckDetailActivity;
import com.garratia.ibu.activity.ProjectChangeRequestSearchActivity;
import com.garratia.ibu.adapter.ProjectCheckAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectCheck;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCheckListFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {// Session 失效
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData uses the views that initView looks
		// up.
		View v = inflater.inflate(R.layout.layout_list, container,false);
		initView(v);
		initData();
		return v;
	}
  
  private ImageView search = null;
  private TextView topTextView = null;
  
  /**
   * Set to true once a non-empty search result comes back, and never set back to false in this
   * class; from then on both refresh gestures go through getSearchList.
   */
  private boolean isSearch = false;
  /**
   * Overwritten by the server's own "currentpage" value after each successful fetch, so
   * onFooterRefresh asks for the page after the one actually returned.
   */
  private int currentpage = 1;
  /**
   * Stays 0 until the first successful fetch, so a footer pull before then fails the check
   * currentpage < totalpage (1 < 0) and only shows the last-page toast.
   */
  private int totalpage;
  private String searchresult;
  private ListView mlistview = null;
  /**
   * Written on the UI thread just before a worker thread starts, and read by that thread as the
   * POST body.
   */
  private String map;
  private ArrayList<ProjectCheck> projectChecks;
  private ProjectCheckAdapter projectCheckAdapter;
  private PullToRefreshView mPullToRefreshView;
  private ImageView gohome;
  
  /**
   * GET_SHORTMESSAGE_LIST is passed as the third argument of NetUtil.HttpPost by both fetch
   * methods; the SUCCESS, FAILED, NETWORK and TIMEOUT codes below become Message.what values for
   * myHandler, next to the raw values -1, -2, -3 and 505.
   */
  public static final int GET_SHORTMESSAGE_LIST = 1001;			//第一次获取消息列表
  public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;    //获取查询后的消息列表
  
  public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
  public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;
  
  public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
  public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;
  public static final int NETWORK_CONNECTION_FAILS = 100103;
  public static final int HTTP_TIMEOUT = 100104;
  
  private GarratiaProgressDialog pbDialog;


  /**
   * 初始化每一个控件，为其绑定事件
   */
  public void  initView(View v) {
	gohome = (ImageView)v.findViewById(R.id.leftImage);
	search = (ImageView)v.findViewById(R.id.rightImage);
	topTextView = (TextView)v.findViewById(R.id.toptext);
	mlistview = (ListView)v.findViewById(R.id.listView);
	mPullToRefreshView=(PullToRefreshView)v.findViewById(R.id.main_pull_refresh_view);
	mPullToRefreshView.setOnHeaderRefreshListener(this);
	mPullToRefreshView.setOnFooterRefreshListener(this);
  }
  
  public void initData() {
		topTextView.setText(getResources().getString(R.string.projectapproval));
		gohome.setOnClickListener(new View.OnClickListener(){
		 	 @Override
		      public void onClick(View v) {
		 		 // The menu toggle only works when the host is IBUMainActivity; under any other
		 		 // activity the click does nothing.
		 		 if(getActivity() instanceof IBUMainActivity){
		 	     IBUMainActivity activity = (IBUMainActivity)getActivity();
		 	     activity.toggle();
		        }
		      }
		    });

		
		// This same list object is handed to the adapter below. The fetch threads post the clearing
		// and filling to myHandler, so it changes on the UI thread, and reflushUI then refreshes it.
		projectChecks = new ArrayList<ProjectCheck>();
		
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// 加载获取最新信息
		getRequestList(currentpage, true);	
		// The adapter is created after the request has started. This works because the worker
		// reaches the list only through runnables posted to myHandler, which run on the UI thread
		// after initData has returned, so projectCheckAdapter is already set.
		projectCheckAdapter = new ProjectCheckAdapter(getActivity(), R.layout.layout_list_item2, projectChecks);
		mlistview.setAdapter(projectCheckAdapter);
		mlistview.setDivider(getResources().getDrawable(R.drawable.line_list));
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	    Intent intent = new Intent(getActivity(), ProjectCheckDetailActivity.class);
	    	    Bundle bundle = new Bundle();
	    	    // The position is used as an index into projectChecks, the same list that backs
	    	    // the adapter, so the row and the record match.
	    	    bundle.putString("id", projectChecks.get(position).getId());
	    	    bundle.putString("taskid", projectChecks.get(position).getTaskid());
	    	    bundle.putString("state", projectChecks.get(position).getState());
	    	    intent.putExtras(bundle);
	    	    // Request code 100 is matched in onActivityResult to reload after the detail
	    	    // screen reports success.
	    	    startActivityForResult(intent,100);
            }
		});
		
		/*****************************search***************************************/
		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ProjectChangeRequestSearchActivity.class);
				// Request code 101 brings the search keyword back through onActivityResult.
				startActivityForResult(intent,101);
			}
		});

  }	
  /**
   * 当SearchActivity信息搜索完成后，执行的操作
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult( requestCode,  resultCode,  data);
      // Any result other than RESULT_OK, for example the user backing out, leaves the list as it
      // is.
      if(resultCode == Activity.RESULT_OK)
      {
    	   Bundle bundle=data.getExtras();
            switch(requestCode)
            {
                case 100:   //详情页返回
                    if(bundle!=null)
        		    {
                    	String flag = bundle.getString("flag");
                    	if("success".equals(flag)) {
            	        	// Clearing at once removes the old rows while the progress dialog
            	        	// shows and page 1 is fetched again with refresh true.
            	        	projectChecks.clear();
            	        	projectCheckAdapter.notifyDataSetChanged();
            	        	showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
      		                // 加载获取最新信息
    		                getRequestList(1, true);	
                    	}
            		 }
                    break;
                case 101:   //根据查询，修改界面
          		    if(bundle!=null)
	        		{
            		    // An empty keyword does nothing: isSearch and the list stay as they were.
            		    searchresult="";
            		    searchresult=bundle.getString("searchresult");
            		    if(searchresult.length()>0)
            			{
            		    	isSearch=true;
              		        projectChecks.clear();
              		        projectCheckAdapter.notifyDataSetChanged();
              		        // A short earlier page may have hidden the footer, so it is shown
              		        // again before the new search fills the list.
              		        mPullToRefreshView.isFootViewShow(true);

            		    	showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
            		        // 加载获取查询后的信息
    		    	        getSearchList(searchresult,1, true);	 
            			}
	        		}
                    break;
                default:
                    break;
            }
       }
  }

  /**
   * 获取项目审验列表
   * @param currentpages
   * @param refresh
   */
  public void getRequestList(final int currentpages,final boolean refresh) {
      // Form body for the POST, for example "username=u1&currentpage=2". It is kept in a field
      // that the worker thread reads.
      map="";
  	  map="username="+Config.USERNAME;
  	  map+="&currentpage="+String.valueOf(currentpages);
      new Thread(new Runnable() {
		@Override
		public void run() {
			String code = "";
			Message message = new Message();
			try {
				// An empty response counts as failure and is reported as
				// GET_SHORTMESSAGE_LIST_FAILED.
				String res = NetUtil.HttpPost(Config.GET_PROJECTCHECK_LIST_URL, map,GET_SHORTMESSAGE_LIST);
				if(!"".equals(res)) {
				JSONObject jo = null;
				ProjectCheck projectCheck = null;
				// A JSON parse error is only printed; code stays "" and falls through to the
				// failure branch, which never reads the null jo.
				try {
	            	jo = JsonUtils.getObject(res);
	            	code = jo.getString("code");
				} catch (JSONException e) {
					System.out.println(""+e.getMessage());
				}
				// The clear is posted for any non-empty response when refresh is true, even when
				// the server returns an error code, so a failed refresh leaves the list empty.
				if(refresh){
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							projectChecks.clear();
							projectCheckAdapter.notifyDataSetChanged();
						}
					});
				 }
	            if ("100".equals(code)) {
					message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                    // A missing or non-numeric "totalpage" or "currentpage" throws, and the outer
                    // catch maps it to GET_SHORTMESSAGE_LIST_FAILED.
                    totalpage=Integer.parseInt(jo.getString("totalpage"));
                    currentpage=Integer.parseInt(jo.getString("currentpage"));
					// Rows are collected in a local list so that the shared projectChecks is only
					// changed inside the runnable posted to the UI thread.
					final ArrayList<ProjectCheck> page = new ArrayList<ProjectCheck>();
					JSONArray ja = jo.getJSONArray("items");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joo = (JSONObject) ja.get(i);
						projectCheck = new ProjectCheck();
						projectCheck.setId(joo.getString("id"));
						projectCheck.setTaskid(joo.getString("taskid"));
						projectCheck.setName(joo.getString("name"));
						projectCheck.setClientele(joo.getString("clientele"));
						projectCheck.setChecker(joo.getString("checker"));
						projectCheck.setState(joo.getString("state"));
						page.add(projectCheck);
					}
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							projectChecks.addAll(page);
							projectCheckAdapter.notifyDataSetChanged();
							// This checks the size of the whole list, not of this page; for
							// example, a first page of 7 rows hides the footer, while 10 or more
							// rows keep it.
							if (projectChecks.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView
							.setHeaderUpdateTextView(DateUtils.getCurrentTime());
						}
					});
	            } else if("101".equals(code)) {
	            	// Server codes map to handler cases: "101" to -3, "106" to -2, "202" to -1,
	            	// and "505" to 505.
	            	message.what = -3;
	            } else if("106".equals(code)) {
	    			message.what = -2;
	    		} else if ("202".equals(code)) {
	    			message.what = -1;
	        	} else if ("505".equals(code)) {
	    			message.what = 505;
	    		} else {
	    			message.what = GET_SHORTMESSAGE_LIST_FAILED;
	    		}
				} else {
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
			}  catch (SocketTimeoutException e) {
		        message.what = HTTP_TIMEOUT;
	        } catch (ConnectException e) {
				message.what = NETWORK_CONNECTION_FAILS;
			}  catch (Exception e) {
				System.out.println(""+e.getMessage());
				message.what = GET_SHORTMESSAGE_LIST_FAILED;
			}
		  // The message is queued after the posted runnables on the same looper, so the clear and
		  // fill run before myHandler calls reflushUI.
		  myHandler.sendMessage(message);
		}
	}).start();
	
  }
  
  /**
   * 根据关键字，获取搜索结果列表
   * @param key
   * @param currentpages
   * @param refresh
   */
  public void getSearchList(final String key,final int currentpages,final boolean refresh) {
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		// The keyword is passed through NetUtil.encode before it is added to the form body.
		map += "&data=" + NetUtil.encode(key);
      new Thread(new Runnable() {
		@Override
		public void run() {
			String code = "";
			Message message = new Message();
			try {
				// The search also sends GET_SHORTMESSAGE_LIST and reports success as
				// GET_SHORTMESSAGE_LIST_SUCCESS, so myHandler treats both fetches the same way.
				String res = NetUtil.HttpPost(Config.GET_SEARCH_PROJECTCHECK_URL, map,
						GET_SHORTMESSAGE_LIST);
				if(!"".equals(res)) {
				JSONObject jo = null;
				ProjectCheck projectCheck = null;
				try {
	            	jo = JsonUtils.getObject(res);
	            	code = jo.getString("code");
				} catch (JSONException e) {
					System.out.println(""+e.getMessage());
				}
	            if ("100".equals(code)) {
					message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
					
            		totalpage=Integer.parseInt(jo.getString("totalpage"));
                    currentpage=Integer.parseInt(jo.getString("currentpage"));
	            	final ArrayList<ProjectCheck> page = new ArrayList<ProjectCheck>();
	            	JSONArray ja = jo.getJSONArray("items");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joo = (JSONObject) ja.get(i);
						projectCheck = new ProjectCheck();
						projectCheck.setId(joo.getString("id"));
						projectCheck.setTaskid(joo.getString("taskid"));
						projectCheck.setName(joo.getString("name"));
						projectCheck.setClientele(joo.getString("clientele"));
						projectCheck.setChecker(joo.getString("checker"));
						projectCheck.setState(joo.getString("state"));
						page.add(projectCheck);
					}
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							// Unlike getRequestList, the clear here happens inside the success
							// runnable, so a failed search refresh keeps the rows already shown.
							if(refresh) {
								projectChecks.clear();
							}
							projectChecks.addAll(page);
							projectCheckAdapter.notifyDataSetChanged();
							if (projectChecks.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView
							.setHeaderUpdateTextView(DateUtils.getCurrentTime());
						}
					});
	            } else if("101".equals(code)) {
	            	message.what = -3;
	            } else if("106".equals(code)) {
	    			message.what = -2;
	    		} else if ("202".equals(code)) {
	    			message.what = -1;
	        	} else if ("505".equals(code)) {
	    			message.what = 505;
	    		} else {
	    			message.what = GET_SHORTMESSAGE_LIST_FAILED;
	    		}
				} else {
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
	            
			} catch (SocketTimeoutException e) {
                System.out.println(""+e.getMessage());
            	message.what = HTTP_TIMEOUT;
	        } catch (ConnectException e) {
				message.what = NETWORK_CONNECTION_FAILS;
			}  catch (Exception e) {
				System.out.println(""+e.getMessage());
				message.what = GET_SHORTMESSAGE_LIST_FAILED;
			}
			myHandler.sendMessage(message);
		}
	}).start();
	
  }
  
  public Handler myHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the fragment has left its activity are dropped, because every
		// case below needs getActivity().
		if (getActivity() == null) {
			return;
		}
		switch (msg.what) {
            // The -1 case (server code "202") shows the session tip, opens LoginActivity and
            // finishes the host activity.
            case -1://会话失效
            	 closeProgressDialog();
				 Toast.makeText(getActivity(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				 Intent intent = new Intent();
				 intent.setClass(getActivity(), LoginActivity.class);
				 startActivity(intent);
				 getActivity().finish();
		         break;
            case -3://参数错误
          	    closeProgressDialog();
                 // The -3 case (server code "101") only shows a parameter-error toast when a user
                 // name is set; with no user name it goes to the login screen instead.
                 if (Config.USERNAME != null
                			&& !Config.USERNAME.trim().equals("")) {
                		Toast.makeText(getActivity(), R.string.get_list_pramater_error,
                				Toast.LENGTH_SHORT).show();
                 } else {
                		closeProgressDialog();
                		Intent intent2 = new Intent();
                		intent2.setClass(getActivity(), LoginActivity.class);
                		startActivity(intent2);
                		getActivity().finish();
                 }
                  break;            
            // The -2 case (server code "106") closes the dialog and redraws without a toast.
            case -2:
            	 closeProgressDialog();
            	 reflushUI();
                break;
            // The 505 case shows the login-limitation toast, opens LoginActivity and finishes the
            // host activity.
            case 505://登录受限
       	         closeProgressDialog();
     			 Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
     			 Intent intent1 = new Intent();
     			 intent1.setClass(getActivity(), LoginActivity.class);
     			 startActivity(intent1);
     			 getActivity().finish();
     		    break;
			
            case GET_SHORTMESSAGE_LIST_SUCCESS:	
				closeProgressDialog();
				reflushUI();
				break;
	
            case GET_SHORTMESSAGE_LIST_FAILED:		
            	closeProgressDialog();
            	reflushUI();
				break;
		
			case NETWORK_CONNECTION_FAILS://网络连接断开
                closeProgressDialog();
                Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
        
			case HTTP_TIMEOUT://网络连接超时
                closeProgressDialog();
                Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
	    }
     }

  };
  
  /**
   * Shows the list in every case; a non-empty list gets the drawable background, an empty one a
   * flat light grey colour.
   */
  private synchronized void reflushUI() {
	  Log.e("reflushUI", "reflushUI");
	  mlistview.setVisibility(View.VISIBLE);
		if (projectChecks.size() > 0) {
			projectCheckAdapter.notifyDataSetChanged();;
			mlistview.postInvalidate();
			mlistview.setBackgroundResource(R.drawable.background);
		} else {
			mlistview.setBackgroundColor(Color.parseColor("#f0f0f0"));
	  }
  }
  
  @Override
  public void onPause() {
	   // The dialog is closed when the fragment pauses; a message that arrives later calls
	   // closeProgressDialog with pbDialog already null, which does nothing.
	   closeProgressDialog();
	   super.onPause();
  }
  
	/**
	 * Each call builds a new dialog and stores it in pbDialog. It can be cancelled with the back
	 * key but not by touching outside it.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// pbDialog is set to null after dismiss, so repeated close calls from several handler
		// cases are harmless.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		  // Page 1 is reloaded with refresh true, in search mode when isSearch is set; the header
		  // is marked complete at once while the fetch continues in the background.
		  currentpage=1;
		    if(isSearch){
			  getSearchList(searchresult,currentpage,true);
		    } else {
		      getRequestList(currentpage, true);
		    }
		mPullToRefreshView.onHeaderRefreshComplete();
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	    // For example, with currentpage 2 and totalpage 3, page 3 is requested with refresh false
	    // and appended; with currentpage 3 only the toast is shown.
	    if(currentpage<totalpage)	   {
	    	if(isSearch){
	    		   getSearchList(searchresult,currentpage+1,false);
	    	} else {
	 	     //加载下一页
		       getRequestList(currentpage+1, false);
	    	}
		 mPullToRefreshView.onFooterRefreshComplete();
        } else {
		    Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
		    mPullToRefreshView.onFooterRefreshComplete();
	    }
	}

}
