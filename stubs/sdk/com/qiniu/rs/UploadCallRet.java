// Stand-in for the Qiniu cloud upload SDK (old 6.x API): a successful upload, with the key the
// file is stored under (served back at <base>files/<key>) and its hash.
package com.qiniu.rs;

public class UploadCallRet extends CallRet {

    private final String key;
    private final String hash;

    public UploadCallRet(int statusCode, String response, String key, String hash) {
        super(statusCode, response, null);
        this.key = key;
        this.hash = hash;
    }

    public String getKey() {
        return key;
    }

    public String getHash() {
        return hash;
    }
}
