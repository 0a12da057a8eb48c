// Stand-in for the Qiniu cloud upload SDK (old 6.x API): the outcome of an upload request
// (HTTP status, response body, or the exception that stopped it).
package com.qiniu.rs;

public class CallRet {

    private final int statusCode;
    private final String response;
    private final Exception exception;

    public CallRet(int statusCode, String response, Exception exception) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }
}
