/*
 * Tests of the metronome through its panel in MyActivity, through MetronomeSetup and through
 * MetronomeEasy. They check view texts, the sounds that ShadowSoundPool records, and the contents
 * of metroJson and of Metronomes.json reloaded from disk. Menu selects a drawer item of the setup,
 * Line fills and confirms the latest line dialog, and Yes presses the positive button and lets
 * services run.
 */
package com.bravozo.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.FitClock.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {
    @Test
    public void panelPicksStartsPlaysAndStops() throws Exception {
        MyActivity activity = TestHost.Start();
        ClockApplication app = ClockApplication.clockApplication;
        // The system's part: the SoundPool reports its samples loaded.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(MySounds.GetInstance(), "soundPool"));
        pool.notifyResourceLoaded(R.raw.tick, true);
        // Clearing earlier plays means the checks below see only sounds played after this point.
        pool.clearPlayed();

        activity.findViewById(R.id.swMetronome).performClick();
        TestHost.Tick(1);
        assertTrue(app.bMetroShow);
        // The panel opens showing "Pace 120".
        assertEquals("Pace 120", ((TextView) activity.findViewById(R.id.tvMetronome)).getText().toString());

        activity.findViewById(R.id.detailFrag).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        TestHost.RunServices();
        assertEquals("Intervals", ((TextView) activity.findViewById(R.id.tvMetronome)).getText().toString());

        // The click starts it; within three ticks both the tick and tock samples are played and
        // the position moves past 0.
        activity.findViewById(R.id.detailFrag).performClick();
        TestHost.Tick(3);
        assertTrue(pool.wasResourcePlayed(R.raw.tick) && pool.wasResourcePlayed(R.raw.tock));
        assertEquals("Stop", ((TextView) activity.findViewById(R.id.startMetronome)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.showMetronome)).getText().toString().startsWith("Intervals 1 : 3"));
        assertTrue(((TextView) activity.findViewById(R.id.showItem)).getText().toString().startsWith("Work Beat"));
        assertTrue(Metronome.GetMetronomePos() > 0);

        // After the long click and one tick, a further tick plays no sound.
        activity.findViewById(R.id.swMetronome).performLongClick();
        TestHost.Tick(1);
        pool.clearPlayed();
        TestHost.Tick(1);
        assertFalse(pool.wasResourcePlayed(R.raw.tick) || pool.wasResourcePlayed(R.raw.tock));

        // The next click stops the metronome, and the button text returns to "Start".
        activity.findViewById(R.id.detailFrag).performClick();
        TestHost.Tick(2);
        assertFalse(Metronome.isMetronomeRunning);
        assertEquals("Start", ((TextView) activity.findViewById(R.id.startMetronome)).getText().toString());

        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.swMetronome));
        TestHost.RunServices();
        assertFalse(app.bMetroShow);
    }

    void Menu(MetronomeSetup setup, int id) {
        setup.onNavigationItemSelected(setup.navigationView.getMenu().findItem(id));
    }

    void Line(String text, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.eLine)).setText(text);
        d.findViewById(button).performClick();
    }

    void Yes() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.RunServices();
    }

    @Test
    public void setupEditsMembersItemsAndValues() throws Exception {
        MyActivity activity = TestHost.Start();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.setupMetronome));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MetronomeSetup setup = Robolectric.buildActivity(MetronomeSetup.class, intent).setup().get();
        MetronomeJson json = ClockApplication.clockApplication.metroJson;

        Menu(setup, R.id.swAddMetronome);
        // A new metronome named Run gets Play "Repeat" after the swipe.
        Line("Run", R.id.itSave);
        TestHost.Swipe(setup.vbCenter, 9, 0, -20);
        assertEquals("Repeat", json.GetMetronome("Run").optString("Play"));

        Menu(setup, R.id.swAddItem);
        Line("Go", R.id.itSave);
        // Five swipes with 7 and one with 9 set the new item Go's Data to "1.25".
        for (int i = 0; i < 5; i++) TestHost.Swipe(setup.vbCenter, 7, 0, 20);
        TestHost.Swipe(setup.vbCenter, 9, 0, -20);
        assertEquals("1.25", json.GetMetronome("Run").optJSONArray("Items").optJSONObject(0).optString("Data"));

        // Run is renamed Jog and its only item is deleted; the file on disk shows Jog with no
        // items, and Run is gone from memory.
        Menu(setup, R.id.swEditMetronome);
        Line("Jog", R.id.itSave);
        Menu(setup, R.id.swEditItem);
        Line("", R.id.itDelete);
        assertEquals(0, new MetronomeJson("Metronomes.json").GetMetronome("Jog").optJSONArray("Items").length());
        assertEquals(null, json.GetMetronome("Run"));
        TestHost.Swipe(setup.vbCenter, 9, 0, -20);
        assertEquals("0", json.GetMetronome("Jog").optString("EndSound"));
        // Three more deletions of the current metronome leave no metronomes at all.
        for (int i = 0; i < 3; i++) {
            Menu(setup, R.id.swEditMetronome);
            Line("", R.id.itDelete);
        }
        assertTrue(json.GetAllMetronomes().isEmpty());

        // Clicking llFragments switches the setup to fragments; adding one and confirming gives
        // Beat 5 entries.
        setup.findViewById(R.id.llFragments).performClick();
        Menu(setup, R.id.swAddItem);
        Yes();
        assertEquals(5, json.GetFragment("Beat").length());
        Menu(setup, R.id.swEditItem);
        // The neutral button of the edit dialog is pressed; after the swipe, Beat's first entry
        // has Type "Sound".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.RunServices();
        TestHost.Swipe(setup.vbCenter, 9, 0, -20);
        assertEquals("Sound", json.GetFragment("Beat").optJSONObject(0).optString("Type"));
        for (int i = 0; i < 7; i++) TestHost.Swipe(setup.vbCenter, 7, 0, 20);
        Menu(setup, R.id.swEditFragment);
        Line("", R.id.itDelete);
        // Deleting the current fragment removes Beat from the file, and the swipe then moves on to
        // Signal.
        assertEquals(null, new MetronomeJson("Metronomes.json").GetFragment("Beat"));
        TestHost.Swipe(setup.vbCenter, 9, 0, -20);
        assertEquals("0", json.GetFragment("Signal").optJSONObject(2).optString("Data"));
        Menu(setup, R.id.swEditFragment);
        Line("", R.id.itDelete);
        assertEquals(null, json.GetFragment("Signal"));

        // Restoring the defaults and confirming brings back Beat with 4 entries and drops Jog.
        Menu(setup, R.id.swDefault);
        Yes();
        MetronomeJson saved = new MetronomeJson("Metronomes.json");
        assertEquals(4, saved.GetFragment("Beat").length());
        assertEquals(null, saved.GetMetronome("Jog"));
    }

    @Test
    public void playerPassesFragmentsDeletedInSetup() throws Exception {
        MyActivity activity = TestHost.Start();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.setupMetronome));
        MetronomeSetup setup = Robolectric.buildActivity(MetronomeSetup.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Menu(setup, R.id.swAddMetronome);
        Line("Run", R.id.itSave);
        Menu(setup, R.id.swAddItem);
        Line("Go", R.id.itSave);
        // The swipes turn item Go into a Line item that names the Beat fragment, which is deleted
        // right after.
        for (int i = 0; i < 3; i++) TestHost.Swipe(setup.vbCenter, 7, 0, 20);
        TestHost.Swipe(setup.vbCenter, 9, 0, 20);
        JSONObject go = ClockApplication.clockApplication.metroJson.GetMetronome("Run").optJSONArray("Items").optJSONObject(0);
        assertEquals("Line Beat", go.optString("Type") + " " + go.optString("Name"));
        setup.findViewById(R.id.llFragments).performClick();
        Menu(setup, R.id.swEditFragment);
        Line("", R.id.itDelete);

        // Intervals plays Beat as its Work fragment, Run as the end of its one-second line.
        ClockApplication.clockApplication.SendToMetronome("Start", "Intervals", -1);
        ClockApplication.clockApplication.SendToMetronome("Start", "Run", -1);
        TestHost.RunServices();
        TestHost.Tick(2);
        // Two ticks after both starts, the metronome is no longer running, even though the Beat
        // fragment it refers to is gone.
        assertFalse(Metronome.isMetronomeRunning);
    }

    @Test
    public void easyExpandsStepsAndSavesOnLeaving() throws Exception {
        MyActivity activity = TestHost.Start();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.easyMetronome));
        ActivityController<MetronomeEasy> easy = Robolectric.buildActivity(MetronomeEasy.class, shadowOf(activity).getNextStartedActivity()).setup();
        TestHost.RunServices();
        // The second child of llMetronomes is the card that is edited; tapping its first child
        // shows its second.
        ViewGroup card = (ViewGroup) ((ViewGroup) easy.get().findViewById(R.id.llMetronomes)).getChildAt(1);
        TestHost.Tap(card.getChildAt(0), 5);
        TestHost.RunServices();
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
        TestHost.Tap(card.getChildAt(0), 6);
        TestHost.Tap(card.getChildAt(1), 6);
        TestHost.Tap(card.getChildAt(2), 4);
        // The checks below read Metronomes.json only after the easy editor has been torn down;
        // Intervals must hold Data "4" and item values "31" and "19.0".
        easy.pause().stop().destroy();

        JSONObject saved = new MetronomeJson("Metronomes.json").GetMetronome("Intervals");
        assertEquals("4", saved.optString("Data"));
        assertEquals("31", saved.optJSONArray("Items").optJSONObject(0).optString("Data"));
        assertEquals("19.0", saved.optJSONArray("Items").optJSONObject(1).optString("Data"));
    }
}
