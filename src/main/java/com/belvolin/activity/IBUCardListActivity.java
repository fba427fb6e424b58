/*
 * Shows the locally stored cards in a list sorted by the pinyin initial of each nickname, lets the
 * user mark cards, and on confirm either hands one card back to the caller or saves a group change
 * on the server and then in the local database. The "userName" extra picks the mode: "000" sets
 * the user's own card, "1" and "0" return one chosen card, and any other value treats it as a
 * group id with multi-select. initData loads, sorts and snapshots the list; item clicks toggle
 * each Card's status; cardModify reads those flags and either finishes or starts a worker thread.
 * Each worker thread posts a result code to mHandler, which can chain a second request, a nickname
 * edit, or the local writes in alert or modifyGroup before finishing. mCardList, resultString,
 * cardStrExchange and nickName are shared between these steps.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUCardListSelectAdapter;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.ClienteleContactListActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: IBUCardListActivity
 * @Description: 名片列表选择
 * 
 */
public class IBUCardListActivity extends BaseActivity {
    /**
     * Result codes that the worker threads put in Message.what and mHandler switches on;
     * CARDS_KNOWLEDGE_LIST and GET_SHORTMESSAGE_LIST are passed as the last argument of
     * NetUtil.NewHttpPost instead.
     */
    private static final int CANNOT_MODIFY_NAME = 800109;

    private static final int CARDS_GET_KNOWLEDGE_SUCCESS = 100208;

    private static final int CARDS_KNOWLEDGE_FAILED = 100202;

    private static final int CARDS_KNOWLEDGE_LIST = 1002;

    private static final int CARDS_ME_GET_KNOWLEDGE_SUCCESS = 100209;

    private static final int CARD_MODIFY_FAILTURE = 800111;

    private static final int CARD_MODIFY_SUCCESS = 800110;

    private static final int GET_EDIT_SUCCESS = 800108;

    private static final int GET_SHORTMESSAGE_LIST = 8001;

    private static final int GET_SHORTMESSAGE_LIST_FAILED = 800102;

    private static final int HTTP_TIMEOUT = 100104;

    private static final int NETWORK_CONNECTION_FAILS = 100105;

    private ListView mListView;

    private GarratiaProgressDialog pbDialog;

    /**
     * The list shown on screen; the adapter holds this same instance, so it is changed in place
     * with clear and addAll and never reassigned.
     */
    private ArrayList<Card> mCardList = new ArrayList<Card>();

    /**
     * Full sorted snapshot taken once in initData and used as the source for search; while it is
     * still empty, filledSortData also pre-selects the cards already in the current group, so that
     * happens only on first load.
     */
    private ArrayList<Card> mCardList_BK = new ArrayList<Card>();

    private ImageButton mImageButtonBack;

    private Button mImageButtonChcek;

    private IBUCardListSelectAdapter myAdapter;

    /**
     * Mode value: "000" my card, "1" and "0" single-card pick, any other non-empty value a group
     * id; it becomes "" when the extra is missing.
     */
    private String mGroupID; // 获取分组的类型

    private TextView mDialog;

    private SideBar mSideBar;

    /**
     * 汉字转换成汉语拼音
     */
    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;

    private Button btnSearch;

    /**
     * Nickname of the card picked in "000" mode; set in cardModify and read later by
     * getGroupEditData on the worker thread.
     */
    private String nickName;

    // 请求返回的数据
    private String resultString;

