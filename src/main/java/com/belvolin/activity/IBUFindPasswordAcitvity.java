/*
 * Runs the first step of password recovery. The user enters a phone number, requests a
 * verification code, types it in and moves on to IBUFindPasswordResetActivity with both values.
 * getPhoneValidCode posts the number as JSON on a worker thread and maps the server's answer, or a
 * network failure, to a code that phoneHandler turns into a toast. myHandler drives the 60-second
 * countdown on the code button, whose label also decides what a click on it does; once the
 * countdown ends, a click opens a bottom popup that can resend the code. resultString carries the
 * server's tip text from the worker thread to the handlers, which clear it after use.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IBUFindPasswordAcitvity extends BaseActivity implements View.OnClickListener {
    public static final int UPDATE_KNOWLEDGE_LIST = 1002;
    private static final int NUMBER_GET_FAILTURE = 1005;

    /**
     * 号码已经存在
     */
    private static final int NUMBER_IS_EXISTS = 1006;
    //更新知识库
    public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
    /**
     * 更新知识库失败
     */
    public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
    /**
     * 企业用户注册成功
     */
    public static final int ENTERPRICE_REGISTER_SUCCESS = 100203;
    /**
     * 企业用户注册失败
     */
    public static final int ENTERPRICE_REGISTER_FAILTURE = 100204;

    public static final int GET_AUTHCODE_SUCCESS = 100204;
    //网络连接失败
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    //http连接超时
    public static final int HTTP_TIMEOUT = 100104;
    public static final int PHONE_REGISTER_SUCCESS = 100207;
    /**
     * 手机号码已经注册
     */
    public static final int PHONE_REGISTER_FAILED = 100208;
    //获取验证码失败
    public static final int GET_AUTHCODE_FAILED = 100205;
    //激活验证码失败
    public static final int VALID_AUTHCODE_FAILED = 100209;
    //激活验证码成功
    public static final int VALID_AUTHCODE_SUCCESS = 100301;

    /**
     * 验证码
     */
    private EditText etAuthCode;
    private Button mButtonBack, btnAuthCode, btnNext;

    /**
     * Written by the request thread from the response's tip field, then read and reset to empty by
     * the failure cases of both handlers. An empty value makes GET_AUTHCODE_FAILED fall back to
     * the generic failure text.
     */
    private String resultString = "";

    private CheckBox mCheckBoxEnterPrise;//企业版
    private EditText mEditTextPhone;//手机号
    private GarratiaProgressDialog pbDialog;
    private RelativeLayout relativeLayout;

    private IBUCustomerMenuAdapter menuAdapter;
    private ArrayList<String> menu = new ArrayList<String>();
    private ListView popListView;
    private PopupWindow popupWindow;
    private Button btnBottom;
    private String mPhoneNumber;
    /**
     * JSON body for the code request. getPhoneValidCode sets it on the calling thread just before
     * starting the worker thread that sends it.
     */
    private String map;

    /**
     * Created with the activity, so it runs on the UI thread and its cases may touch views.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT)
                            .show();
                    resultString = "";
                    break;
                case -3:
                    closeProgressDialog();
                    Toast.makeText(getApplication(),
                            R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    break;

                case ENTERPRICE_REGISTER_FAILTURE:
                    closeProgressDialog();
                    Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT)
                            .show();
                    resultString = "";
                    break;

                // Countdown tick, where obj holds the seconds left. Starting from 60, the label
                // shows 60, then 59 a second later, and so on down to 1. The tick carrying 0 sets
                // the no-code label, about 60 seconds after the start. Each tick schedules the
                // next one, so only the first message has to be sent from outside.
                case 100:
                    //倒计时处理
                    int second = (Integer) msg.obj;
                    if (second > 0) {
                        btnAuthCode.setText("重新获取(" + second + ")秒");
                        Message msgg = myHandler.obtainMessage(100, second - 1);
                        myHandler.sendMessageDelayed(msgg, 1000);
                    } else {
                        btnAuthCode.setText("没有收到验证码?");
                    }
                    break;

                // Does the same as the popup's resend button in onClick: closes the popup,
                // requests a new code and restarts the countdown at 60.
                case 6:
                    //重新获取验证码
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    getPhoneValidCode();
                    Message msgg = myHandler.obtainMessage(100, 60);
                    msgg.sendToTarget();
                    break;

                case 7:
                    //关闭弹出菜单
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;

                case 100101:
                    String authcode = (String) msg.obj;
                    // A non-empty code in obj leaves the screen as it is; a null or empty one
                    // shows the failure text.
                    if (authcode != null && !"".equals(authcode)) {

                    } else {
                        showMyToast(getResources().getString(R.string.failed_to_get_verification_code));
                    }
                    break;

                case 100102:

                    showMyToast(getResources().getString(R.string.failed_to_get_verification_code));

                    break;

                // Sent when the request throws ConnectException.
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(IBUFindPasswordAcitvity.this, R.string.http_nocon,
                            Toast.LENGTH_SHORT).show();

                    break;
                // Sent when the request throws SocketTimeoutException.
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(IBUFindPasswordAcitvity.this,
                            R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    //获取验证码结果Handler
    public Handler phoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PHONE_REGISTER_FAILED:

                    showMyToast("手机号码已经注册");

                    break;

                case -3:
                    closeProgressDialog();
                    Toast.makeText(getApplication(),
                            R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    break;

                case NUMBER_GET_FAILTURE:
                    closeProgressDialog();
                    showMyToast("系统失败");
                    break;

                case NUMBER_IS_EXISTS:
                    closeProgressDialog();
                    showMyToast("帐号已经存在");
                    break;

                // Prefers the server's tip text and falls back to the resource text when the
                // worker thread found none. resultString is then cleared so an old tip cannot show
                // on a later failure.
                case GET_AUTHCODE_FAILED:
                    closeProgressDialog();
                    if (!"".equals(resultString)) {
                        showMyToast(resultString);
                    } else {
                        showMyToast(getResources().getString(R.string.failed_to_get_verification_code));
                    }
                    resultString = "";
                    break;

                case 100101:
                    String authcode = (String) msg.obj;
                    if (authcode != null && !"".equals(authcode)) {

                    } else {
                        showMyToast(getResources().getString(R.string.failed_to_get_verification_code));
                    }
                    break;

                case 100102:

                    showMyToast(getResources().getString(R.string.failed_to_get_verification_code));

                    break;

                // getPhoneValidCode posts this here.
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(IBUFindPasswordAcitvity.this, R.string.http_nocon,
                            Toast.LENGTH_SHORT).show();

                    break;
                // getPhoneValidCode posts this here.
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(IBUFindPasswordAcitvity.this,
                            R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_find_password);

        initView();
        initData();
        // initPopWindow runs after initData. The popup is only reached through clicks, which
        // cannot arrive before onCreate returns.
        initPopWindow();
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks, which would otherwise keep rescheduling themselves and
        // writing to btnAuthCode after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void initView() {
        mButtonBack = (Button) findViewById(R.id.btn_back);
        mCheckBoxEnterPrise = (CheckBox) findViewById(R.id.cb_ibu_find_password_enterprise);
        mEditTextPhone = (EditText) findViewById(R.id.et_ibu_find_password_enterprisephone);
        btnAuthCode = (Button) findViewById(R.id.ibu_find_password_no_authCode);
        btnBottom = (Button) findViewById(R.id.ibu_find_password_btn_bottom);
        relativeLayout = (RelativeLayout) findViewById(R.id.ibu_find_password_bk_rl);
        etAuthCode = (EditText) findViewById(R.id.et_ibu_find_password_authcode);
        btnNext = (Button) findViewById(R.id.btn_ibu_find_password_enterprise_next);
    }

    void initData() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        //获得验证码
        btnAuthCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button's label selects the action. Only the initial label requests a code,
                // and the no-code label shown after the countdown opens the resend popup; while
                // the countdown label is showing, a click does nothing.
                if (btnAuthCode.getText().toString().equalsIgnoreCase("获取验证码")) {
                    String telNumStr = mEditTextPhone.getText().toString().trim();
                    boolean isMobile = ValidateUtils.IsValidMobileNoNew(telNumStr);
                    // Besides passing IsValidMobileNoNew, the trimmed number must be exactly 11
                    // characters long.
                    if (!telNumStr.equals("") && isMobile &&
                            telNumStr.length() == 11) {
                        //如果验证通过的话，就网上获取验证码
                        getPhoneValidCode();
                        // The countdown starts at once, without waiting for the request's result.
                        Message msg = myHandler.obtainMessage(100, 60);
                        msg.sendToTarget();
                    } else {
                        Toast.makeText(IBUFindPasswordAcitvity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else if (btnAuthCode.getText().toString().equalsIgnoreCase("没有收到验证码?")) {
                    // relativeLayout is shown behind the popup and hidden again by the popup's
                    // dismiss listener.
                    relativeLayout.setVisibility(View.VISIBLE);
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
                    }

                }
            }
        });
        //下一步
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The checkbox must be checked before the entries are validated; otherwise only
                // the terms toast is shown.
                if (mCheckBoxEnterPrise.isChecked()) {
                    if (validateInputDataEn() == true) {
                        Intent intent_1 = new Intent();
                        intent_1.setClass(IBUFindPasswordAcitvity.this,
                                IBUFindPasswordResetActivity.class);
                        intent_1.putExtra("phoneNumber", mEditTextPhone
                                .getText().toString().trim());
                        intent_1.putExtra("validCode", etAuthCode.getText()
                                .toString().trim());
                        // The reset screen receives the trimmed phone and code as phoneNumber and
                        // validCode. This screen then closes, so Back does not return to it.
                        startActivity(intent_1);
                        finish();

                    }

                } else {
                    Toast.makeText(IBUFindPasswordAcitvity.this,
                            "请选择已阅读使用条款和隐私政策", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Creates a new dialog on each call and keeps it in pbDialog. closeProgressDialog checks for
     * null and for showing, so the handlers can call it even when no dialog was opened.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Checks the phone first and the code second, showing one toast for the first failure. It
     * returns true only when both pass, and the code is only checked for being non-empty.
     */
    private boolean validateInputDataEn() {
        boolean b = false;
        String telNumStr = mEditTextPhone.getText().toString().trim();
        String randCodeStr = etAuthCode.getText().toString().trim();
        if (ValidateUtils.IsValidMobileNoNew(telNumStr) == false) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else if ("".equals(randCodeStr)) {
            Toast.makeText(this, "请输入在验证码", Toast.LENGTH_SHORT).show();
        } else {
            b = true;
        }
        return b;
    }

    public void showMyToast(String message) {
        // Null or empty messages are ignored, so callers can pass server text without checking it
        // first.
        if (message != null && !"".equals(message)) {
            Toast.makeText(IBUFindPasswordAcitvity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拼装JSON数据
     *
     * @return
     */
    public String getPhoneData() {

        // Builds {"account":"<trimmed phone>"}. JSONObject.quote adds the quotes and escapes the
        // text, so an input of 138"1 becomes "138\"1".
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"account\":" + JSONObject.quote(mEditTextPhone.getText().toString().trim()));
        sb.append("}");
        return sb.toString();

    }

    /**
     * 拼装JSON数据企业版本
     *
     * @return
     */
    public String getPhoneDataE() {

        // Builds the same body as getPhoneData; getPhoneValidCode uses this one.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"account\":" + JSONObject.quote(mEditTextPhone.getText().toString().trim()));
        sb.append("}");
        return sb.toString();

    }

    @Override
    public void onClick(View v) {
        // Handles the popup's two buttons, which initPopWindow wires to this activity.
        switch (v.getId()) {
            case R.id.btn:
                //重新获取验证码
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                getPhoneValidCode();
                Message msgg = myHandler.obtainMessage(100, 60);
                msgg.sendToTarget();
                break;

            case R.id.btnCancel:
                //关闭弹出菜单
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the resend popup once from ibu_customer_menu, relabelling its first button, and both
     * buttons report to onClick. The background drawable together with outside touch lets a tap
     * outside the popup dismiss it. The dismiss listener hides relativeLayout whichever way the
     * popup closes.
     */
    void initPopWindow() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View view = mLayoutInflater.inflate(R.layout.ibu_customer_menu, null);
        Button button = (Button) view.findViewById(R.id.btn);
        button.setText("重新获取验证码");
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        button.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // 设置动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // 设置背景图片
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    //获取验证码
    public void getPhoneValidCode() {
        // map is filled here on the calling thread, so the worker thread reads a finished body.
        map = "";
        map = getPhoneDataE();

        new Thread(new Runnable() {

            @Override
            public void run() {

                String res = "";

                String code = "";

                Message message = new Message();

                try {

                    // The network call runs on this worker thread, and an empty response counts as
                    // a failure.
                    res = NetUtil.NewHttpPost(Config.FIND_PASSWORD_AUTH_CODE,
                            map, "", UPDATE_KNOWLEDGE_LIST);

                    if (!"".equals(res)) {
                        // If the body is not JSON, code stays empty and the result is
                        // GET_AUTHCODE_FAILED. If getObject yields null, the NullPointerException
                        // from getString passes this catch, and the outer catch gives the same
                        // code.
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");

                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());

                        }
                        // Server code 100 gives GET_AUTHCODE_SUCCESS. Code 101 maps to -3, which
                        // shows the parameter error text, and anything else, including an empty
                        // code, is a failure.
                        if ("100".equals(code)) {
                            message.what = GET_AUTHCODE_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else {
                            message.what = GET_AUTHCODE_FAILED;
                        }
                    } else {
                        // 获取验证码失败
                        message.what = GET_AUTHCODE_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());

                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());

                    // 获取验证码失败
                    message.what = GET_AUTHCODE_FAILED;
                }
                // Every path, success or failure, ends with exactly one message to phoneHandler.
                phoneHandler.sendMessage(message);
            }
        }).start();
    }
}
