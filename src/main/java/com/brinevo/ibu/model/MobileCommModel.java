/*
 * Describes one phone contact row as strings, with its picture held as a decoded Bitmap or a URL;
 * sortLetters is the only field with accessors.
 */
package com.brinevo.ibu.model;

import android.graphics.Bitmap;

public class MobileCommModel {
    // friend：好友或常用联系人；else：其他
    public String flags; // 标识 如：是否IBU用户是：friend，否：else
    public  String name; // 名称

    public String phonenumber; // 姓名对应的电话号码

    public  String accountResult;//融云ID

    public String state;
    public String code;
    public String tip;
    /** 显示数据拼音的首字母 */
    public String sortLetters;

    public Bitmap bitmap;

    public String imageurl;

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return this.sortLetters;
    }
}
