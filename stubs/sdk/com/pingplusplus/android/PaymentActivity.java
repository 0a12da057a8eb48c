// Stand-in for the Ping++ payment SDK: the payment screen. Nothing is paid: it answers RESULT_OK
// with pay_result "cancel" (or what a test set through Pingpp.setPayResultForTest), error_msg and
// extra_msg, and closes. Only when a test has set "success" does it first send the payment
// service's notice of the paid charge to the server (POST <post.server>pay/notify, payment_id),
// as the service's webhook would.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class PaymentActivity extends Activity {

    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String result = Pingpp.payResult();
        if (!"success".equals(result)) {
            answer(result);
            return;
        }
        final String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = notifyPaid(charge) ? result : "fail";
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(answer);
                    }
                });
            }
        }).start();
    }

    private void answer(String result) {
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "cancel".equals(result) ? "user_cancelled" : "");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }

    /** The service's notice to the server that the charge (its "id") is paid; true when accepted. */
    private static boolean notifyPaid(String charge) {
        try {
            String base = System.getProperty("post.server", "http://127.0.0.1:8080/");
            HttpURLConnection conn = (HttpURLConnection) new URL((base.endsWith("/") ? base : base + "/")
                    + "pay/notify").openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(("payment_id=" + URLEncoder.encode(new JSONObject(charge).getString("id"), "UTF-8"))
                    .getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = body.hasNext() ? body.next() : "";
            conn.disconnect();
            return status == 200 && new JSONObject(text).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
