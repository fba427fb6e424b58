/*
 * Shows a dialog for shipping an order that the user cannot cancel. The host passes the
 * logistics-company list as JSON, the order id and the order total, and the user picks a company,
 * enters a tracking number and sets a discounted price. onCreateView parses the company JSON into
 * two parallel lists that feed the spinner, and the spinner listener copies the chosen entry into
 * the selection fields that getJson reads. The OK button builds a form body with getJson, posts it
 * on a worker thread and passes the outcome to the handler as 200 or 404. The handler shows a
 * toast and dismisses, and on success it first notifies the host activity through
 * OnActionListener.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.model.LogisticsCompanyInfoModel;
import com.brinevo.ibu.model.OrderDetailsRequestModel;
import com.brinevo.ibu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppressed because of the argument constructor. The framework re-creates fragments through the
 * empty constructor, so companyInfo, orderId, ct and totalprice are set by the argument
 * constructor and restored from the saved state on re-creation.
 */
@SuppressLint("ValidFragment")
public class NewDelivery_DialogFragment extends DialogFragment {

    /**
     * Raw reply of the last post, written and read only inside the worker thread.
     */
    private String requestRes;
    private EditText wldh;
    private EditText yj;
    private EditText yhj;
    /**
     * companyName and companyPY are filled together, so entries at the same index describe one
     * company and a spinner position picks from both lists.
     */
    public List<String> companyName = new ArrayList<>();
    public List<String> companyPY = new ArrayList<>();
    public String companyInfo;
    public String orderId;
    /**
     * Code and label of the company chosen in the spinner; getJson sends them as logisticsType and
     * logisticsName.
     */
    public String selcetPYId;
    private String selectNAMEID;
    /**
     * Context for toasts; after re-creation onCreate sets it to the new host activity.
     */
    public Context ct;
    /**
     * Order total as text; it prefills both price fields and is the upper limit the
     * discounted-price watcher enforces.
     */
    private String totalprice;

    /**
     * The host activity must implement this: the handler casts getActivity() to it and calls
     * onactioned(2) after a successful shipment.
     */
    public interface OnActionListener {
        void onactioned(int state);
    }


    public NewDelivery_DialogFragment() {

    }

    @SuppressLint("ValidFragment")
    public NewDelivery_DialogFragment(String companyInfo, String orderId, Context ct, String totalprice) {
        this.companyInfo = companyInfo;
        this.orderId = orderId;
        this.ct = ct;
        this.totalprice = totalprice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment rebuilt through the empty constructor arrives here with companyInfo null
        // and a saved bundle; one built with arguments keeps the values it was given.
        if (companyInfo == null && savedInstanceState != null) {
            companyInfo = savedInstanceState.getString("companyInfo");
            orderId = savedInstanceState.getString("orderId");
            totalprice = savedInstanceState.getString("totalprice");
            ct = getActivity();
        }
        // Back presses and outside touches do not close the dialog; only the two buttons and the
        // handler dismiss it.
        setCancelable(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("companyInfo", companyInfo);
        outState.putString("orderId", orderId);
        outState.putString("totalprice", totalprice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        View view = View.inflate(inflater.getContext(),
                R.layout.delivergoods, null);
        Spinner xzwl = (Spinner) view.findViewById(R.id.sp_ddzt);
        wldh = (EditText) view.findViewById(R.id.wldh);
        yj = (EditText) view.findViewById(R.id.yj);
        yj.setText(totalprice);
        yhj = (EditText) view.findViewById(R.id.yhj);
        yhj.setText(totalprice);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        // companyInfo must parse to a model with items; each item's label becomes a spinner entry
        // and its value the code stored at the same index.
        Gson gson = new Gson();
        LogisticsCompanyInfoModel logisticsinfo = gson.fromJson(companyInfo, LogisticsCompanyInfoModel.class);


        for (int i = 0; i < logisticsinfo.items.size(); i++) {
            companyName.add(logisticsinfo.items.get(i).label);
            companyPY.add(logisticsinfo.items.get(i).value);
        }
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<>(
                getActivity(), R.layout.zcy_spinner_item, companyName);
        adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
        xzwl.setAdapter(adapter);

        xzwl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Copies the label and code at the selected position into the fields getJson
                // sends.
                selcetPYId = companyPY.get(position);
                selectNAMEID = companyName.get(position);
                Log.i("NewDelivery_DialogFragment", selcetPYId);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first company in both lists.
                selcetPYId = companyPY.get(0);
                selectNAMEID = companyName.get(0);
            }
        });

        yhj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit is checked against the total. With totalprice "50", typing a third
                // digit to make "500" exceeds 50, so a toast is shown and the last character is
                // removed, giving "50". That setText re-enters this method, and because 50 is not
                // above 50 it stops there.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        Double dd = Double.parseDouble(s.toString());
                        if (dd > Double.parseDouble(totalprice)) {
                            ToastUtils.show(getActivity(), "优惠价不能大于总金额", Toast.LENGTH_SHORT);
                            yhj.setText(s.toString().substring(0,s.toString().length()-1));
                        }
                    } catch (NumberFormatException e) {
                        // Partial input such as "." is not a number yet.
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The price check matches only the exact text "0" after trimming; it is tested
                // first, then the tracking number must be non-empty.
                if (yhj.getText().toString().trim().equals("0")) {
                    ToastUtils.show(ct, "请输入优惠价", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(wldh.getText().toString())) {
                    ToastUtils.show(ct, "请输入物流单号", Toast.LENGTH_SHORT);
                } else {
                    // Form body is username plus the URL-encoded JSON from getJson, read from the
                    // fields at click time.
                    String maps = "";
                    maps += "username=" + Config.USERNAME;
                    maps += "&data=" + NetUtil.encode(getJson());
                    final String finalMaps = maps;
                    // The post runs off the main thread; the outcome goes back through handler
                    // with what 200 or 404, and any exception also yields 404.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                requestRes = NetUtil.HttpPost(Config.ORDER_CRUD, finalMaps, 10012);
                                Message message = Message.obtain();
                                // Only a reply whose parsed code is 100 counts as success.
                                if (!TextUtils.isEmpty(requestRes) && new Gson().fromJson(requestRes, OrderDetailsRequestModel.class).code == 100) {
                                    message.what = 200;

                                } else {
                                    message.what = 404;
                                }
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(404);
                            }
                        }
                    }.start();
                }
            }
        });

        return view;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped, since the
            // success branch casts the host to OnActionListener.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 200:
                    ToastUtils.show(ct, "发货成功", Toast.LENGTH_SHORT);
                    ((OnActionListener)getActivity()).onactioned(2);
                    dismiss();
                    break;
                case 404:
                    ToastUtils.show(getActivity(), "发货失败", Toast.LENGTH_SHORT);
                    dismiss();
                    break;

            }
        }
    };

    /**
     * Builds the request JSON by string concatenation, and every value is written as a JSON
     * string, including the fixed type "10" and the discounted price as typed. The logistics
     * fields come from the spinner selection and the tracking number is trimmed.
     */
    public String getJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"orderId\":\"" + orderId + "\",");
        sb.append("\"type\":\"" + 10 + "\",");
        sb.append("\"favorableCount\":\"" + yhj.getText() + "\",");
        sb.append("\"logisticsName\":\"" + selectNAMEID + "\",");
        sb.append("\"logisticsType\":\"" + selcetPYId + "\",");//物流公司编码
        sb.append("\"logisticsCode\":\"" + wldh.getText().toString().trim() + "\"");//物流单号
        sb.append("}");
        Log.e("test", "===================" + sb.toString());
        return sb.toString();
    }
}
