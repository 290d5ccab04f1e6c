package com.torrezo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What the tests share: the app as it launches itself, its registered modules, JS events, and process exits. */
abstract class AppHarness {

  /** Runtime.exit calls of the app's timers, stopped so that the test JVM goes on. */
  static final BlockingQueue<Integer> exits = new LinkedBlockingQueue<>();
  /**
   * Read when the class loads, before launch installs DefaultExceptionHandler, so each test can
   * put the original back.
   */
  static final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();

  final Application app = RuntimeEnvironment.getApplication();
  final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

  @BeforeClass
  public static void stopExits() {
    // checkPermission allows everything so that only exits are stopped; without the override,
    // other permission checks would be refused.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        exits.add(status);
        // The status is queued before throwing, so assertRestarted can see the exit that this
        // throw cancels.
        throw new SecurityException("exit " + status);
      }
    });
  }

  @AfterClass
  public static void allowExits() {
    System.setSecurityManager(null);
  }

  /** Opens the activity of the package's launch intent, as Android does. */
  @SuppressWarnings("unchecked")
  ActivityController<MainActivity> launch() throws Exception {
    // Exits left over from an earlier test would otherwise satisfy assertRestarted.
    exits.clear();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    return (ActivityController<MainActivity>) Robolectric.buildActivity(activity, launch).setup();
  }

  /** The module that the app registered, as JS reaches it. */
  <T extends NativeModule> T module(Class<T> type) {
    // Needs launch() first: before it there is no current React context, so this throws a
    // NullPointerException.
    return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule(type);
  }

  /** The events emitted to JS under that name, as JS receives them. */
  List<String> events(String eventName) {
    // Idling the main looper first lets events posted to it be logged before the log is read.
    shadowOf(Looper.getMainLooper()).idle();
    List<String> events = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
      // The comma keeps one name from matching a longer one: "ReceiveAdm" would otherwise match
      // every "ReceiveAdmId" event.
      if (item.msg.contains("emit [" + eventName + ",")) events.add(item.msg);
    }
    return events;
  }

  /** The activity started last and not yet taken (Robolectric hands the latest first), or null. */
  String nextStarted() {
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf(app).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getShortClassName();
  }

  /** The restart of job 7: WakeActivity, then the launch activity in a new task, then the process ends. */
  void assertRestarted() throws InterruptedException {
    Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    shadowOf(Looper.getMainLooper()).idle();
    // The exit comes from the app's timer thread, so this waits up to 5 s instead of checking
    // once.
    assertNotNull("process ended", exits.poll(5, TimeUnit.SECONDS));
    // Robolectric hands back the latest start first, so the relaunch is read before WakeActivity,
    // the reverse of the order they started in.
    Intent relaunch = shadowOf(app).getNextStartedActivity();
    assertEquals(".MainActivity", relaunch.getComponent().getShortClassName());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
    assertEquals(".WakeActivity", nextStarted());
  }

  @After
  public void resetWatchdog() {
    Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    // Watchdog state is static and outlives the test; without this reset, the next test would
    // start with a running timer, an armed alarm or a sleep.
    Watchdog.cancelWakeAlarm(null);
    if (Watchdog.timer != null) Watchdog.timer.cancel();
    Watchdog.timer = null;
    Watchdog.markAlive();
    // A sleep that ends now is already over, so the next test is not held asleep.
    ReflectionHelpers.setStaticField(Watchdog.class, "sleepUntil", new Date());
  }
}
