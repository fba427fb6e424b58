/*
 * Lets the user pick people from two shared lists, workmates and friends, and then acts on the
 * picks according to the launch type: create a group, return an edited member list, start a chat,
 * or link a card to one friend. Picks are tracked in three places that are kept in step: each
 * Partner's sort-letters flag ("1" means picked), mCheckContacts for the strip of picked people in
 * the grid, and mCheck for member ids when editing a group. UI events change this state and post a
 * message to myHandler, which refreshes the list, grid and OK button. Network calls run on plain
 * threads, store the server tip and room id in fields, and report back through the same handler.
 * Creating a group then either saves it as a group or sends a groups-download broadcast; when a
 * DownLoadsMyGROUPOver broadcast arrives, myGroupOver opens the new room.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvolin.adapter.IBUSelectCheckAdapter;
import com.belvolin.adapter.IBUSelectContactAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUSelectContactActivity extends BaseActivity {

    private ImageButton ImageButtonBack;
    private ExpandableListView mExpandableListView;
    private IBUSelectContactAdapter mAdapter;
    /**
     * Holds the two shared Config lists by reference, workmates at group 0 and friends at group 1.
     * Flag changes made here are seen by every holder of those lists until onDestroy resets them.
     */
    private List<List<Partner>> mList = new ArrayList<List<Partner>>();
    /**
     * Picked partners in pick order, backing the grid. Child clicks and search results check ids
     * before adding. Every server request reads from this list, and type 9 reads only its first
     * entry.
     */
    private ArrayList<Partner> mCheckContacts = new ArrayList<Partner>();
    private EditText mEditText;

    private GridView mGridView;
    private Button mButtonOk;
    private IBUSelectCheckAdapter mCheckAdapter;
    private int mType = 0; // 0 现有的联系人创建，2编辑群组，3选择人聊天，9关联好友
    /**
     * Member ids, used only when editing a group (type 2). It is replaced by the caller's members
     * extra in initData and returned as members on OK.
     */
    private ArrayList<String> mCheck = new ArrayList<String>();

    private InputMethodManager imm;

    private GarratiaProgressDialog pbDialog;

    private RelativeLayout mRelativeLayout;
    private RelativeLayout mRelativeLayoutMove;

    /**
     * A single receiver instance, registered in initData and unregistered in onDestroy; the same
     * object must be passed to both calls.
     */
    private myGroupOver myOver = new myGroupOver();

    /**
     * Request body shared by createGroup and editGroup. Each sets it on the main thread before
     * starting the worker thread that reads it.
     */
    private String req;
    /**
     * Room id from the create-group reply. It is written on a worker thread and read later by the
     * handler and by myGroupOver to save or open the group.
     */
    private String roomID;
    private Bundle bundle;
    /**
     * Tip text from the latest server reply, shown in failure toasts. It keeps its previous value
     * when a reply cannot be parsed.
     */
    private String mResultString;

    private static final int GET_GROUP_LIST = 21001;
    private static final int GET_GROUP_LIST_SUCCESS = 2100101;
    private static final int GET_GROUP_LIST_FAILED = 2100102;
    private static final int NETWORK_CONNECTION_FAILS = 2100103;
    private static final int HTTP_TIMEOUT = 2100104;

    private static final int GET_ATTEND_LIST_SUCCESS = 2100105;
    private static final int GET_ATTEND_LIST_FAILED = 2100106;

    private static final int GET_EDIT_GROUP_LIST_SUCCESS = 2100107;
    private static final int GET_EDIT_GROUP_LIST_FAILED = 2100108;

    /**
     * Links the search screen started from the search box to the result handling in
     * onActivityResult.
     */
    private static final int REQUESTCODE11 = 401;

    /**
     * Card id from the type 9 launch extras. It is sent to the server and stored locally after a
     * successful link.
     */
    private String mCardID = "";

    /**
     * Completes group creation in type 3. When the DownLoadsMyGROUPOver action arrives, it closes
     * the waiting dialog that createGroup left open, opens the group chat for roomID, and closes
     * this screen.
     */
    public class myGroupOver extends BroadcastReceiver {
        public static final String IBU_DOWNLOADSMYGROUPOver = "DownLoadsMyGROUPOver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IBU_DOWNLOADSMYGROUPOver)) {
                closeProgressDialog();
                Bundle bundle = new Bundle();
                Intent chatIntent = new Intent();
                chatIntent.setClass(IBUSelectContactActivity.this, ChatRoomActivity.class);
                bundle.putString("chatRoomId", roomID);// 房间id
                bundle.putInt("type", 2);// type==1就是点对点，type==2是群
                chatIntent.putExtras(bundle);
                startActivity(chatIntent);
                finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_select_contact);
        // Views must be looked up before initData wires listeners and adapters to them.
        initView();
        initData();
    }

    void initView() {
        ImageButtonBack = (ImageButton) findViewById(R.id.ibu_select_contact_back);
        mExpandableListView = (ExpandableListView) findViewById(R.id.ibu_main_elv_contact);
        mEditText = (EditText) findViewById(R.id.ibu_select_conacts_et);
        mGridView = (GridView) findViewById(R.id.ibu_select_contact_gv);
        mButtonOk = (Button) findViewById(R.id.ibu_select_contact_btnok);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.ibu_select_contact_title);
        mRelativeLayoutMove = (RelativeLayout) findViewById(R.id.ibu_select_conacts_rlmove);

    }

    void initData() {
        ImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order matters because the group position indexes into mList, so workmates are group
        // 0 and friends are group 1.
        mList.add(Config.public_workmates);
        mList.add(Config.public_friends);

        mAdapter = new IBUSelectContactAdapter(this, mList, myHandler);
        mExpandableListView.setAdapter(mAdapter);
        // Child views get the first chance at focus; the list takes focus only if none of them
        // want it.
        mExpandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the default expand and collapse behaviour on group taps.
                return false;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Type 9 allows only one pick. All flags in both shared lists and both selection
                // lists are cleared first, so the tap below always selects, even on a contact that
                // was already picked.
                if (mType == 9) {
                    for (Partner p : Config.public_friends) {
                        p.setSortLetters("");
                    }
                    for (Partner p : Config.public_workmates) {
                        p.setSortLetters("");
                    }
                    mCheckContacts.clear();
                    mCheck.clear();
                }
                // Only the holder's check box is used, and only in the branch for types other than
                // 9.
                IBUSelectContactAdapter._MemberHolder holder = (IBUSelectContactAdapter._MemberHolder) v.getTag();
                Partner p = mList.get(groupPosition).get(childPosition);

                String mCheckString = p.getSortLetters();
                // Null, "0" and empty all mean not picked; any other value, set here as "1", means
                // picked.
                if (mCheckString == null || mCheckString.equals("0") || mCheckString.equals("")) {

                    p.setSortLetters("1");

                    // The same id can be picked from the other list or from search, so this id
                    // check keeps a single entry per id in the grid.
                    boolean exists = false;
                    for (Partner pp : mCheckContacts) {
                        if (pp.getId().equals(p.getId())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        mCheckContacts.add(p);
                    }
                    // Only type 2 tracks ids in mCheck, because only that mode returns them.
                    if (mType == 2) {
                        if (!mCheck.contains(p.getId())) {
                            mCheck.add(p.getId());

                        }

                    }
                } else {
                    // Unpicking removes the first entry with the same id. The loop stops right
                    // after the removal, so the iterator is never advanced over the changed list.
                    p.setSortLetters("");
                    for (Partner pp : mCheckContacts) {
                        if (pp.getId().equals(p.getId())) {
                            mCheckContacts.remove(pp);
                            break;
                        }
                    }
                    if (mType == 2) {
                        mCheck.remove(p.getId());
                    }

                }

                // Type 9 has just changed many flags, so it refreshes the whole list (68). Other
                // types flip only this row's check box and refresh only the grid and button (66).
                if (mType == 9) {
                    Message msg = new Message();
                    msg.what = 68;
                    myHandler.sendMessage(msg);
                } else {
                    holder.mCheckBox.toggle();
                    Message msg = new Message();
                    msg.what = 66;
                    myHandler.sendMessage(msg);
                }

                return false;
            }
        });

        mExpandableListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard opened for the search box. Returning
                // false lets the list still scroll and handle clicks.
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                return false;
            }
        });

        // The grid adapter is built on mCheckContacts, so changes to that list are shown by
        // notifying the adapter in reflushCheckUI.
        mCheckAdapter = new IBUSelectCheckAdapter(IBUSelectContactActivity.this, mCheckContacts);
        mGridView.setAdapter(mCheckAdapter);
        mButtonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // mType is set later in initData, before any click can reach here. Type 0 needs at
                // least one pick, type 2 returns member ids, type 3 chats or creates a group, and
                // type 9 links the card to the first pick.
                if (mType == 0) {
                    if (mCheckContacts.size() > 0) {
                        createGroup();
                    } else {
                        Toast.makeText(IBUSelectContactActivity.this, "\u8bf7\u9009\u62e9\u7fa4\u7ec4\u6210\u5458", Toast.LENGTH_SHORT).show();
                    }
                } else if (mType == 2) {
                    // setResult hands the members list back to the activity that started this one
                    // for a result; the class set on the intent does not change where it goes.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(IBUSelectContactActivity.this, IBUGroupInfoActivity.class);
                    bundle.putStringArrayList("members", mCheck);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (mType == 3) {
                    // With a single pick, the contact's id serves as the chat room id and the chat
                    // type is 1.
                    if (mCheckContacts.size() == 1) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.setClass(IBUSelectContactActivity.this, ChatRoomActivity.class);
                        String roomID = mCheckContacts.get(0).getId();
                        bundle.putString("chatRoomId", roomID);// 房间id
                        bundle.putInt("type", 1);// type==1就是点对点，type==2是群
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else if (mCheckContacts.size() >= 1) {

                        createGroup();

                    }
                } else if (mType == 9) {
                    if (mCheckContacts.size() > 0) {
                        attendCard();
                    }
                }
            }
        });
        mEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The title bar is hidden and the search bar slides up from 45dp below into place
                // over 200 ms while the search screen opens. The title is shown again when an OK
                // result comes back.
                mRelativeLayout.setVisibility(View.GONE);
                int[] location = new int[2];
                mRelativeLayoutMove.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

                int w = dip2px(IBUSelectContactActivity.this, 45);// 45dp 转 px
                TranslateAnimation animation = new TranslateAnimation(0, 0, w, 0);
                animation.setInterpolator(new LinearInterpolator()); // 匀速
                animation.setDuration(200);// 持续时间
                animation.setFillEnabled(true);
                animation.setFillAfter(true); // 动画执行完之后保持在结束时的状态
                mRelativeLayoutMove.startAnimation(animation);
                Intent intent = new Intent();
                intent.setClass(IBUSelectContactActivity.this, IBUSelectContactSearchActivity.class);

                // This local shadows the field mCheck. Picked ids are each prefixed with a comma,
                // so ids a and b give ",a,b" and no picks give an empty string. The search screen
                // receives this with type 1.
                String mCheck = "";
                if (mCheckContacts.size() > 0) {
                    for (Partner p : mCheckContacts) {
                        mCheck += ("," + p.getId());
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("check", mCheck);
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUESTCODE11);

            }
        });

        // The launching intent's extras decide the mode; type defaults to 0 when absent.
        bundle = getIntent().getExtras();
        mType = bundle.getInt("type", 0);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// GridView的ItemClick事件

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a grid item unpicks that id. Every partner with that id in either list
                // gets the flag "0", which counts as not picked, and then message 68 refreshes
                // both the list and the grid.
                String accout = mCheckContacts.get(position).getId();
                mCheckContacts.remove(position);
                for (List<Partner> m : mList) {
                    for (Partner p : m) {
                        if (p.getId().equals(accout)) {
                            p.setSortLetters("0");
                        }
                    }
                }
                if (mType == 2) {
                    mCheck.remove(accout);
                }
                Message msg = new Message();
                msg.what = 68;
                myHandler.sendMessage(msg);
            }
        });

        // Starts disabled; reflushCheckUI, reached at the latest through the delayed message 1,
        // sets it from the pick count.
        mButtonOk.setEnabled(false);
        // Editing seeds the picks from the caller's members extra, marking and collecting every
        // partner object whose id is in that list. All groups are then expanded so the picks are
        // visible.
        if (mType == 2) { // 编辑群组
            mCheck = bundle.getStringArrayList("members");
            if (mCheck.size() > 0) {
                for (List<Partner> p : mList) {
                    for (Partner p1 : p) {
                        if (mCheck.contains(p1.getId())) {
                            p1.setSortLetters("1");
                            mCheckContacts.add(p1);
                        }
                    }
                }

            }
            for (int i = 0; i < mList.size(); i++) {
                mExpandableListView.expandGroup(i);
            }
            mButtonOk.setEnabled(true);

        }

        // Message 1 refreshes the list and the grid two seconds after start.
        Message msg = new Message();
        msg.what = 1;
        myHandler.sendMessageDelayed(msg, 2000);// 延迟刷新界面

        // Registered on every launch, whatever the type, to match the unregister call in
        // onDestroy.
        registerReceiver(myOver, new IntentFilter(myGroupOver.IBU_DOWNLOADSMYGROUPOver));

        if (mType == 9) {
            // Only type 9 reads the card id; other types keep the empty default.
            mCardID = bundle.getString("cardsId");
        }

    }

    /**
     * Created as a field, so it runs on the thread that builds the activity. Worker threads post
     * their outcomes here, and every view and dialog update happens in these cases.
     */
    public Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                reflushUI(0);
                reflushCheckUI();
                break;
            case 66:
                reflushCheckUI();
                break;
            case 68:
                reflushCheckUI();
                reflushUI(0);
                break;
            case 69:
                for (int i = 0; i < mList.size(); i++) {
                    mExpandableListView.expandGroup(i);
                }
                reflushCheckUI();
                reflushUI(0);
                break;
            // Type 0 goes on to save the new room as a group and keeps the dialog open. Type 3
            // requests a groups download and waits for myGroupOver to close the dialog and open
            // the room.
            case GET_GROUP_LIST_SUCCESS:// 关联人或创建群，再来进入房间
                if (mType == 0) { // 新建群组
                    editGroup(roomID);
                } else if (mType == 3) {
                    Intent intent = new Intent("DownLoadsMyGroups");
                    IBUSelectContactActivity.this.sendBroadcast(intent);
                }

                break;
            // Saving a new group is done: for type 0 the caller gets RESULT_OK. Any other type
            // only has its dialog closed.
            case GET_EDIT_GROUP_LIST_SUCCESS:

                closeProgressDialog();
                if (mType == 0) {
                    Intent intent = new Intent();
                    intent.setClass(IBUSelectContactActivity.this, IBUGroupActivity.class);
                    IBUSelectContactActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                break;
            case GET_GROUP_LIST_FAILED:
                closeProgressDialog();
                Toast.makeText(IBUSelectContactActivity.this, mResultString, Toast.LENGTH_SHORT).show();
                break;
            case GET_EDIT_GROUP_LIST_FAILED:
                closeProgressDialog();
                Toast.makeText(IBUSelectContactActivity.this, mResultString, Toast.LENGTH_SHORT).show();
                break;
            // Server codes 101, 102, 202, 505 and 106 arrive here; the toast shows the server's tip text.
            case -1:
            case -2:
            case 505:
            case -3:
                closeProgressDialog();
                Toast.makeText(IBUSelectContactActivity.this, mResultString, Toast.LENGTH_SHORT).show();
                break;
            case NETWORK_CONNECTION_FAILS:
                closeProgressDialog();
                Toast.makeText(IBUSelectContactActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
                break;
            case HTTP_TIMEOUT:
                closeProgressDialog();
                Toast.makeText(IBUSelectContactActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                break;
            // Linking is done: the link from the card to the first pick is stored locally and the
            // screen closes. A failed link also closes the screen.
            case GET_ATTEND_LIST_SUCCESS:
                closeProgressDialog();
                Toast.makeText(IBUSelectContactActivity.this, "\u5df2\u5173\u8054\u5230\u597d\u53cb", Toast.LENGTH_SHORT).show();
                ChatRecordDao.getInstance().updateAttentCard(IBUSelectContactActivity.this, mCardID, mCheckContacts.get(0).getId(), mCheckContacts.get(0).getName());
                finish();
                break;
            case GET_ATTEND_LIST_FAILED:
                closeProgressDialog();
                Toast.makeText(IBUSelectContactActivity.this, "\u5173\u8054\u597d\u53cb\u5931\u8d25", Toast.LENGTH_SHORT).show();
                finish();
                break;
            }

            return false;
        }
    });

    /**
     * Only type 0 does any work. The adapter is refreshed when mList has groups, which holds after
     * initData adds both lists.
     */
    public synchronized void reflushUI(int type) {
        switch (type) {
        case 0:
            if (mList.size() > 0) {
                mAdapter.refresh();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Type 2 keeps OK enabled even with no picks, so an empty member list can still be returned.
     * Other types enable OK only when at least one contact is picked.
     */
    public synchronized void reflushCheckUI() {

        if (mType == 2) {
            mButtonOk.setEnabled(true);
        } else {
            if (mCheckContacts.size() == 0) {
                mButtonOk.setEnabled(false);
            } else {
                mButtonOk.setEnabled(true);
            }
        }

        // The grid's width is 60dp per pick. For example, three picks at density 2.0 give
        // dip2px(180) = 360 px.
        int width = dip2px(IBUSelectContactActivity.this, 60 * mCheckContacts.size());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        mGridView.setLayoutParams(ll);

        mCheckAdapter.notifyDataSetChanged();
    }

    /** 添加群组 */
    private void createGroup() {

        // The dialog stays open until a handler case or myGroupOver closes it.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        req = "";

        req = getGroupData();
        new Thread(new Runnable() {

            public void run() {
                // code stays empty if parsing fails, which falls into the failed branch; an empty
                // reply goes there directly.
                String code = "";
                Message message = new Message();
                String res;
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_ADDMUC, req, Config.USERNAME, GET_GROUP_LIST);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            mResultString = jo.getString("tip");
                            roomID = jo.getString("roomId");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Only "100" counts as success. The other listed codes map to shared
                        // handler cases that show the tip.
                        if ("100".equals(code)) {
                            message.what = GET_GROUP_LIST_SUCCESS;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = GET_GROUP_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_GROUP_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) { // 网络连接异常
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_GROUP_LIST_FAILED;
                }
                // Every outcome goes back through myHandler, so the dialog and views are touched
                // only on its thread.
                myHandler.sendMessage(message);
            }
        }).start();

    }

    public String getGroupData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomName\":\"" + getRoomName() + "\",");
        // The items value is the JSON array text from getItems, inserted as is after the room
        // name.
        sb.append("\"items\":" + getItems());
        sb.append("}");
        return sb.toString();
    }

    private String getRoomName() {
        // 遍历选择好友的数组将名字拼成字符串
        String roomName = "";
        for (Partner p : mCheckContacts) {

            roomName += ("\u3001" + p.getName());
        }
        return " ";
    }

    private String getItems() {

        // Each pick becomes an object with account and employeeName, in pick order, e.g.
        // [{"account":"id1","employeeName":"name1"}].
        JSONArray array = new JSONArray();
        for (Partner p : mCheckContacts) {

            JSONObject json = new JSONObject();
            try {
                json.put("account", p.getId());
                json.put("employeeName", p.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(json);
        }
        return array.toString();
    }

    /**
     * Each call creates a new dialog and replaces pbDialog. Touching outside does not close it,
     * but the back key can, because it is cancelable.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false); // 点击屏幕，进度框不会消失
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        // Does nothing unless a dialog is showing. After the dismiss, pbDialog is cleared, so a
        // second call does nothing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel. For example,
        // 45dp at density 1.5 gives 67.5 + 0.5 = 68.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in the other direction. For example, 100 px at density 2.0 gives
        // 50 + 0.5 = 50.5, which casts to 50.
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search screen is handled here, and the title bar hidden for
        // the search is shown again.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE11) {
            mRelativeLayout.setVisibility(View.VISIBLE);
            // Every partner in either list whose id equals the returned account is marked, and the
            // account is appended to the selection once unless already selected; message 69 then
            // expands all groups so the pick can be seen.
            String mAccount = data.getExtras().getString("account");
            // A null or empty account leaves the picks unchanged.
            if (mAccount != null && !mAccount.equals("")) {
                boolean exists = false;
                for (Partner pp : mCheckContacts) {
                    if (pp.getId().equals(mAccount)) {
                        exists = true;
                    }
                }
                for (List<Partner> m : mList) {
                    for (Partner p : m) {
                        if (p.getId().equals(mAccount)) {
                            p.setSortLetters("1");
                            if (!exists) {
                                mCheckContacts.add(p);
                                exists = true;
                            }
                            if (mType == 2 && !mCheck.contains(p.getId())) {
                                mCheck.add(p.getId());
                            }
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 69;
                myHandler.sendMessage(msg);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flags live on the shared Config lists, so they are cleared here. Otherwise the next
        // picker would open with these picks still marked.
        for (Partner p : Config.public_friends) {
            p.setSortLetters("");
        }
        for (Partner p : Config.public_workmates) {
            p.setSortLetters("");
        }
        unregisterReceiver(myOver);
    }

    public String getAttendData() {
        // The link request uses only the first pick. quote escapes each value, and String.valueOf
        // turns null into the text null. The OK button makes sure at least one contact is picked.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"cardsId\":" + JSONObject.quote(String.valueOf(mCardID)) + ",");
        sb.append("\"attentAccount\":" + JSONObject.quote(String.valueOf(mCheckContacts.get(0).getId())) + ",");
        sb.append("\"attentEmployeeName\":" + JSONObject.quote(String.valueOf(mCheckContacts.get(0).getName())));
        sb.append("}");
        return sb.toString();
    }

    /** 关联好友 */
    private void attendCard() {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        new Thread(new Runnable() {

            public void run() {
                String code = "";
                Message message = new Message();
                String res;
                try {
                    // The body is built here on the worker thread from mCheckContacts and mCardID.
                    res = NetUtil.NewHttpPost(Config.IBU_ATTENTCARDACCOUNT, getAttendData(), Config.USERNAME, GET_GROUP_LIST);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            mResultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Success leads to the local update in GET_ATTEND_LIST_SUCCESS. The other
                        // codes use the same handler cases as group creation.
                        if ("100".equals(code)) {
                            message.what = GET_ATTEND_LIST_SUCCESS;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = GET_ATTEND_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_ATTEND_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) { // 网络连接异常
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_ATTEND_LIST_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Body that saves a created room as a group: roomId from the create reply, and isGroup set to
     * "1".
     */
    public String getEditGroupData(String roomID) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomId\":\"" + roomID + "\",");// 服务端生成的群组id
        sb.append("\"isGroup\":\"1\"");// 保存群
        sb.append("}");
        return sb.toString();
    }

    /**
     * Runs after a successful create in type 0 and reuses the dialog that is still open. Its
     * outcome comes back through the edit-group cases.
     */
    private void editGroup(String roomID) {
        req = "";

        req = getEditGroupData(roomID);
        new Thread(new Runnable() {

            public void run() {
                String code = "";
                Message message = new Message();
                String res;
                try {
                    // The reply is handled like the create reply, but success and failure map to
                    // the edit-group messages.
                    res = NetUtil.NewHttpPost(Config.IBU_SAVETOGROUP, req, Config.USERNAME, GET_GROUP_LIST);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            mResultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_EDIT_GROUP_LIST_SUCCESS;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = GET_EDIT_GROUP_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_EDIT_GROUP_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) { // 网络连接异常
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_EDIT_GROUP_LIST_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }
}
