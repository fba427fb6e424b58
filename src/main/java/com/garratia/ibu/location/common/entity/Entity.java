package com.garratia.ibu.location.common.entity;

/**
 * Entity 基类
 */
public class Entity {

    // 返回码
    public int     code   = 0;
    // 提示
    public String  tip    = "";

}
