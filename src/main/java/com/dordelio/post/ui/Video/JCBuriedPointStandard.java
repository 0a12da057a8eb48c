/*
 * Adds thumbnail-start and blank-area click callbacks, each taking the url plus optional extra
 * arguments.
 */
package com.dordelio.post.ui.Video;

/**
 * 埋点统计用的
 */
public interface JCBuriedPointStandard extends JCBuriedPoint {


    void onClickStartThumb(String url, Object... objects);

    void onClickBlank(String url, Object... objects);

    void onClickBlankFullscreen(String url, Object... objects);
}
