/*
 * Empty activity that the splash check opens when it is run with mode 1.
 */
package com.deyi.xue;

import android.app.Activity;

public final class MainActivity extends Activity {
}
