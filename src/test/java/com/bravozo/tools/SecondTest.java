/*
 * Registers a counting receiver for the clock's per-second broadcast, starts the services through
 * TestHost, and checks that Second keeps broadcasting over simulated ticks and stops once it is
 * removed and destroyed.
 */
package com.bravozo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.TestHost;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondTest {
    @Test
    public void broadcastsRedrawEverySecond() throws Exception {
        AtomicInteger redraws = new AtomicInteger();
        // Registering before RunServices means a broadcast sent at startup is also counted.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redraws.incrementAndGet();
            }
        }, new IntentFilter(ClockApplication.clockApplication.broadCastSecond));
        TestHost.RunServices();
        TestHost.Tick(4);
        // A range rather than exactly four allows for slack in when sends fall relative to ticks.
        assertTrue(redraws.get() >= 3 && redraws.get() <= 6);
        TestHost.services.remove(Second.class.getName()).destroy();
        // One settling tick allows for a broadcast still pending at destroy, so the baseline
        // measures only later sends.
        TestHost.Tick(1);
        int stopped = redraws.get();
        TestHost.Tick(2);
        assertEquals(stopped, redraws.get());
    }
}
