// Stand-in for the Umeng push SDK: the app's handler of custom push messages (kept by PushAgent;
// the stand-in delivers no messages).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
