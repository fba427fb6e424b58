/*
 * Shows a product picker that loads a paged product list from a server and lets the user pick one
 * product, or several products from the company of the first pick. getList builds a form body from
 * Config.USERNAME and the JSON from getData, then posts it on a worker thread and sends the
 * outcome as a Message to myHandler. On the main thread, myHandler refills goodsList and calls
 * reflushUI, which builds a new adapter and checks each row whose productId is already in
 * goodsIds. Picks are kept in parallel string lists that share indexes, and the confirm image
 * returns them to the caller as a RESULT_OK bundle. Pulling the header reloads page 1, pulling the
 * footer loads the next page, and a search screen result sets the query text and reloads page 1.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.gson.Gson;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.model.ChooseOrderProuctListModel;
import com.brinevo.ibu.utils.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ChooseOrderProductList_Activity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
    private ImageView goBack, beSure = null;
    private TextView topTextView = null;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Written by the worker thread from the response's totalpage. onFooterRefresh reads it to
     * decide whether another page exists, and it stays 0 until the first successful load.
     */
    int totalpage;
    /**
     * Rows of the loaded page. Each adapter wraps this same list object, so myHandler clears and
     * refills it rather than assigning a new list.
     */
    private ArrayList<ChooseOrderProuctListModel.Items> goodsList = new ArrayList<ChooseOrderProuctListModel.Items>();
    private ArrayList<ChooseOrderProuctListModel.Items> checkgoodlist = new ArrayList<ChooseOrderProuctListModel.Items>();
    private ListView listView;
    private GarratiaProgressDialog pbDialog;
    private GoodsChooseAdapter goodsChooseAdapter = null;
    /**
     * Page number of the last request. It starts at 1, is set back to 1 by a header pull or a
     * search, and is incremented before the request on a footer pull.
     */
    int currentpage = 1;
    /**
     * Built on the main thread in getList and read by the worker thread started there.
     */
    private String req = null;
    private RelativeLayout newsearchlayout;
    private ImageView newsearch;
    private EditText choose;
    /**
     * These eight lists run in parallel: index i in each describes the same picked product. Every
     * add and remove on them has to touch every list at the same index to keep them aligned.
     */
    private ArrayList<String> goodsIds = new ArrayList<String>();
    private ArrayList<String> goodsPrices = new ArrayList<String>();
    private ArrayList<String> goodsNames = new ArrayList<String>();
    private ArrayList<String> goodsCostPrices = new ArrayList<String>();
    private ArrayList<String> goodsStcok = new ArrayList<String>();
    private ArrayList<String> goodsCommissionratios = new ArrayList<String>();
    private ArrayList<String> goodsProductId = new ArrayList<String>();
    private ArrayList<String> goodsCompanyId = new ArrayList<String>();
    private String flag = "";
    private LinearLayout llSearch;
    private Button btnSearch;
    /**
     * Read from the "isMulit" intent extra, which defaults to true. When false, tapping a row
     * returns that single product at once, and the adapter hides the checkboxes.
     */
    private boolean isMulit = true;

    /**
     * Message.what codes that getList sends to myHandler. The server codes 106, 202 and 505 are
     * sent as the literal values -2, -1 and 505 instead.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;                //网络连接失败
    public static final int HTTP_TIMEOUT = 100104;    // 网络超时


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set and the first request made only when a username is present. Otherwise
        // the activity stays without a content view and loads nothing.
        if (Config.USERNAME != null) {
            setContentView(R.layout.layout_list);
            initView();
            initData();
        }
    }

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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
        }
    }

    private void initData() {
        isMulit = getIntent().getBooleanExtra("isMulit", true);
        listView.setVisibility(View.VISIBLE);
        llSearch.setVisibility(View.VISIBLE);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);


        topTextView.setText(R.string.choose_goods);
        goBack.setOnClickListener(this);
        beSure.setBackgroundResource(R.xml.ok_selector);
        beSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ChooseOrderProductList_Activity.this, AddOrder_Activity.class);
                bundle.putStringArrayList("goodsIds", goodsIds);
                bundle.putStringArrayList("goodsPrices", goodsPrices);
                bundle.putStringArrayList("goodsNames", goodsNames);
                bundle.putStringArrayList("goodsCostPrices", goodsCostPrices);
                bundle.putStringArrayList("goodsStcok", goodsStcok);
                bundle.putStringArrayList("goodsCommissionratios", goodsCommissionratios);
                bundle.putStringArrayList("productId", goodsProductId);
                bundle.putStringArrayList("companyId", goodsCompanyId);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {

                // click不支持多选，直接返回
                if (!isMulit) {
                    // Single-pick mode returns only the tapped row's productId under "id" and its
                    // productName under "name", and the parallel lists are not touched.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", goodsList.get(position).productId);
                    bundle.putString("name", goodsList.get(position).productName);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The holder comes from the row's tag, which getView sets. Toggling the box
                    // and then mirroring its state into isSelected keeps the check when the row is
                    // redrawn, because getView reads isSelected.
                    ChooseOrderProductList_Activity.ViewHolder holder = (ChooseOrderProductList_Activity.ViewHolder) view.getTag();
                    holder.chooseit.toggle();// 设置点击CheckBox时的状态
                    GoodsChooseAdapter.isSelected.put(position,
                            holder.chooseit.isChecked());

                    // id and productId are read from the same field, so goodsIds and
                    // goodsProductId always receive the same value.
                    String id = goodsList.get(position).productId;
                    String price = goodsList.get(position).unitPrice;
                    String name = goodsList.get(position).productName;
                    String stock = goodsList.get(position).productStock;
                    String productId = goodsList.get(position).productId;
                    String companyId = goodsList.get(position).companyId;
                    if (holder.chooseit.isChecked()) {
                        // The first pick is taken without any check, and its companyId becomes
                        // goodsCompanyId.get(0), which later picks are compared against.
                        if (goodsIds.size() != 0) {
                            // 只允许选择与已选商品同一厂家的商品
                            for (int i = 0; i < goodsIds.size(); i++) {
                                // Stored ids are checked in order. At the first index where the
                                // new productId differs from the stored id and its companyId
                                // equals the first pick's companyId, the product is appended and
                                // the loop stops. Any index that fails the test unchecks the box
                                // and shows the toast. Example: with product A from company X
                                // stored, tapping B from X appends B at i=0. Tapping C from Y
                                // unchecks C.
                                if (!goodsList.get(position).productId
                                        .equals(goodsIds.get(i))
                                        && goodsList.get(position).companyId
                                        .equals(goodsCompanyId.get(0))) {
                                    goodsPrices.add(price);
                                    goodsIds.add(id);
                                    goodsNames.add(name);
                                    goodsStcok.add(stock);
                                    goodsProductId.add(productId);
                                    goodsCompanyId.add(companyId);
                                    break;
                                } else {
                                    holder.chooseit.setChecked(false);
                                    GoodsChooseAdapter.isSelected.put(position, false);
                                    ToastUtils.show(ChooseOrderProductList_Activity.this, "只能选择同一个上游厂家", Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            goodsPrices.add(price);
                            goodsIds.add(id);
                            goodsNames.add(name);
                            goodsProductId.add(productId);
                            goodsCompanyId.add(companyId);
                            goodsStcok.add(stock);
                        }
                    } else {
                        // Unchecking finds the first index of this productId in goodsIds. A result
                        // of -1 means the id was never stored, and then nothing is removed.
                        int k = goodsIds.indexOf(id);
                        if (k >= 0) {
                            // The pick is removed at the same index from each parallel list.
                            goodsPrices.remove(k);
                            goodsNames.remove(k);
                            goodsIds.remove(k);
                            goodsStcok.remove(k);
                            goodsProductId.remove(k);
                            goodsCompanyId.remove(k);
                            // Cost prices and commission ratios are filled only from the incoming
                            // bundle, never by the taps above, so they can be null or shorter than
                            // goodsIds. The checks keep remove(k) from throwing in that case.
                            if (goodsCostPrices != null && k < goodsCostPrices.size()) {
                                goodsCostPrices.remove(k);
                            }
                            if (goodsCommissionratios != null && k < goodsCommissionratios.size()) {
                                goodsCommissionratios.remove(k);
                            }
                        }
                    }
                }
            }
        });
        // The request starts before the caller's picks are copied in below. That is still safe,
        // because the response reaches myHandler on the main thread only after initData returns,
        // so reflushUI sees the copied goodsIds.
        getList(currentpage);
        Bundle bundle = getIntent().getExtras();
        if (isMulit) {
            // In multi-pick mode the caller's lists replace the empty ones, so earlier picks show
            // as checked again. A key missing from the bundle leaves that list null.
            if (bundle != null) {
                flag = bundle.getString("flag");
                goodsIds = bundle.getStringArrayList("goodsIds");
                goodsPrices = bundle.getStringArrayList("goodsPrices");
                goodsNames = bundle.getStringArrayList("goodsNames");
                goodsCostPrices = bundle.getStringArrayList("goodsCostPrices");
                goodsCommissionratios = bundle.getStringArrayList("goodsCommissionratios");
                goodsStcok = bundle.getStringArrayList("goodsStcok");
                goodsProductId = bundle.getStringArrayList("productId");
                goodsCompanyId = bundle.getStringArrayList("companyId");
            }
        }
        // Opens the search screen with type 15 under request code 600. Its answer is handled in
        // onActivityResult, which reloads page 1 with the returned text.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ChooseOrderProductList_Activity.this, IBUSearchPublicActivity.class);
                Bundle b = new Bundle();
                b.putInt("type", 15);
                intent.putExtras(b);
                startActivityForResult(intent, 600);
            }
        });
    }


    /**
     * Raw response body, written by the worker thread in getList.
     */
    String res = "";

    /**
     * Example: currentpages 3 with 碎纸机 in the search box gives {"currentpage":"3","q":"碎纸机"}.
     */
    public String getData(int currentpages) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"currentpage\":\"" + currentpages + "\",");
        // Gson.toJson quotes and escapes the trimmed search text, so quotes or backslashes typed
        // into the box still give valid JSON.
        sb.append("\"q\":" + new Gson().toJson(choose.getText().toString().trim()));
        sb.append("}");

        return sb.toString();
    }

    public void getList(final int currentpages) {
        // Every call opens a new progress dialog. myHandler closes it in each case that getList
        // can send.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        // req is rebuilt on each call. It holds the username and the encoded JSON from getData as
        // the form body for the worker thread.
        req = "";
        req = req + "username=" + Config.USERNAME;
        req = req + "&data=" + NetUtil.encode(getData(currentpages));


        // The network call runs off the main thread. Results reach the UI only through myHandler,
        // except totalpage, which this thread assigns directly.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String code = "";
                // A server code not matched below is reported as GET_SHORTMESSAGE_LIST_FAILED.
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GETALLPRODUCTLIST, req, 10012);
                    // An empty body counts as a failure, the same as a server code that is not
                    // recognised.
                    if (!"".equals(res)) {
                        Gson gson = new Gson();
                        ChooseOrderProuctListModel chooseOrderProuctListModel = gson.fromJson(res, ChooseOrderProuctListModel.class);
                        code = chooseOrderProuctListModel.code;
                        // "100" is success. The rows go to myHandler, which clears and refills the
                        // list in place instead of replacing it.
                        if ("100".equals(chooseOrderProuctListModel.code)) {
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                            totalpage = chooseOrderProuctListModel.totalpage;
                            message.obj = chooseOrderProuctListModel.items;
                        } else if ("106".equals(code)) {
                            // Codes 106, 202 and 505 map to handler cases. -2 redraws the rows
                            // already held, while -1 (session expired) and 505 (login limit) open
                            // LoginActivity and finish this screen.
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
                } catch (SocketTimeoutException e1) {
                    // Timeouts and refused connections get their own codes. myHandler still treats
                    // them like a failure and only closes the dialog.
                    System.out.println("" + e1.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e1) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }
                // Every path above sets message.what, including the catch-all, so exactly one
                // message is sent for each getList call.
                myHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Created as a field while the activity is built on the main thread, so the no-argument
     * Handler runs handleMessage on that thread, where views may be touched.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -3:// 未取到必须的上行参数
                    closeProgressDialog();
                    if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case -2:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case -1:// session过期
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(ChooseOrderProductList_Activity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                    break;
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    closeProgressDialog();
                    // removeAll on itself empties the list in place. Each successful load
                    // therefore replaces the shown rows with the new page instead of adding to
                    // them.
                    goodsList.removeAll(goodsList);
                    goodsList.addAll((Collection<ChooseOrderProuctListModel.Items>) msg.obj);
                    // A page with fewer than 10 rows hides the footer. In this file only a search
                    // result turns it back on.
                    if (goodsList.size() < 10) {
                        mPullToRefreshView.isFootViewShow(false);
                    }
                    mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
                    reflushUI();
                    break;
                case GET_SHORTMESSAGE_LIST_FAILED:
                    closeProgressDialog();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    break;
            }
        }
    };


    /**
     * Runs on the main thread after each load. It wraps goodsList in a new adapter and then sets
     * isSelected for every row position, so getView can read an entry for each row. Because
     * isSelected is keyed by position, it has to be rebuilt whenever the rows change.
     */
    private synchronized void reflushUI() {
        goodsChooseAdapter = new GoodsChooseAdapter(
                ChooseOrderProductList_Activity.this,
                R.layout.layout_list_checkbox_item1, goodsList);
        listView.setAdapter(goodsChooseAdapter);
        goodsChooseAdapter.setIsMulit(isMulit);
        listView.setVisibility(View.VISIBLE);
        // 如果选中列表中已经存在的就要修改它的状态

        if (goodsList.size() > 0) {
            // Example: goodsIds ["7"] and rows with productIds 5, 7 and 9 give isSelected
            // {0:false, 1:true, 2:false}.
            for (int i = 0; i < goodsList.size(); i++) {
                boolean flag = false;
                for (int j = 0; j < goodsIds.size(); j++) {

                    if (goodsList.get(i).productId.equals(goodsIds.get(j))) {
                        flag = true;
                        break;
                    } else {
                        flag = false;
                    }
                }
                if (flag == true) {
                    GoodsChooseAdapter.isSelected.put(i, true);
                } else {
                    GoodsChooseAdapter.isSelected.put(i, false);
                }
            }
            goodsChooseAdapter.notifyDataSetChanged();
            listView.postInvalidate();
        }
    }

    /**
     * Caches a row's views in the view's tag. Both getView and the item click listener read it
     * from there.
     */
    static class ViewHolder {
        TextView name;
        TextView price;
        TextView companyname;
        TextView stock;
        CheckBox chooseit;
    }


    @Override
    public void onPause() {
        // A response that arrives after pausing calls closeProgressDialog again, which does
        // nothing once pbDialog is null.
        closeProgressDialog();
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (keyCode) {
            // 返回键 退出
            case KeyEvent.KEYCODE_BACK:
                // Finishing without setResult gives the caller RESULT_CANCELED, so none of the
                // picks made here are returned.
                finish();
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    protected void showProgressDialog(String title, String message) {
        // Each call replaces pbDialog with a new dialog. The dialog can be dismissed with the back
        // key but not by touching outside it.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        // Dismisses only a dialog that is showing, then drops the reference, so repeated calls are
        // harmless.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The request is asynchronous, so the header is marked complete at once, before the new
        // rows arrive.
        currentpage = 1;
        getList(currentpage);
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        // Example: with currentpage 2 and totalpage 3, page 3 is requested. The next pull sees 3 <
        // 3 as false and shows the "no more" toast. Before the first response, totalpage is 0, so
        // every footer pull shows the toast.
        if (currentpage < totalpage) {
            getList(++currentpage);
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 600:
                    String searchresult = bundle.getString("searchContent");
                    // An empty search result is ignored. Otherwise the text is shown, the footer
                    // is re-enabled and page 1 is reloaded with the text as the search term.
                    if (searchresult.length() > 0) {
                        choose.setText(searchresult);
                        currentpage = 1;
                        mPullToRefreshView.isFootViewShow(true);
                        getList(currentpage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 列表每项数据展示
     */
    public static class GoodsChooseAdapter extends ArrayAdapter {

        /**
         * This is the same goodsList object the activity refills, so clearing and refilling it
         * changes what the adapter reads.
         */
        private ArrayList<ChooseOrderProuctListModel.Items> items;
        private Context context;
        private int textViewId;
        /**
         * item and viewHolder are working values, overwritten on each getView call.
         */
        private ChooseOrderProuctListModel.Items item;
        private ViewHolder viewHolder;
        /**
         * Static, so every adapter instance and the activity share one map, and it outlives any
         * single adapter. Keys are row positions in the current list, not product ids.
         */
        public static HashMap<Integer, Boolean> isSelected;

        /**
         * Set by setIsMulit after construction. reflushUI calls it right after setAdapter.
         */
        private boolean isMulit = true;
        static {
            isSelected = new HashMap<>();
        }

        public GoodsChooseAdapter(Context context, int textViewResourceId,
                                  ArrayList<ChooseOrderProuctListModel.Items> items) {
            super(context, textViewResourceId, items);

            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;

            item = items.get(position);

            // A new row view is inflated only when no recycled view is passed in. Otherwise the
            // holder stored in the recycled view's tag is reused.
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(textViewId, null);
                viewHolder.name = (TextView) itemView.findViewById(R.id.name);
                viewHolder.chooseit = (CheckBox) itemView
                        .findViewById(R.id.chooseit);
                viewHolder.companyname = (TextView) itemView.findViewById(R.id.companyname);
                viewHolder.companyname.setVisibility(View.VISIBLE);
                viewHolder.price = (TextView) itemView.findViewById(R.id.lefttext);
                viewHolder.stock = (TextView) itemView.findViewById(R.id.righttext);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }
            // Single-pick mode hides the checkbox. Nothing here shows it again, and reflushUI sets
            // the same mode on every adapter it creates.
            if (!isMulit) {
                viewHolder.chooseit.setVisibility(View.GONE);
            }
            viewHolder.name.setText(item.productName);
            // isSelected.get returns a Boolean that is unboxed here, so every position has to be
            // filled by reflushUI or by a tap before its row is drawn.
            viewHolder.chooseit.setChecked(isSelected.get(position));
            viewHolder.price.setText("单价:" + item.unitPrice);
            viewHolder.stock.setText("库存:" + item.productStock);
            viewHolder.companyname.setText(item.companyName);
            return itemView;
        }

        public void setIsMulit(boolean isMulit) {
            this.isMulit = isMulit;
        }
    }
}
