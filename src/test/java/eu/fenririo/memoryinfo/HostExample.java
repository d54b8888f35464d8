/*
 * Drives the plug-in's static entry points from a Robolectric-built Activity and prints what they
 * return, as a manual run without assertions. When the referrer system property is set, it first
 * broadcasts an install-referrer intent and waits until the receiver has stored data. Then it
 * prints the memory figures, the four time values, the CS result and the stored data, and finally
 * clears that data and prints it again.
 */
package eu.fenririo.memoryinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game engine's part: calls the plug-in's statics with the running Activity, as the
 * engine's Android player does. Run it with: mvn -q test -Dtest=HostExample [-Dreferrer=...]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String referrer = System.getProperty("referrer");
        if (referrer != null) {
            activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
            // The broadcast is only dispatched once the paused main looper is drained, so without
            // this idle the receiver would never run and the polling loop below would spend its
            // whole five seconds (50 waits of 100 ms) on an empty result.
            shadowOf(Looper.getMainLooper()).idle();
            // The receiver stores the referrer on its own worker thread.
            for (int i = 0; i < 50 && installTracker.getData(activity).isEmpty(); i++)
                Thread.sleep(100);
        }

        Info.InstallGoogleExceptionHandler();
        // GetInfo fills a MemoryInfo from the Activity's ActivityManager, which under Robolectric
        // reports the shadow's figures rather than real device memory.
        ActivityManager.MemoryInfo mi = Info.GetInfo(activity);
        System.out.println("availMem=" + mi.availMem + " totalMem=" + mi.totalMem
                + " threshold=" + mi.threshold + " lowMemory=" + mi.lowMemory);
        System.out.println("GetBootTime=" + Info.GetBootTime());
        System.out.println("GetCurrentTime=" + Info.GetCurrentTime());
        System.out.println("GetUptime=" + Info.GetUptime());
        System.out.println("GetDiffTime=" + Info.GetDiffTime());
        System.out.println("CS=" + Info.CS(activity));
        System.out.println("getData=" + installTracker.getData(activity));
        // Printing getData again right after clearData shows that the stored referrer is removed,
        // not just left unread.
        installTracker.clearData(activity);
        System.out.println("after clearData, getData=" + installTracker.getData(activity));
    }
}
