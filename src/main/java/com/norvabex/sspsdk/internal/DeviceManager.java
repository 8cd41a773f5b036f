/*
 * Singleton that decides whether to bind SimulatorDetectService, based on a server flag and the
 * time since the last detection stored in the iad_dev preferences. When simdw is "1" and at least
 * simet milliseconds (default 2592000000, which is 30 days) have passed since simlt, it registers
 * itself for activity lifecycle callbacks. The next resumed activity triggers the bind and removes
 * the callbacks, so each registration leads to one bind.
 */
package com.norvabex.sspsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.norvabex.sspsdk.remote.SimulatorDetectService;

/**
 * Device manager.
 */
public final class DeviceManager extends ManagerBase {

    public boolean initialized = false;

    public static volatile DeviceManager instance;

    public SimulatorServiceConnection connection;

    /**
     * The connection is created once, together with the instance, and set before it is published.
     */
    public static DeviceManager getInstance() {
        // Double-checked locking on a volatile field, so other threads see the connection already
        // set once they see the instance.
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    DeviceManager manager = new DeviceManager();
                    manager.connection = new SimulatorServiceConnection();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public final void checkSimulator() {
        if (AppContext.context != null
                && "1".equals(ConfigStore.getInstance(AppContext.context).getString("simdw"))) {
            // If a parse fails, the values read up to that point stand. A bad simlt leaves
            // lastTime at 0 with the default threshold, so the check below passes for any current
            // clock time.
            long lastTime = 0;
            long emulatorTime = 2592000000L;
            try {
                lastTime = Long.parseLong(ConfigStore.getInstance(AppContext.context).context
                        .getSharedPreferences("iad_dev", Context.MODE_PRIVATE).getString("simlt", "0"));
                emulatorTime = Long.parseLong(ConfigStore.getInstance(AppContext.context).context
                        .getSharedPreferences("iad_dev", Context.MODE_PRIVATE).getString("simet", "2592000000"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cast that follows requires AppContext.context to be the Application object.
            if ((System.currentTimeMillis() - lastTime) >= emulatorTime) {
                ((Application) AppContext.context).registerActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Binds with BIND_AUTO_CREATE, so the service is created if it is not running. The
        // callbacks are removed straight after, so later resumes do not bind again.
        Intent intent = new Intent(AppContext.context, SimulatorDetectService.class);
        AppContext.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        ((Application) AppContext.context).unregisterActivityLifecycleCallbacks(this);
    }
}
