/*
 * Shows one order in three swipeable pages (details, payment, logistics) and offers order actions
 * from a bottom popup. onCreate builds the views and posts the order id on a worker thread. The
 * handler then takes over on message 200: it parses the reply, keeps its items and flag, and
 * starts the logistics request, whose message 300 builds the three pages from both raw replies.
 * Delete and cancel go through deleteOrder, which ends in message 201 or 404. Replies are stored
 * in fields on worker threads and read on the main thread only after the matching message arrives.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.adapter.MyFragmentPagerAdapter;
import com.brinevo.ibu.model.LogisticsCompanyInfoModel;
import com.brinevo.ibu.model.OrderDetailsRequestModel;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.LazyViewPager;
import com.brinevo.ibu.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

//    1. 发货 --> NewDelivery_DialogFragment
//    2. 新增回款 --> NewPayment_DialogFragment
//    3. 删除订单 --> 调用删除订单接口
//    4. 取消订单 --> 调用删除订单接口
public class OrderDetails_Activity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,NewDelivery_DialogFragment.OnActionListener {

    /**
     * Filled from the details reply only when its code is 100; null until then, and handed out
     * through giveData.
     */
    public OrderDetailsRequestModel.Items items;
    private Button btn_1; // 发货

    private Button btn_3; // 删除订单

    private ImageButton search;
    private ProgressBar loading;

    private RadioGroup radiogroup;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private LazyViewPager vp_display;
    private MyFragmentPagerAdapter adapter;
    private ArrayList<Fragment> lists;
    private OrderDetailsPager odp;
    private OrderPaymentPager opp;
    private OrderLogisticsPager olp;
    private TextView topTextView;
    private Button gohome;

    private String orderId;

    private TitleBarView tbv_title;

    private Gson gson;
    private String detailsDataResult;
    private String companyInfo;
    private String deleteResult;
    private String totalCount;

    // PopupWindow
    private PopupWindow popupWindow;
    /**
     * Raw operation flag from the details reply, kept for the "0000" check in onClick; chars holds
     * the same text split per position.
     */
    private String flagPow;
    private char[] chars; // 存储返回的flag, 根据其中每个字符来判断是否需要隐藏PopupWindow中对应的按钮

    /**
     * Created on the main thread during field setup, so each handleMessage runs there. The codes
     * are 200 (details arrived), 201 (delete or cancel succeeded), 300 (logistics arrived) and 404
     * (delete or cancel failed).
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 200: // 回获订单详情数据,刷新UI
                    if(!TextUtils.isEmpty(detailsDataResult)){
                        Gson gson = new Gson();
                        OrderDetailsRequestModel orderdetailsrequestmodel = gson.fromJson(detailsDataResult,
                                OrderDetailsRequestModel.class);
                        // Any other code stops here: the progress bar stays visible, the more
                        // button stays hidden and no pages are built.
                        if (orderdetailsrequestmodel.code == 100) {
                            loading.setVisibility(View.GONE);
                            items = orderdetailsrequestmodel.items;
                            // This is the only place that starts the logistics request, so when
                            // message 300 arrives, detailsDataResult has already been parsed
                            // successfully.
                            getLogisticsCompanyInfo(); // 获取物流信息
                            totalCount = items.totalCount;

                            /* flag为订单操作标志位,每位对应PopupWindow中的一个按钮,'0'表示隐藏
                                  flag[0]:发货
                                  flag[1]:新增回款
                                  flag[2]:删除订单
                                  flag[3]:取消订单 */
                            flagPow = items.flag;
                            // The log below reads positions 0 to 3, so the flag is expected to
                            // hold at least four characters.
                            chars = flagPow.toCharArray();
                            Log.i("OrderDetails_Activity",chars[0]+":"+chars[1]+":"+chars[2]+":"+chars[3]);
                            // Example: "0000" hides the more button; "1010" shows it, and the
                            // popup will later offer only ship and delete.
                            if("0000".equals(flagPow)){
                                search.setVisibility(View.GONE);
                            }else {
                                search.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                case 201:
                    // The intent is only handed to setResult for the caller; it is not started.
                    Intent intent = new Intent();
                    intent.setClass(OrderDetails_Activity.this,
                            IBUMainActivity.class);
                    // RESULT_OK tells the caller that the order was deleted or cancelled.
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case 300: // 处理物流数据,刷新UI
                    Log.i("OrderDetails_Activity","companyInfo:"+companyInfo);

                    // This local named gson shadows the field. Its code is compared as the string
                    // "100", while the details reply compares an int.
                    LogisticsCompanyInfoModel gson = new Gson().fromJson(companyInfo, LogisticsCompanyInfoModel.class);
                    // Both raw JSON replies, not the parsed models, are passed on, so each page
                    // parses its own data.
                    if (gson.code.equals("100")) {
                        List<LogisticsCompanyInfoModel.LogisticsCompanyInfoItems> items = gson.items;
                        // 加载适配器
                        initData(detailsDataResult,companyInfo);

                    }
                    break;
                case 404:
                    ToastUtils.show(OrderDetails_Activity.this, "删除订单失败", Toast.LENGTH_SHORT);
                default:
                    break;
            }

        };
    };

    /**
     * initView must run before getDetailsData because the handler later touches loading and
     * search; the more button starts hidden until the flag is known.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        initView();
        gson = new Gson();
        // A missing extra gives null, which string concatenation turns into the text "null" inside
        // the request JSON.
        orderId = this.getIntent().getStringExtra("orderId");
        getDetailsData(orderId);
        initAction();
    }

    /**
     * Builds the body as username=<USERNAME>&data=<json>. For orderId "A17" the data part is
     * {"orderId":"A17"}.
     */
    public void getDetailsData(final String orderId) {
        String detailsDatamap = "";
        detailsDatamap = detailsDatamap + "username=" + Config.USERNAME;
        detailsDatamap = detailsDatamap + "&data=" + getJson200(orderId);

        final String finalDetailsDatamap = detailsDatamap;
        new Thread() {
            public void run() {
                try {

                    detailsDataResult = NetUtil.HttpPost(Config.GETORDERDETAILS, finalDetailsDatamap,10012);
                    Log.i("OrderDetails_Activity",detailsDataResult +"##"+ finalDetailsDatamap);
                    Message message = Message.obtain();
                    message.what = 200;
                    // The message is sent even for an empty reply, because the handler checks for
                    // that. If HttpPost throws, no message is sent and the progress bar keeps
                    // spinning.
                    handler.sendMessage(message);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            };
        }.start();
    }

    // 获取物流企业信息
    private void getLogisticsCompanyInfo() {
        String companyInfomap = "";
        companyInfomap = companyInfomap + "username=" + Config.USERNAME;
        companyInfomap = companyInfomap + "&data=" + getJson300(orderId);

        final String finalCompanyInfomap = companyInfomap;
        new Thread() {
            public void run() {
                try {
                    companyInfo = NetUtil.HttpPost(Config.GETALLLOGISTICSCOMPANYINFO, finalCompanyInfomap,10012);
                    // Message 300 goes out only for a non-empty reply containing "tip"; otherwise
                    // the three pages are never built.
                    if ((!TextUtils.isEmpty(companyInfo))
                            && companyInfo.contains("tip")) {
                        Message message = Message.obtain();
                        message.what = 300;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    // 获取订单详情拼传的json
    public String getJson200(String orderId) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"orderId\":\"" + orderId + "\"");
        sb.append("}");
        Log.e("test", "==================="
                + sb.toString());
        return sb.toString();
    }

    /**
     * Returns null if called before the details reply with code 100 has been handled.
     */
    public OrderDetailsRequestModel.Items giveData() {
        return items;
    }

    // 获取物流信息拼接的json

    public String getJson300(String orderId) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"dictype\":\"LOGISTICS\"");
        sb.append("}");
        Log.e("test", "==================="
                + sb.toString());
        return sb.toString();
    }

    /**
     * 处理ViewPager的适配器以及显示的数据
     * @param gson 订单详情请求回的数据
     * @param companyInfos 物流信息请求回的数据
     */

    private void initData(String gson,String companyInfos) {
        // Each call makes fresh fragments. All three share one Bundle: key a holds the details
        // JSON, b the logistics JSON and c the order id.
        lists = new ArrayList<Fragment>();
        lists.clear();
        Bundle bundle = new Bundle();
        bundle.putString("a", gson);
        bundle.putString("b", companyInfos);
        bundle.putString("c", orderId);
        odp = new OrderDetailsPager();
        opp = new OrderPaymentPager();
        olp = new OrderLogisticsPager();

        odp.setArguments(bundle);
        opp.setArguments(bundle);
        olp.setArguments(bundle);

        // List order fixes the page positions 0, 1 and 2 that rb1 to rb3 and onPageSelected rely
        // on.
        lists.add(odp);
        lists.add(opp);
        lists.add(olp);

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), lists);
        Log.i("OrderDetails_Activity",lists.size()+"");
        vp_display.setAdapter(adapter);
        vp_display.setOnPageChangeListener(new MyOnPageChangeListener());

        vp_display.setCurrentItem(0);
    }

    /**
     * 给按钮添加点击事件
     */

    private void initAction() {
        // Popup buttons are wired separately in initPopw, because they exist only once the popup
        // is inflated.
        gohome.setOnClickListener(this);
        search.setOnClickListener(this);  // 点击查看更多
        radiogroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.ib_titleview_right:
                // Before the details arrive, flagPow is null, so this check passes; the more
                // button is hidden until then, though.
                if(!"0000".equals(flagPow)){
                    initPopw();  // 初始化PopupWindow
                }
                break;

            // This and the btn_ cases below are popup buttons, so popupWindow is set whenever they
            // fire.
            case R.id.btnCancel:
                popupWindow.dismiss();
                break;

            case R.id.btn_1:
                // Receives the raw logistics JSON and the total count from the details reply; this
                // activity is its listener and gets onactioned when shipping is done.
                NewDelivery_DialogFragment nddf = new NewDelivery_DialogFragment(companyInfo,orderId,this,totalCount);
                nddf.show(getFragmentManager(), "nddf");
                popupWindow.dismiss();
                break;

            case R.id.btn_2:
                NewPayment_DialogFragment npdf = new NewPayment_DialogFragment(orderId,this);
                npdf.show(getSupportFragmentManager(),"npdf");
                popupWindow.dismiss();
                break;

            case R.id.btn_3:
                deleteOrder(2); // 2为删除订单
                popupWindow.dismiss();
                break;

            case R.id.btn_4: // 3 为取消订单
                deleteOrder(3);
                popupWindow.dismiss();
                break;
        }
    }

    // 删除订单、取消订单
    private void deleteOrder(int type) {
        // type 2 deletes the order and type 3 cancels it; both use the same endpoint and the same
        // handler codes.
        String maps = "";
        maps = maps + "username=" + Config.USERNAME;
        maps = maps + "&data=" + getJsondelete(type);

        final String finalMaps = maps;
       new Thread() {
           @Override
            public void run() {
                try {
                    deleteResult = NetUtil.HttpPost(Config.ORDER_CRUD, finalMaps, 10012);
                    Message message = Message.obtain();
                    // Success is decided by the reply's parsed code being 100.
                    if ((!TextUtils.isEmpty(deleteResult))
                            && gson.fromJson(deleteResult, OrderDetailsRequestModel.class).code == 100) {
                        message.what = 201;
                    } else {
                        message.what = 404;
                    }

                    // A throwing HttpPost or malformed reply JSON lands in the catch, so no
                    // message is sent and no failure toast appears.
                    handler.sendMessage(message);//返回一个消息
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Example: type 3 with orderId "A17" gives {"orderId":"A17","type":"3"}; the type is sent as a
     * string.
     */
    private String getJsondelete(int type) {
        // orderId：订单id type 2删除，3取消
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"orderId\":\"" + orderId + "\",");
        sb.append("\"type\":\"" + type + "\"");
        sb.append("}");
        Log.e("test", "==================="
                + sb.toString());
        return sb.toString();
    }

    // 初始化PopupWindow:
    private void initPopw() {
        // A new view and popup are built on every tap of the more button, so button visibility
        // always reflects the current chars.
        View view = LayoutInflater.from(this).inflate(R.layout.ibuorderpopw,
                null);
        btn_1 = (Button) view.findViewById(R.id.btn_1); // 发货
        Button btn_2 = (Button) view.findViewById(R.id.btn_2); //新增回款
        btn_3 = (Button) view.findViewById(R.id.btn_3); // 删除订单
        Button btn_4 = (Button) view.findViewById(R.id.btn_4); // 取消订单
        Button btn_5 = (Button) view.findViewById(R.id.btnCancel);
        List<Button> list = new ArrayList<Button>();
        // List index matches flag position: 0 ship, 1 new payment, 2 delete, 3 cancel.
        list.add(btn_1);list.add(btn_2);list.add(btn_3);list.add(btn_4);
        btn_1.setText("发货");
        btn_2.setText("新增回款");
        btn_3.setText("删除订单");
        btn_4.setText("取消订单");

        // 根据flag中的每一位隐藏对应的按钮
        if(chars != null){
            // Example: flag "1001" hides new payment and delete. The loop indexes a four-entry
            // list by flag position, so the flag is expected to hold exactly four characters.
            for (int i = 0; i < chars.length; i++){
                if(chars[i] == '0'){
                    list.get(i).setVisibility(View.GONE);
                }
            }
        }


        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);

        // Full width and as tall as its content.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);


        popupWindow.setOutsideTouchable(true);		//设置外部区域可点击
        popupWindow.setAnimationStyle(R.style.AnimBottom);	//设置动画
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();

        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setFocusable(true); // 获取焦点

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * rb1 starts checked and blue to match page 0, which initData selects first.
     */
    private void initView() {
        // 回退
        gohome = (Button) findViewById(R.id.btn_back);

        // title
        topTextView = (TextView) findViewById(R.id.tv_title);
        topTextView.setText("订单详情");

        // 更多信息
        search = (ImageButton) findViewById(R.id.ib_titleview_right);
        search.setVisibility(View.GONE);
        search.setBackgroundResource(R.xml.search_selector);

        loading = (ProgressBar) findViewById(R.id.loading);

        // The RadioGroup acts as the tab bar whose buttons map to pager pages 0 to 2.
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

        radiogroup.setBackgroundColor(Color.GRAY);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb1.setChecked(true);
        rb1.setTextColor(Color.BLUE);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);

        vp_display = (LazyViewPager) findViewById(R.id.vp_display);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps pager and tab colours in step: the chosen tab turns blue and the other two black.
        switch (checkedId) {
            case R.id.rb1:
                vp_display.setCurrentItem(0);
                rb1.setTextColor(Color.BLUE);
                rb2.setTextColor(Color.BLACK);
                rb3.setTextColor(Color.BLACK);
                break;

            case R.id.rb2:
                vp_display.setCurrentItem(1);
                rb2.setTextColor(Color.BLUE);
                rb1.setTextColor(Color.BLACK);
                rb3.setTextColor(Color.BLACK);
                break;

            case R.id.rb3:
                vp_display.setCurrentItem(2);
                rb3.setTextColor(Color.BLUE);
                rb2.setTextColor(Color.BLACK);
                rb1.setTextColor(Color.BLACK);
                break;

            default:
                break;
        }
    }

    // 发货完成后隐藏发货按钮并切换到指定页面
    @Override
    public void onactioned(int position) {
                // Clears the ship position so any popup built later hides shipping. btn_1 is the
                // button of the last popup built, which exists because shipping is started from
                // it. The dialog supplies the page to show.
                chars[0] = '0';
                btn_1.setVisibility(View.GONE);
                vp_display.setCurrentItem(position);
    }

    /**
     * Syncs the tabs and title with swipes; setChecked fires onCheckedChanged, which sets the same
     * page again and recolours the tab text.
     */
    public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 to 2 exist, matching the three fragments added in initData.
            if (position == 0) {
                vp_display.setCurrentItem(0);
                rb1.setChecked(true);
                topTextView.setText("订单详情");
            } else if (position == 1) {
                vp_display.setCurrentItem(1);
                topTextView.setText("回款详情");
                rb2.setChecked(true);
            } else if (position == 2) {
                vp_display.setCurrentItem(2);
                topTextView.setText("物流详情");
                rb3.setChecked(true);
            }
        }
    }
}
