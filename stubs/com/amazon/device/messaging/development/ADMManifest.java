// Stand-in for Amazon Device Messaging's ADMManifest: checks that the app's manifest has a
// receiver for ADM's intents.
package com.amazon.device.messaging.development;

import android.content.Context;
import android.content.Intent;

public final class ADMManifest {

  private ADMManifest() {
  }

  public static void checkManifestAuthoredProperly(Context context) {
    for (String action : new String[] {"com.amazon.device.messaging.intent.REGISTRATION", "com.amazon.device.messaging.intent.RECEIVE"}) {
      Intent intent = new Intent(action).setPackage(context.getPackageName()).addCategory(context.getPackageName());
      if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
        throw new IllegalStateException("No receiver for " + action + " in the manifest");
      }
    }
  }
}
