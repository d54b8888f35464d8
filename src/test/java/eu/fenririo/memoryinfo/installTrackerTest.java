/*
 * Sends install-referrer broadcasts through a Robolectric Activity and checks what installTracker
 * stores, URL-encoded and joined with &, and what clearData leaves behind.
 */
package eu.fenririo.memoryinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class installTrackerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Sends the store's broadcast through the app and waits for the receiver's worker thread. */
    private void deliver(Intent intent) throws InterruptedException {
        // Snapshotting the threads that exist now lets the loop below join only the pool threads
        // this broadcast started, each capped at five seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        activity.sendBroadcast(intent.setAction("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("pool-"))
                t.join(5000);
    }

    @Test
    public void referrerBroadcastIsStoredAndCleared() throws Exception {
        deliver(new Intent().putExtra("referrer", "utm_source=shop&utm_medium=banner ad"));
        // Both the key and the value are URL-encoded: = becomes %3D, & becomes %26 and a space
        // becomes +.
        assertEquals("referrer=utm_source%3Dshop%26utm_medium%3Dbanner+ad", installTracker.getData(activity));

        installTracker.clearData(activity);
        assertEquals("", installTracker.getData(activity));
    }

    @Test
    public void extrasAreJoinedAndNoExtrasStoreNothing() throws Exception {
        deliver(new Intent().putExtra("a", "1").putExtra("b", "x y"));
        assertEquals("a=1&b=x+y", installTracker.getData(activity));

        // An intent with no extras stores nothing, so it leaves the earlier data in place instead
        // of clearing it.
        deliver(new Intent());
        assertEquals("a=1&b=x+y", installTracker.getData(activity));
    }
}
