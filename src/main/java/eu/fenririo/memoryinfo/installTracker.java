/*
 * Receives a broadcast, joins every extra into a URL-encoded key=value string separated by "&",
 * and stores it under "data" in the private "ref" preferences. getData reads that string back, or
 * "" when none is stored, and clearData removes it. Building and writing the string run on a
 * one-off single-thread executor, so a getData call right after a broadcast may still see the
 * earlier value.
 */
package eu.fenririo.memoryinfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class installTracker extends BroadcastReceiver {
    private static final String TAG = "installTracker";
    public  static String getData(Activity currentActivity) {
        Log.i(TAG, "getData called");
        SharedPreferences prefs  = currentActivity.getSharedPreferences("ref", Context.MODE_PRIVATE);
        String ret = prefs.getString("data", "");

        Log.i(TAG, "returning "+ret);

        return ret;
    }
    public  static void clearData(Activity currentActivity) {
        Log.i(TAG, "clearData called");
        SharedPreferences prefs  = currentActivity.getSharedPreferences("ref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove("data");
        ed.commit();

    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "on Receive called");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // If the intent has no extras, the loop throws, the outer catch logs it and the
                // stored value stays unchanged.
                try{
                    String data="";
                    for (String key : intent.getExtras().keySet())
                    {
                        // A key that fails is logged and skipped, so the remaining extras are
                        // still stored.
                        try{
                            String val = String.valueOf(intent.getExtras().get(key));
                            // For example, extras a=1 and b="x y" become a=1&b=x+y.
                            if(data!="")
                                data+="&";

                            data+=URLEncoder.encode(key, "UTF-8")+"="+URLEncoder.encode(val, "UTF-8");

                            Log.i(TAG, key + " => " + val);
                        }catch (Exception e){
                            Log.e(TAG, "caught exception in on key retrieval ",  e);
                        }
                    }

                    SharedPreferences prefs  = context.getSharedPreferences("ref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("data",data);
                    ed.commit();
                }catch (Exception e){
                    Log.e(TAG, "caught exception in key loop ",  e);
                }

            }
        });
        // shutdown lets the queued task finish and then lets the executor's thread end.
        executorService.shutdown();
    }
}
