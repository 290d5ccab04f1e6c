/*
 * Short-lived activity that turns the screen on, shows over the lock screen, holds a screen wake
 * lock for up to 10 seconds, then starts MainActivity and finishes itself. It uses the activity
 * APIs on Android 8.1 and later and window flags on older versions. Any exception is logged, and
 * the activity still finishes.
 */
package com.torrezo.player;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

public class WakeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("WakeActivity", "Wake activity triggered - attempting to wake screen and launch main app");
        
        try {
            // Modern approach for Android 8.1+ (API 27+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                // On this branch these two calls do the job of the window flags used in the else
                // branch.
                setShowWhenLocked(true);
                setTurnScreenOn(true);
                
                // Request keyguard dismissal
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                // The null callback means the result of the dismissal request is never reported;
                // the code continues either way.
                keyguardManager.requestDismissKeyguard(this, null);
            } else {
                // Legacy approach for older versions
                getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                );
            }
            
            // Acquire wake lock to ensure screen stays on briefly
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, not just
                // keep it on.
                final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "TorreZo:WakeScreen"
                );
                if (wakeLock != null) {
                    // The timed acquire releases the lock by itself after 10000 ms. The isHeld
                    // check below matters because that timeout may already have released it, and
                    // releasing an unheld lock throws.
                    wakeLock.acquire(10000); // Hold for 10 seconds max
                    Log.d("WakeActivity", "WakeLock acquired for screen wake-up");
                    
                    // Release wake lock after delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, because the Handler was created inside
                            // onCreate; it fires at the same 10000 ms as the acquire timeout.
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                                Log.d("WakeActivity", "WakeLock released");
                            }
                        }
                    }, 10000);
                }
            }
            
            // Launch the main activity
            Intent mainIntent = new Intent(this, MainActivity.class);
            // If MainActivity already exists in its task, CLEAR_TOP removes the activities above
            // it and SINGLE_TOP hands the intent to that instance instead of creating a new one.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainIntent);
            
            Log.d("WakeActivity", "Main activity launched");
            
        } catch (Exception e) {
            // An exception here, for example from a missing system service, skips the launch of
            // MainActivity; finish below still runs.
            Log.e("WakeActivity", "Error during wake-up process: " + e.getMessage());
        }
        
        // Finish this activity immediately
        finish();
    }
}
