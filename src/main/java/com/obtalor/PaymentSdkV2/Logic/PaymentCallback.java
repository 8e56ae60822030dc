/*
 * Carries every result the SDK reports back; data holds JSON on successful pays and is null in the
 * tests' other results.
 */
package com.obtalor.PaymentSdkV2.Logic;

/**
 * Implemented by the game: code 100 success, 101 failure, 102 cancel.
 */
public interface PaymentCallback {

    /**
     * msg is meant for the player.
     */
    void onCallback(int code, String msg, String data);
}
