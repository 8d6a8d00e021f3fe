/*
 * Tests of the history reports. Row clicks a tab, asserts that llHistory holds exactly one row,
 * and returns that row as a BaseElement so its sType can be checked. historyRowOpensDayReport
 * records one indoor set and checks each tab's row and the day report that a long press opens.
 * outdoorSummaryWithoutSpeed seeds the outdoor store directly and checks the first lines of the
 * summary.
 */
package com.bravozo.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.FitClock.TestHost;
import com.bravozo.tools.BaseElement;
import com.bravozo.tools.RJOutDoor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    MyActivity activity;

    BaseElement Row(int tab) throws Exception {
        activity.findViewById(tab).performClick();
        TestHost.Tick(1);
        LinearLayout history = activity.findViewById(R.id.llHistory);
        assertEquals(1, history.getChildCount());
        return (BaseElement) history.getChildAt(0);
    }

    @Test
    public void historyRowOpensDayReport() throws Exception {
        activity = TestHost.Start();
        // Before any workout is done, the indoor row has type "unknown".
        assertEquals("unknown", Row(R.id.Indoor).sType);
        activity.findViewById(R.id.inStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking item 1 of the list dialog chooses the series that the save below records.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
        TestHost.Tick(1);
        activity.findViewById(R.id.inSave).performClick();
        activity.findViewById(R.id.inStart).performClick();
        assertEquals("Indoor", Row(R.id.Indoor).sType);
        assertEquals("unknown", Row(R.id.Outdoor).sType);
        // The home tab's single row for the day has type "Mixed".
        BaseElement day = Row(R.id.Home);
        assertEquals("Mixed", day.sType);
        // The long press starts an activity whose "Content" extra is JSON; its first Result must
        // start with "Strength", the indoor set just saved.
        TestHost.LongPress(day, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(new JSONObject(intent.getStringExtra("Content")).getJSONArray("Results")
                .getJSONObject(0).getString("Result").startsWith("Strength"));
        // ReportPage is built from that same intent and shows one history row.
        ReportPage page = Robolectric.buildActivity(ReportPage.class, intent).setup().get();
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.llHistory)).getChildCount());
    }

    @Test
    public void outdoorSummaryWithoutSpeed() throws Exception {
        TestHost.Start();
        RJOutDoor rj = ClockApplication.clockApplication.rjOutDoor;
        // With Speed set to 0, the store gets 2500 m and 1800000 ms, which is 30 minutes of
        // walking.
        rj.SetValue("Activities", "Walking", "Speed", 0.0);
        rj.AddMeters("Walking", 2500.0);
        rj.AddMilliSec("Walking", 1800000L);
        // Init rebuilds the report lists from the store, so the changes above are seen.
        Reports.Init();
        assertEquals("[Dist (%):\t\t\t 50 % , Intensity:\t\t\t 00 % , Total:\t\t\t 00 % ]", Reports.Outdoor.subList(0, 3).toString());
    }
}
