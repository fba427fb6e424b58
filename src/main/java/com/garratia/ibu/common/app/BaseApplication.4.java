package com.garratia.ibu.common.app;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import com.google.gson.reflect.TypeToken;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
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

/**
 * Application class: it runs background network calls for profile and
 * favourites data, and drives the upload queue for cards, images, voice
 * records and files.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance = null; //当前应用程序实例
    int fTotalpage = 1;
    int cCurrentpage = 1;
    private UpLoadBiz mUpLoadBiz;

    /**
     * Loads the current user's profile on a worker thread into the static Config fields. The
     * result code is posted to myHandler rather than returned.
     */
    private void downLoadsMy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.QUERY_PREVIEW_LIST_URL;
                String param = "username="+Config.USERNAME;
                String code = "";
                Message message = new Message();
                try {
                    String strData = NetUtil.HttpPost(url, param, Integer.valueOf(1001));
                    if (!strData.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(strData);
                            code = jo.getString("code");
                            if(jo.getString("headerImg") != null && !jo.getString("headerImg").equals("")){
                                Config.EMPLOYEESIGN = jo.getString("signature");
                                Config.EMPLOYEENAME = jo.getString("employeeName");
                                Config.EMPLOYEEDEPT = jo.getString("deptName");
                                Config.EMPLOYEESEX = jo.getString("sex");
                                Config.EMPLOYEEIMAGE = jo.getString("headerImg");
                                Config.EMPLOYEEQQ = jo.getString("qq");
                                Config.EMPLOYEEEMAIL = jo.getString("email");
                                Config.EMPLOYEEPHONE = jo.getString("phone");
                                Config.EMPLOYEEBIRTHDAY = jo.getString("birthday");
                            }else{
                                Config.EMPLOYEESIGN = jo.getString("signature");
                                Config.EMPLOYEENAME = jo.getString("employeeName");
                                Config.EMPLOYEEDEPT = jo.getString("deptName");
                                Config.EMPLOYEESEX = jo.getString("sex");
                                Config.EMPLOYEEIMAGE = jo.getString("headerImg");
                                Config.EMPLOYEEQQ = jo.getString("qq");
                                Config.EMPLOYEEEMAIL = jo.getString("email");
                                Config.EMPLOYEEPHONE = jo.getString("phone");
                                Config.EMPLOYEEBIRTHDAY = jo.getString("birthday");
                            }
                            // Missing profile values are stored as "" rather than null for later
                            // string use.
                            if(Config.EMPLOYEESIGN == null){
                                Config.EMPLOYEESIGN = "";
                            }
                            if(Config.EMPLOYEENAME == null){
                                Config.EMPLOYEENAME = "";
                            }
                            if(Config.EMPLOYEEDEPT == null){
                                Config.EMPLOYEEDEPT = "";
                            }
                            if(Config.EMPLOYEESEX == null){
                                Config.EMPLOYEESEX = "";
                            }
                            if(Config.EMPLOYEEQQ == null){
                                Config.EMPLOYEEQQ = "";
                            }
                            if(Config.EMPLOYEEEMAIL == null){
                                Config.EMPLOYEEEMAIL = "";
                            }
                            if(Config.EMPLOYEEPHONE == null){
                                Config.EMPLOYEEPHONE = "";
                            }
                            if(Config.EMPLOYEEBIRTHDAY == null){
                                Config.EMPLOYEEBIRTHDAY = "";
                            }
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // The success broadcast fires only for code 100. If parsing failed, code
                        // is still "" and the message goes out with the default what of 0.
                        if ("100".equals(code)) {
                            message.what = 100101;
                            Intent intentPic = new Intent("DownLoadsMyOver");
                            sendBroadcast(intentPic);
                            Intent intentPicAgain = new Intent("DownLoadsMyOver");
                            sendBroadcast(intentPicAgain);
                        }
                    } else if ("101".equals(code)) {
                        message.what = -3;
                    } else if ("106".equals(code)) {
                        message.what = -2;
                    } else if ("202".equals(code)) {
                        message.what = -1;
                    } else if ("505".equals(code)) {
                        message.what = 505;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100104;
                } catch (ConnectException e) {
                    message.what = 100103;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100102;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Fetches one page of favourites on a worker thread and stores each item locally through
     * addFav. The result is posted to myHandler as 6100109 on success.
     */
    private void downLoadsMyFav(int fcur) {
        // A final copy is needed so the anonymous Runnable can capture the page number.
        final int fucurnew = fcur;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.IBU_GETFAVLIST;
                String param = getFavData(fucurnew);
                String code = "";
                Message message = new Message();
                try {
                    String strData = NetUtil.NewHttpPost(url, param, Config.USERNAME, 61001);
                    if (!strData.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(strData);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = 6100109;
                            // fTotalpage is written from this worker thread and holds the server's
                            // total page count.
                            fTotalpage = Integer.parseInt(jo.getString("totalpage"));
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                String favoritesId = joo.getString("favoritesId");
                                joo.getString("account");
                                String favoritesType = joo.getString("favoritesType");
                                String favoritesValue = joo.getString("favoritesValue");
                                String state = joo.getString("state");
                                String createDate = joo.getString("createDate");
                                ChatRecordDao.getInstance().addFav(BaseApplication.this, "0", favoritesValue, favoritesType, createDate, favoritesId, state);
                            }
                        }
                    } else if ("101".equals(code)) {
                        message.what = -3;
                    } else if ("106".equals(code)) {
                        message.what = -2;
                    } else if ("202".equals(code)) {
                        message.what = -1;
                    } else if ("505".equals(code)) {
                        message.what = 505;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100104;
                } catch (ConnectException e) {
                    message.what = 100103;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100102;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Builds the page request body with the page as a JSON string. For example, 3 gives
     * {"currentpage":"3"}.
     */
    private String getFavData(int currentpage) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * First step of the upload chain: images, then voice records, then files. Each step falls
     * through to the next only when its queue is empty, and a DownLoadsMyBUSI broadcast with type
     * 2 is sent once all three are empty.
     */
    private void uploadPic() {
        //从数据库中获取待上传的图片
        ArrayList<ImageEntity> imageEntities = ChatRecordDao.getInstance().getBusiList(this);
        if (imageEntities.size() > 0) {
            List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
            List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
            // Only the first image's themeId is used, while the whole list is handed over. The
            // location and voice lists stay empty so the callback in doUploadAll takes the image
            // branch.
            doUploadAll(imageEntities.get(0).themeId, locationEntities,
                    imageEntities, voiceEntities);
        } else if (imageEntities.size() == 0) {
            uploadVoc();
        }
    }

    private void uploadVoc() {
        ArrayList<RecordEntity> voiceEntities = ChatRecordDao.getInstance().getBusiListVoc(this);
        if (voiceEntities.size() > 0) {
            List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
            List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
            // The image list is empty here, so doUploadAll's callback goes to its voice branch,
            // which it checks only after images.
            doUploadAll(voiceEntities.get(0).themeId, locationEntities, imageEntities, voiceEntities);
        } else if (voiceEntities.size() == 0) {
            uploadFile();
        }
    }

    private void uploadFile() {
        ArrayList<ArticalEntity> artEntities = ChatRecordDao.getInstance().getBusiListFile(instance);
        if (artEntities.size() > 0) {
            doUploadFile(artEntities.get(0).id, artEntities);
        } else {
            Intent intentBusi = new Intent(
                    "DownLoadsMyBUSI");
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            intentBusi.putExtras(bundle);
            instance.sendBroadcast(intentBusi);
        }
    }


    /**
     * 上传文件的方法
     */
    private void doUploadFile(final String mBusinessCircleId, final List<ArticalEntity> artEntities) {
        // Uploads the first queued file of a business circle. The callback runs in main, per
        // UICallBack.callInMain.
        mUpLoadBiz.UploadFile(Config.IBU_BMEETINGFILE, mBusinessCircleId, artEntities, new UICallBack() {
            @Override
            public void callInMain(String resp) {
                if (resp != null) {
                    Type type = new TypeToken<ThemeDetailEntity>() {
                    }.getType();
                    ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
                    // Only the first file entry is handled: its local copy is deleted when the DAO
                    // allows it, and its row is cleared with kind "2".
                    if (responseEntity.code == 100) {
                        //删除本地文件
                        if (artEntities.size() > 0) {
                            File file = new File(artEntities.get(0).articalPath);
                            boolean isDelete = ChatRecordDao.getInstance().isDeleteFile(instance, artEntities.get(0).articalPath);
                            if (isDelete) {
                                file.delete();
                            }
                        }
                        //清除数据库中存储的数据
                        ChatRecordDao.getInstance().deleteBusi(instance, mBusinessCircleId, artEntities.get(0).articalPath, "2");
                        Intent intentPic = new Intent(
                                "UPLOADBUSIFILEOVER");
                        sendBroadcast(intentPic);
                    } else {
                        // On failure, message 11 is posted after 30 * 1000 = 30000 ms, i.e. 30
                        // seconds. A null response posts nothing, so no retry follows from it.
                        Message msg = new Message();
                        msg.what = 11;
                        myHandler.sendMessageDelayed(msg, 30 * 1000);
                    }
                }
            }
        });
    }

    /**
     * 上传所有文件的方法
     */
    public void doUploadAll(final String mBusinessCircleId, final List<LocationEntity> locationEntities, final List<ImageEntity> imageEntities, final List<RecordEntity> voiceEntities) {
        // Uploads a business circle's queued images or voice records. Which list is non-empty
        // decides the broadcast and the kind of row cleared.
        mUpLoadBiz.UploadAllNew(Config.IBU_UPLOADBCIRCLE, mBusinessCircleId, locationEntities, imageEntities, voiceEntities, new UICallBack() {
            @Override
            public void callInMain(String resp) {
                if (resp != null) {
                    Type type = new TypeToken<ThemeDetailEntity>() {
                    }.getType();
                    ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
                    // On success only the first queued entry is removed: its file is deleted when
                    // the DAO allows it, and its row is cleared with kind "0" for images or "1"
                    // for voice. The rest of the list waits for a later pass.
                    if (responseEntity.code == 100) {
                        //删除本地文件
                        if (imageEntities.size() > 0) {
                            String imgPath = imageEntities.get(0).imagePath;
                            File file = new File(imgPath);
                            boolean isDelete = ChatRecordDao.getInstance().isDeleteFile(instance, imgPath);
                            if (isDelete) {
                                file.delete();
                            }
                            //清除数据库中存储的数据
                            ChatRecordDao.getInstance().deleteBusi(instance, mBusinessCircleId, imageEntities.get(0).imagePath, "0");
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIIMGOVER");
                            sendBroadcast(intentPic);
                        } else if (voiceEntities.size() > 0) {
                            String vocPath = voiceEntities.get(0).recordPath;
                            boolean isDelete = ChatRecordDao.getInstance().isDeleteFile(instance, vocPath);
                            File file = new File(vocPath);
                            if (isDelete) {
                                file.delete();
                            }
                            //清除数据库中存储的数据
                            ChatRecordDao.getInstance().deleteBusi(instance, mBusinessCircleId, voiceEntities.get(0).recordPath, "1");
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIVOCOVER");
                            sendBroadcast(intentPic);
                        }
                    } else {
                        if (imageEntities.size() > 0) {
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIIMGFAIL");
                            sendBroadcast(intentPic);
                        } else if (voiceEntities.size() > 0) {
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIVOCFAIL");
                            sendBroadcast(intentPic);
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the card fields in a one-element JSON array and stores it through the DAO under uuid
     * and type, returning the DAO's result. Fields without a parameter, including imagePath, are
     * sent as "".
     */
    private long updateCard(String uuid, String nickName, String phone,
                            String postalAddress, String cmpy, String cmpyPos, String mail,
                            String cmpyTel, String fax, String web, String type, String imgPath,
                            String secondPhone) {
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("cardsId", "");
            json.put("cardsGroupId", "");
            json.put("nickName", nickName);
            json.put("userPost", cmpyPos);
            json.put("companyName", cmpy);
            json.put("phone", phone);
            json.put("email", mail);
            json.put("companyTel", cmpyTel);
            json.put("companyFax", fax);
            json.put("homePage", web);
            json.put("locationx", "");
            json.put("locationy", "");
            json.put("locationName", postalAddress);
            json.put("imagePath", "");
            json.put("imagePathBig", "");
            json.put("phone2", secondPhone);
            json.put("businessProposition", "");
            json.put("cardsOther", "");
            json.put("advocateMiniUrl1", "");
            json.put("advocateUrl1", "");
            json.put("advocateMiniUrl2", "");
            json.put("advocateUrl2", "");
            json.put("advocateMiniUrl3", "");
            json.put("advocateUrl3", "");
            json.put("advocateMiniUrl4", "");
            json.put("advocateUrl4", "");
            json.put("advocateMiniUrl5", "");
            json.put("advocateUrl5", "");
            // The card is marked as the user's own and editable, owned by Config.USERNAME.
            json.put("isSelf", true);
            json.put("isEdit", true);
            json.put("ownerAccount", Config.USERNAME);
            json.put("notes", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(json);
        String items = array.toString();
        long i = ChatRecordDao.getInstance()
                .updateCard(instance, uuid, items, type);
        return i;
    }

    private void startSyncCard() {
        Card card = null;
        // Cards are picked by sync status in a fixed priority: 2, then 4, then 5, then 3. Only the
        // first card found is handled per call, and only when none of these statuses remain does
        // local list syncing start.
        card = ChatRecordDao.getInstance().getCardByStatus(instance, "2");
        if (card == null) {
            card = ChatRecordDao.getInstance().getCardByStatus(instance, "4");
        }
        if (card == null) {
            card = ChatRecordDao.getInstance().getCardByStatus(instance, "5");
        }
        if (card == null) {
            card = ChatRecordDao.getInstance().getCardByStatus(instance, "3");
        }
        if (card != null) {
            // Status 5 deletes the card; the owner account decides whether it is removed as the
            // user's own card or as an exchanged one.
            if (card.getIsSync().equals("5")) {
                card.getOwnerAccount();
                boolean eq = card.getOwnerAccount().equals(Config.USERNAME);
                if (eq) {
                    deleteCard(card.getCardsID());
                } else {
                    deleteExchangeCard(card.getCardsID());
                }
            } else if (card.getIsSync().equals("3")) {
                List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
                List<LocationEntity> locationEntities = new ArrayList<>();
                List<ImageEntity> imageEntities = new ArrayList<>();
                String imgPath = "";
                // This strips exactly the six characters of "file:/", so "file:/a/b.jpg" becomes
                // "a/b.jpg". Without that prefix imgPath stays "".
                if (card.getImagePath().startsWith("file:/")) {
                    imgPath = card.getImagePath().substring(6);
                }
                ImageEntity entity = new ImageEntity();
                entity.themeId = card.getCardsID();
                entity.imagePath = imgPath;
                entity.createtime = card.getCreateDate();
                // The name comes from the unstripped path, but getName returns the last path
                // segment either way, e.g. "b.jpg".
                File file = new File(card.getImagePath());
                entity.imgname = file.getName();
                imageEntities.add(entity);
                doUploadCardImg(card, locationEntities, imageEntities,
                        voiceEntities);
            } else {
                addOrUpdateCard(card, card.getIsSync());
            }
        } else {
            syncLocalCard();
        }
    }

    /**
     * Fetches the card list page cCurrentpage only when isCardNoUp reports false.
     */
    private void syncLocalCard() {
        boolean sync = ChatRecordDao.getInstance().isCardNoUp(instance);
        if (!sync) {
            getCardList("", cCurrentpage, "");
        }
    }

    /**
     * Posts the card to the server on a worker thread. Failures are broadcast as UPLOADSCARDFAILER
     * and success as UPLOADSCARDOK. The broadcast and the handler message are always sent after
     * the request finishes.
     */
    public void addOrUpdateCard(final Card card, final String sync) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.IBU_ADDSAVECARD;
                String param = getCardData(card);
                String code = "";
                Message message = new Message();
                Intent intent = new Intent();
                try {
                    String strData = NetUtil.NewHttpPost(url, param, Config.USERNAME, 61001);
                    if (!strData.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(strData);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        if ("100".equals(code)) {
                            message.what = 6100111;
                            // The server card id is read before any local update, so a response
                            // with code 100 but no cardsId throws into the generic catch below and
                            // leaves the local card unchanged.
                            String cardid = jo.getString("cardsId");
                            ChatRecordDao.getInstance().updateCardCardID(instance, card.getUUID(), cardid);
                            // A successful add moves status 2 to 3 so that startSyncCard's
                            // status-3 branch uploads the card image next. Status 4 goes to 0, and
                            // any other status keeps its value.
                            if (sync.equals("2")) {
                                ChatRecordDao.getInstance().updateCardSync(instance, card.getUUID(), "3");
                            } else {
                                if (sync.equals("4")) {
                                    ChatRecordDao.getInstance().updateCardSync(instance, card.getUUID(), "0");
                                }
                            }
                            intent.setAction("UPLOADSCARDOK");
                        }

                    } else if ("101".equals(code)) {
                        message.what = -3;
                        intent.setAction("UPLOADSCARDFAILER");
                    } else if ("106".equals(code)) {
                        message.what = -2;
                        intent.setAction("UPLOADSCARDFAILER");
                    } else if ("202".equals(code)) {
                        message.what = -1;
                        intent.setAction("UPLOADSCARDFAILER");
                    } else if ("505".equals(code)) {
                        message.what = 505;
                        intent.setAction("UPLOADSCARDFAILER");
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100104;
                    intent.setAction("UPLOADSCARDFAILER");
                } catch (ConnectException e) {
                    message.what = 100103;
                    intent.setAction("UPLOADSCARDFAILER");
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100102;
                    intent.setAction("UPLOADSCARDFAILER");
                }
                myHandler.sendMessage(message);
                instance.sendBroadcast(intent);
            }
        }).start();
    }
}
