// Stand-in for the Ping++ payment SDK (payment is not rebuilt here): createPayment opens
// PaymentActivity for REQUEST_CODE_PAYMENT, which answers RESULT_OK with pay_result "cancel"
// (nothing is paid), unless a test has called setPayResultForTest.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1;

    private static String payResultForTest;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * For tests only: the pay_result later payments answer ("success", "fail", "cancel",
     * "invalid"); null goes back to "cancel". The app never calls this.
     */
    public static void setPayResultForTest(String payResult) {
        payResultForTest = payResult;
    }

    static String payResult() {
        return payResultForTest == null ? "cancel" : payResultForTest;
    }
}
