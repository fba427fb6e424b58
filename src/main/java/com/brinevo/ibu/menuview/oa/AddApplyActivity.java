/*
 * Screen for composing a new workflow application. The user enters a title and content, picks one
 * approver and any number of circulation recipients through SelectContactActivity, and attaches
 * files from the camera, a gallery picker or a cloud-drive screen. Each picker is started for a
 * result, and onActivityResult folds the answer into shared fields: the approver into spr and
 * circularIds, recipients into cyr and circularIdss, and attachment paths into imagesViewurl,
 * which the grid adapter also reads. Submitting validates the form and posts a signed JSON payload
 * built by setJsonData. On a "100" reply it queues one upload per attachment against the returned
 * workflowId and finishes with RESULT_OK.
 */
package com.brinevo.ibu.menuview.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.belvolin.activity.IBUBaiDuNetCardActivity;
import com.belvolin.activity.IBUMainActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.view.myGridView;
import com.brinevo.ibu.activity.CustomGallery;
import com.brinevo.ibu.activity.CustomGalleryActivity;
import com.brinevo.ibu.activity.Display_Activity;
import com.brinevo.ibu.activity.SelectContactActivity;
import com.belvolin.activity.IBUMainContactsActivity;
import com.brinevo.ibu.menuview.announcement.SortModel;
import com.brinevo.ibu.model.OAApplyDetails_Model;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.utils.HttpUtilsComm;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.TitleBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements the adapter click callback so a tapped thumbnail opens Display_Activity. The request
 * codes 10080 and 10083 to 10087 tie each started screen to its branch in onActivityResult.
 */
