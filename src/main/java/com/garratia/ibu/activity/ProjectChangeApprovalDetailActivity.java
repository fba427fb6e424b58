/*
 * Shows one project change request fetched from the server and lets the user approve or reject it
 * with an opinion and optional next handlers. initData reads id, taskid and state from the
 * launching intent and calls getRequestDetailById. That method and approvalRequest each post on a
 * background thread and report back through myHandler using a message code. myHandler fills the
 * views, shows toasts, returns RESULT_OK on a successful approval, or sends the user to
 * LoginActivity on session codes. The participant lists are shared between the chooser result in
 * onActivityResult and the JSON built by getData.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both network calls share the map field and the pbDialog field, so only one request should be in
 * flight at a time.
 */
public class ProjectChangeApprovalDetailActivity extends BaseActivity{
    
    
    /**
     * Passed as the third argument of NetUtil.HttpPost for the detail fetch and the approval post
     * respectively.
     */
    public static final int GET_KNOWLEDGE_LIST = 1001;
    public static final int SET_KNOWLEDGE_LIST = 1002;
    
    /**
     * Message codes handled in myHandler; the GET pair comes from the detail fetch and the SET
     * pair from the approval post.
     */
    public static final int GET_KNOWLEDGE_SUCCESS = 100101;
    public static final int GET_KNOWLEDGE_FAILED = 100102;
    
    public static final int SET_KNOWLEDGE_SUCCESS = 100201;
    public static final int SET_KNOWLEDGE_FAILED = 100202;
    
    /**
     * Shared by both network methods: the fetch sends it only on ConnectException, while the
     * approval post sends it for any exception other than a timeout.
     */
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT  =100104  ;
    
    
    private ImageView goBack;
    private TextView topTextView;
    private TextView proname;
    private TextView proposer;
    private TextView source_Attribution;
    private TextView target_Attribution;
    private TextView reqTime = null;
    private TextView reason;
    private MyListView arListView;
    private RelativeLayout request;
    private RelativeLayout approval;
    private RelativeLayout handlelayout =null;
    private LinearLayout approvalLayout = null;
    private LinearLayout titLayout;
    private View requestLayout;
    
    private EditText opinion =null;
    private ImageView selected = null;
    private MyEditText circularize = null;
    private Button agree;
    private Button disagree;
    /**
     * Binds arListItem's approver, resOpinion and resTime keys to the row views, so the list and
     * the adapter must stay the same instance for notifyDataSetChanged to show new rows.
     */
    SimpleAdapter arListItemAdapter;
    /**
     * Written on the fetch thread before the success message is sent, then read by reflushUI on
     * the main thread.
     */
    private HashMap<String,String> requestInfo;
    ArrayList<HashMap<String,String>> arListItem;
    
    /**
     * Copied from the intent extras; the detail fetch runs only when both requestId and taskid are
     * non-empty.
     */
    private String requestId = "";
    private String taskid = "";
    private String state = "" ;
    
    /**
     * Query string shared by both network methods; each rebuilds it on the main thread just before
     * starting its thread, which then reads it.
     */
    private String map = "";
    /**
     * Sent as approveFlag; the agree button sets 3 and the disagree button sets 4 before posting.
     */
    private int flag = 3;
    /**
     * Filled from the detail response and echoed back in getData, so approving before the fetch
     * succeeds sends an empty ownerid.
     */
    private String ownerid = "";
    
