// Stand-in for React Native's ReactContext: holds the native modules and the current activity,
// and hands calls on JS modules to JS, which here is the log (tag ReactNativeJS).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {

  private List<NativeModule> mNativeModules = List.of();
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModules(List<NativeModule> nativeModules) {
    mNativeModules = nativeModules;
    for (NativeModule module : nativeModules) {
      Log.i("ReactNative", "Registered native module " + module.getName());
    }
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    for (NativeModule module : mNativeModules) {
      if (nativeModuleInterface.isInstance(module)) return nativeModuleInterface.cast(module);
    }
    return null;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    mCurrentActivity = activity;
  }

  /**
   * In this stub, calls on a JS module only go to the log under the tag ReactNativeJS and return
   * null, unlike React Native, which passes them to the JS runtime.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          Log.i("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
          return null;
        }));
  }
}
