/*
 * Holds the SQLite schema as string constants: each nested class names one table and its columns,
 * and builds a CREATE TABLE statement by joining those column names. The top-level arrays list
 * which columns to read back from each table. The statements and the arrays use the same column
 * constants, so renaming a constant changes both at once, but a column already stored in a
 * database on a device keeps its old name. Every statement uses CREATE TABLE IF NOT EXISTS, so
 * running it again does nothing; it never adds or changes columns in a table that already exists.
 */
package com.garratia.ibu.location.db;

import android.provider.BaseColumns;

/**
 * Holds only static strings; nothing here opens a database or runs the statements, so the order in
 * which tables are created is left to whichever code executes the SQL_CREATE_TABLE values.
 */
public class DBConstants {

    /**
     * Names all six t_loaction columns. A cursor numbers its columns in this array's order, not in
     * the table's declared order: "id" is at cursor index 4 even though it is the third column in
     * the CREATE statement. The comma after the last element is legal Java and adds no entry.
     */
    public static final String[] TableLOCATIONPROJEDT = new String[]{
            TableUserLocation.COLUMN_ID,
            TableUserLocation.COLUMN_LOCATION
            , TableUserLocation.COLUMN_TIME
            , TableUserLocation.COLUMN_THEME_ID
            , TableUserLocation.COLUMN_LOCATION_ID
            , TableUserLocation.COLUMN_SYNC,
    };

    /**
     * Lists every t_picture column except "_id", so a cursor from it has 11 columns. Position 0 is
     * the TEXT column "id", not the autoincrement row key.
     */
    public static final String[] TablePICTUREPROJEDT = new String[]{
            TablePicture.COLUMN_IMAGE_ID,
            TablePicture.COLUMN_ICON_PATH,
            TablePicture.COLUMN_PATH,
            TablePicture.COLUMN_CREAT_TIME,
            TablePicture.COLUMN_IMAGE_NAME,
            TablePicture.COLUMN_THEME_ID,
            TablePicture.CLOUMN_SIZE, TablePicture.COLUMN_SYNC,
            TablePicture.COLUMN_DELETE,TablePicture.COLUNMU_ICON_URL,TablePicture.COLUNMU_URL
    };
    /**
     * Names all 12 t_record columns. "_id" is at index 0 and the separate "id" column is at index
     * 9, followed by ownername at 10 and mediaurl at 11, which are declared near the front of the
     * table.
     */
    public static final String[] TableRECORDPROJEDT = new String[]{
            TableRecord.COLUMN_ID,
            TableRecord.COLUMN_TIME_LENHTH,
            TableRecord.COLUMN_PATH,
            TableRecord.COLUMN_CREAT_TIME,
            TableRecord.COLUMU_RECORDE_NAME,
            TableRecord.COLUMN_THEME_ID,
            TableRecord.CLOUMN_SIZE,
            TableRecord.COLUMN_SYNC,
            TableRecord.COLUMN_DELETE,
            TableRecord.COLUMN_RECORD_ID, TableRecord.CLOUMN_USER,TableRecord.CLOUMN_URL
    };
    /**
     * Names all 18 t_chatrecord columns. The order differs from the table's: thumbHeight is
     * declared last in the CREATE statement but is read at index 12, and content sits at index 6.
     */
    public static final String[] TableCHATRECORDOJEDT = new String[]{
            TableChatRecord.COLUMN_ID,
            TableChatRecord.COLUMN_ROOM_ID,
            TableChatRecord.COLUMN_ROOM_NAME,
            TableChatRecord.COLUMN_LOGO,
            TableChatRecord.COLUMN_SENDER,
            TableChatRecord.CLOUMN_TYPE,
            TableChatRecord.CLOUMN_CONTENT,
            TableChatRecord.CLOUMN_SENDTIME,
            TableChatRecord.COLUMN_ISSEND,
            TableChatRecord.COLUMN_ISREAD,
            TableChatRecord.COLUMN_ISDELETE,
            TableChatRecord.COLUMN_THUMBWIDTH,
            TableChatRecord.COLUMN_THUMBHEIGHT,
            TableChatRecord.COLUMN_RECORDTIME,
            TableChatRecord.COLUMN_THUMBURL,
            TableChatRecord.COLUMN_STATUS,
            TableChatRecord.COLUMN_NICNKNAME,
            TableChatRecord.COLUMN_MSGID

    };
    /**
     * Names all four t_chatroom columns in the same order as the CREATE statement, so cursor
     * positions match the declared order.
     */
    public static final String[] TableCHATROOMOJEDT = new String[]{
            TableChatRoom.COLUMN_ID,
            TableChatRoom.COLUMN_ROOM_ID,
            TableChatRoom.COLUMN_ROOM_NAME,
            TableChatRoom.COLUMN_USER_NAME

    };

