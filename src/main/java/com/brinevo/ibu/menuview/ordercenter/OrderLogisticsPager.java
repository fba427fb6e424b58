/*
 * Shows the shipping status of one order inside the order-details screen. onCreate reads two
 * string arguments from its Bundle: "b" is parsed as a company list into hashMap (value to label),
 * and "c" is kept as the order id. onCreateView inflates the layout and calls getDetailsData,
 * which posts the order id on a worker thread. The reply is stored in detailsDataResult, and
 * message 200 is sent to handler. On the main thread the handler parses the reply and, when it
 * carries a tracking URL, calls getData. getData fetches that URL with xUtils and fills the status
 * text and the MyAdapter list.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.model.ExpressDetails_Model;
import com.brinevo.ibu.model.LogisticsCompanyInfoModel;
import com.brinevo.ibu.model.OrderDetailsRequestModel;

import java.util.HashMap;
import java.util.List;

/**
 * 物流状态 在订单详情界面
 */
@SuppressLint("ValidFragment")
public class OrderLogisticsPager extends BaseFragment {
    private String companyinfo;
    private String result;
    private TextView tv_expresscompay;
    private TextView tv_state;
    private TextView tv_deliverytime;
    private TextView tv_expressnumber;
    private ListView lv_content;
    private String requestRes;
    private ProgressBar loading;
    private String detailsDataResult;
    private HashMap<String, String> hashMap;

    /**
     * Runs on the main thread, so views may be touched here. It reads detailsDataResult, which the
     * worker thread wrote before sending the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:

                    Gson gson3 = new Gson();
                    OrderDetailsRequestModel orderdetailsrequestmodel = gson3.fromJson(detailsDataResult, OrderDetailsRequestModel.class);
                    // Any reply that does not parse, or whose code is not 100, is ignored: the
                    // progress bar stays visible and the labels keep their layout text.
                    if (null != orderdetailsrequestmodel && orderdetailsrequestmodel.code == 100) {
                        items = orderdetailsrequestmodel.items;
                        // The tracking URL decides the branch: with a URL the three labels are
                        // filled and the tracking request starts; without one every label reads
                        // "没有发货".
                        if (!TextUtils.isEmpty(items.logisticsUrl)) {
                            tv_expresscompay.setText("物流公司:" + items.logisticsName);
                            tv_expressnumber.setText("物流单号:" + items.logisticsCode);
                            // A timestamp such as "dateTtime" is shown as "date time"; a null
                            // logisticsDate would throw here.
                            tv_deliverytime.setText("发货时间:" + items.logisticsDate.replace("T", " "));
                            //发起网络请求获取物流详情
                            getData(items.logisticsUrl);
                        } else {
                            Log.i("OrderLogisticsPager", "110119");
                            loading.setVisibility(View.GONE);
                            tv_expresscompay.setText("物流公司:" + "没有发货");
                            tv_expressnumber.setText("物流单号:" + "没有发货");
                            tv_deliverytime.setText("发货时间:" + "没有发货");
                        }
                    }
                    break;
            }
        }
    };
    private LogisticsCompanyInfoModel infoModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present, and "b" must hold JSON with an items list; otherwise the loop
        // below throws.
        companyinfo = bundle.getString("b");
        result = bundle.getString("c");
        Log.i("OrderLogisticsPagers", companyinfo);
        Gson gson = new Gson();
        infoModel = gson.fromJson(companyinfo, LogisticsCompanyInfoModel.class);
        hashMap = new HashMap<String, String>();
        for (int i = 0; i < infoModel.items.size(); i++) {
            hashMap.put(infoModel.items.get(i).value, infoModel.items.get(i).label);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(),
                R.layout.orderlogisticspager, null);
        tv_expresscompay = (TextView) view
                .findViewById(R.id.tv_expresscompay);
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        tv_expressnumber = (TextView) view.findViewById(R.id.tv_expressnumber);
        tv_deliverytime = (TextView) view.findViewById(R.id.tv_deliverytime);
        lv_content = (ListView) view.findViewById(R.id.lv_content);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        //发起网络获取物流的公司、发货时间、物流单号、和物流状态
        getDetailsData(result);
        return view;
    }

    /**
     * The xUtils callbacks run on the main thread, which is why they can set views directly.
     */
    private void getData(String url) {
        // 创建网络获取数据工具类xutils 该工具类支持 同步和异步方式
        HttpUtils hu = new HttpUtils();
        // 发送请求 请求数据
        hu.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("Result", responseInfo.result);
                Gson gson = new Gson();
                ExpressDetails_Model data = gson.fromJson(responseInfo.result, ExpressDetails_Model.class);
                // The progress bar is hidden before the status is checked, so it disappears for
                // both error and normal replies.
                loading.setVisibility(View.GONE);
                // Status "201" or "400" reuses the company label to show the reply's message and
                // leaves the list without an adapter.
                if ("201".equals(data.status) || "400".equals(data.status)) {
                    tv_expresscompay.setText("物流公司:" + data.message);
                    tv_expressnumber.setText("物流单号:单号异常");
                } else {
                    // Only states "3" and "0" have a label; any other state leaves tv_state as the
                    // layout set it.
                    if ("3".equals(data.state)) {
                        tv_state.setText("已签收");
                    } else if ("0".equals(data.state)) {
                        tv_state.setText("已发货");
                    }
                    lv_content.setAdapter(new MyAdapter(data.data));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading.setVisibility(View.GONE);
                Log.i("Result", msg + "ERROR");
            }
        });
    }

    /**
     * If NetUtil.HttpPost throws, no message is sent, so the handler never runs and the progress
     * bar keeps spinning.
     */
    public void getDetailsData(String orderId) {
        String detailsDatamap = "";
        detailsDatamap += "username=" + Config.USERNAME;
        // The form body is username=<USERNAME>&data=<json>, with the JSON built by getJson200.
        detailsDatamap += "&data=" + getJson200(orderId);
        final String finalDetailsDatamap = detailsDatamap;
        new Thread() {
            public void run() {
                try {
                    detailsDataResult = NetUtil.HttpPost(
                            Config.GETORDERDETAILS, finalDetailsDatamap,
                            10012);
                    Log.i("OrderDetails_Activity", detailsDataResult + "##" + finalDetailsDatamap);
                    Message msg = Message.obtain();
                    msg.what = 200;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public String getJson200(String orderId) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // The id is inserted between quotes, so order id 42 yields {"orderId":"42"}.
        sb.append("\"orderId\":\"" + orderId + "\"");
        sb.append("}");
        Log.e("test", "===================" + sb.toString());
        return sb.toString();
    }

    //自定义内部类 适配器
    public class MyAdapter extends BaseAdapter {
        public List<ExpressDetails_Model.ExpressData> data;

        public MyAdapter(List<ExpressDetails_Model.ExpressData> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A reply without a data list gives an empty list instead of a NullPointerException.
            return (data == null) ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not used.
            View view = View.inflate(getActivity(),
                    R.layout.item_orderlogisticspager, null);
            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
            TextView tv_context = (TextView) view.findViewById(R.id.tv_context);
            tv_context.setText(data.get(position).context);
            tv_data.setText(data.get(position).time);
            return view;
        }
    }
}
