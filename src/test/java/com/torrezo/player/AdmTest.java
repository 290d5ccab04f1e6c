/*
 * Robolectric tests of the ADM path. AdmHelper asks ADM for a registration id and forwards it to
 * JS as ReceiveAdmId. ADM RECEIVE broadcasts reach JS as ReceiveAdmMessage, and a message without
 * extras is expected to restart the app.
 */
package com.torrezo.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.amazon.device.messaging.ADM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmTest extends AppHarness {

  /**
   * Builds a broadcast addressed the way ADM sends one: the action under ADM's intent prefix,
   * limited to the app's package, with the package name as its category.
   */
  private Intent fromAdm(String action) {
    return new Intent("com.amazon.device.messaging.intent." + action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
  }

  @Test
  public void requestTokenRegistersThenSendsTheSameId() throws Exception {
    launch();
    AdmHelper admHelper = module(AdmHelper.class);
    admHelper.requestToken();
    String admId = new ADM(app).getRegistrationId();
    // Exactly one ReceiveAdmId must be emitted, carrying the id that ADM keeps for the device.
    assertEquals("[RCTDeviceEventEmitter.emit [ReceiveAdmId, {admId=" + admId + "}]]", events("ReceiveAdmId").toString());

    // A second request must emit again with the same id, not a new one, so two events contain it.
    admHelper.requestToken();
    assertEquals(2, events("ReceiveAdmId").stream().filter(event -> event.contains(admId)).count());

    // A registration error must not emit a ReceiveAdmId, so the count stays at 2.
    app.sendBroadcast(fromAdm("REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
    assertEquals(2, events("ReceiveAdmId").size());
  }

  @Test
  public void messageActionReachesJsAndAMessageWithoutExtrasRestarts() throws Exception {
    launch();
    app.sendBroadcast(fromAdm("RECEIVE").putExtra("action", "reload"));
    app.sendBroadcast(fromAdm("RECEIVE").putExtra("action", "sleep"));
    assertEquals("[RCTDeviceEventEmitter.emit [ReceiveAdmMessage, {action=reload}], RCTDeviceEventEmitter.emit [ReceiveAdmMessage, {action=sleep}]]",
        events("ReceiveAdmMessage").toString());

    // A RECEIVE with no extras takes the restart path that assertRestarted checks.
    app.sendBroadcast(fromAdm("RECEIVE"));
    assertRestarted();
  }
}
