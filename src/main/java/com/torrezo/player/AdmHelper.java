/*
 * Connects Amazon Device Messaging registration to the React Native JavaScript side. requestToken
 * verifies the manifest and reads the current registration id. If there is no id yet and ADM is
 * supported, it only starts registration; if there is an id, it emits it at once. sendAdm and
 * sendEvent are static, so they can be called without a module instance, but they do nothing until
 * the constructor has stored a context.
 */
package com.torrezo.player;

import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AdmHelper extends ReactContextBaseJavaModule  {

  /**
   * Shared by every static method; it stays null until the first module instance is built, which
   * is why sendAdm and sendEvent check it first.
   */
  static ReactApplicationContext reactContext = null;


  public AdmHelper(ReactApplicationContext  reactContext) {
    super(reactContext);
    AdmHelper.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "AdmHelper";
  }


  /**
   * No-op stubs: events go out directly through sendEvent, so no listener bookkeeping is kept
   * here.
   */
  @ReactMethod
  public void addListener(String eventName) {}
  
  @ReactMethod
  public void removeListeners(Integer count) {}


  @ReactMethod
  public void requestToken() {

    Log.d("requestToken", "Request Token");
    final ADM adm = new ADM(reactContext);
    Log.d("requestToken", "Got ADM");
    ADMManifest.checkManifestAuthoredProperly(reactContext);
    Log.d("requestToken", "Checked Authored");
    final String admId = adm.getRegistrationId();
    Log.d("requestToken", "ADM ID");
    Log.d("requestToken", String.valueOf(admId));

    // A null id means the device is not registered yet; startRegister only begins registration and
    // nothing is emitted from this call.
    if (admId == null) {
      Log.d("requestToken", "Is Supported");
      Log.d("requestToken", String.valueOf(adm.isSupported()));
      if (adm.isSupported()) {
        adm.startRegister();
      }
    } else {
      sendAdm();
    }

  }

  static public void sendAdm() {

    Log.d("sendAdm", "Send ADM");

    if (reactContext == null) return;

    final ADM adm = new ADM(reactContext);
    final String admId = adm.getRegistrationId();
    Log.d("sendAdm", "ADM ID");
    Log.d("sendAdm", String.valueOf(admId));

    WritableMap params = Arguments.createMap();

    // The id may be null here, in which case the event carries a null admId value.
    params.putString("admId", admId);

    sendEvent("ReceiveAdmId", params);

  }

  static public void sendEvent(String eventName, WritableMap params) {

    if (reactContext == null) return;

    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);

  }

}
