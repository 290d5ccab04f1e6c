// Stand-in for Amazon Device Messaging's ADM client (ADM is on no registry; its service and server
// are the device's): this device makes its registration id once, keeps it, and delivers it to the
// app's receiver as ADM does, in a REGISTRATION intent.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

  static final String INTENT_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
  static final String INTENT_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
  static final String EXTRA_REGISTRATION_ID = "registration_id";
  static final String EXTRA_ERROR = "error";
  static final String EXTRA_UNREGISTERED = "unregistered";

  private final Context context;

  public ADM(Context context) {
    this.context = context;
  }

  private SharedPreferences device() {
    return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
  }

  public String getRegistrationId() {
    return device().getString(EXTRA_REGISTRATION_ID, null);
  }

  /**
   * This stub always gives true; the real ADM reports whether the device supports ADM.
   */
  public boolean isSupported() {
    return true;
  }

  public void startRegister() {
    String registrationId = getRegistrationId();
    if (registrationId == null) {
      registrationId = UUID.randomUUID().toString();
      device().edit().putString(EXTRA_REGISTRATION_ID, registrationId).apply();
    }
    context.sendBroadcast(new Intent(INTENT_REGISTRATION)
        .setPackage(context.getPackageName())
        .addCategory(context.getPackageName())
        .putExtra(EXTRA_REGISTRATION_ID, registrationId));
  }
}