    /**
     * Names all five t_roommember columns, but with userName and nickName swapped against the
     * table's order: userName is at index 2 and nickName at index 4.
     */
    public static final String[] TableROOMMEMBEROJEDT = new String[]{
            TableRoomMember.COLUMN_ID,
            TableRoomMember.COLUMN_ROOM_ID,
            TableRoomMember.COLUMN_USER_NAME,
            TableRoomMember.COLUMN_UID,
            TableRoomMember.COLUMN_USER_NICKNAME

    };

    /**
     * Names all nine t_messagelist columns; unread_count is read at index 6 though it is declared
     * last in the table.
     */
    public static final String[] TableMESSAGELISTOJEDT = new String[]{
            TableMessageList.COLUMN_ID,
            TableMessageList.COLUMN_ROOM_ID,
            TableMessageList.COLUMN_MESSAGE,
            TableMessageList.COLUMN_NICKNAME,
            TableMessageList.COLUMN_USERNAME,
            TableMessageList.COLUMN_TIME,
            TableMessageList.COLUMN_UNREAD_COUNT,
            TableMessageList.COLUMN_SENDER,
            TableMessageList.COLUMN_ISUP

    };

    /**
     * Names all ten t_friendworkmates columns; sex is read at index 6 though it is the table's
     * last column.
     */
    public static final String[] TableFRIENDWORKMATESOJEDT = new String[]{
            TableFriendWorkMates.COLUMN_ID,
            TableFriendWorkMates.COLUMN_SOURCE,
            TableFriendWorkMates.COLUMN_SIGNATURE,
            TableFriendWorkMates.COLUMN_NICKNAME,
            TableFriendWorkMates.COLUMN_USERNAME,
            TableFriendWorkMates.COLUMN_USER,
            TableFriendWorkMates.COLUMN_SEX,
            TableFriendWorkMates.COLUMN_CONTACTID,
            TableFriendWorkMates.COLUMN_AVATAR_URL,
            TableFriendWorkMates.COLUMN_WALLPAPER_URL
    };

    /**
     * Names all seven t_group columns; ownerAccount is at index 3 here but is declared last in the
     * table.
     */
    public static final String[] TableGROUPOJEDT = new String[]{
            TableGROUP.COLUMN_ID,
            TableGROUP.COLUMN_ROOMID,
            TableGROUP.COLUMN_ROOMNAME,
            TableGROUP.COLUMN_OWERACCOUNT,
            TableGROUP.COLUMN_USERNAME,
            TableGROUP.COLUMN_CREATEDATE,
            TableGROUP.COLUMN_ISGROUP
    };

    /**
     * Lists seven of the eight t_groupsmember columns. userName is a column of the table but is
     * not listed here, so a cursor from this array does not carry it.
     */
    public static final String[] TableGROUPMEMBEROJEDT = new String[]{
            TableGroupMember.COLUMN_ID,
            TableGroupMember.COLUMN_ROOMID,
            TableGroupMember.COLUMN_ACCOUNT,
            TableGroupMember.COLUMN_EMPLOYEENAME,
            TableGroupMember.COLUMN_ISREC,
            TableGroupMember.COLUMN_STATE,
            TableGroupMember.COLUMN_ISOWNER
    };

