/*
 * Sends info-level messages to Android's log under one tag shared by the whole SDK.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

public class FALog {

    private static final String TAG = "PaymentSdkV2";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
