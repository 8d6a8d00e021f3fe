/*
 * Runs a ticker thread inside a started service that broadcasts an intent at each whole-second
 * boundary of the wall clock. The thread records each tick time in scNow, and CheckThread uses it
 * to start a ticker or to replace one that has stalled. onDestroy only flags the thread to stop.
 */
package com.bravozo.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;

public class Second extends Service {

    SecThread secTick=null;

    void CheckThread()
    {
        if(secTick==null)
        {
            secTick=new SecThread();
            secTick.start();
            return;
        }
        // restart the ticker if it has not ticked for more than two seconds
        if(scNow+2000<System.currentTimeMillis())
        {
            // The old thread is not interrupted; it exits after its current sleep, when it next
            // reads the flag.
            secTick.shouldWork=false;
            secTick=new SecThread();
            secTick.start();
        }
    }

    void StopSecTick()
    {
        if(secTick!=null)
            secTick.shouldWork=false;
    }

    class SecThread extends Thread {
        /**
         * Volatile so that a stop request written from the service's thread is seen by the ticker
         * thread.
         */
        volatile boolean shouldWork=true;

        public void run()
        {
            long to;
            while(shouldWork) {
                // Computed before broadcasting, so the sleep still ends at the next second
                // boundary measured from the start of the tick.
                to = GetNext();
                GenerateEvent();
                try {
                    sleep(to);
                } catch (InterruptedException e) {
                    Log.e("ST",e.toString());
                    break;
                }
            }
        }
    }

    long scNow;
    // milliseconds until the start of the next full second
    private long GetNext()
    {

        scNow= System.currentTimeMillis();
        // Example: at 12300 ms the remainder is 300, so the thread sleeps 700 ms.
        return 1000-scNow%1000;
    }


    public static final long wholeDay=DateUtils.DAY_IN_MILLIS;

    public static boolean IsToday(long tm)
    {
        long today= System.currentTimeMillis();
        // True when tm is less than one day before now, or later than now; a time 25 hours ago
        // returns false.
        return (tm+wholeDay)>today;
    }

    void GenerateEvent(){

        try {
            ClockApplication.clockApplication.getClass(); // throws while the application is not set
            // Any failure here is only logged, so the ticker keeps running.
            Intent intent = new Intent(ClockApplication.clockApplication.broadCastSecond);
            sendBroadcast(intent);
        }catch (Exception e) {Log.e("Err1",e.toString());}
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CheckThread();
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        scNow=0;
        CheckThread();
    }

    @Override
    public void onDestroy() {
        StopSecTick();
        super.onDestroy();
    }
}
