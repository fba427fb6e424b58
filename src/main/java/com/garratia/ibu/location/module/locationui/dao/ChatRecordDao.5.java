package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.db.DBChatUtil;
import com.garratia.ibu.location.db.DBConstants;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 聊天记录数据库相关操作
 * @ClassName ：ChatRecordDao
 */
public class ChatRecordDao {

    /**
     * 保存名片
     *
     */
    public synchronized long addCard(Context context,String cardId,String cardContent,String cardImage,String uuid,String isSync,String date) {

        long rst =0l;
        // A row with the same account, cardId and uuid means nothing is inserted, and the caller
        // gets 1 instead of a row id.
        boolean flag=isCardExists(context,cardId,uuid);
        if (flag){
            rst=1;
            return rst;
        }
        SQLiteDatabase db = null;
        String   newobj="";
        ContentValues cv = new ContentValues();
        // 去掉首尾各一个字符
        String str = cardContent.substring(1);
        // The content must be at least two characters long: a shorter string makes substring throw
        // here, outside the try, so the exception reaches the caller. Five characters such as
        // "xabcy" are stored as "abc".
        newobj =str.substring(0,str.length()-1);
        cv.put("cardID", cardId);
        cv.put("userName", Config.USERNAME);
        cv.put("cardContent", newobj);
        cv.put("cardImage", cardImage);
        cv.put("uuid", uuid);
        cv.put("isSync", isSync);
        if(date==null){
            cv.put("createDate", new Date().getTime());
        }else{
            Date createDate=null;
            // The date text must use the 24-hour pattern shown. It is stored in createDate as
            // milliseconds since the epoch, the same unit as the new Date().getTime() branch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                createDate = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cv.put("createDate", createDate.getTime());
        }

        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // insert returns the new row id, or -1 when SQLite rejects the row without throwing.
            // If getDB or beginTransaction throws, rst stays 0.
            rst = db.insert("t_card", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 插入失败时返回当前结果
        } finally {
            if (db != null) {
                // endTransaction commits only when setTransactionSuccessful was reached and
                // otherwise rolls back. The database is closed at the end of every method, so each
                // call gets it again from DBChatUtil.
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return rst;
    }

    /**
     * Looks for a card by current account, card id and uuid. If the query throws, this returns
     * false.
     */
    private boolean isCardExists(Context context,String cardId,String uuid) {
        boolean isCardExists = false;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            String condition = "userName =? and cardID =?  AND uuid =? ";
            cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                    new String[] { Config.USERNAME, cardId, uuid }, null, null,
                    " _id desc ");
            cur.moveToFirst();
            // Any row at all sets the flag. The loop only walks the cursor to its end.
            while (!cur.isAfterLast()) {
                isCardExists = true;
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isCardExists;
    }

    /**
     * 取得本地名片列表
     *
     */
    public synchronized ArrayList<Card> getCardList(Context context,String groupID) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<Card> mList = new ArrayList<Card>();
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            // An empty groupID lists every card of the account except those with isSync "5", which
            // falseDeleteCard sets. Any other value matches uuid only, and status 5 rows are
            // included. A null groupID throws inside the try, so an empty list comes back.
            if(groupID.equals("")){
                String condition = "userName =? and  isSync <>?  ";
                cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                        new String[] { Config.USERNAME,"5" }, null, null, " _id  desc");

            }else{
                String condition = "userName =? and uuid =?  ";
                cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                        new String[] { Config.USERNAME,groupID }, null, null, " _id  desc");
            }

