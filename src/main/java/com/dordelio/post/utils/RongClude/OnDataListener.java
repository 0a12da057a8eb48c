/*
 * Three-step request callback: doInBackground produces a result for a request code and URL, and
 * onSuccess or onFailure receive the outcome under the same what code.
 */
package com.dordelio.post.utils.RongClude;

public interface OnDataListener {

    /**
     * @param what
     *            类型
     * @param url
     *            requestUrl
     */
    public Object doInBackground(int what, String url) throws HttpException;

    public void onSuccess(int what, Object result);

    public void onFailure(int what, int state, Object object);
}
