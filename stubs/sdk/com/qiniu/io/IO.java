// Stand-in for the Qiniu cloud upload SDK (old 6.x API): putFile uploads the file to the
// stand-in server (POST <base>upload, multipart fields token, key, file; base from the
// "post.server" setting) on a background thread and reports progress and the outcome on the
// main thread.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class IO {

    /** No key chosen: the server makes one and returns it. */
    public static final String UNDEFINED_KEY = null;

    private static final int CHUNK = 32 * 1024;

    public static void putFile(final Context context, final Authorizer auth, final String key, final Uri uri,
                               final PutExtra extra, final CallBack callBack) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(app, auth == null ? "" : auth.getUploadToken(), key, uri, extra, callBack);
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new CallRet(-1, null, e));
                        }
                    });
                }
            }
        }, "qiniu-upload").start();
    }

    private static void upload(Context context, String token, String key, Uri uri, PutExtra extra,
                               final CallBack callBack) throws Exception {
        byte[] data = readAll(context, uri);
        String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        writeField(head, boundary, "token", token == null ? "" : token);
        if (key != null) {
            writeField(head, boundary, "key", key);
        }
        if (extra != null && extra.params != null) {
            for (Map.Entry<String, String> e : extra.params.entrySet()) {
                writeField(head, boundary, e.getKey(), e.getValue());
            }
        }
        String fileName = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + fileName.replace("\"", "") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        byte[] headBytes = head.toByteArray();

        HttpURLConnection conn = (HttpURLConnection) new URL(base() + "upload").openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(headBytes.length + data.length + tail.length);
        OutputStream out = conn.getOutputStream();
        out.write(headBytes);
        final long total = data.length;
        for (int off = 0; off < data.length; off += CHUNK) {
            int n = Math.min(CHUNK, data.length - off);
            out.write(data, off, n);
            final long current = off + n;
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onProcess(current, total);
                }
            });
        }
        out.write(tail);
        out.close();

        final int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        final String body = in == null ? "" : new String(readStream(in), "UTF-8");
        conn.disconnect();
        if (status == 200) {
            JSONObject json = new JSONObject(body);
            final UploadCallRet ret = new UploadCallRet(status, body, json.optString("key"), json.optString("hash"));
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(ret);
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new CallRet(status, body, null));
                }
            });
        }
    }

    private static void writeField(ByteArrayOutputStream out, String boundary, String name, String value) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.write("\r\n".getBytes("UTF-8"));
    }

    /** A plain path (no scheme) or file:// is read from disk, anything else via the resolver. */
    private static byte[] readAll(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(new File(uri.getPath()));
        } else {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
        }
        return readStream(in);
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[CHUNK];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String base() {
        String base = System.getProperty("post.server", "http://127.0.0.1:8080/");
        return base.endsWith("/") ? base : base + "/";
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
