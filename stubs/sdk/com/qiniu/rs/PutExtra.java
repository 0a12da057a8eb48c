// Stand-in for the Qiniu cloud upload SDK (old 6.x API): extra values sent with an upload
// (custom variables such as "x:a" go out as form fields beside the file).
package com.qiniu.rs;

import java.util.HashMap;

public class PutExtra {

    public HashMap<String, String> params = new HashMap<String, String>();
}
