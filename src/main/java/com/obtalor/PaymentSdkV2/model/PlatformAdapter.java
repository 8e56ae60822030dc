/*
 * Shared base for pay channels. init stores the Activity and config. The public pay stores the
 * payment map before it calls the subclass's own pay, so getPaymentMap is current inside that
 * call. A static loader reads the JSON config asset that PaymentJoy.init parses once and hands to
 * the channel. Subclasses supply startup, exit, more games and the payment itself.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;

import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every pay channel: holds the game's Activity, the payment config and the current payment map.
 */
public abstract class PlatformAdapter {

    public static final String CONFIG_FILE = "payment_config.json";

    private Activity activity;
    private JSONObject paymentConfig;
    private Map<String, Object> paymentMap;

    public void init(Activity activity, JSONObject paymentConfig) {
        this.activity = activity;
        this.paymentConfig = paymentConfig;
    }

    /**
     * Pays with the given map; its key CHARGE_POINT names the charge point.
     */
    public void pay(Map<String, Object> paymentMap, PaymentCallback callback) {
        // This is stored before dispatch so the subclass can read it through getPaymentMap. A
        // later pay overwrites it.
        this.paymentMap = paymentMap;
        pay(callback);
    }

    public abstract void onCreate(PaymentCallback callback);

    public abstract void exitGame(PaymentCallback callback);

    public abstract void moreGame(PaymentCallback callback);

    /**
     * Takes no map. Callers from outside go through the public overload, so the map is already set
     * by the time this runs.
     */
    protected abstract void pay(PaymentCallback callback);

    public Activity getActivity() {
        return activity;
    }

    public JSONObject getPaymentConfig() {
        return paymentConfig;
    }

    public Map<String, Object> getPaymentMap() {
        return paymentMap;
    }

    /**
     * The whole config asset, or an empty object when it can't be read.
     */
    public static JSONObject getDefaultConfig(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 1 KB chunks until read returns -1, so a file of any size is read whole.
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 before parsing.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, such as a missing asset or invalid JSON, is logged and gives an empty
            // object. Callers' optString then returns "" and optJSONArray returns null.
            FALog.i("config " + CONFIG_FILE + " unreadable: " + e);
            return new JSONObject();
        }
    }

    /**
     * The key's value in the config asset, "" when absent.
     */
    public static String getDefaultConfig(Context context, String key) {
        // Reads and parses the whole asset again on every call.
        return getDefaultConfig(context).optString(key);
    }
}
