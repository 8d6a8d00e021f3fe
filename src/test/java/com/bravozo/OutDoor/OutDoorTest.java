/*
 * Robolectric tests that drive the outdoor screen through its views and through simulated GPS
 * fixes, then check the database rows, the outdoor JSON store, the GPX file and the setup list
 * that result. OutdoorScreen starts the host activity, caches the application and its GPS device
 * in fields, and opens the outdoor tab. Walk feeds a sequence of Fix calls; each Fix pushes a
 * location through the shadow LocationManager and idles the main looper so the app's listener sees
 * it at once. Line fills and confirms the latest line dialog, and Button finds a setup entry by
 * its label.
 */
package com.bravozo.OutDoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bravozo.Devices.GpsNew;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.FitClock.TestHost;
import com.bravozo.tools.RJOutDoor;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutDoorTest {
    /**
     * Set only by OutdoorScreen; a test that starts the host another way leaves both fields null.
     */
    ClockApplication app;
    GpsNew gps;

    MyActivity OutdoorScreen() throws Exception {
        MyActivity activity = TestHost.Start();
        app = ClockApplication.clockApplication;
        gps = app.gpsDevice;
        activity.findViewById(R.id.Outdoor).performClick();
        TestHost.Tick(1);
        return activity;
    }

    /** One precise fix, metres north of the start; a moving one comes 300 ms later, at 5 m/s. */
    void Fix(double north) throws Exception {
        // The sleep keeps a moving fix's timestamp at least 300 ms after the previous one, which
        // matches its 5 m/s speed; fixes in place come with no delay.
        if (north > 0) Thread.sleep(300);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is taken as 111000 m, so north = 100 gives a latitude of 42 +
        // 0.000900900… and each 100 m step moves the fix about 0.0009°.
        l.setLatitude(42 + north / 111000);
        l.setLongitude(23);
        l.setAltitude(500);
        // An accuracy of 3 m keeps every fix precise.
        l.setAccuracy(3);
        l.setSpeed(north > 0 ? 5 : 0);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling the main looper delivers the simulated location to listeners on the main thread
        // before Fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fixes from..to-1 of a walk: ten in place end the start-up wait, then each goes 100 m on. */
    void Walk(int from, int to) throws Exception {
        // Walk(0, 18) sends fixes 0..9 at north 0 and then 100, 200, … up to 800 m for i = 17, so
        // the session covers 800 m. Walk(12, 14) continues at 300 m.
        for (int i = from; i < to; i++) Fix(i < 10 ? 0 : (i - 9) * 100);
    }

    @Test
    public void gpsSessionIsSavedAndShownInHistory() throws Exception {
        MyActivity activity = OutdoorScreen();
        View screen = activity.findViewById(R.id.viewClock);
        activity.findViewById(R.id.outStart).performClick();
        assertTrue(gps.isActive);
        Walk(0, 18);
        // After the 800 m walk the play status is 1, the distance is above 0.5 and the altitude is
        // the 500 m of every fix.
        assertEquals(1, gps.playStatus.GetPlayStatus());
        assertTrue(Double.parseDouble(gps.GetDistance()) > 0.5);
        assertNotEquals("00:00:00", gps.GetActiveUptimeSec());
        assertEquals("500.0", gps.GetAltitude());
        // A long click on start moves the play status to 3, and the double tap that follows ends
        // the session, leaving the GPS inactive.
        activity.findViewById(R.id.outStart).performLongClick();
        assertEquals(3, gps.playStatus.GetPlayStatus());
        TestHost.DoubleTap(screen, 1);
        TestHost.Tick(1);
        assertFalse(gps.isActive);

        // Exactly one Walking event row and one Outdoor group row must exist once the session
        // closes.
        SQLiteDatabase db = new DBHandler(app).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "events", "Event='Outdoor' and SubEvent='Walking'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "eGroup", "Event='Outdoor'"));
        // The store is read again from its file, so these checks see what was written to disk, not
        // the in-memory object.
        RJOutDoor saved = new RJOutDoor("FitClockOutdoor.json");
        assertTrue(saved.GetValue("Data", "Walking", "todayMeters", 0.0) > 500);
        assertTrue(saved.GetValue("Data", "GPS", "totalMeters", 0.0) > 500);
        JSONArray history = app.reportOutdoor.history;
        assertTrue(history.getJSONObject(0).getString("Result").startsWith("Walking"));
        // A double tap with 2 switches the history type to 1 and replaces the history array with a
        // new object.
        TestHost.DoubleTap(screen, 2);
        assertEquals(1, app.confJson.GetValue("GPS", "HistType", 0));
        assertNotSame(history, app.reportOutdoor.history);

        // With AutoOff set to 0 and the GPS setup reloaded, a start click leaves the GPS inactive.
        app.rjOutDoor.SetValue("GPS", "AutoOff", 0);
        gps.LoadGpsSetup();
        activity.findViewById(R.id.outStart).performClick();
        TestHost.Tick(1);
        assertFalse(gps.isActive);
    }

    /** Types a line into the LineDialog just shown and presses one of its buttons. */
    static void Line(String text, int button) {
        // The idle creates the dialog that the previous click asked for, so getLatestDialog
        // returns it and not an older one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.eLine)).setText(text);
        d.findViewById(button).performClick();
    }

    @Test
    public void trackAndWayPointsGoToGpxFile() throws Exception {
        MyActivity activity = OutdoorScreen();
        activity.findViewById(R.id.outStart).performClick();
        Walk(0, 12);
        // A long click on the track button asks for a file name; "morning" becomes the GPX file
        // checked below.
        activity.findViewById(R.id.outTrack).performLongClick();
        Line("morning", R.id.itSave);
        activity.findViewById(R.id.outTrack).performClick();
        activity.findViewById(R.id.outPoint).performClick();
        // These fixes continue the walk at 300 and 400 m, then 500 and 600 m after the named
        // waypoint.
        Walk(12, 14);
        activity.findViewById(R.id.outPoint).performLongClick();
        Line("Spring", R.id.itSave);
        Walk(14, 16);
        activity.findViewById(R.id.outStart).performClick();

        File gpx = new File(Environment.getExternalStorageDirectory(), "FitClock/morning.gpx");
        String xml = new String(Files.readAllBytes(gpx.toPath()));
        assertTrue(xml.contains("version=\"1.1\"") && xml.contains("<trkpt") && xml.contains("<name>Spring</name>"));
        // Splitting on "<wpt" gives 5 pieces, so the file holds exactly four waypoint elements.
        assertEquals(5, xml.split("<wpt").length);
        activity.findViewById(R.id.outTrack).performLongClick();     // the name is taken now
        Line("morning", R.id.itSave);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot make file named: morning"));
    }

    /**
     * Casts every child of childHolder to Button and returns the first whose label matches
     * exactly. A missing label returns null, so the caller's click throws and fails the test.
     */
    View Button(OutDoorSetup setup, String text) {
        for (int i = 0; i < setup.childHolder.getChildCount(); i++)
            if (((Button) setup.childHolder.getChildAt(i)).getText().toString().equals(text))
                return setup.childHolder.getChildAt(i);
        return null;
    }

    @Test
    public void activitiesArePickedAndEdited() throws Exception {
        MyActivity activity = OutdoorScreen();
        // The long press opens a list dialog; item 1 selects Running.
        TestHost.LongPress(activity.findViewById(R.id.viewClock), 2);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, 1, 1);
        assertEquals("Running", gps.activityName);

        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.setupOutdoor));
        // The setup activity is built from the intent that the navigation item started, so it
        // receives the same extras as in the app.
        ActivityController<OutDoorSetup> controller = Robolectric.buildActivity(OutDoorSetup.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        OutDoorSetup setup = controller.get();
        // "N E W" adds Hiking, the long click renames Hiking to Trail, and an empty line with
        // delete removes Cycling.
        Button(setup, "N E W").performClick();
        Line("Hiking", R.id.itSave);
        Button(setup, "Hiking").performLongClick();
        Line("Trail", R.id.itSave);
        Button(setup, "Cycling").performLongClick();
        Line("", R.id.itDelete);
        Button(setup, "Trail").performClick();
        TestHost.Swipe(setup.controlCenter, 9, 0, -setup.controlCenter.getHeight() / 2f);
        Button(setup, "General").performClick();
        TestHost.Swipe(setup.controlCenter, 9, 0, -setup.controlCenter.getHeight() / 2f);
        // The checks below read the file only after the setup activity has been torn down.
        controller.pause().stop().destroy();

        RJOutDoor saved = new RJOutDoor("FitClockOutdoor.json");
        assertEquals(1, saved.GetValue("Staff", "Activity", "selected", 0));
        // The list keeps its order: Hiking is replaced in place by Trail, and Cycling is gone.
        assertEquals("[Walking, Running, Trail]", saved.AllItems("Activities").toString());
        assertEquals(1, saved.GetValue("Activities", "Trail", "Step", 0));
        assertTrue(saved.GetValue("GPS", "MinAcc", 0) > 10);
    }

    @Test
    public void lastActivityIsDeletedAndOutdoorStillOpens() throws Exception {
        // The host is started without opening the outdoor tab, so the app and gps fields stay
        // unset in this test.
        MyActivity activity = TestHost.Start();
        ActivityController<OutDoorSetup> controller = Robolectric.buildActivity(OutDoorSetup.class).setup();
        OutDoorSetup setup = controller.get();
        for (String name : new String[]{"Walking", "Running", "Cycling"}) {
            Button(setup, name).performLongClick();
            Line("", R.id.itDelete);
        }
        // After all three named activities are deleted, two children remain in the list.
        assertEquals(2, setup.childHolder.getChildCount());
        controller.pause().stop().destroy();
        // A freshly built setup shows the same two children, so the deletions were stored. Opening
        // the outdoor tab afterwards must not throw.
        assertEquals(2, Robolectric.buildActivity(OutDoorSetup.class).setup().get().childHolder.getChildCount());
        activity.findViewById(R.id.Outdoor).performClick();
        TestHost.Tick(1);
    }
}
