/*
 * Runs one step of the splash startup sequence, chosen by the mode given at construction. Mode 0
 * looks for emulator signs in build fields and hardware. If none are found, it looks for root
 * signs in fixed paths, PATH entries, build tags and two more file paths, then checks the
 * package's first signing certificate. The first group that fails sets a message, which is posted
 * to the UI thread as an alert. If every check passes, it schedules a new mode 1 task on the main
 * looper, and that task opens the main screen. Any other mode, such as the 2 posted by the dialog
 * listener, closes the task's activities and exits the process.
 */
package app.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.deyi.xue.MainActivity;
import com.deyi.xue.SplashActivity;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.AlertRunnable;
import util.PackageUtilsKt;

public final class SplashCheckTask implements Runnable {

    /**
     * Selects the branch in run(): 0 runs the checks, 1 launches, and any other value exits.
     */
    public final int mode;
    /**
     * Supplies the context for system services, package lookup, UI-thread posting, and starting or
     * finishing activities.
     */
    public final SplashActivity activity;

    public SplashCheckTask(SplashActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (mode) {

            case 0: { //模拟器、Root与签名检测
                // Stays empty while checks pass; each failing group writes the user-facing reason
                // here, and a non-empty value at the end blocks the launch.
                String message = "";

                boolean isEmulator = false;

                // Each entry is one substring test on a lowercased build field, and all nineteen
                // are evaluated before the list is built. For example, MODEL "Android SDK built
                // for x86" lowercases to "android sdk built for x86", which matches both "sdk" and
                // "android sdk".
                List<Boolean> tests = Arrays.asList(
                    Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("generic"),
                    Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("unknown"),
                    Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("android"),
                    Build.MODEL.toLowerCase(Locale.ROOT).contains("sdk"),
                    Build.MODEL.toLowerCase(Locale.ROOT).contains("emulator"),
                    Build.MODEL.toLowerCase(Locale.ROOT).contains("genymotion"),
                    Build.MODEL.toLowerCase(Locale.ROOT).contains("android sdk"),
                    Build.MODEL.toLowerCase(Locale.ROOT).contains("virtual"),
                    Build.MODEL.toLowerCase(Locale.ROOT).contains("qemu"),
                    Build.PRODUCT.toLowerCase(Locale.ROOT).contains("sdk"),
                    Build.PRODUCT.toLowerCase(Locale.ROOT).contains("sdk_gphone"),
                    Build.PRODUCT.toLowerCase(Locale.ROOT).contains("emulator"),
                    Build.PRODUCT.toLowerCase(Locale.ROOT).contains("generic"),
                    Build.PRODUCT.toLowerCase(Locale.ROOT).contains("aosp"),
                    Build.FINGERPRINT.toLowerCase(Locale.ROOT).contains("test-keys"),
                    Build.FINGERPRINT.toLowerCase(Locale.ROOT).contains("generic"),
                    Build.FINGERPRINT.toLowerCase(Locale.ROOT).contains("unknown"),
                    Build.FINGERPRINT.toLowerCase(Locale.ROOT).contains("emulator"),
                    Build.FINGERPRINT.toLowerCase(Locale.ROOT).contains("sdk")
                );

                // contains(true) compares boxed Booleans by equals, so a single matching test is
                // enough to mark an emulator.
                isEmulator = tests.contains(true);

                if (!isEmulator) {
                    isEmulator = Build.FINGERPRINT.contains("generic") ||
                            Build.FINGERPRINT.contains("unknown") ||
                            Build.FINGERPRINT.contains("emulator") ||
                            Build.FINGERPRINT.contains("sdk");
                }

                if (!isEmulator) {
                    // If reading HARDWARE throws, the error is only logged and isEmulator stays
                    // false, so the device counts as real for this check.
                    try {
                        String hardware = Build.HARDWARE;
                        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")) {
                            isEmulator = true;
                        } else if (hardware.contains("qemu")) {
                            isEmulator = true;
                        }
                    } catch (Exception exception) {
                        Log.e("SignatureValidator", "检查硬件信息时出错", exception);
                    }
                }

                if(!isEmulator) {
                    try {
                        Object systemService = activity.getSystemService(Context.TELEPHONY_SERVICE);
                        // If the service is missing or of another type, it becomes null, and the
                        // null checks that follow skip the operator test without throwing.
                        TelephonyManager telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager)systemService : null;
                        String networkOperator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
                        String networkOperatorName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
                        if (networkOperator != null && networkOperator.length() != 0 && !networkOperator.equals("000000") && networkOperatorName != null) {
                            // the result of this check is not used
                            networkOperatorName.contains("android");
                        }
                    } catch (Exception exception) {
                        Log.e("SignatureValidator", "检查网络运营商时出错", exception);
                    }
                }

                if (isEmulator) {
                    message = "检测到应用在模拟器上运行，出于安全考虑，应用无法运行。\n\n请在真实设备上使用本应用。";
                }
                else {

                    // Fixed locations of su binaries and a superuser package; finding any one of
                    // them is enough.
                    String[] rootPaths = {
                        "/system/app/Superuser.apk",
                        "/system/xbin/su",
                        "/system/bin/su",
                        "/system/sbin/su",
                        "/su/bin/su",
                        "/vendor/bin/su",
                        "/data/local/xbin/su",
                        "/data/local/bin/su",
                        "/data/local/su"
                    };

                    // Stops at the first path that exists, so the message is set once.
                    for (String path : rootPaths) {
                        if (new File(path).exists()) {
                            message = "检测到设备已Root，出于安全考虑，应用无法运行。\n\n请在非Root环境下使用本应用。";
                            break;
                        }
                    }

                    // The PATH, tag, extra-file and signature checks run only when no fixed path
                    // matched.
                    if(message.length() == 0) {

                        boolean isRooted = false;

                        try {
                            String pathEnv = System.getenv("PATH");
                            if (pathEnv != null) {
                                // Splits PATH on ':' by hand. With no colon, the whole value is
                                // one entry. Otherwise each piece between colons is kept, empty
                                // ones included, plus the tail after the last colon. For
                                // "/sbin::/system/bin:" this gives ["/sbin", "", "/system/bin",
                                // ""].
                                Matcher matcher = Pattern.compile(":").matcher(pathEnv);
                                List<String> parts = new ArrayList<>();
                                if (!matcher.find()) {
                                    parts.add(pathEnv);
                                } else {
                                    int start = 0;
                                    do {
                                        parts.add(pathEnv.substring(start, matcher.start()));
                                        start = matcher.end();
                                    } while (matcher.find());
                                    parts.add(pathEnv.substring(start));
                                }
                                // trailing empty entries are dropped
                                List<String> paths = Collections.emptyList();
                                // Walks back from the end to the last non-empty entry. After
                                // previous(), nextIndex() is that entry's index, so +1 makes the
                                // sublist end inclusive. The example becomes ["/sbin", "",
                                // "/system/bin"]; an all-empty PATH leaves the empty list, so no
                                // directory is probed.
                                ListIterator<String> listIterator = parts.listIterator(parts.size());
                                while (listIterator.hasPrevious()) {
                                    if (listIterator.previous().length() != 0) {
                                        paths = parts.subList(0, listIterator.nextIndex() + 1);
                                        break;
                                    }
                                }
                                Iterator<String> iterator = paths.iterator();
                                while (iterator.hasNext()) {
                                    String element = iterator.next();
                                    // Appends "/su" to each entry, so an empty middle entry probes
                                    // "/su" at the file-system root.
                                    if (new File(element + "/su").exists()) {
                                        isRooted = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            Log.e("SignatureValidator", "检查环境变量时出错", exception);
                        }

                        if (!isRooted) {
                            try {
                                String tags = Build.TAGS;
                                // Lowercases with Locale.US so the "test-keys" match does not
                                // depend on the device language.
                                if (tags != null && tags.toLowerCase(Locale.US).contains("test-keys")) {
                                    isRooted = true;
                                }
                            } catch (Exception exception) {
                                Log.e("SignatureValidator", "检查Build标签时出错", exception);
                            }
                        }

                        if (!isRooted) {
                            // Two more fixed paths; either one existing marks the device as
                            // rooted.
                            if(new File("/sbin/.magisk/magisk").exists() || new File("/dev/magisk/magisk").exists()) {
                                isRooted = true;
                            }
                        }

                        if (!isRooted) {
                            // Starts false, so any failure below (no signatures, a missing
                            // package, a hashing or other exception) ends in the tampering
                            // message.
                            Boolean isSignatureValid = false;
                            try {
                                PackageManager packageManager = activity.getPackageManager();
                                // GET_SIGNATURES fills pkgInfo.signatures with the package's
                                // signing certificates.
                                PackageInfo pkgInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                                Signature[] signatures = pkgInfo.signatures;

                                if (signatures == null || signatures.length == 0) {
                                    Log.e("SignatureValidator", "无法获取应用签名信息");
                                }
                                else {
                                    // Only the first certificate is hashed; any further signers
                                    // are not examined.
                                    Signature sig = signatures[0];
                                    // signatureHash can throw NoSuchAlgorithmException, since that
                                    // checked exception is caught below; its text is compared with
                                    // the fixed constant ignoring case.
                                    String md5 = PackageUtilsKt.signatureHash(sig);
                                    isSignatureValid = md5.equalsIgnoreCase("066cce9d071cc74a5a30f7f5a6d2829c");
                                    if(isSignatureValid == false) {
                                        Log.e("SignatureValidator", "签名验证失败：签名哈希不匹配");
                                    }
                                }
                            }
                            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                Log.e("SignatureValidator", "找不到包名", nameNotFoundException);
                            }
                            catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                                Log.e("SignatureValidator", "算法错误", noSuchAlgorithmException);
                            }
                            catch (Exception exception) {
                                Log.e("SignatureValidator", "签名验证过程中发生未知错误", exception);
                            }

                            // The Boolean is unboxed for this comparison; it is still false unless
                            // the hash matched.
                            if(isSignatureValid == false) {
                                message = "检测到应用可能被篡改，为了保护您的数据安全，应用将立即关闭。\n\n请从官方应用商店重新下载。";
                            }
                        }
                        else {
                            // Reached when the PATH, tag or extra-file check set isRooted.
                            message = "检测到设备已Root，出于安全考虑，应用无法运行。\n\n请在非Root环境下使用本应用。";
                        }
                    }
                }

                // A non-empty message means a check failed: the alert is shown, and returning here
                // keeps mode 1 from ever being scheduled.
                if (message.length() != 0) {
                    activity.runOnUiThread(new AlertRunnable(activity, 2, message));
                    return;
                }

                // Posting through the main looper runs the launch step on the UI thread, whichever
                // thread ran these checks, after a 5 ms delay.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new SplashCheckTask(activity, 1), 5L);

                break;
            }

            case 1: { //启动
                // Starts the main screen; the splash activity is not finished here.
                Intent intent = new Intent(activity,MainActivity.class);
                activity.startActivity(intent);
                break;
            }

            default: { //退出
                // finishAffinity closes the activities in this task before System.exit(0) ends the
                // process, so the break below is never reached.
                activity.finishAffinity();
                System.exit(0);
                break;
            }
        }

    }

}
