/*
 * Drives the splash check through Robolectric and asserts which alert it shows. A missing or wrong
 * signature gives the tampered text, emulator build values give the emulator text, and test-keys
 * tags or an su file give the root text. Each launch goes through SplashLauncher, which waits for
 * a new dialog to appear. ShadowBuild is reset between cases so that one faked device property
 * does not leak into the next.
 */
package app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import com.deyi.xue.MainActivity;
import com.deyi.xue.SplashActivity;
import com.deyi.xue.SplashLauncher;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SplashCheckTaskTest {

    private static final String EMULATOR = "检测到应用在模拟器上运行，出于安全考虑，应用无法运行。\n\n请在真实设备上使用本应用。";
    private static final String ROOT = "检测到设备已Root，出于安全考虑，应用无法运行。\n\n请在非Root环境下使用本应用。";
    private static final String TAMPERED = "检测到应用可能被篡改，为了保护您的数据安全，应用将立即关闭。\n\n请从官方应用商店重新下载。";

    /**
     * Fails the test unless the dialog is non-cancelable, then returns its message text.
     */
    private static String launchMessage() throws InterruptedException {
        AlertDialog dialog = SplashLauncher.launch();
        assertFalse(shadowOf(dialog).isCancelable());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void unsignedLaunchIsRefusedAsTampered() throws InterruptedException {
        assertEquals(TAMPERED, launchMessage());
        // A refused launch must not go on to start any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongSignatureIsRefusedAsTampered() throws InterruptedException {
        // Replaces the installed package's signatures with a single one built from a hex string,
        // so the check sees a certificate other than the one it accepts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.deyi.xue").signatures = new Signature[] {new Signature("0123456789abcdef")};
        assertEquals(TAMPERED, launchMessage());
    }

    @Test
    public void emulatorsAndRootedDevicesAreRefused() throws Exception {
        // Fingerprint and hardware are each tried alone, and each must be enough for the emulator
        // alert.
        ShadowBuild.setFingerprint("google/sdk_gphone64_arm64/generic:15/test");
        assertEquals(EMULATOR, launchMessage());
        ShadowBuild.reset();
        ShadowBuild.setHardware("ranchu");
        assertEquals(EMULATOR, launchMessage());
        ShadowBuild.reset();
        ShadowBuild.setTags("test-keys");
        assertEquals(ROOT, launchMessage());
        ShadowBuild.reset();
        File su = new File(System.getenv("PATH"), "su");
        assertTrue(su.createNewFile());
        try {
            assertEquals(ROOT, launchMessage());
        } finally {
            su.delete();
        }
    }

    @Test
    public void alertButtonClosesTheAppHalfASecondLater() throws InterruptedException {
        AlertDialog dialog = SplashLauncher.launch();
        // Read before the click because the paused looper clock does not advance while idling, so
        // the close must be due exactly 500 ms later, e.g. 100 gives 600.
        long clicked = SystemClock.uptimeMillis();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(clicked + 500, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void modeOneOpensMainActivity() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        // Runs the task directly on the test thread, so no alert is awaited and only the started
        // intent is checked.
        new SplashCheckTask(activity, 1).run();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

}
