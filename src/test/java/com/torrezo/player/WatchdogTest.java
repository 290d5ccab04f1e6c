/*
 * Robolectric tests of Watchdog's recovery paths, driven through the shadow alarm manager, the
 * queue of started activities and the exits that the harness catches. A pause arms a wake alarm
 * that opens WakeActivity, which wakes the screen and brings MainActivity back; boot arms the
 * alarm too. A missed ping or a restart from JS restarts the app. A sleep time holds back both,
 * and a deliberate exit cancels alarms until the next resume.
 */
package com.torrezo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.torrezo.player.receivers.WatchdogReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WatchdogTest extends AppHarness {

  /**
   * Fires the earliest scheduled alarm at once, without waiting for its time; an alarm must
   * already be scheduled.
   */
  private void fireNextAlarm() {
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
  }

  @Test
  public void pauseArmsWakeAlarmThatRelaunchesThroughWakeActivity() throws Exception {
    ActivityController<MainActivity> main = launch();
    main.pause();
    // The alarm must fall about 15 s after the pause; the 14000 ms lower bound allows for the time
    // spent between the pause and this read.
    long ahead = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    assertTrue(ahead > 14000 && ahead <= 15000);
    main.resume();
    assertTrue(alarms.getScheduledAlarms().isEmpty());

    main.pause();
    fireNextAlarm();
    assertEquals(".WakeActivity", nextStarted());
    // The test expects exactly one alarm scheduled after the fire.
    assertEquals(1, alarms.getScheduledAlarms().size());
  }

  @Test
  public void wakeActivityWakesScreenStartsMainAndFinishes() {
    // A locked screen, as the watchdog finds it (unlocked, Robolectric calls the null dismiss callback).
    shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    Watchdog.launchWake(app);
    Intent wake = shadowOf(app).getNextStartedActivity();
    WakeActivity activity = Robolectric.buildActivity(WakeActivity.class, wake).setup().get();

    assertTrue(shadowOf(activity).getTurnScreenOn());
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wakeLock.isHeld());
    // The wake lock must stay held until ten seconds of main-looper time have passed, after which
    // it is released and MainActivity is started.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertFalse(wakeLock.isHeld());
    Intent main = shadowOf(app).getNextStartedActivity();
    assertEquals(".MainActivity", main.getComponent().getShortClassName());
    // Only CLEAR_TOP and SINGLE_TOP are masked in, so other flags may also be set; together they
    // make Android reuse a running MainActivity instead of stacking a new one.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void bootArmsWakeAlarmAndStartsWakeActivity() {
    // Boot completion alone, with no activity launched, must open WakeActivity and arm one alarm.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertEquals(".WakeActivity", nextStarted());
    assertEquals(1, alarms.getScheduledAlarms().size());
  }

  @Test
  public void pingBetweenChecksKeepsTheAppAndSilenceOrJsRestartRestartsIt() throws Exception {
    launch();
    Watchdog watchdog = module(Watchdog.class);
    // The sequence check, ping, check must leave the app alone; the following check, with no ping
    // since the last one, must restart it.
    Watchdog.checkAlive();
    watchdog.ping();
    Watchdog.checkAlive();
    assertNull(nextStarted());

    Watchdog.checkAlive();
    assertRestarted();
    // A restart asked for by JS must take the same restart path as a missed ping.
    watchdog.restart();
    assertRestarted();
  }

  @Test
  public void sleepHoldsWakeAlarmAndRestartUntilItsTime() throws Exception {
    ActivityController<MainActivity> main = launch();
    Watchdog watchdog = module(Watchdog.class);
    // setSleepUntil takes LocalDateTime text, as toString gives it; free text is refused with
    // DateTimeParseException.
    assertThrows(DateTimeParseException.class, () -> watchdog.setSleepUntil("07:00 tomorrow"));
    // Cut to whole minutes so that the text and the expected trigger agree to the millisecond: one
    // hour after 10:15:42.5 becomes 11:15:00, written as T11:15.
    LocalDateTime until = LocalDateTime.now().plusHours(1).withSecond(0).withNano(0);
    watchdog.setSleepUntil(until.toString());

    main.pause();
    // While asleep, two checks without a ping must not restart the app, and the one alarm must be
    // set for the sleep end.
    Watchdog.checkAlive();
    Watchdog.checkAlive();
    assertNull(nextStarted());
    assertEquals(1, alarms.getScheduledAlarms().size());
    // The sleep end is read in the system time zone and converted to epoch milliseconds.
    assertEquals(until.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    fireNextAlarm();
    assertEquals(".WakeActivity", nextStarted());

    // A sleep end already past no longer holds back the alarms, so resuming and pausing again must
    // leave two scheduled.
    watchdog.setSleepUntil(LocalDateTime.now().minusMinutes(1).toString());
    main.resume();
    main.pause();
    assertEquals(2, alarms.getScheduledAlarms().size());
  }

  @Test
  public void deliberateExitCancelsAndIgnoresAlarmsUntilResumed() throws Exception {
    ActivityController<MainActivity> main = launch();
    Watchdog watchdog = module(Watchdog.class);
    main.pause();
    // notifyExit must cancel the alarm that the pause armed; after it, a direct broadcast to
    // WatchdogReceiver must neither start an activity nor arm an alarm.
    watchdog.notifyExit();
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    app.sendBroadcast(new Intent(app, WatchdogReceiver.class));
    assertNull(nextStarted());
    assertTrue(alarms.getScheduledAlarms().isEmpty());

    // A resume ends the exit state, so the next pause arms one alarm again.
    main.resume();
    main.pause();
    assertEquals(1, alarms.getScheduledAlarms().size());

    main.resume();
    // exitApp must finish the activity and end the process; the harness records the exit status,
    // and poll waits up to five seconds for it.
    watchdog.exitApp();
    assertTrue(main.get().isFinishing());
    assertNotNull("process ended", exits.poll(5, TimeUnit.SECONDS));
  }
}
