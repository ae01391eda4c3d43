/*
 * Dialog listener that, whichever button is pressed, schedules a mode 2 SplashCheckTask half a
 * second later, which closes the activities and exits the process.
 */
package app.splash;

import android.content.DialogInterface;
import android.os.Handler;

import com.deyi.xue.SplashActivity;

public final class SplashClickListener implements DialogInterface.OnClickListener {

    public final SplashActivity activity;

    public SplashClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new Handler().postDelayed(new SplashCheckTask(activity, 2), 500L);
    }

}
