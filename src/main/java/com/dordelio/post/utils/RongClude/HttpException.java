/*
 * A checked exception type that carries no message or fields of its own.
 */
package com.dordelio.post.utils.RongClude;

/**
 * OnDataListener.doInBackground 请求失败时抛出
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;
}
