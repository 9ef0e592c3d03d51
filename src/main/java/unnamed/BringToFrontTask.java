package unnamed;

import android.content.Intent;

import com.zaltazo.ikaraoke.MainActivity;

/**
 * Brings MainActivity back to the front after the user left it while the kiosk is enforced.
 */
public final class BringToFrontTask implements Runnable {
   private final MainActivity activity;

   public BringToFrontTask(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      Intent intent = new Intent(activity, MainActivity.class)
         .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(intent);
   }
}
