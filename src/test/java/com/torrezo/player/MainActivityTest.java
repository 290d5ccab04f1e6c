/*
 * Robolectric tests of MainActivity after a launch through the package's launch intent. It must
 * load the main component with both native modules on one React context and keep the navigation
 * bar hidden in sticky immersive mode. Back must act by SDK level, and a handler must be installed
 * that restarts the app on an uncaught exception from any thread.
 */
package com.torrezo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

  /**
   * The tests compare exact values, so any other flag left on the decor view fails them.
   */
  private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

  @Test
  public void launchLoadsMainWithModulesAndWatchdog() throws Exception {
    MainActivity activity = launch().get();

    assertFalse(ShadowLog.getLogsForTag("SplashScreenManager").isEmpty());
    assertTrue(ShadowLog.getLogsForTag("ReactNative").stream().anyMatch(item -> item.msg.equals("Running \"main\"")));
    Watchdog watchdog = module(Watchdog.class);
    assertNotNull(watchdog);
    // Both modules must hold the single React context that the host created.
    assertSame(Watchdog.reactContext, AdmHelper.reactContext);
    assertNotNull(module(AdmHelper.class));
    assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());
    // After launch, Watchdog must hold this activity, the application context and a running timer.
    assertSame(activity, Watchdog.activity);
    assertSame(app, Watchdog.applicationContext);
    assertNotNull(Watchdog.timer);
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler);
  }

  @Test
  public void focusRegainedHidesNavigationBarAgain() throws Exception {
    MainActivity activity = launch().get();
    View decor = activity.getWindow().getDecorView();
    // Clearing the flags first shows that only a focus gain brings IMMERSIVE back, while a focus
    // loss leaves the flags alone.
    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

    activity.onWindowFocusChanged(false);
    assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    activity.onWindowFocusChanged(true);
    assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
  }

  @Test
  public void backMovesTaskBackUpToApi30AndFinishesAbove() throws Exception {
    MainActivity activity = launch().get();
    // R is API 30, at which back is expected to keep the activity alive instead of finishing it.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
    try {
      activity.onBackPressed();
      assertFalse(activity.isFinishing());
    } finally {
      // Restored in finally so that a failed assertion cannot leave API 30 in place; the next call
      // runs above 30 and must finish the activity.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void uncaughtExceptionOnAnyThreadRestartsTheApp() throws Exception {
    launch();
    Thread crashing = new Thread(() -> {
      throw new IllegalStateException("crash");
    });
    crashing.start();
    // join waits until the thread has died, so its exception has reached the default handler
    // before assertRestarted looks.
    crashing.join();

    assertRestarted();
  }
}
