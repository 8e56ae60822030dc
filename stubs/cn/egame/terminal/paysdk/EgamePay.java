// Stand-in for China Telecom's billing SDK (cn.egame.terminal.paysdk), which can't be had here.
// It charges nothing: pay fails with UNPAID and the monthly query answers UNPAID, unless a test
// sets paid. exit shows a plain two-button dialog; init and moreGame only log.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;

public class EgamePay {

    private static final String TAG = "EgamePay";

    /** this stand-in's error code for a pay or query that no billing backs */
    public static final int UNPAID = -1;

    /** set by tests only: true makes pay succeed and the monthly query answer 0 */
    public static boolean paid = false;

    public static void init(Activity activity) {
        Log.i(TAG, "init (stand-in)");
    }

    public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
        Log.i(TAG, "pay " + params + " paid=" + paid);
        if (paid) {
            listener.paySuccess(params);
        } else {
            listener.payFailed(params, UNPAID);
        }
    }

    public static void queryUserMonthlyOrderStatus(Context context, Map<String, String> params,
            EgameQueryOrderInterface listener) {
        Log.i(TAG, "queryUserMonthlyOrderStatus " + params);
        listener.callBack(params, paid ? 0 : UNPAID);
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }

    public static void moreGame(Activity activity) {
        Log.i(TAG, "moreGame (stand-in)");
    }
}
