// Stand-in for React Native's WritableMap: a map of values handed to JS.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap here, unlike React Native's interface; tests compare its toString.
 */
public class WritableMap extends LinkedHashMap<String, Object> {

  public void putString(String key, String value) {
    put(key, value);
  }
}
