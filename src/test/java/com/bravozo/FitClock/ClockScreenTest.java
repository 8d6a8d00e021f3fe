/*
 * Robolectric tests that start the main activity through TestHost and drive it with a battery
 * broadcast, clicks, taps, swipes, long presses and a two-finger pinch. They then check which
 * middle screen ClockApplication reports, which views and menu items exist, what was saved to
 * fitclock_conf.json, and what the clock view draws. Pixels turns a view into comparable pixel
 * data, and Two builds the two-pointer events for the pinch.
 */
package com.bravozo.FitClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bravozo.Clocks.ClockSetupNew;
import com.bravozo.OutDoor.BaseButtonsOut;
import com.bravozo.Reports.Reports;
import com.bravozo.extended_view.BaseView;
import com.bravozo.tools.ConfJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {
    /**
     * The cast throws ClassCastException if detail_Fragment holds a fragment that is not a
     * BaseFragment.
     */
    static BaseFragment Shown(MyActivity activity) {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_Fragment);
    }

    /**
     * Returns the pixels row by row, so pixel (x, y) sits at index y * width + x. The view must
     * already be laid out with a nonzero size, because createBitmap rejects a zero width or
     * height.
     */
    static int[] Pixels(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        v.draw(new Canvas(bitmap)); // the clock sets its background while drawing
        int[] all = new int[v.getWidth() * v.getHeight()];
        bitmap.getPixels(all, 0, v.getWidth(), 0, 0, v.getWidth(), v.getHeight());
        return all;
    }

    /**
     * Builds one event with two pointers at a and b, both timed now. For ACTION_POINTER_DOWN or
     * ACTION_POINTER_UP, the caller ORs the changing pointer's index into the action.
     */
    static MotionEvent Two(int action, float[] a, float[] b) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Only the second pointer's id is set, which gives the two pointers distinct ids.
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = a[0]; pc[0].y = a[1]; pc[1].x = b[0]; pc[1].y = b[1];
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void startShowsClockScreen() throws Exception {
        MyActivity activity = TestHost.Start();
        // EXTRA_TEMPERATURE is in tenths of a degree, so 285 gives the "28.5 C" checked below, and
        // level 85 gives "85 %".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85).putExtra(BatteryManager.EXTRA_TEMPERATURE, 285));
        TestHost.Tick(1);
        BaseView clock = activity.findViewById(R.id.viewClock);
        Pixels(clock);
        // Drawing once and then clearing the flag means the next check sees only the redraw
        // requested during the following tick.
        shadowOf(clock).clearWasInvalidated();
        TestHost.Tick(1);
        assertTrue(shadowOf(clock).wasInvalidated());
        assertFalse(ShadowLog.getLogsForTag("Uff").toString().contains("BaseClock err"));
        assertEquals(ClockApplication.MIDDLE_CLOCK, ClockApplication.clockApplication.middleFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Indoor).getVisibility());
        assertEquals(5, Reports.Outdoor.size());
        assertEquals("85 %", ClockApplication.clockApplication.GetClockExtras("Analog", "TopLeftText"));
        assertEquals("28.5 C", ClockApplication.clockApplication.GetClockExtras("Analog", "BottomLeftText"));
        assertTrue(((ViewGroup) activity.findViewById(R.id.llHistory)).getChildCount() > 0);
        assertNotNull(activity.findViewById(R.id.ioStart));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.setupClocks));
    }

    @Test
    public void tabsButtonsGesturesAndBackSwitchScreens() throws Exception {
        MyActivity activity = TestHost.Start();
        activity.findViewById(R.id.Indoor).performClick();
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_INDOOR, ClockApplication.clockApplication.middleFragment);
        assertNotNull(activity.findViewById(R.id.inStart));
        activity.onBackPressed();
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_CLOCK, ClockApplication.clockApplication.middleFragment);
        // A tap on clock cell 4 must open the outdoor screen, with BaseButtonsOut as the bottom
        // panel.
        TestHost.Tap(activity.findViewById(R.id.viewClock), 4);
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_OUTDOOR, ClockApplication.clockApplication.middleFragment);
        assertTrue(((ViewGroup) activity.findViewById(R.id.bottom_Fragment)).getChildAt(0) instanceof BaseButtonsOut);
        // The toolbar menu is rebuilt before the lookup so that get_map can be found on the
        // outdoor screen.
        activity.invalidateOptionsMenu();
        TestHost.Tick(1);
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.get_map));
        activity.onBackPressed();
        TestHost.Tick(1);
        // From home, iiStart must lead to the indoor screen and ioStart to the outdoor screen.
        activity.findViewById(R.id.iiStart).performClick();
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_INDOOR, ClockApplication.clockApplication.middleFragment);
        activity.findViewById(R.id.Home).performClick();
        TestHost.Tick(1);
        activity.findViewById(R.id.ioStart).performClick();
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_OUTDOOR, ClockApplication.clockApplication.middleFragment);
        assertEquals("OutDoor", Shown(activity).type);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.setupOutdoor));
    }

    @Test
    public void clockSetupSavesConf() throws Exception {
        MyActivity activity = TestHost.Start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.setupClocks));
        TestHost.Tick(1);
        Fragment setup = activity.getSupportFragmentManager().findFragmentById(R.id.detail_Fragment);
        assertTrue(setup instanceof ClockSetupNew);
        ((ViewGroup) activity.findViewById(R.id.llClockHolder)).getChildAt(0).performClick();
        ViewGroup items = activity.findViewById(R.id.llItemsHolder);
        items.getChildAt(0).performClick(); // Hour
        View control = activity.findViewById(R.id.controlCenter);
        TestHost.Swipe(control, 4, 0, control.getHeight() / 4f); // red down
        TestHost.Tap(control, 9); // hand style
        items.getChildAt(6).performClick(); // Additional
        TestHost.Swipe(control, 4, 0, control.getHeight() / 4f); // its red down
        TestHost.Tap(control, 1); // top left text
        TestHost.Tap(control, 7); // Back
        TestHost.Tick(1);
        assertEquals(ClockApplication.MIDDLE_CLOCK, ClockApplication.clockApplication.middleFragment);
        // Reads the settings through a new ConfJson on the same file name rather than through the
        // setup screen's objects.
        ConfJson saved = new ConfJson("fitclock_conf.json");
        // The downward swipe must have pulled Hour's red byte below 0xFF and Additional's red byte
        // below 0x88.
        assertTrue((saved.GetValue("Analog", "Hour", 0) & 0xFF0000) < 0xFF0000);
        assertEquals(1, saved.GetValue("Analog", "HourType", 0));
        assertEquals(3, saved.GetValue("Analog", "TopLeftText", 0));
        assertTrue((saved.GetValue("Analog", "AdditionalColor", 0) & 0xFF0000) < 0x880000);
        int green = 0; // the corner texts, drawn in the Additional colour (light green)
        for (int p : Pixels(activity.findViewById(R.id.viewClock)))
            if (Color.green(p) > Color.red(p) + 48 && Color.green(p) > Color.blue(p) + 48) green++;
        assertTrue(green > 0);
    }

    @Test
    public void longPressSwitchesHandsAndMenuShowsGestures() throws Exception {
        MyActivity activity = TestHost.Start();
        View clock = activity.findViewById(R.id.viewClock);
        TestHost.LongPress(clock, 5);
        // One long press on cell 5 switches the hands, leaving HourType at 1.
        assertEquals(1, new ConfJson("fitclock_conf.json").GetValue("Analog", "HourType", 0));
        TestHost.Touch(clock, MotionEvent.ACTION_DOWN, TestHost.Cell(clock, 5)); // a pinch held past the long-press time
        // ORing index 1 into ACTION_POINTER_DOWN marks the second finger, at cell 9, as the one
        // going down.
        clock.dispatchTouchEvent(Two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), TestHost.Cell(clock, 5), TestHost.Cell(clock, 9)));
        TestHost.Idle(ViewConfiguration.getLongPressTimeout() + 200);
        // HourType still being 1 after the hold shows that the second finger kept a long press
        // from firing.
        assertEquals(1, new ConfJson("fitclock_conf.json").GetValue("Analog", "HourType", 0));
        clock.dispatchTouchEvent(Two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), TestHost.Cell(clock, 5), TestHost.Cell(clock, 9)));
        TestHost.Touch(clock, MotionEvent.ACTION_UP, TestHost.Cell(clock, 5));
        TestHost.Tick(6);
        int[] plain = Pixels(clock);
        activity.invalidateOptionsMenu();
        TestHost.Idle(10);
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.mn_actions));
        TestHost.Idle(10);
        int[] grid = Pixels(clock);
        // row is the index of the first pixel of the row at a third of the height, and the integer
        // division comes first. For a 480 by 800 view, that is 266 * 480 = 127680.
        int changed = 0, row = clock.getHeight() / 3 * clock.getWidth();
        for (int i = row; i < row + clock.getWidth(); i++) if (grid[i] != plain[i]) changed++;
        // More than three quarters of that row must differ from the plain frame, for example more
        // than 360 pixels at width 480.
        assertTrue(changed > clock.getWidth() * 3 / 4);
    }
}