    /**
     * Names all eight t_fav columns; busiID is at index 2 here although it is the table's last
     * column.
     */
    public static final String[] TableFAVOJEDT = new String[]{
            TableFav.COLUMN_ID,
            TableFav.COLUMN_USERNAME,
            TableFav.COLUMN_BUSIID,
            TableFav.COLUMN_CONTENT,
            TableFav.COLUMN_FAVTYPE,
            TableFav.COLUMN_FAVID,
            TableFav.COLUMN_CREATEDATE,
            TableFav.COLUMN_STATE

    };

    /**
     * Names all eight t_busi columns, with busiID at index 2 though the table declares it last.
     */
    public static final String[] TableBUSIOJEDT = new String[]{
            TableBusi.COLUMN_ID,
            TableBusi.COLUMN_FILEPATH,
            TableBusi.COLUMN_BUSIID,
            TableBusi.COLUMN_TYPE,
            TableBusi.COLUMN_EXTRASTR,
            TableBusi.COLUMN_USERNAME,
            TableBusi.COLUMN_CREATEDATE,
            TableBusi.COLUMN_FILENAME

    };
    /**
     * Names all four t_cardGroup columns, with the last two swapped against the table: userName is
     * at index 2 and groupID at index 3.
     */
    public static final String[] TableCARDGROUPOJEDT = new String[]{
            TableCardGroup.COLUMN_ID,
            TableCardGroup.COLUMN_GROUPNAME,
            TableCardGroup.COLUMN_USERNAME,
            TableCardGroup.COLUMN_GROUPID

    };
    /**
     * Names all ten t_card columns; userName is at index 2 here but is the last column in the
     * CREATE statement.
     */
    public static final String[] TableCARDOJEDT = new String[]{
            TableCard.COLUMN_ID,
            TableCard.COLUMN_CARDID,
            TableCard.COLUMN_USERNAME,
            TableCard.COLUMN_CARDCONTENT,
            TableCard.COLUMN_CARDIMAGRE,
            TableCard.COLUMN_CARDUUID,
            TableCard.COLUMN_CREATEDATE,
            TableCard.COLUMN_ISSYNC,
            TableCard.COLUMN_ATTENTACCOUNT,
            TableCard.COLUMN_ATTENTEMPLOYEENAME

    };
    /**
     * Names all six t_file columns, with userName at index 2 and blockList at index 5, the reverse
     * of their places in the table.
     */
    public static final String[] TableFILEOJEDT = new String[]{
            TableFile.COLUMN_ID,
            TableFile.COLUMN_FILEID,
            TableFile.COLUMN_USERNAME,
            TableFile.COLUMN_FILENAME,
            TableFile.COLUMN_CREATEDATE,
            TableFile.COLUMN_BLOCKLIST

    };
    /**
     * Names all eight t_schedule columns in the same order as TableBUSIOJEDT over the same column
     * names, so a cursor position that is right for one table is right for the other.
     */
    public static final String[] TableSCHEDULEOJEDT = new String[]{
            TableSchedule.COLUMN_ID,
            TableSchedule.COLUMN_FILEPATH,
            TableSchedule.COLUMN_BUSIID,
            TableSchedule.COLUMN_TYPE,
            TableSchedule.COLUMN_EXTRASTR,
            TableSchedule.COLUMN_USERNAME,
            TableSchedule.COLUMN_CREATEDATE,
            TableSchedule.COLUMN_FILENAME

    };

    /**
     * Names all seven t_advocate columns; busiID is at index 2 here though the table declares it
     * last.
     */
    public static final String[] TableADVOCATEOJEDT = new String[]{
            TableAdvocate.COLUMN_ID,
            TableAdvocate.COLUMN_CARDID,
            TableAdvocate.COLUMN_BUSIID,
            TableAdvocate.COLUMN_IMGURL,
            TableAdvocate.COLUMN_CREATE_DATE,
            TableAdvocate.COLUMN_IMGMINIURL,
            TableAdvocate.COLUMN_TYPE

    };

