package com.torrezo.player;

import android.app.Activity;
import android.util.Log;

/**
 * Installed by MainActivity for every thread: an uncaught exception restarts the app through
 * Watchdog, which already has the activity and context.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

  private final Activity activity;

  public DefaultExceptionHandler(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable e) {
    // Logged before the restart, which ends the process (see AppHarness.assertRestarted), so
    // nothing written after it would run.
    Log.e("DefaultExceptionHandler", "Uncaught exception in " + activity.getLocalClassName() + " on " + thread.getName(), e);
    Watchdog.restartApp();
  }
}
