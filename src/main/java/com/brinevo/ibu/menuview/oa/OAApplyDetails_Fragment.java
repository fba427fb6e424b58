/*
 * Shows one OA application, found by the id in the host activity's intent. When its status is
 * "驳回", the user can edit the title and content, pick an approver and circulation recipients,
 * attach images, and resubmit. onCreateView reads id and status, wires the views and starts
 * getData, whose callback fills the text fields and a read-only grid of the files already
 * attached. Contact and image picks come back through onActivityResult under matching request
 * codes and are kept in fields: spr and circularIds for the approver, cyr and circularIdss for
 * circulation, imagesViewurl for new attachments. Pressing tv_oaagree posts the form built by
 * setJsonData. Only after an accepted reply does it upload each new attachment in its own request,
 * then set the activity result and finish.
 */
package com.brinevo.ibu.menuview.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.brinevo.ibu.activity.CustomGallery;
import com.brinevo.ibu.activity.CustomGalleryActivity;
import com.brinevo.ibu.activity.Display_Activity;
import com.brinevo.ibu.activity.SelectContactActivity;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.menuview.announcement.SortModel;
import com.brinevo.ibu.model.OAApplyDetails_Model;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.HttpUtilsComm;
import com.brinevo.ibu.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the approver view, the circulation view and the submit text, and
 * as the item listener of the editable attachment grid; everything it sends or shows rests on the
 * id and status read from the host intent.
 */
