// Stand-in for the Umeng push SDK: the app's handler of taps on push notifications (kept by
// PushAgent; the stand-in posts no notifications).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
