package com.dordelio.post.ui.Video;

/**
 * 视频播放器埋点统计接口的基础类型，JCBuriedPointStandard在此之上加入标准播放器的点击事件
 */
public interface JCBuriedPoint {
}
