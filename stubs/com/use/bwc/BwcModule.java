// Stand-in for the BwcModule operator library, which can't be had here: setCallback answers at
// once with the operator type it holds, logE only logs the params.
package com.use.bwc;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class BwcModule {

    /** the operator type handed to every callback; "1" unless a test sets it */
    public static String operatorType = "1";

    public static void setCallback(String operator, BwcInitCallback callback) {
        Log.i("BwcModule", "setCallback " + operator + " type=" + operatorType);
        callback.initOperator(operatorType);
    }

    public static void logE(Context context, Map<String, String> params) {
        Log.i("BwcModule", "logE " + params);
    }
}