    /**
     * Comma-prefixed ids of selected cards owned by other accounts; cleared at the start of each
     * cardModify and sent as a second request once the first one succeeds.
     */
    private String cardStrExchange = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up views, and initData needs those views,
        // so the order of these three calls matters.
        setContentView(R.layout.ibu_card_list);
        initView();
        initData();

    }

    /**
     * @Title: initView
     * @Description: 绑定控件
     * @return void
     */
    void initView() {
        mListView = (ListView) findViewById(R.id.ibu_card_list_lv);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        mDialog = (TextView) findViewById(R.id.dialog);
        mImageButtonChcek = (Button) findViewById(R.id.ibu_card_check);
        mImageButtonBack = (ImageButton) findViewById(R.id.ibu_card_back);
        btnSearch = (Button) findViewById(R.id.btn_card_list_search);
    }

    /**
     * 
     * @Title: initData
     * @Description: 加载数据
     * @return void
     */
    void initData() {
        mGroupID = getIntent().getStringExtra("userName");
        if (mGroupID == null) {
            mGroupID = "";
        }
        // 获取实例
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mSideBar.setTextView(mDialog);
        myAdapter = new IBUCardListSelectAdapter(this, mCardList);
        mListView.setAdapter(myAdapter);

        // Reads every stored card from the local database before any mode filtering.
        ArrayList<Card> mLocalGroup = ChatRecordDao.getInstance().getCardList(
                IBUCardListActivity.this, "");
        // 用于"我的名片"的过滤(只查看自己的名片)
        if (mGroupID.equals("000")) {
            ArrayList<Card> temp = new ArrayList<Card>();
            for (Card mc : mLocalGroup) {
                if (!mc.getOwnerAccount().equals(Config.USERNAME)) {
                    temp.add(mc);
                }
            }
            mLocalGroup.removeAll(temp);
        }
        mCardList.addAll(mLocalGroup);
        // 过滤当前所选字母
        filledSortData(mCardList);
        // 根据a-z进行排序源数据
        Collections.sort(mCardList, pinyinComparator);

        // Snapshot taken after sorting, so a search with empty text restores the same order; the
        // snapshot shares the Card objects, so status flags set later show in both lists.
        mCardList_BK.addAll(mCardList);
        // 将我的名片移动到列表最前面
        removeMycardToFirst();

        // A message with what 0 makes the handler call refreshDetailUI so the adapter redraws the
        // loaded list.
        Message msg = new Message();
        msg.what = 0;
        mHandler.sendMessage(msg);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> arg0,
                    View arg1, int arg2, long arg3) {
                // arg2 is used directly as an index into mCardList, which matches the adapter's
                // positions because the adapter holds this same list.
                Card card = mCardList.get(arg2);
                // 我的名片
                if (mGroupID.equals("000")) {
                    for (int i = 0; i < mCardList.size(); i++) {
                        Card c = mCardList.get(i);
                        if (i == arg2) {
                            c.setStatus(c.getStatus() ? false : true);
                        } else {
                            c.setStatus(false);
                        }
                    }

                }
                // 单选：其余名片置为false
                else if (mGroupID.equals("1")) {
                    for (int i = 0; i < mCardList.size(); i++) {
                        Card c = mCardList.get(i);
                        if (i == arg2) {
                            c.setStatus(c.getStatus() ? false : true);
                        } else {
                            c.setStatus(false);
                        }
                    }

                } else if (mGroupID.equals("0")) {
                    for (int i = 0; i < mCardList.size(); i++) {
                        Card c = mCardList.get(i);
                        if (i == arg2) {
                            c.setStatus(c.getStatus() ? false : true);
                        } else {
                            c.setStatus(false);
                        }
                    }

                } else {
                    card.setStatus(card.getStatus() ? false : true);
                }
                // The click only changes flags on the Card objects, so the adapter is refreshed
                // through the handler to show them.
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);

            }
        });

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        mImageButtonChcek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                cardModify();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IBUCardListActivity.this,
                        IBUSearchPublicActivity.class);
                Bundle bundle = new Bundle();
                // Request code 600 here must match the case in onActivityResult that reads
                // "searchContent".
                bundle.putInt("type", 16);
                intent.putExtras(bundle);
                startActivityForResult(intent, 600);
            }
        });
    }

    /**
     * @Title: cardModify
     * @Description: 分组修改，字符串拼接处理
     * @return void
     */
    private void cardModify() {
        // cardStr gathers the ids of selected cards that go to the main request or lookup; the
        // loop skips every card when mGroupID is empty and skips cards with an empty id.
        String cardStr = "";
        cardStrExchange = "";
        for (Card c : mCardList) {
            // 当单选的状态才拼接字符串
            if (c.getStatus()) {
                // 选中分组的修改
                if (!(mGroupID.equals("")) && !(c.getCardsID().equals(""))) {
                    // Outside frequent-contacts mode, a selected card owned by another account goes
                    // into cardStrExchange, and any other selected card goes into cardStr. Each id is
                    // added with a leading comma, so two own cards 12 and 34 give ",12,34".
                    if (!mGroupID.equals("0")
                            && !c.getOwnerAccount().equals(Config.USERNAME)) {
                        cardStrExchange += ("," + c.getCardsID());
                    } else {
                        cardStr += ("," + c.getCardsID());
                    }
                }
            }

        }
        // 常用联系人列表刷新
        if (mGroupID.equals("0")) {
            String cardId;
            if (cardStr.length() > 0) {
                cardId = cardStr.substring(1);
            } else {
                cardId = "";
            }

            // The first card with that id is returned to the caller; if none matches, no result is
            // set and the caller gets the default cancelled result when finish runs.
            for (Card c : mCardList) {
                if (c.getCardsID().equals(cardId)) {
                    Intent intent = new Intent();
                    intent.setClass(IBUCardListActivity.this,
                            ClienteleContactListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", c.getNickName());
                    bundle.putString("title", c.getUserPost());
                    bundle.putString("phone", c.getPhone());
                    bundle.putString("email", c.getEmail());
                    bundle.putString("tel", c.getCompanyTel());
                    bundle.putString("addr", c.getLocationName());
                    bundle.putString("cardsMicImgUrl", c.getImagePath());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    break;
                }
            }
            finish();
        }
        // 临时组修改
        else if (mGroupID.equals("1")) {

            // Every selected card sets the result, so with more than one selected the last one in
            // list order would win; single selection in this mode keeps it to one.
            for (Card c : mCardList) {
                if (c.getStatus()) {
                    Intent intent = new Intent();

                    intent.setClass(IBUCardListActivity.this,
                            ChatRoomActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("nickName", c.getNickName());
                    bundle.putString("userPost", c.getUserPost());
                    bundle.putString("companyName", c.getCompanyName());
                    bundle.putString("phone", c.getPhone());
                    bundle.putString("phone2", c.getPhone2());
                    bundle.putString("email", c.getEmail());
                    bundle.putString("companyTel", c.getCompanyTel());
                    bundle.putString("companyFax", c.getCompanyFax());
                    bundle.putString("homePage", c.getHomePage());
                    bundle.putString("cardsMicImgUrl", c.getImagePath());
                    bundle.putString("locationx", c.getLocationx());
                    bundle.putString("locationy", c.getLocationy());
                    bundle.putString("locationName", c.getLocationName());
                    bundle.putString("ownerAccount", c.getOwnerAccount());
                    bundle.putBoolean("isEdit", c.isEdit());
                    bundle.putBoolean("isSelf", c.isSelf());
                    bundle.putString("cardsId", c.getCardsID());
                    bundle.putString("businessProposition", c.getAdvocate());
                    bundle.putString("businessImgUrl1", c.getAdvocateUrl1());
                    bundle.putString("businessImgUrl2", c.getAdvocateUrl2());
                    bundle.putString("businessImgUrl3", c.getAdvocateUrl3());
                    bundle.putString("businessImgUrl4", c.getAdvocateUrl4());
                    bundle.putString("businessImgUrl5", c.getAdvocateUrl5());

                    bundle.putString("businessMicImgUrl1",
                            c.getAdvocateMiniUrl1());
                    bundle.putString("businessMicImgUrl2",
                            c.getAdvocateMiniUrl2());
                    bundle.putString("businessMicImgUrl3",
                            c.getAdvocateMiniUrl3());
                    bundle.putString("businessMicImgUrl4",
                            c.getAdvocateMiniUrl4());
                    bundle.putString("businessMicImgUrl5",
                            c.getAdvocateMiniUrl5());

                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);

                }
            }
            finish();
        }
        // 我的名片
        else if (mGroupID.equals("000")) {
            String cardId;
            // Nothing is sent to addCardGroupExchange in this mode, because the handler routes the
            // "000" success to CARDS_ME_GET_KNOWLEDGE_SUCCESS, not to the exchange step.
            if (cardStr.length() > 0) {// 不大于零说明未选中名片
                cardId = cardStr.substring(1);
            } else {
                cardId = "";
            }

            // nickName keeps its previous value when no card matches, and is only used later if
            // Config.ISENTERPRISE is "1".
            for (Card c : mCardList) {
                if (c.getCardsID().equals(cardId)) {
                    nickName = c.getNickName();
                }
            }
            addCardToMe(cardId);
        }
        // 分组修改
        else {
            // Only own cards go in this request, for example ",12,34" is sent as "12,34"; cards of
            // other accounts in cardStrExchange follow in a second request after success, and an
            // empty selection still sends "" to the server.
            if (cardStr.length() > 0) {// 不大于零说明未选中名片
                addCardGroup(mGroupID, cardStr.substring(1));
            }else{
                addCardGroup(mGroupID, "");
            }
            
        }
    }

    /**
     * 
     * @Title: modifyGroupId
     * @Description: 更新本地名片的分组
     * @param c
     * @param groupID
     * @return long
     */
    private long modifyGroupId(Card c, String groupID) {
        // Copies every field of the card into one JSON object with the new group id and stores it
        // as a one-element array against the card's UUID; a JSONException is only printed, so
        // fields put before the failure are still saved.
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("cardsId", c.getCardsID());
            json.put("cardsGroupId", groupID);
            json.put("nickName", c.getNickName());
            json.put("userPost", c.getUserPost());
            json.put("companyName", c.getCompanyName());
            json.put("phone", c.getPhone());
            json.put("email", c.getEmail());
            json.put("companyTel", c.getCompanyTel());
            json.put("companyFax", c.getCompanyFax());
            json.put("homePage", c.getHomePage());
            json.put("locationx", c.getLocationx());
            json.put("locationy", c.getLocationy());
            json.put("locationName", c.getLocationName());
            json.put("imagePath", c.getImagePath());
            json.put("imagePathBig", c.getImagePathBig());
            json.put("cardsOther", c.getCardsOther());
            json.put("phone2", c.getPhone2());
            json.put("notes", c.getNote());
            json.put("ownerAccount", c.getOwnerAccount());
            json.put("isEdit", c.isEdit());
            json.put("isSelf", c.isSelf());

            json.put("businessProposition", c.getAdvocate());
            json.put("advocateUrl1", c.getAdvocateUrl1());
            json.put("advocateUrl2", c.getAdvocateUrl2());
            json.put("advocateUrl3", c.getAdvocateUrl3());
            json.put("advocateUrl4", c.getAdvocateUrl4());
            json.put("advocateUrl5", c.getAdvocateUrl5());

            json.put("advocateMiniUrl1", c.getAdvocateMiniUrl1());
            json.put("advocateMiniUrl2", c.getAdvocateMiniUrl2());
            json.put("advocateMiniUrl3", c.getAdvocateMiniUrl3());
            json.put("advocateMiniUrl4", c.getAdvocateMiniUrl4());
            json.put("advocateMiniUrl5", c.getAdvocateMiniUrl5());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(json);
        String items = array.toString();
        // The return value of the database update is passed back as is; alert and modifyGroup
        // ignore it.
        long i = ChatRecordDao.getInstance().updateCard(this, c.getUUID(),
                items, "4");

        return i;
    }

    /**
     * 
     * @ClassName: PinyinComparator
     * @Description: 中文、英文混合排序
     * 
     */
    public class PinyinComparator implements Comparator<Card> {
        /**
         * Cards with sort letter "@" come first and "#" last, and other letters compare as
         * strings; for example "B" against "#" returns -1, so "B" sorts before "#", and "A"
         * against "C" is negative.
         */
        public int compare(Card o1, Card o2) {
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")
                    || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

    /**
     * 过滤当前所选字母
     * 
     * @param dataList
     */
    private void filledSortData(ArrayList<Card> dataList) {
        // Each card gets the first letter of its nickname's pinyin, uppercased, or "#" when that
        // character is not A to Z; for example a nickname starting with a digit gets "#".
        for (Card item : dataList) {
            // 汉字转换成拼音
            String sortString = characterParser.getSelling(item.getNickName())
                    .substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是大写是小写和数字
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");// "#"代表名片昵称不是以字母a-z或A-Z开头
            }
            // 修改为当前选中状态
            if (mGroupID != null && item.getCardsGroupId().equals(mGroupID)
                    && !mGroupID.equals("") && mCardList_BK.isEmpty()) {
                item.setStatus(true);
            }
        }

    }

    // UI更新
    private synchronized void refreshDetailUI() {
        // list
        myAdapter.notifyDataSetChanged();
    }

    // 界面提示
    protected void showProgressDialog(String title, String text) {
        // Makes a new dialog each time and replaces the reference; callers close it through
        // closeProgressDialog before the next request shows one.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(text);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * Clears the reference after dismissing, so a second call, as in the -2 fall-through, does
     * nothing.
     */
    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Builds the request body by hand, for example groupID "5" and cardStr "12,34" give
     * {"cardsIdStr":"12,34","cardsGroupId":"5"}; the values are put in as they are, while
     * getGroupEditData uses JSONObject.quote.
     */
    private String getData(String groupID, String cardStr) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"cardsIdStr\":\"" + cardStr + "\",");
        sb.append("\"cardsGroupId\":\"" + groupID + "\"");
        sb.append("}");
        return sb.toString();

    }

    /**
     * 
     * @Title: addCardGroup
     * @Description: 添加名片到分组请求
     * @param groupID
     * @param cardStr
     * @return void
     */
    private void addCardGroup(final String groupID, final String cardStr) {
        // The dialog is shown on the main thread before the network thread starts and is closed by
        // the handler case that receives the result.
        showProgressDialog(getResources().getText(R.string.string_tip)
                .toString(), getResources().getText(R.string.waiting_tip)
                .toString());
        new Thread(new Runnable() {

            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.NewHttpPost(Config.IBU_ADDCARDTOGROUP,
                            getData(groupID, cardStr), Config.USERNAME,
                            CARDS_KNOWLEDGE_LIST);
                    // Reply codes map to messages: "100" success, "101" to -3, "202" to -1, "106"
                    // to -2, "505" to 505, and any other code to CARDS_KNOWLEDGE_FAILED; an empty
                    // reply, or JSON that fails to parse and leaves code as "", also ends as a
                    // failure.
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");

                        } catch (JSONException e) {
                            System.out.println("" + (e.getMessage()));
                        }

                        if ("100".equals(code)) {
                            message.what = CARDS_GET_KNOWLEDGE_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = CARDS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = CARDS_KNOWLEDGE_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = CARDS_KNOWLEDGE_FAILED;
                }
                // Every path ends here with exactly one message, so the handler always gets a
                // chance to close the dialog.
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * For example cardsId "12" gives {"cardsId":"12"}.
     */
    private String getMeData(String cardsId) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"cardsId\":\"" + cardsId + "\"");
        sb.append("}");
        return sb.toString();

    }

    /**
     * 
     * @Title: addCardToMe
     * @Description: 设置我的名片
     * @param cardID
     * @return void
     */
    private void addCardToMe(final String cardID) {
        // Same reply mapping as addCardGroup, except that "100" posts
        // CARDS_ME_GET_KNOWLEDGE_SUCCESS so the handler goes on to the nickname edit or alert.
        showProgressDialog(getResources().getText(R.string.string_tip)
                .toString(), getResources().getText(R.string.waiting_tip)
                .toString());
        new Thread(new Runnable() {

            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.NewHttpPost(Config.IBU_SETMYCARD,
                            getMeData(cardID), Config.USERNAME,
                            CARDS_KNOWLEDGE_LIST);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");

                        } catch (JSONException e) {
                            System.out.println("" + (e.getMessage()));
                        }

                        if ("100".equals(code)) {
                            message.what = CARDS_ME_GET_KNOWLEDGE_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = CARDS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = CARDS_KNOWLEDGE_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = CARDS_KNOWLEDGE_FAILED;
                }
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * JSONObject.quote adds quotes and escapes the name; String.valueOf turns a null nickName into
     * the text "null".
     */
    private String getGroupEditData() {

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"employeeName\":" + JSONObject.quote(String.valueOf(nickName)));
        sb.append("}");
        return sb.toString();

    }

    /**
     * 
     * @Title: editNickName
     * @Description: 修改企业账号昵称
     * @return void
     */
    private void editNickName() {
        // Shows no dialog of its own because it is only started from the handler after the
        // previous dialog was closed; "105" maps to CANNOT_MODIFY_NAME and other failures to
        // GET_SHORTMESSAGE_LIST_FAILED.
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {
                    String res = NetUtil.NewHttpPost(Config.IBU_EDITNAME,
                            getGroupEditData(), Config.USERNAME,
                            GET_SHORTMESSAGE_LIST);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");

                        } catch (JSONException e) {
                            System.out.println("" + (e.getMessage()));
                        }

                        if ("100".equals(code)) {
                            message.what = GET_EDIT_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("105".equals(code)) {
                            message.what = CANNOT_MODIFY_NAME;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                mHandler.sendMessage(message);
            }

        }).start();
    }

    private void alert() {

        // The selected cards are moved into mGroupID locally. Unselected cards whose in-memory
        // group was mGroupID are cleared to "". For "000" this drops the earlier own card from the group.
        for (Card c : mCardList) {
            if (c.getStatus()) {
                modifyGroupId(c, mGroupID);
            } else if (c.getCardsGroupId().equals(mGroupID)) {
                modifyGroupId(c, "");
            }
        }

        // Sent only after all modifyGroupId writes above have finished, since they run
        // synchronously on this thread.
        Intent intent = new Intent();
        // 同步数据广播
        intent.setAction("UPLOADSCARD");
        sendBroadcast(intent);

        // setResult delivers this intent to whichever activity started this one for a result; the
        // class set on it does not choose where it goes.
        Intent ibuIntent = new Intent();
        ibuIntent.setClass(this, IBUCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupID", mGroupID);
        ibuIntent.putExtras(bundle);
        setResult(RESULT_OK, ibuIntent);
        finish();
    }

    /**
     * Sent only from GET_EDIT_SUCCESS, after the nickname change was accepted.
     */
    private void notice() {
        Intent intent = new Intent("DownLoadsMy");
        sendBroadcast(intent);
    }

    /**
     * Second request for cards owned by other accounts; it shows no dialog because the one from
     * addCardGroup is still open, and "100" maps to CARD_MODIFY_SUCCESS, which leads to the local
     * save.
     */
    private void addCardGroupExchange(final String groupID, final String cardStr) {
        new Thread(new Runnable() {

            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.NewHttpPost(
                            Config.EXCHANGE_CARD_MODIFY_GROUP,
                            getData(groupID, cardStr), Config.USERNAME,
                            CARDS_KNOWLEDGE_LIST);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");

                        } catch (JSONException e) {
                            System.out.println("" + (e.getMessage()));
                        }

                        if ("100".equals(code)) {
                            message.what = CARD_MODIFY_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = CARDS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = CARDS_KNOWLEDGE_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + (e.getMessage()));
                    message.what = CARDS_KNOWLEDGE_FAILED;
                }
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Unlike alert, this only writes selected cards into the group and never clears unselected
     * members, so in group mode an unchecked card keeps its group in the local database.
     */
    private void modifyGroup() {
        for (Card c : mCardList) {
            if (c.getStatus()) {
                modifyGroupId(c, mGroupID);
            }
        }

        Intent intent = new Intent();
        // 同步数据广播
        intent.setAction("UPLOADSCARD");
        sendBroadcast(intent);

        Intent ibuIntent = new Intent();
        ibuIntent.setClass(this, IBUCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupID", mGroupID);
        ibuIntent.putExtras(bundle);
        setResult(RESULT_OK, ibuIntent);
        finish();
    }

    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and every case below runs on the UI thread even when posted from a worker thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case CARDS_KNOWLEDGE_FAILED: {
                closeProgressDialog();
                // resultString holds the tip from the last reply that parsed; after a network
                // exception it may still hold an older tip.
                Toast.makeText(IBUCardListActivity.this, resultString,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case CARDS_GET_KNOWLEDGE_SUCCESS: {
                // For example ",56,78" is sent as "56,78"; the dialog stays open until
                // CARD_MODIFY_SUCCESS or a failure case closes it.
                if (cardStrExchange != null && cardStrExchange.length() > 0) {
                    addCardGroupExchange(mGroupID,
                            cardStrExchange.substring(1));
                } else {
                    closeProgressDialog();
                    modifyGroup();
                }

                break;
            }

            case CARD_MODIFY_SUCCESS: {
                closeProgressDialog();
                modifyGroup();
                break;
            }
            case CARD_MODIFY_FAILTURE: {
                closeProgressDialog();
                Toast.makeText(IBUCardListActivity.this, "分组失败",
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // -2 继续执行下面的分支
            case -2: {
                // A "106" reply from addCardGroup, addCardToMe or addCardGroupExchange lands here
                // and runs the same steps as setting my card.
                closeProgressDialog();
            }
            case CARDS_ME_GET_KNOWLEDGE_SUCCESS: {
                closeProgressDialog();
                // For enterprise accounts the local save waits for the nickname edit reply;
                // otherwise it runs at once.
                if (Config.ISENTERPRISE.equals("1")) {
                    editNickName();
                } else {
                    alert();
                }
                break;
            }
            case 0: {

                refreshDetailUI();
                break;
            }
            case 2: {

                refreshDetailUI();
                break;
            }
            case -1: {
                closeProgressDialog();
                Toast.makeText(getApplicationContext(),
                        R.string.session_tip, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(IBUCardListActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            // 限制登录
            case 505: {
                closeProgressDialog();
                Toast.makeText(getApplicationContext(),
                        R.string.login_limitation, Toast.LENGTH_SHORT).show();
                Intent intentLogin3 = new Intent();
                intentLogin3.setClass(getApplicationContext(),
                        LoginActivity.class);
                startActivity(intentLogin3);
                finish();
                break;
            }
            // With a non-blank user name only a parameter-error toast is shown and the screen
            // stays open; otherwise the user is sent to login.
            case -3: {
                closeProgressDialog();
                if (Config.USERNAME != null
                        && !Config.USERNAME.trim().equals("")) {
                    Toast.makeText(getApplication(),
                            R.string.get_list_pramater_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    closeProgressDialog();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
            }
            // A failed nickname edit still saves the group change locally and closes the screen.
            case GET_SHORTMESSAGE_LIST_FAILED: {
                closeProgressDialog();
                alert();
                break;
            }
            // Nothing is done here: the dialog was already closed before the edit started, alert
            // does not run and the screen stays open.
            case CANNOT_MODIFY_NAME: {

                break;
            }
            case GET_EDIT_SUCCESS: {
                closeProgressDialog();
                // alert calls finish, which does not stop this method, so notice still sends its
                // broadcast.
                alert();
                notice();
                break;
            }

            case HTTP_TIMEOUT: {
                closeProgressDialog();
                Toast.makeText(IBUCardListActivity.this, R.string.http_timeout,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // Has no break and falls into default, which only breaks.
            case NETWORK_CONNECTION_FAILS: {
                closeProgressDialog();
                Toast.makeText(IBUCardListActivity.this, R.string.http_nocon,
                        Toast.LENGTH_SHORT).show();
            }
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well; this Handler does
            // not override it, so that adds nothing.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is read; data is then expected to carry the "searchContent" extra.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case 600:// 搜索
                String search = data.getExtras().getString("searchContent");
                search(search);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 
     * @Title: search
     * @Description: 搜索名片
     * @param content
     * @return void
     */
    private void search(String content) {
        // Filters from the full snapshot, matching the text as a case-sensitive substring of
        // phone, nickname or company name; for example "12" keeps every card whose phone contains
        // "12", and empty text restores the whole list.
        mCardList.clear();
        if (content.length() > 0) {
            for (Card c : mCardList_BK) {
                if (c.getPhone().contains(content)
                        || c.getNickName().contains(content)
                        || c.getCompanyName().contains(content)) {
                    mCardList.add(c);
                }
            }
        } else {
            mCardList.addAll(mCardList_BK);
        }
        // 过滤当前所选字母
        filledSortData(mCardList);
        // 根据a-z进行排序源数据
        Collections.sort(mCardList, pinyinComparator);
        // 将我的名片移动到列表最前面
        removeMycardToFirst();
        myAdapter.notifyDataSetChanged();
    }

    /**
     * 
     * @Title: removeMycardToFirst
     * @Description: 将我的名片移动到列表最前面
     * @return void
     */
    private void removeMycardToFirst() {
        // Keeps the user's own card that is in group "000" and appends every other card after it
        // in its sorted order; for example [A, Me, B] becomes [Me, A, B], and the own card's sort
        // letters are replaced with "我的名片".
        ArrayList<Card> temp = new ArrayList<Card>();
        for (Card c : mCardList) {
            if (c.getCardsGroupId().equals("000")
                    && c.getOwnerAccount().equals(Config.USERNAME)) {
                c.setSortLetters("我的名片");
            } else {
                temp.add(c);
            }
        }
        mCardList.removeAll(temp);
        mCardList.addAll(temp);
    }
}
