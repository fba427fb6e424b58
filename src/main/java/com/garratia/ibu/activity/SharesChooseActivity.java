/*
 * Lets the user pick people to share with from a paged, letter-sorted list fetched from the
 * server, and hands the picks back to the calling screen as six parallel string lists. Each page
 * request runs on a worker thread, which parses the reply into shareds_bk and posts a result code
 * to myHandler. On the main thread the handler re-checks people already chosen, sorts the rows,
 * copies them into the displayed list and refreshes the adapter. Row taps toggle a person and keep
 * the six lists aligned by index. Pull-down reloads page 1, pull-up appends the next page, and a
 * search screen started for a result resets paging with its query.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.IBUCustomerAddActivity;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.schedule.IBUScheduleActivity;
import com.belvolin.schedule.adapter.PublicContactAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharesChooseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener
{
    /**
     * Request code for the search screen; onActivityResult matches on it to read the query back.
     */
    private static final int REQUESTCODE1 = 201;
    
    private Button btnConfirm, btnSearch;
    
    private ListView listView;
   
    private ImageButton ibBack;
    
    private PullToRefreshListView pullToRefreshListView;
    
    /**
     * Built over shareds in initData; both item taps and the side bar go through it.
     */
    private PublicContactAdapter publicContactAdapter;
    private TextView titleTextView;
    
    /**
     * Holds the dialog shown while a page loads; it is set to null once dismissed, so
     * closeProgressDialog does nothing when no dialog is open.
     */
    private GarratiaProgressDialog pbDialog;
    /**
     * GET_SHORTMESSAGE_LIST is passed to NetUtil.HttpPost with each request; the other four are
     * what values the worker thread posts to myHandler.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT = 100104;
    private CharacterParser characterParser;
    private SideBar sideBar;
    private TextView dialog;
    
    /**
     * shareds is the list the adapter shows and is touched only on the main thread; shareds_bk
     * collects parsed rows on the worker thread and is copied into shareds by the success handler.
     */
    private ArrayList<Shared> shareds = new ArrayList<Shared>();
    private ArrayList<Shared> shareds_bk = new ArrayList<Shared>();
    /**
     * currentpage starts at 1 and is overwritten from each successful reply; totalpage stays 0
     * until the first success, so a pull-up before then goes to the last-page branch of onRefresh.
     */
    int currentpage = 1;
    /**
     * Request body for the latest getList call; the worker thread reads this field when it runs.
     */
    private String req = "";
    
    /**
     * Six parallel lists: index i in each holds one chosen person's id, name, phone, department
     * id, department code and department name. Confirm returns them as they are, so every add and
     * remove must touch all six at the same index.
     */
    private ArrayList<String> sharedId = null;
    private ArrayList<String> sharedName = null;
    private ArrayList<String> sharedPhone = null;
    private ArrayList<String> sharedDeptId = null;
    private ArrayList<String> sharedDeptCode = null;
    private ArrayList<String> sharedDeptName = null;
    /**
     * Picks the result class on confirm; stays "" unless the starting intent has extras, in which
     * case it is whatever "flag" holds there, possibly null.
     */
    private String flag = "";
    
    int totalpage;
    
    @Override  
    public void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);  
        
        // When Config.USERNAME is null no layout, views, listeners or request are set up, and the
        // view-based methods below rely on this branch having run.
        if(Config.USERNAME != null)
        {
            // requestWindowFeature has to come before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_list_public);
            initView();
            initData();
        }
    }  
    
    public void initView()
    {
        ibBack = (ImageButton)findViewById(R.id.btn_public_back);
        btnConfirm = (Button)findViewById(R.id.btn_public_confirm);
        titleTextView = (TextView)findViewById(R.id.tv_public_title);
        btnSearch = (Button)findViewById(R.id.btn_public_search);
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.ibu_public_ptlv);
        // The pull-to-refresh widget wraps a plain ListView; adapter, selection and item clicks
        // are set on that inner view.
        listView = pullToRefreshListView.getRefreshableView();
        
        sideBar = (SideBar) this.findViewById(R.id.public_sidrbar);
        dialog = (TextView) this.findViewById(R.id.public_dialog);
    }
    
    private void initData()
    {
        characterParser = CharacterParser.getInstance();
        // Fresh empty lists let taps work when the starting intent carries no selection; they are
        // replaced further down if extras exist.
        sharedId = new ArrayList<String>();
        sharedName = new ArrayList<String>(); 
        sharedPhone = new ArrayList<String>();
        sharedDeptId = new ArrayList<String>();
        sharedDeptCode = new ArrayList<String>();
        sharedDeptName = new ArrayList<String>();
        
        // The side bar writes the letter being touched into this TextView.
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
        {

            @Override
            public void onTouchingLetterChanged(String s)
            {
                //该字母首次出现的位置
                int position = publicContactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1)
                {
                    listView.setSelection(position);
                }

            }
        });
        
        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // The search screen gets type 1 and answers through onActivityResult under
                // REQUESTCODE1.
                Intent intent = new Intent();
                intent.setClass(SharesChooseActivity.this, IBUSearchPublicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUESTCODE1);
            }
        });
        
        ibBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setResult hands this intent back to the activity that started this one, so the
                // class set below travels with the intent but does not choose who receives it.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A null flag (extras present without "flag") targets the work-report screen; a
                // non-null flag matching none of the four names, including the default "", leaves
                // the intent with no class.
                if(flag != null)
                {
                    if(flag.equals("teamsearch"))
                    {
                        intent.setClass(SharesChooseActivity.this, TeamManagerActivity.class);
                    }
                    else if(flag.equals("schteamsearch"))
                    {
                        intent.setClass(SharesChooseActivity.this, IBUScheduleActivity.class);
                    }
                    else if (flag.equals("customer")) {
                        intent.setClass(SharesChooseActivity.this, IBUMainActivity.class);
                    }
                    else if(flag.equals("customerDetail"))
                    {
                        intent.setClass(SharesChooseActivity.this, IBUCustomerAddActivity.class);
                    }
                }
                else
                {
                    intent.setClass(SharesChooseActivity.this, AddWorkReportActivity.class);
                }
                
                // The lists go back in their shared index order; with nothing chosen they are
                // empty, or null where the starting extras lacked that key.
                bundle.putStringArrayList("sharedId", sharedId);
                bundle.putStringArrayList("sharedName", sharedName);
                bundle.putStringArrayList("sharedPhone", sharedPhone);
                bundle.putStringArrayList("sharedDeptId", sharedDeptId);
                bundle.putStringArrayList("sharedDeptCode", sharedDeptCode);
                bundle.putStringArrayList("sharedDeptName", sharedDeptName);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                
                finish();
            }
        });
        
        pullToRefreshListView.setOnRefreshListener(SharesChooseActivity.this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long arg3)
            {
                String id = shareds.get(position).getEmployeeId();
                String name = shareds.get(position).getEmployeeName();
                String phone = shareds.get(position).getEmployeePhone();
                String deptid = shareds.get(position).getDepartmentId();
                String deptcode = shareds.get(position).getDepartmentCode();
                String deptname = shareds.get(position).getDepartmentName();

                // The row's check flag is flipped first and the branch below follows the new
                // state: checked adds the person, unchecked removes them.
                shareds.get(position).setIsCheck(!shareds.get(position).getIsCheck());
                if(shareds.get(position).getIsCheck())
                {
                    // sharedId is null when the starting extras lacked that key; the lists are
                    // created and the person added here, which makes the size check below true and
                    // the contains test then skip a second add.
                    if(sharedId == null)
                    {
                        sharedId = new ArrayList<String>();
                        sharedName = new ArrayList<String>();
                        sharedPhone = new ArrayList<String>();
                        sharedDeptId = new ArrayList<String>();
                        sharedDeptCode = new ArrayList<String>();
                        sharedDeptName = new ArrayList<String>();

                        // All six values are added whenever the id is set, so the lists stay in step.
                        if(id != null && !"".equals(id))
                            sharedId.add(id);
                        if(id != null && !"".equals(id))
                            sharedName.add(name);
                        if(id != null && !"".equals(id))
                            sharedPhone.add(phone);
                        if(id != null && !"".equals(id))
                            sharedDeptId.add(deptid);
                        if(id != null && !"".equals(id))
                            sharedDeptCode.add(deptcode);
                        if(id != null && !"".equals(id))
                            sharedDeptName.add(deptname);
                    }

                    // The contains test does not depend on i, so the first pass decides: an absent
                    // id is appended once and the loop breaks, a present one leaves the loop
                    // running out with no change. Example: with sharedId ["7","9"], tapping id "3"
                    // appends "3" on the first pass; tapping "9" changes nothing.
                    if(sharedId.size() != 0)
                    {
                        for(int i = 0; i < sharedId.size(); i ++)
                        {
                            if(!sharedId.contains(shareds.get(position).getEmployeeId()))
                            {
                                if(id != null && !"".equals(id))
                                    sharedId.add(id);
                                if(id != null && !"".equals(id))
                                    sharedName.add(name);
                                if(id != null && !"".equals(id))
                                    sharedPhone.add(phone);
                                if(id != null && !"".equals(id))
                                    sharedDeptId.add(deptid);
                                if(id != null && !"".equals(id))
                                    sharedDeptCode.add(deptcode);
                                if(id != null && !"".equals(id))
                                    sharedDeptName.add(deptname);
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Empty list, so there is nothing to test against and the person is
                        // appended directly, again only for a non-empty id.
                        if(id != null && !"".equals(id))
                            sharedId.add(id);
                        if(id != null && !"".equals(id))
                            sharedName.add(name);
                        if(id != null && !"".equals(id))
                            sharedPhone.add(phone);
                        if(id != null && !"".equals(id))
                            sharedDeptId.add(deptid);
                        if(id != null && !"".equals(id))
                            sharedDeptCode.add(deptcode);
                        if(id != null && !"".equals(id))
                            sharedDeptName.add(deptname);
                    }
                }
                else
                {
                    // The entry at the id's index is removed from each list.
                    int k = sharedId.indexOf(id);
                    // For an id not in the list k is -1 and none of the six lists change; the size
                    // checks keep a shorter list from throwing.
                    if (k >= 0)
    					sharedId.remove(k);
    				if (k >= 0 && sharedName.size() > k)
    					sharedName.remove(k);
    				if (k >= 0 && sharedPhone.size() > k)
    					sharedPhone.remove(k);
    				if (k >= 0 && sharedDeptId.size() > k)
    					sharedDeptId.remove(k);
    				if (k >= 0 && sharedDeptCode.size() > k)
    					sharedDeptCode.remove(k);
    				if (k >= 0 && sharedDeptName.size() > k)
    					sharedDeptName.remove(k);
                }   
                
                // What 100 makes myHandler only notify the adapter so the toggled row is redrawn;
                // posting defers that to a later turn of the main loop.
                Message msg = myHandler.obtainMessage(100);
                msg.sendToTarget();
            }
        });
        
        // The adapter exists before the first request, so the success handler always has one to
        // notify.
        publicContactAdapter = new PublicContactAdapter(this, shareds);
        listView.setAdapter(publicContactAdapter);  
        // The fetch starts before the extras are read below, but its result is handled on the main
        // thread only after this method and onCreate return, so the handler's check marking
        // already sees the incoming selection lists.
        getList(currentpage, true);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            sharedId = bundle.getStringArrayList("sharedId");
            sharedName = bundle.getStringArrayList("sharedName");
            sharedPhone = bundle.getStringArrayList("sharedPhone");
            sharedDeptId = bundle.getStringArrayList("sharedDeptId");
            sharedDeptCode = bundle.getStringArrayList("sharedDeptCode");
            sharedDeptName = bundle.getStringArrayList("sharedDeptName");
            flag = bundle.getString("flag");
        }
    }
    
    private String searchContent = "";
    /**
     * Builds the search body as {"q":"<searchContent>"} with the text inserted as is; with
     * searchContent "li" it returns {"q":"li"}.
     */
    public String getData()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"q\":\"" + searchContent + "\"");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * refresh true makes the fetched page replace the collected rows, false appends it to them;
     * the call returns at once and the result arrives later in myHandler.
     */
    public void getList(final int currentpages, final boolean refresh)
    {
        // A new dialog is shown on each call; every handler branch except the redraw case 100
        // closes it.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        req = "";
        // Example for page 2 with no search text: data=%7B%22q%22%3A%22%22%7D (the URL-encoded
        // {"q":""})&username=...&currentpage=2.
        req += "data=" + NetUtil.encode(getData());
        req += "&username=" + Config.USERNAME;
        req += "&currentpage=" + currentpages;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String res = "";
                String code = "";
                Message message = new Message();

                try
                {
                    // Blocking POST on the worker thread; an empty reply counts as failure.
                    res = NetUtil.HttpPost(Config.GET_SHARELIST_DAYREPORT_URL, req, GET_SHORTMESSAGE_LIST);
                    if (!"".equals(res))
                    {
                        JSONObject jo = null;
                        
                        try
                        {
                            // A reply that does not parse leaves code as "", which falls through
                            // to the generic failure code below.
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        }
                        catch (JSONException e)
                        {
                        	System.out.println("" + e.getMessage());
                        }
                        
                        if ("100".equals(code))
                        {
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                            
                            // Page numbers from the server replace the local ones; a missing key
                            // or non-numeric value throws into the generic catch, which replaces
                            // the success code with GET_SHORTMESSAGE_LIST_FAILED.
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));

                            // Only a refresh clears the collected rows; loading more appends, so
                            // shareds_bk holds every page fetched since the last refresh.
                            if (refresh)
                                shareds_bk.clear();
                            
                            JSONArray ja = jo.getJSONArray("items");

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Shared shared = new Shared();
                                
                                shared.setEmployeeId(joo
                                        .getString("employeeid"));
                                shared.setEmployeeName(joo
                                        .getString("employeename"));
                                shared.setEmployeePhone(joo
                                        .getString("phone"));
                                shared.setDepartmentId(joo.getString("departmentid"));
                                shared.setDepartmentCode(joo.getString("departmentcode"));
                                shared.setDepartmentName(joo.getString("departmentname"));
                                shared.setHeaderImg(joo.getString("imgurl"));
                                // Each row starts unchecked; the handler checks again those whose
                                // id is in sharedId.
                                shared.setIsCheck(false);

                                shareds_bk.add(shared);
                            }
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        }
                        else if ("505".equals(code)) {
                        	message.what = 505;
                        }
                        else if ("101".equals(code)) {
                            message.what = -3;
                        }
                        else if ("106".equals(code)) {
                            message.what = -2;
                        }
                        else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }

                }
                // 网络链接超时
                catch (SocketTimeoutException e)
                {
                	System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                    
                // 网络链接异常
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;

                } catch (Exception e1) {
                	System.out.println("" + e1.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                // Reached after a normal run and after each of the catches, so the handler gets to
                // clear the dialog and the refresh spinner.
                myHandler.sendMessage(message);
            }
        }).start();
    }
    
    /**
     * Created with no Looper, so it binds to the thread that constructs the activity, the main
     * thread; every list and view change driven by a result happens here.
     */
    public Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    
                    // Rows whose id is already selected are checked again, so earlier choices stay
                    // visible after a reload or a new page.
                    for(Shared sd : shareds_bk)
                    {
                    	if (sharedId != null && sharedId.contains(sd.getEmployeeId()))
                    		sd.setIsCheck(true);
                    }
                    
                    // Each row gets its sort letter before the rows are sorted and shown.
                    filledSortData(shareds_bk);
                    // shareds is cleared and refilled in place; it is the same instance passed to
                    // the adapter's constructor.
                    shareds.clear();
                    Collections.sort(shareds_bk); 
                	shareds.addAll(shareds_bk); 

                    reflushUI();
                    break;
                // A failed load keeps whatever rows are already shown.
                case GET_SHORTMESSAGE_LIST_FAILED:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    reflushUI();
                    break;

                case NETWORK_CONNECTION_FAILS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                    
                case HTTP_TIMEOUT:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                // Session over: the user is sent to the login screen and this screen closes.
                case -1:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(SharesChooseActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case -2:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    reflushUI();
                    break;
                case 505:
                	pullToRefreshListView.onRefreshComplete();
                	closeProgressDialog();
                	Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                	Intent intentlogin = new Intent();
                	intentlogin.setClass(getApplicationContext(), LoginActivity.class);
                	startActivity(intentlogin);
                	finish();
                	break;
                // For a 101 reply, a non-blank user name only gets a parameter-error toast; a
                // blank or null one sends the user to login.
                case -3:
                		pullToRefreshListView.onRefreshComplete();
                		closeProgressDialog();
                		if (Config.USERNAME != null && !Config.USERNAME.trim().equals(""))
                        {
                			Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                        }
                		else
                		{
                			closeProgressDialog();
                            Intent intent2 = new Intent();
                            intent2.setClass(getApplicationContext(), LoginActivity.class);
                            startActivity(intent2);
                            finish();
                		} 
                    break;
                // Posted by item taps to redraw the check state.
                case 100:
                    reflushUI();
                    break;	
            }
        }
    };
    
    /**
     * Only tells the adapter its data changed; shareds itself is not touched.
     */
    private synchronized void reflushUI()
    {
        Log.e("reflushUI", "reflushUI");
        publicContactAdapter.notifyDataSetChanged();
    }
    
    /**
     * Dismisses any loading dialog before the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        closeProgressDialog();
        super.onPause();
    }

    /**
     * Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
     * selection; the key is reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Builds a new dialog on each call; outside touches do not close it, the back key does.
     */
    protected void showProgressDialog(String title, String message)
    {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * Dismissing also clears the reference, so repeat calls and calls with no dialog do nothing.
     */
    protected void closeProgressDialog()
    {
        if (null != pbDialog && pbDialog.isShowing())
        {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    @Override
    public void onRefresh(boolean isDown)
    {
        // isDown true (pull down) reloads page 1 and replaces the list; false (pull up) asks for
        // the next page and appends it.
        if(isDown)
        {
            currentpage = 1; 
            req = "";
            getList(currentpage, true);
        }
        else
        {
            // Example: currentpage 2 with totalpage 3 requests page 3; once currentpage is 3 the
            // spinner stops and a toast says this is already the last page.
            if(currentpage < totalpage)
            {
                req = "";
                getList(currentpage+1, false);
            }
            else
            { 
                pullToRefreshListView.onRefreshComplete();
                Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Sets each row's sort letter from the first letter of its name's pinyin: an uppercase A–Z
     * letter is used as is, and anything else, including an empty result, becomes "#". Example:
     * pinyin "wang" gives "W".
     */
    private void filledSortData(ArrayList<Shared> clienteleContacts) {
        for (Shared item : clienteleContacts) {
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(item
                    .getEmployeeName());

            String sortString = "";
            if (pinyin.length() > 0) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            } else {
                sortString = "";
            }
            if (sortString.matches("[A-Z]")) {
                // 正则表达式，判断首字母是否是英文字母
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed search reply counts; a cancelled search leaves the list and query as
        // they were.
        if (resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            switch(requestCode)
            {
                // The search text becomes the new query; paging resets to page 1, totalpage to 1
                // until the reply gives the real count, and the list is reloaded and replaced.
                case REQUESTCODE1:
                    searchContent = bundle.getString("searchContent");
                    currentpage = 1;
                    totalpage = 1;
                    getList(currentpage, true);
                    break;
            }
        }
    }
    
    /**
     * Check-box list adapter: each row view is inflated from the given layout once and reused
     * through a ViewHolder stored as the view's tag.
     */
    public static class MyAdapter extends ArrayAdapter<Shared> {

        private ArrayList<Shared> items;
        private Shared item;
        private ViewHolder viewHolder;

        private int textViewId;
        private Context context;

        public MyAdapter(Context context, int textViewResourceId,
                ArrayList<Shared> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // item and viewHolder are instance fields overwritten on every call, so they only hold
            // the row being bound at that moment.
            item = items.get(position);
            if (null == itemView) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(textViewId, null);
                viewHolder.chooseit = (CheckBox) itemView
                        .findViewById(R.id.chooseit);
                viewHolder.name = (TextView) itemView.findViewById(R.id.name);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }
            viewHolder.name.setText(item.getEmployeeName());
            // The check state comes from the static isSelected map keyed by row position, shared
            // by all instances, not from the row's own check flag.
            viewHolder.chooseit.setChecked(isSelected.get(position));
           return itemView;
        }

        public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

        class ViewHolder {
            TextView name;// 名称

            CheckBox chooseit;// 是否选中该条数据
        }

    }

    /**
     * Keeps the selection lists in step with a check box: checking appends the row's values
     * without testing for duplicates, unchecking removes the entry at the id's index.
     */
    class CheckedChanged implements CompoundButton.OnCheckedChangeListener {
        /**
         * The row's values are captured at construction, so the listener adds the values it was
         * built with even if the row changes later.
         */
        private String id;
        private String name;
        private String phone;
        private String deptid;
        private String deptcode;
        private String deptname;

        public CheckedChanged(String id, String name, String phone, String deptid, String deptcode, String deptname) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.deptid = deptid;
            this.deptcode = deptcode;
            this.deptname = deptname;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {

            // A null or empty id adds nothing to any list, which keeps all six the same length.
            if (isChecked) {
                if(id != null && !"".equals(id))
                    sharedId.add(id);
                if(id != null && !"".equals(id))
                    sharedName.add(name);
                if(id != null && !"".equals(id))
                    sharedPhone.add(phone);
                if(id != null && !"".equals(id))
                    sharedDeptId.add(deptid);
                if(id != null && !"".equals(id))
                    sharedDeptCode.add(deptcode);
                if(id != null && !"".equals(id))
                    sharedDeptName.add(deptname);
            }
            else{
                // Same removal by index as the tap path: an unknown id gives k = -1 and no list
                // changes.
                int k = sharedId.indexOf(id);
                if (k >= 0)
                    sharedId.remove(k);
                if (k >= 0 && sharedName.size() > k)
                    sharedName.remove(k);
                if (k >= 0 && sharedPhone.size() > k)
                    sharedPhone.remove(k);
                if (k >= 0 && sharedDeptId.size() > k)
                    sharedDeptId.remove(k);
                if (k >= 0 && sharedDeptCode.size() > k)
                    sharedDeptCode.remove(k);
                if (k >= 0 && sharedDeptName.size() > k)
                    sharedDeptName.remove(k);
            }
        }
    }
    
    
}
