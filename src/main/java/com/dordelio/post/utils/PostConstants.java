/*
 * Collects string constants for input validation, shared date formatters, storage paths and
 * preference or request keys, plus a SimpleDateFormat subclass whose parse retries with normalized
 * separators instead of throwing. Interface fields are implicitly public static final, so the
 * formatters and paths are created once when each interface is initialized.
 */
package com.dordelio.post.utils;

import android.os.Environment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public interface PostConstants {
	String SPACE_DBC = " ";

	/**
	 * This is the full-width ideographic space U+3000, unlike the ASCII space in SPACE_DBC.
	 */
	String SPACE_SBC = "　";// 注意此空格和上面空格的区别

	/**
	 * 仅匹配带有数字 英文 中文 下划线
	 */
	String MATCH_CN_EN_NUM_LINE = "([\u4e00-\u9fa5]|\\d|_|[a-zA-Z])+";

	String MESSAGE_NAME = "messagename";

	/**
	 * 最简单的判断数值型
	 */
	String MATCH_NUM = "^\\d+$";


	/**
	 * 6-18位非空白字符
	 */
	String MATCH_WORD_SIX_TO_EIGHTEEN = "^\\S{6,18}$";

	/**
	 * 仅由数字、字母、下划线组成
	 */
	String MATCH_SPECIAL_WORD = "^([a-z]|[0-9]|[A-Z]|_)+$";

	/**
	 * Each formatter is one shared SimpleDateFormat instance, which is not thread-safe, so
	 * concurrent use needs outside synchronization or separate instances.
	 */
	interface TxdaiDateFormat {
		/**
		 * 用于页面展示yyyy-MM-dd HH:mm
		 */
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());//格式化日期
		SimpleDateFormat DATE_FORMAT_YMDHMS = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.getDefault());//格式化日期
		SimpleDateFormat FORMAT = new SimpleDateFormat("yy-MM-dd hh:mm:ss",Locale.getDefault());
		/**
		 * MM-dd HH:mm
		 */
		SimpleDateFormat DATE_FORMAT_MDHM = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
		/**
		 * yyyyMMdd
		 */
		SimpleDateFormat DATE_FORMAT_YMD = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
		/**
		 *yyyyMMddHHmmss
		 */
		SimpleDateFormat DATE_FORMAT_YYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		SimpleDateFormat DATE_FORMAT_EEE = new SimpleDateFormat("EEEE",Locale.getDefault());//格式化一周的日期 例：星期天
		SimpleDateFormat DATE_FORMAT_HM = new SimpleDateFormat("HH:mm",Locale.getDefault());
		/**
		 * yyyy年MM月dd日
		 */
		SimpleDateFormat DATA_FORMAT_CHINES_YYMMDD = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
		/**
		 * yyyy-MM-dd
		 */
		SimpleDateFormat DATA_FORMAT_ENYYMMDD = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	}

	/**
	 * 扩展父类，简化日期转换失败后的处理<br/>
	 * date转String，在{@link PostConstants} {@link TxdaiDateFormat} 指定了相应的常用格式
	 */
	class TXDaiSimpleDateFormat extends SimpleDateFormat {
		/**
		 * Needed because SimpleDateFormat is Serializable; keep it fixed unless the serialized
		 * form changes.
		 */
		private static final long serialVersionUID = 1L;

		public TXDaiSimpleDateFormat(String string, Locale default1) {
			super(string,default1);
		}

		/**
		 * 未能转换时，简单替换分隔符后进行二次转换
		 */
		@Override
		public Date parse(String string) {
			// Null or empty input skips parsing and returns null.
			Date date = null;
			try {
				if (null != string && !string.equals(""))
					date = super.parse(string);
				return date;
			} catch (ParseException e) {
				try {
					// Slashes and backslashes become hyphens, so a value written as a/b/c is
					// retried as a-b-c; a second failure is logged and null returned.
					String myStr = string.replaceAll("\\/", "-").replaceAll("\\\\", "-");
					date = super.parse(myStr);
					return date;
				} catch (ParseException e1) {
					UtilsLog.w("error", e1.getMessage());
				}
			}
			return null;
		}
	}

	/**
	 * 项目使用到的文件路径
	 */
	interface TxdaiPath {
		/**根路径*/
		String ROOT_DIR_PATH = "/txdai/res";
		/**默认下载地址*/
		String DEF_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT_DIR_PATH + "/";
		/**默认下载地址 没有“/”*/
		String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT_DIR_PATH;
		/**
		 * 图片缓存名称
		 */
		String IMAGE_SAVE_NAME = "txdaiImgCache";
		/**使用path缓存key*/
		String UPDATE_APK_PATH = "update_apk_path";
		/**cache文件夹地址*/
		String CACHE_DIR_PATH = ROOT_DIR_PATH+"/cache";
	}

	/**
	 * 用到的常量
	 */
	interface TxdaiAppInfo {
		/** 记录文件 */
		 String RECORD_NAME = "updateProgress";
		/** 存放文件大小的关键字 */
		 String KEY_FILE_SIZE = "FileSize";
		/** 存放下载文件大小的关键字 */
		 String KEY_DOWNLOADED_SIZE = "Downloaded";
		/** 自动更新 */
		 int CODE_AUTO_UPDATE = 1001;
		/** 强制更新 */
		 int CODE_FORCE_UPDATE = 1002;

		/** 实名认证 请求 */
		 int CODE_AUTHCARD_REQUEST = 1011;
		/** 实名认证 成功回调 */
		 int CODE_AUTHCARD_JUMP = 1012;

		 /**
		  * Key for pushed message ids; the string constants in this interface are lookup keys,
		  * while the int constants are distinct codes 1001, 1002, 1011 and 1012.
		  */
		 String PUSHINFO_IDS = "pushinfoids";

		/** apk更新信息*/
		 String APK_UPDATE_URL = "update_url";
		 String APK_APP_NAME = "app_name";
		 String APK_APP_VERSION = "app_version";
		 String APK_APP_OLD_VERSION = "app_old_version";
		 String APK_APP_SIZE = "app_size";
		 String APK_FORCE_UPDATE ="force_update";
		 String APK_UPDATE_DESCRIBE ="update_describe";
		 String APK_NAME = "apk_name";

		/** 广告相关 */
		 String APP_ADVERTISEMENT = "advertisement";
		 String APP_VERSION = "appversion";
		//广告链接相关
		 String ADVERT_LASTTIME = "lastTime";
		 String ADVERT_LINK_URL = "linkurl";
		 String ADVERT_JUMP_TO= "jumpto";
		 String ADVERT_IMG_URL = "imgUrl";
		 String ADVERT_SECONDOPENFLAG = "secondopenFlag";
		 String ADVERT_PAGE_TITLE = "pagetitle";
	}
}
