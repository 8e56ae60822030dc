/*
 * Builds a modal purchase prompt from a price string and an item name and turns the two button
 * presses into a boolean for one listener.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obtalor.PaymentSdkV2.listener.CheckCodeListener;

/**
 * Asks the player to confirm a purchase: confirm gives onResult(true), cancel onResult(false).
 */
public class CtDialog extends AlertDialog {

    public CtDialog(Context context, String goodsPrice, String goodsName, final CheckCodeListener listener) {
        super(context);
        setTitle("确认购买");
        // The price is shown as given, followed by the yuan unit, so "2" reads as 2元.
        setMessage("道具：" + goodsName + "\n资费：" + goodsPrice + "元");
        // Back presses and outside taps can't close it, so the listener hears back only through
        // one of the two buttons.
        setCancelable(false);
        // The dialog is only built here; the caller must still call show().
        setButton(BUTTON_POSITIVE, "确认", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onResult(true);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onResult(false);
            }
        });
    }
}
