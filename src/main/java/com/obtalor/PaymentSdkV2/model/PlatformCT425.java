/*
 * Connects the EgamePay carrier billing SDK to the PlatformAdapter contract. onCreate uses
 * PaymentJoy.Showcj and an optional BwcModule callback to decide when initct runs. initct sets the
 * static initsuc flag, and pay checks that flag before doing anything else. pay reads the charge
 * point's price, name and platform alias from the payment config and logs a parameter map through
 * BwcModule when that class exists. It then takes one of three routes: the ctForceCharge route, a
 * confirmation dialog for three game ids, or a direct payment. Every outcome reaches the caller as
 * code 100, 101 or 102 and is stored by setSharedPreferences.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.paysdk.EgameQueryOrderInterface;

import com.fxlib.util.android.FAToast;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.listener.CheckCodeListener;
import com.use.bwc.BwcInitCallback;
import com.use.bwc.BwcModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatformCT425 extends PlatformAdapter {

    /**
     * true if CT425 init success
     */
    public static boolean initsuc = false;

    /**
     * Static, so every instance shares one preferences file. pay creates it before any route can
     * reach setSharedPreferences, which dereferences it without a check.
     */
    public static SharedPreferences pre = null;

    /**
     * Reports success at once. initsuc is set and the callback receives 100 synchronously, while
     * the monthly order query is only scheduled on the main looper to run 3000 ms later. A pay
     * call made right after this returns therefore passes the initsuc check before the monthly
     * status is known.
     */
    private static void initct(final Activity activity, final PaymentCallback callback){
        EgamePay.init(activity);
        // query the monthly order status a little after init
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // userId and cpParams both carry PaymentJoy.mimei. monthlyEvent set to query is
                // the only difference from the ORDER1 map that pay builds for ctForceCharge.
                Map<String, String> params = new HashMap<String, String>();
                params.put("toolsAlias", "ORDER1");
                params.put("userId", PaymentJoy.mimei);
                params.put("cpParams", PaymentJoy.mimei);
                params.put("monthlyEvent", "query");
                FALog.i("pay1:" + params);
                EgamePay.queryUserMonthlyOrderStatus(activity, params, new EgameQueryOrderInterface() {

                    @Override
                    public void callBack(Map<String, String> objects, int errorCode) {
                        FALog.i("result:" + errorCode);
                        // The status is updated only while the operator name is still CT.
                        // errorCode 0 sets the monthly status to true and any other code sets it
                        // to false. For other operators the result is only logged.
                        if(PaymentJoy.mOperatorName.equals("CT")){
                            if(errorCode == 0){
                                PaymentJoy.setMonthlyStatus(true);
                            }else{
                                PaymentJoy.setMonthlyStatus(false);
                            }
                        }
                    }
                });
            }

        }, 3000);
        FALog.i("EgamePay: init suc no cj");
        // The flag is set before the callback fires, so a pay call started from inside the
        // callback already passes the check.
        initsuc = true;
        callback.onCallback(100, "初始化成功", null);
    }

	/**
	 * Showcj "1" defers initct until BwcModule reports a type other than "0". If "0" is reported,
	 * initsuc stays false and every pay returns 101. Showcj "0" calls initct at once. Any other
	 * value calls initct at once and registers a callback that only logs. Class.forName probes for
	 * BwcModule. A missing class, a null Showcj or any other Throwable lands in the catch, which
	 * falls back to initct.
	 */
	@Override
	public void onCreate(final PaymentCallback callback) {
        try {
            Class.forName("com.use.bwc.BwcModule");
            FALog.i("BwcModule: setCallback1");
            if (PaymentJoy.Showcj.equals("1")) {
                BwcModule.setCallback("CT", new BwcInitCallback() {
                    @Override
                    public void initOperator(String type_CT) {
                        FALog.i("type_CT = " + type_CT);
                        if(!"0".equals(type_CT)) {
                            initct(getActivity(), callback);
                        }
                    }
                });
            } else if (PaymentJoy.Showcj.equals("0")) {
                initct(getActivity(), callback);
            } else {
                initct(getActivity(), callback);
                BwcModule.setCallback("CT", new BwcInitCallback() {
                    @Override
                    public void initOperator(String type_CT) {
                        FALog.i("type_CT = " + type_CT);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            initct(getActivity(), callback);
        }
	}

	/**
	 * The callback waits for the user's choice in EgamePay's exit flow: 100 on exit, 102 on
	 * cancel.
	 */
	@Override
	public void exitGame(final PaymentCallback callback) {
		EgamePay.exit(getActivity(), new EgameExitListener() {
			@Override
			public void exit() {
				callback.onCallback(100, "成功退出", null);
			}

			@Override
			public void cancel() {
				callback.onCallback(102, "取消退出", null);
			}
		});
	}

	/**
	 * Reports 100 as soon as EgamePay.moreGame returns, without waiting for any result from it.
	 */
	@Override
	public void moreGame(final PaymentCallback callback) {
		EgamePay.moreGame(getActivity());
		callback.onCallback(100, "成功调用更新游戏接口", null);
	}

	/**
	 * CHARGE_POINT selects the config entry by name. For example, "3" reads charges.chargePoint_3.
	 * The config must contain that object, because optJSONObject returns null for a missing key
	 * and the optString calls below would then throw. optString yields an empty string for a
	 * missing field.
	 */
	@Override
	protected void pay(final PaymentCallback callback) {

		final String chargeIndex = (String)getPaymentMap().get("CHARGE_POINT");
        JSONObject chargePoint = getPaymentConfig().optJSONObject("charges.chargePoint_" + chargeIndex);
        final String goodsPrice = chargePoint.optString("goodsPrice");
        final String goodsName = chargePoint.optString("goodsName");
        final String platIndex = chargePoint.optString("platIndex");
        // pre is created here, before the initsuc check, so it exists by the time any result
        // handler below writes to it.
        if(pre == null){
            pre = getActivity().getSharedPreferences("pay_ment_file", Context.MODE_PRIVATE);
        }

		//没有成功初始化时，不走支付逻辑
		if(!initsuc){
           callback.onCallback(101, "未初始化成功，请稍后", null);
           FAToast.show(getActivity(), "未初始化成功，请稍后");
           return;
       	}

        // The value is trimmed, so getDefaultConfig must return non-null. An empty value means no
        // charge point takes the ORDER1 route. Example: ctForceCharge "7" with chargeIndex "7"
        // puts sdkId 5 in the log map and takes the ORDER1 payment. With chargeIndex "8" the map
        // gets sdkId 3 and the payment falls to the later branches.
        final String forceCharge = PlatformAdapter.getDefaultConfig(getActivity(), "ctForceCharge").trim();
        FALog.i("ctForceCharge=" + forceCharge);

        // This block only logs through BwcModule. When the module is absent, Class.forName throws
        // ClassNotFoundException, which is caught so the payment continues either way.
        try {
			Class.forName("com.use.bwc.BwcModule");
			Map<String, String> params = new HashMap<String, String>();
			// 计费点的计费code
			params.put("sdkChargeId", platIndex);
			// 调用sdk类型编号 sdkId
			if(!forceCharge.equals("")){
                if(forceCharge.equals(chargeIndex)){
                    //匹配强制计费点时，sdkId 传5
                    params.put("sdkId", "5");
                } else {
                    //非强制计费，sdkId 传3
                    params.put("sdkId", "3");
                }
            } else {
                //非强制计费，sdkId 传3
                params.put("sdkId", "3");
            }
			// 断点编号 chargeid
			params.put("chargeid", chargeIndex);
			FALog.i("BwcModule params=" + params);
			BwcModule.logE(getActivity(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}

        //强制计费点
        if(!forceCharge.equals("") && forceCharge.equals(chargeIndex)){
            Map<String, String> params = new HashMap<String, String>();
            params.put("toolsAlias", "ORDER1");
            params.put("userId", PaymentJoy.mimei);
            params.put("cpParams", PaymentJoy.mimei);
            FALog.i("pay1:" + params);
            EgamePay.pay(getActivity(), params, new EgamePayListener() {

                @Override
                public void paySuccess(Map<String, String> objects) {

                    callback.onCallback(100, "道具" + objects.get("toolsAlias")
                            + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
                    setSharedPreferences("1", "支付成功");

                    FAToast.show(getActivity(), "支付成功");
                }
                @Override
                public void payFailed(Map<String, String> objects, int errorCode) {
                    callback.onCallback(101, "道具" + objects.get("toolsAlias")
                            + "支付失败 错误代码:" + errorCode, null);
                    setSharedPreferences("2", "支付失败 错误代码:" + errorCode);

                    FAToast.show(getActivity(), "支付失败 错误代码:" + errorCode);
                }
                @Override
                public void payCancel(Map<String, String> objects) {
                    callback.onCallback(102, "道具" + objects.get("toolsAlias")
                            + "支付取消", null);
                    setSharedPreferences("2", "支付取消");

                    FAToast.show(getActivity(), "支付取消");
                }
            });
        }

        //这几个游戏需先弹出确认框，mCTopen 中的计费点除外
        else if((PaymentJoy.getgameid().equals("155") || PaymentJoy.getgameid().equals("247") || PaymentJoy.getgameid().equals("188"))) {
            // mCTopen is read as an array of integer charge indexes. A match pays at once with sms
            // priority and returns, so no dialog is shown. Integer.parseInt(chargeIndex) runs on
            // every loop pass and throws NumberFormatException for a non-numeric index. optInt
            // yields 0 for a non-numeric entry, so such an entry matches chargeIndex "0".
            if(PaymentJoy.mCTopen != null && PaymentJoy.mCTopen.length() > 0) {
                for (int i = 0; i < PaymentJoy.mCTopen.length(); i++) {
                    int pos = PaymentJoy.mCTopen.optInt(i);
                    if(Integer.parseInt(chargeIndex) == pos){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("toolsAlias", platIndex);
                        params.put("priority", "sms");
                        FALog.i("pay2111:" + params);
                        EgamePay.pay(getActivity(), params, new EgamePayListener() {

                            @Override
                            public void paySuccess(Map<String, String> objects) {
                                callback.onCallback(100, "道具" + objects.get("toolsAlias")
                                        + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
                                setSharedPreferences("1", "支付成功");
                            }
                            @Override
                            public void payFailed(Map<String, String> objects, int errorCode) {
                                callback.onCallback(101, "道具" + objects.get("toolsAlias")
                                        + "支付失败 错误代码:"+errorCode, null);
                                setSharedPreferences("2", "支付失败 错误代码:" + errorCode);
                            }
                            @Override
                            public void payCancel(Map<String, String> objects) {
                                callback.onCallback(102, "道具" + objects.get("toolsAlias")
                                        + "支付取消", null);
                                setSharedPreferences("2", "支付取消");
                            }
                        });
                        return;
                    }
                }

                // Reached when mCTopen has entries but none of them matches. The payment starts
                // only if the CtDialog listener reports success. A false result reports 101 with a
                // cancel message, not the 102 that EgamePay's own cancel produces.
                CtDialog dialog = new CtDialog(getActivity(), goodsPrice, goodsName, new CheckCodeListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("toolsAlias", platIndex);
                            params.put("priority", "sms");
                            FALog.i("pay1:" + params);

                            EgamePay.pay(getActivity(), params, new EgamePayListener() {

                                @Override
                                public void paySuccess(Map<String, String> objects) {

                                    callback.onCallback(100, "道具" + objects.get("toolsAlias")
                                            + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
                                    setSharedPreferences("1", "支付成功");
                                }
                                @Override
                                public void payFailed(Map<String, String> objects, int errorCode) {
                                    callback.onCallback(101, "道具" + objects.get("toolsAlias")
                                            + "支付失败 错误代码:"+errorCode, null);
                                    setSharedPreferences("2", "支付失败 错误代码:" + errorCode);
                                }
                                @Override
                                public void payCancel(Map<String, String> objects) {
                                    callback.onCallback(102, "道具" + objects.get("toolsAlias")
                                            + "支付取消", null);
                                    setSharedPreferences("2", "支付取消");
                                }
                            });
                        } else {
                            callback.onCallback(101, "支付取消", null);
                            setSharedPreferences("2", "支付取消");
                        }
                    }
                });

                dialog.show();

            } else {
                // Same dialog flow as the one above, used when mCTopen is null or empty.
                CtDialog dialog = new CtDialog(getActivity(), goodsPrice, goodsName, new CheckCodeListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("toolsAlias", platIndex);
                            params.put("priority", "sms");
                            FALog.i("pay1:" + params);
                            FALog.i("GameManager:EGamePay");

                            EgamePay.pay(getActivity(), params, new EgamePayListener() {

                                @Override
                                public void paySuccess(Map<String, String> objects) {

                                    callback.onCallback(100, "道具" + objects.get("toolsAlias")
                                            + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
                                    setSharedPreferences("1", "支付成功");
                                }
                                @Override
                                public void payFailed(Map<String, String> objects, int errorCode) {
                                    callback.onCallback(101, "道具" + objects.get("toolsAlias")
                                            + "支付失败 错误代码:"+errorCode, null);
                                    setSharedPreferences("2", "支付失败 错误代码:" + errorCode);
                                }
                                @Override
                                public void payCancel(Map<String, String> objects) {
                                    callback.onCallback(102, "道具" + objects.get("toolsAlias")
                                            + "支付取消", null);
                                    setSharedPreferences("2", "支付取消");
                                }
                            });
                        } else {
                            callback.onCallback(101, "支付取消", null);
                            setSharedPreferences("2", "支付取消");
                        }
                    }
                });

                dialog.show();
            }
        } else {
			// Games outside the three ids pay at once with the platform alias and sms priority,
			// with no dialog and no toast.
			Map<String, String> params = new HashMap<String, String>();
			params.put("toolsAlias", platIndex);
			params.put("priority", "sms");
			FALog.i("pay1:" + params);
			EgamePay.pay(getActivity(), params, new EgamePayListener() {

				@Override
				public void paySuccess(Map<String, String> objects) {

					callback.onCallback(100, "道具" + objects.get("toolsAlias")
							+ "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
					setSharedPreferences("1", "支付成功");
				}
				@Override
				public void payFailed(Map<String, String> objects, int errorCode) {
					callback.onCallback(101, "道具" + objects.get("toolsAlias")
							+ "支付失败 错误代码:"+errorCode, null);
					setSharedPreferences("2", "支付失败 错误代码:" + errorCode);
				}
				@Override
				public void payCancel(Map<String, String> objects) {
					callback.onCallback(102, "道具" + objects.get("toolsAlias")
							+ "支付取消", null);
					setSharedPreferences("2", "支付取消");
				}
			});
        }
	}

    /**
     * Stores the last payment outcome: code "1" for success, and "2" for both failure and cancel,
     * with info holding the message. The two keys are written by two separate edits, each
     * committed synchronously on the calling thread.
     */
    public void setSharedPreferences(String code, String info){
        FALog.i("payctcode:" + code);
        FALog.i("payctInfo:" + info);
        pre.edit().putString("PayctCode", code).commit();
        pre.edit().putString("PayctInfo", info).commit();
    }

}
