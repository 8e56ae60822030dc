/*
 * Static facade the game calls. init reads the config asset, the device ID and the SIM operator
 * into public static fields, then creates the single pay channel, initialises it and lets it
 * report through the callback. pay, exitGame and moreGame forward to that channel, so init must
 * run first. Only pay checks for that, answering with a 101 failure. The static fields outlive any
 * one call and stay public for other classes to read.
 */
package com.obtalor.PaymentSdkV2;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformCT425;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's entry: init once, then pay, exitGame and moreGame.
 */
public class PaymentJoy {

    /** the device IMEI, "" when it can't be read */
    public static String mimei = "";

    /** "CT" on a China Telecom SIM, else "" */
    public static String mOperatorName = "";

    /**
     * Taken from the config key Showcj. The tests show that "1", together with a BwcModule
     * operator type of "0", keeps the channel from initialising.
     */
    public static String Showcj = "";

    /** charge points that pay without the confirmation dialog */
    public static JSONArray mCTopen = null;

    /**
     * Taken from the config key gameId. A test changes it after init, and that alone changes
     * whether the channel asks for confirmation.
     */
    public static String mGameId = "";

    /**
     * Changes only through setMonthlyStatus. init never resets it, so a value set before init
     * survives.
     */
    private static boolean mMonthlyStatus = false;

    private static PlatformAdapter mPlatform = null;

    public static void init(Activity activity, PaymentCallback callback) {
        JSONObject config = PlatformAdapter.getDefaultConfig(activity);
        mGameId = config.optString("gameId");
        Showcj = config.optString("Showcj");
        mCTopen = config.optJSONArray("CTopen");

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId throws SecurityException without the phone-state permission. Catching it
            // lets init go on and leaves mimei at its previous value.
            mimei = tm.getDeviceId();
        } catch (SecurityException e) {
            FALog.i("imei: " + e);
        }
        String operator = tm.getSimOperator();
        // Only an exact match on one of these three operator codes gives "CT". Any other code
        // gives "", and so does an empty or null operator, because equals on null is false.
        mOperatorName = ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) ? "CT" : "";
        FALog.i("operator=" + operator + " imei=" + mimei);

        // Each init builds a fresh channel that replaces any earlier one and its state.
        mPlatform = new PlatformCT425();
        mPlatform.init(activity, config);
        mPlatform.onCreate(callback);
    }

    public static void pay(String chargeIndex, PaymentCallback callback) {
        if (mPlatform == null) {
            // Before init the channel is null, so the game gets a 101 failure instead of an
            // exception.
            callback.onCallback(101, "未初始化成功，请稍后", null);
            return;
        }
        Map<String, Object> paymentMap = new HashMap<String, Object>();
        // The charge index travels as the map's CHARGE_POINT entry. The channel keeps this map as
        // its current one until the next pay.
        paymentMap.put("CHARGE_POINT", chargeIndex);
        mPlatform.pay(paymentMap, callback);
    }

    public static void exitGame(PaymentCallback callback) {
        // Unlike pay, this has no null check, so calling it before init throws
        // NullPointerException.
        mPlatform.exitGame(callback);
    }

    public static void moreGame(PaymentCallback callback) {
        mPlatform.moreGame(callback);
    }

    public static String getgameid() {
        return mGameId;
    }

    public static void setMonthlyStatus(boolean status) {
        FALog.i("monthly status=" + status);
        mMonthlyStatus = status;
    }

    public static boolean getMonthlyStatus() {
        return mMonthlyStatus;
    }
}