    /**
     * Parallel lists indexed together; getData reads participantNames at every index of
     * participantIds, so names must be at least as long as ids.
     */
    private ArrayList<String> participantIds = new ArrayList<String>();
    private ArrayList<String> participantNames = new ArrayList<String>();
    private ArrayList<String> participantPhones = new ArrayList<String>();
    /**
     * Holds only the most recently shown dialog.
     */
    private GarratiaProgressDialog pbDialog;
    @Override
    public void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        // Without a user name no layout is set and no view is bound, so the screen stays empty.
        if(Config.USERNAME != null){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView( R.layout.projectchangeapprovaldetail);
            initView();
            initData();
        }
    }
    public void initView()
    {
        goBack = (ImageView) findViewById(R.id.leftImage);
        topTextView = (TextView) findViewById(R.id.toptext);
        
        proname = (TextView) findViewById(R.id.proname);
        proposer = (TextView) findViewById(R.id.proposer);
        source_Attribution = (TextView) findViewById(R.id.source_Attribution);
        target_Attribution = (TextView) findViewById(R.id.target_Attribution);
        reqTime = (TextView) findViewById(R.id.reqTime);
        reason = (TextView) findViewById(R.id.reason);
        arListView = (MyListView) findViewById(R.id.ar_listView);
        
        request = (RelativeLayout) findViewById(R.id.request);
        approval = (RelativeLayout) findViewById(R.id.approval);
        titLayout = (LinearLayout) findViewById(R.id.midlayout);
        requestLayout =findViewById(R.id.requestlayout);
        approvalLayout = (LinearLayout) findViewById(R.id.approvallayout);
        opinion = (EditText) findViewById(R.id.opinion);
        selected = (ImageView) findViewById(R.id.selected);
        circularize = (MyEditText) findViewById(R.id.circularize);
        handlelayout= (RelativeLayout) findViewById(R.id.handlelayout);
        // The handle section starts hidden and nothing in this class shows it again.
        handlelayout.setVisibility(View.GONE);
        agree = (Button) findViewById(R.id.agree);
        disagree = (Button) findViewById(R.id.disagree);
    }
    
    public void initData()
    {
        topTextView.setText(R.string.projectchangeapprovaldetail);
        
        // The back arrow and the hardware back key both just finish without setting a result.
        goBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The two tab handlers are mirror images: each shows one of requestLayout and
        // approvalLayout and switches the indicator drawable on selected.
        request.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLayout.setVisibility(View.GONE);
                approvalLayout.setVisibility(View.VISIBLE);
                selected.setBackgroundResource(R.drawable.approval1);
            }
        });
        approval.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLayout.setVisibility(View.VISIBLE);
                approvalLayout.setVisibility(View.GONE);
                selected.setBackgroundResource(R.drawable.approval2);
            }
        });
        agree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 3;
                // An opinion made only of whitespace counts as empty, so no request is sent and a
                // toast asks for input.
                if(!"".equals(opinion.getText().toString().trim())){
                    approvalRequest();
                }else{
                    Toast.makeText( ProjectChangeApprovalDetailActivity.this, R.string.inputOpinion, Toast.LENGTH_SHORT).show();
                }
            }
        });
        disagree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 4;
                if(!"".equals(opinion.getText().toString().trim())){
                    approvalRequest();
                }else{
                    Toast.makeText( ProjectChangeApprovalDetailActivity.this, R.string.inputOpinion, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // TYPE_NULL keeps the keyboard from opening; the field is filled only by the partner
        // chooser.
        circularize.setInputType( InputType.TYPE_NULL );
        circularize.setOnTouchListener( new OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                // Opens the chooser once per touch release and passes the current selection so it
                // can be shown as preselected; 102 is matched in onActivityResult.
                if ( event.getAction () == MotionEvent.ACTION_UP )
                {
                    Intent intent = new Intent();
                    intent.setClass( ProjectChangeApprovalDetailActivity.this, PartnersChooseActivity.class );
                    Bundle bundle = new Bundle();
                    bundle.putString( "flag", "changeapproval" );
                    bundle.putStringArrayList("participantIds", participantIds);
                    bundle.putStringArrayList("participantNames", participantNames);
                    bundle.putStringArrayList("participantPhones", participantPhones);
                    
                    intent.putExtras( bundle );
                    startActivityForResult(intent, 102);
                }
                // Returning false lets the view still handle the touch itself.
                return false;
            }
        } );
        
        // With no extras the ids stay empty strings and no fetch is made.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            requestId = bundle.getString("id");
            taskid = bundle.getString("taskid");
            state = bundle.getString("state");
        }
        // When taskid is "0" and state differs from the fixed state string, the approve or request
        // tab bar is hidden, leaving a read-only view.
        if("0".equals(taskid) && !"\u5f85\u5ba1\u6279".equals(state)){
            titLayout.setVisibility(View.GONE);    
        }
        
        arListItem = new ArrayList<HashMap<String, String>>();
        // The adapter starts empty; approval records are appended to arListItem when the detail
        // fetch succeeds.
        arListItemAdapter = new SimpleAdapter(this, arListItem, R.layout.approvalresultlayout, new String[]{"approver","resOpinion","resTime"}, new int[]{R.id.approver,R.id.resOpinion,R.id.resTime});
        arListView.setAdapter(arListItemAdapter);
        arListView.setDivider(getResources().getDrawable(R.drawable.line_list));    
        // A null from getString fails this check too, so a missing id or taskid simply leaves the
        // fields blank.
        if(requestId != null && !"".equals(requestId) && taskid != null && !"".equals(taskid)){
            getRequestDetailById(taskid,requestId);
        }
    }
    /**
     * Parameters shadow the fields of the same names; the caller passes the field values. The
     * query looks like username=u1&id=12&taskid=34.
     */
    public void getRequestDetailById(final String taskid,final String requestId){
        showProgressDialog(
                getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map +="username="+Config.USERNAME;
        map += "&id="+requestId;
        map += "&taskid="+taskid;
        new Thread( new Runnable ()
        {
            @Override
            public void run()
            {
                JSONObject jo = null;
                String code = "";
                Message message = new Message ();
                try
                {
                    // Runs off the main thread; every path ends with exactly one message sent to
                    // myHandler, which closes the progress dialog.
                    String res = NetUtil.HttpPost(Config.GET_CHANGEAPPROVAL_DETAIL_URL, map, GET_KNOWLEDGE_LIST);
                    if (!"".equals(res)){
                        try{
                            jo = JsonUtils.getObject (res);
                            // If parsing fails, code stays empty and the response falls through to
                            // GET_KNOWLEDGE_FAILED.
                            code = jo.getString ("code");
                        } catch (JSONException e){
                            System.out.println (""+e.getMessage ());
                        }
                        if("100".equals(code)){
                            message.what = GET_KNOWLEDGE_SUCCESS;
                            // A missing key here throws JSONException, which the outer catch turns
                            // into GET_KNOWLEDGE_FAILED.
                            ownerid = jo.getString("ownerid");
                            requestInfo = new HashMap<String,String>();
                            requestInfo.put("name", jo.getString("name"));
                            requestInfo.put("proposer", jo.getString("creator"));
                            requestInfo.put("ownerid", jo.getString("ownerid"));
                            requestInfo.put("target", jo.getString("ownername"));
                            requestInfo.put("orginownerid", jo.getString("orginownerid"));
                            requestInfo.put("source", jo.getString("orginownername"));
                            requestInfo.put("reason", jo.getString("purpose"));
                            requestInfo.put("reqtime", jo.getString("reqtime"));
                            ArrayList<HashMap<String,String>> records = new ArrayList<HashMap<String,String>>();
                            // The list is attached before it is filled, so if a record fails to
                            // parse the rows read so far are still shown.
                            message.obj = records;
                            try {
                                // A missing approveRecord array is caught below and leaves the
                                // list empty while the message stays a success.
                                JSONArray ja = jo.getJSONArray("approveRecord");
                                for(int i=0;i<ja.length();i++){
                                    JSONObject joo = (JSONObject) ja.get(i);
                                    HashMap<String,String> map1 = new HashMap<String,String>();
                                    map1.put("approver", joo.getString("approver"));
                                    map1.put("resOpinion", joo.getString("resOpinion"));
                                    map1.put("resTime", joo.getString("resTime"));
                                    records.add(map1);
                                }
                            } catch (Exception e) {
                                System.out.println(""+e.getMessage ());
                            }
                        }else if("101".equals(code)){
                            message.what = -3;
                        }else if("106".equals(code)){
                            message.what = -2;
                        }else if("202".equals(code)){
                            message.what = -1;
                        }else if("505".equals(code)){
                            message.what = 505;
                        }else{
                            message.what = GET_KNOWLEDGE_FAILED;
                        }
                    }else {
                        message.what = GET_KNOWLEDGE_FAILED;
                    }
                } catch ( SocketTimeoutException e )
                {
                    System.out.println (""+e.getMessage ());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e){
                    message.what= NETWORK_CONNECTION_FAILS;
                }catch ( Exception e )
                {
                    System.out.println (""+e.getMessage ());
                    message.what = GET_KNOWLEDGE_FAILED;
                }
                // Handler posts to the main thread, where the views may be touched.
                myHandler.sendMessage( message );
            }
        }).start();
    }
    
    /**
     * Posts the decision built by getData, URL-encoded, together with the user name, then maps the
     * reply codes the same way as the detail fetch.
     */
    public void approvalRequest(){
        showProgressDialog(
                getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map +="username="+Config.USERNAME;
        map += "&data="+NetUtil.encode(getData());
        new Thread( new Runnable ()
        {
            @Override
            public void run()
            {
                JSONObject jo = null;
                String code = "";
                Message message = new Message ();
                try
                {
                    String res = NetUtil.HttpPost(Config.CHANGEAPPROVAL_URL, map, SET_KNOWLEDGE_LIST);
                    if (!"".equals(res)){
                        try{
                            jo = JsonUtils.getObject (res);
                            code = jo.getString ("code");
                        } catch (JSONException e){
                            System.out.println (""+e.getMessage ());
                        }
                        // Only code 100 counts as success; an unparsable or unknown reply becomes
                        // SET_KNOWLEDGE_FAILED.
                        if("100".equals(code)){
                            message.what = SET_KNOWLEDGE_SUCCESS;
                        }else if("101".equals(code)){
                            message.what = -3;
                        }else if("106".equals(code)){
                            message.what = -2;
                        }else if("202".equals(code)){
                            message.what = -1;
                        }else if("505".equals(code)){
                            message.what = 505;
                        }else{
                            message.what = SET_KNOWLEDGE_FAILED;
                        }
                    }else {
                        message.what = SET_KNOWLEDGE_FAILED;
                    }
                } catch ( SocketTimeoutException e )
                {
                    System.out.println (""+e.getMessage ());
                    message.what = HTTP_TIMEOUT;
                } catch ( Exception e )
                {
                    System.out.println (""+e.getMessage ());
                    message.what = NETWORK_CONNECTION_FAILS;
                }
                myHandler.sendMessage( message );
            }
        }).start();
    }
    /**
     * Builds the JSON by hand; only the opinion and the names go through MyTools.stringtoJson. For
     * example, with id 12, taskid 34, ownerid 7, flag 3, an opinion that stringtoJson leaves as
     * ok, and one participant with id 5 and name Li, the result is
     * {"id":"12","taskid":"34","ownerid":"7","approveFlag":"3","apprOpinion":"ok","nextHandles":[{"id":"5","name":"Li"}]}.
     */
    public String getData(){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"id\":\""+requestId+"\",");
        sb.append("\"taskid\":\""+taskid+"\",");
        sb.append("\"ownerid\":\""+ownerid+"\",");
        sb.append("\"approveFlag\":\""+flag+"\",");
        sb.append("\"apprOpinion\":\""+MyTools.stringtoJson(opinion.getText().toString().trim())+"\",");
        sb.append("\"nextHandles\":");
        sb.append("[");
        // With no participants, or a null list, nextHandles is written as an empty array.
        if(participantIds != null && participantIds.size()> 0){
            for(int i=0;i<participantIds.size();i++){
                sb.append("{\"id\":\""+participantIds.get(i)+"\",");
                sb.append("\"name\":\""+MyTools.stringtoJson(participantNames.get(i))+"\"}");
                // A comma is written after every entry except the last, so two participants give
                // {…},{…}.
                if(i != participantIds.size()-1){
                    sb.append(",");
                }
            }
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Copies requestInfo into the text views; called only after a successful fetch, so requestInfo
     * is non-null here.
     */
    private void reflushUI()
    {
        proname.setText(requestInfo.get("name"));
        proposer.setText(requestInfo.get("proposer"));
        source_Attribution.setText(requestInfo.get("source"));
        target_Attribution.setText(requestInfo.get("target"));
        reason.setText(requestInfo.get("reason"));
        reqTime.setText(requestInfo.get("reqtime"));
        
        // Rows are added to arListItem before this runs; the adapter is refreshed only when at
        // least one record arrived.
        if(arListItem.size()> 0){
            arListItemAdapter.notifyDataSetChanged ();
            arListView.postInvalidate();
        }
    }
    /**
     * Runs on the main thread. Every case except the default closes the progress dialog before
     * acting.
     */
    public Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            switch(msg.what)
            {
                case GET_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    // Appends rather than replaces, so a second successful fetch would duplicate
                    // the record rows.
                    arListItem.addAll((ArrayList<HashMap<String,String>>) msg.obj);
                    reflushUI();
                    break;
                case GET_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    Toast.makeText( ProjectChangeApprovalDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
                    break;
                case SET_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    Toast.makeText( ProjectChangeApprovalDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle ();
                    intent.setClass(ProjectChangeApprovalDetailActivity.this ,ApprovalListActivity.class);
                    bundle.putString("flag", "projectchange");
                    intent.putExtras( bundle );
                    // The result intent carries flag projectchange for the caller; the activity
                    // closes right after.
                    ProjectChangeApprovalDetailActivity.this.setResult(RESULT_OK, intent);
                    ProjectChangeApprovalDetailActivity.this.finish();
                    break;
                case SET_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    Toast.makeText( ProjectChangeApprovalDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                // -1 comes from server code 202: a toast about the session, then LoginActivity
                // opens and this screen closes.
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent();
                    intent2.setClass(ProjectChangeApprovalDetailActivity.this, LoginActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                // Server code 505: a login-limitation toast, then the same redirect to
                // LoginActivity.
                case 505:
                    
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent3 = new Intent();
                    intent3.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent3);
                    finish();
                    break;
                // Server code 106: only a no-data toast, and the screen stays open.
                case -2:
                    closeProgressDialog();
                    Toast.makeText( getApplication(), R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
                    break;
                // Server code 101: with no stored user name the user is sent to login, otherwise a
                // parameter-error toast is shown.
                case -3:
                    closeProgressDialog();
                    if(Config.USERNAME==null||Config.USERNAME.trim().equals("")){
                        closeProgressDialog();
                        Intent intent4 = new Intent();
                        intent4.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent4);
                        finish();
                    }else{
                        Toast.makeText( getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    default:
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Only the partner chooser result with RESULT_OK is handled; other request codes and
        // cancellations leave the selection unchanged.
        if ( resultCode == RESULT_OK && requestCode == 102)
        {
            Bundle bundle = data.getExtras();
            if ( bundle != null ) 
            {
                participantIds.clear();
                participantNames.clear();
                participantPhones.clear();
                // The lists are replaced by those from the result bundle, so later reads see the
                // chooser's selection.
                participantIds = bundle.getStringArrayList( "participantIds" );
                participantNames = bundle.getStringArrayList( "participantNames" );
                participantPhones = bundle.getStringArrayList( "participantPhones" );
                
                // Names are joined with a trailing separator, so Li and Wang give "Li;Wang;".
                String circularizers = "";
                if(participantNames != null && participantNames.size() > 0){
                    for(int i=0;i<participantNames.size();i++){
                        circularizers += participantNames.get(i)+";";
                    }
                }
                // Cleared first so that an empty selection leaves the field blank instead of
                // showing the previous names.
                circularize.setText("");
                if(circularizers != null && !"".equals(circularizers)){
                    circularize.setText(circularizers);
                }
            }
        }
    }
    @Override
    public void onPause( )
    {
        // Dismisses the dialog when the screen leaves the foreground; a reply that arrives later
        // calls closeProgressDialog again, which does nothing when pbDialog is null.
        closeProgressDialog();
        super.onPause( );
    }
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back finishes without setResult, so the caller sees no approval result.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            finish();
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }
    protected void showProgressDialog(String title,String message){
        // A new dialog is built on every call, and the previous reference is dropped without being
        // dismissed.
        pbDialog = new GarratiaProgressDialog(ProjectChangeApprovalDetailActivity.this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // Back may cancel the dialog, though touches outside it do not; the background request
        // keeps running either way.
        pbDialog.setCancelable(true);
    }
    
    protected void closeProgressDialog(){
        // Clearing the reference after dismissing makes repeated calls harmless.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }
}
