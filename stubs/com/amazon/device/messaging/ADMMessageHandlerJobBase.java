// Stand-in for Amazon Device Messaging's ADMMessageHandlerJobBase: the app's callbacks for what
// ADM delivers.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerJobBase {

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onRegistrationError(Context context, String errorId);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);
}
