/*
 * Once bound, sends one transaction to SimulatorDetectService and reads back an int flag. It then
 * stores the check time and the emulator answer as strings through ConfigStore, and unbinds itself
 * from AppContext.context.
 */
package com.norvabex.sspsdk.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.norvabex.sspsdk.remote.SimulatorDetectService;

/**
 * Asks the bound SimulatorDetectService whether the device looks like an emulator, stores the
 * check time "simlt" and the answer "sim" in "iad_dev", then unbinds.
 */
public final class SimulatorServiceConnection implements ServiceConnection {
    private static final String TAG = "ssp_device";

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Both parcels come from the pool and are given back in finally, whatever the transaction
        // does.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The request parcel stays empty; the service writes 1 for an emulator, so any other
            // reply value reads as not an emulator.
            service.transact(SimulatorDetectService.TRANSACTION_IS_SIMULATOR, data, reply, 0);
            boolean simulator = reply.readInt() == 1;
            // The store is looked up with AppContext.context, so that context must be set before
            // the service connects.
            ConfigStore store = ConfigStore.getInstance(AppContext.context);
            store.putString("simlt", String.valueOf(System.currentTimeMillis()));
            store.putString("sim", simulator ? "1" : "0");
        } catch (Exception e) {
            Logger.error(TAG, "simulator check failed", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        // This runs outside the try, so it unbinds even when the check fails; the bind must have
        // been made on AppContext.context for this to match it.
        AppContext.context.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
