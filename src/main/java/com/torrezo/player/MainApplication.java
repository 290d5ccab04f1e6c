/*
 * Gives React Native's host one package, whose native modules are a Watchdog and an AdmHelper,
 * each built on the React context that the host passes in.
 */
package com.torrezo.player;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;

import java.util.List;

/**
 * Hands React Native the app's native modules, Watchdog and AdmHelper, on its React context.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * The host is created once with the application, so every call to getReactNativeHost returns the
   * same instance and the same package list.
   */
  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return List.of(reactContext -> List.<NativeModule>of(new Watchdog(reactContext), new AdmHelper(reactContext)));
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
