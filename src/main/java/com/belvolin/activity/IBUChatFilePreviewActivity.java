/*
 * Shows one file from a chat, either a stored chat record (type 1) or a file passed in by name,
 * size and path (type 2): its base name, its size in thousands of bytes and an icon chosen by
 * extension. The main button opens the local copy when one exists, or broadcasts a download
 * request and waits for the completion broadcast caught by the inner receiver, which flips the
 * buttons and reloads the record. The second button offers an upload to Baidu cloud storage, first
 * running OAuth when no token is held. The upload runs on a worker thread, and progress and result
 * are posted back through a Handler made on the UI thread.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ReadFiles;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.File;
import java.util.Date;

/**
 * 聊天列表文件显示界面
 */
public class IBUChatFilePreviewActivity extends BaseActivity {

    private ImageButton mImageButtonBack;
    private TextView mTextViewName;
    private TextView mTextViewSize;
    private Button mButtonDown;
    private Button mButtonNet;
    private ImageView mImageViewIcon;

    /**
     * Registered at the end of initData and unregistered in onDestroy; it must outlive any pending
     * download so the button can change to "open".
     */
    private myChatFileDownLoadOk mChatFileDownLoadOk = new myChatFileDownLoadOk();

    // 百度云
    private static final String mbApiKey = "YOUR_BAIDU_API_KEY";
    private static final String mbRootPath = "/apps/pcstest_oauth";
    /**
     * Access token, copied from and written back to the application object so a login is reused by
     * later instances of this screen; null means not logged in yet.
     */
    private String mbOauth = null;
    private Handler mbUiThreadHandler = null;
    /**
     * Set when an upload starts and cleared on the UI thread after its result, so the upload
     * button ignores taps in between.
     */
    private boolean mIsUpload = false;  // 是否正在上传
    private GarratiaProgressDialog pbDialog;
    private ChatRecordEntity chatRecordEntity;
    /**
     * Chat record id from the extras; also passed on in download broadcasts so the completion can
     * be matched to a record.
     */
    private int id;

    //1 聊天记录中的文件，2 按文件名传入的文件
    private int mType;
    //类型为2时使用的文件信息
    private String mFileName;
    private String mFileSize;
    private String mFilePath;

    // 广播接受者，文件下载完成
    public class myChatFileDownLoadOk extends BroadcastReceiver {
        public static final String IBU_MYCHATFILEDOWNLOADOK = "MYCHATFILEDOWNLOADOK";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            intent.getExtras();

            // Only the download-finished action is acted on; the file now exists locally, so the
            // main button becomes "open" and the upload button is shown.
            if (intentAction.equals(IBU_MYCHATFILEDOWNLOADOK)) {
                mButtonDown.setText("打开文件");
                mButtonNet.setVisibility(View.VISIBLE);

                // For chat records the row is reloaded so that status and thumbUrl, which the main
                // button reads on its next tap, reflect the finished download.
                if (mType == 1) {
                    chatRecordEntity = ChatRecordDao.getInstance().getMessage(IBUChatFilePreviewActivity.this, id + "");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_chatfile_preview);

        // initView must run first: initData sets text and listeners on the views it looks up.
        initView();
        initData();
    }

