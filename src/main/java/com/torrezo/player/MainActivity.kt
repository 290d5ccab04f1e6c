/*
 * Hosts the React Native "main" component inside an Expo delegate wrapper, keeps the navigation
 * bar hidden and ties lifecycle events to Watchdog. onCreate gives Watchdog this activity and the
 * application context before starting its timer. Each resume cancels the wake alarm that each
 * pause arms.
 */
package com.torrezo.player

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreenManager.registerOnActivity(this)
    Log.d("MainActivity", "Launching MainActivity")
    super.onCreate(savedInstanceState)
    hideNavigationBar()
    Watchdog.activity = this
    Watchdog.applicationContext = applicationContext
    Watchdog.startTimer()
    // Replaces the process-wide handler for every thread, so any handler installed earlier is no
    // longer the default.
    Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler(this))
  }

  override fun getMainComponentName(): String = "main"

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // The flags are reapplied each time the window regains focus.
    if (hasFocus) hideNavigationBar()
  }

  override fun onResume() {
    super.onResume()
    Watchdog.cancelWakeAlarm(this)
    Watchdog.markAlive()
  }

  override fun onPause() {
    super.onPause()
    Watchdog.armWakeAlarm(this)
  }

  /**
   * On API 30 and below, move the task to the background on back press
   * instead of finishing the activity, if possible.
   */
  override fun invokeDefaultOnBackPressed() {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          // With false, the task moves back only when this activity is its root; otherwise the
          // default back handling runs.
          if (!moveTaskToBack(false)) {
            super.invokeDefaultOnBackPressed()
          }
          return
      }
      super.invokeDefaultOnBackPressed()
  }

  @Suppress("DEPRECATION")
  private fun hideNavigationBar() {
    // Assigning replaces all earlier flags; sticky immersive mode lets a swipe show the bar
    // temporarily.
    window.decorView.systemUiVisibility =
      View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
  }

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
  }
}
