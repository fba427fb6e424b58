package com.garratia.ibu.common.app;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.reflect.TypeToken;
import com.belvolin.location.LocationService;
import com.belvolin.location.LocationServiceListener;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
    private final myGroupMemberDownLoads myGroupMemberDownLoads = new myGroupMemberDownLoads();
    /**
     * These stay 0.0 until the first location fix that changes both values.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    private static BaseApplication instance = null;
    private static ArrayList<Integer> mCardsSyncTime = new ArrayList<Integer>();
    static LocationService mLocationService;
    private UpLoadBiz mUpLoadBiz;

    public class myUpLoadCard extends BroadcastReceiver {
        /**
         * 上传名片
         */
        public final static String IBU_UPLOADSCARD = "UPLOADSCARD";
        /**
         * 上传图片
         */
        public final static String IBU_UPLOADSCARDGO = "UPLOADSCARDGO";
        /**
         * 上传成功
         */
        public static final String IBU_UPLOADSCARDOK = "UPLOADSCARDOK";
        /**
         * 上传图片失败
         */
        public static final String IBU_UPLOADSCARDPICFAILER = "UPLOADSCARDPICFAILER";
        /**
         * 上传图片成功
         */
        public static final String IBU_UPLOADSCARDPICOK = "UPLOADSCARDPICOK";
        /**
         * 删除成功
         */
        public static final String IBU_UPLOADSCARDELOK = "UPLOADSCARDDELOK";
        /**
         * 上传建议成功
         */
        public static final String IBU_UPLOADSADVOCATEOK = "UPLOADSADVOCATEOK";
        /**
         * 上传失败
         */
        public static final String IBU_UPLOADSCARDFAILER = "UPLOADSCARDFAILER";
        /**
         * 上传建议失败
         */
        public static final String IBU_UPLOADSADVOCATEFAILER = "UPLOADSADVOCATEFAILER";
        /**
         * 上传建议完成
         */
        public static final String IBU_UPLOADSADVOCATEOVER = "UPLOADSADVOCATEOVER";

        /**
         * 开始上传
         */
        public final static String IBU_UPLOADSCARDSTART = "UPLOADSCARDSTART";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals(IBU_UPLOADSCARD)) {
                // When mCardsSyncTime holds entries, the request is only recorded by adding an
                // entry, and no upload starts here.
                if (mCardsSyncTime.size() > 0) {
                    mCardsSyncTime.add(1);
                } else {
                    uploadAdvocate();
                }

            } else if (intentAction.equals(IBU_UPLOADSCARDOK)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSCARDFAILER)
                    || intentAction.equals(IBU_UPLOADSCARDGO)) {

            } else if (intentAction.equals(IBU_UPLOADSCARDPICFAILER)) {

            } else if (intentAction.equals(IBU_UPLOADSCARDPICOK)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSCARDELOK)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSADVOCATEOK)) {
                uploadAdvocate();

            } else if (intentAction.equals(IBU_UPLOADSADVOCATEFAILER)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSADVOCATEOVER)) {
                // isAdvoateOver lets startSyncCard run once per advocate round. Repeated OVER
                // broadcasts are ignored until uploadAdvocate resets the flag to false.
                if (!isAdvoateOver) {
                    isAdvoateOver = true;
                    startSyncCard();
                }

            } else if (intentAction.equals(IBU_UPLOADSCARDSTART)) {
                uploadAdvocate();
            }
        }// end of onReceiver()
    }// end of myUpLoadCard

    /**
     * Starts true so the first group-member broadcast can begin a download.
     */
    private boolean isGroupsMemberOver = true;
    /**
     * Starts false so the first OVER broadcast triggers a card sync.
     */
    private boolean isAdvoateOver = false;

    public class myUpLoadsSchedule extends BroadcastReceiver {
        /**
         * 上传图片配音标记
         */
        public static final String IBU_UPLOADSCHEDULE = "UPLOADSCHEDULE";
        /**
         * 上传图片成功
         */
        public static final String IBU_UPLOADSCHEDULEIMGOVER = "UPLOADSCHEDULEIMGOVER";
        public static final String IBU_UPLOADSCHEDULELOCATIONOVER = "UPLOADSCHEDULELOCATIONOVER";
        public static final String IBU_UPLOADSCHEDULEFILEOVER = "UPLOADSCHEDULEFILEOVER";
        /**
         * 上传图片失败
         */
        public static final String IBU_UPLOADSCHEDULEIMGFAIL = "UPLOADSCHEDULEIMGFAIL";
        public static final String IBU_UPLOADSCHEDULELOCATIONFAIL = "UPLOADSCHEDULELOCATIONFAIL";
        public static final String IBU_UPLOADSCHEDULEFILEFAIL = "UPLOADSCHEDULEFILEFAIL";
        public static final String IBU_UPLOADSCHEDULEOVER = "UPLOADBUSIOVER";
        /**
         * 上传语音成功
         */
        public static final String IBU_UPLOADSCHEDULEVOCOVER = "UPLOASCHEDULEVOCOVER";
        /**
         * 上传语音失败
         */
        public static final String IBU_UPLOADSCHEDULEVOCFAIL = "UPLOADSCHEDULEVOCFAIL";

        /**
         * Each OVER or FAIL action restarts the same kind of upload, so success and failure both
         * advance that queue. UPLOADBUSIOVER ends the chain with no action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Senders must use these exact string values, which do not always follow the constant
            // names.
            if (intentAction.equals(IBU_UPLOADSCHEDULE)) {
                uploadSchPic();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEIMGOVER)) {
                uploadSchPic();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEIMGFAIL)) {
                uploadSchPic();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEVOCOVER)) {
                uploadSchVoc();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEVOCFAIL)) {
                uploadSchVoc();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEOVER)) {

            } else if (intentAction.equals(IBU_UPLOADSCHEDULEFILEOVER)) {
                uploadSchFile();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEFILEFAIL)) {
                uploadSchFile();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULELOCATIONOVER)) {
                uploadSchLoc();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULELOCATIONFAIL)) {
                uploadSchLoc();
            }
        }
    }

    public class myFileDownLoad extends BroadcastReceiver {
        /*
         * 下载文件
		 */
        public final static String IBU_MYFILEDOWNLOAD = "MYFILEDOWNLOAD";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Broadcasts without extras are ignored. A missing int extra reads as 0.
            if (intentAction.equals(IBU_MYFILEDOWNLOAD) && bundle != null) {
                String fileName = bundle.getString("fileName");
                int fileID = bundle.getInt("fileID");
                int type = bundle.getInt("type");
                baiduCloudDownload(fileName, fileID, type);
            }
        }
    }

    public class myChatFileDownLoad extends BroadcastReceiver {
        /*
         * 下载聊天时文件
		 */
        public final static String IBU_MYCHATFILEDOWNLOAD = "MYCHATFILEDOWNLOAD";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            final Bundle bundle = intent.getExtras();
            // A missing string extra reads as null and is passed on unchanged.
            if (intentAction.equals(IBU_MYCHATFILEDOWNLOAD) && bundle != null) {
                String fileName = bundle.getString("fileName");
                String filePath = bundle.getString("filePath");
                int id = bundle.getInt("id");
                int type = bundle.getInt("type");
                downloadFile(fileName, filePath, id, type);
            }
        }
    }

    public class myGroupMemberDownLoads extends BroadcastReceiver {
        /**
         * 下载群组信息
         */
        public final static String IBU_DOWNLOADS_GROUPS_MEMBER = "DownLoadsMyGroupsMember";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals(IBU_DOWNLOADS_GROUPS_MEMBER)) {
                // isGroupsMemberOver acts as a busy flag. It is cleared before message 100 is
                // posted, so later broadcasts are ignored until something sets it back to true.
                // With no public groups it stays true and nothing is posted.
                if (isGroupsMemberOver) {
                    if (Config.public_groups.size() > 0) {
                        isGroupsMemberOver = false;
                        Message msg = mGroupMemberHandler.obtainMessage(100, 0);
                        msg.sendToTarget();
                    } else {
                        isGroupsMemberOver = true;
                    }
                }
            }
        }
    }

    /**
     * Flow: if the stored upload flag is false, only OVER is broadcast. Otherwise pending advocate
     * images are checked and then uploaded for the current card. Every branch ends in a broadcast
     * or an upload whose callback broadcasts, so the myUpLoadCard chain always continues.
     */
    private void uploadAdvocate() {

        // Reset first, so the OVER broadcast that ends this round can trigger startSyncCard again.
        isAdvoateOver = false;
        List<String> biz_encryptList = ChatRecordDao.getInstance()
                .getAdvocateUploadList(instance);

        boolean isUpdate = MyWallUntil.getUploadAdvocate();
        if (isUpdate) {
            if (biz_encryptList.size() > 0) {

                String cardid = MyWallUntil.getCardID();
                List<ImageEntity> imgsList = ChatRecordDao.getInstance()
                        .getAdvocateImageEntity(instance, "");

                if (imgsList.size() > 0) {
                    boolean isExi = true;

                    for (int i = 0; i < imgsList.size(); i++) {
                        ImageEntity mAdvocate = imgsList.get(i);
                        String imgurl = mAdvocate.imagePath;
                        // A local path is kept as is and must still exist on disk.
                        if (!imgurl.startsWith("http")) {
                            try {
                                File file = new File(imgurl);
                                String locurl = imgurl;
                                mAdvocate.imagePath = locurl;
                                mAdvocate.imgname = file.getName();

                                File isfile = new File(locurl);
                                if (!isfile.exists()) {
                                    Log.e("baseapp", locurl);
                                    isExi = false;
                                    break;
                                }
                            } catch (Exception e) {
                                isExi = false;
                                break;
                            }

                        } else {
                            // A remote image is expected to be cached locally by its last path
                            // segment. For example, a URL ending in "/img/b.jpg" maps to
                            // PHOTO_ICON_DIR + "/b.jpg". If that file is absent, the whole batch
                            // is abandoned.
                            try {
                                File file = new File(imgurl);
                                String locurl = AppConstants.PHOTO_ICON_DIR
                                        + "/" + file.getName();
                                mAdvocate.imagePath = locurl;
                                mAdvocate.imgname = file.getName();
                                boolean isfile = new File(locurl).exists();
                                if (!isfile) {
                                    isExi = false;
                                    break;
                                }
                            } catch (Exception e) {
                                isExi = false;
                                break;
                            }

                        }
                    }
                    // One missing image drops every pending advocate row. The OK broadcast then
                    // restarts uploadAdvocate instead of uploading a partial set.
                    if (isExi) {
                        doUploadAdvocateImg(imgsList, cardid);
                    } else {
                        ChatRecordDao.getInstance().deleteAdvocate(instance);
                        AdvocatesendBroadCastOk();
                    }
                } else {
                    // With no images, the pending rows are deleted before the upload. The upload
                    // is still sent, with an empty image list and the current card ID.
                    ChatRecordDao.getInstance().deleteAdvocate(instance);
                    doUploadAdvocateImg(imgsList, cardid);
                }
            } else {// 无建议

                // Even with nothing pending, an upload with an empty image list is sent for the
                // current card.
                List<ImageEntity> imgList = new ArrayList<ImageEntity>();
                doUploadAdvocateImg(imgList, MyWallUntil.getCardID());

            }
        } else {
            AdvocatesendBroadCastOver();
        }

    }

    /**
     * These action strings must stay equal to the matching myUpLoadCard constants, or the receiver
     * will not react.
     */
    private void AdvocateSendBroadCastFailture() {
        Intent intent = new Intent("UPLOADSADVOCATEFAILER");
        instance.sendBroadcast(intent);
    }

    private void AdvocatesendBroadCastOk() {
        Intent intent = new Intent("UPLOADSADVOCATEOK");
        instance.sendBroadcast(intent);
    }

    private void AdvocatesendBroadCastOver() {
        Intent intent = new Intent("UPLOADSADVOCATEOVER");
        instance.sendBroadcast(intent);
    }

    public void doUploadAdvocateImg(List<ImageEntity> themeImgEntities,
                                    final String cardid) {

        mUpLoadBiz.UploadBusiAdvocate(Config.BUSI_ADVOCATE, cardid,
                themeImgEntities, new UICallBack() {

                    @Override
                    public void callInMain(String data) {
                        if (data != null) {
                            // 解析json数据
                            Type type = new TypeToken<ThemeDetailEntity>() {
                            }.getType();
                            ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
                                    .json2Object(data, type);
                            // Success path: the pending advocate rows are removed and the upload
                            // flag is cleared. The OK broadcast makes myUpLoadCard call
                            // uploadAdvocate again. With the flag now false, that call broadcasts
                            // OVER, and OVER runs startSyncCard once. The flag must already be
                            // false when that broadcast arrives, which holds because sendBroadcast
                            // delivers to receivers asynchronously.
                            if (responseEntity.code == 100) {
                                // 删除数据，继续上传下一个，或者下一个上传
                                ChatRecordDao.getInstance().deleteAdvocate(
                                        instance);
                                AdvocatesendBroadCastOk();
                                MyWallUntil.setUploadAdvocate(false);
                            } else {
                                AdvocateSendBroadCastFailture();
                                MyWallUntil.setUploadAdvocate(true);
                            }
                        } else {
                            AdvocateSendBroadCastFailture();
                            MyWallUntil.setUploadAdvocate(true);
                        }
                    }
                });
    }

    /**
     * 删除交换名片
     */
    private void deleteExchangeCard(final String cardID) {
        // The network call runs on its own thread. Results reach the UI through myHandler and the
        // broadcast.
        Thread T = new Thread(new Runnable() {

            public void run() {
                String result = "", code = "";
                Message m = new Message();
                Intent intent = new Intent();
                try {
                    result = NetUtil.NewHttpPost(Config.EXCHANGE_CARD_DELETE,
                            getDelCardData(cardID), Config.USERNAME, 61001);
                    if (!result.equals("")) {
                        try {
                            JSONObject resultObj = JsonUtils
                                    .getObject(result);

                            code = resultObj.getString("code");

                        } catch (JSONException e) {

                            System.out.println("" + e.getMessage());
                        }

                        // Server code to message mapping: 100 gives 6100112 and also removes the
                        // card locally. 101 gives -3, 106 gives -2, 202 gives -1, and 505 gives
                        // 505. Every mapped code except 100 broadcasts FAILER.
                        if ("100".equals(code)) {
                            m.what = 6100112;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDOK);
                            ChatRecordDao.getInstance().deleteCardByID(
                                    instance, cardID);
                        } else if ("101".equals(code)) {
                            m.what = -3;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        } else if ("106".equals(code)) {
                            m.what = -2;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        } else if ("202".equals(code)) {
                            m.what = -1;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        } else if ("505".equals(code)) {
                            m.what = 505;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    m.what = 100104;
                    intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                } catch (ConnectException e) {
                    m.what = 100103;
                    intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    m.what = 100102;
                    intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                }
                // For an empty result or an unlisted code, m.what stays 0 and the intent is sent
                // with no action.
                myHandler.sendMessage(m);
                instance.sendBroadcast(intent);
            }
        });
        T.start();
    }

    private void cardEXchanges(JSONArray jsonArray) {

        try {

            JSONObject exObj;

            // Each entry is upserted by cardsId. getString and getInt throw on a missing key, and
            // the catch below then stops the loop. Entries already written stay written.
            for (int i = 0; i < jsonArray.length(); i++) {
                exObj = (JSONObject) jsonArray.get(i);
                String cardID = exObj.getString("cardsId");
                String cardGroupID = exObj.getString("cardsGroupId");
                String nickname = exObj.getString("nickName");
                String userpost = exObj.getString("userPost");
                String companyName = exObj.getString("companyName");
                String phone = exObj.getString("phone");
                String email = exObj.getString("email");
                String companyTel = exObj.getString("companyTel");
                String companyFax = exObj.getString("companyFax");
                String homePage = exObj.getString("homePage");
                String locationx = exObj.getString("locationx");
                String locationy = exObj.getString("locationy");
                String locationName = exObj.getString("locationName");
                String imgpath = exObj.getString("cardsMicImgUrl");
                String cardsId = exObj.getString("cardsId");
                String createdate = exObj.getString("createDate");
                String imagePathBig = exObj.getString("cardsImgUrl");
                String define = exObj.getString("cardsOther");
                String attentAccount = exObj.getString("attentAccount");
                String attentEmployeeName = exObj.getString("attentEmployeeName");
                String phone2 = exObj.getString("phone2");
                String businessProposition = exObj.getString("businessProposition");
                String businessMicImgUrl1 = exObj.getString("businessMicImgUrl1");
                String businessImgUrl1 = exObj.getString("businessImgUrl1");
                String businessMicImgUrl2 = exObj.getString("businessMicImgUrl2");
                String businessImgUrl2 = exObj.getString("businessImgUrl2");
                String businessMicImgUrl3 = exObj.getString("businessMicImgUrl3");
                String businessImgUrl3 = exObj.getString("businessImgUrl3");
                String businessMicImgUrl4 = exObj.getString("businessMicImgUrl4");
                String businessImgUrl4 = exObj.getString("businessImgUrl4");
                String businessMicImgUrl5 = exObj.getString("businessMicImgUrl5");
                String businessImgUrl5 = exObj.getString("businessImgUrl5");
                String ownerAccount = exObj.getString("ownerAccount");
                boolean isSelf = false;
                // Only the exact string "1" marks a card as the user's own.
                if (exObj.getString("isSelf").equals("1")) {
                    isSelf = true;
                } else {
                    isSelf = false;
                }
                String isEdit = exObj.getString("isEdit");
                String notes = exObj.getString("notes");
                boolean editbl = false;
                // Case-sensitive: only "Yes" makes the card editable.
                if (isEdit.equals("Yes")) {
                    editbl = true;
                }

                int validate = exObj.getInt("isValidate");

                // Any pending advocate for this card is dropped before the server copy is stored.
                ChatRecordDao.getInstance().deleteAdvocateByCardId(instance, cardID);
                if (businessImgUrl1.length() > 0) {
                }
                if (businessImgUrl2.length() > 0) {
                }
                if (businessImgUrl3.length() > 0) {
                }
                if (businessImgUrl4.length() > 0) {
                }
                if (businessImgUrl5.length() > 0) {
                }

                String card_obj = cardJson(cardID, cardGroupID, nickname, phone,
                        locationName, companyName, userpost, email, companyTel,
                        companyFax, homePage, imgpath, imagePathBig, define,
                        phone2, businessProposition, businessMicImgUrl1,
                        businessImgUrl1, businessMicImgUrl2, businessImgUrl2,
                        businessMicImgUrl3, businessImgUrl3, businessMicImgUrl4,
                        businessImgUrl4, businessMicImgUrl5, businessImgUrl5,
                        ownerAccount, editbl, isSelf, notes);

                boolean isExi = ChatRecordDao.getInstance().isCardExists(instance,
                        cardID);
                if (isExi) {
                    ChatRecordDao.getInstance().updateCardByCardID(instance,
                            cardID, card_obj, imgpath);
                } else {

                    ChatRecordDao.getInstance().addCard(instance, cardID,
                            card_obj, imgpath, cardID, "0", createdate);
                }

                // 如果名片有关注，则更新关注人信息
                ChatRecordDao.getInstance().updateAttentCard(instance, cardID,
                        attentAccount, attentEmployeeName);

                // A card with isValidate 0 is still written first and then deleted, after its
                // attention data has been updated.
                if (validate == 0) {
                    ChatRecordDao.getInstance().deleteCard(instance, cardID);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The SDK is initialised before the location service is created. The listener and the service
     * use instance, so instance must be assigned before this runs.
     */
    private void baiduMaps() {
        SDKInitializer.initialize(this);
        mLocationService = new LocationService(instance);
        mLocationService.setListener(new LocationServiceListener() {

            @Override
            public void onReceiveLocation(Location location) {
                if (location != null) {
                    // Both coordinates are replaced together, and only when each one differs from
                    // the stored value. A fix that changes just one axis leaves both stored values
                    // as they were.
                    if (latitude != location.getLatitude()
                            && longitude != location.getLongitude()) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
        });
        mLocationService.startService();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, after the base context is attached and before classes
        // from secondary dex files are loaded.
        MultiDex.install(this);
    }
}
