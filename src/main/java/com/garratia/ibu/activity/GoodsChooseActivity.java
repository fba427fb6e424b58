/*
 * Shows a paged, searchable list of goods fetched from a server and lets the user pick one item or
 * several, returning the choice to the calling screen. getList builds a form body, posts it on a
 * worker thread and reports the outcome to myHandler as a message code. On the main thread
 * myHandler swaps in the received page and calls reflushUI, which builds a new GoodsChooseAdapter
 * and marks each row checked when its id is among the selected ids. In multi-select mode six
 * parallel lists hold the selection; the confirm button returns them, while single-select mode
 * returns one id and name as soon as a row is tapped.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Goods;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品选择 Activity 类
 * <p/>
 * 用于选择商品信息 单选 多选
 * 用户 浏览 搜索 操作 商品信息
 */
public class GoodsChooseActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private ImageView goBack = null;
    /**
     * Confirm button; in multi-select mode it is the only way to send the six selection lists back
     * to the caller.
     */
    private ImageView beSure = null;

    /**
     * Header pull reloads page 1; footer pull asks for the next page while pages remain.
     */
    private PullToRefreshView mPullToRefreshView;

    private TextView topTextView = null;
    private ListView listView;
    private LinearLayout llSearch;
    private RelativeLayout newsearchlayout;
    private ImageView newsearch;
    private Button btnSearch;
    /**
     * Its trimmed text becomes the "q" query in getData; the search screen's result is written
     * here before a reload.
     */
    private EditText choose;

    /**
     * Rows of the latest page only, since each successful response replaces the contents in place;
     * reflushUI passes this same list to each new adapter.
     */
    private ArrayList<Goods> goodsList = new ArrayList<Goods>();
    private GoodsChooseAdapter goodsChooseAdapter = null;

    // 进度对话框
    private GarratiaProgressDialog pbDialog;

    // 分页 变量参数 开始
    int totalpage;
    /**
     * Written from the server response on the worker thread; onFooterRefresh compares it with
     * totalpage to decide whether another page exists.
     */
    int currentpage = 1;
    // 分页 变量参数 结束


    public static final int GET_SHORTMESSAGE_LIST = 1001;//获取商品列表
    /**
     * Message codes that getList's worker thread sends to myHandler; myHandler also handles the
     * literal codes -2, -1 and 505.
     */
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;

    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT = 100104;

    /**
     * Built on the main thread in getList and then read by the worker thread that getList starts.
     */
    private String req = null;

    /**
     * Index i in each of these six lists describes the same selected item; every add and remove
     * touches all six so the lists stay aligned.
     */
    private ArrayList<String> goodsIds = new ArrayList<>();//已选中的商品id的集合
    private ArrayList<String> goodsPrices = new ArrayList<>();//已选中商品的单价
    private ArrayList<String> goodsNames = new ArrayList<>();//已选中商品的名称
    private ArrayList<String> goodsCostPrices = new ArrayList<>();
    private ArrayList<String> goodsStcok = new ArrayList<>();
    private ArrayList<String> goodsCommissionratios = new ArrayList<>();
    /**
     * Read from the caller's extras; "saleDataEntry" or "projectRecordAdd" picks the component set
     * on the confirm result intent.
     */
    private String flag = "";
    /**
     * Defaults to true; when false a row tap returns at once and the adapter hides the checkboxes.
     */
    private boolean isMulit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Config.USERNAME is null, no layout is set and no request is made, so the activity
        // shows an empty window.
        if (Config.USERNAME != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_list);
            initView();
            initData();
        }
    }

    /**
     * 初始化界面 的组件
     */
    public void initView() {
        goBack = (ImageView) findViewById(R.id.leftImage);
        beSure = (ImageView) findViewById(R.id.rightImage);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

        topTextView = (TextView) findViewById(R.id.toptext);

        listView = (ListView) findViewById(R.id.listView);

        newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
        newsearch = (ImageView) findViewById(R.id.newsearch);
        choose = (EditText) findViewById(R.id.choose);

        llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
        btnSearch = (Button) findViewById(R.id.btn_top_public_search);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        //拿到多选还是单选的标识
        isMulit = getIntent().getBooleanExtra("isMulit", true);
        // Search bar and list are made visible explicitly because the shared layout_list layout is
        // also used elsewhere.
        listView.setVisibility(View.VISIBLE);
        llSearch.setVisibility(View.VISIBLE);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        topTextView.setText(R.string.choose_goods);
        // 设置返回按钮的事件
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
                // keeps its previous selection.
                finish();
            }
        });
        beSure.setBackgroundResource(R.xml.ok_selector);
        // 设置确定按钮的事件
        beSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // If flag matches neither value, the intent has no component but still carries the
                // lists as result data.
                if ("saleDataEntry".equals(flag)) {
                    intent.setClass(GoodsChooseActivity.this, SaleDataEntryActivity.class);
                } else if ("projectRecordAdd".equals(flag)) {
                    intent.setClass(GoodsChooseActivity.this, ProjectRecordAddActivity.class);
                }
                bundle.putStringArrayList("goodsIds", goodsIds);//已选中的商品的id的集合
                bundle.putStringArrayList("goodsPrices", goodsPrices);//已选中商品对应的price
                bundle.putStringArrayList("goodsNames", goodsNames);//已选中的商品对应的名字
                bundle.putStringArrayList("goodsCostPrices", goodsCostPrices);
                bundle.putStringArrayList("goodsStcok", goodsStcok);
                bundle.putStringArrayList("goodsCommissionratios", goodsCommissionratios);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // 设置分割线
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        //列表中的每项
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Single-select: the tapped row's id and name go back under "id" and "name", and
                // the screen closes.
                if (!isMulit) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", goodsList.get(position).getId());
                    bundle.putString("name", goodsList.get(position).getName());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Multi-select: the row's checkbox is toggled through the holder stored as the
                    // row view's tag by the adapter.
                    GoodsChooseAdapter.ViewHolder holder = (GoodsChooseAdapter.ViewHolder) view.getTag();
                    holder.chooseit.toggle();
                    // The state is also kept in the adapter's static map, because getView resets
                    // each checkbox from that map when rows are redrawn.
                    GoodsChooseAdapter.isSelected.put(position, holder.chooseit.isChecked());

                    String id = goodsList.get(position).getId();
                    String price = goodsList.get(position).getPrice();
                    String name = goodsList.get(position).getName();
                    String costPrice = goodsList.get(position).getCostPrice();
                    String commissionratio = goodsList.get(position).getCommissionratio();
                    String stock = goodsList.get(position).getStock();
                    if (holder.chooseit.isChecked()) {
                        if (goodsIds.size() != 0) {
                            for (int i = 0; i < goodsIds.size(); i++) {
                                if (!goodsList.get(position).getId().equals(goodsIds.get(i))) {
                                    goodsPrices.add(price);
                                    goodsIds.add(id);
                                    goodsNames.add(name);
                                    goodsCostPrices.add(costPrice);
                                    goodsCommissionratios.add(commissionratio);
                                    goodsStcok.add(stock);
                                    return;
                                }
                            }
                            return;
                        } else {
                            // First selection: the item is appended to all six lists in the same
                            // order as everywhere else.
                            goodsPrices.add(price);
                            goodsIds.add(id);
                            goodsNames.add(name);
                            goodsCostPrices.add(costPrice);
                            goodsCommissionratios.add(commissionratio);
                            goodsStcok.add(stock);

                        }
                    } else {
                        // The entry at the index of this id is removed from every list, so the
                        // lists stay aligned.
                        if (goodsIds.size() > 0 && goodsPrices.size() > 0 && goodsNames.size() > 0) {
                            // indexOf returns -1 when the unchecked id was never recorded, and
                            // then nothing is removed.
                            int index = goodsIds.indexOf(id);
                            if (index >= 0) {
                                goodsPrices.remove(index);
                                goodsNames.remove(index);
                                goodsIds.remove(index);
                                goodsCostPrices.remove(index);
                                goodsCommissionratios.remove(index);
                                goodsStcok.remove(index);
                            }
                        }
                    }
                }
            }
        });
        // The request starts before the extras are read, but its result is handled on the main
        // thread only after initData returns, so reflushUI sees the ids loaded below.
        getList(currentpage);
        Bundle bundle = getIntent().getExtras();
        // Only multi-select mode reads the caller's lists; they replace the empty ones, so earlier
        // picks show as checked and are returned again on confirm.
        if (isMulit && bundle != null) {
            flag = bundle.getString("flag");
            goodsIds = bundle.getStringArrayList("goodsIds");//已选中的商品的id的集合
            goodsPrices = bundle.getStringArrayList("goodsPrices");//已选中商品对应的price
            goodsNames = bundle.getStringArrayList("goodsNames");//已选中的商品对应的名字
            goodsCostPrices = bundle.getStringArrayList("goodsCostPrices");
            goodsCommissionratios = bundle.getStringArrayList("goodsCommissionratios");
            goodsStcok = bundle.getStringArrayList("goodsStcok");
            if ("projectRecordAdd".equals(flag)) {

            } else if ("saleDataEntry".equals(flag)) {

            }
        }
        // Search opens a separate search screen instead of filtering here; its result arrives in
        // onActivityResult.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GoodsChooseActivity.this, IBUSearchPublicActivity.class);
                Bundle bundle = new Bundle();
                // Request code 600 must match the case in onActivityResult that reads
                // "searchContent".
                bundle.putInt("type", 15);
                intent.putExtras(bundle);
                startActivityForResult(intent, 600);
            }
        });
    }

    /**
     * 获取发送的data数据
     *
     * @return 返回data数据
     */
    public String getData() {
        // Builds a one-key JSON object; JSONObject.quote adds quotes and escapes, so the text "
        // milk " becomes {"q":"milk"}.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        //商品名称
        sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
        sb.append("}");
        return sb.toString();
    }

    /**
     * 请求后端获取商品列表的信息
     *
     * @param currentpages 分页查询页码
     */
    public void getList(int currentpages) {
        // 显示 进度指示器
        showProgressDialog(getResources().getText(R.string.string_tip)
                .toString(), getResources().getText(R.string.waiting_tip)
                .toString());
        // For page 2 the body becomes "data=<encoded query>&username=<user>&currentpage=2".
        req = "";
        // 发送 数据
        req = req + "data=" + NetUtil.encode(getData());
        req = req + "&username=" + Config.USERNAME;
        req = req + "&currentpage=" + currentpages;
        // 开启 线程 发送请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                // 设置 消息 接受
                Message message = new Message();
                // http 通讯
                try {
                    String res = NetUtil.HttpPost(Config.GET_GOODS_LIST_URL, req, GET_SHORTMESSAGE_LIST);
                    // An empty response string is treated as a failure without any parsing.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        // If parsing fails, code stays "" and the else branch below reports
                        // GET_SHORTMESSAGE_LIST_FAILED.
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Code "100" means success: paging values and the items array are read,
                        // and each item becomes a Goods in a new list passed as message.obj.
                        if ("100".equals(code)) {// 获取数据成功
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                            // These assignments happen on the worker thread; the page number comes
                            // from the server, not from the argument.
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            ArrayList<Goods> pageList = new ArrayList<Goods>();
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Goods goods = new Goods();
                                goods.setId(joo.getString("id"));
                                goods.setName(joo.getString("productName"));
                                goods.setPrice(joo.getString("price"));
                                goods.setCostPrice(joo.getString("costprice"));
                                goods.setCommissionratio(joo.getString("commissionratio"));
                                goods.setStock((joo.getString("stock")));
                                // The amount is set from the same "stock" field as the stock.
                                goods.setAmount(joo.getString("stock"));
                                pageList.add(goods);
                            }
                            message.obj = pageList;
                        } else {
                            // Server codes map to message codes: "106" to -2, "202" to -1 (session
                            // expired), "505" to 505, anything else to failure.
                            if ("106".equals(code)) {
                                message.what = -2;
                            } else if ("202".equals(code)) {// 用户 session 过期重新登录
                                message.what = -1;
                            } else if ("505".equals(code)) {// 用户被限制登录
                                message.what = 505;
                            } else {// 其他原因获取数据失败
                                message.what = GET_SHORTMESSAGE_LIST_FAILED;
                            }
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }
                // Every path through the try ends here with exactly one message.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 刷新商品列表界面的显示信息
     */
    private synchronized void reflushUI() {
        // Runs on the main thread after each successful or code-106 response.
        Log.e("reflushUI", "reflushUI");
        // A new adapter is made on every refresh, so the isMulit flag must be set again on it.
        goodsChooseAdapter = new GoodsChooseAdapter(this, R.layout.layout_list_checkbox_item1, goodsList);
        listView.setAdapter(goodsChooseAdapter);
        goodsChooseAdapter.setIsMulit(isMulit);
        listView.setVisibility(View.VISIBLE);
        if (goodsList.size() > 0) {
            // Each row is checked against the selected ids: with goodsIds ["7"] and rows "3","7",
            // the map becomes {0:false, 1:true}.
            for (int i = 0; i < goodsList.size(); i++) {
                boolean flag = false;
                for (int j = 0; j < goodsIds.size(); j++) {
                    if (goodsList.get(i).getId().equals(goodsIds.get(j))) {
                        flag = true;
                        break;
                    } else {
                        flag = false;
                    }
                }
                if (flag) {
                    GoodsChooseAdapter.isSelected.put(i, true);
                } else {
                    GoodsChooseAdapter.isSelected.put(i, false);
                }
            }
            // Called only when rows exist; with an empty list the map is left untouched.
            goodsChooseAdapter.notifyDataSetChanged();
            listView.postInvalidate();
        }
    }

    @Override
    public void onPause() {
        // Closing here keeps the progress dialog from outliving the visible activity.
        closeProgressDialog();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns true, so the key is consumed without a result
        // being set.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 消息处理的handler
     */
    public Handler myHandler = new Handler() {
        // Runs on the main thread, because the handler was created while the activity was being
        // built there.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SHORTMESSAGE_LIST_SUCCESS: {
                    closeProgressDialog();
                    // removeAll on itself empties the list, so page 2's rows replace page 1's
                    // rather than being appended.
                    goodsList.removeAll(goodsList);
                    goodsList.addAll((ArrayList<Goods>) msg.obj);
                    // Fewer than 10 rows, e.g. 7, is taken as the last page and hides the footer.
                    if (goodsList.size() < 10) {
                        mPullToRefreshView.isFootViewShow(false);
                    }
                    mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
                    reflushUI();
                }
                break;
                // Code 106 redraws the current rows without a toast.
                case -2: {
                    closeProgressDialog();
                    reflushUI();
                }
                break;
                // Failure keeps the previous rows and shows a toast.
                case GET_SHORTMESSAGE_LIST_FAILED: {// 获取数据失败
                    closeProgressDialog();
                    Toast.makeText(GoodsChooseActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
                }
                break;
                // Restricted user: the login screen is opened and this screen is finished.
                case 505: {// 用户被限制登录
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent505 = new Intent();
                    intent505.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent505);
                    GoodsChooseActivity.this.finish();
                }
                break;
                // Expired session takes the same route back to the login screen.
                case -1: {// session过期，重新登录
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent202 = new Intent();
                    intent202.setClass(GoodsChooseActivity.this, LoginActivity.class);
                    startActivity(intent202);
                    GoodsChooseActivity.this.finish();
                }
                break;
                case -3: {
                    closeProgressDialog();
                    if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
                        closeProgressDialog();
                        Intent intentNullUserName = new Intent();
                        intentNullUserName.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intentNullUserName);
                        GoodsChooseActivity.this.finish();
                    } else {
                        Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // Refused connection keeps the list and shows only a toast.
                case NETWORK_CONNECTION_FAILS: {// 网络连接失败
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                }
                break;
                // Timeout keeps the list and shows only a toast.
                case HTTP_TIMEOUT: {
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    /**
     * 进度指示器 显示
     *
     * @param title   进度指示器的标题
     * @param message 进度指示器显示的内容
     */
    protected void showProgressDialog(String title, String message) {
        // A new dialog is created on every call and stored in pbDialog, replacing the old
        // reference.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // Back can cancel the dialog, but a touch outside it cannot.
        pbDialog.setCancelable(true);
    }

    /**
     * 进度指示器 关闭
     */
    protected void closeProgressDialog() {
        // Dismisses only a dialog that is showing, then clears the reference; repeated calls do
        // nothing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets to page 1; the header indicator is closed at once while the progress dialog
        // covers the wait.
        currentpage = 1;
        getList(currentpage);
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With currentpage 2 and totalpage 3, page 3 is requested; at 3 of 3 a toast says there is
        // nothing more.
        if (currentpage < totalpage) {
            getList(currentpage + 1);
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled search, are ignored.
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 600:
                    String searchresult = bundle.getString("searchContent");
                    // An empty search string leaves the current query and list in place.
                    if (searchresult.length() > 0) {
                        choose.setText(searchresult);
                        currentpage = 1;
                        // A new search starts again from page 1, so the footer, possibly hidden by
                        // a short page, is shown again.
                        mPullToRefreshView.isFootViewShow(true);
                        getList(currentpage);
                    }
                    break;
            }
        }
    }

    /////////////////////////////数据适配器 开始////////////////////////////////

    public static class GoodsChooseAdapter extends ArrayAdapter {

        /**
         * Static, so every adapter instance shares it; it is keyed by row position, not goods id,
         * and reflushUI rewrites an entry for each row.
         */
        public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

        private Context context;
        private int textViewId;
        private ArrayList<Goods> items;
        /**
         * item and viewHolder are scratch fields overwritten on each getView call.
         */
        private Goods item;
        private ViewHolder viewHolder;

        /**
         * Set by setIsMulit after construction; the default true shows the checkboxes.
         */
        private boolean isMulit = true;

        public GoodsChooseAdapter(Context context,
                                  int textViewResourceId, ArrayList<Goods> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }

        /**
         * Reuses convertView when given and reads its tag holder; otherwise it inflates the row
         * and stores a new holder as the tag.
         */
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {

            View itemView = convertView;
            item = items.get(position);
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(textViewId, null);
                viewHolder.name = (TextView) itemView.findViewById(R.id.name);
                viewHolder.chooseit = (CheckBox) itemView.findViewById(R.id.chooseit);
                viewHolder.price = (TextView) itemView.findViewById(R.id.lefttext);
                viewHolder.stock = (TextView) itemView.findViewById(R.id.righttext);
                if (!isMulit) {
                    viewHolder.chooseit.setVisibility(View.GONE);
                }
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
                if (!isMulit) {
                    viewHolder.chooseit.setVisibility(View.GONE);
                }
            }
            viewHolder.name.setText(item.getName());
            // The map value is unboxed, so each position must have an entry before its row is
            // drawn; reflushUI writes one for each row.
            viewHolder.chooseit.setChecked(isSelected.get(position));
            viewHolder.price.setText("单价:" + item.getPrice());
            viewHolder.stock.setText("库存:" + item.getStock());
            return itemView;
        }

        public void setIsMulit(boolean isMulit) {
            this.isMulit = isMulit;
        }

        /**
         * Holds the row's views so a recycled row skips findViewById; the activity's click
         * listener reaches the checkbox through it.
         */
        class ViewHolder {
            TextView name;
            CheckBox chooseit;
            TextView price;
            TextView stock;
        }
    }
}
