/*
 * Builds a contact screen from locally stored cards whose phone starts with "1", asks a
 * batch-verification endpoint about those numbers, and splits the result into a header list
 * (mAdds) and a letter-sorted main list (mContacts). onCreate posts getPhoneContacts to the main
 * handler, which queues message 900; that starts batchVerification on a worker thread, whose
 * result code comes back to mHandler, where each Partner's status is written through setSex before
 * reflushUI redraws both lists. mContacts_BK keeps the full loaded list so the search watcher can
 * rebuild the other lists from it. Header rows call addFriend, and main-list rows open an SMS
 * invite.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.view.TitleBarView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IBUMainContactCardActivity extends BaseActivity {

    /**通訊錄列表*/
    private static final int CONTACTS_KNOWLEDGE_LIST        = 1002;
    /**
     * Message "what" codes that the worker threads post back to mHandler, each picking a branch in
     * its callback.
     */
    private static final int CONTACTS_KNOWLEDGE_SUCCESS     = 100201;
    private static final int CONTACTS_KNOWLEDGE_FAILED      = 100202;
    private static final int CONTACTS_BATCH_SUCCESS         = 100204;
    private static final int ADDCONTACTS_KNOWLEDGE_SUCCESS  = 100205;
    /** connection failed. can't connect to server. */
    private static final int NETWORK_CONNECTION_FAILS       = 100103;
    /** network timeout. can't connect to server in limit time. */
    private static final int HTTP_TIMEOUT                   = 100104;

    private ListView mListView;
    private ListView mListViewHeader;
    private  View mHeader;
    private TextView mTitle;
    private LayoutInflater mlayoutInflater;
    private ImageButton mImageButtonBack;
    //查询输入框
    private EditText mEditText;
    private GarratiaProgressDialog pbDialog;
    /**
     * The contacts shown in the main list; the search filter and the batch result both rebuild it
     * in place.
     */
    private ArrayList<Partner> mContacts = new ArrayList<Partner>();
    /**
     * Every contact loaded by getPhoneContacts; the search filter copies from it, so it must not
     * be filtered itself.
     */
    private ArrayList<Partner> mContacts_BK = new ArrayList<Partner>();
    /**
     * Contacts whose phone is in mUser; they are moved out of mContacts and shown in the header
     * list.
     */
    private ArrayList<Partner> mAdds = new ArrayList<Partner>();
    //存储返回的提示信息
    private String resultString="";
    /**
     * Comma-prefixed list of loaded phone numbers, without the user's own number; getBatchData
     * strips the leading comma.
     */
    private String mPhoneBatch ="";
    /**
     * Raw "accountResult" string from the batch response, kept so the search filter can reapply
     * it.
     */
    private String mPhoneBatchResult ="";
    private SideBar mSideBar;
    private TextView dialog;
    private InputMethodManager imm ;
    /**
     * Phones whose batch state was "1"; it is appended to on every CONTACTS_BATCH_SUCCESS and only
     * tested with contains, so duplicates do no harm.
     */
    ArrayList<String> mUser = new ArrayList<String>();
    private String mAdd ="";
    private String mInvite="";

    /**
     * Messages with what 1 redraw both lists through reflushUI.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// flush UI
                    reflushUI();
                    break;
            }
        }
    };
    
	// 显示数据列表的adapter
	private MySortAdapter myAdapter;
    private MyAdapter mAdapter;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    
    String[] columns = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
    Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
    private String map;


    /**
     * Runs on the thread that builds the activity, so worker threads send results here and all UI
     * changes happen on that thread. Returning false also lets Handler.handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by getPhoneContacts once loading ends. Verification starts only when at
                // least one contact was kept, and otherwise nothing is redrawn here.
                case 900:// success
                    if(mContacts.size() >0) {
                        batchVerification();
                    }
                    break;
                case CONTACTS_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    break;
                // resultString is the "tip" that the worker wrote before posting; it is cleared
                // after the toast so a later failure does not show a stale tip.
                case CONTACTS_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    Toast.makeText(IBUMainContactCardActivity.this.getApplication(), resultString, Toast.LENGTH_SHORT).show();
                    resultString ="";
                    reflushUI();
                    break;
                case NETWORK_CONNECTION_FAILS:
                	closeProgressDialog();
                    Toast.makeText(IBUMainContactCardActivity.this,R.string.http_nocon,Toast.LENGTH_SHORT).show();
                    reflushUI();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(IBUMainContactCardActivity.this, R.string.http_timeout,Toast.LENGTH_SHORT).show();
                    reflushUI();
                    break;

                // Sent when the server answers with code "101".
                case -3:
                    // pramater is error
                    closeProgressDialog();
                    Toast.makeText(IBUMainContactCardActivity.this.getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    reflushUI();
                    break;
                // Also sent by the search watcher, so this branch must work on an already filtered
                // mContacts and must not depend on being the first pass.
                case CONTACTS_BATCH_SUCCESS:// success
                    closeProgressDialog();
                    // 每项格式为 "手机号|...|状态"，状态为最后一段
                    String[] batchItems =mPhoneBatchResult.split("\\,");
                    int itemCount =batchItems.length;
                    for (int i=0;i <itemCount;i++){
                        String[] itemParts =batchItems[i].split("\\|");
                        // The status is the last "|" part, whatever the item's length. With result
                        // "A|x|0,B|x|1", A's partner gets "0" and stays in the main list, while
                        // B's gets "1", B joins mUser and its partner moves to mAdds.
                        String mState = itemParts[itemParts.length-1];
                        if(mState.equals("1")){
                            mUser.add(itemParts[0]);
                        }
                       // Each matching contact's status is stored through setSex; both adapters
                       // read that value to pick the row's button or tip.
                       for(Partner pp :mContacts){
                          if(itemParts[0].equals(pp.getPhone())){
                              pp.setSex(mState);
                          }
                       }
                    }
                    // Moves are collected first and removed after the loop, because removing from
                    // mContacts while iterating over it would throw.
                    for(Partner p :mContacts){
                        if(mUser.contains(p.getPhone())){
                            mAdds.add(p);
                        }
                    }
                    mContacts.removeAll(mAdds);
                    reflushUI();
                    break;
                // msg.obj is the phone captured when addFriend was called. Only the first header
                // contact with that phone is switched to "3", which makes its row show the added
                // tip instead of the button.
                case ADDCONTACTS_KNOWLEDGE_SUCCESS:// success
                    closeProgressDialog();
                    for(Partner p :mAdds){
                        if(p.getPhone().equals(msg.obj)){
                            p.setSex("3");
                            break;
                        }
                    }
                    reflushUI();
                    break;
                default:
                    closeProgressDialog();
                    break;
            }
            return false;
        }
    });
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_main_contacts);
        // Posting delays loading until onCreate has returned, so initView and initData have
        // already set up the views and the comparator by the time the DAO is read on the main
        // thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                getPhoneContacts();
            }
        });
        initView();
        initData();
    }
    
    /*--------------------/***************initForm****************/
    public void initView(){
       TitleBarView t=(TitleBarView)findViewById(R.id.tb_title);
        t.setTitle("名片通讯录");
        mListView =(ListView)findViewById(R.id.ibu_main_contacts_lv);
        mSideBar=(SideBar) findViewById(R.id.sidrbar);
        dialog =(TextView) findViewById(R.id.dialog);
        mEditText =(EditText)findViewById(R.id.et_ibu_main_contacts);
        mlayoutInflater =LayoutInflater.from(this);
        // Inflated once and reused; reflushUI removes it and adds it again on every redraw.
        mHeader =mlayoutInflater.inflate(R.layout.ibu_main_contacts_header,null);
        mListViewHeader =(ListView)mHeader.findViewById(R.id.ibu_main_contacts_headerlv);
        mTitle =(TextView)mHeader.findViewById(R.id.textView1);

    }

    /*--------------------/****************initData*****************/
    void initData(){
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        //設置右側觸摸監聽
        mSideBar.setTextView(dialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 該字母首次出現的位置
                int position = 0;
                //有相匹配数据的时候
                if(myAdapter !=null){
                    if(s !=null){
                        // Section values are character codes, so the letter the side bar reports
                        // maps straight to the first row with that sort letter; -1 means no row
                        // has it and the list does not move.
                        position = myAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            mListView.setSelection(position);
                        }
                    }
                }
            }
        });
        mListView.setDivider(getResources().getDrawable(R.drawable.line_list));
        mEditText.addTextChangedListener(mTextWatcher);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the list is touched. Returning false lets the list still
        // handle the touch for scrolling and clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                return false;
            }
        });
        mListViewHeader.setDivider(getResources().getDrawable(R.drawable.line_list));
    }
    /**
     * 該方法達到搜索效果
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matching is a plain, case-sensitive contains on name or phone; an empty query keeps
            // every contact.
            mContacts.clear();
            mAdds.clear();
            for (Partner p : mContacts_BK) {
                if (p.getName().contains(s) || p.getPhone().contains(s)) {
                    mContacts.add(p);
                }
            }
            // Registered contacts are split out again from mUser so the header keeps showing only
            // the ones that match the query.
            for(Partner p :mContacts){
                if(mUser.contains(p.getPhone())){
                    mAdds.add(p);
                }
            }
            mContacts.removeAll(mAdds);
            // Reuses the batch-success branch instead of calling reflushUI directly, so the stored
            // batch result is applied again and the progress dialog is closed before the redraw.
            Message msg = new Message();
            msg.what = CONTACTS_BATCH_SUCCESS;
            mHandler.sendMessage(msg);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /*-------------------/******************getPhoneContacts******************/
    private void getPhoneContacts() {
        // The empty string passed to getCardList is used as given; the shown code does not filter
        // on it.
        ChatRecordDao mDao = ChatRecordDao.getInstance();
        for (Card c : mDao.getCardList(this, "")) {
            // Spaces are removed before any check, so "1 23" and "123" count as the same number.
            String phonenumber = "" + c.getPhone().replace(" ", "");
            // Cards with an empty phone, or in group "000", are skipped.
            if (phonenumber.trim().length() > 0 && !c.getCardsGroupId().equals("000")) {
                // Only numbers starting with "1" are loaded; any other prefix never reaches either
                // list or the batch request.
                if ((phonenumber.substring(0, 1)).equals("1")) {
                    if (!phonenumber.equals(Config.USERNAME)) {
                        mPhoneBatch += "," + phonenumber;
                    }
                    Partner p = new Partner();
                    p.setId(c.getCardsID());
                    p.setName(c.getNickName());
                    p.setPhone(phonenumber.trim());
                    // The user's own number is left out of both lists, matching its exclusion from
                    // mPhoneBatch above.
                    if (!Config.USERNAME.equals(phonenumber.trim())) {
                        mContacts.add(p);
                        mContacts_BK.add(p);
                    }
                }
            }

        }
        // Queued behind the current message, so 900 is handled only after this loop ends.
        mHandler.obtainMessage(900).sendToTarget();
    }
    /**
     * 刷新列表
     */
    private  synchronized void reflushUI(){
        // The header must be removed before it is added again, or a second header row would appear
        // on each redraw.
        if(mListView.getHeaderViewsCount() > 0){
            mListView.removeHeaderView(mHeader);
        }
        // 头部高度：每个已注册联系人 61，加标题 25
        int height =px2dip(IBUMainContactCardActivity.this, mAdds.size()*61+25);
        // The height grows with the header list. With 2 contacts in mAdds and a density of 2.0,
        // (2*61+25)=147 becomes 294 pixels, so every header row fits without the inner list
        // scrolling.
        AbsListView.LayoutParams ll =new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,height);
        mHeader.setLayoutParams(ll);
        mListView.addHeaderView(mHeader);
        // Sort letters must be filled before sorting, because the comparator reads only
        // getSortLetters.
        filledSortData(mContacts);
        //排序(实现了中英文混排)
        Collections.sort(mContacts, pinyinComparator);
        // A new adapter is made on each redraw, wrapping mContacts itself, so later changes to
        // that list show up after notifyDataSetChanged.
        myAdapter = new MySortAdapter(IBUMainContactCardActivity.this,R.layout.ibu_main_contactslist_item,mContacts);
        mListView.setAdapter(myAdapter);
        mListView.setVisibility(View.VISIBLE);
        // An empty main list gets the "no data" background image and keeps no background
        // otherwise.
        if(mContacts.size() >0){
            mListView.setBackgroundResource(0);
            myAdapter.notifyDataSetChanged();
            mListView.postInvalidate();
        }else{
            mListView.setBackgroundResource(R.drawable.nodata);
        }
        // The header adapter wraps mAdds itself; its title row is hidden when mAdds is empty.
        mAdapter = new MyAdapter(IBUMainContactCardActivity.this,R.layout.ibu_main_contacts_headerlist_item,mAdds);
        mListViewHeader.setAdapter(mAdapter);
        if(mAdds.size() >0){
            mTitle.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            mListViewHeader.postInvalidate();
        }else{
            mTitle.setVisibility(View.GONE);
        }
    }
    /**
     * 为数据填充排序字母
     */
    private void filledSortData(ArrayList<Partner> dataList){

        // Sets each contact's sort letter from the first character of the string returned by
        // getSelling, uppercased. A letter A–Z is kept as it is, and anything else becomes "#".
        for(Partner item : dataList){
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(item.getName());
            // An empty pinyin sorts as "#", because substring(0, 1) throws on an empty string.
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                item.setSortLetters(sortString.toUpperCase());
            }else{
                item.setSortLetters("#");
            }
        }
    }

     /*-------------------------------*net  ADDCONTACTS_KNOWLEDGE ******************/
    public void addFriend(final String data) {
        // map is a field shared with batchVerification; the request below sends data and not map.
        map = "";
        map=data;
        // mAdd is copied when addFriend is called, so a later click that changes mAdd cannot
        // change which row this request marks.
        final String phone = mAdd;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                Message message=new Message();
                try {
                    message.obj = phone;
                    String url = Config.IBU_SENDFRIENDSREQUEST;
                    // Blocking HTTP call, which is why it runs on a new thread rather than the
                    // main thread.
                    String res=	NetUtil.NewHttpPost(url, data, Config.USERNAME, CONTACTS_KNOWLEDGE_LIST);
                    if(!"".equals(res)){
                        JSONObject jo;
                        try {
                            jo = JsonUtils.getObject(res);
                            // If parsing fails, code stays "" and the request counts as a failure
                            // below.
                            code = jo.getString("code");
                            resultString=jo.getString("tip");
                        } catch (JSONException e1) {
                            System.out.println(""+e1.getMessage());
                        }
                        // Code "100" marks the row as added, "101" shows the parameter-error
                        // toast, and any other code shows the server's tip.
                        if("100".equals(code)){//成功
                            message.what=ADDCONTACTS_KNOWLEDGE_SUCCESS;
                        }else if("101".equals(code)){
                            message.what = -3;
                        }else{
                            message.what = CONTACTS_KNOWLEDGE_FAILED;
                        }
                    }else{
                        message.what = CONTACTS_KNOWLEDGE_FAILED;
                    }
                }catch (SocketTimeoutException e) {
                    System.out.println(""+e.getMessage());
                    message.what=HTTP_TIMEOUT;
                }catch (ConnectException e) {
                    message.what=NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println(""+e.getMessage());
                    message.what = CONTACTS_KNOWLEDGE_FAILED;
                }
                // Sent in every outcome, so the handler always gets one message and can close the
                // progress dialog.
                mHandler.sendMessage(message);
            }
        }).start();
    }
    /*邀請朋友*/
    public void inviteFriend() {
    }
    
    
    //请求参数
    public String getData(String mUserName,String mNickName,String mNote){
        StringBuffer sb=new StringBuffer();
        sb.append("{");
        // JSONObject.quote adds the quotes and escapes the values, so names with quotes or
        // backslashes still produce valid JSON.
        sb.append("\"faccount\":"+JSONObject.quote(mUserName)+",");
        sb.append("\"fusername\":"+JSONObject.quote(mNickName)+",");
        sb.append("\"note \":"+JSONObject.quote(mNote));
        sb.append("}");
        return sb.toString();
    }

    //请求参数
    public String getInviteData(){
        StringBuffer sb=new StringBuffer();
        sb.append("");
        return sb.toString();
    }
    
  /************************* /*progress dialog*/
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * Setting the field to null after dismissing makes extra calls do nothing; each result branch
     * calls this whether or not a dialog was shown.
     */
    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }
    
    
    /*-------------------------------*net batch verification ******************/
    private void batchVerification() {
        // The body is built on the main thread before the worker starts, so the worker reads a
        // finished value.
        map = "";
        map=getBatchData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                Message message=new Message();
                try {
                    String url = Config.IBU_BATCHVERIFICATION;
                    String res=	NetUtil.NewHttpPost(url, map, Config.USERNAME, CONTACTS_KNOWLEDGE_LIST);
                    if(!"".equals(res)){
                        JSONObject jo;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString=jo.getString("tip");
                            // accountResult is stored before code is checked, so the batch-success
                            // branch can read it on the main thread once the message arrives.
                            mPhoneBatchResult =jo.getString("accountResult");
                        } catch (JSONException e1) {
                            System.out.println(""+e1.getMessage());
                        }
                        // Same code mapping as addFriend, with "100" leading to the batch-success
                        // branch.
                        if("100".equals(code)){
                            message.what=CONTACTS_BATCH_SUCCESS;
                        }else if("101".equals(code)){
                            message.what = -3;
                        }else{
                            message.what = CONTACTS_KNOWLEDGE_FAILED;
                        }
                    }else{
                        message.what = CONTACTS_KNOWLEDGE_FAILED;
                    }
                }catch (SocketTimeoutException e) {
                    System.out.println(""+e.getMessage());
                    message.what=HTTP_TIMEOUT;
                }catch (ConnectException e) {
                    message.what=NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println(""+e.getMessage());
                    message.what = CONTACTS_KNOWLEDGE_FAILED;
                }
                // Exactly one message is sent for each verification request.
                mHandler.sendMessage(message);
            }
        }).start();
    }
    // mPhoneBatch 以“,”开头，这里去掉第一个“,”
    //请求参数
    public String getBatchData(){
        StringBuffer sb=new StringBuffer();
        sb.append("{");
        // Drops the leading comma, so ",A,B" becomes "A,B". An empty mPhoneBatch gives an empty
        // value instead of failing on substring(1).
        sb.append("\"batchAccount\":\""+(mPhoneBatch.length()==0?"":mPhoneBatch.substring(1))+"\"");
        sb.append("}");
        return sb.toString();
    }



    /**
     * Adapter for the header list, showing contacts whose batch state was "1".
     */
    public class MyAdapter extends ArrayAdapter<Partner> {
        private Context context;
        private ArrayList<Partner> items;
        private int textViewId;
        public MyAdapter(Context context,int textViewResourceId, ArrayList<Partner> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final ViewHolder viewHolder;
            // items is the mAdds list passed in, so positions match the list reflushUI set.
            final Partner item = items.get(position);
            // Rows are inflated once and reused through the holder stored in the tag.
            if (convertView == null) {
            	viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(textViewId, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.phone);
                viewHolder.btnAdd = (Button)convertView.findViewById(R.id.btn_contacts_list_invite);
                viewHolder.tvTips = (TextView)convertView.findViewById(R.id.btn_contacts_list_invitetips);
                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder)convertView.getTag();
            }
    
            viewHolder.tvTitle.setText(item.getName());
            viewHolder.tvPhone.setText(item.getPhone());
            // Status "1" shows the add button and status "3" shows the added tip. Any other status
            // leaves both views as the reused row had them.
            if(item.getSex().equals("1")){
                viewHolder.btnAdd.setVisibility(View.VISIBLE);
                viewHolder.tvTips.setVisibility(View.GONE);
                viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
                        // mAdd is set before addFriend so the request can capture this row's
                        // phone.
                        String data =getData(item.getPhone(),item.getName(),"");
                        mAdd =item.getPhone();
	                	addFriend(data);
	                }
	            });
            }else if(item.getSex().equals("3")){
                viewHolder.btnAdd.setVisibility(View.GONE);
                viewHolder.tvTips.setVisibility(View.VISIBLE);
                viewHolder.tvTips.setText("已添加");
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvLetter;
            TextView tvPhone;
            Button btnAdd;
            TextView tvTips;
        }
    }


    /**
     * Orders contacts by sort letter only. "@" goes first, "#" goes last, and other letters
     * compare as strings. For example "#" against "B" returns 1, so "#" sorts after "B".
     */
    public class PinyinComparator implements Comparator<Partner> {

        public int compare(Partner o1, Partner o2) {
            // Contacts with equal letters compare as 0, so Collections.sort, which is stable,
            // keeps them in their loaded order.
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")|| o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")|| o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }

    }
    
    
    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example 147 at density 1.5 gives 220.5 + 0.5, so 221.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }
    

    
    /**
     * Main-list adapter. It also works as the section indexer that the side bar and the letter
     * headings use.
     */
    public static class MySortAdapter extends ArrayAdapter<Partner> implements SectionIndexer {
        public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
        private Context context;
        private ArrayList<Partner> items;
        private int textViewId;
        public MySortAdapter(Context context,int textViewResourceId, ArrayList<Partner> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final ViewHolder viewHolder;
            // items is the sorted mContacts list, so section lookups scan it in display order.
            final Partner item = items.get(position);
            if (convertView == null) {
            	viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);

                convertView = inflater.inflate(textViewId, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.phone);
                viewHolder.btnInvite = (Button)convertView.findViewById(R.id.btn_contacts_list_add);
                viewHolder.tvTips = (TextView)convertView.findViewById(R.id.btn_contacts_list_tips);
                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder)convertView.getTag();
            }
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if(position == getPositionForSection(section)){
                // The letter heading shows only on the first row of each section. With letters A,
                // A, B, row 2 has section 'B' and is the first 'B', so it shows the heading, while
                // row 1 does not.
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(item.getSortLetters());
            }else{
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
    
            viewHolder.tvTitle.setText(item.getName());
            viewHolder.tvPhone.setText(item.getPhone());
            // Status "2" shows the friend tip and status "0" shows the invite button; any other
            // status leaves the reused row's views as they were.
            if (item != null) {
                if (item.getSex() != null) {
                    if (item.getSex().equals("2")) {
                        viewHolder.btnInvite.setVisibility(View.GONE);
                        viewHolder.tvTips.setVisibility(View.VISIBLE);
                        viewHolder.tvTips.setText("我的好友");
                    } else if(item.getSex().equals("0")){
                        viewHolder.tvTips.setVisibility(View.GONE);
                        viewHolder.btnInvite.setVisibility(View.VISIBLE);
                        // The invite opens an SMS draft with this contact's number and a fixed
                        // text.
                        viewHolder.btnInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String content="Hi，我在用我不忧APP，可以用来做企业内部社交、销售管理、个人商务应用，简单又实用，推"
                                        + "荐你用一下。下载地址是：http://download.example/ibu ，记得安装好后加回我，我的IBU帐号就是我的手机号，好记吧！";
                                sendMessage(content,item.getPhone());
                            }
                        });
                    }
                }
            }
            return convertView;
        }
        class ViewHolder {
            TextView tvTitle;
            TextView tvLetter;
            TextView tvPhone;
            Button btnInvite;
            TextView tvTips;
        }
        public void sendMessage(String message,String phoneNumber) {
            // Numbers that fail the global-number check are ignored without any message.
            if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                intent.putExtra("sms_body", message);
                context.startActivity(intent);
            }
        }
    
    
        @Override
        public int getSectionForPosition(int position) {
            // Returns the character code of the sort letter, which filledSortData always sets to
            // A–Z or "#".
            return items.get(position).getSortLetters().charAt(0);
        }
    
        @Override
        public int getPositionForSection(int section) {
            // Linear scan of the sorted list that returns the first row whose letter matches.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = items.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
    
            // -1 when no row has the section's letter; the side bar listener checks for this.
            return -1;
        }
        /*
                 * 提取英文的首字母，非英文字母用#代替。
                 */
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }
        @Override
        public Object[] getSections() {
            return null;
        }
        
    }
}
