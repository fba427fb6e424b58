/*
 * Shows the device's phone contacts as two lists: a main list sorted by spelled-out first letter
 * with a letter side bar, and a header list of contacts whose server state is "1". A worker thread
 * reads contacts whose number starts with "1", then message 900 on the main thread starts a batch
 * check of those numbers. The reply's "accountResult" tags each contact with a state and moves
 * state-"1" contacts into the header list. Search text is queued in searchList and applied one
 * term at a time through messages 901 and CONTACTS_BATCH_SUCCESS, each rebuilding both adapters
 * from the unfiltered backup list. Rows offer an SMS invite or a friend-request POST whose success
 * marks the row as added.
 */
package com.belvolin.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName IBUMainContactsActivity
 * @Description 通讯录列表
 */

public class IBUMainContactsActivity extends BaseActivity {

    /**
     * Message codes for mHandler. CONTACTS_KNOWLEDGE_LIST is only passed as the last argument of
     * NetUtil.NewHttpPost; no case in mHandler names it, so a message with it would fall to
     * default.
     */
    private static final int CONTACTS_KNOWLEDGE_LIST = 1002;
    private static final int CONTACTS_KNOWLEDGE_SUCCESS = 100201;
    private static final int CONTACTS_KNOWLEDGE_FAILED = 100202;
    private static final int CONTACTS_BATCH_SUCCESS = 100204;
    private static final int ADDCONTACTS_KNOWLEDGE_SUCCESS = 100205;

    /**
     * Set by the worker threads when the POST throws ConnectException or SocketTimeoutException;
     * each code shows its own toast.
     */
    private static final int NETWORK_CONNECTION_FAILS = 100103;
    private static final int HTTP_TIMEOUT = 100104;

    /**
     * Header view placed above mListView; it holds mListViewHeader and mTitle, and reflushUI
     * resizes it to fit mAdds.
     */
    private View mHeader;
    
    private TextView mTitle;

    private ListView mListView, mListViewHeader;

    private MySortAdapter myAdapter;

    private MyAdapter mAdapter;

    private ImageButton mImageButtonBack;

    private LayoutInflater mlayoutInflater;

    private GarratiaProgressDialog pbDialog;

    private InputMethodManager imm;

    private TextView dialog;

    private SideBar mSideBar;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;

    /**
     * Only the display name and id are read from the contacts table; phone numbers come from a
     * second query per contact.
     */
    String[] columns = { Contacts.DISPLAY_NAME, Contacts._ID, };

    Uri contactUri = Contacts.CONTENT_URI;

    private EditText mEditText;

    /**
     * Body of the last request built, for either a friend request or the batch check;
     * batchVerification's thread reads this field when it runs, not a copy.
     */
    private String map;

    /**
     * Contacts in the main list: those matching the current search term, minus any whose phone is
     * in mUser. pick rebuilds it and reflushUI sorts it.
     */
    private ArrayList<Partner> mContacts = new ArrayList<Partner>();

    /**
     * Every loaded contact, unfiltered; pick rebuilds mContacts and mAdds from it, so nothing is
     * removed from this list.
     */
    private ArrayList<Partner> mContacts_BK = new ArrayList<Partner>();

    /**
     * Contacts in the header list: matching contacts whose phone is in mUser.
     */
    private ArrayList<Partner> mAdds = new ArrayList<Partner>();

    /**
     * Last "tip" from a server reply, shown in the failure toast and then cleared.
     */
    private String resultString = "";

    /**
     * Every kept phone number except the user's own, each with a leading comma, e.g. ",a,b";
     * getBatchData strips the first comma.
     */
    private String mPhoneBatch = "";

    /**
     * Raw "accountResult" of the batch check: comma-separated entries such as "a|1", where the
     * last "|" part is the state.
     */
    private String mPhoneBatchResult = "";

    /**
     * Phones whose batch state is "1"; contacts with these phones go to mAdds. Each handling of
     * CONTACTS_BATCH_SUCCESS may add the same phone again, which contains() checks do not mind.
     */
    ArrayList<String> mUser = new ArrayList<String>();
    
    /**
     * Phone of the last tapped add button; addFriend copies it before starting its thread and
     * returns it in message.obj.
     */
    private String mAdd = "";

