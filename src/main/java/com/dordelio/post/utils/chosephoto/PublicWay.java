package com.dordelio.post.utils.chosephoto;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布流程中需要在发布成功后一并关闭的页面
 */
public class PublicWay {
	/**
	 * 发布流程各步骤的页面，发布成功或返回时逐个 finish
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 从“我的发布”编辑商品时的 MyPublishActivity，商品发布结果页关闭它
	 */
	public static Activity BusinessPublish;

	/**
	 * 从“我的发布”编辑组队时的 MyPublishActivity，组队发布结果页关闭它
	 */
	public static Activity TeamPublish;

	/**
	 * 组队发布第一步 TeamPublishActivity
	 */
	public static Activity TeamFirst;

	/**
	 * 正在编辑的组队详情页 TeamPageDetailActivity
	 */
	public static Activity TeamPageDetail;
}
