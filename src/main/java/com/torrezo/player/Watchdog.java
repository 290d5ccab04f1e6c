/*
 * Keeps the app running through three mechanisms that share static state. First, a 60-second
 * periodic check restarts the app when JavaScript has not pinged since the previous check. Second,
 * when the app is backgrounded, an exact alarm and an in-process timer both fire 15 s later and
 * relaunch through WakeActivity. Third, a sleep alarm fires at the time given to setSleepUntil.
 * While the current time is before sleepUntil, both the liveness check and the arming of the wake
 * alarm are skipped. notifyExit sets deliberateExit, which blocks arming and relaunch until
 * markAlive clears it.
 */
package com.torrezo.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torrezo.player.receivers.WatchdogReceiver;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Watchdog extends ReactContextBaseJavaModule  {

  /**
   * Shared by the wake alarm and the in-process timer, so both fire at the same moment.
   */
  public static final long BACKGROUND_GRACE_MS = 15000L;
  /**
   * The two request codes keep the sleep and wake PendingIntents separate even though both target
   * the same receiver, so one can be cancelled without the other.
   */
  private static final int SLEEP_REQUEST_CODE = 12345;
  private static final int WAKE_REQUEST_CODE = 12346;

  /**
   * Never assigned in this class. restartApp prefers it over the React context.
   */
  static public Context applicationContext = null;
  /**
   * Never assigned in this class. While it is null, startTimer and wakeUp do nothing.
   */
  static public Activity activity = null;
  static ReactApplicationContext reactContext = null;
  /**
   * Set by ping, markAlive and setSleepUntil, and cleared by checkAlive; two checks in a row
   * without a reset trigger a restart.
   */
  private static boolean isAlive = true;
  /**
   * Starts at class-load time, so checks are active immediately.
   */
  private static Date sleepUntil = new Date();
  /**
   * Volatile because timer threads read it while bridge calls write it.
   */
  private static volatile boolean deliberateExit = false;

  static Timer timer = null;
  private static Timer inProcessWakeTimer = null;

  public Watchdog(ReactApplicationContext  reactContext) {
    super(reactContext);
    Watchdog.reactContext = reactContext;
  }

  public Watchdog() {
  }
  
  @Override
  public String getName() {
    return "Watchdog";
  }

  /**
   * Building the intent from the application context with a fixed request code makes each call
   * match the earlier PendingIntent, so cancel finds the armed alarm. FLAG_IMMUTABLE is required
   * on Android 12 and later.
   */
  private static PendingIntent broadcastPendingIntent(Context context, int requestCode) {
    Intent intent = new Intent(context.getApplicationContext(), WatchdogReceiver.class);
    return PendingIntent.getBroadcast(
        context.getApplicationContext(),
        requestCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
  }

  static public void armWakeAlarm(Context context) {
    // No wake alarm is armed during a planned sleep window.
    if (context == null || new Date().before(sleepUntil)) return;

    if (deliberateExit) {
      Log.i("Watchdog", "Deliberate exit; not arming wake alarm");
      return;
    }

    // The context is captured by the in-process timer, so the application context is used to avoid
    // holding on to an activity.
    if (context.getApplicationContext() != null) {
      context = context.getApplicationContext();
    }

    try {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // Backgrounded at time T ms, the alarm is set for T + 15000.
      setAlarm(alarmManager, System.currentTimeMillis() + BACKGROUND_GRACE_MS, broadcastPendingIntent(context, WAKE_REQUEST_CODE));
      Log.i("Watchdog", "Wake alarm armed for +15s (app backgrounded)");
    } catch (Exception e) {
      // The failure is only logged, and the in-process timer below is still scheduled.
      Log.e("Watchdog", "armWakeAlarm failed: " + e.getMessage());
    }

    // Also relaunch from an in-process timer after the same grace period
    scheduleInProcessWake(context);
  }

  static public void cancelWakeAlarm(Context context) {
    // Runs before the null check, so the timer is stopped even without a context.
    cancelInProcessWake();
    if (context == null) return;

    try {
      if (context.getApplicationContext() != null) {
        context = context.getApplicationContext();
      }
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(broadcastPendingIntent(context, WAKE_REQUEST_CODE));
    } catch (Exception e) {
      Log.e("Watchdog", "cancelWakeAlarm failed: " + e.getMessage());
    }
  }

  /**
   * Synchronized together with cancelInProcessWake, so at most one pending wake timer exists. The
   * timer thread is a daemon.
   */
  private static synchronized void scheduleInProcessWake(Context ctx) {
    cancelInProcessWake();
    inProcessWakeTimer = new Timer("sp-inprocess-wake", true);
    inProcessWakeTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Checked again when the timer fires, because an exit may have been requested during the
        // 15-second wait.
        if (deliberateExit) return;
        Log.i("Watchdog", "In-process wake timer fired \u2014 relaunching");
        launchWake(ctx);
      }
    }, BACKGROUND_GRACE_MS);
  }

  private static synchronized void cancelInProcessWake() {
    if (inProcessWakeTimer != null) {
      inProcessWakeTimer.cancel();
      inProcessWakeTimer = null;
    }
  }

  /**
   * Starts WakeActivity on the main thread. It runs inline when already on the main thread,
   * otherwise it posts through the stored activity or a main-looper Handler.
   */
  static public void launchWake(Context ctx) {
    if (ctx == null || deliberateExit) return;

    Runnable launch = new Runnable() {
      @Override
      public void run() {
        try {
          Intent intent = new Intent(ctx, WakeActivity.class);
          // NEW_TASK is needed because ctx may be a non-activity context; REORDER_TO_FRONT brings
          // an existing WakeActivity forward.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          ctx.startActivity(intent, WatchdogReceiver.foregroundStartOptions());
        } catch (Exception e) {
          Log.e("Watchdog", "launchWake failed: " + e.getMessage());
        }
      }
    };

    // Start the activity on the main thread
    if (Looper.myLooper() == Looper.getMainLooper()) {
      launch.run();
    } else if (activity != null) {
      activity.runOnUiThread(launch);
    } else {
      new Handler(Looper.getMainLooper()).post(launch);
    }
  }

  static public void cancelSleepAlarm(Context context) {
    if (context == null) return;

    try {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // broadcastPendingIntent switches to the application context itself, so this matches the
      // alarm set in setSleepUntil.
      alarmManager.cancel(broadcastPendingIntent(context, SLEEP_REQUEST_CODE));
    } catch (Exception e) {
      Log.e("Watchdog", "cancelSleepAlarm failed: " + e.getMessage());
    }
  }

  static public boolean isDeliberateExit() {
    return deliberateExit;
  }

  private static void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
    try {
      // An exact alarm can throw SecurityException when the exact-alarm permission is not granted;
      // the fallback still wakes the device, but at a time the system may shift.
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    } catch (SecurityException e) {
      Log.w("Watchdog", "Exact alarm denied; using inexact fallback: " + e.getMessage());
      alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
  }

  @ReactMethod
  public void addListener(String eventName) {
  }
  
  @ReactMethod
  public void removeListeners(Integer count) {
  }
  
  @ReactMethod
  public void ping() {
    isAlive = true; 
  }

  /**
   * Also clears deliberateExit, so wake alarms and relaunches work again.
   */
  static public void markAlive() {
    isAlive = true;
    deliberateExit = false;
  }

  @ReactMethod
  public void notifyExit() {
    // The flag is set before cancelling, so a timer that fires during the cancellation returns
    // early.
    deliberateExit = true;
    cancelWakeAlarm(reactContext);
    cancelSleepAlarm(reactContext);
  }

  @ReactMethod
  public void exitApp() {
    notifyExit();

    // getCurrentActivity can be null when nothing is in the foreground, so the stored activity is
    // used instead.
    Activity current = getCurrentActivity() != null ? getCurrentActivity() : activity;
    if (current != null) {
      current.finishAndRemoveTask();
    }

    // Gives task removal half a second before the process ends with status 0.
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        Runtime.getRuntime().exit(0);
      }
    }, 500);
  }

  @ReactMethod
  public void setSleepUntil(String sleepUntilIso) {
    // Expects a local date-time with no offset, in the form yyyy-MM-ddTHH:mm:ss, read in the
    // device time zone. A malformed string throws before any state changes.
    Date sleepDate = Date.from(LocalDateTime.parse(sleepUntilIso).atZone(ZoneId.systemDefault()).toInstant());
    
    sleepUntil = sleepDate;

    // Also trigger an immediate ping to reset the watchdog state.
    isAlive = true;

    // Set Android AlarmManager to wake the device up at sleepDate
    if (reactContext != null) {
      try {
        AlarmManager alarmManager = (AlarmManager) reactContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = broadcastPendingIntent(reactContext, SLEEP_REQUEST_CODE);
        // Cancelling first replaces any earlier sleep alarm.
        alarmManager.cancel(pendingIntent);
        setAlarm(alarmManager, sleepDate.getTime(), pendingIntent);
        Log.d("Watchdog", "AlarmManager wake-up scheduled for: " + sleepDate.toString());
      } catch (Exception e) {
        Log.e("Watchdog", "Failed to set AlarmManager wake-up: " + e.getMessage());
      }
    }
  }

  @ReactMethod
  public void restart() {
    restartApp();
  }

  /**
   * Example: the check at 60 s finds isAlive true and clears it. With no ping by 120 s, the next
   * check restarts the app; a ping at 90 s instead sets it true, and the 120 s check only clears
   * it again.
   */
  static public void checkAlive() {

    Date now = new Date();
    boolean awake = now.after(sleepUntil);
    
    // While asleep, isAlive is left as it is; setSleepUntil set it to true, so the first check
    // after waking only clears it.
    if (!awake)
      return;

    if (!isAlive) {
      Watchdog.restartApp();
    } else {
      isAlive = false;
    }
  }

  static public void startTimer() {
    // Creates only one timer. When activity is null, nothing is scheduled and a later call can try
    // again.
    if (timer == null) {
      if (activity != null) {

        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
          public void run() {
            checkAlive();
          }
        }, 60000, 60000); // initial delay 60 seconds delay 60 seconds.

      }
    }
  }

  static public void wakeUp() {
    if (activity == null) return;

    // Started from an activity context, so no NEW_TASK flag is needed.
    Intent intent = new Intent(activity, WakeActivity.class);
    activity.startActivity(intent);
  }

  static public void restartApp() {

    wakeUp();

    Context ctx = applicationContext != null ? applicationContext : (reactContext != null ? reactContext.getApplicationContext() : null);
    if (ctx == null) {
      Log.e("Watchdog", "restartApp: no context available; skipping restart");
      return;
    }

    // One second later, a fresh task for the launcher activity is started and the process exits,
    // so the app comes back in a new process.
    new Timer().schedule(
      new TimerTask() {
        @Override
        public void run() {
          Intent i = Intent.makeRestartActivityTask(
            ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent()
          );
          ctx.startActivity(i);    
          Runtime.getRuntime().exit(0);
        }
      },
      1000
    );
  }
}
