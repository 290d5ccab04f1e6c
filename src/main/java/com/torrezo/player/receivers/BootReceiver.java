/*
 * Starts the app from a broadcast by arming the watchdog wake alarm and then launching the app.
 * handleBoot is static so other code can run the same sequence, and any exception is only logged.
 */
package com.torrezo.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torrezo.player.Watchdog;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    Log.i("BootReceiver", "BootReceiver Fired");

    try {
      BootReceiver.handleBoot(context);
    } catch (Exception e) {
      Log.d("BootReceiver", e.toString());
    }
  }

  public static void handleBoot(Context context) {
    try {
      // Re-arm the watchdog first, then launch the app.
      Watchdog.armWakeAlarm(context);
      // If arming throws, the launch is skipped; if the launch throws, the alarm stays armed.
      Watchdog.launchWake(context);

      Log.i("BootReceiver.handleBoot", "started wake intent");
    } catch (Exception e) {
      Log.d("BootReceiver.handleBoot", e.toString());
    }
  }
}
