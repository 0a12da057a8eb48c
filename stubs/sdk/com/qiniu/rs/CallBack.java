// Stand-in for the Qiniu cloud upload SDK (old 6.x API): what an upload reports, on the main
// thread: progress, then success or failure.
package com.qiniu.rs;

public abstract class CallBack {

    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
