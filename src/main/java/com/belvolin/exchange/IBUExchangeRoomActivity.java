/*
 * Shows the members of an exchange room as swipeable pages of card grids. The user can long-press
 * a card and drag it onto a horizontal strip to send a friend request, and incoming friend
 * requests are shown one at a time with accept or reject dialogs. Every network call runs on a new
 * thread and reports back by posting a Message whose what code mHandler dispatches on the main
 * thread; that is where the shared lists mExchangeCardList, dataList, cardList and requestList are
 * updated and their adapters notified. Startup order matters: onCreate builds the image options,
 * initView creates the views and adapters, and initData calls locationData, which retries once a
 * second until BaseApplication holds a nonzero position and then fetches room page 1. Each
 * successful room fetch schedules the next page, wrapping back to a refreshed page 1, and the
 * first success also starts the friend-request fetch.
 */
package com.belvolin.exchange;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUUserDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CommonUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.HorizontalListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class IBUExchangeRoomActivity extends BaseActivity {
    private ViewFlow viewFlow;
    /**
     * Window manager used to float the dragged avatar above the whole screen while a card is being
     * dragged out of a grid.
     */
    private WindowManager mWm;
    private GridView mGridView;
    /**
     * A single params object reused for every drag: the long-press handler resets it, ACTION_MOVE
     * rewrites x and y, and ACTION_UP reads x and y for the drop test.
     */
    private WindowManager.LayoutParams layoutParams;
    private HorizontalListView mListView;
    private RelativeLayout rlAnimation;
    private ImageView ivAnimation;
    private ImageView ivCurrent;
    private IBUExchangeRoomFlowAdapter exchangeRoomFlowAdapter;
    /**
     * Index of the long-pressed card inside its page; together with page it picks the dropped card
     * out of dataList on ACTION_UP.
     */
    private int pos;
    /**
     * Index of the page in dataList that held the long-pressed card.
     */
    private int page;
    private IBUExchangeCardAdapter exchangeCardAdapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private GarratiaProgressDialog pbDialog;
    private ImageButton mImageButtonBack;
    /**
     * Room identifier taken from the launching intent, sent in every room list request and in the
     * leave broadcast from onDestroy.
     */
    private String roomNum;
    private ImageView dragImageView;
    /**
     * Page count reported by the server. It is written on the worker thread before the success
     * message is posted, and read by the handler to choose between the next page and a wrap to
     * page 1.
     */
    private int totalpage;
    /**
     * Page the server says it returned. GET_ROOM_LIST_NEXT either increments it or resets it to 1.
     */
    private int currentpage;
    /**
     * All room members fetched so far. Pages are appended in turn, and the list is cleared only
     * when a fetch runs with refresh set, so it holds the whole room once every page has arrived.
     */
    private ArrayList<ExchangeCard> mExchangeCardList = new ArrayList<ExchangeCard>();
    private boolean isLocation = false;
    /**
     * Set on the first successful room fetch so that getFriendRequest is started from there just
     * once; later fetches come from the agree and reject handling.
     */
    private boolean isRequestFriend = false;
    /**
     * dimensions holds the latitude copied from BaseApplication in locationData; getData reads
     * both values.
     */
    private double longitude, dimensions;
    /**
     * Constant used as the frequency of the small sine and cosine corrections in getData.
     */
    private double x_pi = 52.35987755982988;
    /**
     * Request body for the room list. It is built on the main thread just before the worker thread
     * starts and is read by that thread.
     */
    private String map;
    /**
     * ivCurrentX and ivAnimationX are measured on the first animation and then reused; both being
     * zero means they have not been measured yet.
     */
    private float ivCurrentX;
    private float ivAnimationX;
    /**
     * RESPONSE FLAG
     */
    private final static int GET_ROOM_LIST_SUCCESS = 6002;
    private final static int GET_ROOM_LIST_FAILTURE = 6003;
    private final static int HTTP_TIMEOUT = 6004;
    private final static int NETWORK_CONNECTION_FAILS = 6005;
    private final static int FRIEND_REQUEST_SUCCESS = 6006;
    private final static int FRIEND_REQUEST_FAILTURE = 6007;
    private final static int GET_FRIEND_REQUEST_SUCCESS = 6008;
    private final static int GET_FRIEND_REQUEST_FAILTURE = 6009;
    private final static int AGREE_FRIEND_REQUEST_SUCCESS = 6010;
    private final static int AGREE_FRIEND_REQUEST_FAILTURE = 6011;
    private final static int REJECT_FRIEND_REQUEST_SUCCESS = 6012;
    private final static int REJECT_FRIEND_REQUEST_FAILTURE = 6013;
    private final static int GET_ROOM_LIST_NEXT = 6014;
    private final static int GET_LOCATION_DATA = 6015;
    /**
     * Not a handler case: every request passes this value as the third argument of
     * NetUtil.HttpPost.
     */
    private final static int GET_SHORTMESSAGE_LIST = 6001;

    /**
     * Contents of the horizontal strip: either four placeholder cards of type 1 from addDemoData
     * or cards dropped there by drag. The friend-request chain sends for its head card and removes
     * cards as results come back.
     */
    private ArrayList<ExchangeCard> cardList = new ArrayList<ExchangeCard>();
    /**
     * Incoming friend requests, handled head first. getFriendRequest appends to it and the agree
     * and reject results remove from it.
     */
    private ArrayList<ExchangeCard> requestList = new ArrayList<ExchangeCard>();
    /**
     * Maps page index to the cards shown on that page, with keys 0 to pageTotal - 1. The flow
     * adapter holds this same map object, so clearing and refilling it here is what the pages show
     * after notifyDataSetChanged.
     */
    private HashMap<Integer, ArrayList<ExchangeCard>> dataList = new HashMap<Integer, ArrayList<ExchangeCard>>();
    /**
     * Built with the no-argument Looper form during field initialisation, so it runs on the thread
     * that creates the activity, the main thread. Every worker thread's result arrives here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The negative codes and 505 come from the server code mapping shared by all five
            // request methods: 202 becomes -1, 106 becomes -2, 101 becomes -3 and 505 stays 505.
            switch (msg.what) {
                // No sender of 900 exists in this class; when received it only clears isLocation.
                case 900:
                    isLocation = false;
                    break;
                // Server code 202: shows a toast, opens LoginActivity and finishes this screen,
                // which in turn stops the polling through onDestroy.
                case -1:
                    closeProgressDialog();
                    Toast.makeText(IBUExchangeRoomActivity.this, R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent5 = new Intent();
                    intent5.setClass(IBUExchangeRoomActivity.this, LoginActivity.class);
                    startActivity(intent5);
                    IBUExchangeRoomActivity.this.finish();
                    break;
                case 505:
                    // 账号限制登录
                    closeProgressDialog();
                    Toast.makeText(IBUExchangeRoomActivity.this, R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent();
                    intent2.setClass(IBUExchangeRoomActivity.this, LoginActivity.class);
                    startActivity(intent2);
                    IBUExchangeRoomActivity.this.finish();
                    break;
                // Server code 106 only closes the progress dialog, with no message to the user.
                case -2:
                    closeProgressDialog();
                    break;
                // Server code 101: with no stored username it goes to the login screen, otherwise
                // it shows a parameter error toast and stays.
                case -3:
                    closeProgressDialog();
                    if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
                        closeProgressDialog();
                        Intent intent3 = new Intent();
                        intent3.setClass(IBUExchangeRoomActivity.this, LoginActivity.class);
                        startActivity(intent3);
                        IBUExchangeRoomActivity.this.finish();
                    } else {
                        Toast.makeText(IBUExchangeRoomActivity.this, R.string.get_list_pramater_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Rebuilds every grid page from the full mExchangeCardList, then schedules the
                // next poll.
                case GET_ROOM_LIST_SUCCESS:
                    closeProgressDialog();
                    int items = getGridItems();
                    int totals = mExchangeCardList.size();
                    // Ceiling division of the card count by the page size. For example, 10 cards
                    // at 4 per page gives 10 / 4 = 2, plus 1 for the remainder, so 3 pages holding
                    // 4, 4 and 2 cards. items is at least 2. With 0 cards there are 0 pages.
                    int pageTotal = (totals % items) > 0 ? ((totals / items) + 1) : (totals / items);
                    // Cleared first so that pages from an earlier, longer list do not linger. For
                    // example, after a refresh shrinks the list from 3 pages to 1, keys 1 and 2
                    // would otherwise remain.
                    dataList.clear();
                    for (int i = 0; i < pageTotal; i++) {
                        ArrayList<ExchangeCard> mList = new ArrayList<ExchangeCard>();
                        // The last page can be short: with 10 cards and 4 per page, page 2 tries
                        // indexes 8 to 11, and the totals > index guard keeps only 8 and 9.
                        for (int j = 0; j < items; j++) {
                            int index = i * items + j;
                            if (totals > index) {
                                mList.add(mExchangeCardList.get(index));
                            }
                        }
                        dataList.put(i, mList);
                    }
                    // A side buffer of 1 keeps neighbour pages built while pages exist, and 0
                    // avoids asking for pages when the map is empty.
                    viewFlow.setmSideBuffer(pageTotal > 0 ? 1 : 0);
                    exchangeRoomFlowAdapter.notifyDataSetChanged();
                    // Example with totalpage 3: pages 1, 2 and 3 are fetched 2 s apart, then after
                    // the 5 s wait GET_ROOM_LIST_NEXT resets to page 1 with refresh, which clears
                    // the list and starts the cycle again.
                    if (currentpage >= totalpage) {
                        Message nextMssg = null;
                        nextMssg = mHandler.obtainMessage(GET_ROOM_LIST_NEXT);
                        mHandler.sendMessageDelayed(nextMssg, 5000);
                    } else {
                        Message nextMssg = null;
                        nextMssg = mHandler.obtainMessage(GET_ROOM_LIST_NEXT);
                        mHandler.sendMessageDelayed(nextMssg, 2000);
                    }
                    // Only the first successful room fetch starts the friend-request fetch; after
                    // that, re-fetching is driven by the agree and reject cases once requestList
                    // empties.
                    if (!isRequestFriend) {
                        isRequestFriend = true;
                        getFriendRequest();
                    }
                    break;
                case GET_ROOM_LIST_FAILTURE:
                    closeProgressDialog();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(IBUExchangeRoomActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(IBUExchangeRoomActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                // Success and failure are handled alike: the card matching the returned account
                // leaves the strip, its avatar flies to the user's own picture, and the chain
                // moves on to the next strip card. When the strip runs empty, the four
                // placeholders are put back.
                case FRIEND_REQUEST_SUCCESS:
                case FRIEND_REQUEST_FAILTURE:
                    // msg.obj is the faccount from the server reply and is null when that field
                    // could not be read. It is replaced by an empty string, so it then matches
                    // only a card whose account is empty.
                    String rAcc = (String) msg.obj;
                    if (rAcc == null) rAcc = "";
                    // headUrl ends up holding the avatar URL of the last matching card, which the
                    // animation shows. With no match it stays null.
                    String headUrl = null;
                    ArrayList<ExchangeCard> temp = new ArrayList<ExchangeCard>();
                    for (ExchangeCard ec : cardList) {
                        if (ec.account.equals(rAcc)) {
                            headUrl = ec.avatarUrl;
                            temp.add(ec);
                        }
                    }
                    // Removal happens after the loop because removing from cardList while the
                    // for-each loop iterates it would throw ConcurrentModificationException.
                    cardList.removeAll(temp);
                    exchangeCardAdapter.notifyDataSetChanged();
                    startAnimation(headUrl);
                    // Sending for the new head card keeps a single request in flight at a time.
                    // Because sendFriendRequest posts its result 1 s late, strip cards are worked
                    // through about one per second plus network time.
                    if (cardList.size() != 0) {
                        sendFriendRequest(cardList.get(0).account, cardList.get(0).name);
                    } else {
                        addDemoData();
                        exchangeCardAdapter.notifyDataSetChanged();
                    }
                    break;
                // Shows the dialog for the head of the queue; with an empty list nothing is shown
                // and the friend-request chain stops until it is started again.
                case GET_FRIEND_REQUEST_SUCCESS:
                    if (requestList.size() > 0) {
                        showFriendDialogDialog(requestList.get(0).account, requestList.get(0).name);
                    }
                    break;
                // Removes the first request with the answered account. When the list is empty it
                // fetches again; otherwise the next dialog comes up after 1 s. If obj is null
                // because the reply could not be parsed, nothing is removed and the same request
                // is shown again.
                case AGREE_FRIEND_REQUEST_SUCCESS:
                case AGREE_FRIEND_REQUEST_FAILTURE:
                    String rFacc = (String) msg.obj;
                    ExchangeCard f1 = null;
                    for (ExchangeCard ec : requestList) {
                        if (ec.account.equals(rFacc)) {
                            f1 = ec;
                            break;
                        }
                    }
                    if (f1 != null) {
                        requestList.remove(f1);
                    }
                    if (requestList.size() == 0) {
                        getFriendRequest();
                    } else {
                        Message mssg = mHandler.obtainMessage(GET_FRIEND_REQUEST_SUCCESS);
                        mHandler.sendMessageDelayed(mssg, 1000);
                    }
                    break;
                // Same queue step as the agree case: drop the answered account, then either
                // re-fetch when the queue is empty or show the next request after 1 s.
                case REJECT_FRIEND_REQUEST_SUCCESS:
                case REJECT_FRIEND_REQUEST_FAILTURE:
                    String rject_fAcc = (String) msg.obj;
                    ExchangeCard r1 = null;
                    for (ExchangeCard ec : requestList) {
                        if (ec.account.equals(rject_fAcc)) {
                            r1 = ec;
                            break;
                        }
                    }
                    if (r1 != null) {
                        requestList.remove(r1);
                    }
                    if (requestList.size() == 0) {
                        getFriendRequest();
                    } else {
                        Message mssg = mHandler.obtainMessage(GET_FRIEND_REQUEST_SUCCESS);
                        mHandler.sendMessageDelayed(mssg, 1000);
                    }
                    break;
                case GET_ROOM_LIST_NEXT: {
                    // Stops the polling cycle once the activity is finishing, including a result
                    // that arrives from a worker thread after onDestroy has cleared the queue.
                    if (isFinishing()) break;
                    // At or past the last page, the cycle restarts at page 1 with refresh so the
                    // whole room list is rebuilt; otherwise the next page is appended without
                    // clearing.
                    if (currentpage >= totalpage) {
                        currentpage = 1;
                        getRoomEmployeeList(currentpage, true);
                    } else {
                        currentpage += 1;
                        getRoomEmployeeList(currentpage, false);
                    }
                    break;
                }
                case GET_LOCATION_DATA:
                    // Retry from locationData's one-second wait; locationData either fetches or
                    // schedules this message again.
                    locationData();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // in the base class.
            return false;
        }

    });

    /**
     * Order is required: initData can display an image with options, and the location and fetch
     * chain it starts ends in handler cases that use the views and adapters made by initView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_exchange_room);
        // Rounded corners of radius 4, the default head image for loading, empty or failed URLs,
        // and caching in memory and on disk; every avatar in this screen uses these options.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(4)).build();
        initView();
        initData();
        getAdress();
    }

    void initView() {
        mWm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Empty window params, filled in on each long press before the drag image is added.
        layoutParams = new WindowManager.LayoutParams();
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_back);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IBUExchangeRoomActivity.this.finish();
            }
        });
        ivCurrent = (ImageView) findViewById(R.id.imageView1);
        mListView = (HorizontalListView) findViewById(R.id.listViewExchange);
        // Placeholders go in before the adapter is attached, so the strip starts with four empty
        // slots.
        addDemoData();
        exchangeCardAdapter = new IBUExchangeCardAdapter(this, cardList);
        mListView.setAdapter(exchangeCardAdapter);

        rlAnimation = (RelativeLayout) findViewById(R.id.exchange_room_rl_ani);
        ivAnimation = (ImageView) findViewById(R.id.iv_exhcange_room_ani);

        viewFlow = (ViewFlow) findViewById(R.id.viewflow_exchange_room);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic_exchange_room);
        viewFlow.setFlowIndicator(indic);
        // The adapter is given the same dataList map that the handler rebuilds, so no new adapter
        // is needed when pages change.
        exchangeRoomFlowAdapter = new IBUExchangeRoomFlowAdapter(this, dataList);
        viewFlow.setAdapter(exchangeRoomFlowAdapter);
        // Starts with a side buffer of 1; the room list handler sets it to 0 when there are no
        // pages.
        viewFlow.setmSideBuffer(1);
    }

    /**
     * Tests whether two axis-aligned rectangles, each given as left, top, width and height,
     * overlap; touching edges count. Example: (0, 0, 10, 10) against (10, 5, 4, 4) gives 0 <= 14,
     * 10 >= 10, 0 <= 9 and 10 >= 5, so true.
     */
    public boolean isCollsionWithRect(int x, int y, int w, int h, int x1, int y1, int w1, int h1) {
        return x <= x1 + w1 && x + w >= x1 && y <= y1 + h1 && y + h >= y1;
    }

    /**
     * Avatar-only adapter over mExchangeCardList that recycles rows through a ViewHolder stored in
     * the view tag. getItem gives null, so callers must index mExchangeCardList themselves.
     */
    public class IBUExchangeListItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        public IBUExchangeListItemAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public int getCount() {
            int count = mExchangeCardList.size();
            return count;

        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            if (view == null) {
                view = mInflater.inflate(R.layout.exchange_listview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatarImageView = (ImageView) view.findViewById(R.id.exchange_item_imageview_avatar);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The position indexes mExchangeCardList directly, so the count and the list must
            // agree when the view is built.
            ExchangeCard card = mExchangeCardList.get(position);
            imageLoader.displayImage(card.avatarUrl, viewHolder.avatarImageView, options, null);

            return view;
        }

        public class ViewHolder {
            public ImageView avatarImageView;

        }

    }

    /**
     * Builds a new dialog on every call and replaces the pbDialog reference. Back can cancel it,
     * but a touch outside cannot.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * Clears the reference after dismissing, so the many handler paths that call this are harmless
     * when no dialog is showing.
     */
    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Adapter for full cards over mExchangeCardList, showing avatar, name, title and company;
     * tapping the avatar opens IBUUserDetailActivity for that card.
     */
    public class IBUExchangeGridItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        public IBUExchangeGridItemAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public int getCount() {
            int count = mExchangeCardList.size();

            return count;

        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            if (view == null) {
                view = mInflater.inflate(R.layout.exchange_gridview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatarImageView = (ImageView) view.findViewById(R.id.exchange_item_imageview_avatar);
                viewHolder.nameTextView = (TextView) view.findViewById(R.id.exchange_item_textview_name);
                viewHolder.titleTextView = (TextView) view.findViewById(R.id.exchange_item_textview_title);
                viewHolder.companyTextView = (TextView) view.findViewById(R.id.exchange_item_textview_company);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final ExchangeCard card = mExchangeCardList.get(position);
            imageLoader.displayImage(card.avatarUrl, viewHolder.avatarImageView, options, null);

            viewHolder.nameTextView.setText(card.name);
            viewHolder.titleTextView.setText(card.title);
            viewHolder.companyTextView.setText(card.company);
            // The listener is replaced on every bind so that a recycled view opens the card now
            // shown, not the one it last held.
            viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent i = new Intent();
                    i.setClass(context, IBUUserDetailActivity.class);
                    // Details are passed as username, nickname, an empty signature and type 1 in
                    // the bundle.
                    bundle.putString("username", card.account);
                    bundle.putString("nickname", card.name);
                    bundle.putString("signature", "");
                    bundle.putInt("type", 1);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
            return view;
        }

        public class ViewHolder {
            public ImageView avatarImageView;
            public TextView nameTextView, titleTextView, companyTextView;

        }

    }

    /**
     * Builds the room list JSON by string concatenation. The stored position is shifted by 0.0065
     * and 0.006, turned into a radius and an angle with small sine and cosine corrections, and
     * turned back into x and y. Example: longitude 3.0065 and latitude 4.006 give x 3 and y 4,
     * radius just under 5 and angle near atan2(4, 3), so locationX comes out close to 3 and
     * locationY close to 4. Both values are sent as quoted strings.
     */
    private String getData() {
        double x = longitude - 0.0065;
        double y = dimensions - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        String roomNumStr = "\"roomNum\":\"" + roomNum + "\",";
        String longitudeStr = "\"locationX\":\"" + (z * Math.cos(theta)) + "\",";
        String dimensionsStr = "\"locationY\":\"" + (z * Math.sin(theta)) + "\"";
        return "{" + roomNumStr + longitudeStr + dimensionsStr + "}";
    }

    /**
     * Produces {"faccount":"...","fusername":"..."} from the two arguments; sendFriendRequest
     * URL-encodes it through NetUtil.encode before sending.
     */
    private String getFriendRequestData(String acount, String userName) {
        String accStr = "\"faccount\":\"" + acount + "\",";
        String userNameStr = "\"fusername\":\"" + userName + "\"";
        return "{" + accStr + userNameStr + "}";
    }

    /**
     * Same shape as getFriendRequestData; both the agree and the reject requests send this body.
     */
    private String getAgreeRequestData(String account, String nickName) {
        String accStr = "\"faccount\":\"" + account + "\",";
        String userNameStr = "\"fusername\":\"" + nickName + "\"";
        return "{" + accStr + userNameStr + "}";
    }

    /**
     * Fetches one page of room members on a new thread. On code 100 it updates totalpage,
     * currentpage and mExchangeCardList on that thread before posting GET_ROOM_LIST_SUCCESS; every
     * other outcome posts one of the shared error codes.
     */
    private void getRoomEmployeeList(final int currentPage, final boolean refresh) {
        map = "";
        map = map + "username=" + Config.USERNAME;
        map = map + "&currentpage=" + String.valueOf(currentPage);
        map = map + "&data=" + getData();
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {
                    // NetUtil.HttpPost returns the reply body; an empty reply is reported as
                    // GET_ROOM_LIST_FAILTURE.
                    String res = NetUtil.HttpPost(Config.ROOM_EMPLOYEE_LIST, map, GET_SHORTMESSAGE_LIST);
                    Log.i(IBUExchangeRoomActivity.class.getName(), "getRoomEmployeeList->" + res);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        // A JSON parse failure leaves code empty, so the chain below falls through
                        // to GET_ROOM_LIST_FAILTURE.
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if (("100").equals(code)) {
                            message.what = GET_ROOM_LIST_SUCCESS;
                            // A non-numeric page value throws NumberFormatException, caught below
                            // as failure. A missing field partway through the array leaves the
                            // cards already added from this page in the list while failure is
                            // reported.
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            // The refresh flag is set for page 1 fetches from locationData and
                            // from the wrap in GET_ROOM_LIST_NEXT; later pages append.
                            if (refresh) {
                                mExchangeCardList.clear();
                            }
                            JSONArray ja = jo.getJSONArray("roomEmployees");
                            for (int j = 0; j < ja.length(); j++) {
                                JSONObject joo = (JSONObject) ja.get(j);
                                ExchangeCard emp = new ExchangeCard();
                                emp.name = joo.getString("employeeName");
                                emp.avatarUrl = joo.getString("employeeUrl");
                                emp.company = joo.getString("employeeCompanyName");
                                emp.title = joo.getString("employeeDepartmentName");
                                emp.account = joo.getString("employeeAccount");
                                mExchangeCardList.add(emp);
                            }
                        } else if (("101").equals(code)) {
                            message.what = -3;
                        } else if (("106").equals(code)) {
                            message.what = -2;
                        } else if (("202").equals(code)) {
                            message.what = -1;
                        } else if (("505").equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = GET_ROOM_LIST_FAILTURE;
                        }
                    } else {
                        message.what = GET_ROOM_LIST_FAILTURE;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_ROOM_LIST_FAILTURE;
                }
                // The Message came from mHandler.obtainMessage, so sendToTarget delivers it to
                // that handler at once.
                message.sendToTarget();
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the room number before locationData can start a fetch that needs it, then shows the
     * user's own avatar when Config.EMPLOYEEIMAGE is non-empty.
     */
    void initData() {
        roomNum = getIntent().getStringExtra("roomNum");
        locationData();
        if (Config.EMPLOYEEIMAGE != null && Config.EMPLOYEEIMAGE.length() > 0) {
            imageLoader.displayImage(Config.EMPLOYEEIMAGE, ivCurrent, options, null);
        }
    }

    public void getAdress() {

    }

    /**
     * Sends one friend request on a new thread. The result carries the server's faccount in obj
     * and is posted 1 s late, which paces the strip chain in the handler.
     */
    private void sendFriendRequest(final String account, final String userName) {
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {

                    String map = "";
                    map = map + "username=" + Config.USERNAME;
                    map = map + "&data=" + NetUtil.encode(getFriendRequestData(account, userName));
                    String res = NetUtil.HttpPost(Config.ROOM_SEND_ROOM_FRIEND_REQUEST, map, GET_SHORTMESSAGE_LIST);
                    Log.i(IBUExchangeRoomActivity.class.getName(), "sendFriendRequest->" + res);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            // If faccount is missing, code has already been read, so a 100 reply
                            // is still reported as success but with a null obj, which the handler
                            // turns into an empty account.
                            message.obj = jo.getString("faccount");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if (("100").equals(code)) {
                            message.what = FRIEND_REQUEST_SUCCESS;
                        } else if (("101").equals(code)) {
                            message.what = -3;
                        } else if (("106").equals(code)) {
                            message.what = -2;
                        } else if (("202").equals(code)) {
                            message.what = -1;
                        } else if (("505").equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = FRIEND_REQUEST_FAILTURE;
                        }
                    } else {
                        message.what = FRIEND_REQUEST_FAILTURE;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = FRIEND_REQUEST_FAILTURE;
                }
                // Delayed by 1 s, unlike the other requests, which post at once.
                mHandler.sendMessageDelayed(message, 1000);
            }
        }).start();
    }

    /**
     * Fetches the incoming friend requests on a new thread and appends them to requestList without
     * clearing it, then posts GET_FRIEND_REQUEST_SUCCESS so the handler shows the head entry.
     */
    private void getFriendRequest() {
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {
                    String map = "";
                    map = map + "username=" + Config.USERNAME;
                    String res = NetUtil.HttpPost(Config.FRIEND_REQUEST_LIST, map, GET_SHORTMESSAGE_LIST);
                    Log.i(IBUExchangeRoomActivity.class.getName(), "getFriendRequest->" + res);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if (("100").equals(code)) {
                            message.what = GET_FRIEND_REQUEST_SUCCESS;
                            // A missing items array throws JSONException outside the inner try,
                            // and the outer catch reports it as GET_FRIEND_REQUEST_FAILTURE.
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                ExchangeCard emp = new ExchangeCard();
                                emp.name = joo.getString("fusername");
                                emp.account = joo.getString("faccount");
                                requestList.add(emp);
                            }
                        } else if (("101").equals(code)) {
                            message.what = -3;
                        } else if (("106").equals(code)) {
                            message.what = -2;
                        } else if (("202").equals(code)) {
                            message.what = -1;
                        } else if (("505").equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = GET_FRIEND_REQUEST_FAILTURE;
                        }
                    } else {
                        message.what = GET_FRIEND_REQUEST_FAILTURE;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_FRIEND_REQUEST_FAILTURE;
                }
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Asks whether to accept the request, with the nickname placed before the fixed text. The
     * confirm button calls agreeFriendRequest and the cancel button calls rejectFriendRequest;
     * closing the dialog with back calls neither.
     */
    private void showFriendDialogDialog(final String account, final String nickName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(String.format("%s请求加你为好友", nickName));
        // 确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                agreeFriendRequest(account, nickName);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                rejectFriendRequest(account, nickName);
            }
        });
        builder.show();
    }

    /**
     * Accepts a friend request on a new thread. obj is set to the account argument only after the
     * reply's code has been read, so the handler can remove that entry from requestList.
     */
    private void agreeFriendRequest(final String account, final String nickName) {
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {

                    String map = "";
                    map = map + "username=" + Config.USERNAME;
                    map = map + "&data=" + NetUtil.encode(getAgreeRequestData(account, nickName));
                    String res = NetUtil.HttpPost(Config.ROOM_AGREE_FRIEND_REQUEST, map, GET_SHORTMESSAGE_LIST);
                    Log.i(IBUExchangeRoomActivity.class.getName(), "agreeFriendRequest->" + res);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            message.obj = account;
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if (("100").equals(code)) {
                            message.what = AGREE_FRIEND_REQUEST_SUCCESS;
                        } else if (("101").equals(code)) {
                            message.what = -3;
                        } else if (("106").equals(code)) {
                            message.what = -2;
                        } else if (("202").equals(code)) {
                            message.what = -1;
                        } else if (("505").equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = AGREE_FRIEND_REQUEST_FAILTURE;
                        }
                    } else {
                        message.what = AGREE_FRIEND_REQUEST_FAILTURE;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = AGREE_FRIEND_REQUEST_FAILTURE;
                }
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Rejects a friend request on a new thread with the same body as the agree call. obj carries
     * the account so the handler can remove it from the queue.
     */
    private void rejectFriendRequest(final String account, final String nickName) {
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {
                    String map = "";
                    map = map + "username=" + Config.USERNAME;
                    map = map + "&data=" + NetUtil.encode(getAgreeRequestData(account, nickName));
                    String res = NetUtil.HttpPost(Config.REJECT_FRIEND_REQUEST, map, GET_SHORTMESSAGE_LIST);
                    Log.i(IBUExchangeRoomActivity.class.getName(), "rejectFriendRequest->" + res);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            message.obj = account;
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if (("100").equals(code)) {
                            message.what = REJECT_FRIEND_REQUEST_SUCCESS;
                            message.obj = account;
                        } else if (("101").equals(code)) {
                            message.what = -3;
                        } else if (("106").equals(code)) {
                            message.what = -2;
                        } else if (("202").equals(code)) {
                            message.what = -1;
                        } else if (("505").equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = REJECT_FRIEND_REQUEST_FAILTURE;
                        }
                    } else {
                        message.what = REJECT_FRIEND_REQUEST_FAILTURE;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = REJECT_FRIEND_REQUEST_FAILTURE;
                }
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Copies the application's position and fetches page 1 with refresh once both coordinates are
     * nonzero; otherwise it checks again after 1 s through GET_LOCATION_DATA, with no limit on
     * retries.
     */
    private void locationData() {
        if (BaseApplication.longitude != 0.000000 && BaseApplication.latitude != 0.000000) {
            longitude = BaseApplication.longitude;
            dimensions = BaseApplication.latitude;
            getRoomEmployeeList(1, true);
        } else {
            Message msg = mHandler.obtainMessage(GET_LOCATION_DATA);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Announces leaving the room, with roomNum, and stops the polling before the base teardown.
        Intent intent = new Intent();
        intent.putExtra("roomNum", roomNum);
        intent.setAction("ExchangeCardQuitRoom");
        this.sendBroadcast(intent);
        // A null token removes every pending message and callback, including room polls, location
        // retries and friend-request steps.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the overlay with the avatar of the answered card (a null URL gives the default head),
     * slides it horizontally to the user's own picture in 500 ms, then snaps it back to a 52 dp
     * box and fades it out over 500 ms before hiding the overlay.
     */
    @SuppressLint("NewApi")
    private void startAnimation(String headUrl) {
        rlAnimation.setVisibility(View.VISIBLE);
        imageLoader.displayImage(headUrl, ivAnimation, options, null);
        // Positions are measured on the first run only, when the views have been laid out, and
        // then reused for later animations.
        if (ivCurrentX == 0 && ivAnimationX == 0) {
            ivCurrentX = ivCurrent.getX();
            int[] location = new int[2];
            ivAnimation.getLocationInWindow(location);
            ivAnimationX = location[0];
        }
        Log.e("ivCurrentX", ivCurrentX + "");
        Log.e("ivAnimationX", ivAnimationX + "");
        // The slide distance is the difference of the two cached x positions. Example: ivCurrentX
        // 40 and ivAnimationX 300 move the avatar 260 px to the left.
        TranslateAnimation animation = new TranslateAnimation(0, ivCurrentX - ivAnimationX, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        animation.setFillEnabled(true);
        // Fill-after keeps the image at the slide's end position until the next step changes its
        // layout.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(CommonUtils.dip2px(
                        IBUExchangeRoomActivity.this, 52), CommonUtils.dip2px(IBUExchangeRoomActivity.this, 52));
                rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                rllp.leftMargin = CommonUtils.dip2px(IBUExchangeRoomActivity.this, 8);
                ivAnimation.setLayoutParams(rllp);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillEnabled(true);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rlAnimation.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(CommonUtils.dip2px(
                                IBUExchangeRoomActivity.this, 52), CommonUtils.dip2px(IBUExchangeRoomActivity.this, 52));
                        rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        // Ends with a left margin of 100 dp, while the fade step used 8 dp.
                        rllp.leftMargin = CommonUtils.dip2px(IBUExchangeRoomActivity.this, 100);
                        ivAnimation.setLayoutParams(rllp);
                    }
                });
                ivAnimation.startAnimation(alphaAnimation);
            }
        });
        ivAnimation.startAnimation(animation);
    }

    /**
     * Appends four empty placeholder cards of type 1 to cardList. Type 1 is what the drop handler
     * uses to clear placeholders before adding a real card. The method adds to the list without
     * emptying it.
     */
    private void addDemoData() {
        for (int i = 0; i < 4; i++) {
            ExchangeCard card = new ExchangeCard();
            card.name = "";
            card.title = "";
            card.company = "";
            card.avatarUrl = "";
            card.type = 1;
            cardList.add(card);
        }
    }

    private int getGridItems() {
        int viewFlowHeight = viewFlow.getHeight();
        // Counts how many 106 dp rows fit in the view flow's height, with two cards per row. For
        // example, 500 px tall with 106 dp at 212 px gives 2 rows and 4 items. Before layout or
        // when the view is shorter than one row, one row (2 items) is used.
        int items = Math.max(1, viewFlowHeight / CommonUtils.dip2px(this, 106));
        return items * 2;
    }

    /**
     * One page of the ViewFlow for each dataList entry. Each page holds a grid whose long press
     * starts dragging a card toward the strip.
     */
    class IBUExchangeRoomFlowAdapter extends BaseAdapter {
        private HashMap<Integer, ArrayList<ExchangeCard>> dataList;
        private Context ctx;

        public IBUExchangeRoomFlowAdapter(Context ctx, HashMap<Integer, ArrayList<ExchangeCard>> dataList) {
            this.dataList = dataList;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // The int position is boxed to an Integer key, which matches the keys 0 to n - 1 that
            // the room list handler puts in.
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View v = null;
            ViewFlowHolder holder = null;
            if (convertView == null) {
                v = LayoutInflater.from(ctx).inflate(R.layout.ibu_exchange_item_grid, null);
                holder = new ViewFlowHolder();
                holder.gv = (GridView) v.findViewById(R.id.exchange_item_room);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewFlowHolder) v.getTag();
            }
            // A fresh grid adapter is bound on every getView, because a recycled page view may now
            // show a different page.
            IBUExchangeFlowGridItemAdapter exchangeFlowGridItemAdapter = new IBUExchangeFlowGridItemAdapter(ctx,
                    dataList.get(position));
            holder.gv.setAdapter(exchangeFlowGridItemAdapter);
            final ViewFlowHolder flowHolder = holder;
            holder.gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
                    mGridView = flowHolder.gv;
                    viewFlow.setForbidSlip(true);
                    pos = index;
                    page = position;
                    dragImageView = new ImageView(IBUExchangeRoomActivity.this);
                    String headUrl = dataList.get(page).get(pos).avatarUrl;
                    // An empty avatar URL, as on placeholder-style cards, shows the add-card icon
                    // instead of loading an image.
                    if (headUrl.length() > 0) {
                        imageLoader.displayImage(headUrl, dragImageView, options, null);
                    } else {
                        dragImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_card));
                    }
                    flowHolder.gv.setOnTouchListener(new TouchListener());
                    // The view's own size is left at zero here; the window params below set the
                    // size the window manager uses.
                    dragImageView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    layoutParams.width = CommonUtils.dip2px(IBUExchangeRoomActivity.this, 42);
                    layoutParams.height = CommonUtils.dip2px(IBUExchangeRoomActivity.this, 42);
                    layoutParams.alpha = 1.0f;
                    mWm.addView(dragImageView, layoutParams);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            return v;
        }

        private class ViewFlowHolder {
            public GridView gv;
        }
    }

    /**
     * Card grid adapter for one page, bound to that page's list from dataList. It shows avatar,
     * name, title and company and opens the user detail screen on an avatar tap.
     */
    public class IBUExchangeFlowGridItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<ExchangeCard> dataList = new ArrayList<ExchangeCard>();
        Context context;

        public IBUExchangeFlowGridItemAdapter(Context context, ArrayList<ExchangeCard> dataList) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();

        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public ExchangeCard getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            if (view == null) {
                view = mInflater.inflate(R.layout.exchange_gridview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatarImageView = (ImageView) view.findViewById(R.id.exchange_item_imageview_avatar);
                viewHolder.nameTextView = (TextView) view.findViewById(R.id.exchange_item_textview_name);
                viewHolder.titleTextView = (TextView) view.findViewById(R.id.exchange_item_textview_title);
                viewHolder.companyTextView = (TextView) view.findViewById(R.id.exchange_item_textview_company);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final ExchangeCard card = dataList.get(position);
            imageLoader.displayImage(card.avatarUrl, viewHolder.avatarImageView, options, null);

            viewHolder.nameTextView.setText(card.name);
            viewHolder.titleTextView.setText(card.title);
            viewHolder.companyTextView.setText(card.company);
            viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent i = new Intent();
                    i.setClass(context, IBUUserDetailActivity.class);
                    bundle.putString("username", card.account);
                    bundle.putString("nickname", card.name);
                    bundle.putString("signature", "");
                    bundle.putInt("type", 1);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
            return view;
        }

        public class ViewHolder {
            public ImageView avatarImageView;
            public TextView nameTextView, titleTextView, companyTextView;
        }
    }

    /**
     * Puts four sample cards under each of keys 0 and 1 of dataList, replacing whatever those
     * pages held.
     */
    private void addFlowDemoData() {
        ArrayList<ExchangeCard> t1 = new ArrayList<ExchangeCard>();
        for (int i = 0; i < 4; i++) {
            ExchangeCard card = new ExchangeCard();
            card.name = "姓名";
            card.title = "标题";
            card.company = "公司";
            card.avatarUrl = "";
            card.account = "13000000000";
            t1.add(card);
        }
        dataList.put(0, t1);
        ArrayList<ExchangeCard> t2 = new ArrayList<ExchangeCard>();
        for (int i = 0; i < 4; i++) {
            ExchangeCard card = new ExchangeCard();
            card.name = "姓名1";
            card.title = "标题1";
            card.company = "公司1";
            card.avatarUrl = "";
            card.account = "13000000000";
            t2.add(card);
        }
        dataList.put(1, t2);
    }

    /**
     * Moves the floating drag image with the finger and, when the finger lifts, decides whether
     * the card was dropped on the strip. The screen size is read once, when the listener is
     * created.
     */
    class TouchListener implements View.OnTouchListener {
        int lastX;
        int lastY;
        int screenWidth, screenHeight;

        public TouchListener() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        public boolean onTouch(View arg0, MotionEvent event) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                // Tests the floating image's window position and size against the strip's
                // rectangle on screen. On overlap it removes all placeholder cards, adds the
                // picked card if cardList does not already contain it, and sends its friend
                // request. Swiping, the grid listener and the floating view are reset whether or
                // not it hit.
                case MotionEvent.ACTION_UP:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    int[] location = new int[2];
                    mListView.getLocationOnScreen(location);
                    if (isCollsionWithRect(layoutParams.x, layoutParams.y, dragImageView.getWidth(),
                            dragImageView.getHeight(), location[0], location[1], mListView.getWidth(),
                            mListView.getHeight())) {
                        ArrayList<ExchangeCard> temp = new ArrayList<ExchangeCard>();
                        for (ExchangeCard cl : cardList) {
                            if (cl.type == 1) {
                                temp.add(cl);
                            }
                        }
                        cardList.removeAll(temp);
                        ExchangeCard addCard = dataList.get(page).get(pos);
                        // contains compares with equals, so a card already in the strip is neither
                        // added again nor sent a second request.
                        if (!cardList.contains(addCard)) {
                            cardList.add(addCard);
                            sendFriendRequest(addCard.account, addCard.name);
                        }
                        exchangeCardAdapter.notifyDataSetChanged();
                    }
                    viewFlow.setForbidSlip(false);
                    mGridView.setOnTouchListener(null);
                    mWm.removeView(dragImageView);
                    dragImageView = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement since the last event is applied to the view's own box, which is
                    // then kept inside the screen.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    int left = dragImageView.getLeft() + dx;
                    int top = dragImageView.getTop() + dy;
                    int right = dragImageView.getRight() + dx;
                    int bottom = dragImageView.getBottom() + dy;
                    // 设置不能出界
                    if (left < 0) {
                        left = 0;
                        right = left + dragImageView.getWidth();
                    }

                    // The clamps keep the box's width and height while pinning it inside 0 to
                    // screenWidth and 0 to screenHeight.
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - dragImageView.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + dragImageView.getHeight();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - dragImageView.getHeight();
                    }
                    dragImageView.layout(left, top, right, bottom);
                    // 获取移动时的x和y坐标
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    // The window position follows the raw finger position, shifted 42 dp to the
                    // left. Example: with 42 dp at 84 px and the finger at x 300, params.x becomes
                    // 216.
                    layoutParams.x = x - CommonUtils.dip2px(IBUExchangeRoomActivity.this, 42);
                    layoutParams.y = y;
                    mWm.updateViewLayout(dragImageView, layoutParams);
                    break;
            }
            // Every event is consumed so the grid does not scroll or click while a card is being
            // dragged.
            return true;
        }
    }
}
