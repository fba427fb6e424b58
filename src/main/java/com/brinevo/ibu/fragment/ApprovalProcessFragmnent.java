/*
 * Lets a user approve or reject a pending request and choose who handles it next. onCreate reads
 * id, taskid and state from the activity intent, and only when state equals "待审批" does it fetch
 * the request details, so that mHandler can keep proposerid and projectcode from the reply. bt_ok
 * and bt_cancel set flag to 3 or 4 and, once an opinion has been typed, call approvalRequest,
 * which posts the JSON built by getData on a background thread. The rl row opens
 * PartnersChooseActivity, and onActivityResult stores the chosen participants for the next
 * submission. Message codes 200, 300 and 400 route every reply through one handler.
 */
package com.brinevo.ibu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.PartnersChooseActivity;
import com.garratia.ibu.activity.ProjectCheckListActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.model.RequestSQDModel;
import com.brinevo.ibu.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 审批流程的Fragment
 */
public class ApprovalProcessFragmnent extends BaseFragment implements View.OnClickListener {
    private EditText et_sugess;
    private TextView tv_cy;
    private RelativeLayout rl;
    private Button bt_cancel;
    private Button bt_ok;
    private TextView et_cyr;
    private String requestId;
    private String taskid;
    private String proposerid;
    private String projectcode;
    private int flag;
    private String state;

