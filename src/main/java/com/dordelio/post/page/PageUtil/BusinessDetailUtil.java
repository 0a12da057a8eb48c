/*
 * Fills a title popup menu with action items whose set depends on a flag. It adds two items when
 * the flag is false, five when it is true, and nothing at all when the context is null.
 */
package com.dordelio.post.page.PageUtil;

import android.content.Context;

import com.dordelio.post.R;
import com.dordelio.post.ui.TitlePopup.ActionItem;
import com.dordelio.post.ui.TitlePopup.TitlePopup;

/**
 * 业务数据的操作
 */

public class BusinessDetailUtil {
    public static void initData(Boolean flage ,Context context,TitlePopup titlePopup) {
        if(context !=null) {
            // flage is unboxed here, so a null Boolean throws. False gives only the share and
            // report-error items, while true adds edit, pin-to-top and delete ahead of them.
            if (flage == false) {
                titlePopup.addAction(new ActionItem(context, "分享", R.mipmap.share));
                titlePopup.addAction(new ActionItem(context, "报错", R.mipmap.report_errors));
            } else {
                titlePopup.addAction(new ActionItem(context, "编辑", R.mipmap.edit_icon));
                titlePopup.addAction(new ActionItem(context, "置顶", R.mipmap.to_top));
                titlePopup.addAction(new ActionItem(context, "删除", R.mipmap.undercarriage));
                titlePopup.addAction(new ActionItem(context, "分享", R.mipmap.share));
                titlePopup.addAction(new ActionItem(context, "报错", R.mipmap.report_errors));
            }
        }
    }
}