    private String mInvite = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ibu_main_contacts);

        // The dialog stays up until a mHandler case closes it, e.g. message 900 finding no
        // contacts or a server reply arriving.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

        // Message 900 from this thread is handled on the main thread only after onCreate returns,
        // so initView and initData have run before any view is touched.
        new Thread(new Runnable() {
            public void run() {
                getPhoneContacts();
            }
        }).start();

        initView();
        initData();

    }

    /**
     * 初始化view视图
     */
    public void initView() {

        ((TitleBarView) findViewById(R.id.tb_title)).setTitle("手机通讯录");

        mListView = (ListView) findViewById(R.id.ibu_main_contacts_lv);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);

        mEditText = (EditText) findViewById(R.id.et_ibu_main_contacts);

        mlayoutInflater = LayoutInflater.from(this);

        // Inflated without a parent; reflushUI gives it AbsListView layout params before adding it
        // as a list header.
        mHeader = mlayoutInflater.inflate(R.layout.ibu_main_contacts_header, null);

        mListViewHeader = (ListView) mHeader.findViewById(R.id.ibu_main_contacts_headerlv);

        mTitle = (TextView) mHeader.findViewById(R.id.textView1);

    }

    /**
     * 初始化data数据
     */

    void initData() {

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        mSideBar.setTextView(dialog);

        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // The side bar can be touched before the first reflushUI creates myAdapter.
                if (null == myAdapter) {
                    return;
                }

                if (null == s) {
                    return;
                }

                // 该字母首次出现的位置
                int position = myAdapter.getPositionForSection(s.charAt(0));
                // -1 means no contact has that letter, so the list stays where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });

        // 设置列表分割线
        mListView.setDivider(getResources().getDrawable(R.drawable.line_list));

        // 添加搜索事件
        mEditText.addTextChangedListener(mTextWatcher);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // Hides the keyboard on any touch of the list; returning false lets the list still
                // scroll and take clicks.
                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                return false;
            }

        });

        mListViewHeader.setDivider(getResources().getDrawable(R.drawable.line_list));

    }

    /***
     * 得到手机通讯录联系人信息
     */
    private void getPhoneContacts() {

        // Runs on a worker thread; it fills mContacts, mContacts_BK and mPhoneBatch and reports
        // only through message 900.
        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor cursor = resolver.query(contactUri, columns, null, null, null);

        int idIndex = cursor.getColumnIndex(Contacts._ID);

        int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

        String phonenumber = "";

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // The tab appended here is trimmed from the name but kept in the id.
            String _id = cursor.getString(idIndex) + '\t';
            String name = cursor.getString(nameIndex) + '\t';

            // 读取电话号码，保留最后一个
            Cursor phone = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + cursor.getString(idIndex), null, null);

            // Each number overwrites the one before, so a contact with several numbers keeps the
            // one the cursor returns last.
            while (phone.moveToNext()) {

                int numberFieldColumnIndex = phone.getColumnIndex(Phone.NUMBER);
                String temp = phone.getString(numberFieldColumnIndex);
                phonenumber = temp.replace(" ", "");

            }

            phone.close();

            // Only numbers beginning with "1" are kept; phonenumber is reset only inside this
            // branch.
            if (phonenumber.trim().length() > 0 && phonenumber.substring(0, 1).equals("1")) {

                // The user's own number is left out of the batch check and of both lists.
                if(!phonenumber.equals(Config.USERNAME)){
                    
                    mPhoneBatch += "," + phonenumber;
                    
                }

                Partner p = new Partner();
                p.setId(_id);
                p.setName(name.trim());
                p.setPhone(phonenumber.trim());

                if (!Config.USERNAME.equals(phonenumber.trim())) {
                    
                    // 放入数据集合
                    mContacts.add(p);
                    mContacts_BK.add(p);
                    
                }

                // Reset so the next contact starts from an empty number.
                phonenumber = "";

            }

            cursor.moveToNext();
        }
        cursor.close();

        // obtainMessage targets mHandler, so case 900 runs on the main thread.
        Message msg = mHandler.obtainMessage(900);
        msg.sendToTarget();

    }

    /**
     * 填充数据和刷新界面
     */
    private synchronized void reflushUI() {

        // The header is removed and re-added on every refresh so its new height takes effect;
        // adding it before setAdapter keeps this valid on platform versions that reject headers
        // added after an adapter is set.
        if (mListView.getHeaderViewsCount() > 0) {

            mListView.removeHeaderView(mHeader);

        }

        // 25 plus 61 per header row, scaled by density in px2dip; with 2 rows at density 2.0: 25 +
        // 122 = 147, then 147 × 2 + 0.5 = 294.5, cast to 294 pixels.
        float headerHeightF = 25 + mAdds.size() * 61;

        int height = px2dip(IBUMainContactsActivity.this, headerHeightF);

        AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);

        mHeader.setLayoutParams(ll);

        mListView.addHeaderView(mHeader);

        synchronized (mContacts) {
            
            // Letters are filled right before sorting because PinyinComparator calls equals on
            // them, and a contact without one would throw.
            filledSortData(mContacts);

            // 根据a-z进行排序源数据
            Collections.sort(mContacts, pinyinComparator);
            
        }

        // 设置Adapter
        myAdapter = new MySortAdapter(IBUMainContactsActivity.this, R.layout.ibu_main_contactslist_item, mContacts);

        mListView.setAdapter(myAdapter);

        mListView.setVisibility(View.VISIBLE);

        if (mContacts.size() > 0) {

            myAdapter.notifyDataSetChanged();
            mListView.postInvalidate();

        }

        mAdapter = new MyAdapter(IBUMainContactsActivity.this, R.layout.ibu_main_contacts_headerlist_item, mAdds);

        mListViewHeader.setAdapter(mAdapter);

        // The header title shows only when the header list has rows.
        if (mAdds.size() > 0) {

            mTitle.setVisibility(View.VISIBLE);

            mAdapter.notifyDataSetChanged();
            mListViewHeader.postInvalidate();

        } else {

            mTitle.setVisibility(View.GONE);

        }

    }

    /**
     * 填充排序首字母
     * 
     * @param dataList
     */
    private void filledSortData(ArrayList<Partner> dataList) {

        // Example: a name whose converted spelling starts with "li" gets "L"; a spelling that
        // starts with a digit, or an empty one, gets "#".
        for (Partner item : dataList) {
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(item.getName());
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
        }

    }

    /**
     * Adapter for the sorted main list; as a SectionIndexer it lets the side bar and the row
     * letter headings both use each contact's sort letter.
     */
    public static class MySortAdapter extends ArrayAdapter<Partner> implements SectionIndexer {

        private Context context;

        private ArrayList<Partner> items;

        private int textViewId;

        public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

        public MySortAdapter(Context context, int textViewResourceId, ArrayList<Partner> objects) {

            super(context, textViewResourceId, objects);

            this.context = context;

            items = objects;

            textViewId = textViewResourceId;

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // 获取当前项
            Partner item = items.get(position);

            final ViewHolder viewHolder;

            if (convertView == null) {

                viewHolder = new ViewHolder();

                // 创建一个新的View
                convertView = LayoutInflater.from(context).inflate(textViewId, null);

                // 填充内容
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.phone);
                viewHolder.btnInvite = (Button) convertView.findViewById(R.id.btn_contacts_list_add);

                viewHolder.tvTips = (TextView) convertView.findViewById(R.id.btn_contacts_list_tips);

                // 保存到tag里
                convertView.setTag(viewHolder);

            } else {
                // 直接重ViewHolder中取出
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 当前item的catalog
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {

                // Only the first row of each letter shows the heading; rows lettered A, A, B show
                // it at positions 0 and 2.
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(item.getSortLetters());

            } else {

                viewHolder.tvLetter.setVisibility(View.GONE);
                
            }

            // 获取联系人名字和电话 ，并且放置到TextView中
            viewHolder.tvTitle.setText(item.getName());
            viewHolder.tvPhone.setText(item.getPhone());

            // The state comes from the batch reply: "2" shows a fixed tip in place of the button,
            // "0" shows an invite button that opens an SMS.
            if (item != null && item.getSex()!= null) {

                if (item.getSex().equals("2")) {

                    viewHolder.btnInvite.setVisibility(View.GONE);

                    viewHolder.tvTips.setVisibility(View.VISIBLE);

                    viewHolder.tvTips.setText("我的好友");

                } else if (item.getSex().equals("0")) {
                    viewHolder.tvTips.setVisibility(View.GONE);

                    viewHolder.btnInvite.setVisibility(View.VISIBLE);

                    // item is captured from this call, so the listener texts the contact bound to
                    // the row at this moment.
                    viewHolder.btnInvite.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            
                            String content = "Hi，我在用我不忧APP，可以用来做企业内部社交、销售管理、个人商务应用，简单又实用，推荐你用一下。下载地址是：http://app.example/download ，记得安装好后加回我，我的IBU帐号就是我的手机号，好记吧！";
                            
                            sendMessage(content, item.getPhone());

                        }
                    });
                }

            }

            return convertView;
        }

        public void sendMessage(String msg,String mPhone) {

            // Numbers that PhoneNumberUtils does not accept as global numbers are skipped with no
            // feedback.
            if (PhoneNumberUtils.isGlobalPhoneNumber(mPhone)) {

                // The smsto: URI and the sms_body extra open a messaging app with the number and
                // text filled in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mPhone));

                intent.putExtra("sms_body", msg);

                context.startActivity(intent);

            }
            
        }
        
        /**
         * 提取英文的首字母，非英文字母用#代替
         * 
         * @param str
         * @return
         */

        private String getAlpha(String str) {

            String sortStr = str.trim().substring(0, 1).toUpperCase();

            if (sortStr.matches("[A-Z]")) {

                return sortStr;

            } else {

                return "#";

            }

        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {

            TextView tvLetter, tvTitle, tvPhone, tvTips;

            Button btnInvite = null;

        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {

            // Returns the char code of the row's sort letter, e.g. 66 for "B"; positions past the
            // end and rows with no letter give the code of '#'.
            if (items.size() > position && items.get(position).getSortLetters() != null)
                return items.get(position).getSortLetters().charAt(0);

            return "#".charAt(0);

        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {

            // Linear scan for the first row whose letter matches the char code, e.g. section 66
            // finds the first "B" row; -1 when none matches.
            for (int i = 0; i < getCount(); i++) {

                String sortStr = items.get(i).getSortLetters();

                if (sortStr == null) {

                    continue;

                }

                char firstChar = sortStr.toUpperCase().charAt(0);

                if (firstChar == section) {

                    return i;

                }

            }

            return -1;

        }

        @Override
        public Object[] getSections() {
            // The side bar calls getPositionForSection directly, so no section array is supplied.
            return null;
        }

    }

    /**
     * Adapter for the header list of mAdds; as a non-static inner class its add button can call
     * addFriend and set map and mAdd on the activity.
     */
    public class MyAdapter extends ArrayAdapter<Partner> {

        private Context context;

        private ArrayList<Partner> items;

        private int textViewId;

        public MyAdapter(Context context, int textViewResourceId, ArrayList<Partner> objects) {

            super(context, textViewResourceId, objects);

            this.context = context;

            items = objects;

            textViewId = textViewResourceId;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Partner item = items.get(position);

            ViewHolder viewHolder;

            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(textViewId, null);

                // 填充内容
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);

                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.phone);
                viewHolder.btnAdd = (Button) convertView.findViewById(R.id.btn_contacts_list_invite);
                viewHolder.tvTips = (TextView) convertView.findViewById(R.id.btn_contacts_list_invitetips);
                convertView.setTag(viewHolder);

            } else {

                // 直接重ViewHolder中取出
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // 获取联系人名字和电话 ，并且放置到TextView中
            viewHolder.tvTitle.setText(item.getName());

            viewHolder.tvPhone.setText(item.getPhone());

            // State "1" rows get an add button; after a successful request the row's state becomes
            // "3" and it shows a fixed tip instead.
            if (item.getSex().equals("1")) {

                viewHolder.btnAdd.setVisibility(View.VISIBLE);

                viewHolder.tvTips.setVisibility(View.GONE);

                viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Builds the request body and records the phone before addFriend, which
                        // copies mAdd into its thread.
                        map = getData(item.getPhone(), item.getName(), "");

                        mAdd = item.getPhone();
                        
                        addFriend(map);

                    }
                });

            } else if (item.getSex().equals("3")) {
                
                viewHolder.btnAdd.setVisibility(View.GONE);

                viewHolder.tvTips.setVisibility(View.VISIBLE);
                
                viewHolder.tvTips.setText("已添加");
                
            }

            return convertView;
        }

        class ViewHolder {

            TextView tvLetter, tvTitle, tvPhone, tvTips;

            Button btnAdd = null;

        }

    }

    TextWatcher mTextWatcher = new TextWatcher() {

        // Only onTextChanged acts; the other two callbacks are required by the interface and do
        // nothing.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Each text is queued and handled by message 901 on the main thread. An empty field
            // queues an empty term, which matches every contact.
            if (s.toString().length() == 0) {

                searchList.add("");

                mHandler.sendMessage(mHandler.obtainMessage(901));

            }

            if (s.toString().length() > 0) {

                searchList.add(s.toString());
                
                mHandler.sendMessage(mHandler.obtainMessage(901));

            } 
            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * 发送添加好友请求之后的返回结果
     * */
    private Handler mHandler = new Handler(new Handler.Callback() {

        // Worker threads report here; this callback runs on the thread that created the activity,
        // where views may be touched.
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

            case CONTACTS_KNOWLEDGE_SUCCESS:

                closeProgressDialog();

                break;

            case ADDCONTACTS_KNOWLEDGE_SUCCESS:

                closeProgressDialog();

                // Finds the requested contact by the phone in msg.obj and marks it "3", so after
                // reflushUI its header row shows the added tip.
                for (Partner p : mAdds) {
                    
                    if (p.getPhone().equals(msg.obj)) {
                        
                        p.setSex("3");
                        
                        break;
                        
                    }
                    
                }
                
                reflushUI();
                
                break;

            case CONTACTS_BATCH_SUCCESS:

                closeProgressDialog();

                synchronized (this) {

                    // Example: "a|1,b|2" adds a to mUser and sets each matching contact's state to
                    // 1 for a and 2 for b. An empty result splits into one empty entry and changes
                    // nothing.
                    String[] strSplit = mPhoneBatchResult.split("\\,");

                    int size = strSplit.length;
                  
                    for (int i = 0; i < size; i++) {

                        String[] strSpl = strSplit[i].split("\\|");

                        // The last part is taken, so an entry with no "|" serves as both phone and
                        // state.
                        String mState = strSpl[strSpl.length - 1];

                        if (mState.equals("1")) {

                            mUser.add(strSpl[0]);

                        }

                        for (Partner pp : mContacts) {

                            if (strSpl[0].equals(pp.getPhone())) {

                                pp.setSex(mState);

                            }

                        }

                    }

                    // Contacts with a state-"1" phone move from the main list to the header list.
                    for (Partner p : mContacts) {

                        if (mUser.contains(p.getPhone())) {

                            mAdds.add(p);

                        }

                    }

                    mContacts.removeAll(mAdds);

                    reflushUI();

                    // Posting 901 applies the next queued search term, if any; pick posts this
                    // same message back, so terms are handled one per round until searchList is
                    // empty.
                    mHandler.sendMessage(mHandler.obtainMessage(901));

                }

                break;

            case CONTACTS_KNOWLEDGE_FAILED:

                closeProgressDialog();

                Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();

                resultString = "";

                break;

            // default sits between cases, but Java still reaches it only for values that no case
            // names, such as CONTACTS_KNOWLEDGE_LIST.
            default:

                closeProgressDialog();

                break;

            case -3:

                closeProgressDialog();

                Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();

                break;

            case NETWORK_CONNECTION_FAILS:

                closeProgressDialog();

                Toast.makeText(IBUMainContactsActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();

                break;

            case HTTP_TIMEOUT:

                closeProgressDialog();

                Toast.makeText(IBUMainContactsActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();

                break;

            case 900:

                // Set first so case 901 may filter; 901 is only queued here, so the size check
                // below still sees the unfiltered list.
                mContactsLoaded = true;

                mHandler.sendMessage(mHandler.obtainMessage(901));

                if (mContacts.size() > 0) {

                    batchVerification();

                } else {

                    closeProgressDialog();

                }

                break;

            case 901:

                // Before message 900 no contacts are loaded, so terms only pile up; once loaded,
                // the term at the head of the queue is applied.
                if (mContactsLoaded && searchList != null && searchList.size() > 0 && searchList.get(0) != null) {
                    
                    pick(searchList.get(0));
                    
                }

                break;

            }

            // Returning false lets Handler's own handleMessage also run, which does nothing here.
            return false;
        }

    });

    /**
     * Sends a friend request on a worker thread and reports to mHandler; the phone in message.obj
     * lets the success case find the contact.
     */
    public void addFriend(final String data) {

        map = "";

        map = data;

        // Copied now so a later tap that changes mAdd cannot alter which contact this reply marks.
        final String phone = mAdd;

        new Thread(new Runnable() {
            public void run() {

                String code = "";

                Message message = new Message();

                try {

                    // Set first so every outcome, failures included, carries the phone.
                    message.obj = phone;

                    String res = NetUtil.NewHttpPost(Config.IBU_SENDFRIENDSREQUEST, data, Config.USERNAME, CONTACTS_KNOWLEDGE_LIST);

                    // An empty reply counts as failure without parsing.
                    if (!"".equals(res)) {

                        try {

                            JSONObject jo = JsonUtils.getObject(res);

                            // If parsing fails, code stays "" and the else branch reports failure;
                            // if code parses but "tip" is missing, the code already read still
                            // decides.
                            code = jo.getString("code");

                            resultString = jo.getString("tip");

                        } catch (JSONException e) {

                            System.out.println("" + e.getMessage());

                        }

                        // Reply codes: "100" is success, "101" shows the parameter-error toast via
                        // -3, anything else shows the server's tip.
                        if ("100".equals(code)) {

                            message.what = ADDCONTACTS_KNOWLEDGE_SUCCESS;

                        } else if ("101".equals(code)) {

                            message.what = -3;

                        } else {

                            message.what = CONTACTS_KNOWLEDGE_FAILED;

                        }

                    } else {

                        message.what = CONTACTS_KNOWLEDGE_FAILED;

                    }

                } catch (SocketTimeoutException e) {

                    System.out.println("" + e.getMessage());

                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {

                    message.what = NETWORK_CONNECTION_FAILS;

                } catch (Exception e) {

                    System.out.println("" + e.getMessage());

                    message.what = CONTACTS_KNOWLEDGE_FAILED;

                }

                // One message is sent per request, whichever branch set its what.
                mHandler.sendMessage(message);

            }
        }).start();
    }

    public void inviteFriend() {

    }

    /**
     * Builds the request JSON by hand; JSONObject.quote wraps each value in quotes and escapes it,
     * so a double quote in a name becomes \" inside the string.
     */
    public String getData(String mUserName, String mNickName, String mNote) {

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"faccount\":" + JSONObject.quote(mUserName) + ",");
        sb.append("\"fusername\":" + JSONObject.quote(mNickName) + ",");
        sb.append("\"note \":" + JSONObject.quote(mNote));
        sb.append("}");
        return sb.toString();
    }

    protected void showProgressDialog(String title, String message) {
        // Each call makes a new dialog and replaces pbDialog; outside touches do not close it, but
        // the back key can.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            // Clearing pbDialog makes repeat calls do nothing, which matters because many handler
            // cases call this.
            pbDialog = null;
        }
    }

    /**
     * Posts all collected numbers on a worker thread; the thread reads the map field when it runs.
     */
    private void batchVerification() {

        map = "";

        map = getBatchData();

        new Thread(new Runnable() {
            public void run() {

                String code = "";

                Message message = new Message();

                try {

                    String res = NetUtil.NewHttpPost(Config.IBU_BATCHVERIFICATION, map, Config.USERNAME, CONTACTS_KNOWLEDGE_LIST);

                    if (!"".equals(res)) {

                        try {

                            JSONObject jo = JsonUtils.getObject(res);

                            code = jo.getString("code");

                            resultString = jo.getString("tip");

                            // Kept for the CONTACTS_BATCH_SUCCESS case, which parses it on the
                            // main thread; it is replaced only when the key is present.
                            mPhoneBatchResult = jo.getString("accountResult");

                        } catch (JSONException e) {

                            System.out.println("" + e.getMessage());

                        }

                        // Same reply codes as addFriend; only "100" leads to the batch parse.
                        if ("100".equals(code)) {

                            message.what = CONTACTS_BATCH_SUCCESS;

                        } else if ("101".equals(code)) {

                            message.what = -3;

                        } else {

                            message.what = CONTACTS_KNOWLEDGE_FAILED;

                        }

                    } else {

                        message.what = CONTACTS_KNOWLEDGE_FAILED;

                    }

                } catch (SocketTimeoutException e) {

                    System.out.println("" + e.getMessage());

                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {

                    message.what = NETWORK_CONNECTION_FAILS;

                } catch (Exception e) {

                    System.out.println("" + e.getMessage());

                    message.what = CONTACTS_KNOWLEDGE_FAILED;

                }

                mHandler.sendMessage(message);

            }
        }).start();
    }

    public String getBatchData() {

        StringBuffer sb = new StringBuffer();

        sb.append("{");

        // substring(1) drops the leading comma: ",a,b" gives {"batchAccount":"a,b"}, and an empty
        // mPhoneBatch gives an empty string.
        sb.append("\"batchAccount\":\"" + (mPhoneBatch.length() == 0 ? "" : mPhoneBatch.substring(1)) + "\"");

        sb.append("}");

        return sb.toString();
    }

    public String getInviteData() {

        StringBuffer sb = new StringBuffer();

        return sb.toString();
    }

    public int px2dip(Context context, float pxValue) {

        // Multiplies by the display density and rounds half up, turning a density-independent
        // value into pixels; 100 at density 1.5 gives 150.5, cast to 150.
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (pxValue * scale + 0.5F);

    }

    /**
     * Orders by sort letter, with "@" first, "#" last and other letters alphabetical; "#" against
     * "B" reaches the third branch and returns 1, so "#" goes after "B". Both letters must be
     * non-null.
     */
    public class PinyinComparator implements Comparator<Partner> {

        public int compare(Partner o1, Partner o2) {

            if (o1.getSortLetters().equals(o2.getSortLetters())) {

                return 0;

            } else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {

                return -1;

            } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {

                return 1;

            } else {

                return o1.getSortLetters().compareTo(o2.getSortLetters());

            }

        }

    }

    /**
     * Queue of search terms waiting for message 901; only the text watcher and mHandler use it,
     * both on the main thread.
     */
    private List<String> searchList = new ArrayList<String>();

    /**
     * Set by message 900; until then 901 leaves queued terms untouched.
     */
    private boolean mContactsLoaded = false;

    /**
     * Message 1 rebuilds both lists; built with the no-argument constructor, it runs on the thread
     * that created the activity.
     */
    public Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 1:

                reflushUI();

                break;

            }

        }
    };

    /**
     * Rebuilds mContacts and mAdds from mContacts_BK for one term; keyword "13" keeps contacts
     * whose name or phone contains "13", and "" keeps all.
     */
    private void pick(String keyword) {

        synchronized (this) {

            mContacts.clear();

            mAdds.clear();

            for (Partner p : mContacts_BK) {

                if (p.getName().contains(keyword) ||

                p.getPhone().contains(keyword)) {

                    mContacts.add(p);

                }

            }

            for (Partner p : mContacts) {

                if (mUser.contains(p.getPhone())) {

                    mAdds.add(p);

                }

            }

            // Header contacts are taken out so each shown contact appears in only one list.
            mContacts.removeAll(mAdds);

            // remove(Object) drops the first equal entry, which is this term at the head of the
            // queue, so the next 901 sees the following term.
            searchList.remove(keyword);

            // CONTACTS_BATCH_SUCCESS reapplies the saved batch states, refreshes both lists and
            // posts 901 for the next term.
            mHandler.sendMessage(mHandler.obtainMessage(CONTACTS_BATCH_SUCCESS));

        }
        
    }

}
