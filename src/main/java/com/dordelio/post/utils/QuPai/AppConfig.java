package com.dordelio.post.utils.QuPai;

/**
 * 应用全局设置
 */
public class AppConfig {
    /**
     * SharePreference
     */
    public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";

}
