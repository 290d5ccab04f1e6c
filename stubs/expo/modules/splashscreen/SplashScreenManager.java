// Stand-in for Expo's SplashScreenManager: a plain stand-in that only notes the activity it is
// registered on; it draws no splash screen here.
package expo.modules.splashscreen;

import android.app.Activity;
import android.util.Log;

public final class SplashScreenManager {

  private SplashScreenManager() {
  }

  public static void registerOnActivity(Activity activity) {
    Log.d("SplashScreenManager", "Registered on " + activity.getClass().getSimpleName());
  }
}
