package com.garratia.ibu.location.common.entity;

public class RecordEntity extends Entity {
    public String recordPath = "";//录音文件路径
    public String medianame = "";//录音文件名，用作网络传输主键
    public String themeId = "";//主题ID，用作本地主键
    public String createtime = "";//录音创建时间
    /**
     * keeptime, id, mediaurl and ownername start null, unlike the other strings, which start
     * empty.
     */
    public String keeptime;//媒体文件播放的时长
    public int size;//媒体文件的大小(bytes)
    public String id;//主键
    public String Mediasynflag = "0";//是否需要同步,0不需要同步 1需要同步
    public int key_id;
    public String mediaurl;//mediaurl 媒体文件上传后返回url
    public int isdelete;//本地控制是否已删除 0 未删除 1已删除
    public String ownername;//所属人
}
