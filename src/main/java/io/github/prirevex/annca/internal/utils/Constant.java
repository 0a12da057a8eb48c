/*
 * Shared recording limits, compression bit rate and cache directory name, as static constants.
 */
package io.github.prirevex.annca.internal.utils;

public class Constant {
  /**
   * Equals 600, in the same seconds unit as MinRECTime.
   */
  public static final long MaxRECTime = 10 * 60;// 录制最大不能超过10分钟
  public static final int MinRECTime = 10;//录制最小不能低于10秒
  public static final int CPBitRate = 5;//视频压缩比特率设置为5

  public static final String VideoFileCache = "VIDEOCache";//视频保存的磁盘目录

}
