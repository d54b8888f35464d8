/*
 * Checks Info's statics against Robolectric fakes: memory figures set on the shadow
 * ActivityManager, the default uncaught-exception filter, the clock values, hex encoding and the
 * signing check. Each test builds its own Activity, and the exception test restores the global
 * handler it replaces.
 */
package eu.fenririo.memoryinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Puts fixed figures on the shadow ActivityManager, so the next GetInfo call reports exactly
     * these values.
     */
    private void reportMemory(long avail, boolean low) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = avail;
        mi.totalMem = 4000;
        mi.threshold = 100;
        mi.lowMemory = low;
        shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    @Test
    public void getInfoReturnsTheDeviceFiguresAndRefillsTheSameObject() {
        reportMemory(1500, false);
        ActivityManager.MemoryInfo first = Info.GetInfo(activity);
        assertEquals(1500, first.availMem);
        assertEquals(4000, first.totalMem);
        assertEquals(100, first.threshold);
        assertFalse(first.lowMemory);

        reportMemory(50, true);
        // assertSame shows that GetInfo refills one shared MemoryInfo object, so the earlier
        // reference now reads 50 and low memory.
        assertSame(first, Info.GetInfo(activity));
        assertEquals(50, first.availMem);
        assertTrue(first.lowMemory);
    }

    /**
     * Builds an exception whose message and top stack frame name the GMS
     * BasePendingResult.setResult failure that the filter matches.
     */
    private static Throwable gmsFailure() {
        IllegalStateException e = new IllegalStateException("Results have already been set");
        e.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("com.google.android.gms.common.api.internal.BasePendingResult", "setResult", null, 1)});
        return e;
    }

    /**
     * The throw has to happen on a separate thread so that it reaches the default handler, and
     * join makes sure that handler has run before the caller asserts. The cast holds only because
     * callers pass RuntimeExceptions.
     */
    private static void throwOnBackgroundThread(Throwable e) throws InterruptedException {
        Thread t = new Thread(() -> { throw (RuntimeException) e; });
        t.start();
        t.join();
    }

    @Test
    public void exceptionFilterDropsOnlyTheGmsFailureOffThreadOne() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // This recorder is installed before InstallGoogleExceptionHandler, so whatever the filter
        // passes on ends up in passedOn.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            Info.InstallGoogleExceptionHandler();
            throwOnBackgroundThread(gmsFailure());
            assertTrue(passedOn.isEmpty());

            // The same message without the GMS frame is not dropped.
            RuntimeException other = new IllegalStateException("Results have already been set");
            throwOnBackgroundThread(other);
            Throwable onThreadOne = gmsFailure();
            // Only getId is overridden, to 1, so the GMS failure is handed straight to the handler
            // as if it came from thread one, and there it is passed on.
            Thread threadOne = new Thread() {
                @Override public long getId() { return 1; }
            };
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(threadOne, onThreadOne);
            assertEquals(List.of(other, onThreadOne), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void timesAreConsistent() {
        // Robolectric's SystemClock.sleep advances the fake clock by 600000 ms, which is why
        // uptime, counted here in seconds, is at least 600.
        SystemClock.sleep(600_000);
        long boot = Info.GetBootTime();
        long now = Info.GetCurrentTime();
        long up = Info.GetUptime();
        assertTrue(boot >= 1500000000L && boot <= now);
        assertTrue(up >= 600);
        // now minus boot minus uptime should equal GetDiffTime, and the tolerance of 1 absorbs
        // second rounding between the separate calls.
        assertEquals(now - boot - up, Info.GetDiffTime(), 1);
    }

    @Test
    public void bytesToHexPrintsUnsignedBytes() {
        // Bytes print unsigned and two digits wide: 0 gives 00, -1 gives FF (255) and 26 gives 1A.
        assertEquals("00FF1A", Info.bytesToHex(new byte[] {0, -1, 26}));
    }

    @Test
    public void signingCheckRefusesThisBuildAndAnotherCertificate() {
        // The Robolectric package's own signature does not pass, and neither does a replacement
        // three-byte certificate.
        assertFalse(Info.CS(activity));

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        assertFalse(Info.CS(activity));
    }
}
