/*
 * Shows the signed-in employee's shared posts in a pull-to-refresh list, with paging and an inline
 * reply bar for commenting. getList and replyBusi build a JSON body on the UI thread and then post
 * it on a new worker thread through NetUtil.NewHttpPost. Each worker turns the server's "code" or
 * the exception it hit into a Message what value and sends it to mHandler, which runs on the main
 * thread, closes the progress dialog and updates the list or shows a toast. Posts live in
 * mBusinessList, which the adapter shares; handleData and the reply worker both change it inside
 * synchronized blocks on that list. A broadcast receiver is registered in initData to reload page
 * 1 and is unregistered in onDestroy.
 */
package com.belvolin.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUMyBusinessAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.MyBusinessCommentEntity;
import com.garratia.ibu.location.common.entity.MyBusinessEntity;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;
import com.brinevo.ibu.utils.ActivityStartUtils;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written by one thread and read by another: workers set resultString and change
 * mBusinessList, while the handler and listeners on the UI thread read them.
 */
public class IBUMyBusinessActivity extends BaseActivity {

    // 网络访问超时
    private final static int HTTP_TIMEOUT = 100104;

    // 网络连接失败
    private final static int NETWORK_CONNECTION_FAILS = 100105;

    /**
     * Passed as the last argument of NewHttpPost by both requests; it is never a Message what
     * value.
     */
    private static final int BUSINESS_KNOWLEDGE_LIST = 1002;

    /**
     * Handler what for an empty reply, an unknown server code or an unexpected exception; the
     * handler then toasts resultString.
     */
    private static final int BUSINESS_KNOWLEDGE_FAILED = 100202;

    private static final int BUSINESS_KNOWLEDGE_SUCCESS = 100206;

    /**
     * Handler what sent by the reply worker when the server returns "100"; the new comments are
     * already in mBusinessList by the time it arrives.
     */
    private final static int REPLY_BUSINESS_KNOWLEDGE_SUCCESS = 100106;

    /**
     * Handler what for server code "106" on a list request; the handler ends the refresh and shows
     * no toast.
     */
    private static final int BUSINESS_KNOWLEDGE_NODATA = 100207;

    /**
     * Reassigned before each request; the worker copies it into a final local, so a later
     * reassignment cannot change a body already being sent.
     */
    private String map;
    /**
     * The "tip" text from the latest parsed response, written on worker threads and shown by the
     * handler's failure case.
     */
    private String resultString;

    private LayoutInflater mLayoutInflater;

    /**
     * Inflated on its own and added as a list header, so the avatar and wallpaper scroll with the
     * posts.
     */
    private View mHeaderView;

    private ImageView mImageViewBackGround;

    private ImageButton mImageButtonBack;

    private ImageButton mImageButtonRefresh;

    private CircularImageView mHeadImage;

    private TextView mTextView;

    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
     */
    private myDownLoadsBusiRefMe mDownLoadsBusiRefMe;

    private PullToRefreshListView mPullToRefreshListView;

    private ListView mListView;

    /**
     * Built over mBusinessList and mHandler, so it shows whatever handleData puts in the list and
     * can send messages to the handler.
     */
    private IBUMyBusinessAdapter myAdapter;

    private GarratiaProgressDialog pbDialog;

    private InputMethodManager imm;

    private EditText mEditText;

    private LinearLayout mLinearLayout;

    private Button mButtonSend;

    private String mType = "";

    /**
     * Taken from the "username" intent extra; getNickName compares it with Config.USERNAME to
     * decide whose names to use.
     */
    private String mUserName = "";

    /**
     * Id of the post the next reply goes to; set by handler cases 1 and 2 and sent by
     * getReplyData.
     */
    private String mBusiweiboId = "";

    private String mComments = "";

    /**
     * Empty when replying to the post itself, otherwise the account of the person being answered.
     */
    private String mReplyToAccount = "";

    private String mReplyToUsername = "";

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private MyWallUntil myWallUntil;

    // 数据信息
    private ArrayList<MyBusinessEntity> mBusinessList = new ArrayList<MyBusinessEntity>();

    ArrayList<MyBusinessCommentEntity> commentEntityss = new ArrayList<MyBusinessCommentEntity>();

    /**
     * Page state: handleData overwrites both from the server's "currentpage" and "totalpage", and
     * onRefresh compares them to decide whether another page can be loaded.
     */
    private int mCurrentpage = 1;
    private int mTotalpage = 1;

