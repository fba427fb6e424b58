/*
 * Lets the user look up another account by typing it and pressing Enter, or jump to the contacts
 * or card-exchange screens. initView must run before initData, because the listeners are attached
 * to the views that initView finds. Releasing Enter builds a JSON body from the search text, shows
 * a progress dialog and posts the request on a worker thread. The worker parses the reply into the
 * profile fields and sends a message code to myHandler. myHandler closes the dialog and either
 * opens the user detail screen with those fields or shows a toast.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.belvolin.activity.IBUMainContactsActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUMainContactAddActivity extends BaseActivity{
    /** 返回按钮 **/
    private ImageButton mImageButtonBack;
    private LinearLayout mRelativeLatout;
    private LinearLayout mExchangeCardLatout;
    private EditText mEditTextSearch;
    private String map;
    /**
     * Holds the tip text from the last reply; the failure toast shows it and then resets it to
     * empty.
     */
    private String resultString = "";

    private GarratiaProgressDialog pbDialog;
    /**
     * Passed as the last argument of the post call; the other constants are message codes that the
     * worker sends to myHandler.
     */
    private static final int CONTACTSADD_KNOWLEDGE_LIST      = 1002;
    private static final int CONTACTSADD_KNOWLEDGE_SUCCESS    = 100201;
    private static final int CONTACTSADD_KNOWLEDGE_FAILED     = 100202;

    private static final int CONTACTSADD_KNOWLEDGE_NODATA        = 100105;
    private static final int NETWORK_CONNECTION_FAILS            = 100103;
    private static final int HTTP_TIMEOUT                        = 100104;
    //传值参数
    private String mEmpArea = "";
    private String mNickName = "";
    private String mSignature = "";
    private String mPhone = "";
    /**
     * Holds the trimmed search text at the moment Enter was released, and is forwarded as the
     * username extra.
     */
    private String mUserName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_main_contact_add);

        initView();
        initData();
    }

    /**
     * 获取控件
     */
    void initView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_back);
        mRelativeLatout = (LinearLayout) findViewById(R.id.ibu_main_contacts_add);
        mExchangeCardLatout = (LinearLayout) findViewById(R.id.linearLayout_exchange_card);
        mEditTextSearch = (EditText) findViewById(R.id.ibu_main_contacts_et_add);
    }

    /**
     * 注册事件
     */
    void initData() {
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IBUMainContactAddActivity.this.finish();
            }
        });

        mRelativeLatout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IBUMainContactAddActivity.this, IBUMainContactsActivity.class);
                startActivity(intent);
                // Finishing here keeps this screen off the back stack once the user moves on; the
                // card layout below does the same.
                IBUMainContactAddActivity.this.finish();
            }
        });

        mExchangeCardLatout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IBUMainContactAddActivity.this, IBUMainContactCardActivity.class);
                startActivity(intent);
                IBUMainContactAddActivity.this.finish();
            }
        });

        mEditTextSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                // Enter produces both a down and an up event, so matching only the up event sends
                // one query per press; returning true keeps the EditText from handling that Enter
                // itself.
                if (KeyEvent.KEYCODE_ENTER == arg1 && arg2.getAction() == KeyEvent.ACTION_UP) {
                    mUserName = mEditTextSearch.getText().toString().trim();
                    getDetail();//查询点击事件
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * 加载数据
     */
    public void getDetail() {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

        map = "";
        map = getData();

        // The request runs off the UI thread, and its results come back only through myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String jsonStr = NetUtil.NewHttpPost(Config.IBU_GETDETAIL, map, Config.USERNAME, CONTACTSADD_KNOWLEDGE_LIST);

                    // An empty reply skips parsing and is reported as a failure.
                    if (!"".equals(jsonStr)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(jsonStr);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                            mEmpArea = jo.getString("empArea");
                            mNickName = jo.getString("employeeName");
                            mSignature = jo.getString("signature");
                            mPhone = jo.getString("account");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                            if ("100".equals(code)) {
                                code = "";
                            }
                        }

                        if ("100".equals(code)) {
                            message.what = CONTACTSADD_KNOWLEDGE_SUCCESS;
                            // A successful reply without an items array makes getJSONArray throw,
                            // and the outer catch turns that into a failure message.
                            JSONArray ja = jo.getJSONArray("items");
                            for(int i = 0 ; i < ja.length() ; i++) {
                            }
                        } else if ("101".equals(code)) {
                            // Code "101" maps to -3, which myHandler answers with the
                            // get_list_pramater_error toast.
                            message.what = -3;
                        } else if ("105".equals(code)) {
                            message.what = CONTACTSADD_KNOWLEDGE_NODATA;
                        } else {
                            message.what = CONTACTSADD_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = CONTACTSADD_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = CONTACTSADD_KNOWLEDGE_FAILED;
                }

                myHandler.sendMessage(message);
            }

        }).start();
    }

    /**
     * 构造查询参数
     */
    public String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // quote escapes the text, so typing ab"c yields {"viewAccount":"ab\"c"}.
        sb.append("\"viewAccount\":"+JSONObject.quote(mEditTextSearch.getText().toString().trim()));
        sb.append("}");
        return sb.toString();
    }


    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * activity; the dialog and the toasts are handled on that thread.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -3:
                    closeProgressDialog();
                    Toast.makeText(getApplication(), R.string.get_list_pramater_error,Toast.LENGTH_SHORT).show();
                    break;
                case CONTACTSADD_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    Intent intent = new Intent(IBUMainContactAddActivity.this, IBUUserDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("emparea",mEmpArea);
                    bundle.putString("nickname",mNickName);
                    bundle.putString("signature",mSignature);
                    bundle.putString("username",mUserName);
                    bundle.putString("phone",mPhone);
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);// 跳转页面
                    // The detail screen replaces this one instead of stacking on top of it.
                    finish();
                    break;
                case CONTACTSADD_KNOWLEDGE_FAILED:
                    closeProgressDialog();

                    // Shows the tip read from the reply, which stays empty if the reply had no tip
                    // field or never arrived.
                    Toast.makeText(getApplication(), resultString,Toast.LENGTH_SHORT).show();
                    resultString = "";
                    break;
                case CONTACTSADD_KNOWLEDGE_NODATA:
                    closeProgressDialog();
                    // The no-data case ignores the tip and shows a fixed message.
                    Toast.makeText(IBUMainContactAddActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                    resultString = "";
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(IBUMainContactAddActivity.this, R.string.http_nocon,Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(IBUMainContactAddActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage also run after this callback.
            return false;
        }
    });

    /**
     * 加载信息对话框
     */
    protected void showProgressDialog(String title, String message) {
        // Each call builds a new dialog and replaces the reference, so closeProgressDialog only
        // dismisses the latest one.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // The back key can cancel the dialog, but touches outside it cannot.
        pbDialog.setCancelable(true);
    }

    /**
     * 关闭对话框
     */
    protected void closeProgressDialog() {
        // After a back-key cancel the dialog is no longer showing, so this skips it and pbDialog
        // keeps its reference until the next call to showProgressDialog.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }
}
