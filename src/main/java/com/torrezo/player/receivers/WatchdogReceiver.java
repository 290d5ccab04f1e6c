package com.torrezo.player.receivers;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.torrezo.player.Watchdog;

/**
 * Fires from the watchdog wake alarm. Unless the exit was deliberate, it rearms the alarm so the
 * watchdog stays self-sustaining and relaunches the app.
 */
public class WatchdogReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("WatchdogReceiver", "Wake alarm fired — relaunching app");

    // After a deliberate exit the alarm is neither rearmed nor is the app relaunched.
    if (Watchdog.isDeliberateExit()) {
      Log.d("WatchdogReceiver", "Deliberate exit; ignoring wake alarm");
      return;
    }

    // Rearming before launching keeps the cycle going even if the launch throws.
    Watchdog.armWakeAlarm(context);
    Watchdog.launchWake(context);
  }

  /**
   * Options that allow a background activity start for the relaunch. Only available on API 34+;
   * returns null below that.
   */
  public static Bundle foregroundStartOptions() {
    // Below API 34, null means default options, with no explicit background-start allowance.
    if (Build.VERSION.SDK_INT >= 34) {
      return ActivityOptions
        .makeBasic()
        .setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
        .toBundle();
    }
    return null;
  }
}
