/*
 * Shows the user's order list with pull-to-refresh and paging, plus a menu to add, search or get
 * help. onCreateView builds the view, shows the tips dialog once per install, and requests page 1
 * with stateFlag "1". initData posts on a worker thread and sends the reply and the refresh flag
 * in a Message to handler. The handler hands them to processFinalData, which merges results into
 * allLists, the list the adapter displays. firstPage holds the next page to request, and
 * onLoadMore compares it with totalPager from the latest reply. Results from the add, search and
 * details screens either trigger a refresh or replace the list.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.model.OrderManagerRequestModel;
import com.brinevo.ibu.utils.PopUtils;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.GeneralTipsView;
import com.brinevo.ibu.view.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OrderManagementFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {


    private View view;
    private Button gohome;
    private ImageButton search;
    private TextView topTextView;
    private XListView lv_content;

    private MyAdapter adapter;
    /**
     * allLists is the list the adapter shows and is changed in place; partLists is a staging list
     * that is empty between responses.
     */
    private List<OrderManagerRequestModel.Items> allLists = new ArrayList<OrderManagerRequestModel.Items>();
    private List<OrderManagerRequestModel.Items> partLists = new ArrayList<OrderManagerRequestModel.Items>();

    private String requestRes;
    private Gson gson;
    private ProgressBar loading;
    /**
     * Example: after page 1 loads firstPage is 2; with totalpage 3, load-more fetches pages 2 and
     * 3, then firstPage is 4 and a toast says the last page is reached.
     */
    private int totalPager;
    private int firstPage = 1;

    /**
     * Message 200 carries the reply in obj and the refresh flag in arg1; message 500 means the
     * request threw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    loading.setVisibility(View.GONE);
                    // Uses the response and refresh flag carried by the message, as they were
                    // when the request was sent.
                    processFinalData((String) msg.obj, msg.arg1 == 1);
                    break;
                case 500:
                    loading.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), "网络请求失败，请下拉刷新重试", Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    private PopupWindow popupWindow;
    /**
     * Both arrays have four entries and are always passed together to GeneralTipsView as the help
     * pages.
     */
    private int[] res = {R.drawable.dd1, R.drawable.dd2, R.drawable.dd3, R.drawable.dd4};
    String[] args = {"1、授权经销商,手机下订单 ！", "2、坐等订单上门,手机处理", "3、手机查物流,坐等收货", "4、回款记录想看就看"};
    /**
     * Set by onRefresh and onLoadMore; initData copies it when the request starts, so a later
     * change cannot alter how a reply already in flight is merged.
     */
    private boolean onRefresh = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        gson = new Gson();
        initView(inflater);
        initData("1", firstPage);
        initAction();
        return view;
    }

    private void initAction() {
        gohome.setOnClickListener(this);
        search.setOnClickListener(this);
        lv_content.setOnItemClickListener(this);
        lv_content.setXListViewListener(this);
    }

    //获取订单中心信息
    private void initData(final String stateFlag, final int currentpage) {
        String map = "";
        map += "username=" + Config.USERNAME;
        map += "&data=" + getData(stateFlag, currentpage);
        final String finalMap = map;
        // Captured now because the worker reports later, possibly after the field has changed.
        final boolean refresh = onRefresh;
        new Thread() {
            public void run() {

                try {
                    String res = NetUtil.HttpPost(Config.GETALLPRODUCTORDERLIST,
                            finalMap, 10012);
                    // Also kept in requestRes, but the handler reads the copy in msg.obj.
                    requestRes = res;
                    Message msg = Message.obtain();
                    msg.what = 200;
                    msg.obj = res;
                    msg.arg1 = refresh ? 1 : 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(500);
                }
            }
        }.start();
    }

    /**
     * Replies that are empty or do not contain "code" are ignored, and the list is left as it is.
     */
    private void processFinalData(String requestRes, boolean onRefresh) {
        if (!TextUtils.isEmpty(requestRes)) {
            if (requestRes.contains("code")) {
                OrderManagerRequestModel result = gson.fromJson(requestRes, OrderManagerRequestModel.class);
                if (result.code.equals("100")) {
                    List<OrderManagerRequestModel.Items> items = result.items;
                    totalPager = result.totalpage;
                    // Advances even on a refresh: onRefresh resets it to 1, and the reply moves it
                    // to 2.
                    firstPage++;
                    lv_content.setPullLoadEnable(true);
                    lv_content.setPullRefreshEnable(true);
                    lv_content.setAutoLoadEnable(true);
                    // A refresh clears the old rows before appending, so page 1 replaces the list;
                    // load-more appends.
                    if (onRefresh) {
                        allLists.clear();
                    }
                    partLists.addAll(items);
                    // A batch of fewer than ten items turns load-more off; for example, 7 rows
                    // mean no further page is offered.
                    if (partLists.size() < 10) {
                        lv_content.setPullLoadEnable(false);
                    }
                    allLists.addAll(partLists);
                    partLists.clear();
                    // The adapter is created once and holds a reference to allLists, so later
                    // changes only need notifyDataSetChanged.
                    if (adapter == null) {
                        adapter = new MyAdapter(allLists);
                        lv_content.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (result.code.equals("106")) {
                    lv_content.setPullLoadEnable(false);
                    lv_content.setPullRefreshEnable(true);
                    allLists.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyAdapter(allLists);
                        lv_content.setAdapter(adapter);
                    }
                } else {
                    lv_content.setPullLoadEnable(false);
                    lv_content.setPullRefreshEnable(false);
                    allLists.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyAdapter(allLists);
                        lv_content.setAdapter(adapter);
                    }
                }
            }
        }
    }

    private void initView(LayoutInflater inflater) {
        view = View.inflate(inflater.getContext(),
                R.layout.ordermanagementfragment, null);
        // The "isshow" flag starts true and is saved as false after the first display, so the tips
        // dialog appears only once per install.
        SharedPreferences sp = inflater.getContext().getSharedPreferences(
                "OrderManagementFragment", 0);
        boolean isshow = sp.getBoolean("isshow", true);
        if (isshow) {
            GeneralTipsView gpv = new GeneralTipsView(res, args);
            // This runs inside onCreateView, where the fragment is attached and getActivity is not
            // null.
            gpv.show(getActivity().getFragmentManager(), "gpv");
            sp.edit().putBoolean("isshow", false).commit();
        }
        lv_content = (XListView) view.findViewById(R.id.lv_content);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        gohome = (Button) view.findViewById(R.id.btn_back);
        topTextView = (TextView) view.findViewById(R.id.tv_title);
        topTextView.setText("订单中心");
        search = (ImageButton) view.findViewById(R.id.ib_titleview_right);
        search.setBackgroundResource(R.xml.search_selector);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back button toggles the host's menu only when the host is IBUMainActivity;
                // otherwise it does nothing.
                if (getActivity() instanceof IBUMainActivity) {
                    IBUMainActivity fca = (IBUMainActivity) getActivity();
                    fca.toggle();
                }
                break;
            case R.id.ib_titleview_right:
                // popupWindow is built here, so the btnCancel and btn_1 to btn_3 cases can only
                // run after this menu has opened.
                initpopw();
                break;
            case R.id.btnCancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_1:
                startActivityForResult(new Intent(getActivity(), AddOrder_Activity.class), 10085);
                popupWindow.dismiss();
                break;
            case R.id.btn_2:
                // Started from the activity, so Android delivers the result to the activity's
                // onActivityResult. The 10086 case below runs only if that activity passes the
                // result on.
                getActivity().startActivityForResult(new Intent(getActivity(), SelectOrder_Activity.class), 10086);
                popupWindow.dismiss();
                break;
            case R.id.btn_3:
                GeneralTipsView gpv = new GeneralTipsView(res, args);
                gpv.show(getActivity().getFragmentManager(), "gpv");
                popupWindow.dismiss();
                break;

        }
    }

    private void initpopw() {
        View view1 = LayoutInflater.from(getActivity()).inflate(
                R.layout.ibucardpopw, null);
        Button btn_1 = (Button) view1.findViewById(R.id.btn_1);
        Button btn_2 = (Button) view1.findViewById(R.id.btn_2);
        Button btn_3 = (Button) view1.findViewById(R.id.btn_3);
        Button btn_4 = (Button) view1.findViewById(R.id.btnCancel);
        btn_1.setText("新增订单");
        btn_2.setText("查询订单");
        btn_3.setText("帮助");
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        // The popup's buttons use this fragment as their click listener, so their clicks are
        // handled in onClick.
        popupWindow = PopUtils.getInstance(view1);
    }

    //自定义内部类 适配器
    public class MyAdapter extends BaseAdapter {
        public List<OrderManagerRequestModel.Items> lists;

        public MyAdapter() {
        }

        public MyAdapter(List<OrderManagerRequestModel.Items> lists) {
            this.lists = lists;
        }

        @Override
        public int getCount() {
            // Requires a non-null list; the no-argument constructor leaves lists null.
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(),
                    R.layout.item_ordermanage, null);
            TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
            TextView tv_status = (TextView) view.findViewById(R.id.status);
            // Goes through a double's shortest decimal form without trailing zeros, so
            // toPlainString prints only the digits that value needs. For example, 0.1 prints as
            // 0.1 and 1213.0 as 1213.
            BigDecimal bg = BigDecimal.valueOf(lists.get(position).totalCount.doubleValue()).stripTrailingZeros();
            System.out.println(bg.toPlainString());
            tv_money.setText(bg.toPlainString());
            tv_number.setText(lists.get(position).title);
            // A cancelled state ("3") takes priority over orderType. Order type "0" reads as
            // submitted, and every other type as shipped.
            if (lists.get(position).stateFlag.equals("3")) {
                tv_status.setText("已取消");
            } else if (lists.get(position).orderType.equals("0")) {
                tv_status.setText("已提交");
            } else {
                tv_status.setText("已发货");
            }
            return view;
        }
    }


    /**
     * stateFlag and page are both sent as quoted strings; ("1", 2) gives
     * {"stateFlag":"1","currentpage":"2"}.
     */
    public String getData(String stateFlag, int currentpage) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"stateFlag\":\"" + stateFlag + "\",");
        sb.append("\"currentpage\":\"" + currentpage + "\"");
        sb.append("}");
        Log.e("test", "===================" + sb.toString());
        return sb.toString();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 列表首项为下拉刷新头部，数据下标需减一
        if (position > 0 && position < allLists.size() + 1) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), OrderDetails_Activity.class);
            intent.putExtra("orderId", allLists.get(position - 1).orderId);
            startActivityForResult(intent, 10087);
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging to page 1. The header closes right away, and rows change only when the
        // handler gets the reply.
        onRefresh = true;
        firstPage = 1;
        initData("1", firstPage);
        lv_content.setRefreshTime("刚刚");
        lv_content.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        onRefresh = false;
        // firstPage already names the next page, so the request continues while it does not exceed
        // totalPager.
        if (firstPage <= totalPager) {
            initData("1", firstPage);
        } else {
            ToastUtils.show(getActivity(), "已经加载到最后一页", Toast.LENGTH_SHORT);
        }
        lv_content.stopLoadMore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A new order (10085) or a return from the details screen (10087) reloads page 1.
                case 10085:
                    onRefresh();
                    break;
                case 10086:
                    // The "result" extra is a raw list response. It goes through the same parsing
                    // as a refresh and replaces the current list; load-more would add unfiltered
                    // pages, so it stays off until a refresh.
                    processFinalData(data.getStringExtra("result"), true);
                    lv_content.setPullLoadEnable(false);
                    break;
                case 10087:
                    onRefresh();
                    break;
            }
        }
    }

    public static class ViewHolder {
        TextView tv_number;
        TextView status;
        TextView tv_money;
    }
}
