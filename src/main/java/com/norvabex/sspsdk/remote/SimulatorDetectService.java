/*
 * A bound service whose binder answers one transaction code with an int, 1 when Build fields look
 * like an emulator's and 0 otherwise. Other codes are refused, and each call reads Build again.
 */
package com.norvabex.sspsdk.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;

/**
 * The SDK's bound service: answers whether the device looks like an emulator.
 */
public class SimulatorDetectService extends Service {
    /**
     * FIRST_CALL_TRANSACTION is the first code open to app-defined calls;
     * SimulatorServiceConnection sends this same constant.
     */
    public static final int TRANSACTION_IS_SIMULATOR = IBinder.FIRST_CALL_TRANSACTION;

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != TRANSACTION_IS_SIMULATOR) {
                // Returning false tells the caller that the code was not handled.
                return false;
            }
            reply.writeInt(looksLikeEmulator() ? 1 : 0);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static boolean looksLikeEmulator() {
        // Any one match is enough: a generic or emulator fingerprint, an emulator model name, the
        // goldfish or ranchu hardware names, or a product starting with sdk.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk");
    }
}