    /**
     * Implementing BaseColumns brings in its _ID ("_id") and _COUNT constants; COLUMN_ID holds the
     * same string as _ID, so either names the key column.
     */
    public static final class TableUserLocation implements BaseColumns {
        public static final String TABLE_NAME = "t_loaction";
        public static final String COLUMN_LOCATION = "loaction";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_THEME_ID = "theme_id";
        /**
         * "id" is a TEXT column separate from the "_id" key; the two names differ only by the
         * underscore, so confusing them reads a different column.
         */
        public static final String COLUMN_LOCATION_ID = "id";
        public static final String COLUMN_SYNC = "issync";

        public static final String COLUMN_ID = "_id";

        /**
         * "INTEGER PRIMARY KEY AUTOINCREMENT" makes _id an alias for the rowid. SQLite gives each
         * new row a value above any it has handed out before, even after deletes, and records the
         * high mark in sqlite_sequence. Every other column here is TEXT, including time, so times
         * compare as strings: "9" sorts after "10" unless values are padded to equal width.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "

                        + COLUMN_LOCATION + " TEXT , "
                        + COLUMN_LOCATION_ID + " TEXT ,"
                        + COLUMN_THEME_ID + " TEXT , "
                        + COLUMN_SYNC + " TEXT ,"
                        + COLUMN_TIME + " TEXT )";

    }


    public static final class TablePicture {
        public static final String TABLE_NAME = "t_picture";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_ICON_PATH = "iconpath";
        public static final String COLUMN_CREAT_TIME = "time";
        public static final String COLUMN_IMAGE_NAME = "name";
        public static final String COLUMN_THEME_ID = "theme_id";
        public static final String COLUMN_IMAGE_ID = "id";
        public static final String COLUMN_SYNC = "issync";

        public static final String COLUNMU_URL="imgurl";
        public static final String COLUNMU_ICON_URL="iconurl";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_DELETE = "isdelete";
        public static final String CLOUMN_SIZE = "size";

        /**
         * size and isdelete have INTEGER affinity, so a text value such as "1024" is stored as the
         * integer 1024. issync has TEXT affinity, so an integer 1 written to it is stored as the
         * string "1".
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_PATH + " TEXT , "
                        + COLUMN_THEME_ID + " TEXT , "
                        + COLUMN_IMAGE_ID + " TEXT, "
                        + COLUNMU_ICON_URL + " TEXT ,"
                        + COLUNMU_URL + " TEXT ,"
                        + CLOUMN_SIZE + " INTEGER , "
                        + COLUMN_SYNC + " TEXT , "
                        + COLUMN_DELETE + " INTEGER , "
                        + COLUMN_IMAGE_NAME + " TEXT , "
                        + COLUMN_CREAT_TIME + " TEXT , "
                        + COLUMN_ICON_PATH + " TEXT )";

    }

    public static final class TableRecord {
        public static final String TABLE_NAME = "t_record";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_TIME_LENHTH = "timeLength";
        public static final String COLUMN_CREAT_TIME = "time";
        public static final String COLUMU_RECORDE_NAME = "name";
        public static final String COLUMN_THEME_ID = "theme_id";
        public static final String COLUMN_RECORD_ID = "id";
        public static final String COLUMN_SYNC = "issync";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_DELETE = "isdelete";

        public static final String CLOUMN_USER="ownername";
        public static final String CLOUMN_URL="mediaurl";

        public static final String CLOUMN_SIZE = "size";

        /**
         * Shares the column names path, time, name, id and theme_id with t_picture, but they are
         * separate tables. timeLength is TEXT, so lengths compare as strings unless padded, while
         * size and isdelete are integers.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + CLOUMN_SIZE + " INTEGER , "
                        + CLOUMN_URL+ " TEXT, "
                        + COLUMN_RECORD_ID + " TEXT, "
                        + CLOUMN_USER+" TEXT, "
                        + COLUMN_SYNC + " TEXT , "
                        + COLUMN_DELETE + " INTEGER , "
                        + COLUMN_PATH + " TEXT , "
                        + COLUMN_CREAT_TIME + " TEXT ,  "
                        + COLUMN_TIME_LENHTH + " TEXT ,"
                        + COLUMN_THEME_ID + " TEXT ,"
                        + COLUMU_RECORDE_NAME + " TEXT )";

    }

    public static final class TableChatRecord {
        public static final String TABLE_NAME = "t_chatrecord";
        public static final String COLUMN_ROOM_ID = "roomId";
        public static final String COLUMN_ROOM_NAME = "roomName";
        public static final String COLUMN_SENDER = "sender";
        public static final String CLOUMN_TYPE = "type";
        public static final String CLOUMN_CONTENT = "content";
        public static final String CLOUMN_SENDTIME = "sendTime";
        public static final String COLUMN_ISSEND = "isSend";
        public static final String COLUMN_ISREAD = "isread";
        public static final String COLUMN_ISDELETE = "isdelete";
        public static final String COLUMN_THUMBWIDTH = "thumbWidth";
        public static final String COLUMN_THUMBHEIGHT = "thumbHeight";
        public static final String COLUMN_RECORDTIME = "recordTime";
        public static final String COLUMN_THUMBURL = "thumbUrl";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_NICNKNAME = "nickName";
        public static final String COLUMN_LOGO = "logo";
        public static final String COLUMN_MSGID = "msgID";
        public static final String COLUMN_ID = "_id";

        /**
         * INT64 is not an SQLite type name, but any declared type containing "INT" gets INTEGER
         * affinity, so sendTime holds 64-bit integers exactly; 3000000000, above the 32-bit range,
         * is kept as is. VARCHAR(n) gets TEXT affinity and SQLite does not enforce the length, so
         * a 200-character roomId is stored whole.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_ROOM_ID + " VARCHAR(50), "
                        + COLUMN_LOGO + " TEXT, "
                        + COLUMN_ROOM_NAME + " VARCHAR(50), "
                        + COLUMN_SENDER + " VARCHAR(50), "
                        + CLOUMN_TYPE + " INTEGER, "
                        + CLOUMN_CONTENT + " TEXT, "
                        + CLOUMN_SENDTIME + " INT64, "
                        + COLUMN_ISSEND + " INTEGER, "
                        + COLUMN_ISREAD + " INTEGER, "
                        + COLUMN_ISDELETE + " INTEGER, "
                        + COLUMN_THUMBWIDTH + " INTEGER, "
                        + COLUMN_RECORDTIME + " INTEGER, "
                        + COLUMN_STATUS + " INTEGER, "
                        + COLUMN_THUMBURL + " VARCHAR(100), "
                        + COLUMN_NICNKNAME + " VARCHAR(50), "
                        + COLUMN_MSGID + " VARCHAR(50), "
                        + COLUMN_THUMBHEIGHT + " INTEGER)";


    }

    public static final class TableChatRoom {
        public static final String TABLE_NAME = "t_chatroom";
        public static final String COLUMN_ROOM_ID = "roomId";
        public static final String COLUMN_ROOM_NAME = "roomName";
        public static final String COLUMN_USER_NAME = "userName";
        public static final String COLUMN_ID = "_id";

        /**
         * No UNIQUE constraint is declared, so nothing in the statement stops two rows with the
         * same roomId and userName from being inserted.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_ROOM_ID + " VARCHAR(50), "
                        + COLUMN_ROOM_NAME + " VARCHAR(50), "
                        + COLUMN_USER_NAME + " VARCHAR(50) )";

    }

    public static final class TableRoomMember {
        public static final String TABLE_NAME = "t_roommember";
        public static final String COLUMN_ROOM_ID = "roomId";
        public static final String COLUMN_USER_NAME = "userName";
        public static final String COLUMN_UID = "uID";
        public static final String COLUMN_USER_NICKNAME = "nickName";
        public static final String COLUMN_ID = "_id";

        /**
         * All four data columns have TEXT affinity with unenforced lengths; as with t_chatroom,
         * duplicate roomId and uID pairs are accepted.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_ROOM_ID + " VARCHAR(50), "
                        + COLUMN_USER_NICKNAME + " VARCHAR(50), "
                        + COLUMN_UID + " VARCHAR(50), "
                        + COLUMN_USER_NAME + " VARCHAR(50) )";

    }

    public static final class TableMessageList {
        public static final String TABLE_NAME = "t_messagelist";
        public static final String COLUMN_ROOM_ID = "roomid";
        public static final String COLUMN_USERNAME = "username";
        public static final String COLUMN_NICKNAME = "nickname";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_UNREAD_COUNT ="unread_count";
        public static final String COLUMN_SENDER ="sender";
        public static final String COLUMN_ISUP ="isUp";
        public static final String COLUMN_ID = "_id";

        /**
         * time, isUp and unread_count have INTEGER affinity, so ORDER BY time compares numerically
         * (9 before 10). The VARCHAR columns hold text of any length.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_ROOM_ID + " VARCHAR(50), "
                        + COLUMN_NICKNAME + " VARCHAR(50), "
                        + COLUMN_MESSAGE + " TEXT , "
                        + COLUMN_USERNAME + " VARCHAR(50),"
                        + COLUMN_TIME + " INTEGER, "
                        + COLUMN_ISUP + " INTEGER, "
                        + COLUMN_SENDER + " VARCHAR(50),"
                        + COLUMN_UNREAD_COUNT + " INTEGER )";

    }

    public static final class TableFriendWorkMates {
        public static final String TABLE_NAME = "t_friendworkmates";
        public static final String COLUMN_SOURCE = "source";
        public static final String COLUMN_NICKNAME = "nickname";
        public static final String COLUMN_SIGNATURE = "signature";
        public static final String COLUMN_USERNAME = "username";
        public static final String COLUMN_USER = "user";
        public static final String COLUMN_CONTACTID = "contact_id";
        public static final String COLUMN_AVATAR_URL = "avatar_url";
        public static final String COLUMN_WALLPAPER_URL = "wallpaper_url";
        public static final String COLUMN_SEX = "sex";
        public static final String COLUMN_ID = "_id";

        /**
         * source has INTEGER affinity while the rest are text; the 250 in the URL columns is not a
         * limit SQLite enforces.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_SOURCE + " INTEGER, "
                        + COLUMN_NICKNAME + " VARCHAR(50), "
                        + COLUMN_SIGNATURE + " VARCHAR(50),  "
                        + COLUMN_USERNAME + " VARCHAR(50),"
                        + COLUMN_USER + " VARCHAR(50),"
                        + COLUMN_CONTACTID + " VARCHAR(50),"
                        + COLUMN_AVATAR_URL + " VARCHAR(250),"
                        + COLUMN_WALLPAPER_URL + " VARCHAR(250),"
                        + COLUMN_SEX + " VARCHAR(50) )";
    }

    public static final class TableGROUP {
        public static final String TABLE_NAME = "t_group";
        public static final String COLUMN_ROOMID = "roomID";
        public static final String COLUMN_ROOMNAME = "roomName";
        public static final String COLUMN_OWERACCOUNT = "ownerAccount";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_CREATEDATE = "createDate";
        public static final String COLUMN_ISGROUP = "isGroup";
        public static final String COLUMN_ID = "_id";

        /**
         * roomID has INTEGER affinity here, unlike the VARCHAR roomId of t_chatroom, so a
         * numeric-looking string is converted: "00123" is stored as 123 and its leading zeros are
         * lost. createDate and isGroup are text, so dates compare lexically.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_ROOMID + " INTEGER, "
                        + COLUMN_ROOMNAME + " VARCHAR(50), "
                        + COLUMN_USERNAME + " VARCHAR(50), "
                        + COLUMN_CREATEDATE + " VARCHAR(50), "
                        + COLUMN_ISGROUP + " VARCHAR(50), "
                        + COLUMN_OWERACCOUNT + " VARCHAR(50) )";


    }

    public static final class TableGroupMember {
        public static final String TABLE_NAME = "t_groupsmember";
        public static final String COLUMN_ROOMID = "roomID";
        public static final String COLUMN_ACCOUNT = "account";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_EMPLOYEENAME = "employeeName";
        public static final String COLUMN_STATE = "state";
        public static final String COLUMN_ISOWNER = "isOwner";
        public static final String COLUMN_ISREC = "isRec";
        public static final String COLUMN_ID = "_id";

        /**
         * roomID again has INTEGER affinity, with the same loss of leading zeros; state, isOwner
         * and isRec are TEXT, so a flag written as the integer 1 is stored as "1".
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_ROOMID + " INTEGER, "
                        + COLUMN_ACCOUNT + " VARCHAR(50), "
                        + COLUMN_USERNAME + " VARCHAR(50), "
                        + COLUMN_EMPLOYEENAME + " VARCHAR(50), "
                        + COLUMN_STATE + " VARCHAR(50), "
                        + COLUMN_ISOWNER + " VARCHAR(50), "
                        + COLUMN_ISREC + " VARCHAR(50) )";


    }

    public static final class TableFav {
        public static final String TABLE_NAME = "t_fav";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_BUSIID = "busiID";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_FAVTYPE = "favType";
        public static final String COLUMN_FAVID = "favID";
        public static final String COLUMN_CREATEDATE = "createDate";
        public static final String COLUMN_STATE = "state";


        /**
         * The lowercase "text" type gives TEXT affinity just like "TEXT", because SQLite type
         * names are case-insensitive. createDate is VARCHAR here, so it sorts as a string.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_USERNAME + " VARCHAR(50), "
                        + COLUMN_FAVTYPE + " VARCHAR(50), "
                        + COLUMN_FAVID + " VARCHAR(50), "
                        + COLUMN_STATE + " VARCHAR(50), "
                        + COLUMN_CREATEDATE + " VARCHAR(50), "
                        + COLUMN_CONTENT + " text, "
                        + COLUMN_BUSIID + " VARCHAR(50) )";


    }

    public static final class TableBusi {
        public static final String TABLE_NAME = "t_busi";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_FILEPATH = "filePath";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_EXTRASTR = "extraStr";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_CREATEDATE = "createDate";
        public static final String COLUMN_BUSIID = "busiID";
        public static final String COLUMN_FILENAME = "filename";


        /**
         * The column layout is identical to t_schedule's. VARCHAR(10) on type and VARCHAR(300) on
         * filePath are not enforced length limits.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_FILEPATH + " VARCHAR(300), "
                        + COLUMN_TYPE + " VARCHAR(10) , "
                        + COLUMN_USERNAME + " VARCHAR(50), "
                        + COLUMN_EXTRASTR + " VARCHAR(50), "
                        + COLUMN_CREATEDATE + " VARCHAR(50), "
                        + COLUMN_FILENAME + " VARCHAR(50), "
                        + COLUMN_BUSIID + " VARCHAR(50) )";


    }
    public static final class TableCardGroup {
        /**
         * SQLite table names are case-insensitive, so "t_cardgroup" in a query refers to this same
         * table.
         */
        public static final String TABLE_NAME = "t_cardGroup";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_GROUPNAME = "groupName";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_GROUPID = "groupID";


