/*
 * Adds nothing to LinearLayoutManager; its one constructor keeps the parent's defaults, so any
 * orientation change must be set by the caller.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 首页专辑横条所用的布局管理器。横条放在 ListView 的行里，高度为 wrap_content，
 * 由 LinearLayoutManager 的自动测量按子项高度撑开。
 */
public class MyLayoutManager extends LinearLayoutManager {

    public MyLayoutManager(Context context) {
        super(context);
    }
}
