/*
 * Drives the app's Indoor screen through Robolectric as a user would. TestHost starts the app, the
 * helpers click views, pick navigation-drawer items and answer the latest dialog, and each step
 * idles the main looper so posted work finishes before the next check. Results are read from three
 * places: the series object held by ClockApplication, the events and eGroup tables opened through
 * DBHandler, and fitclock.json in the activity's files directory. The editor test runs InDoorSetup
 * from the intent that the drawer item started.
 */
package com.bravozo.InDoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.FitClock.TestHost;
import com.bravozo.extended_view.BaseView;
import com.bravozo.tools.SeriesTools;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndoorTest {
    MyActivity activity;
    /**
     * Captured by StartSeries after the pick, so a later replacement of ClockApplication's cSeries
     * is not seen here unless this field is reassigned too, as fullDay does.
     */
    SeriesAll series;

    static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Indoor tab, then the series picker (inStart) and its row. */
    void StartSeries(int row) throws Exception {
        activity = TestHost.Start();
        activity.findViewById(R.id.Indoor).performClick();
        // One tick runs the services the tab switch started and a second of main-looper time
        // before the picker is opened.
        TestHost.Tick(1);
        Click(R.id.inStart);
        // The row is a position in the picker dialog's ListView; the shadow fires that list's
        // item-click listener as a tap on the row would.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(row);
        Idle();
        series = ClockApplication.clockApplication.cSeries;
    }

    void Click(int id) {
        activity.findViewById(id).performClick();
        Idle();
    }

    void Press(int id) {
        activity.findViewById(id).performLongClick();
        Idle();
    }

    void Drawer(int id) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        Idle();
    }

    static void Answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Idle();
    }

    static long Query(String sql) {
        // A new DBHandler and readable database are opened on each call.
        SQLiteDatabase db = new DBHandler(ClockApplication.getContext()).getReadableDatabase();
        // Returns the first column of the first row, so the SQL must yield a row: longForQuery
        // throws when the result is empty, while the count(*) queries always return one.
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    @Test
    public void seriesRun() throws Exception {
        StartSeries(0);
        TestHost.Tick(2);
        assertTrue(SeriesTools.GetInstance().isActive);
        assertTrue(SeriesTools.GetInstance().currentExercise >= 1000);
        BaseView view = activity.findViewById(R.id.viewClock);
        // Cells are a third of the view's height, so height/6 is half a cell: on a 600 px view
        // this moves from the centre of cell 5 at y=300 down to y=400, while the next swipe goes
        // up a full cell from cell 4.
        TestHost.Swipe(view, 5, 0, view.getHeight() / 6f);      // next title: Squats, 20
        TestHost.Swipe(view, 4, 0, -view.getHeight() / 3f);     // count up
        Click(R.id.inSave);
        assertEquals(22, Query("select reps from events where SubEvent='Squats'"));
        Drawer(R.id.modIndoor);                                  // correction: back to Squats, count down
        TestHost.Swipe(view, 5, 0, -view.getHeight() / 6f);
        TestHost.Swipe(view, 4, 0, view.getHeight() / 6f);
        Click(R.id.inSave);
        assertEquals(21, Query("select reps from events where SubEvent='Squats'"));
        Drawer(R.id.modIndoor);
        Click(R.id.inPlus);                                      // copy the saved line
        Answer(AlertDialog.BUTTON_POSITIVE);
        Press(R.id.inPlus);                                      // one from the catalogue
        // Row 1, child 2 of the catalogue's table is the entry expected to be Bench press once it
        // is clicked.
        TableLayout all = ShadowDialog.getLatestDialog().findViewById(R.id.tlExercises);
        ((ViewGroup) all.getChildAt(1)).getChildAt(2).performClick();
        Idle();
        assertEquals("Bench press", series.RetSelected().get("Title"));
        assertEquals(8, series.getSize());
        Click(R.id.inMinus);                                     // delete the selected line
        Answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, series.getSize());
        Drawer(R.id.modIndoor);                                  // a move after it keeps it gone
        int from = series.Selected;
        String moved = series.RetSelected().get("Title");
        // A horizontal swipe of one cell width along the top row, to the right when the selected
        // line is past index 0 and to the left at index 0; either way the selection must change
        // and the size must stay 7.
        TestHost.Swipe(view, 2, from > 0 ? view.getWidth() / 3f : -view.getWidth() / 3f, 0);
        assertEquals(7, series.getSize());
        assertNotEquals(from, series.Selected);
        // Reading the file back shows the move was written: the stored Values of the first series
        // must hold the moved title at the new index.
        JSONArray stored = new JSONObject(new String(Files.readAllBytes(new File(activity.getFilesDir(),
                "fitclock.json").toPath()))).getJSONArray("Series").getJSONObject(0).getJSONArray("Values");
        assertEquals(moved, stored.getJSONObject(series.Selected).getString("Title"));
        Drawer(R.id.modIndoor);
        Press(R.id.inMinus);                                     // undo the last set
        Answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, Query("select count(*) from events"));
        assertEquals("0/7", series.DoneTotal());                 // its line, rebuilt by the adds, is free again
        Press(R.id.inMinus);                                     // delete the training
        Answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, Query("select count(*) from eGroup"));
        assertFalse(SeriesTools.GetInstance().isActive);
        assertEquals("", InDoorDraw.Series);
    }

    @Test
    public void refusedCorrectionSaveKeepsUndo() throws Exception {
        StartSeries(0);
        Click(R.id.inSave);                                      // Push-ups saved, Squats selected
        Drawer(R.id.modIndoor);
        Click(R.id.inSave);                                      // Squats has no row: refused
        Drawer(R.id.modIndoor);
        Press(R.id.inMinus);
        Answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No", series.RetDesired(0).get("isUsed"));
    }

    @Test
    public void fullDay() throws Exception {
        // Row 1 makes series index 1 the one in use, so Items(1) below reads the stored lines of
        // this same series.
        StartSeries(1);                                          // Strength: all five sets saved
        for (int i = 0; i < 5; i++) Click(R.id.inSave);
        Click(R.id.inMinus);                                     // no line is selected: nothing deleted
        Answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, series.getSize());
        Drawer(R.id.modIndoor);                                  // correction: a top swipe moves nothing,
        BaseView view = activity.findViewById(R.id.viewClock);   // a middle one reaches the last set
        TestHost.Swipe(view, 2, -view.getWidth() / 3f, 0);
        // The stored series still has its five lines after the top-row swipe.
        assertEquals(5, Items(1));
        TestHost.Swipe(view, 5, 0, -view.getHeight() / 6f);
        assertEquals("Leg raises", series.RetSelected().get("Title"));
        Drawer(R.id.modIndoor);
        // Assigning the fresh SeriesAll both to the app and to the field makes the following
        // checks read the new object.
        series = ClockApplication.clockApplication.cSeries = new SeriesAll();   // the app started again
        Click(R.id.inPlus);                                      // a copy of the last line
        Answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, series.getSize());
        Press(R.id.inMinus);                                     // an empty series has nothing to copy
        Answer(AlertDialog.BUTTON_NEUTRAL);
        // The "Empty" series, with no Values, is appended only to the in-memory root; row 2 of the
        // picker below is expected to be this entry.
        ClockApplication.clockApplication.rootJson.GetArrayFromRoot("Series").put(new JSONObject("{\"Name\":\"Empty\",\"Values\":[]}"));
        Click(R.id.inStart);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(2);
        Idle();
        Click(R.id.inPlus);
        Answer(AlertDialog.BUTTON_POSITIVE);
        // Copying the last line of a series that has none adds nothing, so the size stays 0.
        assertEquals(0, series.getSize());
    }

    static Button Child(InDoorSetup setup, int holder, int i) {
        return (Button) ((ViewGroup) setup.findViewById(holder)).getChildAt(i);
    }

    static int Items(int series) throws Exception {
        return ClockApplication.clockApplication.rootJson.GetArrayFromRoot("Series").getJSONObject(series).getJSONArray("Values").length();
    }

    /** Pixels in the editor's highlight colour, the selected row's, in a drawing of the view. */
    static int Highlighted(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int[] all = new int[v.getWidth() * v.getHeight()];
        bitmap.getPixels(all, 0, v.getWidth(), 0, 0, v.getWidth(), v.getHeight());
        int n = 0;
        // Counts a pixel only when red exceeds both green and blue by more than 64: pure red
        // (255,0,0) and orange (255,165,0, as 255 > 229) count, white (255,255,255) and grey do
        // not.
        for (int p : all) if (Color.red(p) > Color.green(p) + 64 && Color.red(p) > Color.blue(p) + 64) n++;
        return n;
    }

    /**
     * Used for save, delete and cancel alike; for delete and cancel the text is empty since only
     * the button matters.
     */
    static void Name(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eItTitle)).setText(text);
        dialog.findViewById(button).performClick();
        Idle();
    }

    @Test
    public void seriesEditor() throws Exception {
        activity = TestHost.Start();
        activity.findViewById(R.id.Indoor).performClick();
        TestHost.Tick(1);
        Drawer(R.id.setupIndoor);
        // The drawer item only records an activity start, so InDoorSetup is built by hand from
        // that intent; the controller is kept to pause and stop it before the file is read.
        ActivityController<InDoorSetup> controller = Robolectric.buildActivity(InDoorSetup.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        InDoorSetup setup = controller.get();
        // llHundred is the delete button of the setup screen; with no series there the
        // confirmation changes nothing.
        setup.findViewById(R.id.llHundred).performClick();      // Delete with no series: nothing to delete
        Answer(AlertDialog.BUTTON_POSITIVE);
        Child(setup, R.id.llSeriesHolder, 0).performClick();     // series: add, rename, delete
        Name("Mine", R.id.itSave);
        Child(setup, R.id.llSeriesHolder, 1).performLongClick();
        Name("Renamed", R.id.itSave);
        Child(setup, R.id.llSeriesHolder, 2).performLongClick();
        Name("", R.id.itDelete);
        Answer(AlertDialog.BUTTON_POSITIVE);
        Child(setup, R.id.llTypeHolder, 0).performClick();       // groups: add, rename, delete
        Name("Arms", R.id.itSave);
        Child(setup, R.id.llTypeHolder, 1).performLongClick();
        Name("Top", R.id.itSave);
        Child(setup, R.id.llTypeHolder, 2).performLongClick();
        Name("", R.id.itDelete);
        Answer(AlertDialog.BUTTON_POSITIVE);
        Child(setup, R.id.llTypeHolder, 1).performClick();       // exercises: rename, delete, add
        Child(setup, R.id.llExerHolder, 1).performLongClick();
        Name("Press-ups", R.id.itSave);
        Child(setup, R.id.llExerHolder, 2).performLongClick();
        Name("", R.id.itDelete);
        Child(setup, R.id.llTypeHolder, 3).performClick();
        Child(setup, R.id.llExerHolder, 0).performClick();
        // Reps 12, load 10, rep step 2 and load step 1.5 are typed into the new-exercise dialog
        // before Name saves it as Curls.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eItReps)).setText("12");
        ((EditText) dialog.findViewById(R.id.eItLoad)).setText("10");
        ((EditText) dialog.findViewById(R.id.eItRepStep)).setText("2");
        ((EditText) dialog.findViewById(R.id.eItLoadStep)).setText("1.5");
        Name("Curls", R.id.itSave);
        Child(setup, R.id.llSeriesHolder, 2).performClick();     // insert into Mine, then steps
        Child(setup, R.id.llExerHolder, 1).performClick();
        setup.findViewById(R.id.llHundred).performClick();      // deleted, Add has nothing to copy
        Answer(AlertDialog.BUTTON_POSITIVE);
        setup.findViewById(R.id.llOne).performClick();
        assertEquals(0, Items(1));
        Child(setup, R.id.llExerHolder, 1).performClick();
        // TestHost's long press holds the finger on cell 5 of the exercise button past the
        // long-press timeout; the item count checked after the cancel shows it inserted nothing.
        TestHost.LongPress(Child(setup, R.id.llExerHolder, 1), 5);   // a long press only opens the editor
        Name("", R.id.itCancel);
        assertEquals(1, Items(1));
        BaseView center = setup.findViewById(R.id.controlCenter);
        // Two upward half-cell swipes on controlCenter, one from cell 4 and one from cell 6,
        // change the selected line's values.
        TestHost.Swipe(center, 4, 0, -center.getHeight() / 6f);
        TestHost.Swipe(center, 6, 0, -center.getHeight() / 6f);
        for (int i = 0; i < 20; i++) setup.findViewById(R.id.llOne).performClick();
        // The count is not checked; only the drawing of Mine matters before the switch to Renamed.
        Highlighted(center);                                     // Mine drawn scrolled to its end
        Child(setup, R.id.llSeriesHolder, 1).performClick();
        assertTrue(Highlighted(center) > 0);                     // Renamed drawn from its top, its first row selected
        // Pausing and stopping the setup activity is expected to write fitclock.json, which is
        // only read after this.
        controller.pause().stop();
        JSONObject root = new JSONObject(new String(Files.readAllBytes(
                new File(setup.getFilesDir(), "fitclock.json").toPath())));
        JSONArray all = root.getJSONArray("Series");
        assertEquals("Renamed", all.getJSONObject(0).getString("Name"));
        // The stored defaults follow from the typed values: 16 = 12 + 2×2 and 13.0 = 10 + 2×1.5.
        assertEquals("{\"Title\":\"Curls\",\"defCount\":\"16\",\"defLoad\":\"13.0\"}",
                all.getJSONObject(1).getJSONArray("Values").get(0).toString());
        all = root.getJSONArray("Exercise");
        // Three groups remain after one was added and one deleted.
        assertEquals(3, all.length());
        assertEquals("Top", all.getJSONObject(0).getString("Name"));
        JSONArray top = all.getJSONObject(0).getJSONArray("Values");
        assertEquals(2, top.length());
        assertEquals("Press-ups", top.getJSONObject(0).getString("Title"));
    }

    @Test
    public void reloadDefaultTrainings() throws Exception {
        activity = TestHost.Start();
        activity.findViewById(R.id.Indoor).performClick();
        TestHost.Tick(1);
        // Series is emptied only in memory; the menu is rebuilt and idled before the toolbar's
        // item is looked up, so findItem finds it.
        ClockApplication.clockApplication.rootJson.root.put("Series", new JSONArray());
        activity.invalidateOptionsMenu();
        Idle();
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_Lo_Trainings));
        // GetFromArray gives the names of all series, compared through their toString form.
        assertEquals("[Full body, Strength]", ClockApplication.clockApplication.rootJson.GetFromArray("Series", "Name").toString());
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "fitclock.json").toPath())).contains("Strength"));
    }
}
