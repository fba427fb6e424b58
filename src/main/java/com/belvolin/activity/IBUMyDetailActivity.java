/*
 * Shows the signed-in user's profile in four table sections and lets most rows be edited: the head
 * photo, sex, birthday and password, with name, signature, QQ, phone and email edited by opening
 * other screens. Startup values are read from the static fields of Config and written into row
 * views. Every server call runs on a new thread and reports back by posting a code to one of two
 * main-thread handlers. mHandler receives the photo upload, password change and profile lookup.
 * myHandler receives the sex and birthday edits and the refresh triggered by the "DownLoadsMyOver"
 * broadcast, which re-reads Config. A successful password change clears the login and exits the
 * app.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belvolin.AppData;
import com.belvolin.billing.IBUBillingHomeActivity;
import com.belvolin.fragment.IBUNewMainFragment;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.XMPPService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ZoomInOrOut;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate builds the screen in two steps, initView then initData. initData also registers the
 * myOver receiver, and onDestroy unregisters it, so both calls must stay paired with the
 * activity's lifecycle.
 */
public class IBUMyDetailActivity extends BaseActivity {

    private ImageButton mImageButtonBack;
    private ImageView mHeadImage;

    /**
     * The four tables are filled and committed once in initData. mUITableView holds the personal
     * rows, mUITableView1 the contact rows, mUITableView2 the company rows and mUITableView4 the
     * security rows.
     */
    private UITableView mUITableView;
    private UITableView mUITableView1;
    private UITableView mUITableView2;
    private UITableView mUITableView4;

    private TextView mTextViewName;// 名字
    private TextView mTextViewSign;// 签名
    private TextView mTextViewBirthday;// 生日
    private TextView mTextViewSex;// 性别

    private TextView mTextViewEmail;// 邮件
    private TextView mTextViewQQ;// QQ
    private TextView mTextViewPhone;// 电话

    /**
     * These values are read from Config when the activity instance is constructed. Later changes
     * to Config reach the screen only through refreshUI, which reads Config directly and ignores
     * these copies.
     */
    private String mName = Config.EMPLOYEENAME;// 名字
    private String mSignature = Config.EMPLOYEESIGN;// 签名
    private String mBirthday = Config.EMPLOYEEBIRTHDAY;// 生日
    private String mIBU = Config.USERNAME;

    private String mQQ = Config.EMPLOYEEQQ;// QQ
    private String mPhone = Config.EMPLOYEEPHONE;// 电话
    private String mEmail = Config.EMPLOYEEEMAIL;// 邮箱

    private String mCompany = Config.EMPLOYEECOMPANYNAME;// 公司名称
    private String mDept = Config.EMPLOYEEDEPT;// 部门

    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater mlayoutInflater;

    public UpLoadBiz mUpLoadBiz;

    /**
     * Only "1" becomes 男; any other value, including an empty string, becomes 女. A null
     * EMPLOYEESEX would throw here, during construction of the activity.
     */
    private String mSex = Config.EMPLOYEESEX.equals("1") ? "男" : "女";

    /**
     * This list is handed to UploadHead by doUploadAll. imageUpload clears it before adding, so
     * only one entry is sent. The RESULT_LOAD_IMAGE branch appends without clearing, so entries
     * from earlier passes stay in the list.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
    /**
     * myOver is registered in initData and unregistered in onDestroy. On each "DownLoadsMyOver"
     * broadcast it posts message 1 to myHandler, which calls refreshUI.
     */
    private myDownLoadsOver1 myOver = new myDownLoadsOver1();

    /**
     * These fields are static, so they are shared by every instance of this activity for the life
     * of the process. uri is written by getTakePickIntent and by the gallery branch, and is read
     * later when a camera result arrives.
     */
    private static String mFileImageName;
    /**
     * This value is 2, the same as TAKE_PHOTO_REQUEST_CODE. onActivityResult tests
     * RESULT_LOAD_IMAGE first, so any result with request code 2 is handled by the
     * decode-and-compress branch.
     */
    private static int RESULT_LOAD_IMAGE = 2;
    private static String mBackGroupImagePath = "";
    private static Uri uri = null;

    /**
     * These are request codes for startActivityForResult. The gallery uses 1, the crop step uses
     * 3, the camera uses RESULT_LOAD_PICTURE (4), and the lock settings screen uses
     * RESULT_LOAD_PASS (5).
     */
    public static final int SELECT_PHOTO_REQUEST_CODE = 1;
    public static final int TAKE_PHOTO_REQUEST_CODE = 2;

    public static final int CUT_PHOTO_REQUEST_CODE = 3;
    private static int RESULT_LOAD_PICTURE = 4;
    private static int RESULT_LOAD_PASS = 5;

    /**
     * These constants serve as Message.what values. The worker threads map server reply codes onto
     * them, and mHandler and myHandler switch on them. Small numbers such as 0, 1, 505, -1, -2 and
     * -3 are also used directly.
     */
    public static final int RESET_PASSWORD = 1006;
    private static final int GET_SHORTMESSAGE_LIST = 8001;
    private static final int GET_SHORTMESSAGE_LIST_FAILED = 800102;
    private static final int NETWORK_CONNECTION_FAILS = 800103;
    private static final int HTTP_TIMEOUT = 800104;
    private static final int GET_EDIT_SUCCESS = 800108;

    public static final int SET_PERSONINFO = 1007;
    public static final int RESET_PASSWORD_SUCCESS = 100201;
    public static final int RESET_PASSWORD_FAILED = 100202;
    public static final int SET_PERSONINFO_SUCCESS = 100301;
    public static final int SET_PERSONINFO_FAILED = 100302;
    /**
     * This is an index into arrayFruit: 0 is 女 and 1 is 男. The index itself, as "0" or "1", is the
     * sex value sent to the server by editSexDo.
     */
    private int selectedFruitIndex = 0;
    private String[] arrayFruit = {"女", "男"};

