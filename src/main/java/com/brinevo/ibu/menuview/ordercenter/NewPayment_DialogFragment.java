/*
 * Shows a dialog for recording a payment received on an order, with a date field, an amount and
 * notes. The date starts as today from getYMD and can be replaced through a date-time picker,
 * whose listener writes the formatted choice back into the field. OK requires an amount, then
 * posts username plus the JSON from getJson to the payment-save endpoint on a worker thread and
 * passes 200 or 404 to the handler. On success the handler dismisses and moves the host's pager.
 * On failure it shows the server's tip or a no-connection message and dismisses.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.model.Regist_V3_5_Response_Model;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.LazyViewPager;
import com.brinevo.ibu.view.OrderFormView;
import com.brinevo.ibu.view.OrderFormView2;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * orderId is also kept in the arguments, so a dialog the system recreates (rotation, process
 * restore) through the empty constructor gets it back in onCreate, and ct is then its new host.
 */
@SuppressLint("ValidFragment")
public class NewPayment_DialogFragment extends DialogFragment {

    /**
     * Reply of the last post; set by the worker thread and read again by the handler's failure
     * branch.
     */
    private String requestRes;
    private OrderFormView hksj;
    private OrderFormView2 hkje;
    private EditText et_bz;
    private String orderId;
    public Context ct;

    /**
     * Putting orderId into the arguments is what lets onCreate restore it after re-creation.
     */
    public NewPayment_DialogFragment(String orderId, Context ct) {
        this.orderId = orderId;
        this.ct = ct;
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        setArguments(bundle);
    }

    public NewPayment_DialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so orderId always comes from the arguments and ct is replaced by
        // the current host activity.
        orderId = getArguments().getString("orderId");
        ct = getActivity();
    }

    /**
     * Inflater context, used only for the missing-amount toast.
     */
    private Context ct1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        ct1 = inflater.getContext();
        View view = View.inflate(inflater.getContext(),
                R.layout.newpayment, null);

        hksj = (OrderFormView) view.findViewById(R.id.hksj);
        hkje = (OrderFormView2) view.findViewById(R.id.hkje);
        hkje.setInputType();
        et_bz = (EditText) view.findViewById(R.id.et_bz);
        // Starts with today's date from getYMD.
        hksj.setContent(getYMD());
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        hksj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the current time; listener2 receives the chosen value.
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listener2).setInitialDate(new Date())
                        .build().show();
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

                // Only the amount is required; the date and notes are sent as they stand.
                if (TextUtils.isEmpty(hkje.getContent())) {
                    ToastUtils.show(ct1, "请输入回款金额", Toast.LENGTH_SHORT);
                } else {
                    String maps = "";
                    maps += "username=" + Config.USERNAME;
                    maps += "&data=" + NetUtil.encode(getJson());
                    final String finalMaps = maps;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                requestRes = NetUtil.HttpPost(Config.PAYMENTSAVE, finalMaps, 10012);
                                Log.i("NewPayment_DialogFragment", requestRes+":"+ finalMaps);
                                Message message = Message.obtain();
                                // In this reply model the code is a string, so success means
                                // exactly "100".
                                if (!TextUtils.isEmpty(requestRes) && "100".equals(new Gson().fromJson(requestRes, Regist_V3_5_Response_Model.class).code)) {
                                    message.what = 200;

                                } else {
                                    message.what = 404;
                                }
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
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
            // 200 means the reply code was "100"; 404 covers every other reply.
            switch (msg.what) {
                case 200:
                    // A dialog closed, or recreated with its screen, before the reply is no longer
                    // added and has nothing to dismiss.
                    if (isAdded()) {
                        dismiss();
                    }
                    // The host layout must contain vp_display. After success the pager moves: to
                    // page 1, or to page 0 if it is already on 1. A dialog closed before the reply
                    // has no host any more and leaves the pager as it is.
                    if (getActivity() == null) {
                        break;
                    }
                    LazyViewPager lazyViewPager = (LazyViewPager) getActivity().findViewById(R.id.vp_display);
                    if (lazyViewPager.getCurrentItem() != 1) {
                        lazyViewPager.setCurrentItem(1);
                    } else {
                        lazyViewPager.setCurrentItem(0);
                    }
                    break;
                case 404:
                    Gson gson = new Gson();
                    // Expects requestRes to be JSON carrying a tip field to show. An empty reply
                    // (no connection) shows the network message instead.
                    Regist_V3_5_Response_Model regist_v3_5_response_model = gson.fromJson(requestRes, Regist_V3_5_Response_Model.class);
                    ToastUtils.show(ct, regist_v3_5_response_model == null ? ct.getString(R.string.http_nocon) : regist_v3_5_response_model.tip, Toast.LENGTH_SHORT);
                    if (isAdded()) {
                        dismiss();
                    }
                    break;

            }
        }
    };

    /**
     * Picker dates are zero-padded and end with a space, so month 3 becomes "03 ". The field keeps
     * that text and getJson sends it unchanged.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd ");
    private SlideDateTimeListener listener2 = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            // Replaces the date field with the chosen day; the pattern drops the time part of
            // date.
            hksj.setContent(mFormatter.format(date));
        }

        // Cancelling leaves the current date text unchanged.
        @Override
        public void onDateTimeCancel() {
        }

    };


    /**
     * All four values are written as JSON strings. The date is inserted exactly as shown in its
     * field; the notes are quoted and escaped.
     */
    public String getJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"contractAmount\":\"" + hkje.getContent() + "\",");
        sb.append("\"orderId\":\"" + orderId + "\",");
        sb.append("\"receiptDate\":\"" + hksj.getContent() + "\",");
        sb.append("\"notes\":" + JSONObject.quote(et_bz.getText().toString().trim()));
        sb.append("}");
        Log.e("test", "===================" + sb.toString());
        return sb.toString();
    }


    /**
     * Today's date as year-month-day without zero padding. Calendar.MONTH counts from 0, so 1 is
     * added, and month 3 with day 7 ends in "-3-7" rather than "-03-07".
     */
    public String getYMD() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        return year + "-" + month + "-" + day;

    }
}
