/*
 * Splash screen whose creation starts the security check with mode 0.
 */
package com.deyi.xue;

import android.app.Activity;
import android.os.Bundle;

import app.splash.SplashCheckTask;

public final class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs on its own thread, so onCreate returns without waiting for it.
        new Thread(new SplashCheckTask(this, 0)).start();
    }

}
