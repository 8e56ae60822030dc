/*
 * Robolectric tests that drive PaymentJoy and PlatformCT425 against the stub billing, operator and
 * toast classes. Every callback is recorded as one "code msg data" string in results. setUp grants
 * the phone-state permission and sets a device ID and a SIM operator code that init maps to CT.
 * tearDown resets the static flags on the platform, the stubs and PaymentJoy, because they outlive
 * each test instance. idle runs the main looper so that posted work and dialog clicks finish
 * before the asserts.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformCT425;
import com.use.bwc.BwcModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentJoyTest {

    private Activity activity;
    /**
     * Entries keep callback order, so comparing toString also checks the sequence and the count.
     */
    private final List<String> results = new ArrayList<String>();
    private final PaymentCallback callback = new PaymentCallback() {
        @Override
        public void onCallback(int code, String msg, String data) {
            results.add(code + " " + msg + " " + data);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted so that getDeviceId returns the ID set below instead of throwing
        // SecurityException.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // One of the three operator codes that PaymentJoy.init maps to CT.
        shadowOf(tm).setSimOperator("46003");
        shadowOf(tm).setDeviceId("860000000000001");
    }

    @After
    public void tearDown() {
        // Static fields are not reset between tests, so leftover flags would change later results.
        PlatformCT425.initsuc = false;
        PlatformCT425.pre = null;
        EgamePay.paid = false;
        BwcModule.operatorType = "1";
        PaymentJoy.setMonthlyStatus(false);
    }

    private void idle() {
        // Moves the main looper's clock forward 3 seconds and runs every task due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    private void clickLatestDialog(int button) {
        // When no dialog was shown this is null, and getButton then fails the test with
        // NullPointerException.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        // The same preferences file the platform writes pay results to. Tests read PayctCode and
        // PayctInfo from it.
        return activity.getSharedPreferences("pay_ment_file", Context.MODE_PRIVATE);
    }

    private String log(String part) {
        // Returns the first log message that contains part, or null. Logs pile up until
        // ShadowLog.clear.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(part)) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void initReportsSuccessThenMonthlyQuerySetsStatusOnCt() {
        // Makes the stub's monthly query answer 0, which the test expects to turn the monthly
        // status on.
        EgamePay.paid = true;
        PaymentJoy.init(activity, callback);
        assertEquals("CT", PaymentJoy.mOperatorName);
        assertEquals("860000000000001", PaymentJoy.mimei);
        assertEquals("[100 初始化成功 null]", results.toString());
        // The init success arrives synchronously, but the monthly result only lands after idle, so
        // the status is still false here.
        assertFalse(PaymentJoy.getMonthlyStatus());
        idle();
        assertTrue(PaymentJoy.getMonthlyStatus());
    }

    @Test
    public void nonCtSimLeavesMonthlyStatusAlone() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        // Preset to true, to show that init on a non-CT SIM leaves it untouched.
        PaymentJoy.setMonthlyStatus(true);
        PaymentJoy.init(activity, callback);
        idle();
        assertEquals("", PaymentJoy.mOperatorName);
        assertTrue(PaymentJoy.getMonthlyStatus());
    }

    @Test
    public void payOpenChargePointPaysWithoutDialogAndKeepsResult() {
        PaymentJoy.init(activity, callback);
        results.clear();
        EgamePay.paid = true;
        PaymentJoy.pay("3", callback);
        // No confirmation for this charge point. The success arrives synchronously, with charge
        // index 3 and price 6 in the data JSON.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[100 道具TOOL3支付成功 {\"chargeIndex\":3,\"goodsPrice\":6}]", results.toString());
        // A success stores code "1" with its message. The cancel and failure cases below store
        // "2".
        assertEquals("1", prefs().getString("PayctCode", null));
        assertEquals("支付成功", prefs().getString("PayctInfo", null));
    }

    @Test
    public void listedGameConfirmsInDialogBeforePaying() {
        PaymentJoy.init(activity, callback);
        results.clear();
        EgamePay.paid = true;
        PaymentJoy.pay("1", callback);
        // With the config's game ID, charge point 1 waits for the CtDialog, so nothing is reported
        // before a button is pressed.
        assertTrue(results.isEmpty());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[100 道具TOOL1支付成功 {\"chargeIndex\":1,\"goodsPrice\":2}]", results.toString());

        results.clear();
        PaymentJoy.pay("1", callback);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling in the confirmation dialog reports 101 with the cancel message.
        assertEquals("[101 支付取消 null]", results.toString());
        assertEquals("2", prefs().getString("PayctCode", null));
        assertEquals("支付取消", prefs().getString("PayctInfo", null));
    }

    @Test
    public void otherGamePaysWithoutDialogAndUnpaidFails() {
        PaymentJoy.init(activity, callback);
        // Changing the field after init is enough to skip the dialog, so the channel reads the
        // game ID at pay time.
        PaymentJoy.mGameId = "100";
        results.clear();
        // paid is still false, so the stub pay fails, and the failure message embeds the UNPAID
        // code.
        PaymentJoy.pay("1", callback);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[101 道具TOOL1支付失败 错误代码:" + EgamePay.UNPAID + " null]", results.toString());
        assertEquals("2", prefs().getString("PayctCode", null));
    }

    @Test
    public void forcedChargePointLogsSdkId5AndPaysOrder1PlainOneLogsSdkId3() {
        PaymentJoy.init(activity, callback);
        results.clear();
        PaymentJoy.pay("5", callback);
        // Charge point 5 goes to BwcModule with sdkId 5. Its result names ORDER1 as the item, and
        // the toast repeats the message without the item name.
        assertTrue(log("BwcModule params=").contains("sdkId=5"));
        assertEquals("[101 道具ORDER1支付失败 错误代码:" + EgamePay.UNPAID + " null]", results.toString());
        assertEquals("支付失败 错误代码:" + EgamePay.UNPAID, ShadowToast.getTextOfLatestToast());

        // Cleared so that log() finds the second payment's params and not the first's.
        ShadowLog.clear();
        PaymentJoy.pay("3", callback);
        assertTrue(log("BwcModule params=").contains("sdkId=3"));
    }

    @Test
    public void showcj1WithModuleType0NeverInitsAndPayIsRefused() {
        // Built directly instead of through PaymentJoy.init, so Showcj and the operator type can
        // be set before onCreate.
        PlatformCT425 platform = new PlatformCT425();
        platform.init(activity, PlatformAdapter.getDefaultConfig(activity));
        PaymentJoy.Showcj = "1";
        BwcModule.operatorType = "0";
        platform.onCreate(callback);
        // No callback at all: initialisation neither succeeds nor fails in this case.
        assertTrue(results.isEmpty());

        Map<String, Object> paymentMap = new HashMap<String, Object>();
        paymentMap.put("CHARGE_POINT", "3");
        platform.pay(paymentMap, callback);
        // pay is refused with 101 and the same text as a toast, and EgamePay.init never logged, so
        // it did not run.
        assertEquals("[101 未初始化成功，请稍后 null]", results.toString());
        assertEquals("未初始化成功，请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(log("EgamePay: init"));
    }

    @Test
    public void exitGameAnswersConfirmAndCancel() {
        PaymentJoy.init(activity, callback);
        results.clear();
        PaymentJoy.exitGame(callback);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        PaymentJoy.exitGame(callback);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // Confirm in the exit dialog gives 100 and cancel gives 102, in click order.
        assertEquals("[100 成功退出 null, 102 取消退出 null]", results.toString());
    }

    @Test
    public void moreGameReports100() {
        PaymentJoy.init(activity, callback);
        results.clear();
        PaymentJoy.moreGame(callback);
        // Reported at once, without idling the looper.
        assertEquals("[100 成功调用更新游戏接口 null]", results.toString());
    }
}