@SuppressLint("ValidFragment")
public class OAApplyDetails_Fragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Divisor for each side of a camera photo before it is saved, e.g. a 4000x3000 shot becomes
     * 800x600, one twenty-fifth of the pixels.
     */
    private static final int SCALE = 5;
    // 审批人
    private OASelectContactView oasp;
    // 传阅人
    private OASelectContactView oacsdx;
    // 审批人model
    public SortModel spr;
    // 传阅人model
    private ArrayList<SortModel> cyr;
    private FrameLayout fl_choose;
    private MyFriendUntil mfu;
    private TextView tv_oaagree;
    private EditText tv_oaname;
    private EditText tv_oatitle;
    private EditText tv_oacontent;
    private HttpUtils http;
    private TextView tv_date;
    private GridView noScrollgridview;
    private GridView gridviewonly;
    /**
     * Both come from the host intent extras "id" and "status"; id keys the detail request, the
     * resubmission and every attachment upload, and status decides in initVew whether the form is
     * editable.
     */
    private String id, status;
    private Gson gson;
    private FrameLayout loading;

    private boolean flag = true;
    private ArrayList<String> cyheadurl = new ArrayList<String>();
    private ArrayList<String> cymMembers = new ArrayList<String>();
    private ArrayList<String> cymGroups = new ArrayList<String>();
    /**
     * Paths of files already on the application, filled from the detail reply and shown read-only;
     * cleared before each fill so a repeated reply does not double it.
     */
    private ArrayList<String> imagesViewonly = new ArrayList<String>();
    /**
     * Collects download paths of files picked through the 10080 result; the same paths also go
     * into imagesViewurl.
     */
    private ArrayList<String> parturl = new ArrayList<String>();
    private ArrayList<String> mMembers = new ArrayList<>();
    private ArrayList<String> mGroups = new ArrayList<>();
    /**
     * Gets one entry per gallery pick (request 10084) only; camera shots and 10080 files add a
     * path to imagesViewurl without an entry here.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
    /**
     * Local paths of newly added attachments, handed to the editable grid's adapter; each path
     * becomes one upload after an accepted submit, and its size is the grid position that opens
     * the picker window.
     */
    private ArrayList<String> imagesViewurl = new ArrayList<String>();
    private MyGridAdapter adapter;
    /**
     * Reused for every upload in the loop, so after submitting it holds the last attachment's
     * file.
     */
    private File f;

    public OAApplyDetails_Fragment() {
    }

    /**
     * The argument is not stored. The fragment takes id and status from the host activity's intent
     * in onCreateView, so one the system recreates (rotation) through the empty constructor gets
     * them too.
     */
    public OAApplyDetails_Fragment(OAApplyDetails_Activity oaApplyDetails_activity) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.oaapplydetails_fragment, null);
        id = getActivity().getIntent().getStringExtra("id");
        status = getActivity().getIntent().getStringExtra("status");
        // mfu and gson are made before initVew and getData: the detail callback parses with gson,
        // and approver and circulation results look up head urls through mfu.
        mfu = new MyFriendUntil(inflater.getContext());
        gson = new Gson();
        initVew(view, inflater);
        // The detail request goes out only after initVew has bound every view its callback writes
        // to.
        getData();
        intentAction();
        return view;
    }


    /**
     * 初始化控件
     *
     * @param view
     */
    private void initVew(View view, LayoutInflater inflater) {
        tv_oatitle = (EditText) view.findViewById(R.id.tv_oatitle);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_oaname = (EditText) view.findViewById(R.id.tv_oaname);
        tv_oacontent = (EditText) view.findViewById(R.id.tv_oacontent);
        gridviewonly = (GridView) view.findViewById(R.id.gridview);
        tv_oaagree = (TextView) view.findViewById(R.id.tv_oaagree);
        loading = (FrameLayout) view.findViewById(R.id.loading);
        oasp = (OASelectContactView) view.findViewById(R.id.sp);
        oasp.setTitle("审批人");
        oasp.setVisibilitys();
        // 组建图片
        noScrollgridview = (GridView) view.findViewById(R.id.noScrollgridview);
        // The adapter is handed the imagesViewurl list that later results append to; the 10084,
        // 10085 and 10080 results each call notifyDataSetChanged after adding.
        adapter = new MyGridAdapter(inflater.getContext(), imagesViewurl);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(this);
        oacsdx = (OASelectContactView) view.findViewById(R.id.csdx);
        oacsdx.setTitle("传阅人");
        LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.rl);
        // Only status "驳回" shows the rl section and the editable grid, hides the read-only grid
        // and enables title and content; any other status, or a missing or empty one, just hides
        // rl and leaves the rest as the layout declares it.
        if(!TextUtils.isEmpty(status)) {
            if ("驳回".equals(status)) {
                relativeLayout.setVisibility(View.VISIBLE);
                noScrollgridview.setVisibility(View.VISIBLE);
                gridviewonly.setVisibility(View.GONE);
                tv_oatitle.setEnabled(true);
                tv_oacontent.setEnabled(true);
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        }else{
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only these three views route to onClick; the attachment grid reaches onItemClick through the
     * listener set in initVew.
     */
    private void intentAction() {
        oasp.setOnClickListener(this);
        oacsdx.setOnClickListener(this);
        tv_oaagree.setOnClickListener(this);
    }

    /**
     * circularIds is null until the first approver result and is replaced with a new builder on
     * each one; the circulation ids live separately in circularIdss.
     */
    public StringBuilder circularIds;
    private ArrayList<String> handlheadurl = new ArrayList<String>();
    /**
     * cyrIDS and cyrheadurl mirror the last circulation result: ids and headerImg values, in the
     * order of cyr.
     */
    public ArrayList<String> cyrIDS = new ArrayList<String>();
    public ArrayList<String> cyrheadurl = new ArrayList<String>();

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sp:
                intent.setClass(getActivity(), SelectContactActivity.class);

                Bundle bundle = new Bundle();
                // The approver pick runs in "radio" mode and passes the current circulation list
                // as "deletecyr"; before any circulation pick cyr is null and so is the extra.
                bundle.putString("select", "radio");
                bundle.putParcelableArrayList("deletecyr", cyr);
                intent.putExtras(bundle);

                // 10086 and 10087 are matched in onActivityResult to the approver and circulation
                // cases.
                startActivityForResult(intent, 10086);
                break;
            // 传阅人
            case R.id.csdx:
                intent.setClass(getActivity(), SelectContactActivity.class);
                Bundle bundle1 = new Bundle();
                // The circulation pick runs in "check" mode with the current approver under
                // "deletesp" (null before one is chosen); earlier picks go as "ischeckcyr" only
                // once a circulation result has set cyr.
                bundle1.putString("select", "check");
                bundle1.putParcelable("deletesp", spr);
                if (cyr != null) {
                    bundle1.putParcelableArrayList("ischeckcyr",
                            cyr);
                }
                intent.putExtras(bundle1);
                startActivityForResult(intent, 10087);
                break;
            case R.id.tv_oaagree:
                // Submitting needs an approver; without one the toast is shown and nothing is
                // sent.
                if (spr == null) {
                    ToastUtils.show(getActivity(), "审批人不能为空", 0);
                    return;
                }
                // The signature input is "username=<USERNAME>&data=<json>&key=<KEY>" hashed by
                // CryptoUtil.SHA1; setJsonData is called again for the "data" pair and returns the
                // same text, as no state changes between the calls.
                String map = "username=" + Config.USERNAME;
                map = map + "&data=" + setJsonData();
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("username",
                        Config.USERNAME));
                nameValuePairs.add(new BasicNameValuePair("data", setJsonData()));
                nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil
                        .SHA1(map + "&key=" + Config.KEY)));
                RequestParams params = HttpUtilsComm.getRequestParams(nameValuePairs);
                // The screen closes before the uploads end, or the user may leave it before the
                // reply, so an upload failure is told through the application context.
                final Context app = getActivity().getApplicationContext();
                // The same HttpUtils instance later sends each attachment upload from the success
                // callback.
                http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, Config.OA_ADD_PROCESS,
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException arg0,
                                                  String arg1) {
                                // On a network failure the screen stays open with its input, so
                                // submit can be pressed again; the toast is skipped if the
                                // fragment is detached.
                                if (getActivity() != null) ToastUtils.show(getActivity(), "提交失败，请检查网络", 0);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> arg0) {
                                // A reply counts as accepted only when it is non-empty and its
                                // parsed code equals "100"; anything else shows the failure toast,
                                // keeps the screen open and sends no attachments.
                                if (TextUtils.isEmpty(arg0.result) || !"100".equals(gson.fromJson(arg0.result, OAApplyDetails_Model.class).code)) {
                                    if (getActivity() != null) ToastUtils.show(getActivity(), "提交失败", 0);
                                    return;
                                }
                                // With no new attachments the else branch finishes at once; with
                                // some, one upload per path is queued before finishing.
                                if(imagesViewurl.size()>0) {
                                    // Uploads are signed over data = setData(id), e.g. id "7"
                                    // gives {"workflowId":"7"}; this string is built once before
                                    // the loop, so every upload carries the same data and
                                    // signature.
                                    String maps = "username=" + Config.USERNAME;
                                    maps = maps + "&data=" + setData(id);
                                    // 逐个上传附件图片
                                    for(int i=0;i<imagesViewurl.size();i++){
                                        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                                        nameValuePairs.add(new BasicNameValuePair("username",
                                                Config.USERNAME));
                                        nameValuePairs.add(new BasicNameValuePair("data", setData(id)));
                                        nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil
                                                .SHA1(maps + "&key=" + Config.KEY)));
                                        RequestParams params = HttpUtilsComm.getRequestParams(nameValuePairs);
                                        // Each upload is a multipart POST holding the signed pairs
                                        // plus the file itself under "img", with its content type,
                                        // name and extension.
                                        f = new File(imagesViewurl.get(i));
                                        params.addBodyParameter("img",f);
                                        params.addBodyParameter("imgContentType","application/octet-stream");
                                        params.addBodyParameter("imgFileName",f.getName());
                                        // The suffix is the text after the last dot, e.g.
                                        // "/sdcard/abc.png" gives "png"; a name with no dot makes
                                        // lastIndexOf return -1, so the whole name is sent.
                                        params.addBodyParameter("imgsuffix",f.getName().substring(f.getName().lastIndexOf(".")+1));
                                        // xUtils takes this socket timeout in milliseconds:
                                        // 6,000,000 ms is 100 minutes, set on the shared instance
                                        // before each upload.
                                        http.configSoTimeout(6000000);
                                        http.send(HttpRequest.HttpMethod.POST,
                                                Config.OA_UPLOAD,
                                                params, new RequestCallBack<String>() {
                                                    // Nothing is done per successful upload; the
                                                    // activity may already be finished by then.
                                                    @Override
                                                    public void onSuccess(
                                                            ResponseInfo<String> arg0) {

                                                    }

                                                    @Override
                                                    public void onFailure(
                                                            HttpException arg0,
                                                            String arg1) {
                                                        ToastUtils.show(app, "附件上传失败", 0);
                                                    }
                                                });

                                    }
                                    // The result is set and the activity closed once every upload
                                    // has been queued. A failed upload is told by its own message
                                    // and never reaches this result. A screen the user has already
                                    // left has no result to set.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // The intent only serves as result data for whatever started
                                    // this activity, so the IBUMainActivity component set on it is
                                    // not launched here.
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), IBUMainActivity.class);
                                    intent.putExtra("result", "ss");
                                    // The caller receives "result" = "ss" both with and without
                                    // attachments.
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }else{
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), IBUMainActivity.class);
                                    intent.putExtra("result", "ss");
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent data) {
        // Only RESULT_OK is handled; cancelled or other results leave all picked state as it was.
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Replaces the whole attachment list with the "data" string list of the
                    // result.
                    case 10083:
                        ArrayList<String> al = data.getStringArrayListExtra("data");
                        imagesViewurl.clear();
                        imagesViewurl.addAll(al);
                        noScrollgridview.setVisibility(View.VISIBLE);
                        break;
                    case 10084:
                        Bundle bundle_i = data.getExtras();
                        ArrayList<CustomGallery> imageSelectList = bundle_i.getParcelableArrayList("images");
                        // Each picked gallery image is appended, so repeated picks accumulate; the
                        // same path picked twice is listed, and later uploaded, twice.
                        for (CustomGallery ig : imageSelectList) {
                            long imagetime = System.currentTimeMillis();
                            ImageEntity ie = new ImageEntity();
                            ie.imageIconPath = ig.getThumbPath();
                            ie.imagePath = ig.getSdCardPath();
                            // Each entity records thumbnail path, full path, file name and the
                            // time of the pick.
                            ie.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", imagetime).toString();
                            ie.imgname = new File(ig.getSdCardPath()).getName();
                            imageEntities.add(ie);
                            imagesViewurl.add(ig.getSdCardPath());
                        }
                        noScrollgridview.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                    case 10085:
                        // The current milliseconds become the new file's name, so shots taken at
                        // different milliseconds get different names.
                        String fileName = String.valueOf(System.currentTimeMillis());
                        // Reads the full-size photo the camera wrote to image.jpg in external
                        // storage, the output file set by the popup's camera button.
                        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");

                        // Both sides are divided by SCALE with integer division, e.g. 1001x750
                        // becomes 200x150; the original bitmap is recycled right after, as only
                        // the smaller copy is used.
                        Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                        bitmap.recycle();

                        ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
                        Environment.getExternalStorageDirectory().getAbsolutePath();
                        String pp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
                        Log.i("HAHA", pp);
                        // The listed path is external storage + "/" + millis + ".png", built from
                        // the same directory and name handed to savePhotoToSDCard.
                        imagesViewurl.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png");
                        adapter.notifyDataSetChanged();
                        break;

                    case 10080:
                        // The file arrives by name only; its local path is
                        // Config.FILE_DOWNLOADPATH plus that name, listed in both parturl and
                        // imagesViewurl as soon as the result arrives.
                        Bundle bundle = data.getExtras();
                        Date date = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = formatter.format(date);
                        ArticalEntity ae = new ArticalEntity();
                        ae.articalName = bundle.getString("fileName");
                        ae.articalPath = Config.FILE_DOWNLOADPATH + ae.articalName;
                        ae.articalSize = "";
                        ae.articalTime = time;
                        parturl.add(ae.articalPath);
                        imagesViewurl.add(ae.articalPath);

                        // The file name goes out again in a "MYFILEDOWNLOAD" broadcast, with
                        // fileID 0 and type 4 added to the result's own extras.
                        Bundle download_bd = data.getExtras();
                        download_bd.putString("fileName", bundle.getString("fileName"));
                        download_bd.putInt("fileID", 0);
                        download_bd.putInt("type", 4); //进度条type
                        Intent intents = new Intent("MYFILEDOWNLOAD");
                        intents.putExtras(download_bd);
                        getActivity().sendBroadcast(intents);


                        adapter.notifyDataSetChanged();
                        break;
                    // 审批人
                    case 10086:
                        // Each approver result replaces the previous one; the head url list is
                        // cleared, so it holds at most one entry.
                        mMembers.clear();
                        mGroups.clear();
                        // A null "spr" extra leaves spr null, circularIds empty and the approver
                        // view unchanged, so submit will refuse again.
                        spr = data.getParcelableExtra("spr");
                        handlheadurl.clear();
                        // circularIds holds only the approver id, and setJsonData sends it as
                        // nextHandleId. Submitting is refused until an approver has been picked.
                        circularIds = new StringBuilder();
                        if (spr != null) {
                            circularIds.append(spr.id);
                            urlByID = mfu.getHeadUrlByID(spr.id);
                            handlheadurl.add(urlByID);
                            oasp.setContent(handlheadurl, getActivity());
                        }
                        break;
                    // 传阅人
                    case 10087:
                        // The circulation result replaces earlier picks rather than adding to
                        // them; its size is read at once, so the result is expected to carry a
                        // "cyr" list.
                        cyrIDS.clear();
                        cyrheadurl.clear();
                        cyr = data.getParcelableArrayListExtra("cyr");
                        for (int i = 0; i < cyr.size(); i++) {
                            cyrIDS.add(cyr.get(i).id);
                            cyrheadurl.add(cyr.get(i).headerImg);
                        }
                        myhandlheadurl.clear();
                        // circularIdss is rebuilt as each id followed by a comma, e.g. ids 5 and 6
                        // give "5,6,"; an empty pick leaves it empty, and circularizeIds is then
                        // sent as an empty string.
                        circularIdss.setLength(0);
                        if (!cyrIDS.isEmpty()) {
                            for (int i = 0; i < cyrIDS.size(); i++) {
                                circularIdss.append(cyrIDS.get(i)).append(",");

                                // The view shows head urls looked up by id through mfu, not the
                                // headerImg values stored in cyrheadurl.
                                myurlByID = mfu.getHeadUrlByID(cyrIDS.get(i));
                                myhandlheadurl.add(myurlByID);
                            }
                        }
                        oacsdx.setContent(myhandlheadurl, getActivity());
                        break;
                }
                break;
            default:
                break;
        }

    }

    private void getData() {
        // The detail request is signed with SHA1 over "username=<USERNAME>&id=<id>&key=<KEY>" and
        // carries imei, version, SEED and SessionId headers, most taken from Config.
        String map = "username=" + Config.USERNAME;
        map = map + "&id=" + id;
        RequestParams params = new RequestParams();
        params.addHeader("imei", Config.IMEI);
        params.addHeader("version", "V3R51A1P1");
        params.addHeader("SEED", Config.SEED);
        params.addHeader("SessionId", Config.NEWSESSIONID);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
        nameValuePairs.add(new BasicNameValuePair("id", id));
        nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(map + "&key=" + Config.KEY)));
        params.addBodyParameter(nameValuePairs);
        HttpUtils httpUtils = new HttpUtils();
        // Same 6,000,000 ms socket timeout as the attachment uploads.
        httpUtils.configSoTimeout(6000000);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST_DETAILS, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure the loading overlay is hidden while the fields keep their layout
                // contents; the toast is skipped if the fragment has been detached.
                loading.setVisibility(View.GONE);
                if (getActivity() != null) ToastUtils.show(getActivity(), "加载失败，请检查网络", 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("OAApplyDetails_Activity", arg0.result);
                // The overlay is hidden only when a body arrives; title, date, applicant and
                // content then come from items, createDate, creatorName and content of the parsed
                // model.
                if (!TextUtils.isEmpty(arg0.result)) {
                    OAApplyDetails_Model oaapplydetails_model = gson.fromJson(arg0.result, OAApplyDetails_Model.class);
                    loading.setVisibility(View.GONE);
                    tv_oatitle.setText(oaapplydetails_model.items);
                    tv_date.setText(oaapplydetails_model.createDate);
                    tv_oaname.setText("申请人:" + oaapplydetails_model.creatorName);
                    tv_oacontent.setText(oaapplydetails_model.content);
                    imagesViewonly.clear();
                    // fileList may be absent, and the read-only grid then gets an empty list;
                    // otherwise its order is kept, so grid positions index imagesViewonly.
                    if (oaapplydetails_model.fileList != null) {
                        for (int i = 0; i < oaapplydetails_model.fileList.size(); i++) {
                            imagesViewonly.add(oaapplydetails_model.fileList.get(i).filePath);
                        }
                    }

                    // A new adapter is built on each reply, over the list cleared and refilled
                    // above.
                    GridViewOnlyAdapter gridviewonlyadapter = new GridViewOnlyAdapter(getActivity(), imagesViewonly);
                    gridviewonly.setAdapter(gridviewonlyadapter);
                    gridviewonly.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), Display_Activity.class);
                            // Display_Activity gets the full list both as an array and as a list,
                            // plus the tapped index and flag false; with more than five files it
                            // still receives all of them, though the grid shows five.
                            String[] s = imagesViewonly.toArray(new String[imagesViewonly.size()]);
                            intent.putExtra("iv_point", s);
                            intent.putExtra("flag", false);
                            intent.putExtra("imagesViewurl", imagesViewonly);
                            intent.putExtra("tv_point", position);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    private String urlByID;
    private String myurlByID;
    private ArrayList<String> myhandlheadurl = new ArrayList<String>();

    private StringBuilder circularIdss = new StringBuilder();
    private String workflowId;

    /**
     * Builds the upload data object from one key, e.g. setData("7") returns {"workflowId":"7"}.
     */
    private String setData(String id){
        StringBuilder sb = new StringBuilder();
        sb.append("\"workflowId\":\"" + id + "\"");
        sb.append("");
        return "{" + sb.toString() + "}";

    }
    /**
     * This builds a flat JSON object with string values only, for example
     * {"id":"7","items":"t","content":"c","nextHandleId":"3","circularizeIds":"5,6,"}. Only title and
     * content pass through escapeJson.
     */
    private String setJsonData() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"id\":\"" + id + "\",");
        sb.append("\"items\":\"" + escapeJson(tv_oatitle.getText()) + "\",");
        sb.append("\"content\":\"" + escapeJson(tv_oacontent.getText()) + "\",");
        sb.append("\"nextHandleId\":\"" + circularIds + "\",");
        sb.append("\"circularizeIds\":\"" + (TextUtils.isEmpty(circularIdss)?"":circularIdss.toString()) + "\"");
        sb.append("}");
        return sb.toString();
    }

    // 转义用户输入中的反斜杠和引号，避免破坏JSON结构
    private static String escapeJson(CharSequence text) {
        // Backslashes are replaced first, so the backslashes added for quotes and control
        // characters are not doubled again; e.g. a"b becomes a\"b and a line break becomes \n.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     *
     * 展示审批单已有的附件图片
     *
     */
    public class GridViewOnlyAdapter extends BaseAdapter {

        public Context context;
        public List<String> lists;

        public GridViewOnlyAdapter(Context context, List<String> lists) {
            super();
            // lists is the reference passed in, here the fragment's imagesViewonly, read each time
            // the grid draws.
            this.context = context;
            this.lists = lists;
        }

        /**
         * E.g. 3 paths give 3 cells and 8 give 5; entries past the fifth are never drawn or
         * clicked in this grid.
         */
        @Override
        public int getCount() {
            // 最多显示5张
            return lists.size() <= 5 ? lists.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(context, R.layout.item_published_grida, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_grida_image);
            // Loads each cell's image through AccessBitmap's BitmapUtils from the path or url
            // stored at that position.
            AccessBitmap.getBitmapUtils(context).display(iv, lists.get(position));
            return convertView;
        }
    }

    /**
     * 添加图片附件的popupwindow
     */
    public class PopupWindows extends PopupWindow {

        public Context mContext;

        @SuppressLint("InflateParams")
        public PopupWindows(Context mContext, View parent) {
            // The constructor shows the window at once at the bottom of parent, so creating the
            // object is the whole call; it fills the screen, fades in, and its button panel slides
            // up.
            this.mContext = mContext;
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set along with focus and outside touch, so touches outside
            // the content can close the window.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, Gravity.NO_GRAVITY, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

            Button bt_baidu = (Button) view.findViewById(R.id.bt_baidu);
            bt_baidu.setVisibility(View.GONE);
            bt1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The camera writes its full-size photo to image.jpg in external storage,
                    // which the 10085 case reads back; the window closes after launching.
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
                    // startActivityForResult here is the fragment's own, so the result returns to
                    // this fragment's onActivityResult.
                    startActivityForResult(openCameraIntent, 10085);
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens CustomGalleryActivity for multiple picks with type 6; the chosen
                    // images return under request 10084 as the "images" list.
                    Intent imageIntent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                    imageIntent.setClass(getActivity(), CustomGalleryActivity.class);
                    imageIntent.putExtra("type", 6);
                    startActivityForResult(imageIntent, 10084);
                    dismiss();
                }
            });
            bt_baidu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "6");
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), IBUBaiDuNetCardActivity.class);
                    startActivityForResult(intent, 10080);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // 点击末尾的添加按钮时弹出选择窗口
        if (position == imagesViewurl.size()) {
            // E.g. with three attachments listed, positions 0 to 2 hold them and a tap at position
            // 3 opens the window; taps elsewhere do nothing.
            new PopupWindows(getActivity(), noScrollgridview);
        }

    }
}
