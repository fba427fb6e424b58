/*
 * Plain data holder for one image: icon and full paths, owning theme, upload URLs, size, sync and
 * delete flags. Every field is public and starts empty or zero.
 */
package com.garratia.ibu.location.common.entity;

public class ImageEntity extends Entity {
    
    public String id = "";
    public String imageIconPath = "";
    public String imagePath = "";
    public String imgname = "";
    public String themeId = "";
    public String createtime = "";
    public int size = 0;
    /**
     * Unlike the other flags here, isdelete is an int rather than a string.
     */
    public int isdelete = 0;
    public String imgsynflag = "0";//是否需要同步,0不需要同步 1需要同步
    public String micimgurl = "";//ThumbnailsUrl高清图片url
    public String imgurl = "";//imgurl 图片上传后返回url
    public String ownername = "";
    public int keyId = 0;
}