    /**
     * The three lists are parallel: index j in each describes the same participant. They start
     * empty and are replaced wholesale by onActivityResult.
     */
    private ArrayList<String> participantIds = new ArrayList<>();
    private ArrayList<String> participantNames = new ArrayList<>();
    private ArrayList<String> participantPhones = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            requestId = bundle.getString("id");
            taskid = bundle.getString("taskid");
            state=bundle.getString("state");
        }
        // Details are fetched only in the pending state, so for any other state proposerid and
        // projectcode stay null and approvalRequest stops at its null check.
        if (requestId != null && !"".equals(requestId) && taskid != null && !"".equals(taskid) && "待审批".equals(state)) {
            getDataById(taskid, requestId);
        }

    }

    //开启线程发起Post请求查询审批详情

    private void getDataById(String taskid, String requestId) {
        // map is complete before the thread starts. The thread stores the reply in the public res
        // field, which mHandler reads on message 200.
        map = "";
        map += "username=" + Config.USERNAME;
        map += "&id=" + requestId;
        map += "&taskid=" + taskid;
        try {
            new Thread() {
                public void run() {
                    try {
                        //发起Post请求
                        res = NetUtil.HttpPost(Config.GET_PROJECTCHECK_INFO_URL, map, 10012);
                        Message msg = Message.obtain();
                        msg.what = 200;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_approvalprocess, null);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        et_sugess = (EditText) view.findViewById(R.id.et_sugess);
        tv_cy = (TextView) view.findViewById(R.id.tv_cy);
        bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        bt_ok = (Button) view.findViewById(R.id.bt_ok);
        et_cyr = (TextView) view.findViewById(R.id.et_cyr);
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        rl.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl:
                Intent intent = new Intent();
                intent.setClass(getActivity(), PartnersChooseActivity.class);
                Bundle bundle = new Bundle();
                // The current lists go along in the extras with flag projectcheck, and the result
                // comes back to onActivityResult under request code 102.
                bundle.putString("flag", "projectcheck");
                bundle.putStringArrayList("participantIds", participantIds);
                bundle.putStringArrayList("participantNames", participantNames);
                bundle.putStringArrayList("participantPhones", participantPhones);
                intent.putExtras(bundle);
                startActivityForResult(intent, 102);

                break;
            case R.id.bt_ok:
                // flag is stored before the checks and read later by getData as approveFlag; bt_ok
                // uses 3 and bt_cancel uses 4.
                flag = 3;
                if ("待审批".equals(state)) {
                    // The opinion is trimmed before the comparison, so an opinion made only of
                    // whitespace counts as empty.
                    if (!"".equals(et_sugess.getText().toString().trim())) {
                        approvalRequest();
                    } else {
                        Toast.makeText(getActivity(), R.string.inputOpinion, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any state other than the pending one blocks submission here.
                    ToastUtils.show(getActivity(), "本次项目已审批完毕", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.bt_cancel:
                flag = 4;
                if ("待审批".equals(state)) {
                    if (!"".equals(et_sugess.getText().toString().trim())) {
                        approvalRequest();
                    } else {
                        Toast.makeText(getActivity(), R.string.inputOpinion, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.show(getActivity(), "本次项目已审批完毕", Toast.LENGTH_SHORT);
                }
                break;
        }

    }
    private String map;
    /**
     * Posts the user name and the JSON from getData. Message 300 is sent when the reply's code is
     * 100; otherwise 400, also when no reply comes back (NetUtil returns "" on a network error or
     * timeout).
     */
    private void approvalRequest() {
        // Both values come only from a successful detail reply. If that fetch failed or never
        // started, the user sees the same toast text as a failed fetch.
        if (proposerid == null || projectcode == null) {
            ToastUtils.show(getActivity(), "数据获取失败", Toast.LENGTH_SHORT);
            return;
        }
        map = "";
        map = "username=" + Config.USERNAME;
        // The JSON passes through NetUtil.encode before it is appended as the data parameter,
        // while username is appended as given.
        map += "&data=" + NetUtil.encode(getData());
        new Thread() {
            // This local res shadows the fragment's field, so a submission reply never overwrites
            // the detail reply.
            private String res;

            public void run() {
                try {
                    res = NetUtil.HttpPost(Config.GET_UPDATE_PROJECTCHECK_URL, map, 10012);
                    Message msg = Message.obtain();
                    // The empty check short-circuits, so an empty reply goes straight to 400
                    // without being parsed.
                    msg.what = !"".equals(res) && new Gson().fromJson(res, RequestSQDModel.class).code == 100 ? 300 : 400;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Because the catch also sends 400, a parse failure or any other exception
                    // still ends in the failure toast.
                    mHandler.sendEmptyMessage(400);
                }
            }
        }.start();
    }

    /**
     * Builds the approval JSON by hand. Only the opinion goes through MyTools.replaceBlank and
     * stringtoJson. The other values are inserted as they are; approvalRequest calls this only once
     * the details have supplied proposerid and projectcode.
     */
    public String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"id\":\"" + requestId + "\",");
        sb.append("\"taskid\":\"" + taskid + "\",");
        sb.append("\"proposerid\":\"" + proposerid + "\",");
        sb.append("\"projectcode\":\"" + projectcode + "\",");
        sb.append("\"approveFlag\":\"" + flag + "\",");
        sb.append("\"apprOpinion\":\"" + MyTools.stringtoJson(MyTools.replaceBlank(et_sugess.getText().toString())) + "\",");
        sb.append("\"nextHandles\":");
        sb.append("[");
        // With participants A (id 1) and B (id 2) the array becomes
        // [{"id":"1","name":"A"},{"id":"2","name":"B"}], and with none it stays []. A comma
        // follows every entry except the last.
        if (participantIds != null && participantIds.size() > 0) {
            for (int j = 0; j < participantIds.size(); j++) {
                sb.append("{\"id\":\"" + participantIds.get(j) + "\",");
                sb.append("\"name\":\"" + participantNames.get(j) + "\"}");
                if (j != (participantIds.size() - 1)) {
                    sb.append(",");
                }
            }
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    /**
     * The handler runs on the looper of the thread that constructs the fragment, so all three
     * message codes are handled there and may update views or finish the activity.
     */
    private Handler mHandler = new Handler() {
        private RequestSQDModel sqdModel;

        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                Gson gson = new Gson();
                sqdModel = gson.fromJson(res, RequestSQDModel.class);
                if (sqdModel != null && sqdModel.code == 100) {
                    projectcode=sqdModel.projectcode;
                    proposerid=sqdModel.proposerid;
                } else {
                    ToastUtils.show(getActivity(), "数据获取失败", Toast.LENGTH_SHORT);
                }
            } else if (msg.what == 300) {
                // The reply can arrive after the fragment has been detached; getActivity() is then
                // null and nothing is done.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                /**
                 * 返回审批结果并关闭当前页面
                 */
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(getActivity(), ProjectCheckListActivity.class);
                bundle.putString("flag", "success");
                intent.putExtras(bundle);
                // RESULT_OK with flag success is handed to the activity that started this screen
                // before it closes. The ProjectCheckListActivity class set on the intent is not
                // used to start anything here.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (msg.what == 400 && getActivity() != null) {
                ToastUtils.show(getActivity(), "提交失败", Toast.LENGTH_SHORT);
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle;
            // Only request code 102 with RESULT_OK is handled, and the three lists are replaced by
            // whatever the chooser returned.
            switch (requestCode) {
                case 102:
                    bundle = data.getExtras();
                    if (bundle != null) {
                        participantIds = bundle.getStringArrayList("participantIds");
                        ArrayList<String> arrList = participantNames = bundle.getStringArrayList("participantNames");
                        participantPhones = bundle.getStringArrayList("participantPhones");
                        // Each name is followed by a semicolon, so names A and B show as "A;B;";
                        // with no names the text is cleared.
                        String circularizers = "";
                        if (arrList != null && arrList.size() > 0) {
                            for (int i = 0; i < arrList.size(); i++) {
                                circularizers = circularizers + arrList.get(i) + ";";
                            }
                        }
                        et_cyr.setText("");
                        if (circularizers != null && !"".equals(circularizers)) {
                            et_cyr.setText(circularizers);
                        }


                    }
                    break;
            }

        }
    }

    public String res;
}
