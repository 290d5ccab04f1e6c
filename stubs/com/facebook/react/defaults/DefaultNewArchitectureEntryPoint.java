// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is off here.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {

  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {
  }
}
