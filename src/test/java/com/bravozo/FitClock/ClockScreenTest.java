package com.bravozo.FitClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {
    @Test
    public void startShowsClockScreen() throws Exception {
        MyActivity activity = TestHost.Start();
        TestHost.Tick(2);
        assertEquals(ClockApplication.MIDDLE_CLOCK, ClockApplication.clockApplication.middleFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.setupClocks));
        assertNotNull(activity.findViewById(R.id.ioStart));
    }

    @Test
    public void tabsAndGesturesSwitchScreens() throws Exception {
        MyActivity activity = TestHost.Start();
        activity.findViewById(R.id.Indoor).performClick();
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_INDOOR, ClockApplication.clockApplication.middleFragment);
        activity.findViewById(R.id.Home).performClick();
        TestHost.Tick(1);
        TestHost.Tap(activity.findViewById(R.id.viewClock), 4);
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_OUTDOOR, ClockApplication.clockApplication.middleFragment);
        activity.findViewById(R.id.Home).performClick();
        TestHost.Tick(1);
        TestHost.Tap(activity.findViewById(R.id.viewClock), 6);
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_INDOOR, ClockApplication.clockApplication.middleFragment);
    }
}
