// Stand-in for React Native's ReactActivityDelegate: loading the main component builds the
// application's React context with its native modules and makes the activity its current one.
// There is no JS engine here, so the component itself is only named in the log.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ReactActivityDelegate {

  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
  }

  public void onCreate(Bundle savedInstanceState) {
    if (mMainComponentName != null) {
      loadApp(mMainComponentName);
    }
  }

  protected void loadApp(String appKey) {
    getReactNativeHost().getReactInstanceManager().onHostCreate(mActivity);
    Log.i("ReactNative", "Running \"" + appKey + "\"");
  }
}