        /**
         * groupID is text, so an id stored as "007" keeps its leading zeros.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_GROUPNAME + " VARCHAR(300), "
                        + COLUMN_GROUPID + " VARCHAR(50), "
                        + COLUMN_USERNAME + " VARCHAR(50)  )";


    }

    public static final class TableCard {
        public static final String TABLE_NAME = "t_card";
        public static final String COLUMN_CARDID = "cardID";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_CARDCONTENT = "cardContent";
        public static final String COLUMN_CARDIMAGRE = "cardImage";
        public static final String COLUMN_CARDUUID = "uuid";
        public static final String COLUMN_ISSYNC = "isSync";
        public static final String COLUMN_CREATEDATE = "createDate";
        public static final String COLUMN_ATTENTACCOUNT = "attentAccount";
        public static final String COLUMN_ATTENTEMPLOYEENAME = "attentEmployeeName";
        public static final String COLUMN_ID = "_id";

        /**
         * createDate has INTEGER affinity in this table, so it sorts numerically, unlike the
         * VARCHAR createDate of t_fav, t_group and t_busi. isSync is text, so the integer 0
         * becomes "0".
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_CARDID + " VARCHAR(300), "
                        + COLUMN_CARDCONTENT + " text , "
                        + COLUMN_CARDIMAGRE + " VARCHAR(100), "
                        + COLUMN_CARDUUID + " VARCHAR(100), "
                        + COLUMN_ISSYNC + " VARCHAR(10), "
                        + COLUMN_CREATEDATE + " INTEGER , "
                        + COLUMN_ATTENTACCOUNT + " VARCHAR(100), "
                        + COLUMN_ATTENTEMPLOYEENAME + " VARCHAR(100), "
                        + COLUMN_USERNAME + " VARCHAR(50)  )";


    }

    public static final class TableFile {
        public static final String TABLE_NAME = "t_file";
        public static final String COLUMN_FILEID = "fileID";
        public static final String COLUMN_BLOCKLIST = "blockList";
        public static final String COLUMN_FILENAME = "fileName";
        public static final String COLUMN_CREATEDATE = "createDate";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_ID = "_id";

        /**
         * createDate is INTEGER here and sorts numerically; blockList is text with an unenforced
         * 50-character declared size.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_FILEID + " VARCHAR(50), "
                        + COLUMN_BLOCKLIST + " VARCHAR(50), "
                        + COLUMN_FILENAME + " text , "
                        + COLUMN_CREATEDATE + " INTEGER ,  "

                        + COLUMN_USERNAME + " VARCHAR(50)  )";


    }

    public static final class TableSchedule {
        public static final String TABLE_NAME = "t_schedule";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_FILEPATH = "filePath";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_EXTRASTR = "extraStr";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_CREATEDATE = "createDate";
        public static final String COLUMN_BUSIID = "busiID";
        public static final String COLUMN_FILENAME = "filename";


        /**
         * Same columns, types and order as t_busi's statement; only the table name differs, so
         * rows of the two tables never mix.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_FILEPATH + " VARCHAR(300), "
                        + COLUMN_TYPE + " VARCHAR(10) , "
                        + COLUMN_USERNAME + " VARCHAR(50), "
                        + COLUMN_EXTRASTR + " VARCHAR(50), "
                        + COLUMN_CREATEDATE + " VARCHAR(50), "
                        + COLUMN_FILENAME + " VARCHAR(50), "
                        + COLUMN_BUSIID + " VARCHAR(50) )";


    }

    public static final class TableAdvocate {
        public static final String TABLE_NAME = "t_advocate";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_CARDID = "cardid";
        public static final String COLUMN_BUSIID = "busiID";
        public static final String COLUMN_IMGURL = "imgUrl";
        public static final String COLUMN_IMGMINIURL = "imgMiNiUrl";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_CREATE_DATE = "create_date";

        /**
         * create_date is VARCHAR(300) with TEXT affinity, so dates order lexically; none of the
         * declared lengths is enforced by SQLite.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_CARDID + " VARCHAR(300), "
                        + COLUMN_IMGURL + " VARCHAR(300), "
                        + COLUMN_TYPE + " VARCHAR(30), "
                        + COLUMN_IMGMINIURL + " VARCHAR(300), "
                        + COLUMN_CREATE_DATE + " VARCHAR(300), "

                        + COLUMN_BUSIID + " VARCHAR(50) )";


    }
}
