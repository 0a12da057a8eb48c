package com.dordelio.post.common;

import android.os.Environment;

/**
 * 全局变量
 */
public class Contant {

    /** 跳转的界面（explore、product ...） */
    public static String host = "";
    /** 跳转界面的id */
    public static String _id = "";
    /** 跳转界面的类型（1 求购，2 转让） */
    public static String _type = "";
    /** 是否由推送打开 */
    public static boolean OtherFiring = false;

    /** 经度 */
    public static String lng = "";
    /** 纬度 */
    public static String lat = "";

    /** 组队页上次刷新时间 */
    public static String LastUpDateTime = "";
    /** 交易页上次刷新时间 */
    public static String business_LastUpDateTime = "";

    /** 临时图片目录 */
    public static String Path = Environment.getExternalStorageDirectory() + "/Post/";
    /** 可选图片数 */
    public static int MaxPhotos = 8;
}
