// Stand-in for the Qiniu cloud upload SDK (old 6.x API): holds the upload token the app's
// server issued; IO.putFile sends it with the file to the stand-in server's upload endpoint.
package com.qiniu.auth;

public class Authorizer {

    private String uploadToken;

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}
