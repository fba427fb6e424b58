/*
 * Shows the details of one request as read-only rows in fifteen ApplicationFormView fields.
 * onCreate reads id, taskid and state from the hosting activity's intent extras, and when id and
 * taskid are both non-empty, getDataById posts them on a background thread. That thread stores the
 * raw reply in res and sends message 200 to mHandler. mHandler parses the reply with Gson into a
 * RequestSQDModel and copies its values into the views bound in onCreateView.
 */
package com.brinevo.ibu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.model.RequestSQDModel;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.ApplicationFormView;

/**
 * 请款单的Fragment
 *
 */
public class ApplicationFormFragment extends BaseFragment {
    private ApplicationFormView af1;
    private ApplicationFormView af2;
    private ApplicationFormView af3;
    private ApplicationFormView af4;
    private ApplicationFormView af5;
    private ApplicationFormView af6;
    private ApplicationFormView af7;
    private ApplicationFormView af8;
    private ApplicationFormView af9;
    private ApplicationFormView af10;
    private ApplicationFormView af11;
    private ApplicationFormView af12;
    private ApplicationFormView af13;
    private ApplicationFormView af14;
    private ApplicationFormView af15;
    private String requestId;
    private String taskid;
    private String state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras come from the activity's intent rather than from fragment arguments, so the
        // fragment depends on the activity being launched with them.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            requestId = bundle.getString("id");
            taskid = bundle.getString("taskid");
            state=bundle.getString("state");
        }
        // Both values must be non-null and non-empty; otherwise no request is made and every field
        // keeps its layout content.
        if (requestId != null && !"".equals(requestId) && taskid != null && !"".equals(taskid)) {
            getDataById(taskid,requestId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // handleMessage writes to all fifteen fields directly, so each must be bound here before a
        // reply is copied into them.
        View view = View.inflate(getActivity(), R.layout.fragment_applicationform, null);
        af1=(ApplicationFormView)view.findViewById(R.id.af1);
        af2=(ApplicationFormView)view.findViewById(R.id.af2);
        af3=(ApplicationFormView)view.findViewById(R.id.af3);
        af4=(ApplicationFormView)view.findViewById(R.id.af4);
        af5=(ApplicationFormView)view.findViewById(R.id.af5);
        af6=(ApplicationFormView)view.findViewById(R.id.af6);
        af7=(ApplicationFormView)view.findViewById(R.id.af7);
        af8=(ApplicationFormView)view.findViewById(R.id.af8);
        af9=(ApplicationFormView)view.findViewById(R.id.af9);
        af10=(ApplicationFormView)view.findViewById(R.id.af10);
        af11=(ApplicationFormView)view.findViewById(R.id.af11);
        af12=(ApplicationFormView)view.findViewById(R.id.af12);
        af13=(ApplicationFormView)view.findViewById(R.id.af13);
        af14=(ApplicationFormView)view.findViewById(R.id.af14);
        af15=(ApplicationFormView)view.findViewById(R.id.af15);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * res is written by the request thread and read by mHandler, and map is built before the
     * thread starts and read inside it, so these fields carry the data between the threads.
     */
    private String res;
    private String map;

    public void getDataById(String taskid, String requestId) {
        // The body is form-encoded as username, id and taskid, for example
        // username=u1&id=7&taskid=3, with each value appended as given.
        map = "";
        map += "username=" + Config.USERNAME;
        map += "&id=" + requestId;
        map += "&taskid=" + taskid;
        //开启线程发起Post请求查询审批详情
        try {
            new Thread() {
                public void run() {
                    try {
                        //发起Post请求
                        res = NetUtil.HttpPost(Config.GET_PROJECTCHECK_INFO_URL, map, 10012);
                        // The message only signals completion. The reply itself travels through
                        // res, and 200 is the only code mHandler reacts to.
                        Message msg = Message.obtain();
                        msg.what = 200;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // On an exception no message is sent, so the fields stay as they are and
                        // no toast appears.
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, the handler binds to the looper of the thread that
     * constructs the fragment. handleMessage therefore runs there rather than on the request
     * thread, and it can touch the views.
     */
    private Handler mHandler = new Handler() {

        private RequestSQDModel sqdModel;
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                Gson gson = new Gson();
                sqdModel = gson.fromJson(res, RequestSQDModel.class);
                // Code 100 marks success. Any other code, or no reply (NetUtil returns ""), shows
                // a toast and leaves the fields unchanged.
                if (sqdModel != null && sqdModel.code == 100) {
                    af1.setContent(sqdModel.name);
                    af2.setContent(sqdModel.customername);
                    // Only the first contact, first product and first approval record are shown.
                    // The contact list may be empty; the other two must hold an entry.
                    if (!sqdModel.contact.isEmpty())
                        af3.setContent(sqdModel.contact.get(0).contactname);
                    af4.setContent(sqdModel.money);
                    af5.setContent(sqdModel.describe);
                    af6.setContent(sqdModel.proposer);
                    af7.setContent(sqdModel.applyDate);
                    af8.setContent(sqdModel.productList.get(0).productname);
                    af9.setContent(sqdModel.productList.get(0).productnum);
                    af10.setContent(sqdModel.productList.get(0).productprice);
                    af11.setContent(sqdModel.productList.get(0).totalprice);
                    af12.setContent(sqdModel.productList.get(0).notes);
                    af13.setContent(sqdModel.approveRecord.get(0).approver);
                    af14.setContent(sqdModel.approveRecord.get(0).resOpinion);
                    // Concatenating an empty string turns resTime into the String passed to
                    // setContent.
                    af15.setContent(sqdModel.approveRecord.get(0).resTime+"");
                } else {
                    ToastUtils.show(getActivity(), "数据获取失败", Toast.LENGTH_SHORT);
                }
            }
        }
    };
}
