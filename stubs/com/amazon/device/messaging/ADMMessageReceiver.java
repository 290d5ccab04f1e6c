// Stand-in for Amazon Device Messaging's ADMMessageReceiver: hands ADM's REGISTRATION and RECEIVE
// intents to a new instance of the app's handler class.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

  private final Class<? extends ADMMessageHandlerJobBase> handlerClass;

  /**
   * jobId is ignored here; the real receiver uses it to schedule the handler job.
   */
  public ADMMessageReceiver(Class<? extends ADMMessageHandlerJobBase> handlerClass, int jobId) {
    this.handlerClass = handlerClass;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ADMMessageHandlerJobBase handler;
    try {
      handler = handlerClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    if (ADM.INTENT_RECEIVE.equals(intent.getAction())) {
      handler.onMessage(context, intent);
    } else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
      handler.onRegistrationError(context, intent.getStringExtra(ADM.EXTRA_ERROR));
    } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
      handler.onUnregistered(context, intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
    } else {
      handler.onRegistered(context, intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
    }
  }
}
