/*
 * Estimates how many images of a given dp width fit across 80% of the screen width less 30 dp.
 */
package com.dordelio.post.utils;

import android.content.Context;

/**
 * 计算页面显示的图片个数
 * */
public class DisplayNum {
	public static int getDisplaynum(Context mycontext,
			int imgwidth) {
		int num = (int) (0.8 * (ToolUtil.getScreenWidth(mycontext) - ToolUtil
				.dip2px(mycontext, 30)) / ToolUtil.dip2px(mycontext, imgwidth));
		return num;
	}
}
