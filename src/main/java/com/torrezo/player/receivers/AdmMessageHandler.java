/*
 * Receives Amazon Device Messaging callbacks through a job-based handler. The nested Receiver
 * routes incoming broadcasts to this class under a fixed job id. A successful registration calls
 * AdmHelper.sendAdm, and each message's "action" extra is forwarded to the app as a
 * "ReceiveAdmMessage" event. If forwarding throws, the watchdog restarts the app.
 */
package com.torrezo.player.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torrezo.player.AdmHelper;
import com.torrezo.player.Watchdog;

public class AdmMessageHandler extends ADMMessageHandlerJobBase {

  /**
   * Passed to the base receiver as the job id for message handling, so it should not reuse a job
   * id scheduled elsewhere in the app.
   */
  private static final int JOB_ID = 872634;

  public static class Receiver extends ADMMessageReceiver {
    public Receiver() {
      super(AdmMessageHandler.class, JOB_ID);
    }
  }

  @Override
  protected void onRegistered(Context context, String newRegistrationId) {
    Log.d("ADM", "onRegistered");
    // The new registration id is not passed along, since sendAdm takes no arguments.
    AdmHelper.sendAdm();
  }

  @Override
  protected void onUnregistered(Context context, String oldRegistrationId) {
  }

  @Override
  protected void onRegistrationError(Context context, String errorId) {
    Log.d("ADM", "AdmMessageHandler.onRegistrationError");
  }

  @Override
  protected void onMessage(Context context, Intent intent) {
    try {
      Bundle bundle = intent.getExtras();
      // If the intent has no extras, this line throws and the catch restarts the app; a missing
      // "action" key only forwards null.
      String action = bundle.getString("action");

      WritableMap params = Arguments.createMap();
      params.putString("action", action);
      AdmHelper.sendEvent("ReceiveAdmMessage", params);
    } catch (Exception e) {
      // getMessage() may be null, and Log.d throws on a null message, so it is logged as text.
      Log.d("AdmMessageHandler.onMessage", String.valueOf(e.getMessage()));

      // A message that cannot be forwarded restarts the app.
      Watchdog.restartApp();
    }
  }
}
