package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.db.DBChatUtil;
import com.garratia.ibu.location.db.DBConstants;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;

import java.io.File;
import java.util.ArrayList;

/**
 * DAO that reads and writes chat contact, work-mate, group and group-member
 * records in the local database.
 */
public class ChatRecordDao {
    
    /**
     * 修改对方 头像、昵称、性别、签名、
     */
    public synchronized long updateContacts(Context context,String userName,String nickname,String signature,String sex,int source,String contactid, String headImage, String wallPaper) {
        // Like every method here, rows are scoped to the signed-in account in Config.USERNAME, so
        // the same contact stored under another account is never touched.
        long rec = 0;
        SQLiteDatabase db = null;
        String  headimgurl = "";
        
        // With no headImage given, a downloaded avatar file under Config.HEAD_ICON_DOWNLOADPATH
        // named after userName is preferred. If no such file exists, the URL from
        // MyFriendUntil.getHeadUrl is stored instead.
        if(headImage==null||headImage.equals("")){
            headimgurl =Config.HEAD_ICON_DOWNLOADPATH+userName;
            File file = new File(headimgurl);
            if(!file.exists())
            {
                headimgurl = MyFriendUntil.getHeadUrl(userName);
            }
            if(signature==null)//签名为空的时候
            {
                signature = "";
            }
        }else{
            headimgurl = headImage;
        }      
        ContentValues values = new ContentValues();
        values.put("nickname", nickname);
        values.put("signature", signature);
        values.put("sex", sex);
        values.put("avatar_url", headimgurl);
        values.put("contact_id", contactid);
        // A null wallPaper leaves the stored wallpaper untouched. Nickname, signature, sex and
        // contact_id are always written, so a null value in any of them clears that column.
        if(wallPaper != null)
        	values.put("wallpaper_url", wallPaper);
        try {
            db = DBChatUtil.getDB(context);
            // endTransaction in finally commits only if setTransactionSuccessful was reached; any
            // exception before it rolls the change back. rec is the number of rows changed, and 0
            // means no matching contact or a failure.
            db.beginTransaction();
            // A source of -1 matches the contact in every source for this account. Any other value
            // limits the update to that one source.
            if(-1!=source){
                rec =  db.update("t_friendworkmates", values, "username=?  and user=? and source=?", new String[] {userName,Config.USERNAME,String.valueOf(source)});
            }else{
                rec =  db.update("t_friendworkmates", values, "username=?  and user=?", new String[] {userName,Config.USERNAME});
            }            
            db.setTransactionSuccessful();            
         
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(db!=null){
                db.endTransaction();
                if(db.isOpen()){
                    db.close();
                }    
            }
        }
        
        return rec;
    }
    
    
    /**
     * 获取 到  好友    或者同事   
     */
    public synchronized ArrayList<Partner> getFriendWorkMatesList(Context context, int source) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Partner> msgList = new ArrayList<Partner>();
        DBChatUtil.getDB(context);
        // A null context or a database that cannot be opened gives an empty list rather than an
        // error.
        if (context != null) {
            try {
                db = DBChatUtil.getDB(context);
                if (db == null) {
                    return msgList;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return msgList;
            }
            try {
                db.beginTransaction();
                // Unlike updateContacts, source is always matched exactly here, so -1 only finds
                // rows stored with source -1.
                cursor = db.query("t_friendworkmates", DBConstants.TableFRIENDWORKMATESOJEDT, "user=? and source=?", new String[] { Config.USERNAME,String.valueOf(source) }, null, null, null);
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                // An exception while reading stops the loop. The error is printed and the rows
                // already added are still returned.
                while (!cursor.isAfterLast()) {
                    String signture = cursor.getString(cursor.getColumnIndex("signature"));
                    String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
                    String userName = cursor.getString(cursor.getColumnIndex("username"));
                    String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
                    String sex = cursor.getString(cursor.getColumnIndex("sex"));
                    String wallPaper_url = cursor.getString(cursor.getColumnIndex("wallpaper_url"));
                    String ids  = cursor.getString(cursor.getColumnIndex("contact_id"));
                    Partner pa = new Partner();
                    pa.setIDS(ids);
                    pa.setId(userName);
                    pa.setName(nickName);
                    pa.setSignture(signture);
                    pa.setSex(sex);
                    pa.setHeaderImg(avatar_url);
                    pa.setWallPaperImage(wallPaper_url);
                    msgList.add(pa);
                    cursor.moveToNext();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (db != null) {
                    db.endTransaction();
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
        return msgList;

    }


    
    

    /**
     * 判断 好友或同事是否存在
     */
    public synchronized boolean isFWExists(Context context, String friendWorkMatesID,int source) {
        boolean isExist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // count(*) always yields exactly one row, so getInt(0) is valid even when nothing
            // matches. Any failure reports false. The arguments follow the placeholder order:
            // username, source, user.
            cursor = db.rawQuery("select count(*) from t_friendworkmates where username = ? and source = ? and user = ?", new String[] { friendWorkMatesID,String.valueOf(source),Config.USERNAME });
            cursor.moveToFirst();
            int isHave = cursor.getInt(0);
            if (isHave > 0) {
                isExist = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isExist;
    }


    /**
     * 插入群组时
     */
    public synchronized long addGroup(Context context, String roomID, String roomName, String owerAccount, String createDate, String isGroup) {
        long rec = 0;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("roomID", roomID);
        values.put("userName", Config.USERNAME);
        values.put("roomName", roomName);
        values.put("ownerAccount", owerAccount);
        values.put("createDate", createDate);
        values.put("isGroup", isGroup);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // There is no existence check here. insert returns the new row id, or -1 if SQLite
            // rejects the row, and rec stays 0 if the database cannot be opened. Repeated roomIDs
            // are collapsed when read back by getGroupList.
            rec = db.insert("t_group", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // insert failures are ignored silently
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
     * 删除 群聊室
     */
    public synchronized int deleteGroup(Context context, String roomID) {
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Only the t_group row for this room is removed; its members in t_groupsmember remain
            // until deleteGroupMember(Context, String) removes them.
            rec = db.delete("t_group", "userName=?  and roomID=?", new String[] { Config.USERNAME, roomID });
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
     * 删除 全部存在的  群聊室
     */
    public synchronized int deleteGroup(Context context) {
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Removes only t_group rows for this account. Member rows in t_groupsmember remain and
            // are removed with deleteGroupMember(Context).
            rec = db.delete("t_group", "userName=? ", new String[] { Config.USERNAME });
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
     * 更改 群聊室信息
     */
    public synchronized long updateGroup(Context context, String roomID, String roomName, String owerAccount, String createDate, String isGroup) {
        long rec = 0;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("roomName", roomName);
        values.put("ownerAccount", owerAccount);
        values.put("createDate", createDate);
        values.put("isGroup", isGroup);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // roomID and userName serve only as the match key and are never rewritten. A result of
            // 0 means the room is not stored for this account.
            rec = db.update("t_group", values, "userName=?  and roomID=?", new String[] { Config.USERNAME, roomID });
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
     * 判断 有没有 群聊 房间
     */
    public synchronized boolean isGroupExists(Context context, String roomID) {
        boolean isExist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cursor = db.rawQuery("select count(*) from t_group where roomID = ?  and userName = ?", new String[] { roomID, Config.USERNAME });
            cursor.moveToFirst();
            int isHave = cursor.getInt(0);
            if (isHave > 0) {
                isExist = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isExist;
    }
    



    /**
     * 返回 房间群聊 列表
     */
    public synchronized ArrayList<Group> getGroupList(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Group> msgList = new ArrayList<Group>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cursor = db.query("t_group", DBConstants.TableGROUPOJEDT, "userName=?", new String[] { Config.USERNAME }, null, null, null);
            cursor.moveToFirst();
            boolean ispresence = false;
            while (!cursor.isAfterLast()) {
                String raoomId = cursor.getString(cursor.getColumnIndex("roomID"));
                String roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                String ownerAccount = cursor.getString(cursor.getColumnIndex("ownerAccount"));
                String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
                String isGroup = cursor.getString(cursor.getColumnIndex("isGroup"));
                // Rows are deduplicated by roomID, keeping the first row read for each room and
                // skipping later rows with the same id. Each row scans the whole list, so n rows
                // cost about n*n/2 comparisons; 200 rooms give about 20,000.
                for(Group gro : msgList){
                    if(gro.getId().equals(raoomId))
                        ispresence = true ;
                }
                if(!ispresence){
                    Group gr = new Group();
                    gr.setId(raoomId);
                    gr.setName(roomName);
                    gr.setOwnerAccount(ownerAccount);
                    gr.setCreateDate(createDate);
                    gr.setIsGroup(isGroup);
                    msgList.add(gr);
                }
                // Reset for every row; without it, every row after the first duplicate would also
                // be dropped.
                ispresence = false;
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return msgList;

    }



    /**
     * 插入 群聊室 成员
     */
    public synchronized long addGroupMember(Context context, GroupMember member) {
        // The existence check and the insert or update each open and close the database on their
        // own. Because the methods are synchronized on this instance, the nested calls reenter the
        // same lock, and no other call on this DAO runs between them. The return value differs by
        // branch: the number of rows updated from updateGroupMember, or the new row id (or -1)
        // from insert.
        if (isGroupMemberExists(context, member.getGroupId(), member.getAccount())) {
            return updateGroupMember(context, member);
        }else {
            long rec = 0;
            SQLiteDatabase db = null;
            ContentValues values = new ContentValues();
            values.put("roomID", member.getGroupId());
            values.put("userName", Config.USERNAME);
            values.put("account", member.getAccount());
            values.put("employeeName", member.getEmployeeName());
            values.put("isRec", member.getIsRec());
            values.put("state", member.getState());
            values.put("isOwner", member.getIsOwner());
            try {
                db = DBChatUtil.getDB(context);
                db.beginTransaction();
                // insert returns the new row id or -1 if SQLite rejects the row. rec stays 0 if
                // the database cannot be opened.
                rec = db.insert("t_groupsmember", null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // insert failures are ignored silently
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
        
    }



    /**
     * 修改 群聊室 成员
     */
    public synchronized long updateGroupMember(Context context, GroupMember member) {
        long rec = 0;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("employeeName", member.getEmployeeName());
        values.put("isRec", member.getIsRec());
        values.put("state", member.getState());
        values.put("isOwner", member.getIsOwner());
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Only the descriptive fields change, while roomID and account stay as the match key.
            // A member not yet stored returns 0; addGroupMember inserts in that case.
            rec = db.update("t_groupsmember", values, "userName=?  and roomID=? and account=?", new String[] { Config.USERNAME, member.getGroupId(), member.getAccount() });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // update failures are ignored silently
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
     * 删除 房间群聊 成员
     */
    public synchronized int deleteGroupMember(Context context, String groupID, String account ) {
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Deletes a single member and returns 0 when the account is not in that room.
            rec = db.delete("t_groupsmember", "userName=?  and roomID=? and account=?", new String[] { Config.USERNAME, groupID ,account});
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
     * 删除房间下  所有成员
     */
    public synchronized int deleteGroupMember(Context context, String groupID ) {
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Clears every member of one room for this account; the t_group row itself stays.
            rec = db.delete("t_groupsmember", "userName=?  and roomID=?", new String[] { Config.USERNAME, groupID });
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
     * 删除所有  所有成员
     */
    public synchronized int deleteGroupMember(Context context ) {
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Clears the members of every room, but only for this account.
            rec = db.delete("t_groupsmember", "userName=? ", new String[] { Config.USERNAME });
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
     * 返回 成员群聊 列表
     */
    public synchronized ArrayList<GroupMember> getGroupMemberList(Context context, String groupID) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<GroupMember> msgList = new ArrayList<GroupMember>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // No orderBy is given, so rows come in the database's own order. There is no
            // deduplication here, unlike getGroupList.
            cursor = db.query("t_groupsmember", DBConstants.TableGROUPMEMBEROJEDT, "userName=? and roomID=?", new String[] { Config.USERNAME, groupID }, null, null, null);
            cursor.moveToFirst();
            
            while (!cursor.isAfterLast()) {
                String roomID = cursor.getString(cursor.getColumnIndex("roomID"));
                String employeeName = cursor.getString(cursor.getColumnIndex("employeeName"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String isRec = cursor.getString(cursor.getColumnIndex("isRec"));
                String isOwner = cursor.getString(cursor.getColumnIndex("isOwner"));
                String state = cursor.getString(cursor.getColumnIndex("state"));
                GroupMember member = new GroupMember();
                member.setGroupId(roomID);
                member.setAccount(account);
                member.setIsOwner(isOwner);
                member.setEmployeeName(employeeName);
                member.setIsRec(isRec);
                member.setState(state);
                msgList.add(member);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return msgList;

    }


    /**
     * 判断 群聊成员是否存在
     */
    public synchronized boolean isGroupMemberExists(Context context, String roomID, String account) {
        boolean isExist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Same single-row count pattern as isFWExists. A failure here returns false, which
            // makes addGroupMember take the insert path.
            cursor = db.rawQuery("select count(*) from t_groupsmember where roomID = ?  and userName = ?   and account = ?  ", new String[] { roomID, Config.USERNAME,account });
            cursor.moveToFirst();
            int isHave = cursor.getInt(0);
            if (isHave > 0) {
                isExist = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isExist;
    }
    
}
