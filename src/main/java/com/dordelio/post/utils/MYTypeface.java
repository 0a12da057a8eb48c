/*
 * Loads the icon font iconfont/iconfont.ttf from assets, either returning it or applying one
 * loaded instance to each TextView passed; each call reads the asset again.
 */
package com.dordelio.post.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class MYTypeface {
	public static Typeface myTypeface(Context context){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"iconfont/iconfont.ttf");
		return typeface;
	}
	public static void myTypeface(Context context,TextView ... tvs){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"iconfont/iconfont.ttf");
		for (int i=0;i<tvs.length;i++) {
			tvs[i].setTypeface(typeface);
		}
	}
}
