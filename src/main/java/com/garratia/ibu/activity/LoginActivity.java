/*
 * Drives the login screen: onCreate wires the form, restores the most recently saved account from
 * UserAccount.xml and the private preferences, may skip straight to the main screen, and asks
 * LoginService for a verification code. A login success handled by loginHandler saves the account,
 * binds push delivery, caches the menu and starts a version check on a worker thread whose result
 * goes to mHandler. From there an optional update download runs in DownloadTask, and gotoNext
 * loads cached contacts and pages friends and then workmates from the server through myHandler,
 * merging them into the local database and the shared Config lists before opening the main
 * activity. The parallel users and usersPwd lists, the Config static fields and flags such as
 * canUpdate, url and isCancel are shared between the UI thread and these workers.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belvolin.activity.IBUFindPasswordAcitvity;
import com.belvolin.activity.IBUMainActivity;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.PhoneInfoUtil;
import com.garratia.ibu.common.util.ReadFiles;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.service.LoginService;
import com.garratia.ibu.view.AuthCodeView;
import com.garratia.ibu.view.LoadingView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.TextProgressDialog;
import com.brinevo.ibu.login_Register.Register_V3_1_Activity;
import com.brinevo.ibu.utils.ActivityStartUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    public static final int BIND_CODE = 1002;
    public static final int DONE_DOWNLOAD = 2012;
    public static final int DOWNLOAD_FAIL = 2010;
    public static final int GET_SYSTEM_HELP = 1005;
    public static final int GET_SYSTEM_HELP_FAIL = 1004;
    public static final int GET_SYSTEM_HELP_SUCCESS = 1003;
    public static final int GET_SYSTEM_UPDATE_INFO = 1000;
    public static final int GET_SYSTEM_UPDATE_INFO_FAILED = 1002;
    public static final int GET_SYSTEM_UPDATE_INFO_SUCCESS = 1001;
    /**
     * HTTP_TIMEOUT and NETWORK_CONNECTION_FAILS are posted both by checkVersion to mHandler and by
     * the contact downloads to myHandler; each handler gives them its own meaning, so after the
     * version check login continues to gotoNext, while during the contact download it stops on the
     * login screen with a toast.
     */
    public static final int HTTP_TIMEOUT = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100101;
    public static final int NOT_FIND_FILE = 1010;
    public static final int NOT_FIND_SDCARD = 1011;
    public static final int SDCARD_NOT_FREE = 1012;

    /**
     * Set to the activity in initData so other code can reach the current login screen through the
     * class.
     */
    public static LoginActivity instance = null;
    public EditText nameTextEdit, passwordTextEdit;
    public AuthCodeView authCodeView;
    public EditText authCodeTextEdit;
    private TextView changeCodeTextView;
    private ProgressBar progressBar;
    public CheckBox remeberUserNameCheckBox;
    private TextView registertextview;
    public Button loginButton, registerBtn;
    /**
     * Built in onCreate with this activity; loginHandler handles the LoginService result codes.
     */
    public LoginService loginService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 去除TitleBar
        setContentView(R.layout.ibu_login);
        loginService = new LoginService(this);

        initView();

        // autologin and editor must exist before initData, which reads hasAutoLoad and may write
        // it; initView's login button only uses editor later, on a click.
        autologin = getSharedPreferences("autologin", MODE_PRIVATE);
        editor = autologin.edit();

        // initData runs after initView because it writes into the name, password and code fields
        // that initView looked up.
        initData();

        // autoLoad reads the fields initData filled; with both non-empty on a non-first run it
        // opens the main screen and finishes this activity.
        autoLoad();

        // The first verification code is requested here and later ones from the change-code link;
        // loginHandler's GET_AUTH_CODE cases then show or hide the code image.
        loginService.requestAuthCode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent); //must store the new intent unless getIntent() will return the old one
    }

    private void initView() {
        //默认图片
        ImageView iv = (ImageView) findViewById(R.id.imageView2);
        iv.setImageBitmap(ReadFiles.readBitMap(this, R.drawable.logo2));
        nameTextEdit = (EditText) findViewById(R.id.userName);
        nameTextEdit.setSingleLine();
        // setFilters replaces any filters from the layout; names are capped at 16 characters, the
        // same cap as the password.
        nameTextEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        nameTextEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Tapping the name field forces the soft keyboard open, first by toggling it and
                // then by showing it for this field with SHOW_FORCED.
                InputMethodManager m = (InputMethodManager) nameTextEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                m.showSoftInput(nameTextEdit, InputMethodManager.SHOW_FORCED);
            }
        });
        passwordTextEdit = (EditText) findViewById(R.id.password);
        passwordTextEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        authCodeView = (AuthCodeView) findViewById(R.id.authCodeView);
        authCodeTextEdit = (EditText) findViewById(R.id.authCodeEditText);
        authCodeTextEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // The verification code field accepts at most 4 characters and asks the keyboard for
        // capitals.
        authCodeTextEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        remeberUserNameCheckBox = (CheckBox) findViewById(R.id.remeberUserName);

        registertextview = (TextView) findViewById(R.id.registertextview);

        //注册按钮事件
        registertextview
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Config.ISNEWVERSION picks the registration screen: 1 clears
                        // Config.USERNAME and opens Register_V3_1_Activity, 0 opens
                        // RegisterMainActivity, and any other value leaves the tap without effect.
                        if (Config.ISNEWVERSION == 1) {
                            Config.USERNAME = "";
                            Log.i("TAG", "IBU");
                            ActivityStartUtils.jump(LoginActivity.this, Register_V3_1_Activity.class);
                        } else if (Config.ISNEWVERSION == 0) {
                            Log.i("TAG", "NOIBU");
                            ActivityStartUtils.jump(LoginActivity.this, RegisterMainActivity.class);
                        }
                    }
                });

        progressBar = (ProgressBar) findViewById(R.id.waitingCodeBar);
        changeCodeTextView = (TextView) findViewById(R.id.changeCodeTextView);
        changeCodeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The waiting bar stays visible until loginHandler receives the new code or a
                // failure and hides it again.
                progressBar.setVisibility(View.VISIBLE);
                loginService.requestAuthCode();
            }
        });
        // 登录按钮点击监听
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden for each of the three fields before the login request is
                // started.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(authCodeTextEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(nameTextEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordTextEdit.getWindowToken(), 0);
                // isSync in ibu_shared is false for a manual login and true when autoLoad bypasses
                // the form.
                setIsMainSync(false);
                loginService.login();

                // hasAutoLoad true lets the next onCreate pre-fill the saved name and password; a
                // logout extra sets it false. commit writes synchronously, so the flag is on disk
                // when this returns.
                editor.putBoolean("hasAutoLoad", true).commit();

                //是否为第一次登陆
                if (getIsFirst())
                    setIsFirst(false);
            }
        });
        moreUser = (RelativeLayout) findViewById(R.id.moreUser);
        morePwd = (RelativeLayout) findViewById(R.id.morePwd);
        moreUserPwd = findViewById(R.id.moreUserPwd);
        moreUserImg = findViewById(R.id.moreUserImg);

        //获取本地保存的用户名
        moreUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the drop-down of saved user names under the name field.
                initPopWindow();
            }
        });

        //找回密码
        findpassword = (Button) findViewById(R.id.btn_login_get_password);

        findpassword.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Config.USERNAME is cleared before the password-recovery screen opens, and the
                // login screen finishes instead of staying in the back stack.
                Config.USERNAME = "";
                ActivityStartUtils.jump(LoginActivity.this, IBUFindPasswordAcitvity.class);
                LoginActivity.this.finish();
            }
        });

        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        ivLoginWait = (ImageView) findViewById(R.id.iv_login_wait);
        // ivLoginWait and llLogin are swapped by showWaiting and failtureWaiting, so the welcome
        // image replaces the form while waiting and the form comes back on failure.
        ivLoginWait.setImageBitmap(ReadFiles.readBitMap(this, R.drawable.welcome));
    }

    private LinearLayout llLogin;
    private ImageView ivLoginWait;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private SharedPreferences autologin;
    /**
     * Number of completed logins read from the count preferences; this class only ever raises it
     * from 0 to 1, after the first successful login.
     */
    private int count;
    private Button findpassword;

    private void initData() {
        UserUtil.setOpenfireLoginState(this, 0);
        //是否为第一次登陆
        preferences = getSharedPreferences("count", MODE_PRIVATE);
        // Missing key reads as 0, so a fresh install counts as no completed login.
        count = preferences.getInt("count", 0);

        // 加入集合
        ExitApplication.getInstance().addActivity(this);

        //手机唯一标识
        Config.IMEI = PhoneInfoUtil.getIMEI(this);

        // From here on the activity is also listed with ExitApplication, and onDestroy removes it
        // again.
        instance = this;

        //获取本地保存的配置文件中的用户名和密码
        String name = getRemeberUserName();
        // This call and the one above also replace the users and usersPwd lists that
        // remeberUserName and the drop-downs work on, so they must run before any login result
        // arrives.
        String pwd = getRemeberUserPwd();

        // On the first launch getRemeberUserName returns this fixed number. Clearing it keeps both
        // name and password out of the form: with isFirst true, name becomes empty, the branch
        // below is skipped, and the password field stays empty even though getRemeberUserPwd
        // returned its fixed value.
        if (name.equals("18888888888")) {
            name = "";
        }

        //设置显示用户名和密码
        if (name != null && !"".equals(name)) {
            // hasAutoLoad defaults to true, so a fresh install with saved data pre-fills both
            // fields; after a logout it is false and both fields are emptied.
            if (autologin.getBoolean("hasAutoLoad", true)) {
                nameTextEdit.setText(name);
                passwordTextEdit.setText(pwd);
                remeberUserNameCheckBox.setChecked(true);
            } else {
                nameTextEdit.setText("");
                passwordTextEdit.setText("");
            }
        }
        // With a name already shown the cursor goes straight to the password field.
        if (nameTextEdit.getText().toString().trim() != null &&
                !nameTextEdit.getText().toString().trim().equals("")) {
            passwordTextEdit.requestFocus();
        }

        // Extras: logout (boolean) clears the whole form and hasAutoLoad; type 1 clears only the
        // password; type 2 fills the name from userName and clears the password.
        Bundle bundle = getIntent().getExtras();
        int type = 0;
        if (bundle != null) {
            logout = bundle.getBoolean("logout");
            type = bundle.getInt("type", 0);
        }

        //退出时带过来的标记
        if (logout) {
            // The logout extra wins over the remembered values written above because it runs after
            // them.
            nameTextEdit.setText("");
            passwordTextEdit.setText("");
            authCodeTextEdit.setText("");
            remeberUserNameCheckBox.setChecked(false);
            editor.putBoolean("hasAutoLoad", false).commit();
        }

        // type stays 0 when there are no extras, so bundle is non-null whenever the type 2 branch
        // reads userName.
        if (type == 1) {
            passwordTextEdit.setText("");
        } else if (type == 2) {
            String username = bundle.getString("userName");
            if (username == null) {
                username = "";
            }
            nameTextEdit.setText(username);
            passwordTextEdit.setText("");
        }

        // Applied after every branch, so the remember box ends checked even after a logout cleared
        // it; remeberUserName then runs on the next successful login unless the user unticks it.
        remeberUserNameCheckBox.setChecked(true);
    }

    /**
     * The msg argument is not used; the call only replaces the form with the waiting image.
     */
    public void showLoadingView(int msg) {
        showWaiting();
    }

    protected String getChannelidStr() {
        return null;
    }

    /**
     * Dismisses mProgressDialog if it is showing, then brings back the form; the login failure
     * paths in loginHandler and myHandler and a failed version check call this.
     */
    public void closeLoadingView() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        failtureWaiting();
    }

    /**
     * Reads UserAccount.xml through FileUtil, keeps the parsed list in users and returns its last
     * entry, which is the most recently saved name because remeberUserName appends. Example: users
     * [alice, bob] gives bob, and an empty or null list gives an empty string. On the first launch
     * the fixed number is returned instead, but users is still replaced.
     */
    public String getRemeberUserName() {
        String username = "";
        String xml = FileUtil.getXml("UserAccount.xml");

        users = UserUtil.analysisUserData(xml);
        if (users != null && users.size() > 0) {
            username = users.get(users.size() - 1);
        }
        if (getIsFirst())
            username = "18888888888";
        return username;
    }

    /**
     * Same scheme for passwords, read from the UserPwd key of ibu_shared with an empty default.
     * remeberUserName removes and appends in both lists together, so the last password pairs with
     * the last name. On the first launch the fixed value is returned instead.
     */
    public String getRemeberUserPwd() {
        String userpwd = "";
        String xml = getSharedPreferences("ibu_shared", MODE_PRIVATE).getString("UserPwd", "");
        usersPwd = UserUtil.analysisUserData(xml);
        if (usersPwd != null && usersPwd.size() > 0) {
            userpwd = usersPwd.get(usersPwd.size() - 1);
        }
        if (getIsFirst())
            userpwd = "123456";
        return userpwd;
    }

    /**
     * 记录用户名和密码
     */
    public void remeberUserName() {

        // Moves the account that just logged in to the end of both lists and rewrites both stores.
        // Example: users [a, b, c] and passwords [pa, pb, pc]; logging in as a with x removes
        // index 0 from both, then appends, giving [b, c, a] and [pb, pc, x]. A new name is just
        // appended.
        String username = nameTextEdit.getText().toString().trim();
        String pwd = passwordTextEdit.getText().toString().trim();

        boolean hasSaved = false;
        // 取出当前的users，做判断，首先判断当前用户名是否存在

        if (users.size() > 0) {
            // Only the first matching index is removed before the loop breaks, so one earlier copy
            // of the name is dropped per login.
            for (int i = 0; i < users.size(); i++) {
                if (username.equals(users.get(i))) {
                    users.remove(i);
                    // 密码列表可能比用户名列表短（如旧版本存于存储卡的密码未带过来）
                    if (i < usersPwd.size()) {
                        usersPwd.remove(i);
                    }
                    hasSaved = false;
                    break;
                }
                hasSaved = false;
            }
        }
        if (!hasSaved) {
            // Appending at size() puts both entries at the end, where getRemeberUserName and
            // getRemeberUserPwd read them on the next launch.
            users.add(users.size(), username);
            usersPwd.add(usersPwd.size(), pwd);
        }

        // 将当前用户名保存到Xml文档
        saveXml();
        savePwdXml();

    }

    /**
     * 将用户名保存到xml
     */
    public void saveXml() {

        // Rebuilds UserAccount.xml from users on every call, one user element per name in list
        // order, so the last element is the name offered next launch.
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<ibu>");
        for (int i = 0; i < users.size(); i++) {
            sb.append("<user>" + users.get(i) + "</user>");
        }
        sb.append("</ibu>");

        FileUtil.saveXml("UserAccount.xml", sb.toString()); // 保存xml文件

    }

    /**
     * 将密码保存到本应用私有的配置（不写入存储卡）
     */
    public void savePwdXml() {

        // Serialises usersPwd with the same markup as saveXml and stores it under UserPwd in the
        // private ibu_shared preferences.
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<ibu>");
        for (int i = 0; i < usersPwd.size(); i++) {
            // Each password goes through TextUtils.htmlEncode, so characters such as less-than or
            // ampersand keep the markup parseable when it is read back.
            sb.append("<user>" + TextUtils.htmlEncode(usersPwd.get(i)) + "</user>");
        }
        sb.append("</ibu>");
        getSharedPreferences("ibu_shared", MODE_PRIVATE).edit().putString("UserPwd", sb.toString()).commit();
        // Any UserPwd.xml left under Config.IBU_CONFIGPATH is deleted after the preferences
        // commit, so passwords are kept in the preferences rather than that file.
        FileUtil.deleteFile(Config.IBU_CONFIGPATH + "UserPwd.xml");
    }

    /**
     * Null and empty messages are ignored, so callers can pass a resource string or server tip
     * without checking it first.
     */
    public void showMyToast(String message) {
        if (message != null && !"".equals(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the login result object, which must be a String because of the cast, under menu in
     * ibu_shared. The commit result tells loginHandler whether the write succeeded; false only
     * triggers a toast, and the version check still runs.
     */
    public boolean cacheMenu(Object obj) {
        SharedPreferences share = getSharedPreferences("ibu_shared", MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove("menu");
        edit.putString("menu", (String) obj);
        Log.d("post", "菜单数据:" + (String) obj);
        return edit.commit();
    }

    protected void onPause() {
        super.onPause();
    }

    private boolean logout = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the screen directly: returning true consumes the key, an exit
        // confirmation is shown, and BaseApplication's login marker is cleared at once, even if
        // the user then cancels.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogShow(this);
            BaseApplication.setIslogin("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void dialogShow(Context context) {

        // OK stops the XMPP service and then calls ExitApplication.exit; cancel only closes the
        // dialog.
        new AlertDialog.Builder(context).setTitle(R.string.exit)
                .setMessage(R.string.confirm_exit).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        XMPPService xmppservice = XMPPService.getInstance(LoginActivity.this);
                        xmppservice.stopService();

                        ExitApplication.getInstance().exit();
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (authCodeView != null && authCodeView.b != null
                && !authCodeView.b.isRecycled()) {
            authCodeView.b.recycle();
        }
        // Dropping these references lets the popup, adapters and lists be collected together with
        // the activity.
        moreUserImg = null;
        moreUserPwd = null;
        popupWindow = null;
        listView = null;
        users = null;
        usersPwd = null;
        userAdapter = null;
        userPwdAdapter = null;
        mProgressDialog = null;

        // Undoes the addActivity call made in initData.
        ExitApplication.getInstance().removeActivity(this);
    }

    private RelativeLayout moreUser = null;
    private RelativeLayout morePwd = null;
    private View moreUserImg = null;
    private View moreUserPwd = null;
    private PopupWindow popupWindow = null;
    private ListView listView = null;
    /**
     * users and usersPwd are parallel lists of names and passwords; the two getRemeberUser methods
     * replace these initial empty lists during onCreate, and the adapters are built on the lists
     * themselves, so deletes through the listeners show after notifyDataSetChanged without
     * copying.
     */
    private ArrayList<String> users = new ArrayList<String>();
    private ArrayList<String> usersPwd = new ArrayList<String>();
    private UserAdapter userAdapter = null;
    private UserPwdAdapter userPwdAdapter = null;

    /**
     * Builds a new popup on every tap, as wide as the name field and dropped 10 pixels below it,
     * with the adapter bound straight to users. Focusable and outside-touchable with a background
     * drawable, it closes on a tap outside, and its dismiss listener turns the arrow back from up
     * to down.
     */
    @SuppressWarnings("deprecation")
    private void initPopWindow() {
        moreUserImg.setBackgroundResource(R.drawable.up);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_user_list, null);
        popupWindow = new PopupWindow(findViewById(R.id.userName), nameTextEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                moreUserImg.setBackgroundResource(R.drawable.down);
            }
        });
        popupWindow.showAsDropDown(nameTextEdit, 0, 10);

        listView = (ListView) contentView.findViewById(R.id.userlistview);
        userAdapter = new UserAdapter(this, R.layout.layout_user_list_item, users);
        listView.setAdapter(userAdapter);
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
    }

    /**
     * Same construction as initPopWindow, but lists usersPwd through UserPwdAdapter and toggles
     * the moreUserPwd arrow; it also anchors under the name field and reuses the shared
     * popupWindow and listView fields.
     */
    @SuppressWarnings("deprecation")
    private void initPwdPopWindow() {
        moreUserPwd.setBackgroundResource(R.drawable.up);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_user_list, null);
        popupWindow = new PopupWindow(findViewById(R.id.userName), nameTextEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                moreUserPwd.setBackgroundResource(R.drawable.down);
            }
        });
        popupWindow.showAsDropDown(nameTextEdit, 0, 10);

        listView = (ListView) contentView.findViewById(R.id.userlistview);
        userPwdAdapter = new UserPwdAdapter(this, R.layout.layout_user_list_item, usersPwd);
        listView.setAdapter(userPwdAdapter);
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
    }

    /**
     * Renders each saved name with a delete icon; both views get a fresh UserOnClickListener
     * carrying the row position and name, and the listener decides by view id whether to select or
     * delete.
     */
    public class UserAdapter extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> items;
        private String item;
        private ViewHolder viewHolder;
        private int textViewId;

        public UserAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }

        /**
         * Holder reuse: a recycled row keeps its ViewHolder in the tag, so inflation happens only
         * for new rows. item and viewHolder live in fields but are overwritten on every call, so
         * they only ever hold the row being bound.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            item = items.get(position);
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(textViewId, null);
                viewHolder.username = (TextView) itemView.findViewById(R.id.usernameText);
                viewHolder.deleteUser = (ImageView) itemView.findViewById(R.id.deleteUser);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            viewHolder.username.setText(item);

            viewHolder.username.setOnClickListener(new UserOnClickListener(position, item));
            viewHolder.deleteUser.setOnClickListener(new UserOnClickListener(position, item));
            return itemView;
        }

        class ViewHolder {
            TextView username;
            ImageView deleteUser;
        }
    }

    /**
     * Mirror of UserAdapter for usersPwd, reusing the same row layout and view ids, so a password
     * is shown in the usernameText view.
     */
    public class UserPwdAdapter extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> items;
        private String item;
        private ViewHolder viewHolder;
        private int textViewId;

        public UserPwdAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            item = items.get(position);
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(textViewId, null);
                viewHolder.pwd = (TextView) itemView.findViewById(R.id.usernameText);
                viewHolder.deleteUserPwd = (ImageView) itemView.findViewById(R.id.deleteUser);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            viewHolder.pwd.setText(item);

            viewHolder.pwd.setOnClickListener(new UserPwdOnClickListener(position, item));
            viewHolder.deleteUserPwd.setOnClickListener(new UserPwdOnClickListener(position, item));
            return itemView;
        }

        class ViewHolder {
            TextView pwd;
            ImageView deleteUserPwd;
        }
    }

    /**
     * Holds the row position and name captured when the row was bound; after a delete,
     * notifyDataSetChanged rebinds the rows so each gets a new listener with its current position.
     */
    public class UserOnClickListener implements View.OnClickListener {

        private int position;

        private String userName;

        public UserOnClickListener(int position, String userName) {
            this.position = position;
            this.userName = userName;
        }

        /**
         * Tapping the name copies it into the name field and closes the popup; tapping the delete
         * icon removes that entry and its password, then closes the popup when nothing is left or
         * refreshes the list. The change is only in memory until saveXml and savePwdXml run.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.usernameText:
                    // 设置选中用户名
                    nameTextEdit.setText(userName);
                    popupWindow.dismiss();
                    break;
                case R.id.deleteUser:
                    // 注意remove的值，避免角标越界
                    users.remove(users.get(position));
                    // remove(Object) above drops the first equal name; the password is dropped by
                    // index only when the password list reaches that far.
                    if (position < usersPwd.size()) {
                        usersPwd.remove(position);
                    }
                    if (users.size() == 0) {
                        popupWindow.dismiss();
                    } else {
                        userAdapter.notifyDataSetChanged();
                        listView.postInvalidate();
                    }
                    break;
            }
        }
    }

    /**
     * Password counterpart of UserOnClickListener: selecting fills the password field, deleting
     * removes the entry from usersPwd only and leaves users untouched.
     */
    public class UserPwdOnClickListener implements View.OnClickListener {

        private int position;

        private String pwd;

        public UserPwdOnClickListener(int position, String pwd) {
            this.position = position;
            this.pwd = pwd;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.usernameText:
                    // 设置选中密码
                    passwordTextEdit.setText(pwd);
                    popupWindow.dismiss();
                    break;
                case R.id.deleteUser:
                    // 注意remove的值，避免角标越界
                    usersPwd.remove(usersPwd.get(position));
                    if (usersPwd.size() == 0) {
                        popupWindow.dismiss();
                    } else {
                        userPwdAdapter.notifyDataSetChanged();
                        listView.postInvalidate();
                    }
                    break;
            }
        }
    }

    /**
     * On a non-first run with both fields filled, the form is bypassed: isSync is set true,
     * Config.USERNAME takes the trimmed name and the main activity replaces this one without a
     * login request from here. On the first run the UserAccount.xml and UserPwd.xml files under
     * Config.IBU_CONFIGPATH are removed and isFirst is cleared, so the next launch reads saved
     * data instead of the fixed first-run values.
     */
    private void autoLoad() {
        if (!getIsFirst()) {

            if (passwordTextEdit.getText().toString().length() > 0 &&
                    nameTextEdit.getText().toString().length() > 0) {
                setIsMainSync(true);
                Config.USERNAME = nameTextEdit.getText().toString().trim();
                Intent loginIntent = new Intent(LoginActivity.this, IBUMainActivity.class);
                startActivity(loginIntent);
                finish();
            }

        } else {
            if (FileUtil.fileExist(Config.IBU_CONFIGPATH + "UserAccount.xml")){
                FileUtil.deleteFile(Config.IBU_CONFIGPATH + "UserAccount.xml");
            }
            if (FileUtil.fileExist(Config.IBU_CONFIGPATH + "UserPwd.xml")){
                FileUtil.deleteFile(Config.IBU_CONFIGPATH + "UserPwd.xml");
            }
            setIsFirst(false);
        }
    }

    /**
     * isFirst reads as true while ibu_shared has no such key, as on a fresh install, until
     * autoLoad or a login click writes false.
     */
    private boolean getIsFirst() {
        SharedPreferences sp = this.getSharedPreferences("ibu_shared",
                MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("isFirst",
                true);
        return isFirst;
    }

    /**
     * Writes with commit, so the value is on disk before the method returns.
     */
    private void setIsFirst(boolean isFirst) {
        SharedPreferences sp = this.getSharedPreferences("ibu_shared",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst",
                isFirst);
        editor.commit();
    }

    /**
     * isSync is written in this class as false before a manual login and as true before autoLoad
     * bypasses the form.
     */
    private void setIsMainSync(boolean isSync) {
        SharedPreferences sp = this.getSharedPreferences("ibu_shared",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSync",
                isSync);
        editor.commit();
    }

    /**
     * Created on the UI thread with the no-argument constructor, so messages posted by
     * checkVersion and DownloadTask are handled on the main thread, where dialogs can be shown.
     * Each case shows an update or download dialog, shows a toast, or continues login through
     * gotoNext.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GET_SYSTEM_UPDATE_INFO_SUCCESS:

                    // canUpdate was set by checkVersion's worker before it posted; true shows the
                    // update prompt, false goes straight on to the contact download.
                    if (canUpdate) {
                        // showDialog builds the dialog through onCreateDialog the first time an id
                        // is used and reuses that instance afterwards.
                        showDialog(SHOW_UPDATE_DIALOG);
                    } else {
                        gotoNext();
                    }
                    break;
                case GET_SYSTEM_UPDATE_INFO_FAILED:

                    // A failed version check is not fatal: the form comes back and contact loading
                    // still starts.
                    closeLoadingView();
                    gotoNext();
                    break;
                case GET_SYSTEM_HELP_SUCCESS:
                    Toast.makeText(getApplicationContext(), "请耐心等待，我方售前支持工程师会尽快与您联系！", Toast.LENGTH_SHORT).show();
                    break;
                case GET_SYSTEM_HELP_FAIL:
                    Toast.makeText(getApplicationContext(), "抱歉，请重新获取支持！", Toast.LENGTH_SHORT).show();
                    break;

                case DOWNLOAD_FAIL:
                    // The download progress dialog is closed before the retry prompt is shown in
                    // its place.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showDialog(SHOW_DOWNLOAD_FAIL_DIALOG);
                    break;

                case DONE_DOWNLOAD:
                    // isCancel is left true after a finished download; the update and retry
                    // buttons set it back to false when they start a new one.
                    progressDialog.cancel();
                    showDialog(SHOW_DOWNLOAD_DONE_DIALOG);
                    isCancel = true;
                    break;

                case NETWORK_CONNECTION_FAILS:
                    // Timeout and connection errors from the version check close pbDialog and
                    // still continue to gotoNext.
                    closeProgressDialog();
                    gotoNext();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    gotoNext();

                    break;

                case NOT_FIND_FILE:
                    Toast.makeText(getApplicationContext(), "安装文件不存在", Toast.LENGTH_SHORT).show();
                    break;

                case NOT_FIND_SDCARD:
                    // SD-card problems found by DownloadTask end with the progress dialog closed
                    // and a toast; no retry dialog is shown and gotoNext is not called from here.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "未检测到内存卡，无法下载新版本", Toast.LENGTH_SHORT).show();
                    break;

                case SDCARD_NOT_FREE:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "存储卡已满，请整理存储空间", Toast.LENGTH_SHORT).show();
                    break;

            }
            super.handleMessage(msg);

        }

    };

    /**
     * Download address, set by checkVersion's worker when an update is offered and read by the
     * update and retry dialogs.
     */
    private String url = "";
    private boolean isCancel;// 是否取消下载新版本
    /**
     * Written by checkVersion's worker before it posts GET_SYSTEM_UPDATE_INFO_SUCCESS; mHandler
     * reads it to choose between the update prompt and gotoNext.
     */
    private boolean canUpdate = false;
    /**
     * Handles the LoginService result codes plus code 505. A success runs the post-login chain in
     * order: push alias, push binding thread, remembered account, cached menu, then checkVersion;
     * each login failure restores the form with a toast.
     */
    public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 505:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.login_limitation));
                    closeLoadingView();
                    break;
                case LoginService.LOGIN_SUCCESS_CODE:
                    // 登录成功
                    LoadingView.getInstance(LoginActivity.this).closeLoadingView();

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    }).start();

                    // JPush极光推送
                    TagAliasCallback mAliasCallback = new TagAliasCallback() {

                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                            switch (code) {
                                default:
                                    break;
                            }
                        }
                    };

                    // The JPush alias is the device IMEI with no tags; the callback does nothing
                    // with its result code, so a failed alias is not retried.
                    JPushInterface.setAliasAndTags(LoginActivity.this.getApplicationContext(), PhoneInfoUtil.getIMEI(LoginActivity.this), null, mAliasCallback);

                    new Thread(new Runnable() {
                        public void run() {

                            // Builds the binding request: form field username from Config.USERNAME
                            // and a data field holding JSON with an empty userid, the IMEI as
                            // channelid and a fixed devicetype. Example body:
                            // username=u1&data={"userid":"","channelid":"<imei>","devicetype":"3"}.
                            StringBuffer sb = new StringBuffer();
                            sb.append("{");
                            sb.append("\"userid\":" + "\"\",");
                            sb.append("\"channelid\":" + "\"" + PhoneInfoUtil.getIMEI(LoginActivity.this) + "\",");
                            sb.append("\"devicetype\":" + "\"3\"");
                            sb.append("}");

                            String map = "";
                            map += "username=" + Config.USERNAME;
                            map += "&data=" + sb.toString();

                            // Errors here are only printed; the login chain below runs on without
                            // waiting for this thread.
                            try {
                                String res = NetUtil.HttpPost(Config.BINDPUSH_URL, map, 10002);

                                Log.i("dataa", "res:" + res);

                                if (!"".equals(res)) {
                                    try {
                                        JSONObject jo = JsonUtils.getObject(res);
                                        jo.getString("code");
                                    } catch (JSONException e) {
                                        System.out.println("" + e.getMessage());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Only a checked box saves the account, which also moves it to the end of the
                    // saved lists.
                    if (remeberUserNameCheckBox.isChecked()) {
                        remeberUserName();
                    }
                    // msg.obj is stored as the menu; a first-ever success also raises count from 0
                    // to 1 in the count preferences. Both branches use the same fade transition.
                    if (cacheMenu(msg.obj)) {

                        if (count == 0) {
                            LoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("count", ++count);
                            editor.commit();
                        } else {
                            LoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "获取登录数据失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    // The version check runs whether or not the menu was cached; its result
                    // decides between the update prompt and gotoNext.
                    checkVersion();
                    break;

                // Timeout and each login failure below restore the form, hide the current code
                // image and show the waiting bar in its place.
                case LoginService.HTTP_TIMEOUT:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.http_timeout));
                    closeLoadingView();
                    progressBar.setVisibility(View.VISIBLE);
                    authCodeView.setVisibility(View.INVISIBLE);
                    break;
                // An empty or null code is treated like a failure: the bar and image are hidden
                // and the link text changes to the reacquire string. A real code is handed to
                // authCodeView, and invalidate makes it redraw.
                case LoginService.GET_AUTH_CODE_SUCCESS:
                    String authcode = (String) msg.obj;
                    if (authcode == null || "".equals(authcode)) {
                        showMyToast(LoginActivity.this.getResources().getString(R.string.failed_to_get_verification_code));
                        progressBar.setVisibility(View.GONE);
                        authCodeView.setVisibility(View.GONE);
                        changeCodeTextView.setText(R.string.Reacquire);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // 可见
                        authCodeView.setVisibility(View.VISIBLE);
                        authCodeView.setAuthCode(authcode);
                        authCodeView.invalidate();
                    }
                    break;
                // Unlike the empty-code case, a failed request also clears whatever code the user
                // typed.
                case LoginService.GET_AUTH_CODE_FAIL:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.failed_to_get_verification_code));
                    progressBar.setVisibility(View.GONE);
                    authCodeView.setVisibility(View.GONE);
                    changeCodeTextView.setText(R.string.Reacquire);
                    authCodeTextEdit.setText("");
                    break;
                // A connection failure while fetching the code hides bar and image and offers
                // reacquiring, but keeps the typed code.
                case LoginService.NETWORK_CONNECTION_FAILS:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.http_nocon));
                    progressBar.setVisibility(View.GONE);
                    authCodeView.setVisibility(View.GONE);
                    changeCodeTextView.setText(R.string.Reacquire);
                    break;
                case LoginService.LOGIN_FAILURE_CODE:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.login_remind));
                    closeLoadingView();
                    progressBar.setVisibility(View.VISIBLE);
                    authCodeView.setVisibility(View.INVISIBLE);
                    break;
                case LoginService.LOGIN_OUT_TIMEOUT:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.login_out));
                    closeLoadingView();
                    progressBar.setVisibility(View.VISIBLE);
                    authCodeView.setVisibility(View.INVISIBLE);
                    break;
                case LoginService.LOGIN_FAILURE_PASSWORD_CODE:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.login_remind_password));
                    closeLoadingView();
                    progressBar.setVisibility(View.VISIBLE);
                    authCodeView.setVisibility(View.INVISIBLE);
                    break;
                case LoginService.LOGIN_FAILURE_ACCOUNT_CODE:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.login_remind_account));
                    closeLoadingView();
                    progressBar.setVisibility(View.VISIBLE);
                    authCodeView.setVisibility(View.INVISIBLE);
                    break;
                case LoginService.LOGIN_FAILURE_NAME_CODE:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.login_remind_name));
                    closeLoadingView();
                    progressBar.setVisibility(View.VISIBLE);
                    authCodeView.setVisibility(View.INVISIBLE);
                    break;
            }

        }
    };

    /**
     * Body for checkVersion, reset to empty before each request.
     */
    private String map;

    /**
     * Posts an empty body to Config.CHECK_VERSION_URL on a new thread and reports through
     * mHandler. Code "100" means no update and "105" an update whose url has backslashes turned
     * into slashes, so a\b.apk becomes a/b.apk. Any other code, an empty reply, a reply that
     * doesn't parse (code stays empty) or a missing url key (caught by the outer handler) reports
     * failure; timeouts and refused connections get their own codes.
     */
    public void checkVersion() {
        map = "";
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.CHECK_VERSION_URL, map, GET_SYSTEM_UPDATE_INFO);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = LoginActivity.GET_SYSTEM_UPDATE_INFO_SUCCESS;
                            canUpdate = false;
                        } else if ("105".equals(code)) {
                            // 有新版本
                            message.what = LoginActivity.GET_SYSTEM_UPDATE_INFO_SUCCESS;
                            canUpdate = true;
                            url = jo.getString("url").replace("\\", "/");
                        } else {
                            message.what = LoginActivity.GET_SYSTEM_UPDATE_INFO_FAILED;
                        }
                    } else {
                        message.what = LoginActivity.GET_SYSTEM_UPDATE_INFO_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = LoginActivity.HTTP_TIMEOUT;
                } catch (ConnectException er) {
                    message.what = LoginActivity.NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Dialog ids for showDialog; being final ints with constant initializers, they are constant
     * expressions and can serve as case labels in onCreateDialog even though they are not static.
     */
    public final int SHOW_DOWNLOAD_DONE_DIALOG = 103;// 显示下载完成的对话框
    public final int SHOW_DOWNLOAD_FAIL_DIALOG = 104;
    public final int SHOW_UPDATE_DIALOG = 102;
    /**
     * Target folder on external storage for the downloaded package; the install dialog rebuilds
     * the same path from these two constants.
     */
    private final String VERSION_DOWNLOAD_FILE_PATH = Environment
            .getExternalStorageDirectory().getAbsoluteFile()
            + "/ibu/download/";
    private final String VERSION_DOWNLOAD_FILE_NAME = "IBU.apk";
    private DownloadTask mDownloadTask;// 异步下载版本的task;

    /**
     * OK replaces the prompt with the progress dialog and starts DownloadTask only if url is
     * non-empty, clearing isCancel so a flag left by an earlier finished or cancelled download
     * doesn't stop the copy loop. Cancel skips the update and continues to gotoNext.
     */
    public Dialog createUpdateDialog() {
        return new AlertDialog.Builder(this).setTitle("升级提示")
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
                .setMessage("系统检测到新版本，是否立即更新？\n升级后可获得更好的体验！")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        createProgressDialog();
                        mDownloadTask = new DownloadTask();
                        if (url != null && !"".equals(url)) {
                            mDownloadTask.execute(url);
                            isCancel = false;
                        }

                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        gotoNext();
                    }
                }).create();
    }

    private TextProgressDialog progressDialog;// 进度条对话框

    /**
     * setCancelable(false) blocks back, leaving the cancel button, which cancels the task with
     * interruption and sets isCancel so the read loop exits at its next check.
     */
    private void createProgressDialog() {
        progressDialog = new TextProgressDialog(this);
        progressDialog.setTitle("正在下载软件中...");
        progressDialog.setProgress(0);
        progressDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (mDownloadTask != null) {
                    mDownloadTask.cancel(true);
                }
                isCancel = true;
            }
        });
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private ProgressDialog mProgressDialog;

    /**
     * Each call creates a new GarratiaProgressDialog in pbDialog; it can be cancelled with back
     * but not by touching outside, and closeProgressDialog is its counterpart.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * Downloads the package at params[0] into VERSION_DOWNLOAD_FILE_PATH, publishing progress in
     * kilobytes, and reports the outcome only through mHandler messages; the return value is
     * always null.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            int fileSize = 0;
            int count = 0;
            boolean complete = false;
            HttpURLConnection httpConnGet = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // The label lets the SD-card checks jump out of the try block; finally still runs and,
            // with count still 0, posts no completion.
            label:
            try {
                URL url = new URL(params[0]);
                httpConnGet = (HttpURLConnection) url
                        .openConnection();
                httpConnGet.setRequestMethod("GET");
                // Connect and read each time out after 40 seconds; a timeout throws into the catch
                // below and posts DOWNLOAD_FAIL.
                httpConnGet.setConnectTimeout(40000);
                httpConnGet.setReadTimeout(40000);
                httpConnGet.setRequestProperty("Accept", "*/*");
                inputStream = httpConnGet.getInputStream();
                fileSize = httpConnGet.getContentLength();
                // Progress is counted in kilobytes: a 5,242,880-byte body gives a maximum of 5120,
                // matching the count >> 10 published below. getContentLength is -1 when the length
                // is unknown, which stays -1 here.
                progressDialog.setMax(fileSize >> 10);
                if (!FileUtil.isHasSdcard()) {
                    mHandler.obtainMessage(NOT_FIND_SDCARD).sendToTarget();
                    break label;
                }
                // Whole megabytes, rounded down, plus one for the space check: 5,500,000 bytes
                // gives 5, so 6 MB are required. An unknown length (-1) gives 0 and asks for 1 MB.
                int fileLength = httpConnGet.getContentLength() / 1024 / 1024;
                if (!FileUtil.isAvaiableSpace(fileLength + 1)) {
                    mHandler.obtainMessage(SDCARD_NOT_FREE).sendToTarget();
                    break label;
                }
                File dir = new File(Config.APP_UPDATE_DOWNLOADPATH);
                if (!dir.exists()) {
                    FileUtil.createSDDir("ibu/download");
                }
                File file = new File(VERSION_DOWNLOAD_FILE_PATH,
                        VERSION_DOWNLOAD_FILE_NAME);

                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file, so a retry starts from zero rather
                // than appending.
                outputStream = new FileOutputStream(file);
                count = 0;
                byte[] b = new byte[1024];
                int readedLength;
                // The read happens before isCancel is checked, so a chunk read after cancelling is
                // dropped; readedLength is then not -1 and complete stays false.
                while ((readedLength = inputStream.read(b)) != -1 && !isCancel) {
                    // 下载过程中文件被删除则停止
                    if (count > 0 && !file.exists()) {

                        // Every chunk after the first checks that the file still exists; if it was
                        // deleted the loop stops with message 11 to mHandler and complete stays
                        // false.
                        mHandler.obtainMessage(11).sendToTarget();
                        break;
                    }
                    outputStream.write(b, 0, readedLength);
                    count += readedLength;
                    publishProgress(count >> 10);
                }
                // complete is true only when the stream reached its end, not after a cancel or a
                // deleted file.
                complete = readedLength == -1;
                inputStream.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception posts DOWNLOAD_FAIL, which leads to the retry dialog.
                mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
            } finally {
                // Completion is judged by bytes: with a known length count must reach fileSize, so
                // 5,000,000 of 5,242,880 bytes posts nothing; with an unknown length (-1) the
                // stream must have ended. A zero-length body that ended also counts as done.
                if ((fileSize <= 0 && !complete) || count < fileSize) {
                    // not download yet
                } else {
                    mHandler.obtainMessage(DONE_DOWNLOAD).sendToTarget();
                }
                // The streams and connection are passed to FileUtil.closeDownload whether they
                // were closed by the normal path or are still null after an early exit.
                FileUtil.closeDownload(inputStream, outputStream, httpConnGet);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // AsyncTask runs this on the UI thread, so the dialog is updated on the main thread.
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

    }

    /**
     * Closes pbDialog, not the download dialog, and drops the reference so the next
     * showProgressDialog starts fresh.
     */
    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    private GarratiaProgressDialog pbDialog;

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by showDialog only on the first use of each id; the three ids map to the builders
        // below and any other id falls back to the default.
        Dialog dialog = null;
        switch (id) {
            case SHOW_UPDATE_DIALOG:
                dialog = createUpdateDialog();
                break;
            case SHOW_DOWNLOAD_DONE_DIALOG:
                dialog = createDownloadDoneDialog();
                break;
            case SHOW_DOWNLOAD_FAIL_DIALOG:
                dialog = createDownloadFailDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * OK checks the package before installing: a missing file gives the not-found toast, and a
     * file that FileUtil.isSignedLikeThisApp rejects is deleted and reported as DOWNLOAD_FAIL,
     * which offers a retry. Only a file that passes reaches FileUtil.openFile, and that path does
     * not call gotoNext. Cancel continues to gotoNext.
     */
    private Dialog createDownloadDoneDialog() {
        return new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("安装文件已经下载完成,是否现在进行安装?")
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
                .setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        File file = new File(VERSION_DOWNLOAD_FILE_PATH + VERSION_DOWNLOAD_FILE_NAME);
                        if (!file.exists()) {
                            mHandler.obtainMessage(NOT_FIND_FILE).sendToTarget();
                            return;
                        }
                        if (!FileUtil.isSignedLikeThisApp(LoginActivity.this, file.getPath())) {
                            file.delete();
                            mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
                            return;
                        }
                        FileUtil.openFile(LoginActivity.this, VERSION_DOWNLOAD_FILE_PATH + VERSION_DOWNLOAD_FILE_NAME);
                    }
                }).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        gotoNext();
                    }
                }).create();

    }

    /**
     * Retry repeats the update dialog's OK steps with a new DownloadTask, since an AsyncTask
     * instance can run only once; cancel continues to gotoNext.
     */
    private Dialog createDownloadFailDialog() {
        return new AlertDialog.Builder(this).setTitle("失败提示")
                .setMessage("升级包下载失败，请尝试重新下载！")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        createProgressDialog();
                        mDownloadTask = new DownloadTask();
                        if (url != null && !"".equals(url)) {
                            mDownloadTask.execute(url);
                            isCancel = false;
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        gotoNext();
                    }
                }).create();
    }

    /**
     * Seeds the shared Config lists from ChatRecordDao before any network call: type 1 friends,
     * type 2 workmates, and groups each filled with their members. SyncFriends and SyncWorkMates
     * later compare the server pages against these cached lists. Paging then starts at friends
     * page 1.
     */
    void gotoNext() {


        Config.public_friends = ChatRecordDao.getInstance().getFriendWorkMatesList(this, 1);
        Config.public_workmates = ChatRecordDao.getInstance().getFriendWorkMatesList(this, 2);
        Config.public_groups = ChatRecordDao.getInstance().getGroupList(this);
        for (Group g : Config.public_groups) {
            g.setMemberList(ChatRecordDao.getInstance().getGroupMemberList(this, g.getId()));
        }

        downLoadFriends(1);
    }

    /**
     * Page counters for the friend and workmate downloads; the totals come from each reply's
     * totalpage field and start at 1, so a single page needs no further request.
     */
    int mTotalpage = 1;
    int mCurrentpage = 1;
    int wTotalpage = 1;
    int wCurrentpage = 1;
    int gTotalpage = 1;
    int gCurrentpage = 1;
    /**
     * Request code and result codes for the contact download; myHandler switches on the result
     * codes.
     */
    private static final int GET_FRIENDS_LIST = 21001;
    private static final int GET_FRIENDS_LIST_SUCCESS = 2100101;
    private static final int GET_FRIENDS_LIST_FAILED = 2100102;
    private static final int GET_FRIENDS_LIST_SUCCESS_NODATA = 2100109;
    private static final int GET_WORKMATES_LIST_SUCCESS = 2100105;
    private static final int GET_WORKMATES_LIST_SUCCESS_DATA = 2100110;
    private static final int GET_WORKMATES_LIST_FAILTURE = 2100111;
    /**
     * Pages accumulate here until the last one, then SyncFriends and SyncWorkMates merge them and
     * set the lists to null.
     */
    private ArrayList<Partner> myFriends = new ArrayList<Partner>();
    private ArrayList<Partner> myWorkmates = new ArrayList<Partner>();

    /**
     * Request bodies are written on the calling thread and read by the worker thread started right
     * after.
     */
    private String req1;

    /**
     * Builds the page request with the number as a string, so page 3 gives {"currentpage":"3"}.
     */
    public String getData(int currentpage) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"currentpage\":" + "\"" + String.valueOf(currentpage) + "\"");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Fetches one page of friends with NetUtil.NewHttpPost and the current username and posts a
     * single code to myHandler. On "100" each item becomes a Partner with a fixed sex value, added
     * both to myFriends and Config.public_partners, and totalpage updates mTotalpage. "202" maps
     * to -1, "101" and "102" to -3, "505" to 505, "106" means no friends, and anything else is a
     * failure.
     */
    public void downLoadFriends(final int currentpages) {
        req1 = "";
        req1 = getData(currentpages);
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_GETFRIENDSLIST, req1, Config.USERNAME, GET_FRIENDS_LIST);

                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            // tip is read after code, so a reply without tip keeps its code and
                            // leaves mResultString unchanged; that text is what myHandler shows
                            // for -1, -3 and network errors.
                            mResultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_FRIENDS_LIST_SUCCESS;
                            // A bad totalpage or item field throws into the generic catch, which
                            // reports GET_FRIENDS_LIST_FAILED while partners parsed from earlier
                            // items stay in both lists.
                            mTotalpage = Integer.parseInt(jo.getString("totalpage"));
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {

                                JSONObject joo = (JSONObject) ja.get(i);
                                Partner partner = new Partner();
                                partner.setIDS(joo.getString("id"));
                                partner.setId(joo.getString("faccount"));
                                partner.setName(joo.getString("fusername"));
                                partner.setSex("男");
                                partner.setSignture(joo.getString("signature"));
                                partner.setHeaderImg(joo.getString("headerImg"));
                                myFriends.add(partner);
                                Config.public_partners.add(partner);
                            }

                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            //登录客户端最大限制失败
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = GET_FRIENDS_LIST_SUCCESS_NODATA;
                        } else {
                            message.what = GET_FRIENDS_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_FRIENDS_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = LoginActivity.HTTP_TIMEOUT;
                } catch (ConnectException er) {
                    message.what = LoginActivity.NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_FRIENDS_LIST_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    private String req;

    /**
     * Same pattern for workmates, but as a form post to Config.GET_CHANGER_LIST, for example
     * username=u1&currentpage=2&flag=1, reusing the GET_FRIENDS_LIST request code. Items also
     * carry phone, sex and department, and "106" maps to GET_WORKMATES_LIST_SUCCESS_DATA.
     */
    public void downLoadWorks(final int currentpages) {

        req = "";
        req += "username=" + Config.USERNAME;
        req += "&currentpage=" + currentpages;
        req += "&flag=1";

        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GET_CHANGER_LIST, req, GET_FRIENDS_LIST);

                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            mResultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_WORKMATES_LIST_SUCCESS;
                            // A bad totalpage or item field ends in GET_WORKMATES_LIST_FAILTURE,
                            // which opens the main screen without merging the pages read so far.
                            wTotalpage = Integer.parseInt(jo.getString("totalpage"));
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {

                                JSONObject joo = (JSONObject) ja.get(i);
                                Partner partner = new Partner();
                                partner.setIDS(joo.getString("id"));
                                partner.setId(joo.getString("account"));
                                partner.setName(joo.getString("name"));
                                partner.setPhone(joo.getString("phone"));
                                partner.setSex(joo.getString("sex"));
                                partner.setHeaderImg(joo.getString("headerImg"));
                                partner.setDept((joo.getString("departmentName")));
                                myWorkmates.add(partner);
                                Config.public_partners.add(partner);
                            }
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            //登录客户端最大限制失败
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = GET_WORKMATES_LIST_SUCCESS_DATA;
                        } else {
                            message.what = GET_WORKMATES_LIST_FAILTURE;
                        }
                    } else {
                        message.what = GET_WORKMATES_LIST_FAILTURE;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = LoginActivity.HTTP_TIMEOUT;
                } catch (ConnectException er) {
                    message.what = LoginActivity.NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_WORKMATES_LIST_FAILTURE;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Last tip text from a contact reply, written by the worker threads and shown by myHandler's
     * error toasts.
     */
    private String mResultString;
    /**
     * Drives the paging chain on the UI thread. With mTotalpage 3: page 1 succeeds, mCurrentpage
     * becomes 2 and page 2 is requested, then page 3; after it 3 < 3 fails, SyncFriends starts on
     * its own thread and workmates page 1 is requested at once. A friends failure or empty result
     * skips SyncFriends and goes on to workmates.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FRIENDS_LIST_SUCCESS:
                    if (mCurrentpage < mTotalpage) {
                        mCurrentpage++;
                        downLoadFriends(mCurrentpage);
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                SyncFriends();
                            }
                        }).start();
                        downLoadWorks(1);
                    }
                    break;
                case GET_FRIENDS_LIST_FAILED:
                    downLoadWorks(1);
                    break;
                case GET_FRIENDS_LIST_SUCCESS_NODATA:
                    downLoadWorks(1);
                    break;
                case GET_WORKMATES_LIST_SUCCESS:

                    // The workmate chain ends in SyncWorkMates, which opens the main screen when
                    // it finishes.
                    if (wCurrentpage < wTotalpage) {
                        wCurrentpage++;
                        downLoadWorks(wCurrentpage);
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                SyncWorkMates();
                            }
                        }).start();

                    }
                    break;
                // Code "106" for workmates still runs SyncWorkMates; when no workmates were
                // downloaded, every cached workmate is missing from its id list and is deleted.
                case GET_WORKMATES_LIST_SUCCESS_DATA:
                    new Thread(new Runnable() {
                        public void run() {
                            SyncWorkMates();
                        }
                    }).start();
                    break;
                case GET_WORKMATES_LIST_FAILTURE:
                    // A workmate failure still opens the main screen, with whatever the cached
                    // lists and SyncFriends hold.
                    toMain();
                    break;
                case -1:
                case -3:
                    // Server rejections, code 505 and network errors stop the chain on the login
                    // screen with the form restored.
                    closeLoadingView();
                    Toast.makeText(LoginActivity.this, mResultString, Toast.LENGTH_SHORT).show();
                    break;
                case 505:
                    showMyToast(LoginActivity.this.getResources().getString(R.string.login_limitation));
                    closeLoadingView();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeLoadingView();
                    Toast.makeText(LoginActivity.this, mResultString, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeLoadingView();
                    Toast.makeText(LoginActivity.this, mResultString, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Runs on a worker thread. Each downloaded friend whose id is already stored is updated in the
     * database and in its cached Partner; otherwise it is added to both. Cached friends whose id
     * was not downloaded are then deleted from both. Example: cached A, B and downloaded B, C: B
     * is updated, C added, A deleted, leaving B, C.
     */
    private void SyncFriends() {
        ArrayList<String> fList = new ArrayList<String>();


        if (myFriends.size() > 0) {
            ArrayList<Partner> yFriends = new ArrayList<Partner>();
            for (Partner p : myFriends) {
                fList.add(p.getId());
                boolean exists = ChatRecordDao.getInstance().isFWExists(this, p.getId(), 1);
                if (exists) {
                    ChatRecordDao.getInstance().updateContacts(this, p.getId(), p.getName(), p.getSignture(), p.getSex(), 1, p.getIDS(), p.getHeaderImg(), null);
                    for (Partner pp : Config.public_friends) {
                        if (pp.getId().equals(p.getId())) {
                            pp.setIDS(p.getIDS());
                            pp.setName(p.getName());
                            pp.setSex(p.getSex());
                            pp.setHeaderImg(p.getHeaderImg());
                            pp.setSignture(p.getSignture());
                            break;
                        }
                    }
                } else {
                    ChatRecordDao.getInstance().addContacts(this, p.getId(), p.getName(), p.getSignture(), p.getSex(), 1, p.getIDS(), p.getHeaderImg(), p.getWallPaperImage());
                    yFriends.add(p);
                }
            }
            // New friends are appended after the loop, so the inner search above only walks
            // entries that were cached before this sync.
            Config.public_friends.addAll(yFriends);
        }

        if (Config.public_friends.size() > 0) {
            ArrayList<Partner> nFriends = new ArrayList<Partner>();
            for (Partner p : Config.public_friends) {
                // Null entries and entries with a null id are skipped and never deleted.
                if (p != null) {
                    if (p.getId() != null) {
                        if (!fList.contains(p.getId())) {
                            ChatRecordDao.getInstance().deleteContacts(this, p.getId(), 1);
                            nFriends.add(p);
                        }
                    }
                }
            }

            Config.public_friends.removeAll(nFriends);
        }

        myFriends = null;
    }

    /**
     * Same merge for type 2 contacts, also copying phone and department, and then it opens the
     * main screen from this worker thread through toMain.
     */
    private void SyncWorkMates() {
        ArrayList<String> fList = new ArrayList<String>();
        ArrayList<Partner> yWorkmates = new ArrayList<Partner>();

        if (myWorkmates.size() > 0) {
            for (Partner p : myWorkmates) {
                fList.add(p.getId());
                boolean exists = ChatRecordDao.getInstance().isFWExists(this, p.getId(), 2);
                if (exists) {
                    ChatRecordDao.getInstance().updateContacts(this, p.getId(), p.getName(), p.getSignture(), p.getSex(), 2, p.getIDS(), p.getHeaderImg(), null);
                    for (Partner pp : Config.public_workmates) {
                        if (pp.getId().equals(p.getId())) {
                            pp.setName(p.getName());
                            pp.setSex(p.getSex());
                            pp.setHeaderImg(p.getHeaderImg());
                            pp.setSignture(p.getSignture());
                            pp.setPhone(p.getPhone());
                            pp.setDept(p.getDept());
                            pp.setIDS(p.getIDS());
                            break;
                        }
                    }
                } else {
                    ChatRecordDao.getInstance().addContacts(this, p.getId(), p.getName(), p.getSignture(), p.getSex(), 2, p.getIDS(), p.getHeaderImg(), p.getWallPaperImage());
                    yWorkmates.add(p);
                }
            }
            Config.public_workmates.addAll(yWorkmates);
        }

        if (Config.public_workmates.size() > 0) {
            ArrayList<Partner> nWorkmates = new ArrayList<Partner>();
            for (Partner p : Config.public_workmates) {
                // Each cached workmate whose id is not in this download is deleted from the
                // database and collected for removal after the loop, since removing inside the
                // for-each loop would break the iteration.
                if (!fList.contains(p.getId())) {
                    ChatRecordDao.getInstance().deleteContacts(this, p.getId(), 2);
                    nWorkmates.add(p);
                }
            }

            Config.public_workmates.removeAll(nWorkmates);
        }

        myWorkmates = null;
        toMain();
    }

    /**
     * Replaces the form with the welcome image; failtureWaiting below does the reverse and is
     * called from closeLoadingView.
     */
    public void showWaiting() {
        ivLoginWait.setVisibility(View.VISIBLE);
        llLogin.setVisibility(View.GONE);
    }

    private void failtureWaiting() {
        ivLoginWait.setVisibility(View.GONE);
        llLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from the workmate failure path and the end of SyncWorkMates; finishing takes the
     * login screen off the back stack.
     */
    private void toMain() {
        ActivityStartUtils.jump(LoginActivity.this, IBUMainActivity.class);
        LoginActivity.this.finish();
    }
}