public class AddApplyActivity extends AppCompatActivity implements View.OnClickListener,
        AddApplyAdapter.OnItemClickLitener {
    private TitleBarView tbvTitle;
    // 标题
    private EditText etTitle;
    // 内容
    private EditText et_content;
    private Button bt_chhose;
    private Button bt_apply;
    private EditText et_content_text;
    private OASelectContactView sp;
    private OASelectContactView csdx;
    private GridView noScrollgridview;
    private MyGridAdapter gadapter;
    /**
     * Divisor applied to both sides of a camera photo before it is stored, so a 4000x3000 shot
     * becomes 800x600.
     */
    private static final int SCALE = 5;
    /**
     * Head image URLs of the approver shown in the sp view; rebuilt on each approver result, so it
     * holds at most one entry.
     */
    private ArrayList<String> handlheadurl = new ArrayList<>();
    /**
     * Created anew on each submit and reused for every attachment upload of that submit.
     */
    private HttpUtils http;
    /**
     * Reassigned for each attachment inside the upload loop.
     */
    private File file;
    private String path;
    /**
     * Head image URLs of the circulation recipients, looked up by id and shown in the csdx view.
     */
    private ArrayList<String> myhandlheadurl = new ArrayList<>();
    /**
     * Passed to the contact picker from both the recipient and the approver view, and cleared when
     * an approver result arrives.
     */
    private ArrayList<String> mMembers = new ArrayList<>();
    /**
     * Passed only to the approver picker and cleared together with mMembers on each approver
     * result.
     */
    private ArrayList<String> mGroups = new ArrayList<>();
    /**
     * Chosen approver; null until a 10086 result, and submit refuses to send while it is null.
     */
    public SortModel spr;
    private MyFriendUntil mfu;
    private String urlByID;
    private String myurlByID;
    /**
     * One entry per gallery pick with paths, name and pick time; entries are only added in the
     * 10084 branch and never cleared.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<>();
    private FrameLayout loading;
    private AddApplyAdapter adapter;
    private myGridView gvOther;
    /**
     * Local paths of all attachments, in display order. The same list instance is given to
     * MyGridAdapter, so it is changed in place with clear and add followed by notifyDataSetChanged
     * rather than replaced.
     */
    private ArrayList<String> imagesViewurl = new ArrayList<>();
    /**
     * Holds only the approver id, which is sent as nextHandleId; null until the first approver
     * result.
     */
    private StringBuilder circularIds;
    /**
     * Recipient ids, each followed by a comma, so ids a and b give "a,b,"; sent as circularizeIds.
     */
    private StringBuilder circularIdss = new StringBuilder();
    /**
     * Lets the create request go out at most once. It is cleared on submit and set back to true only
     * when the reply is not a success.
     */
    public boolean flag = true;
    /**
     * Ids of the recipients in cyr, rebuilt in order on each 10087 result.
     */
    public ArrayList<String> cyrIDS = new ArrayList<>();
    /**
     * Header image values carried in cyr itself, kept parallel to cyrIDS.
     */
    public ArrayList<String> cyrheadurl = new ArrayList<>();
    /**
     * Last recipient selection. It is sent back to the recipient picker as ischeckcyr and to the
     * approver picker as deletecyr.
     */
    private ArrayList<SortModel> cyr;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addapplyactivity);
        mfu = new MyFriendUntil(this);
        imagesViewurl.clear();
        // Views must be bound before initAction, which sets listeners on csdx, sp and bt_apply.
        assignViews();
        initAction();
    }

    /**
     * Wires both contact views and the submit button to onClick. A long press on submit opens
     * IBUMainContactsActivity instead of submitting.
     */
    private void initAction() {
        csdx.setOnClickListener(this);
        sp.setOnClickListener(this);
        bt_apply.setOnClickListener(this);
        bt_apply.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ActivityStartUtils.jump(AddApplyActivity.this, IBUMainContactsActivity.class);
                return true;
            }
        });
    }

    /**
     * Routes clicks on the recipient view, the approver view and the submit button. The two
     * pickers differ by their "select" mode, check for many recipients and radio for one approver,
     * and by request code.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.csdx:
                intent.setClass(this, SelectContactActivity.class);
                bundle = new Bundle();
                bundle.putString("select", "check");
                if (cyr != null) {
                    // Sent only once a previous recipient result exists, so the first opening
                    // carries no earlier selection.
                    bundle.putParcelableArrayList("ischeckcyr", cyr);
                }
                // The current approver, possibly null, goes along under deletesp.
                bundle.putParcelable("deletesp", spr);
                bundle.putStringArrayList("members", mMembers);
                intent.putExtras(bundle);
                startActivityForResult(intent, 10087);
                break;

            case R.id.sp:
                intent.setClass(this, SelectContactActivity.class);
                bundle = new Bundle();
                bundle.putString("select", "radio");
                // Recipients go to the approver picker under deletecyr; this is null before any
                // recipient result.
                bundle.putParcelableArrayList("deletecyr", cyr);
                bundle.putStringArrayList("members", mMembers);
                bundle.putStringArrayList("groups", mGroups);
                intent.putExtras(bundle);
                startActivityForResult(intent, 10086);
                break;
            // Checks run in order: title, content, approver. The first failure shows a toast,
            // shakes that field and returns before anything is sent.
            case R.id.bt_apply:
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    ToastUtils.show(this, "工作标题不能为空", 0);
                    Animation shark = AnimationUtils.loadAnimation(this, R.anim.shark);
                    findViewById(R.id.et_title).startAnimation(shark);
                    return;
                }
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    ToastUtils.show(this, "工作内容不能为空", 0);
                    Animation shark = AnimationUtils.loadAnimation(this, R.anim.shark);
                    et_content.startAnimation(shark);
                    return;
                }
                if (spr == null) {
                    ToastUtils.show(this, "审批人不能为空", 0);
                    Animation shark = AnimationUtils.loadAnimation(this, R.anim.shark);
                    sp.startAnimation(shark);
                    return;
                }
                // The loading overlay is shown before the flag check, so a second tap while a
                // request is in flight shows it again and sends nothing.
                loading.setVisibility(View.VISIBLE);
                if (flag) {
                    flag = false;
                    // The signature is SHA1 of "username=<USERNAME>&data=<json>&key=<KEY>", so the
                    // data text here must match the posted data value. setJsonData is called again
                    // below and yields the same text as long as the fields are unchanged between
                    // the two calls.
                    String map = "username=" + Config.USERNAME;
                    map += "&data=" + setJsonData();
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
                    nameValuePairs.add(new BasicNameValuePair("data", setJsonData()));
                    nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(map + "&key=" + Config.KEY)));
                    RequestParams params = HttpUtilsComm.getRequestParams(nameValuePairs);
                    http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST, Config.OA_ADD_PROCESS, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("TAG", responseInfo.result);
                            // Attachments are uploaded only if there is at least one and the
                            // reply's parsed code is "100". Without attachments a "100"
                            // reply finishes the activity; any other reply allows a new submit.
                            boolean succeeded = !TextUtils.isEmpty(responseInfo.result) && "100".equals(new Gson().fromJson(responseInfo.result, OAApplyDetails_Model.class).code);
                            if (imagesViewurl.size() > 0 && succeeded) {

                                try {
                                    Log.i("TAG", responseInfo.result);
                                    // workflowId is read from the raw reply with JSONObject,
                                    // separately from the Gson model used for the code. If it is
                                    // missing, the exception lands in the catch below, which only
                                    // logs it and leaves the screen open.
                                    String workflowId = new JSONObject(responseInfo.result).getString("workflowId");
                                    // Every upload carries the same data and signature, built once
                                    // here from workflowId; only the file parts differ per image.
                                    String maps = "username=" + Config.USERNAME;
                                    maps += "&data=" + setData(workflowId);
                                    // upload each attached image to the created workflow
                                    for (int i = 0; i < imagesViewurl.size(); i++) {
                                        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                                        nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
                                        nameValuePairs.add(new BasicNameValuePair("data", setData(workflowId)));
                                        nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(maps
                                                + "&key=" + Config.KEY)));
                                        RequestParams params = HttpUtilsComm.getRequestParams(nameValuePairs);
                                        // Paths come from imagesViewurl, which may also hold a
                                        // cloud-drive path under Config.FILE_DOWNLOADPATH.
                                        file = new File(imagesViewurl.get(i));
                                        params.addBodyParameter("img", file);
                                        params.addBodyParameter("imgContentType", "application/octet-stream");
                                        params.addBodyParameter("imgFileName", file.getName());
                                        // The suffix is the text after the last dot, so "1700.png"
                                        // gives "png". A name without a dot gives the whole name,
                                        // because lastIndexOf returns -1 and substring then starts
                                        // at 0.
                                        params.addBodyParameter("imgsuffix",
                                                file.getName().substring(file.getName().lastIndexOf(".") + 1));
                                        // Socket timeout of 6,000,000 ms, that is 100 minutes, set
                                        // on the shared HttpUtils before each upload.
                                        http.configSoTimeout(6000000);
                                        // Each upload is queued asynchronously and not awaited.
                                        // The activity finishes right after the loop, so a failed
                                        // upload is told through the application context.
                                        http.send(HttpRequest.HttpMethod.POST, Config.OA_UPLOAD, params,
                                                new RequestCallBack<String>() {
                                                    @Override
                                                    public void onSuccess(ResponseInfo<String> responseInfo) {

                                                    }

                                                    @Override
                                                    public void onFailure(HttpException error, String msg) {
                                                        ToastUtils.show(getApplicationContext(), "附件上传失败", 0);
                                                    }
                                                });
                                    }
                                    // RESULT_OK with result "ss" is returned to the caller right
                                    // after the uploads are queued, not after they complete.
                                    Intent intent = new Intent();
                                    intent.setClass(AddApplyActivity.this, IBUMainActivity.class);
                                    intent.putExtra("result", "ss");
                                    AddApplyActivity.this.setResult(RESULT_OK, intent);
                                    AddApplyActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (succeeded) {
                                Intent intent = new Intent();
                                intent.setClass(AddApplyActivity.this, IBUMainActivity.class);
                                intent.putExtra("result", "ss");
                                AddApplyActivity.this.setResult(RESULT_OK, intent);
                                AddApplyActivity.this.finish();
                            } else {
                                // A reply whose code is not "100" hides the loading overlay and
                                // re-arms flag, but shows no message.
                                loading.setVisibility(View.GONE);
                                flag = true;
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A network failure re-arms flag so the user can submit again.
                            loading.setVisibility(View.GONE);
                            flag = true;
                            ToastUtils.show(AddApplyActivity.this, "提交失败，请检查网络", 0);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the upload data {"workflowId":"<id>"} by concatenation; the id is inserted without
     * escaping.
     */
    private String setData(String workflowId) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"workflowId\":\"" + workflowId + "\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        if (resultcode != RESULT_OK) {
            return;
        }
        Bundle bundle = null;
        switch (requestCode) {
            case 10086:
                mMembers.clear();
                mGroups.clear();
                spr = data.getParcelableExtra("spr");
                handlheadurl.clear();
                // If no approver comes back, circularIds is left empty and spr null, so submit
                // refuses; the sp view is then not refreshed.
                circularIds = new StringBuilder();
                if (spr != null) {
                    circularIds.append(spr.id);
                    // The approver's head URL comes from MyFriendUntil by id, not from the
                    // returned model.
                    urlByID = mfu.getHeadUrlByID(spr.id);
                    handlheadurl.add(urlByID);
                    sp.setContent(handlheadurl, this);
                }
                break;
            case 10087:
                cyrIDS.clear();
                cyrheadurl.clear();
                cyr = data.getParcelableArrayListExtra("cyr");
                for (int i = 0; i < cyr.size(); i++) {
                    cyrIDS.add(cyr.get(i).id);
                    cyrheadurl.add(cyr.get(i).headerImg);
                }
                // Head URLs for display are looked up again by id rather than taken from
                // cyrheadurl.
                myhandlheadurl.clear();
                // The builder is emptied first, so a new selection replaces the previous ids
                // instead of appending to them.
                circularIdss.setLength(0);
                if (!cyrIDS.isEmpty()) {
                    for (int i = 0; i < cyrIDS.size(); i++) {
                        circularIdss.append(cyrIDS.get(i)).append(",");
                        myurlByID = mfu.getHeadUrlByID(cyrIDS.get(i));
                        myhandlheadurl.add(myurlByID);
                    }
                }
                csdx.setContent(myhandlheadurl, this);
                break;
            case 10083:
                // Display_Activity returns the full remaining path list, which replaces
                // imagesViewurl in place so the grid adapter keeps the same list.
                ArrayList<String> imageslist = data.getStringArrayListExtra("data");
                imagesViewurl.clear();
                imagesViewurl.addAll(imageslist);
                gadapter.notifyDataSetChanged();
                break;
            case 10084:
                // Gallery picks are appended to the existing attachments, each recorded both as an
                // ImageEntity and as its sd-card path.
                bundle = data.getExtras();
                ArrayList<CustomGallery> imageslists = bundle.getParcelableArrayList("images");
                for (CustomGallery ig : imageslists) {
                    long systemTime = System.currentTimeMillis();
                    ImageEntity entity = new ImageEntity();
                    entity.imageIconPath = ig.getThumbPath();
                    entity.imagePath = ig.getSdCardPath();
                    // In Android DateFormat "kk" is the hour field counted 1 to 24.
                    entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", systemTime).toString();
                    entity.imgname = new File(ig.getSdCardPath()).getName();
                    this.imageEntities.add(entity);
                    Log.i("HAHA", ig.getSdCardPath());
                    imagesViewurl.add(ig.getSdCardPath());
                }
                gadapter.notifyDataSetChanged();
                break;
			/* 拍照上传图片 */
            case 10085:
                // A camera photo is taken only while fewer than five attachments exist. At five
                // the shot is dropped, but the grid is still refreshed.
                if (imagesViewurl.size() < 5) {
                    // The current millisecond time, such as 1700000000000, names the stored file,
                    // so each photo gets its own file.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    // image.jpg in the external storage root is where the camera button asked the
                    // camera to write.
                    Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                    Bitmap bitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / SCALE, bm.getHeight() / SCALE);
                    // The full-size bitmap is recycled once the scaled copy exists; only the
                    // scaled copy is saved.
                    bm.recycle();
                    ImageTools.savePhotoToSDCard(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(),
                            fileName);
                    String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String string = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName
                            + ".png";
                    Log.i("HAHA", string);
                    // The recorded path assumes the saved file is named fileName plus ".png" in
                    // the external storage root.
                    imagesViewurl.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName
                            + ".png");
                }
                gadapter.notifyDataSetChanged();
                break;
            // 获取百度云返回的图片
            case 10080:
                // Cloud-drive result: the expected local path Config.FILE_DOWNLOADPATH + fileName
                // is added as an attachment. A MYFILEDOWNLOAD broadcast is then sent carrying
                // fileName, fileID 0 and type 4.
                bundle = data.getExtras();
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String m = formatter.format(date);
                ArticalEntity entity = new ArticalEntity();
                entity.articalName = bundle.getString("fileName");
                entity.articalPath = Config.FILE_DOWNLOADPATH + entity.articalName;
                entity.articalSize = "";
                entity.articalTime = m;
                imagesViewurl.add(entity.articalPath);
                String downloadFileName = bundle.getString("fileName");
                // Extras are fetched again, so the broadcast bundle starts from the result's
                // extras before the three keys are set.
                bundle = data.getExtras();
                bundle.putString("fileName", downloadFileName);
                bundle.putInt("fileID", 0);
                bundle.putInt("type", 4);
                Intent intent = new Intent("MYFILEDOWNLOAD");
                intent.putExtras(bundle);
                sendBroadcast(intent);
                gadapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the create-request data by hand. Title (as items) and content are escaped with
     * JSONObject.quote; nextHandleId and circularizeIds are inserted raw inside quotes. For title
     * Trip, content Go, approver 7 and recipients 3 and 4 it gives
     * {"items":"Trip","content":"Go","nextHandleId":"7","circularizeIds":"3,4,"}.
     */
    private String setJsonData() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"items\":" + JSONObject.quote(etTitle.getText().toString()) + ",");
        sb.append("\"content\":" + JSONObject.quote(et_content.getText().toString()) + ",");
        sb.append("\"nextHandleId\":\"" + circularIds + "\",");
        // circularIdss is never null, so an empty builder and the empty-string branch both yield
        // "".
        sb.append("\"circularizeIds\":\"" + (TextUtils.isEmpty(String.valueOf(circularIdss)) ? "" : circularIdss)
                + "\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, Display_Activity.class);
        String[] ass = imagesViewurl.toArray(new String[imagesViewurl.size()]);
        intent.putExtra("iv_point", ass);
        intent.putExtra("flag", true);
        intent.putExtra("imagesViewurl", imagesViewurl);
        intent.putExtra("tv_point", position);
        startActivityForResult(intent, 10083);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Bottom sheet offering camera, gallery and cloud-drive sources. It shows itself from the
     * constructor, so creating one is enough to display it.
     */
    public class PopupWindows extends PopupWindow {

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            // Fills the screen; ll_popup slides in from the bottom while the whole view fades in.
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt_Camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt_Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt_Cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            Button bt_baidu = (Button) view.findViewById(R.id.bt_baidu);
            // The cloud-drive button is hidden here, so only camera, gallery and cancel are usable
            // from this popup.
            bt_baidu.setVisibility(View.GONE);
            bt_Camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to image.jpg in the external storage root, the file the
                    // 10085 branch decodes.
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, 10085);
                    dismiss();
                }
            });
            bt_Photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Multi-pick action on CustomGalleryActivity with type 6; the picks come back
                    // under "images" to the 10084 branch.
                    intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                    intent.setClass(AddApplyActivity.this, CustomGalleryActivity.class);
                    intent.putExtra("type", 6);
                    startActivityForResult(intent, 10084);
                    dismiss();
                }
            });
            bt_baidu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "6");
                    intent.putExtras(bundle);
                    intent.setClass(AddApplyActivity.this, IBUBaiDuNetCardActivity.class);
                    startActivityForResult(intent, 10080);
                    dismiss();
                }
            });
            bt_Cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Returns a camera capture intent that asks the camera to write its image to f; the caller
     * must start it.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Binds views and installs the attachment grid; it depends on setContentView having run first.
     */
    private void assignViews() {
        tbvTitle = (TitleBarView) findViewById(R.id.tbv_title);
        tbvTitle.setTitle("新流程申请");
        etTitle = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter receives imagesViewurl itself, so later in-place changes to that list show
        // after notifyDataSetChanged.
        gadapter = new MyGridAdapter(this, imagesViewurl);
        noScrollgridview.setAdapter(gadapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only a tap on the position right after the last path opens the source popup;
                // taps on attachments do nothing here.
                if (arg2 == imagesViewurl.size()) {
                    new PopupWindows(AddApplyActivity.this, noScrollgridview);
                }
            }
        });
        csdx = (OASelectContactView) findViewById(R.id.csdx);
        csdx.setTitle("传阅人");
        loading = (FrameLayout) findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        sp = (OASelectContactView) findViewById(R.id.sp);
        sp.setTitle("审批人");
        sp.setVisibilitys();
        bt_apply = (Button) findViewById(R.id.bt_apply);
    }
}
