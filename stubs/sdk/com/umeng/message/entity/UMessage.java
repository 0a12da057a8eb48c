// Stand-in for the Umeng push SDK: a push message as the app's handlers read it (custom text and
// extra key/values). The push stand-in delivers none.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String custom;
    public Map<String, String> extra;
}
