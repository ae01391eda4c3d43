package com.deyi.xue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app on Robolectric, which stands in for the Android device, and prints the alert it shows.
 * Run it with {@code mvn -B test -Dtest=SplashLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLauncher {

    /** Launches SplashActivity as Android would and waits for the alert that its check shows. */
    public static AlertDialog launch() throws InterruptedException {
        // Remembers the latest dialog so one left over from an earlier launch is not mistaken for
        // this launch's alert.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper so the alert posted by
        // the background check can show.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no new alert appeared within the wait.
        return dialog == before ? null : dialog;
    }

    @Test
    public void start() throws InterruptedException {
        AlertDialog dialog = launch();
        if (dialog == null) {
            System.out.println("no alert");
        } else {
            System.out.println(shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
        }
    }

}
