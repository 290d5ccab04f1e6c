/*
 * Asserts nothing: it launches the activity named by the package's launch intent through create,
 * start and resume, with Robolectric's log sent to standard output so that a run shows what the
 * app logs at startup.
 */
package com.torrezo.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app under Robolectric: opens the activity of the package's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    ShadowLog.stream = System.out;
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The class is resolved from the manifest's launch intent, so the test follows whichever
    // activity the manifest names.
    Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Robolectric.buildActivity(activity, launch).create().start().resume();
  }
}
