/*
 * Abstract request callback: a subclass implements reqSuccess for the reply body and reqError for
 * the failure message. VolleyHttpRequest.stringRequestPost calls exactly one of them per request.
 */
package com.dordelio.post.utils.Volley;

import android.content.Context;

/**
 * 请求结果的回调，在主线程调用
 */
public abstract class VolleyHandler<T> {

    private Context context;

    public VolleyHandler(Context context) {
        this.context = context;
    }

    /** 请求成功，返回服务器的结果 */
    public abstract void reqSuccess(T response);

    /** 请求失败，返回错误信息 */
    public abstract void reqError(String error);
}
