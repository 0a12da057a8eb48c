/*
 * Builds every server URL from one base taken from the post.server system property, which is read
 * once when the class loads. The fields are public and non-final, so callers can reassign them at
 * runtime.
 */
package com.dordelio.post;

/**
 * 服务器地址。基地址取系统属性 post.server（默认本机 http://127.0.0.1:8080/）。
 */
public class BaseClient {

    private static final String SERVER = System.getProperty("post.server", "http://127.0.0.1:8080/");

    /** 接口地址 */
    public static String accessURL = SERVER + "api/v1/";
    /** 新版接口地址 */
    public static String accessURL_New = SERVER + "api/v2/";
    /** 测试接口地址 */
    public static String accessURLTest = accessURL_New;
    /** 上传图片的访问地址（后面接key） */
    public static String QiNiuUrl = SERVER + "files/";
    /** 上传视频的访问地址（后面接key） */
    public static String QiNiuVideoUrl = SERVER + "files/";
}