    void initView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_back);
        mTextViewName = (TextView) findViewById(R.id.ibu_file_name);
        mTextViewSize = (TextView) findViewById(R.id.ibu_file_size);
        mButtonDown = (Button) findViewById(R.id.button1);
        mButtonNet = (Button) findViewById(R.id.button2);
        mImageViewIcon = (ImageView) findViewById(R.id.imageView1);
    }

    void initData() {
        mbOauth = BaseApplication.getInstance().mbOauth;

        mbUiThreadHandler = new Handler();


        // Expects extras with "id" and "type"; type 2 also reads "fileName", "fileSize" and
        // "filePath".
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id");
        mType = bundle.getInt("type");

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        if (mType == 1) {
            chatRecordEntity = ChatRecordDao.getInstance().getMessage(IBUChatFilePreviewActivity.this, id + "");

            // 路径|文件大小|名称
            String[] fStrSplit = chatRecordEntity.content.split("\\|");
            // Record content is "path|size|name"; for "a/b|123456|report.pdf" the name is
            // report.pdf and the size shows as 123456 / 1000 = 123, i.e. "123k", with integer
            // division dropping the remainder.
            mTextViewName.setText(fStrSplit[2]);
            mTextViewSize.setText(Long.parseLong(fStrSplit[1]) / 1000 + "k");
            //是发送
            if (chatRecordEntity.isSend == 1) {
                // A file this user sent is already on the device, so it can be opened right away.
                mButtonDown.setText("打开文件");
            } else {
                //是接收
                if (chatRecordEntity.status == 1) {
                    //已经存在
                    mButtonDown.setText("打开文件");
                } else {
                    // No local copy yet, so upload is hidden until the download-finished broadcast
                    // shows it again.
                    mButtonNet.setVisibility(View.INVISIBLE);
                }
            }
            setIcon(fStrSplit[2]);
        } else if (mType == 2) {
            mFileName = baseName(bundle.getString("fileName"));
            mFileSize = bundle.getString("fileSize");
            mFilePath = bundle.getString("filePath");

            mTextViewName.setText(mFileName);
            // An empty size string is treated as "1", which prints as "0k"; a missing or
            // non-numeric size throws here.
            mTextViewSize.setText(Long.parseLong((mFileSize.equals("") ? "1" : mFileSize)) / 1000 + "k");


            // Whether a type-2 file was already fetched is decided only by a file of that base
            // name in the download folder.
            File file = new File(Config.FILE_DOWNLOADPATH + mFileName);
            if (file.exists()) {
                //不用再下载
                mButtonDown.setText("打开文件");
            } else {
                //需要下载
                mButtonNet.setVisibility(View.INVISIBLE);
            }
            setIcon(mFileName);
        }

        mButtonDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mType == 1) {
                    // Sent files and received files with status 1 both open the local path stored
                    // in thumbUrl; anything else starts a download.
                    if (chatRecordEntity.isSend == 1) {
                        //文件已经存在，可以开始读取
                        String fileName = chatRecordEntity.thumbUrl;
                        Intent intent = ReadFiles.openFile(fileName);
                        startActivity(intent);
                    } else if (chatRecordEntity.status == 1) {
                        //文件已经存在，可以开始读取
                        String fileName = chatRecordEntity.thumbUrl;
                        Intent intent = ReadFiles.openFile(fileName);
                        startActivity(intent);
                    } else {
                        // The download itself is handled by whatever receives this action; the
                        // extras carry the base name, the remote path (first field of the content)
                        // and the id and type so the reply can be routed.
                        Intent intent = new Intent("MYCHATFILEDOWNLOAD");
                        Bundle bundle = new Bundle();

                        String[] fStrSplit = chatRecordEntity.content.split("\\|");
                        bundle.putString("fileName", baseName(fStrSplit[2]));
                        bundle.putString("filePath", fStrSplit[0]);
                        bundle.putInt("id", id);
                        bundle.putInt("type", 1);

                        intent.putExtras(bundle);
                        sendBroadcast(intent);

                        mButtonDown.setBackgroundDrawable(getResources().getDrawable(R.drawable.ibu_register_btn_selector));
                        mButtonDown.setText("下载中...");
                        //下载
                    }
                } else if (mType == 2) {
                    // Existence is checked again on tap rather than trusted from initData, since
                    // the file may have arrived since the screen opened.
                    File file = new File(Config.FILE_DOWNLOADPATH + mFileName);
                    if (file.exists()) {
                        //文件已经存在，可以开始读取
                        Intent intent = ReadFiles.openFile(Config.FILE_DOWNLOADPATH + mFileName);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent("MYCHATFILEDOWNLOAD");
                        Bundle bundle = new Bundle();

                        bundle.putString("fileName", mFileName);
                        bundle.putString("filePath", mFilePath);
                        bundle.putInt("id", id);
                        bundle.putInt("type", 2);

                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        mButtonDown.setBackgroundDrawable(getResources().getDrawable(R.drawable.ibu_register_btn_selector));
                        mButtonDown.setText("下载中...");
                        //下载
                    }
                }
            }
        });
        mButtonNet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While an upload is running, taps do nothing rather than opening a second dialog.
                if (mIsUpload == false) {
                    popFileDialog();
                }
            }
        });

        registerReceiver(mChatFileDownLoadOk, new IntentFilter(myChatFileDownLoadOk.IBU_MYCHATFILEDOWNLOADOK));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mChatFileDownLoadOk);
    }

    //弹出上传文件的对话框
    void popFileDialog() {
        final String items[] = {"百度云", "取消"};
        Context dialogContext = new ContextThemeWrapper(IBUChatFilePreviewActivity.this, android.R.style.Theme_Light);
        ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(IBUChatFilePreviewActivity.this);
        builder.setTitle("");
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Index 0 is the cloud entry; index 1 ("cancel") reaches default and only the
                // dismiss above happens.
                switch (which) {
                    case 0:
                        // Without a token, login runs first and its onComplete starts the same
                        // upload.
                        if (mbOauth == null) {
                            baiduCloudLogin();
                        } else {
                            if (mType == 1) {
                                baiduCloudUpload(chatRecordEntity.thumbUrl);
                            } else if (mType == 2) {
                                baiduCloudUpload(Config.FILE_DOWNLOADPATH + mFileName);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    //baidu登陆
    private void baiduCloudLogin() {
        BaiduOAuth oauthClient = new BaiduOAuth();
        oauthClient.startOAuth(IBUChatFilePreviewActivity.this, mbApiKey, new String[]{"basic", "netdisk"}, new BaiduOAuth.OAuthListener() {
            @Override
            public void onException(String msg) {
                Toast.makeText(getApplicationContext(), "登录失败: " + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(BaiduOAuth.BaiduOAuthResponse response) {
                if (null != response) {
                    mbOauth = response.getAccessToken();
                    if (mbOauth != null) {
                        // Stored on the application object so other screens and later visits skip
                        // the login.
                        BaseApplication.getInstance().mbOauth = mbOauth;
                        if (mType == 1) {
                            baiduCloudUpload(chatRecordEntity.thumbUrl);
                        } else if (mType == 2) {
                            baiduCloudUpload(Config.FILE_DOWNLOADPATH + mFileName);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "取消登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //上传文件百度云
    private void baiduCloudUpload(final String filePath) {
        // Guard for callers reaching here without a token; nothing changes and no upload starts.
        if (mbOauth == null) {
            return;
        }

        mIsUpload = true;
        // Progress text has the form "(n%100)", e.g. "(25%100)" after a quarter; the same pattern
        // is used in onProgress.
        mButtonNet.setText("正在上传(0%100)");
        File file=new File(filePath);
        String fileName=file.getName();
        int pos=fileName.lastIndexOf(".");
        // Suffix keeps the dot and only the last extension: "a.tar.gz" gives ".gz", "README" gives
        // an empty suffix.
        final String suffix=pos < 0 ? "" : fileName.substring(pos, fileName.length());

        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long dateTime = new Date().getTime();
                BaiduPCSClient api = new BaiduPCSClient();
                api.setAccessToken(mbOauth);
                // The remote name is the root folder plus the current time in milliseconds plus
                // the suffix, so uploads of files with the same name do not overwrite each other;
                // this call returns only when the upload ends.
                final BaiduPCSActionInfo.PCSFileInfoResponse response = api.uploadFile(filePath, (mbRootPath + "/" + String.valueOf(dateTime) + suffix),
                        new BaiduPCSStatusListener() {
                            @Override
                            public long progressInterval() {
                                return 1000;
                            }

                            @Override
                            public void onProgress(final long bytes, final long total) {
                                // The listener is called off the UI thread, so the button text is
                                // updated through the UI handler.
                                IBUChatFilePreviewActivity.this.mbUiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // bytes over total as a fraction, scaled and truncated:
                                        // 512 of 2048 gives 0.25 and then 25.
                                        double percent = (double) bytes / total;
                                        long per = (long) (percent * 100);
                                        mButtonNet.setText("正在上传(" + per + "%100)");
                                    }
                                });
                            }
                        });
                // The result is handled on the UI thread too, since it shows toasts, may finish
                // the activity and resets the upload flag.
                IBUChatFilePreviewActivity.this.mbUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int status = response.status.errorCode;
                        // An error code of 0 counts as success: the screen closes after the toast;
                        // any other code leaves it open so the user can retry.
                        if (status == 0) {
                            Toast.makeText(IBUChatFilePreviewActivity.this, "已存到网盘", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(IBUChatFilePreviewActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                        closeProgressDialog();
                        mIsUpload = false;
                    }
                });

            }
        });
        workThread.start();
    }

    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        // Outside touches do not dismiss it, but back does, via setCancelable below.
        pbDialog.setCanceledOnTouchOutside(false); // 触摸不dismiss
        pbDialog.show();
        pbDialog.setCancelable(true); // 后退可以消除
    }

    protected void closeProgressDialog() {
        // Dismisses only a dialog that is showing; pbDialog is cleared in that case so a later
        // call does nothing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        // Backslashes are turned into slashes first so Windows-style paths split too:
        // "C:\docs\a.txt" gives "a.txt"; null passes through unchanged.
        return new File(name.replace('\\', '/')).getName();
    }

    private void setIcon(String name) {
        // A name without a dot gets the generic icon; the match is exact and case-sensitive, so ".JPG" falls
        // through to the generic icon.
        int dot = name.lastIndexOf(".");
        // Only the text from the last dot is compared, so "report.final.pdf" gets ".pdf" and the
        // PDF icon.
        String subFrex = dot < 0 ? "" : name.substring(dot);
        if (subFrex.equals(".jpg")) {
            mImageViewIcon.setImageResource(R.drawable.ibu_icon_jpg);
        } else if (subFrex.equals(".doc")) {
            mImageViewIcon.setImageResource(R.drawable.ibu_icon_word);
        } else if (subFrex.equals(".xls") || subFrex.equals(".xlsx")) {
            mImageViewIcon.setImageResource(R.drawable.ibu_icon_excel);
        } else if (subFrex.equals(".ppt")) {
            mImageViewIcon.setImageResource(R.drawable.ibu_icon_ppt);
        } else if (subFrex.equals(".txt")) {
            mImageViewIcon.setImageResource(R.drawable.ibu_icon_txt);
        } else if (subFrex.equals(".pdf")) {
            mImageViewIcon.setImageResource(R.drawable.ibu_icon_pdf);
        } else {
            mImageViewIcon.setImageResource(R.drawable.ibu_icon_other);
        }
    }
}