    /**
     * Read by handler case 5, which loads the file at this path as a background drawable.
     */
    private String mBackGroupImagePath = "";

    private DisplayImageOptions options;

    private RelativeLayout mRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which attaches listeners and the adapter to the views
        // it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_my_business);
        initView();
        initData();
    }

    /**
     * Header children are looked up on mHeaderView and the rest on the activity's content view,
     * because the header is not part of that layout until the list adds it.
     */
    void initView() {
        mLayoutInflater = getLayoutInflater();
        mHeaderView = mLayoutInflater.inflate(R.layout.ibu_my_business_header, null);
        mImageViewBackGround = (ImageView) mHeaderView.findViewById(R.id.ibu_my_busi_header_background);
        mImageButtonBack = (ImageButton) findViewById(R.id.ibu_my_busi_btnback);
        mImageButtonRefresh = (ImageButton) findViewById(R.id.ibu_my_busi_refresh);
        mHeadImage = (CircularImageView) mHeaderView.findViewById(R.id.civ_my_busi_header_avatar);

        mTextView = (TextView) findViewById(R.id.ibu_my_business_title);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptlv_ibu_my_business_circle);
        // The inner ListView is the one that gets the header, the adapter and the touch listener.
        mListView = mPullToRefreshListView.getRefreshableView();

        mEditText = (EditText) findViewById(R.id.ibu_my_business_et);
        mLinearLayout = (LinearLayout) findViewById(R.id.ibu_my_business_ll);

        mButtonSend = (Button) findViewById(R.id.ibu_mybusi_btn_comment_send);
    }

    /**
     * Sets up the image options, avatar, listeners, header, adapter and receiver, and starts
     * loading page 1. The header is added before setAdapter, which older Android versions require.
     */
    @SuppressLint("NewApi")
    void initData() {
        myWallUntil = new MyWallUntil(IBUMyBusinessActivity.this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // default_head is shown while loading, for an empty URI and on failure; loaded images are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mType = getIntent().getStringExtra("type");
        mUserName = getIntent().getStringExtra("username");

        // A non-empty Config.EMPLOYEEIMAGE is loaded as a URL; otherwise "0" picks the woman
        // drawable and "1" the man drawable, and any other value keeps the layout's image.
        if (!Config.EMPLOYEEIMAGE.equals("")) {
            imageLoader.displayImage(Config.EMPLOYEEIMAGE, mHeadImage, options, null);
        } else {
            if (Config.EMPLOYEESEX.equals("0")) {
                mHeadImage.setImageResource(R.drawable.woman);
            } else if (Config.EMPLOYEESEX.equals("1")) {
                mHeadImage.setImageResource(R.drawable.man);
            }
        }


        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mImageButtonRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This button opens IBUBusinessCircleActivity rather than reloading this list.
                ActivityStartUtils.jump(IBUMyBusinessActivity.this, IBUBusinessCircleActivity.class);
            }
        });


        mTextView.setText(Config.EMPLOYEENAME + "的分享圈");

        // Pull-down resets to page 1 and replaces the list. Pull-up asks for mCurrentpage + 1 only
        // while mTotalpage > mCurrentpage: with total 3 and current 2 it requests page 3, and with
        // current 3 it ends the refresh and toasts instead. mCurrentpage is not incremented here;
        // handleData takes it from the response.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isDown) {
                if (isDown) {
                    mCurrentpage = 1;
                    getList(mCurrentpage, true);
                } else {
                    if (mTotalpage > mCurrentpage) {
                        getList(mCurrentpage + 1, false);
                    } else {
                        mPullToRefreshListView.onRefreshComplete();
                        Toast.makeText(IBUMyBusinessActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Lets focusable children inside the rows get focus before the ListView itself.
        mListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);

        mListView.addHeaderView(mHeaderView);

        myAdapter = new IBUMyBusinessAdapter(this, mBusinessList, mHandler);

        mListView.setAdapter(myAdapter);

        mListView.setDividerHeight(1);

        // A transparent cache color hint keeps row backgrounds from turning solid while scrolling
        // on older Android versions.
        mListView.setCacheColorHint(0);

        // First load, with refresh set to true so handleData clears the list before filling it.
        getList(mCurrentpage, true);


        // Any touch on the list hides the keyboard and the reply bar; returning false leaves
        // scrolling and clicks to the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                mLinearLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Enter sends the reply like the send button. Only ACTION_UP is handled, so one press
        // sends once, and the Enter event is consumed so no newline is typed.
        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    mComments = mEditText.getText().toString().trim();
                    if (!mComments.equals("")) {
                        replyBusi();
                    } else {
                        Toast.makeText(IBUMyBusinessActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    }

                    // The field is cleared whether or not a reply was sent.
                    mEditText.getText().clear();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The receiver is an inner class, so its onReceive can reload through this activity's
        // getList.
        mDownLoadsBusiRefMe = new myDownLoadsBusiRefMe();
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction(myDownLoadsBusiRefMe.IBU_DOWNLOADSMYBUSIREFME);
        registerReceiver(mDownLoadsBusiRefMe, intentFilters);

        // A non-empty wallpaper URL is loaded into the header; otherwise the header shows the
        // drawable id that myWallUntil.getWallID() returns.
        if (!Config.EMPLOYEEWALLPAPER.equals("")) {
            imageLoader.displayImage(Config.EMPLOYEEWALLPAPER, mImageViewBackGround, options, null);
        } else {
            mImageViewBackGround.setImageDrawable(getResources().getDrawable(myWallUntil.getWallID()));
        }

        // The text is trimmed, so input made only of spaces gets the "enter a comment" toast and
        // nothing is sent.
        mButtonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mComments = mEditText.getText().toString().trim();
                if (!mComments.equals("")) {
                    replyBusi();
                } else {
                    Toast.makeText(IBUMyBusinessActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                }

                mEditText.getText().clear();
            }
        });
    }

    /**
     * Only called from the handler on the UI thread; it tells the adapter to redraw from
     * mBusinessList.
     */
    private synchronized void refreshUI() {
        myAdapter.notifyDataSetChanged();
    }

    /**
     * When viewing another user's circle, the friends list is searched first and its first match
     * returned; otherwise the first matching workmate's name is used, and "" if neither matches.
     * When mUserName equals Config.USERNAME, EMPLOYEENAME is returned whatever userName is.
     */
    public String getNickName(String userName) {
        String nickName = "";
        if (!mUserName.equals(Config.USERNAME)) {
            // friends take precedence over workmates
            for (Partner p : Config.public_friends) {
                if (p.getId().equals(userName)) {
                    nickName = p.getName();
                    return nickName;
                }
            }

            for (Partner p : Config.public_workmates) {
                if (p.getId().equals(userName)) {
                    nickName = p.getName();
                    break;
                }
            }
        } else {
            nickName = Config.EMPLOYEENAME;
        }
        return nickName;
    }

    /**
     * Builds the list request body; page 2 gives {"currentpage":"2"}, with the page number sent as
     * a JSON string.
     */
    private String getData(int currentpage) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        sb.append("\"currentpage\":" + "\"" + currentpage + "\"");

        sb.append("}");
        return sb.toString();
    }

    /**
     * Shows the progress dialog on the calling thread, then posts the page request on a new
     * thread. The refresh flag travels to handleData in message.arg1 as 1 or 0, and the raw
     * response travels in message.obj.
     */
    private void getList(final int currentPage, final boolean refresh) {
        showProgressDialog(
                getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = getData(currentPage);
        final String body = map;
        new Thread(new Runnable() {


            @Override
            public void run() {
                String res = "";
                String code = "";
                JSONObject jo;
                // obtainMessage already targets mHandler, so sendMessage below delivers it to that
                // handler.
                Message message = mHandler.obtainMessage();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_MYBCIRCLE, body, Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);

                    // An empty response is treated as a failure without parsing.
                    if (!"".equals(res)) {
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // If parsing failed, code is still "" and falls to the failure case.
                        // Otherwise "100" means success, "101" maps to -3, "202" to -1, "505" to
                        // 505 and "106" to no data.
                        if ("100".equals(code)) {
                            message.what = BUSINESS_KNOWLEDGE_SUCCESS;
                            message.arg1 = refresh ? 1 : 0;
                            message.obj = res;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("106".equals(code)) {
                            message.what = BUSINESS_KNOWLEDGE_NODATA;
                        } else {
                            message.what = BUSINESS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = BUSINESS_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = BUSINESS_KNOWLEDGE_FAILED;
                }

                // The message is sent in every outcome, so the handler always closes the dialog
                // and ends the refresh for the cases that do so.
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * Any broadcast with this action reloads page 1 and replaces the list. Dynamically registered
     * receivers run onReceive on the main thread, so showing the progress dialog from getList
     * works here.
     */
    public class myDownLoadsBusiRefMe extends BroadcastReceiver {
        public static final String IBU_DOWNLOADSMYBUSIREFME = "DownLoadsMyBUSIRefMe";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            intent.getExtras();
            if (intentAction.equals(IBU_DOWNLOADSMYBUSIREFME)) {

                mCurrentpage = 1;
                getList(mCurrentpage, true);

            }
        }
    }

    /**
     * Each call closes the dialog still showing and keeps the new one in pbDialog. The back key can
     * cancel it, but touching outside cannot.
     */
    @SuppressWarnings("deprecation")
    protected void showProgressDialog(String title, String message) {

        closeProgressDialog();
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * Only a dialog that is showing is dismissed and dropped; a dialog that is no longer showing
     * stays referenced until showProgressDialog replaces it.
     */
    protected void closeProgressDialog() {
        if ((pbDialog != null) && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Built on the thread that constructs the activity, so every case runs on the UI thread. The
     * request threads here never set what to 0, 1, 2 or 5; those values come from other senders,
     * such as the adapter that holds this handler. Returning false also lets the Handler's own
     * handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPullToRefreshListView.onRefreshComplete();
                    refreshUI();
                    break;
                case 1:
                    // Case 1 carries a post id in obj; the reply target is cleared so the reply
                    // goes to the post itself.
                    mBusiweiboId = (String) msg.obj;
                    mReplyToAccount = "";
                    mReplyToUsername = "";
                    showEdit();
                    break;
                case 2:
                    // Case 2 carries a comment id in obj and searches every post's comments for
                    // it; the labelled break leaves both loops at the first match. If nothing
                    // matches, the post id and reply target keep their previous values, but the
                    // reply bar still opens.
                    String mId = (String) msg.obj;

                    outer:
                    for (MyBusinessEntity dd : mBusinessList) {
                        ArrayList<MyBusinessCommentEntity> myComment = dd.getCommentList();
                        for (MyBusinessCommentEntity ll : myComment) {
                            if (ll.getID().equals(mId)) {
                                mBusiweiboId = ll.getBusiID();
                                // A comment whose commenter is empty answers the post, so the
                                // reply goes to that comment's author; otherwise it goes to the
                                // commenter name stored on that comment.
                                if (ll.getCommenter().equals("")) {
                                    mReplyToAccount = ll.getAuthorUsername();
                                    mReplyToUsername = ll.getAuthor();
                                } else {
                                    mReplyToAccount = ll.getCommenterUsername();
                                    mReplyToUsername = ll.getCommenter();
                                }
                                break outer;
                            }
                        }
                    }

                    showEdit();
                    break;
                case 5:
                    // The drawable is built only if the file exists at mBackGroupImagePath.
                    File file = new File(mBackGroupImagePath);
                    if (file.exists()) {
                        Drawable d = Drawable.createFromPath(mBackGroupImagePath);
                        mRelativeLayout.setBackgroundDrawable(d);
                    }
                    break;
                // 登录受限
                case 505:
                    // Server code "505" on either request: after the toast the login screen opens
                    // and this activity closes.
                    closeProgressDialog();
                    Toast.makeText(
                            getApplicationContext(),
                            R.string.login_limitation,
                            Toast.LENGTH_SHORT).show();
                    ActivityStartUtils.jump(IBUMyBusinessActivity.this, LoginActivity.class);
                    finish();
                    break;
                // 会话失效
                case -1:
                    // Server code "202": after the toast the login screen opens and this activity
                    // closes.
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.session_tip, Toast.LENGTH_SHORT)
                            .show();
                    ActivityStartUtils.jump(IBUMyBusinessActivity.this, LoginActivity.class);
                    finish();
                    break;
                // resultString is whatever tip text a worker last saved.
                case BUSINESS_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUMyBusinessActivity.this.getApplication(), resultString,
                            Toast.LENGTH_SHORT).show();
                    break;
                case BUSINESS_KNOWLEDGE_NODATA:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                // Parses the response into mBusinessList, replacing or appending according to
                // arg1, then redraws.
                case BUSINESS_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    handleData(msg.arg1, (String) msg.obj);
                    refreshUI();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUMyBusinessActivity.this, R.string.http_timeout,
                            Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUMyBusinessActivity.this, R.string.http_nocon,
                            Toast.LENGTH_SHORT).show();
                    break;
                // The reply worker has already replaced the post's comment list, so only a redraw
                // is needed before hiding the keyboard and the reply bar.
                case REPLY_BUSINESS_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    refreshUI();
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mLinearLayout.setVisibility(View.GONE);
                    break;
                // 参数异常
                case -3:
                    // Server code "101": with a non-blank Config.USERNAME this is reported as a
                    // parameter error; with no user name the login screen opens instead.
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        ActivityStartUtils.jump(IBUMyBusinessActivity.this, LoginActivity.class);
                        finish();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Opens the reply bar and forces the keyboard up; the hint shows the name being answered, or
     * is empty when replying to the post.
     */
    void showEdit() {
        mLinearLayout.setVisibility(View.VISIBLE);
        mEditText.requestFocus();// 让EditText获得焦点
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        if (!mReplyToUsername.equals("")) {
            mEditText.setHint("回复" + mReplyToUsername);
        } else {
            mEditText.setHint("");
        }

    }

    /**
     * JSONObject.quote adds the quotes and escapes the text, so a comment of say "hi" is sent as
     * "say \"hi\"". Empty reply targets are sent as "".
     */
    String getReplyData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"busiweiboId\":" + JSONObject.quote(mBusiweiboId) + ",");
        sb.append("\"comments\":" + JSONObject.quote(mComments) + ",");
        sb.append("\"replyToAccount\":" + JSONObject.quote(mReplyToAccount) + ",");
        sb.append("\"replyToUsername\":" + JSONObject.quote(mReplyToUsername));
        sb.append("}");
        return sb.toString();
    }


    /**
     * Follows the same thread and handler pattern as getList, but on success it also rebuilds the
     * post's comment list from the response. It has no "106" branch, so that code ends as a
     * failure.
     */
    private void replyBusi() {
        showProgressDialog(
                getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = getReplyData();
        final String body = map;
        new Thread(new Runnable() {


            @Override
            public void run() {
                String res = "";
                String code = "";
                JSONObject jo = null;
                Message message = new Message();
                try {
                    // The same BUSINESS_KNOWLEDGE_LIST constant is passed here as in the list
                    // request.
                    res = NetUtil.NewHttpPost(Config.IBU_BCIRCLECOMMENT, body, Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);

                    if (!"".equals(res)) {
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = REPLY_BUSINESS_KNOWLEDGE_SUCCESS;

                            // The response's busiweiboId decides which post gets the new list,
                            // while each comment's BusiID is set from the mBusiweiboId field.
                            String mID = jo.getString("busiweiboId");
                            JSONArray jcom = jo.getJSONArray("commentList");

                            ArrayList<MyBusinessCommentEntity> comlist = new ArrayList<MyBusinessCommentEntity>();

                            // The response carries the post's full comment list, not just the new
                            // comment, so the old list is replaced rather than appended to.
                            for (int j = 0; j < jcom.length(); j++) {
                                JSONObject joo2 = (JSONObject) jcom.get(j);
                                MyBusinessCommentEntity iEntity = new MyBusinessCommentEntity();

                                iEntity.setDate(joo2.getString("replyDate"));
                                iEntity.setAuthor(joo2.getString("replyUsername"));
                                iEntity.setAuthorUsername(joo2.getString("replyAccount"));
                                iEntity.setCommenter(joo2.getString("replyToUsername"));
                                iEntity.setCommenterUsername(joo2.getString("replyToAccount"));
                                iEntity.setContent(joo2.getString("comments"));
                                iEntity.setID(joo2.getString("busiCommentId"));
                                iEntity.setBusiID(mBusiweiboId);

                                comlist.add(iEntity);

                            }


                            // Takes the same monitor as handleData, so the two never change the
                            // list at the same time; if no post has the returned id, nothing
                            // changes.
                            synchronized (mBusinessList) {
                                for (MyBusinessEntity mm : mBusinessList) {
                                    if (mm.getID().equals(mID)) {
                                        mm.setCommentList(comlist);
                                        break;
                                    }
                                }
                            }
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = BUSINESS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = BUSINESS_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = BUSINESS_KNOWLEDGE_FAILED;
                }
                // As in getList, a message goes out for every outcome.
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }
        }).start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData.
        unregisterReceiver(mDownLoadsBusiRefMe);
    }

    /**
     * Runs on the UI thread from the success case. It reads the page counters from the response,
     * clears the list when isRefresh is 1, and appends each item. For example, if page 1 gave 10
     * posts and a pull-up loads page 2 with 10 more, the list holds 20 and mCurrentpage becomes 2.
     * A JSONException stops parsing, and the posts appended before it stay in the list.
     */
    private void handleData(int isRefresh, String json) {
        try {

            JSONObject jo = JsonUtils.getObject(json);

            mTotalpage = Integer.parseInt(jo.getString("totalpage"));
            mCurrentpage = Integer.parseInt(jo.getString("currentpage"));


            synchronized (mBusinessList) {
                if (isRefresh == 1) {
                    mBusinessList.clear();
                }
                // Every field below is read with getString or getJSONArray, which throw if the key
                // is missing, so one incomplete item ends parsing of the rest.
                JSONArray ja = jo.getJSONArray("items");

                JSONObject joo = null;
                for (int i = 0; i < ja.length(); i++) {
                    joo = (JSONObject) ja.get(i);
                    MyBusinessEntity businessEntity = new MyBusinessEntity();

                    String createDate = joo.getString("createDate");
                    businessEntity.setOwnerAccount(joo.getString("ownerAccount"));
                    businessEntity.setContent(joo.getString("contents"));
                    businessEntity.setTitle(joo.getString("title"));
                    businessEntity.setAuthor(joo.getString("employeeName"));

                    businessEntity.setCreateDate(createDate);
                    businessEntity.setID(joo.getString("busiweiboId"));

                    businessEntity.setForwardFlag(joo.getString("forwardFlag"));
                    businessEntity.setForwardNote(joo.getString("forwardNote"));
                    businessEntity.setFromOwnerAccount(joo.getString("fromOwnerAccount"));
                    businessEntity.setFromEmployeeName(joo.getString("fromEmployeeName"));
                    businessEntity.setFromBusiWeiboId(joo.getString("fromBusiWeiboId"));



                    // Each image entry maps micImgUrl to the icon path and imgUrl to the full
                    // path; imgSize is parsed from a string.
                    JSONArray jimg = joo.getJSONArray("imageList");

                    ArrayList<ImageEntity> imglist = new ArrayList<ImageEntity>();


                    for (int j = 0; j < jimg.length(); j++) {
                        JSONObject joo1 = (JSONObject) jimg.get(j);
                        ImageEntity iEntity = new ImageEntity();

                        iEntity.imageIconPath = joo1.getString("micImgUrl");
                        iEntity.imagePath = joo1.getString("imgUrl");
                        iEntity.id = joo1.getString("imguId");
                        iEntity.imgname = joo1.getString("imgName");
                        iEntity.size = Integer.parseInt(joo1.getString("imgSize"));
                        imglist.add(iEntity);
                    }

                    businessEntity.setImageList(imglist);

                    JSONArray jcom = joo.getJSONArray("commentList");

                    ArrayList<MyBusinessCommentEntity> comlist = new ArrayList<MyBusinessCommentEntity>();

                    for (int jcomIndex = 0; jcomIndex < jcom.length(); jcomIndex++) {
                        JSONObject joo2 = (JSONObject) jcom.get(jcomIndex);
                        MyBusinessCommentEntity iEntity = new MyBusinessCommentEntity();


                        iEntity.setDate(joo2.getString("replyDate"));
                        iEntity.setAuthor(joo2.getString("replyUsername"));
                        iEntity.setAuthorUsername(joo2.getString("replyAccount"));
                        iEntity.setCommenter(joo2.getString("replyToUsername"));
                        iEntity.setCommenterUsername(joo2.getString("replyToAccount"));
                        iEntity.setContent(joo2.getString("comments"));
                        // Each comment records its post's id, which handler case 2 uses to find
                        // which post a reply belongs to.
                        iEntity.setBusiID(businessEntity.getID());
                        iEntity.setID(joo2.getString("busiCommentId"));

                        comlist.add(iEntity);

                    }

                    businessEntity.setCommentList(comlist);

                    // The post is added only after its images and comments parsed, so a failing
                    // item is never added half-built.
                    mBusinessList.add(businessEntity);
                }


            }


        } catch (JSONException e) {
            System.out.println("" + e.getMessage());
        }
    }
}