    private GarratiaProgressDialog pbDialog;
    public static final int GET_GOODS_DETAIL = 1008;
    public static final int OLDPASS_ERROE = 1009;
    public static final int GET_GOODS_DETAIL_SUCCESS = 100106;
    public static final int GET_GOODS_DETAIL_FAILED = 100107;
    /**
     * getPersonInfo fills this map only when the server replies with code 100. updatePass reads
     * "personId" from it and refuses to run while it is still null.
     */
    private HashMap<String, String> personMap = null;
    /**
     * This holds the most recent password dialog. mHandler's RESET_PASSWORD_SUCCESS branch calls
     * isShowing on it without a null check.
     */
    private UpdatePasswordDialogs upd = null;
    /**
     * This field holds the request body shared by getPersonInfo and updatePass. Each method
     * rebuilds it and then starts a thread that reads the field after the method returns.
     */
    private String map = "";// 请求服务器Map

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_my_detail);

        // initView must run first because initData attaches listeners and rows to the tables that
        // initView looks up.
        initView();
        initData();
    }

    /**
     * Only the back button and the four tables are looked up here. Every row view, including
     * mHeadImage and the text views, is inflated and bound in initData.
     */
    void initView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_my_detail_back);
        mUITableView = (UITableView) findViewById(R.id.utv_detail_function1);
        mUITableView1 = (UITableView) findViewById(R.id.utv_detail_function2);
        mUITableView2 = (UITableView) findViewById(R.id.utv_detail_function3);
        mUITableView4 = (UITableView) findViewById(R.id.utv_detail_function5);
    }

    void initData() {
        // The default head image is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk and drawn with 8-pixel rounded corners.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(8)) // 设置圆角
                .build();

        // mUpLoadBiz performs the head photo upload in doUploadAll.
        mUpLoadBiz = new UpLoadBiz(this);

        mlayoutInflater = LayoutInflater.from(this);

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IBUMyDetailActivity.this.finish();
            }
        });

        UITableViewClickListener listener = new UITableViewClickListener();
        mUITableView.setClickListener(listener);
        // The value passed is 50 multiplied by the screen density and rounded. For example, at a
        // density of 2.0 this gives (int)(100 + 0.5) = 100. At a density of 1.5 it gives (int)(75
        // + 0.5) = 75.
        mUITableView.setItemHeight(px2dip(this, 50));

        // The head row uses a different layout, item4, whose icon view is kept in mHeadImage so
        // that the image loader and refreshUI can draw into it.
        RelativeLayout allianceView = (RelativeLayout) mlayoutInflater
                .inflate(R.layout.ibu_setting_item4, null);
        TextView allianceTitleView = (TextView) allianceView
                .findViewById(R.id.tv_title);
        allianceTitleView.setText("头像");
        mHeadImage = (ImageView) allianceView.findViewById(R.id.iv_icon);
        ViewItem viewItem = new ViewItem(allianceView);
        mUITableView.addViewItem(viewItem);

        RelativeLayout navigationView = (RelativeLayout) mlayoutInflater
                .inflate(R.layout.ibu_setting_item5, null);
        TextView navigationViewTitleView = (TextView) navigationView
                .findViewById(R.id.tv_title);
        navigationViewTitleView.setText("名字");

        // Row subtitles that refreshUI rewrites are kept in fields. Subtitles built as locals,
        // such as the account, company and department values, stay fixed until the activity is
        // created again.
        mTextViewName = (TextView) navigationView
                .findViewById(R.id.tv_subtitle);
        mTextViewName.setText(mName);
        mTextViewName.setTextColor(Color.rgb(0, 0, 0));

        navigationViewTitleView.setTextColor(Color.rgb(0, 0, 0));
        ViewItem navigationViewItem = new ViewItem(navigationView);
        mUITableView.addViewItem(navigationViewItem);

        RelativeLayout circleView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView circleViewTitleView = (TextView) circleView
                .findViewById(R.id.tv_title);
        circleViewTitleView.setText("个性签名");

        mTextViewSign = (TextView) circleView.findViewById(R.id.tv_subtitle);
        mTextViewSign.setText(mSignature);

        circleViewTitleView.setTextColor(Color.rgb(0, 0, 0));
        mTextViewSign.setTextColor(Color.rgb(0, 0, 0));
        ViewItem circleViewItem = new ViewItem(circleView);
        mUITableView.addViewItem(circleViewItem);

        // The sex row is index 3 of the first table. It reacts to taps only when
        // Config.ISENTERPRISE is "1"; see UITableViewClickListener.
        RelativeLayout meetingView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView meetingViewTitleView = (TextView) meetingView
                .findViewById(R.id.tv_title);
        meetingViewTitleView.setText("性别");

        mTextViewSex = (TextView) meetingView.findViewById(R.id.tv_subtitle);
        mTextViewSex.setText(mSex);

        if (!Config.ISENTERPRISE.equals("1")) {
            meetingViewTitleView.setTextColor(Color.rgb(0, 0, 0));
        }
        meetingViewTitleView.setTextColor(Color.rgb(0, 0, 0));
        ViewItem meetingViewItem = new ViewItem(meetingView);
        mUITableView.addViewItem(meetingViewItem);

        RelativeLayout birthView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView birthViewTitleView = (TextView) birthView
                .findViewById(R.id.tv_title);
        birthViewTitleView.setText("生日");

        mTextViewBirthday = (TextView) birthView
                .findViewById(R.id.tv_subtitle);
        mTextViewBirthday.setText(mBirthday);

        birthViewTitleView.setTextColor(Color.rgb(0, 0, 0));
        mTextViewBirthday.setTextColor(Color.rgb(0, 0, 0));

        ViewItem birthViewItem = new ViewItem(birthView);
        mUITableView.addViewItem(birthViewItem);

        // commit is called once, after all five rows are added. The click indices 0 to 4 in
        // UITableViewClickListener follow this add order: head, name, signature, sex, birthday.
        mUITableView.commit();



        // The second table's rows in add order are: account (0), QQ (1), phone (2), email (3).
        // UITableViewClickListener1 has no case for index 0, so tapping the account row does
        // nothing.
        UITableViewClickListener1 listener1 = new UITableViewClickListener1();
        mUITableView1.setClickListener(listener1);
        mUITableView1.setItemHeight(px2dip(this, 50));

        RelativeLayout accountView = (RelativeLayout) mlayoutInflater
                .inflate(R.layout.ibu_setting_item5, null);
        TextView accountTitleView = (TextView) accountView
                .findViewById(R.id.tv_title);
        accountTitleView.setText("我不忧帐号");

        TextView accountSubtitleView = (TextView) accountView
                .findViewById(R.id.tv_subtitle);
        accountSubtitleView.setText(mIBU);

        accountTitleView.setTextColor(Color.rgb(0, 0, 0));
        ViewItem accountViewItem = new ViewItem(accountView);
        mUITableView1.addViewItem(accountViewItem);

        RelativeLayout qqView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView qqTitleView = (TextView) qqView.findViewById(R.id.tv_title);
        qqTitleView.setText("QQ号");

        mTextViewQQ = (TextView) qqView.findViewById(R.id.tv_subtitle);
        mTextViewQQ.setText(mQQ);

        mTextViewQQ.setTextColor(Color.rgb(0, 0, 0));
        qqTitleView.setTextColor(Color.rgb(0, 0, 0));
        ViewItem qqViewItem = new ViewItem(qqView);
        mUITableView1.addViewItem(qqViewItem);

        RelativeLayout phoneView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView phoneTitleView = (TextView) phoneView
                .findViewById(R.id.tv_title);
        phoneTitleView.setText("手机号");

        mTextViewPhone = (TextView) phoneView.findViewById(R.id.tv_subtitle);
        mTextViewPhone.setText(mPhone);

        phoneTitleView.setTextColor(Color.rgb(0, 0, 0));
        mTextViewPhone.setTextColor(Color.rgb(0, 0, 0));

        ViewItem phoneViewItem = new ViewItem(phoneView);
        mUITableView1.addViewItem(phoneViewItem);

        RelativeLayout emailView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView emailTitleView = (TextView) emailView
                .findViewById(R.id.tv_title);
        emailTitleView.setText("邮件");

        mTextViewEmail = (TextView) emailView.findViewById(R.id.tv_subtitle);
        mTextViewEmail.setText(mEmail);

        emailTitleView.setTextColor(Color.rgb(0, 0, 0));
        mTextViewEmail.setTextColor(Color.rgb(0, 0, 0));

        ViewItem emailViewItem = new ViewItem(emailView);
        mUITableView1.addViewItem(emailViewItem);

        mUITableView1.commit();

        // No click listener is set on this table, so the company and department rows are
        // display-only.
        mUITableView2.setItemHeight(px2dip(this, 50));

        RelativeLayout companyView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView companyTitleView = (TextView) companyView
                .findViewById(R.id.tv_title);
        companyTitleView.setText("公司名称");

        TextView companySubtitleView = (TextView) companyView
                .findViewById(R.id.tv_subtitle);
        // Company and department values are shown only when ISENTERPRISE is not "1". For
        // enterprise accounts they are blanked.
        if (!Config.ISENTERPRISE.equals("1")) {
            companySubtitleView.setText(mCompany);
        } else {
            companySubtitleView.setText("");
        }

        companyTitleView.setTextColor(Color.rgb(0, 0, 0));
        ViewItem companyViewItem = new ViewItem(companyView);
        mUITableView2.addViewItem(companyViewItem);

        RelativeLayout deptView = (RelativeLayout) mlayoutInflater.inflate(
                R.layout.ibu_setting_item5, null);
        TextView deptTitleView = (TextView) deptView
                .findViewById(R.id.tv_title);
        deptTitleView.setText("部门");

        TextView deptSubtitleView = (TextView) deptView
                .findViewById(R.id.tv_subtitle);
        if (!Config.ISENTERPRISE.equals("1")) {
            deptSubtitleView.setText(mDept);
        } else {
            deptSubtitleView.setText("");
        }
        deptTitleView.setTextColor(Color.rgb(0, 0, 0));

        ViewItem deptViewItem = new ViewItem(deptView);
        mUITableView2.addViewItem(deptViewItem);

        mUITableView2.commit();


        // The security table holds the password row (index 0) and the lock row (index 1), which
        // UITableViewClickListener3 handles.
        mUITableView4.setItemHeight(px2dip(this, 50));

        RelativeLayout passwordView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
        TextView passwordTitleView = (TextView) passwordView.findViewById(R.id.tv_title);
        passwordTitleView.setText("修改密码");

        passwordTitleView.setTextColor(Color.rgb(0, 0, 0));
        ViewItem passwordViewItem = new ViewItem(passwordView);
        mUITableView4.addViewItem(passwordViewItem);


        UITableViewClickListener3 listener3 = new UITableViewClickListener3();
        mUITableView4.setClickListener(listener3);

        RelativeLayout lockView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
        TextView lockTitleView = (TextView) lockView.findViewById(R.id.tv_title);
        lockTitleView.setText("登录保护");

        TextView lockSubtitleView = (TextView) lockView.findViewById(R.id.tv_subtitle);
        lockSubtitleView.setText("锁屏解锁");

        lockTitleView.setTextColor(Color.rgb(0, 0, 0));
        lockSubtitleView.setTextColor(Color.rgb(0, 0, 0));

        ViewItem lockViewItem = new ViewItem(lockView);
        mUITableView4.addViewItem(lockViewItem);


        mUITableView4.commit();




        // A non-empty image URL is loaded through the image loader. Otherwise the sex picks a
        // built-in picture: "0" gives the woman picture and "1" the man picture. Any other value
        // leaves the layout's own icon in place.
        if (!Config.EMPLOYEEIMAGE.equals("")) {
            imageLoader.displayImage(Config.EMPLOYEEIMAGE, mHeadImage, options,
                    animateFirstListener);
        } else {
            if (Config.EMPLOYEESEX.equals("0")) {
                mHeadImage.setImageResource(R.drawable.woman);
            } else if (Config.EMPLOYEESEX.equals("1")) {
                mHeadImage.setImageResource(R.drawable.man);
            }
        }

        // The receiver is registered only after every row view exists, because its handler path
        // ends in refreshUI, which writes to those views.
        registerReceiver(myOver, new IntentFilter("DownLoadsMyOver"));

        // This request runs last and fills personMap in the background. Until it succeeds,
        // updatePass refuses to change the password.
        getPersonInfo();
    }

    /**
     * Multiplies the value by the display density and adds 0.5 before truncating to int, so it
     * rounds to the nearest whole number. For example, 50 at density 3.0 gives 150.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    /**
     * Shows a two-item chooser on a light theme. Item 0, the take_photo string, starts the camera
     * path and item 1, pick_photo, starts the gallery path. Both paths end in the crop step
     * handled by onActivityResult.
     */
    void selectImage() {
        Context dialogContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Light);
        String[] choices = {getString(R.string.take_photo),
                getString(R.string.pick_photo)};
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("");
        // A checked item of -1 means nothing is preselected, so the first tap selects an action
        // and the dialog is dismissed before that action runs.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        switch (which) {
                            case 0: {

                                // Config.isPic is raised before leaving for the camera or gallery.
                                // It is lowered in onActivityResult when a crop, lock or load
                                // result comes back.
                                Config.isPic = true;
                                // The camera is launched only when external storage is mounted.
                                // Otherwise a toast is shown and nothing is started, although
                                // Config.isPic stays raised.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    doTakePhoto();// 用户点击了从相机获取
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "无内存卡", Toast.LENGTH_LONG).show();
                                }

                                break;
                            }
                            case 1:

                                Config.isPic = true;
                                doPickPhotoFromGallery();// 从图库中选取图片
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. A cancelled camera, gallery or crop returns without
        // lowering Config.isPic.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE) {

                // Decoding, scaling, compressing and writing the file all block, so they run on a
                // worker thread. The only link back to the UI is the message posted to mHandler at
                // the end.
                new Thread() {
                    @Override
                    public void run() {

                        Message msg = new Message();

                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // The DATA column of the returned content URI gives a file path. The code
                        // reads it from the first row and then closes the cursor.
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor
                                .getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        // The pipeline decodes to about 400×400 with a crop, scales to exactly
                        // 400×400, passes the result through creatBitmap, and then JPEG-compresses
                        // it to at most about 350 KB. If decoding fails, bmp is null and no file
                        // is written.
                        Bitmap bmp = ZoomInOrOut.decodeFile(picturePath, 400, 400,
                                ZoomInOrOut.ScalingLogic.CROP);
                        Bitmap bm = null;
                        Bitmap bitmap = null;

                        ByteArrayInputStream isBm = null;
                        if (bmp != null) {
                            bm = ZoomInOrOut.createScaledBitmap(bmp, 400, 400,
                                    ZoomInOrOut.ScalingLogic.CROP);

                            bitmap = creatBitmap(bm);

                            // 图片压缩
                            isBm = compressImage(bitmap);
                        }
                        // The compressed copy always goes to the same per-user path, the user name
                        // plus ".jpg", so each pass overwrites the previous one.
                        mBackGroupImagePath = Config.HEAD_ICON_DOWNLOADPATH + Config.USERNAME + ".jpg";

                        if (isBm != null) {
                            BitmapUtil.creatLocalFile(isBm, mBackGroupImagePath);
                        }

                        long time = System.currentTimeMillis();

                        ImageEntity entity = new ImageEntity();
                        entity.imageIconPath = picturePath;
                        entity.imagePath = mBackGroupImagePath;
                        entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                                time).toString();

                        // 根据图片name生成
                        entity.imgname = Config.USERNAME + ".jpg";
                        // The recorded size is the length of the original picturePath file, not of
                        // the compressed copy written to mBackGroupImagePath.
                        File file = new File(picturePath);
                        if (file != null) {
                            entity.size = (int) file.length();
                        }
                        imageEntities.add(entity);

                        // Posting message 0 from this worker thread makes mHandler run doUploadAll
                        // on the main thread.
                        msg.what = 0;
                        mHandler.sendMessage(msg);

                        Config.isPic = false;

                        // The intermediate bitmaps are recycled only after the compressed bytes
                        // have been written, since compressImage reads from bitmap.
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }.start();
            } else if (requestCode == RESULT_LOAD_PICTURE) {
                // This is the camera result. The photo was written to the file named in
                // getTakePickIntent, whose Uri is held in the static uri field. That file is then
                // sent to the crop screen with a 1:1 frame and 132×132 output.
                new Thread() {
                    @Override
                    public void run() {
                        if (uri != null) {
                            Intent intent = new Intent("com.android.camera.action.CROP");
                            intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
                            intent.putExtra("scale", true);// 黑边
                            intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
                            intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
                            intent.putExtra("aspectY", 1);// x:y=1:1
                            intent.putExtra("outputX", 132);// 图片输出大小
                            intent.putExtra("outputY", 132);
                            // With return-data set to false, the crop result is not returned as a
                            // bitmap extra. The CUT_PHOTO_REQUEST_CODE branch reads it as a Uri
                            // through data.getData().
                            intent.putExtra("return-data", false);
                            intent.putExtra("noFaceDetection", true);
                            startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
                        }
                    }
                }.start();
            } else if (requestCode == RESULT_LOAD_PASS) {
                // A RESULT_OK return from the lock settings screen only lowers Config.isPic.
                Config.isPic = false;
            } else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
                // The gallery Uri is also stored in the static uri field. A null Uri stops the
                // flow here, without a crop and without lowering Config.isPic.
                uri = data.getData();
                // 取得返回的Uri,基本上选择照片的时候返回的是以Uri形式，但是在拍照中有得机子呢Uri是空的，所以要特别注意
                if (uri != null) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setData(uri);
                    intent.putExtra("scale", true);// 黑边
                    intent.putExtra("crop", true);// crop=true 有这句才能出来最后的裁剪页面.
                    intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
                    intent.putExtra("aspectY", 1);// x:y=1:1
                    intent.putExtra("outputX", 132);// 图片输出大小
                    intent.putExtra("outputY", 132);
                    intent.putExtra("return-data", false);
                    intent.putExtra("noFaceDetection", true);
                    startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
                }
            } else if (requestCode == CUT_PHOTO_REQUEST_CODE) {
                // This is the last step of both the camera and gallery paths. The cropped image's
                // Uri is turned into a file path, and a non-null path is queued and uploaded by
                // imageUpload.
                Config.isPic = false;

                if (data != null) {
                    Uri imgUri = data.getData();
                    if (imgUri != null) {
                        // 获取图片的路径
                        String picturePath = FileUtil.dataPath(getContentResolver(), imgUri);

                        if (picturePath != null) {
                            imageUpload(picturePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a single upload entry for the cropped file. No compression runs on this path, so
     * imagePath and imageIconPath are both the crop file itself.
     */
    private void imageUpload(String picturePath) {
        long time = System.currentTimeMillis();

        ImageEntity entity = new ImageEntity();
        entity.imageIconPath = picturePath;
        entity.imagePath = picturePath;
        entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                time).toString();

        // 根据图片name生成
        entity.imgname = Config.USERNAME + ".jpg";
        File file = new File(picturePath);
        if (file != null) {
            entity.size = (int) file.length();
        }
        // Cleared first, so the upload sends only the most recently chosen head photo.
        imageEntities.clear();
        imageEntities.add(entity);

        // Message 0 on mHandler leads to doUploadAll, which uploads whatever imageEntities holds
        // at that moment.
        Message msg = mHandler.obtainMessage(0);
        msg.sendToTarget();
    }

    /**
     * If no app can handle the pick intent, the exception is swallowed and nothing happens, with
     * no toast.
     */
    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo for selected contact
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {

        }
    }

    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    /**
     * JPEG quality starts at 100. While the output is over 350 KB, quality drops by 10 before each
     * retry, giving 80, 70 and so on down to 10. The check divides by 1024 as an int, so 359,423
     * bytes (351 × 1024 − 1) counts as 350 and passes.
     */
    private ByteArrayInputStream compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 350) { // 循环判断如果压缩后图片是否大于350kb,大于继续压缩
            options -= 10;// 每次都减少10
            // When quality reaches 0 the loop stops without compressing again. The stream then
            // holds the quality-10 output even if it is still larger than 350 KB.
            if (options <= 0) {
                break;
            }
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        Log.e("test", "baos.toByteArray().length" + (baos.toByteArray().length));
        return new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
    }

    /**
     * Scales a bitmap down so that it fits within 1280×752, using the smaller of the two ratios.
     * For example, 2560×1440 gives a width ratio of 0.5 and a height ratio of 752/1440 ≈ 0.522, so
     * s = 0.5 and the result is 1280×720.
     */
    public static Bitmap creatBitmap(Bitmap bitmapImage) {
        int w = bitmapImage.getWidth();
        int h = bitmapImage.getHeight();

        double widthRatio = 0;
        double heightRatio = 0;
        if (w > 1280) {
            widthRatio = (1280.0 / w);
        }
        if (h > 752) {
            heightRatio = (752.0 / h);
        }

        // When neither side exceeds its limit, both ratios stay 0 and this near-1 factor is used.
        // A 400×400 input therefore comes out at about its own size.
        double s = 0.999999;
        if (widthRatio > 0 && heightRatio > 0) {
            if (widthRatio > heightRatio) {
                s = heightRatio;
            } else {
                s = widthRatio;
            }
        } else if (widthRatio > 0 && heightRatio == 0) {
            s = widthRatio;
        } else if (heightRatio > 0 && widthRatio == 0) {
            s = heightRatio;
        }

        Log.v("ViewImage", "---------------->>>s = " + s);

        float sw = 1;
        float sh = 1;
        sw *= s;
        sh *= s;

        // 设置宽高缩放
        Matrix mx = new Matrix();
        mx.postScale(sw, sh);

        // The matrix is applied over the whole source bitmap with filtering on, and createBitmap
        // returns the scaled copy.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx, true);

        return resizeBmp;
    }

    /**
     * 调用相机
     */
    protected void doTakePhoto() {
        try {
            File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);// 照片的原始资源地址

            if (!mCurrentPhotoFile.exists()) {
                boolean iscreat = mCurrentPhotoFile.mkdirs();
                Log.e("YAO", "" + iscreat);
            }

            // The name is the current milliseconds followed by a random number from 1000 to 9999,
            // because (random × 9 + 1) × 1000 falls in [1000, 10000) before the int cast. An
            // example is "<millis>4821.jpg".
            mFileImageName = System.currentTimeMillis()
                    + String.valueOf((int) ((Math.random() * 9 + 1) * 1000)) + ".jpg";
            File imageFile = new File(mCurrentPhotoFile, mFileImageName);
            final Intent intent = getTakePickIntent(imageFile);
            // The camera result returns under RESULT_LOAD_PICTURE, which then sends the file named
            // here to the crop step.
            startActivityForResult(intent, RESULT_LOAD_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Besides building the capture intent, this sets the static uri field to the output file. The
     * camera branch of onActivityResult depends on that side effect.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        uri = Uri.fromFile(f);// 传递路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * This is a bottom-anchored dialog with old, new and confirm password fields. It is created by
     * UITableViewClickListener3 and stored in upd. A passing submit calls updatePass, and mHandler
     * cancels the dialog when the change succeeds.
     */
    class UpdatePasswordDialogs extends Dialog {

        private Window window = null;
        private EditText oldpwd;
        private EditText newpwd;
        private EditText affirmpwd = null;
        private Button update;
        private Button cancel = null;

        public UpdatePasswordDialogs(Context context) {
            super(context);
        }

        /**
         * requestWindowFeature must run before setContentView, because Android rejects window
         * features requested after content is added. setProperty and show come last so that the
         * layout exists when the window is sized.
         */
        public void setDisplay() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_updatepassword_dialog);
            oldpwd = (EditText) findViewById(R.id.oldpwd);
            newpwd = (EditText) findViewById(R.id.newpwd);
            affirmpwd = (EditText) findViewById(R.id.affirmpwd);
            update = (Button) findViewById(R.id.update);
            cancel = (Button) findViewById(R.id.cancel);

            // The check runs only on ACTION_UP. Returning false leaves the touch unconsumed, so
            // the button keeps its normal pressed behaviour.
            update.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String oldpwdStr = oldpwd.getText().toString().trim();
                        String newpwdStr = newpwd.getText().toString().trim();
                        String affirmpwdStr = affirmpwd.getText().toString().trim();
                        // This checks the length of the trimmed new password and accepts 6
                        // through 15 characters. The old password is compared locally against
                        // Config.PASSWORD before any request is sent. Only when all checks pass
                        // does updatePass run.
                        if (newpwdStr.length() >= 6 && newpwdStr.length() < 16) {
                            if (!Config.PASSWORD.equals(oldpwdStr)) {
                                Toast.makeText(IBUMyDetailActivity.this, "请输入正确原始密码", Toast.LENGTH_SHORT).show();
                            } else if ("".equals(newpwdStr)) {
                                Toast.makeText(IBUMyDetailActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                            } else if ("".equals(affirmpwdStr)) {
                                Toast.makeText(IBUMyDetailActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                            } else if (!newpwdStr.equals(affirmpwdStr)) {
                                Toast.makeText(IBUMyDetailActivity.this, "确认密码必须与新密码保持一致", Toast.LENGTH_SHORT).show();
                            } else {
                                updatePass(oldpwdStr, newpwdStr);
                            }
                        } else {
                            Toast.makeText(IBUMyDetailActivity.this, "新密码长度不能小于6位或长于16位", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });
            // This listener reacts to any touch event, so the dialog is cancelled on the first
            // ACTION_DOWN rather than on release.
            cancel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    cancel();
                    return false;
                }
            });
            setProperty();
            show();
        }

        /**
         * The dialog is sized to the full screen width and to one third of the height plus 70
         * pixels. For example, on a 1920-pixel-high screen the height is 640 + 70 = 710. With
         * BOTTOM gravity, y = (1920 − 710) / 2 = 605 lifts it off the bottom edge.
         */
        public void setProperty() {

            window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.gravity = Gravity.BOTTOM;
            wl.width = getDisplayWidth();
            wl.height = getDisplayHeight() / 3 + 70;
            wl.y = (getDisplayHeight() - wl.height) / 2;
            window.setAttributes(wl);
        }
    }

    /**
     * The indices match the add order of the first table. Rows 1 and 2 open separate editor
     * screens, while 0, 3 and 4 open dialogs in this activity.
     */
    private class UITableViewClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
            switch (index) {
                case 0:
                    selectImage();
                    break;
                case 1: {
                    Intent intent = new Intent();
                    intent.setClass(IBUMyDetailActivity.this,
                            IBUModifyNameActivity.class);
                    startActivity(intent);
                }
                break;
                case 2: {
                    Intent intent = new Intent();
                    intent.setClass(IBUMyDetailActivity.this,
                            IBUModifySignActivity.class);
                    startActivity(intent);
                }
                break;

                case 3:
                    // Sex can be edited only when ISENTERPRISE is "1". For other accounts, tapping
                    // the row does nothing.
                    if (Config.ISENTERPRISE.equals("1")) {
                        editSex();
                    }
                    break;
                case 4:
                    editBirthday();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The QQ, phone and email rows (indices 1 to 3) each open their own editor screen. Results
     * from those screens are not read here; updated values appear only after refreshUI runs.
     */
    private class UITableViewClickListener1 implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
            switch (index) {
                case 1: {
                    Intent intent = new Intent();
                    intent.setClass(IBUMyDetailActivity.this,
                            IBUModifyQQActivity.class);
                    startActivity(intent);
                }
                break;
                case 2: {
                    Intent intent = new Intent();
                    intent.setClass(IBUMyDetailActivity.this,
                            IBUModifyPhoneActivity.class);
                    startActivity(intent);
                }
                break;
                case 3: {
                    Intent intent = new Intent();
                    intent.setClass(IBUMyDetailActivity.this,
                            IBUModifyEmailActivity.class);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Index 0 builds a new password dialog on every tap and replaces upd. Index 1 opens the lock
     * settings screen with request code RESULT_LOAD_PASS.
     */
    private class UITableViewClickListener3 implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            switch (index) {
                case 0: {
                    upd = new UpdatePasswordDialogs(IBUMyDetailActivity.this);
                    upd.setDisplay();
                    break;
                }
                case 1: {
                    Intent _intent = new Intent();

                    _intent.setClass(IBUMyDetailActivity.this, IBULockSetting1Activity.class);

                    startActivityForResult(_intent, RESULT_LOAD_PASS);
                }
                break;
                default:
                    break;
            }
        }
    }

    private class UITableViewClickListener4 implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
            switch (index) {
                case 0: {
                    Intent _intent = new Intent();

                    _intent.setClass(IBUMyDetailActivity.this, IBUBillingHomeActivity.class);
                    startActivity(_intent);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Created as a field initializer, so it is bound to the main thread's looper. Worker threads
     * post here for the upload, the password change and the profile lookup, and the switch cases
     * run on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Case 0 is posted after a head photo has been queued in imageEntities, and it
                // starts the upload.
                case 0:
                    doUploadAll();
                    break;
                // Case 1 is posted by doUploadAll after the server accepts the photo. It sends the
                // "DownLoadsMy" broadcast; the screen refreshes only when a "DownLoadsMyOver"
                // broadcast later reaches myOver.
                case 1: {// 刷新UI

                    // 从广播通知指定员工列表取得我的信息
                    Intent intent = new Intent("DownLoadsMy");
                    sendBroadcast(intent);

                }
                break;

                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                // A password change ends the session. The steps are: reset the card list request
                // time to the epoch, clear Config.USERNAME, open LoginActivity with logout=true,
                // stop the XMPP service, drop the main fragment instance, and exit the app.
                case RESET_PASSWORD_SUCCESS:// 修改密码成功
                    closeProgressDialog();
                    Toast.makeText(getApplication(), "密码修改成功", Toast.LENGTH_SHORT)
                            .show();
                    if (upd.isShowing()) {
                        upd.cancel();
                    }
                    //重新获取服务器卡券
                    AppData.setCardListRequestTime(IBUMyDetailActivity.this,
                            "1970-01-01 00:00:00");



                    // 解除绑定
                    Config.USERNAME = "";

                    Intent _iLogout = new Intent();
                    _iLogout.setClass(IBUMyDetailActivity.this,
                            LoginActivity.class);
                    Bundle _bParameter = new Bundle();
                    _bParameter.putBoolean("logout", true);
                    _iLogout.putExtras(_bParameter);
                    startActivity(_iLogout);

                    XMPPService.getInstance(IBUMyDetailActivity.this)
                            .stopService();

                    IBUNewMainFragment.destroyInstance();

                    ExitApplication.getInstance().exit();

                    break;
                case RESET_PASSWORD_FAILED:// 修改密码失败
                    closeProgressDialog();
                    Toast.makeText(getApplication(), "密码修改失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case OLDPASS_ERROE:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), "请输入正确原始密码",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    break;
                // Both the profile lookup and the password change post -1, -2 and -3. The
                // isShowing check keeps lookup failures silent unless the password dialog is open.
                case -3:
                case -2:
                case -1:
                    closeProgressDialog();
                    if (upd != null && upd.isShowing()) {
                        Toast.makeText(getApplicationContext(), "密码修改失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The profile lookup only closes the progress dialog here, whether it succeeds or
                // fails. Its data is kept in personMap, which the worker thread filled.
                case GET_GOODS_DETAIL_SUCCESS:

                    closeProgressDialog();
                    break;
                case GET_GOODS_DETAIL_FAILED:
                    closeProgressDialog();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards, and the default
            // version does nothing.
            return false;
        }
    });

    /**
     * Also created on the main thread. It receives results from editSexDo and editBirthdayDo and
     * the refresh request from myOver, so refreshUI and every toast here run on the UI thread.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    break;
                // Message 1 comes from myOver after a "DownLoadsMyOver" broadcast.
                case 1:// 从服务器更新我的员工信息成功
                    // 刷新UI
                    refreshUI();

                    break;
                // An accepted sex or birthday change sends "DownLoadsMy", the same broadcast that
                // follows an accepted photo upload.
                case GET_EDIT_SUCCESS:
                    closeProgressDialog();
                    Intent intent = new Intent("DownLoadsMy");
                    sendBroadcast(intent);
                    break;
                case GET_SHORTMESSAGE_LIST_FAILED:
                    closeProgressDialog();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    break;
                case -3: // 101 登录失败
                    closeProgressDialog();
                    break;
                case -2: // 登录过期重新登录
                    closeProgressDialog();
                    break;
                case -1: // 密码错误
                    closeProgressDialog();
                    break;
            }
        }
    };

    /**
     * The dialog preselects 1 when EMPLOYEESEX is "1" and 0 otherwise. Confirm sends
     * selectedFruitIndex, which starts at the preselected item and changes when one is tapped.
     */
    void editSex() {
        int sel = 0;
        if (Config.EMPLOYEESEX.equals("1")) {
            sel = 1;
        }
        selectedFruitIndex = sel;
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("性别")
                .setSingleChoiceItems(arrayFruit, sel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedFruitIndex = which;
                            }
                        })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value sent is "0" for 女 or "1" for 男, because the array index itself
                        // is the sex code.
                        editSexDo(String.valueOf(selectedFruitIndex));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * The value is concatenated without escaping. For example, "1" produces {"sex":"1"}. The only
     * shown caller passes "0" or "1".
     */
    private String getSexData(String roomID) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"sex\":\"" + roomID + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Shows a progress dialog, posts the new sex to Config.IBU_EDITSEX on a worker thread, and
     * sends the result code to myHandler, which closes the dialog.
     */
    void editSexDo(final String sex) {
        showProgressDialog(getResources().getText(R.string.string_tip)
                        .toString(),
                getResources().getText(R.string.waiting_tip).toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";

                Message message = new Message();
                String Flag = "";
                try {
                    Flag = NetUtil.NewHttpPost(Config.IBU_EDITSEX,
                            getSexData(sex), Config.USERNAME,
                            GET_SHORTMESSAGE_LIST);
                    if (!"".equals(Flag)) {

                        try {
                            // If the reply is not valid JSON or has no "code", code stays "" and
                            // the edit is reported as GET_SHORTMESSAGE_LIST_FAILED.
                            code = JsonUtils.getObject(Flag).getString("code"); // 获取反馈码返回值
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_EDIT_SUCCESS;
                        } else if ("101".equals(code)) { // 静默登陆失败
                            message.what = -3;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    // 网络超时
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;

                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                myHandler.sendMessage(message); // 传送消息

            }
        }).start();
    }

    /**
     * The dialog is dismissed and the reference dropped only while it is showing. Calling this
     * with no dialog open is a no-op, which the birthday path relies on.
     */
    protected void closeProgressDialog() {
        if ((pbDialog != null) && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * The dialog can be closed with the back key because of setCancelable(true), but not by
     * touching outside it. The reference is kept in pbDialog so that closeProgressDialog can
     * dismiss it.
     */
    protected void showProgressDialog(String status, String title) {

        pbDialog = new GarratiaProgressDialog(IBUMyDetailActivity.this);
        pbDialog.setTitle(status);
        pbDialog.setMessage(title);
        pbDialog.setCanceledOnTouchOutside(false);// 设置点屏幕不可关闭
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * The picker opens on the stored birthday when Config has one, otherwise on today. The chosen
     * date is limited to no later than today and then sent to the server.
     */
    void editBirthday() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (Config.EMPLOYEEBIRTHDAY != null
                && !Config.EMPLOYEEBIRTHDAY.equals("")) {
            year = c.get(Calendar.YEAR);

            // The stored birthday must be three dash-separated integers, such as "1990-3-7". The
            // month is made zero-based for the picker. Any other shape throws from parseInt or
            // from the array index.
            String[] strSplit = Config.EMPLOYEEBIRTHDAY.split("\\-");
            year = Integer.parseInt(strSplit[0]);
            month = Integer.parseInt(strSplit[1]) - 1;
            day = Integer.parseInt(strSplit[2]);

        }
        new DatePickerDialog(IBUMyDetailActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Dates are limited field by field. For a picked year at or after the
                        // current one, the year becomes the current year. If the picked month is
                        // also at or after the current month, the month becomes the current month.
                        // If the day is also at or after today's day, the day becomes today's.
                        // With today at month 6 day 15, a later year with 8-20 gives 6-15, with
                        // 6-10 gives 6-10, and with 3-20 gives 3-20, all in the current year.
                        if (year >= c.get(Calendar.YEAR)) {
                            mBirthday = c.get(Calendar.YEAR) + "-"
                                    + (monthOfYear + 1) + "-" + dayOfMonth;
                            if (monthOfYear >= c.get(Calendar.MONTH)) {
                                mBirthday = c.get(Calendar.YEAR) + "-"
                                        + (c.get(Calendar.MONTH) + 1) + "-"
                                        + dayOfMonth;
                                if (dayOfMonth >= c
                                        .get(Calendar.DAY_OF_MONTH)) {
                                    mBirthday = c.get(Calendar.YEAR) + "-"
                                            + (c.get(Calendar.MONTH) + 1) + "-"
                                            + c.get(Calendar.DAY_OF_MONTH);
                                }
                            }
                        } else {
                            // Months are written without zero padding, for example "1990-3-7".
                            // editBirthday's split-and-parse accepts that form.
                            mBirthday = year + "-"
                                    + (monthOfYear + 1) + "-" + dayOfMonth;
                        }

                        editBirthdayDo(mBirthday);
                    }
                }, year, month, day).show();
    }

    /**
     * Unlike editSexDo, this shows no progress dialog. The closeProgressDialog calls in myHandler
     * then do nothing because pbDialog is null.
     */
    void editBirthdayDo(final String roomID) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String code = "";

                Message message = new Message();
                String Flag = "";
                try {
                    Flag = NetUtil.NewHttpPost(Config.IBU_EDITBIRTHDAY,
                            getBirthdayData(roomID), Config.USERNAME,
                            GET_SHORTMESSAGE_LIST);
                    if (!"".equals(Flag)) {

                        try {
                            code = JsonUtils.getObject(Flag).getString("code"); // 获取反馈码返回值
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_EDIT_SUCCESS;

                            // Config is updated on the worker thread before the message is posted,
                            // so a later refreshUI shows the new birthday.
                            Config.EMPLOYEEBIRTHDAY = roomID;
                        } else if ("101".equals(code)) { // 静默登陆失败
                            message.what = -3;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    // 网络超时
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;

                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                myHandler.sendMessage(message); // 传送消息
            }
        }).start();
    }

    /**
     * The value is concatenated unescaped. For example, "1990-3-7" gives {"birthday":"1990-3-7"}.
     * The shown caller passes only digits and dashes.
     */
    private String getBirthdayData(String roomID) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"birthday\":\"" + roomID + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 用Config中的个人信息刷新界面
     */
    synchronized void refreshUI() {

        // The head image reloads whenever USERNAME is non-null, whatever EMPLOYEEIMAGE holds. An
        // empty or failed URL shows the default head image set in options.
        if (Config.USERNAME != null) {
            imageLoader.displayImage(Config.EMPLOYEEIMAGE, mHeadImage,
                    options, animateFirstListener);
        }

        if (Config.EMPLOYEESIGN != null) {
            mTextViewSign.setText(Config.EMPLOYEESIGN);
        } else {
            mTextViewSign.setText("");
        }

        if (Config.EMPLOYEENAME != null) {
            mTextViewName.setText(Config.EMPLOYEENAME);
        } else {
            mTextViewName.setText("");
        }

        // Here only "0" shows 女, and any other value, or null, shows 男.
        if (Config.EMPLOYEESEX != null) {
            mTextViewSex.setText(Config.EMPLOYEESEX.equals("0") ? "女" : "男");
        } else {
            mTextViewSex.setText("男");
        }
        if (Config.EMPLOYEEBIRTHDAY != null) {
            mTextViewBirthday.setText(Config.EMPLOYEEBIRTHDAY);
        } else {
            mTextViewBirthday.setText("");
        }
        if (Config.EMPLOYEEPHONE != null) {
            mTextViewPhone.setText(Config.EMPLOYEEPHONE);
        } else {
            mTextViewPhone.setText("");
        }
        if (Config.EMPLOYEEEMAIL != null) {
            mTextViewEmail.setText(Config.EMPLOYEEEMAIL);
        } else {
            mTextViewEmail.setText("");
        }
        if (Config.EMPLOYEEQQ != null) {
            mTextViewQQ.setText(Config.EMPLOYEEQQ);
        } else {
            mTextViewQQ.setText("");
        }

    }

    /**
     * Passed with every displayImage call in this activity. Its onLoadingComplete body is empty,
     * so the rounded displayer set in options does all the drawing.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // This balances the registerReceiver call in initData. Without it, Android reports a
        // leaked receiver when the activity is destroyed.
        unregisterReceiver(myOver);
    }

    /**
     * This receiver is declared as a non-static inner class so that it can reach myHandler. It
     * turns the "DownLoadsMyOver" broadcast into message 1, and refreshUI then runs on the main
     * thread.
     */
    public class myDownLoadsOver1 extends BroadcastReceiver {
        public static final String IBU_DOWNLOADSMYOver1 = "DownLoadsMyOver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DownLoadsMyOver")) {
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Uploads the queued head photo. A response code of 100 posts message 1, which broadcasts
     * "DownLoadsMy". Any other code shows a short toast, since duration 0 equals LENGTH_SHORT. A
     * null response does nothing.
     */
    public synchronized void doUploadAll() {
        mUpLoadBiz.UploadHead(Config.IBU_EDITHEAD, imageEntities,
                new UICallBack() {
                    public void callInMain(String resp) {
                        if (resp != null) {

                            Type type = new TypeToken<ThemeDetailEntity>() {
                            }.getType();

                            ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp,
                                    type);
                            // A response that parses to code 100 leads to mHandler case 1, which
                            // sends the "DownLoadsMy" broadcast.
                            if (responseEntity.code == 100) {

                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);

                            } else {
                                Toast.makeText(IBUMyDetailActivity.this, "上传头像失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Returns the full display height in pixels. setProperty uses it to size and place the
     * password dialog.
     */
    public int getDisplayHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e("--getDisplayHeight--", "" + dm.heightPixels);
        return dm.heightPixels;
    }

    /**
     * 获取终端设备的显示屏宽度
     *
     * @return 宽度
     */
    public int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e("--getDisplayWidth--", "" + dm.widthPixels);
        return dm.widthPixels;
    }

    /**
     * Precondition: personMap must be filled by a successful getPersonInfo. Otherwise the
     * change is refused with a toast. The body has the form
     * username=<name>&data={"id":"…","employeepassword":"…","newpassword":"…"}, the passwords
     * escaped with JSONObject.quote and the data value URL-encoded, and the reply goes to mHandler.
     */
    public void updatePass(String oldpwd, String newpwd) {
        if (personMap == null) {
            Toast.makeText(IBUMyDetailActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        // map is overwritten here and read by the worker thread after this method returns. A
        // getPersonInfo call made before that thread runs would replace the body.
        map = "";
        map += "username=" + Config.USERNAME;
        String data = "{";
        // The person id from personMap is inserted unescaped. The two passwords go through
        // JSONObject.quote, which adds the quotes and escapes special characters.
        data += "\"id\":\"" + personMap.get("personId") + "\",";
        data += "\"employeepassword\":" + JSONObject.quote(oldpwd) + ",";
        data += "\"newpassword\":" + JSONObject.quote(newpwd);
        data += "}";
        map += "&data=" + NetUtil.encode(data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                Message message = new Message();
                String Flag = "";
                try {
                    Flag = NetUtil.HttpPost(Config.SET_PERSONPASSWORD_URL, map, RESET_PASSWORD);

                    if (!"".equals(Flag)) {

                        try {
                            code = JsonUtils.getObject(Flag).getString("code"); // 获取反馈码返回值
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Reply codes map as follows: 100 means success; 101 gives -3; 105 gives
                        // OLDPASS_ERROE; 106 gives -2; 202 gives -1; 505 gives 505; anything else,
                        // including a missing code, gives RESET_PASSWORD_FAILED.
                        if ("100".equals(code)) {
                            message.what = RESET_PASSWORD_SUCCESS;
                        } else if ("101".equals(code)) { // 静默登陆失败
                            message.what = -3;
                        } else if ("105".equals(code)) { // 密码错误
                            message.what = OLDPASS_ERROE;
                        } else if ("106".equals(code)) { // 登录过期重新登录
                            message.what = -2;
                        } else if ("202".equals(code)) { // 密码错误
                            message.what = -1;
                        } else if ("505".equals(code)) { // 此设备被禁用
                            message.what = 505;
                        } else {
                            message.what = RESET_PASSWORD_FAILED;
                        }

                    } else {
                        message.what = RESET_PASSWORD_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    // 网络超时
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;

                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = RESET_PASSWORD_FAILED;
                }

                // The result goes to mHandler, whose RESET_PASSWORD_SUCCESS branch logs the user
                // out and exits the app.
                mHandler.sendMessage(message); // 传送消息
            }
        }).start();
    }

    /**
     * Fetches the current user's profile with a username-only body and stores selected fields in
     * personMap. The outcome is posted to mHandler, whose success and failure branches only close
     * the progress dialog.
     */
    public void getPersonInfo() {
        map = "";
        map += "username=" + Config.USERNAME;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                Message message = new Message();
                String Flag = "";
                try {
                    Flag = NetUtil.HttpPost(Config.GET_PERSONINFO_URL, map, GET_GOODS_DETAIL);

                    if (!"".equals(Flag)) {
                        JSONObject jo = null;
                        try {
                            // If parsing throws, jo stays null and code stays "", so the reply
                            // falls through to GET_GOODS_DETAIL_FAILED without touching jo.
                            jo = JsonUtils.getObject(Flag);
                            code = jo.getString("code"); // 获取反馈码返回值
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_GOODS_DETAIL_SUCCESS;

                            // personMap is assigned before the puts. If a key is missing,
                            // getString throws partway through, which leaves a non-null map with
                            // fewer entries. The outer catch then changes the message to
                            // GET_GOODS_DETAIL_FAILED.
                            personMap = new HashMap<String, String>();
                            personMap.put("personId", jo.getString("id"));
                            personMap.put("username", jo.getString("username"));
                            personMap.put("phone", jo.getString("phone"));
                            personMap.put("email", jo.getString("email"));
                            personMap.put("dept", jo.getString("dept"));
                            personMap.put("company", jo.getString("company"));
                            personMap.put("deptId", jo.getString("deptId"));
                        } else if ("101".equals(code)) { // 静默登陆失败
                            message.what = -3;
                        } else if ("106".equals(code)) { // 登录过期重新登录
                            message.what = -2;
                        } else if ("202".equals(code)) { // 密码错误
                            message.what = -1;
                        } else if ("505".equals(code)) { // 此设备被禁用
                            message.what = 505;
                        } else {
                            message.what = GET_GOODS_DETAIL_FAILED;
                        }

                    } else {
                        message.what = GET_GOODS_DETAIL_FAILED;
                    }

                } catch (SocketTimeoutException e) {
                    // 网络超时
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;

                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_GOODS_DETAIL_FAILED;
                }

                // mHandler receives the lookup's result. For codes -1, -2 and -3 it shows a toast
                // only if the password dialog happens to be open.
                mHandler.sendMessage(message); // 传送消息
            }
        }).start();
    }
}
