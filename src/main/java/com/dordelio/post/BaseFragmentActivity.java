package com.dordelio.post;

import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment的界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