            // Rows come back in _id descending order, so the most recently inserted card is first.
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String cardsID = cur.getString(cur.getColumnIndex("cardID"));
                String cardsCO_jsonObject = cur.getString(cur.getColumnIndex("cardContent"));
                String imagePath = cur.getString(cur.getColumnIndex("cardImage"));
                String obtainedFrom = cur.getString(cur.getColumnIndex("uuid"));
                long  dateTimes = cur.getLong(cur.getColumnIndex("createDate"));
                String attentAccount = cur.getString(cur.getColumnIndex("attentAccount"));
                String attentEmployeeName = cur.getString(cur.getColumnIndex("attentEmployeeName"));
                Card card=new Card();
                Date date1=new Date(dateTimes);
                card.setCardsID(cardsID);
                card.setImagePath(imagePath);
                card.setUUID(obtainedFrom);
                card.setCreateDate(format1.format(date1));
                card.setAttentAccount(attentAccount);
                card.setAttentEmployeeName(attentEmployeeName);
                // 取得json对象
                JSONObject jo = JsonUtils.getObject(cardsCO_jsonObject);
                if (jo != null) {
                    try {
                        // getString and getBoolean throw when a key is missing. That ends this
                        // block, so the fields set before it stay filled and the ones after it
                        // stay unset. Keep this order in mind when adding keys.
                        card.setCardsGroupId(jo.getString("cardsGroupId"));
                        card.setNickName(jo.getString("nickName"));
                        card.setUserPost(jo.getString("userPost"));
                        card.setCompanyName(jo.getString("companyName"));
                        card.setPhone(jo.getString("phone"));
                        card.setEmail(jo.getString("email"));
                        card.setCompanyTel(jo.getString("companyTel"));
                        card.setCompanyFax(jo.getString("companyFax"));
                        card.setHomePage(jo.getString("homePage"));
                        card.setLocationx(jo.getString("locationx"));
                        card.setLocationy(jo.getString("locationy"));
                        card.setLocationName(jo.getString("locationName"));
                        card.setImagePathBig(jo.getString("imagePathBig"));
                        String cardsOther = jo.getString("cardsOther");
                        card.setCardsOther(cardsOther);
                        card.setPhone2(jo.getString("phone2"));//给手机2个字段赋值
                        card.setNote(jo.getString("notes"));//给备注字段赋值
                        card.setOwnerAccount(jo.getString("ownerAccount"));//给拥有者账号赋值
                        card.setEdit(jo.getBoolean("isEdit"));//给可否编辑字段赋值
                        card.setSelf(jo.getBoolean("isSelf"));
                        card.setAdvocate(jo.getString("businessProposition"));          //商务主张
                        card.setAdvocateMiniUrl1(jo.getString("advocateMiniUrl1"));
                        card.setAdvocateUrl1(jo.getString("advocateUrl1"));
                        card.setAdvocateMiniUrl2(jo.getString("advocateMiniUrl2"));
                        card.setAdvocateUrl2(jo.getString("advocateUrl2"));
                        card.setAdvocateMiniUrl3(jo.getString("advocateMiniUrl3"));
                        card.setAdvocateUrl3(jo.getString("advocateUrl3"));
                        card.setAdvocateMiniUrl4(jo.getString("advocateMiniUrl4"));
                        card.setAdvocateUrl4(jo.getString("advocateUrl4"));
                        card.setAdvocateMiniUrl5(jo.getString("advocateMiniUrl5"));
                        card.setAdvocateUrl5(jo.getString("advocateUrl5"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 判断是否为识别中，如果是，不加入列表
                if (!card.getNickName().equals("识别中...")) {
                    mList.add(card);
                }
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return mList;
    }

    /**
     * 取得最近一张同步状态为1的名片的UUID
     *
     */
    public synchronized String getCardUUID(Context context) {
        String uuid = "";
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            String condition = "userName =? and isSync =?  ";
            cur = db.query("t_card",
                    DBConstants.TableCARDOJEDT, condition,
                    new String[]{Config.USERNAME, "1"}, null,
                    null, " _id desc limit 1");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                uuid = cur.getString(cur
                        .getColumnIndex("uuid"));
                cur.moveToNext();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return uuid;
    }

    /**
     * 更新名片
     *
     */
    public synchronized long updateCard(Context context, String uuid,
                                 String cardContent,String isSync) {
        SQLiteDatabase db = null;
        long rst = 0;
        String   newobj="";
        // This needs the same content of at least two characters as addCard. Only cardContent and
        // isSync change, and the other columns are kept.
        String str = cardContent.substring(1);
        newobj =str.substring(0,str.length()-1);
        ContentValues cv = new ContentValues();
        cv.put("cardContent", newobj);
        cv.put("isSync", isSync);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            // Returns the number of rows changed, so 0 means no card of this account has that
            // uuid.
            rst = db.update("t_card", cv,
                    "userName=?  and uuid=?",
                    new String[]{Config.USERNAME, uuid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return rst;
    }

    /**
     * 根据创建时间点取得名片列表
     *
     */
    public synchronized ArrayList<Card> getCardRecentlyList(Context context) {
        SQLiteDatabase db = null;
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Cursor cur = null;
        // 取得七天前的时间
        Calendar c =Calendar.getInstance();
        c.setTime(new Date());
        // Subtracting calendar days keeps the same clock time seven days back. Without a
        // daylight-saving shift this is 7 × 86,400,000 = 604,800,000 ms before now. The cutoff is
        // compared with createDate in milliseconds, the unit addCard stores.
        c.add(Calendar.DAY_OF_MONTH, -7);
        long t= c.getTime().getTime();
        ArrayList<Card> mList = new ArrayList<Card>();

        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            String condition = "userName =? and isSync <>? and  createDate >?  or isSync =? ";

            cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                    new String[] { Config.USERNAME,"5",""+t,"1" }, null, null,"createDate   desc");

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String cardsID = cur.getString(cur.getColumnIndex("cardID"));
                String cardsCO_jsonObject = cur.getString(cur.getColumnIndex("cardContent"));
                String imagePath = cur.getString(cur.getColumnIndex("cardImage"));
                String obtainedFrom = cur.getString(cur.getColumnIndex("uuid"));
                long  dateTimes = cur.getLong(cur.getColumnIndex("createDate"));
                String attentAccount = cur.getString(cur.getColumnIndex("attentAccount"));
                String attentEmployeeName = cur.getString(cur.getColumnIndex("attentEmployeeName"));
                Date date1=new Date(dateTimes);
                Card card=new Card();
                card.setCardsID(cardsID);
                card.setImagePath(imagePath);
                card.setUUID(obtainedFrom);
                card.setCreateDate(format1.format(date1));
                card.setAttentAccount(attentAccount);
                card.setAttentEmployeeName(attentEmployeeName);
                // 取得json对象
                JSONObject jo = JsonUtils.getObject(cardsCO_jsonObject);
                if (jo != null) {
                    try {
                        card.setCardsGroupId(jo.getString("cardsGroupId"));
                        card.setNickName(jo.getString("nickName"));
                        card.setUserPost(jo.getString("userPost"));
                        card.setCompanyName(jo.getString("companyName"));
                        card.setPhone(jo.getString("phone"));
                        card.setEmail(jo.getString("email"));
                        card.setCompanyTel(jo.getString("companyTel"));
                        card.setCompanyFax(jo.getString("companyFax"));
                        card.setHomePage(jo.getString("homePage"));
                        card.setLocationx(jo.getString("locationx"));
                        card.setLocationy(jo.getString("locationy"));
                        card.setLocationName(jo.getString("locationName"));
                        card.setImagePathBig(jo.getString("imagePathBig"));
                        card.setCardsOther(jo.getString("cardsOther"));
                        card.setPhone2(jo.getString("phone2"));//给手机2个字段赋值
                        card.setAdvocate(jo.getString("businessProposition"));          //商务主张
                        card.setAdvocateMiniUrl1(jo.getString("advocateMiniUrl1"));
                        card.setAdvocateUrl1(jo.getString("advocateUrl1"));
                        card.setAdvocateMiniUrl2(jo.getString("advocateMiniUrl2"));
                        card.setAdvocateUrl2(jo.getString("advocateUrl2"));
                        card.setAdvocateMiniUrl3(jo.getString("advocateMiniUrl3"));
                        card.setAdvocateUrl3(jo.getString("advocateUrl3"));
                        card.setAdvocateMiniUrl4(jo.getString("advocateMiniUrl4"));
                        card.setAdvocateUrl4(jo.getString("advocateUrl4"));
                        card.setAdvocateMiniUrl5(jo.getString("advocateMiniUrl5"));
                        card.setAdvocateUrl5(jo.getString("advocateUrl5"));
                        card.setNote(jo.getString("notes"));//给备注字段赋值
                        card.setOwnerAccount(jo.getString("ownerAccount"));//给拥有者账号赋值
                        card.setEdit(jo.getBoolean("isEdit"));//给可否编辑字段赋值
                        card.setSelf(jo.getBoolean("isSelf"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The card is added even when its JSON could not be read, in which case only its
                // column fields are set.
                mList.add(card);
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return mList;
    }

    /**
     * 删除名片
     *
     * @param context
     * @param cardID 名片的uuid
     * @return
     */
    public synchronized int deleteCard(Context context, String cardID) {// 删名片
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            rec = db.delete("t_card",
                    "userName=? and uuid=? ",
                    new String[]{Config.USERNAME, cardID});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return rec;
    }

    /**
     * 删除名片
     * 将名片的同步状态设为5
     *
     */
    public long falseDeleteCard(Context context,String uuid) {// 删名片
        SQLiteDatabase db = null;
        // Returns the number of rows marked, so 0 means nothing matched.
        long rst = 0;
        ContentValues cv = new ContentValues();
        cv.put("isSync", "5");
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rst = db.update("t_card", cv,
                    "userName=?  and uuid=?", new String[] {
                            Config.USERNAME, uuid });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return rst;
    }

    /**
     * 根据同步状态取得最近一张名片
     *
     */
    public synchronized Card getCardByStatus(Context context, String sync) {
        try {
            Card ccard = null;
            SQLiteDatabase db = null;
            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Cursor cur = null;

            try {
                db = DBChatUtil.getDB(context);
                db.beginTransaction();
                String condition = "userName =? and isSync =? ";

                cur = db.query("t_card",
                        DBConstants.TableCARDOJEDT, condition, new String[]{Config.USERNAME, sync}, null,
                        null, " _id desc limit 1");
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String cardsID = cur.getString(cur.getColumnIndex("cardID"));
                    String cardsCO_jsonObject = cur.getString(cur.getColumnIndex("cardContent"));
                    String imagePath = cur.getString(cur.getColumnIndex("cardImage"));
                    String obtainedFrom = cur.getString(cur.getColumnIndex("uuid"));
                    long dateTimes = cur.getLong(cur.getColumnIndex("createDate"));
                    cur.getString(cur.getColumnIndex("attentAccount"));
                    cur.getString(cur.getColumnIndex("attentEmployeeName"));
                    Date date1 = new Date(dateTimes);
                    ccard = new Card();
                    ccard.setCardsID(cardsID);
                    ccard.setImagePath(imagePath);
                    // isSync is taken from the argument, which equals the stored value because the
                    // query filters on it.
                    ccard.setIsSync(sync);
                    ccard.setUUID(obtainedFrom);
                    ccard.setCreateDate(format1.format(date1));
                    // 取得json对象
                    JSONObject jo = JsonUtils.getObject(cardsCO_jsonObject);
                    // If the JSON cannot be read, the returned card carries only the column
                    // fields. A missing key stops filling the fields that follow it.
                    if (jo != null) {
                        try {
                            ccard.setCardsGroupId(jo.getString("cardsGroupId"));
                            ccard.setNickName(jo.getString("nickName"));
                            ccard.setUserPost(jo.getString("userPost"));
                            ccard.setCompanyName(jo.getString("companyName"));
                            ccard.setPhone(jo.getString("phone"));
                            ccard.setEmail(jo.getString("email"));
                            ccard.setCompanyTel(jo.getString("companyTel"));
                            ccard.setCompanyFax(jo.getString("companyFax"));
                            ccard.setHomePage(jo.getString("homePage"));
                            ccard.setLocationx(jo.getString("locationx"));
                            ccard.setLocationy(jo.getString("locationy"));
                            ccard.setLocationName(jo.getString("locationName"));
                            ccard.setImagePathBig(jo.getString("imagePathBig"));
                            String cardsOther = jo.getString("cardsOther");
                            ccard.setCardsOther(cardsOther);
                            String phone2 = jo.getString("phone2");
                            ccard.setPhone2(phone2);
                            ccard.setAdvocate(jo.getString("businessProposition"));          //商务主张
                            ccard.setAdvocateMiniUrl1(jo.getString("advocateMiniUrl1"));
                            ccard.setAdvocateUrl1(jo.getString("advocateUrl1"));
                            ccard.setAdvocateMiniUrl2(jo.getString("advocateMiniUrl2"));
                            ccard.setAdvocateUrl2(jo.getString("advocateUrl2"));
                            ccard.setAdvocateMiniUrl3(jo.getString("advocateMiniUrl3"));
                            ccard.setAdvocateUrl3(jo.getString("advocateUrl3"));
                            ccard.setAdvocateMiniUrl4(jo.getString("advocateMiniUrl4"));
                            ccard.setAdvocateUrl4(jo.getString("advocateUrl4"));
                            ccard.setAdvocateMiniUrl5(jo.getString("advocateMiniUrl5"));
                            ccard.setAdvocateUrl5(jo.getString("advocateUrl5"));
                            ccard.setNote(jo.getString("notes"));//给备注字段赋值
                            ccard.setOwnerAccount(jo.getString("ownerAccount"));//给拥有者账号赋值
                            ccard.setEdit(jo.getBoolean("isEdit"));//给可否编辑字段赋值
                            ccard.setSelf(jo.getBoolean("isSelf"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    cur.moveToNext();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cur) {
                    cur.close();
                }

                if (db != null) {
                    db.endTransaction();
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }

            // Also null if the query threw before the first row was read.
            return ccard;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
