/*
 * Static helpers that take an Activity or need nothing: memory figures, clock values in whole
 * seconds, a hex encoder and a check of the app's signing certificate. GetDiffTime combines the
 * three clock methods, setting a boot time estimated from /proc modification times against the
 * current time and the uptime. GetInfo reuses one shared MemoryInfo object, so each call
 * overwrites what earlier callers were given.
 */
package eu.fenririo.memoryinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

public class Info {

    private static ActivityManager.MemoryInfo _info = null;
    public static ActivityManager.MemoryInfo GetInfo(Activity currentActivity) {
        if (_info == null)
            _info = new ActivityManager.MemoryInfo();

        ActivityManager man = (ActivityManager) currentActivity.getSystemService(currentActivity.ACTIVITY_SERVICE);
        man.getMemoryInfo(_info);
        return _info;
    }
    public static void InstallGoogleExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new GMSExHandler());
    }


    public static long GetBootTime() {
        Date d = new Date();
        long retval = new Date().getTime()/1000;
        // Starts from now and lowers the result to the oldest /proc entry whose modification
        // second is at least 1500000000; if /proc cannot be listed, the exception is logged and
        // the current time is returned.
        try {
            File directory = new File("/proc");
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                long fd = files[i].lastModified() / 1000;
                if(fd<1500000000)
                    continue;

                d.setTime(files[i].lastModified());
                Log.i("boot", files[i].getAbsolutePath() + " " + d.toString());
                retval=Math.min(retval, fd);
            }
        } catch (Exception e) {
            Log.i("boot", e.toString());
        }
        return retval;
    }
    public static long GetCurrentTime() {
        return( new Date().getTime()/1000);
    }
    public static long GetUptime() {
        return( SystemClock.elapsedRealtime()/1000);
    }
    public static long GetDiffTime() {
        long bt = Info.GetBootTime();
        long ct = Info.GetCurrentTime();
        long ut = Info.GetUptime();

        // Example: current time 1000, earliest /proc entry 400 and uptime 550 give 1000 - 400 -
        // 550 = 50.
        return( ((bt != 0) ? (ct - bt - ut) : 0));
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a signed byte such as -1 into 255, which becomes "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    public static boolean CS(Activity currentActivity) {
        boolean result = false;

        try {
            Signature[] sigs = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Returns from inside the loop, so only the first signature's SHA-1 digest is
            // compared; an empty signature list or any exception yields false.
            for (int i = 0; i < sigs.length; i++) {
                Signature sig = sigs[i];
                byte[] rawCert = sig.toByteArray();

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(rawCert);

                byte[] expectedDigest= {90,-97,102,54,-64,54,97,42,4,116,-49,95,95,-9,-38,85,79,94,86,-128};
                result = Arrays.equals(expectedDigest, md.digest());
                return result;
            }
        } catch (Exception e) {
            return result;
        }

        return result;
    }

}
