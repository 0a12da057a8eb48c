/*
 * Builds POST requests and adds them to the shared queue from VolleyUtil. The form post sends its
 * string reply to a VolleyHandler. The multipart upload sends one file with extra text fields, and
 * its reply goes to a Volley listener. Both decode the reply with the charset named in the
 * response headers, falling back to UTF-8, and both turn caching off. VolleyUtil.initialize must
 * have run first, or adding a request throws IllegalStateException.
 */
package com.dordelio.post.utils.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 网络请求
 */
public class VolleyHttpRequest {

    /**
     * Separates the parts of the multipart body, so it must not occur inside any field value or in
     * the file's bytes.
     */
    private static final String BOUNDARY = "----PostFormBoundary7MA4YWxkTrZu0gW";

    /**
     * POST表单请求（UTF-8），结果交给handler
     *
     * @param url     地址
     * @param params  参数
     * @param handler 回调
     * @param tag     请求的tag
     */
    public static void stringRequestPost(String url, final Map<String, String> params,
                                         final VolleyHandler<String> handler, String tag) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers both callbacks on the main thread, so handlers may
                        // update views directly.
                        handler.reqSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the error's message reaches the handler; the status code and response body
                // are not passed on.
                handler.reqError(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the request body.
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Passing a null cache entry means the reply is never stored, in line with
                // setShouldCache(false).
                return Response.success(toUtf8String(response), null);
            }
        };
        // The tag lets callers cancel this request through the queue's cancelAll(tag).
        request.setTag(tag);
        request.setShouldCache(false);
        VolleyUtil.getRequestQueue().add(request);
    }

    /**
     * 上传图片：multipart/form-data，文件放在file字段，params为其他字段
     */
    public static void uploadImg(String url, final File file, final Response.Listener<String> listener,
                                 Response.ErrorListener errorListener, final Map<String, String> params) {
        Request<String> request = new Request<String>(Request.Method.POST, url, errorListener) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // Each text field becomes a part made of a boundary line, a
                    // Content-Disposition header, a blank line and the value. When params is null,
                    // only the file part is sent.
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            bos.write(("--" + BOUNDARY + "\r\n"
                                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                    + entry.getValue() + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    // The file part is always last, uses the field name "file" with the file's own
                    // name, and is sent as generic binary whatever the file holds.
                    bos.write(("--" + BOUNDARY + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    // The whole file is copied into memory, so the body is the file's size plus
                    // the part headers.
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    in.close();
                    // The CRLF ends the file's bytes, and the trailing two dashes mark the closing
                    // boundary that ends the body.
                    bos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bos.toByteArray();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(toUtf8String(response), null);
            }

            @Override
            protected void deliverResponse(String response) {
                // Success goes straight to the given listener, while failures reach errorListener
                // through the Request constructor.
                listener.onResponse(response);
            }
        };
        // No tag is set here, so this upload can only be cancelled by a filter or by cancelling
        // the whole queue.
        request.setShouldCache(false);
        VolleyUtil.getRequestQueue().add(request);
    }

    private static String toUtf8String(NetworkResponse response) {
        try {
            // parseCharset gives the charset named in the Content-Type header, or UTF-8 when there
            // is none. An unsupported name falls back to the platform default.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }
}
