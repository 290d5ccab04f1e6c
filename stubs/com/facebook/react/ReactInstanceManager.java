// Stand-in for React Native's ReactInstanceManager: builds one ReactApplicationContext, creates
// the native modules of every package on it, and tracks the activity in front.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {

  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mApplication = application;
    mPackages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  void onHostCreate(Activity activity) {
    if (mCurrentReactContext == null) {
      mCurrentReactContext = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : mPackages) {
        mCurrentReactContext.addNativeModules(reactPackage.createNativeModules(mCurrentReactContext));
      }
    }
    mCurrentReactContext.setCurrentActivity(activity);
  }
}
