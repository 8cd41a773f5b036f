/*
 * Checks for a cloud gaming host by trying to bind a service with a fixed action and package, then
 * releasing any successful binding at once. The singleton holds no state.
 */
package com.taptap.sdk.login.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

public final class CloudGameUtils {
  public static final CloudGameUtils INSTANCE = new CloudGameUtils();

  private CloudGameUtils() {
  }

  // Running in the cloud gaming environment is detected by whether its daemon service can be bound.
  public final boolean isCloudGame(final Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intent bind = new Intent("com.cloud.taptap.gaming.daemon");
    bind.setPackage("com.cloud.taptap.gaming");
    // The callbacks are empty because only bindService's return value is used, never the service
    // binder.
    ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
    };
    boolean bindResult = activity.bindService(bind, connection, Context.BIND_AUTO_CREATE);
    // Unbinding happens only after a successful bind; otherwise false is returned unchanged.
    if (bindResult) {
      activity.unbindService(connection);
    }
    return bindResult;
  }
}
