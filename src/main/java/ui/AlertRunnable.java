/*
 * Shows a non-cancelable alert on the splash activity, with a fixed title, the given message and
 * one confirm button handled by SplashClickListener.
 */
package ui;

import android.app.AlertDialog;

import com.deyi.xue.SplashActivity;

import app.splash.SplashClickListener;

public final class AlertRunnable implements Runnable {

    public final SplashActivity activity;
    public final int mode;
    public final String message;

    public AlertRunnable(SplashActivity activity, int mode, String message) {
        this.activity = activity;
        this.mode = mode;
        this.message = message;
    }

    @Override
    public final void run() {
        // Dialogs must be shown on the UI thread, so this runnable has to be posted there;
        // setCancelable(false) leaves the button as the only way out.
        new AlertDialog.Builder(activity)
                .setTitle("安全提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new SplashClickListener(activity))
                .show();
    }

}
