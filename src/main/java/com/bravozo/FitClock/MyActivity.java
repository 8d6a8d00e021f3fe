/*
 * Main screen of the app: a drawer, a toolbar with three title buttons, a top slot holding either
 * the metronome or an empty fragment, a middle detail slot and a bottom button strip. Screen codes
 * 0 (clock), 10 (clock setup), 40 (outdoor), 50 (map) and 60 (indoor) all go through LoadClock.
 * LoadClock either retypes the existing BaseFragment in place (IsPossible) or replaces it
 * (getFragment), then rebuilds the bottom buttons. The current screen is kept in
 * ClockApplication.clockApplication.middleFragment, which the options menu, back handling and
 * bottom strip all read. Commands arrive as broadcasts that StatusReceiver hands to
 * ProcessBroadcast, device events arrive through brReceiver, and dialog choices come back through
 * ResultInterface fields.
 */
package com.bravozo.FitClock;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravozo.Clocks.BaseButtonsCl;
import com.bravozo.Clocks.ClockSetupNew;
import com.bravozo.Devices.GpsNew;
import com.bravozo.Dialogs.LineDialog;
import com.bravozo.Dialogs.ListDialog;
import com.bravozo.Edit.ResultInterface;
import com.bravozo.InDoor.BaseButtonsIn;
import com.bravozo.InDoor.InDoorDraw;
import com.bravozo.InDoor.InDoorSetup;
import com.bravozo.InDoor.SeriesAll;
import com.bravozo.Maps.GetMaps;
import com.bravozo.Maps.MapAct;
import com.bravozo.Maps.MapFragment;
import com.bravozo.OutDoor.BaseButtonsOut;
import com.bravozo.OutDoor.OutDoorSetup;
import com.bravozo.Widget.MyWidgetProvider;
import com.bravozo.Widget.UpdateClockWidget;
import com.bravozo.metronome.MetronomeEasy;
import com.bravozo.metronome.MetronomeSetup;
import com.bravozo.metronome.MyMetroFragment;
import com.bravozo.btBase.BtConstants;
import com.bravozo.tools.Others;
import com.bravozo.tools.SeriesTools;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity that also receives drawer item clicks through onNavigationItemSelected.
 */
public class MyActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to this before anything else in onCreate; the anonymous callbacks use it as the Toast
     * context.
     */
    public MyActivity me;
    public Toolbar toolbar;
    /**
     * Built at the end of onCreate so it exists when onStart registers it.
     */
    StatusReceiver statusReceiver;
    /**
     * One of "Clock", "OutDoor", "InDoor", "Map" or "ClockSetup"; passed as the "type" argument to
     * new fragments and to BaseFragment.SetupType on in-place switches.
     */
    private String middleType = "";
    /**
     * Drawer root; it also takes SetBackground colors and is closed after every drawer selection.
     */
    DrawerLayout base;
    /**
     * Container whose children LoadBottomButtons removes and rebuilds on every screen change.
     */
    RelativeLayout bottom;
    NavigationView navigationView;

    long startTimeMillis;

    /**
     * Maps the three toolbar titles to screen codes: Home to 0, Outdoor to 40, Indoor to 60;
     * clicks from any other view are ignored.
     */
    View.OnClickListener titleClicks = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.Home:
                    LoadClock(0);
                    break;
                case R.id.Outdoor:
                    LoadClock(40);
                    break;
                case R.id.Indoor:
                    LoadClock(60);
                    break;
            }
        }
    };

    // events coming from the bluetooth device service
    BroadcastReceiver brReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose "AppName" extra equals this app's clockCommunication.AppName are
            // handled; a missing extra or another name is logged and dropped.
            String appName = intent.getStringExtra("AppName");
            if (appName != null && appName.equals(ClockApplication.clockApplication.clockCommunication.AppName)) {
                String action = intent.getStringExtra("Action");
                Log.e("BR", "Receive: " + action);
                // A matching intent without "Action" is ignored; "RetPaired" is the reply to the
                // "GetPaired" request sent by RequestPairedWatch.
                if (action == null) return;
                switch (action) {
                    case "RetPaired":
                        SelectWatch(intent);
                        break;
                }
                return;
            }
            Log.e("Err22", "Not me: " + appName);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set if anything calls back during
        // creation.
        me = this;
        Point ourSize = ClockApplication.clockApplication.ourSize;

        startTimeMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        base = (DrawerLayout) findViewById(R.id.baseId);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        // Toolbar height is the longer screen side divided by 22, so a 1920x1080 screen gets 1920
        // / 22 = 87 px.
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, Math.max(ourSize.y, ourSize.x) / 22);
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        bottom = (RelativeLayout) findViewById(R.id.bottom_Fragment);

        // A stored clockType above 1 is clamped to 1; LoadClock then treats 1 like any unknown
        // code and shows the clock screen.
        if (ClockApplication.clockApplication.clockType > 1)
            ClockApplication.clockApplication.clockType = 1;
        // Resetting to MIDDLE_UNSET makes IsPossible return false, so the LoadClock below always
        // commits a fresh fragment instead of retyping one left from an earlier instance.
        ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_UNSET;

        LoadClock(ClockApplication.clockApplication.clockType);
        // Set after LoadClock, so the setup guard in LoadClock(10) does not apply here; SetTop
        // below then adds the empty top fragment already hidden.
        ClockApplication.clockApplication.topFragment = ClockApplication.TOP_HIDDEN;
        CheckWidget();

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        hideBars();
        SetTop();
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                base, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        base.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // Needs the title views from setContentView.
        LoadActions();
        statusReceiver = new StatusReceiver();
// permissions
        if (!ReqPermissions.CheckPermissions())
            CallPermissions();
    }

    /**
     * Inflating a menu restores its XML titles, so the three status setters run afterwards to
     * reapply metronome, Bluetooth and correction state; each one returns quietly if the new menu
     * lacks its item.
     */
    public void LoadNavMenu(int menu) {
        navigationView.getMenu().clear();
        navigationView.inflateMenu(menu);
        SetMetronomeStat();
        SetBluetoothStat();
        SetIndoorSetupStat();
    }

    /**
     * Strip height is the longer screen side divided by 12, e.g. 1920 / 12 = 160 px. The map and
     * clock-setup screens get an empty strip and keep the old background; MIDDLE_UNSET and unknown
     * states get the clock buttons.
     */
    void LoadBottomButtons(){
        bottom.removeAllViews();
        Point ourSize = ClockApplication.clockApplication.ourSize;

        switch (ClockApplication.clockApplication.middleFragment){
            case ClockApplication.MIDDLE_CLOCK:
                bottom.addView(new BaseButtonsCl(this, Math.max(ourSize.y, ourSize.x) / 12));
                bottom.setBackgroundColor(0x80FFFFFF);
                return;
            case ClockApplication.MIDDLE_OUTDOOR:
                bottom.addView(new BaseButtonsOut(this, Math.max(ourSize.y, ourSize.x) / 12));
                bottom.setBackgroundColor(0x80FFFFFF);
                break;
            case ClockApplication.MIDDLE_INDOOR:
                bottom.addView(new BaseButtonsIn(this, Math.max(ourSize.y, ourSize.x) / 12));
                bottom.setBackgroundColor(0x80FFFFFF);
                break;
            case ClockApplication.MIDDLE_GPS_MAP:
                break;
            case ClockApplication.MIDDLE_CLOCK_SETUP:
                break;
            default:
                bottom.addView(new BaseButtonsCl(this, Math.max(ourSize.y, ourSize.x) / 12));
                bottom.setBackgroundColor(0x80FFFFFF);
        }
    }

    /**
     * Wires the toolbar titles to titleClicks; it must run after setContentView.
     */
    void LoadActions(){
        findViewById(R.id.Outdoor).setOnClickListener(titleClicks);
        findViewById(R.id.Home).setOnClickListener(titleClicks);
        findViewById(R.id.Indoor).setOnClickListener(titleClicks);
    }

    @Override
    public void onStart() {
// registering Broadcasts
        super.onStart();
        // The status receiver takes the action from any sender, while brReceiver only accepts
        // broadcasts from senders holding BtConstants.BlueBaseEventPermission.
        registerReceiver(statusReceiver, new IntentFilter("com.bravozo.extended_view.BaseDrawOnView"));
        registerReceiver(brReceiver, new IntentFilter(BtConstants.BlueBaseEventFromDevice), BtConstants.BlueBaseEventPermission, null);
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call is caught separately and only logged.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            Log.e("Uff", "Not registered receiver status");
        }
        try {
            unregisterReceiver(brReceiver);
        } catch (Exception e) {
            Log.e("Uff", "Not registered receiver br");
        }
        // Configuration is saved on every stop, before the superclass call.
        ClockApplication.clockApplication.saveConf();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the UpdateClockWidget service only when at least one MyWidgetProvider widget is
     * placed.
     */
    private void CheckWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        ComponentName provider = new ComponentName(this, MyWidgetProvider.class);
        int widgetIDs[] = manager.getAppWidgetIds(provider);
        if (widgetIDs.length > 0) {
            Intent update = new Intent(this, UpdateClockWidget.class);
            startService(update);
        }
    }

    /**
     * Reloads the screen for the stored clockType; the "LoadClock" broadcast uses it.
     */
    public void LoadClock() {
        LoadClock(ClockApplication.clockApplication.clockType);
    }
    /**
     * Clears all three title highlights, then creates the fragment for the code and records
     * middleType and middleFragment. Highlighting uses 0x80FFFFFF (half-transparent white) against
     * 0x00FFFFFF (fully transparent). The map (50) lights up the Outdoor title, clock setup (10)
     * lights none, and any unknown code falls back to the clock screen.
     */
    private Fragment getFragment(int type){
        Fragment detail;
        findViewById(R.id.Outdoor).setBackgroundColor(0x00FFFFFF);
        findViewById(R.id.Home).setBackgroundColor(0x00FFFFFF);
        findViewById(R.id.Indoor).setBackgroundColor(0x00FFFFFF);
        Bundle b = new Bundle();
        switch (type) {
            case 60:
                detail = new BaseFragment();
                middleType = "InDoor";
                b.putString("type", middleType);
                detail.setArguments(b);
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_INDOOR;
                findViewById(R.id.Indoor).setBackgroundColor(0x80FFFFFF);
                break;
            case 40:
                detail = new BaseFragment();
                middleType = "OutDoor";
                b.putString("type", middleType);
                detail.setArguments(b);
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_OUTDOOR;
                findViewById(R.id.Outdoor).setBackgroundColor(0x80FFFFFF);
                break;
            case 50:
                detail = new MapFragment();
                middleType = "Map";
                b.putString("type", middleType);
                detail.setArguments(b);
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_GPS_MAP;
                findViewById(R.id.Outdoor).setBackgroundColor(0x80FFFFFF);
                break;
            case 0:
                detail = new BaseFragment();
                middleType = "Clock";
                b.putString("type", middleType);
                detail.setArguments(b);
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_CLOCK;
                findViewById(R.id.Home).setBackgroundColor(0x80FFFFFF);
                break;
            case 10:
                detail = new ClockSetupNew();
                middleType = "ClockSetup";
                b.putString("type", middleType);
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_CLOCK_SETUP;
                break;
            default:
                detail = new BaseFragment();
                middleType = "Clock";
                b.putString("type", middleType);
                detail.setArguments(b);
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_CLOCK;
                findViewById(R.id.Home).setBackgroundColor(0x80FFFFFF);
        }
        return detail;
    }
    /**
     * Maps only 0, 40 and 60, setting middleFragment and middleType as a side effect; any other
     * code returns "" and leaves both unchanged.
     */
    private String GetMiddleTypeByType(int type){
        String mType = "";
        switch (type) {
            case 60:
                mType = "InDoor";
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_INDOOR;
                middleType = "InDoor";
                break;
            case 40:
                mType = "OutDoor";
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_OUTDOOR;
                middleType = "OutDoor";
                break;
            case 0:
                mType = "Clock";
                middleType = "Clock";
                ClockApplication.clockApplication.middleFragment = ClockApplication.MIDDLE_CLOCK;
                break;
        }
        return mType;
    }
    /**
     * Same highlight rule as getFragment, but for codes other than 0, 40 and 60 all three titles
     * stay unhighlighted.
     */
    private void ResetTitle(int type){
        findViewById(R.id.Outdoor).setBackgroundColor(0x00FFFFFF);
        findViewById(R.id.Home).setBackgroundColor(0x00FFFFFF);
        findViewById(R.id.Indoor).setBackgroundColor(0x00FFFFFF);

        switch (type){
            case 0:
                findViewById(R.id.Home).setBackgroundColor(0x80FFFFFF);
                break;
            case 60:
                findViewById(R.id.Indoor).setBackgroundColor(0x80FFFFFF);
                break;
            case 40:
                findViewById(R.id.Outdoor).setBackgroundColor(0x80FFFFFF);
                break;
        }
    }
    /**
     * Returns true when the switch was done without a fragment transaction. Example: on the
     * outdoor screen, code 60 lights Indoor, sets MIDDLE_INDOOR, calls SetupType("InDoor") on the
     * current BaseFragment and rebuilds the buttons. From the clock screen, code 50 clears the
     * highlights, gets "" and returns false, and getFragment then lights Outdoor.
     */
    private boolean IsPossible(int type){
/*
*   only the clock, outdoor and indoor screens can be switched in place;
*   map and setup screens need a new fragment
* */
        switch (ClockApplication.clockApplication.middleFragment){
            case ClockApplication.MIDDLE_CLOCK:
            case ClockApplication.MIDDLE_OUTDOOR:
            case ClockApplication.MIDDLE_INDOOR:
                break;
            default:
                return false;
        }
        ResetTitle(type);

        String mType = GetMiddleTypeByType(type);
        if (mType.length() == 0)
            return false;
        // getFragment puts a BaseFragment in this slot whenever it sets one of the three states
        // accepted above; a null lookup skips retyping but the buttons are still rebuilt.
        BaseFragment detail = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.detail_Fragment);
        if (detail != null)
            detail.SetupType(middleType);
        LoadBottomButtons();
        return true;
    }
    /**
     * Clock setup (10) only opens while the top fragment is hidden; otherwise the request is
     * dropped.
     */
    public void LoadClock(int type) {
        if (type == 10)
        if (ClockApplication.clockApplication.topFragment != ClockApplication.TOP_HIDDEN)
            return;

        if (IsPossible(type))
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // getFragment runs while the transaction is being built, so middleFragment is already
        // updated when LoadBottomButtons reads it, even though commit applies the replacement
        // later.
        ft.replace(R.id.detail_Fragment, getFragment(type));
        ft.commit();
        LoadBottomButtons();
    }

    /**
     * MyMetroFragment is used only when topFragment is TOP_METRONOME, otherwise an empty fragment;
     * it is hidden when topFragment is TOP_HIDDEN and shown otherwise. Callers run it after
     * SwitchMetronomeView so the slot follows the new state.
     */
    public void SetTop(){
        Fragment detail;
// metronome
     if (ClockApplication.clockApplication.topFragment != ClockApplication.TOP_METRONOME)
            detail = new MyEmptyFragment();
        else
            detail = new MyMetroFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
     ft.replace(R.id.top_Fragment, detail);
     if (ClockApplication.clockApplication.topFragment == ClockApplication.TOP_HIDDEN)
            ft.hide(detail);
        else
         ft.show(detail);
        ft.commit();
    }

    /*
        All calls to activities  by name from menu calls
     */
    void CallPermissions() {
        // Opens the permission screen; onCreate calls this whenever
        // ReqPermissions.CheckPermissions returns false.
        Intent intent = new Intent(this, ReqPermissions.class);
        startActivity(intent);
    }

    /**
     * The setup screens are started for a result with request code 1, and the two setup intents
     * carry action "Setup" plus a "Type" extra equal to the action name. "History" and unknown
     * names do nothing.
     */
    public void CallActivity(String action){
        Intent intent;
        switch (action){
            case "Permissions":
                CallPermissions();
                return;
            case "EasyMetronome":
                intent = new Intent(this, MetronomeEasy.class);
                startActivityForResult(intent, 1);
                break;
            case "History":
                break;
            case "Metronome":
                intent = new Intent(this, MetronomeSetup.class);
                startActivityForResult(intent, 1);
                break;
            case "OutdoorSetup":
                intent = new Intent(this, OutDoorSetup.class);
                intent.setAction("Setup");
                intent.putExtra("Type", action);
                startActivityForResult(intent, 1);
                break;
            case "InDoorSetup":
                intent = new Intent(this, InDoorSetup.class);
                intent.setAction("Setup");
                intent.putExtra("Type", action);
                startActivityForResult(intent, 1);
                break;
            case "Help":
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case "MapAct":
                intent = new Intent(this, MapAct.class);
                startActivity(intent);
                break;
            case "GetMaps":
                intent = new Intent(this, GetMaps.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Receives the line picked in SelectWatch's dialog; a non-empty choice becomes the clock ID,
     * and an empty one leaves the ID unchanged.
     */
    ResultInterface btClockGet = new ResultInterface() {
        @Override
        public void result(Intent in) {
            String resultS = in.getStringExtra("resultS");
            if (resultS.length() > 0)
                ClockApplication.clockApplication.clockCommunication.SetID(resultS);
        }
    };
    /**
     * "Data" lists one device per line, and tabs inside a line become line breaks for display.
     * Example: "Name\tId\n\n" gives one item "Name\nId", because blank lines are skipped; if
     * nothing is left, only a toast is shown.
     */
    private void SelectWatch(Intent intent){
        String data = intent.getStringExtra("Data");
        String[] split = data.split("\n");
        ArrayList<String> res = new ArrayList<String>();
        for(String one: split){
            if (one.length() > 0)
            res.add(one.replace("\t", "\n"));
        }
        if (res.size() > 0) {
            ListDialog getData = new ListDialog(this, "Select BT", btClockGet);
            getData.AddItems(res);
            getData.show();
        } else
            Toast.makeText(this, "No pared BT devices. Please pair your clock first.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The request goes out through ClockApplication.SendMessage; its reply comes back to
     * brReceiver as "RetPaired" and opens SelectWatch.
     */
    public void RequestPairedWatch(){
        Intent intent = new Intent();
        intent.putExtra("Action", "GetPaired");
        ClockApplication.clockApplication.SendMessage(intent);
    }

    /**
     * menu_BTd clears the clock ID by setting it to an empty string. mn_actions sends
     * "show_gestures" on the same action StatusReceiver listens to, which this activity's
     * ProcessBroadcast has no case for. Unhandled ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id){
            case R.id.menu_help:
                CallActivity("Help");
                return true;
            case R.id.menu_BT:
                RequestPairedWatch();
                return true;
            case R.id.menu_BTc:
                ClockApplication.clockApplication.clockCommunication.Switch();
                return true;
            case R.id.menu_BTd:
                ClockApplication.clockApplication.clockCommunication.SetID("");
                return true;
            case R.id.mn_actions:
                intent = new Intent("com.bravozo.extended_view.BaseDrawOnView");
                intent.putExtra("command", "show_gestures");
                sendBroadcast(intent);
                return true;
            case R.id.get_map:
                CallActivity("GetMaps");
                return true;
            case R.id.select_map:
                SelectMap();
                return true;
            case R.id.menu_Lo_Trainings:
                ClockApplication.clockApplication.rootJson.CreateRoot();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu is cleared and refilled on each preparation according to the current screen; map,
     * clock setup and the unset state get an empty menu. Returning true keeps the menu
     * displayable.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        switch (ClockApplication.clockApplication.middleFragment){
            case ClockApplication.MIDDLE_OUTDOOR:
                getMenuInflater().inflate(R.menu.out_menu, menu);
                break;
            case ClockApplication.MIDDLE_INDOOR:
                getMenuInflater().inflate(R.menu.in_menu, menu);
                break;
            case ClockApplication.MIDDLE_CLOCK:
                getMenuInflater().inflate(R.menu.main_menu, menu);
                break;
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    /**
     * Only the clock screen performs the default back action; every other screen, including map
     * and setup, goes back to the clock screen (code 0).
     */
    @Override
    public void onBackPressed() {
        switch (ClockApplication.clockApplication.middleFragment){
            case ClockApplication.MIDDLE_CLOCK: super.onBackPressed(); break;
            default: LoadClock(0);break;
        }
    }
    public void SetBackground(int color){
        base.setBackgroundColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * With more than one downloaded map the user picks from a list, exactly one is used directly,
     * and none shows a toast and opens the download screen.
     */
    public void SelectMap(){
        ArrayList<String> allMaps = Others.GetDownloadFiles(Others.MAP_DIR);
        int size = allMaps.size();
        if (size > 1) {
            ListDialog getData = new ListDialog(this, "Please select map", getGpsMap);
            getData.AddItems(allMaps);
            getData.show();
        } else if (size == 1)
            GpsNew.SetMapFile(allMaps.get(0));
        else {
            Toast.makeText(this, "Download map", Toast.LENGTH_SHORT).show();
            CallActivity("GetMaps");
        }
    }

    /**
     * Passes the map name picked in SelectMap's list to GpsNew.SetMapFile.
     */
    ResultInterface getGpsMap = new ResultInterface() {
        @Override
        public void result(Intent iResult) {
            GpsNew.SetMapFile(iResult.getStringExtra("resultS"));
        }
    };

    /**
     * Saves a waypoint only when the dialog returns RET_OK, using the entered text as its name,
     * and announces it through baseClockCom.ShowToastEverywhere.
     */
    ResultInterface waypointResult = new ResultInterface() {
        @Override
        public void result(Intent iResult) {
            String lineName = iResult.getStringExtra("resultS");
            int res = iResult.getIntExtra("resultI", -1);
            if (res == LineDialog.RET_OK) {
// next set name of waypoint
                ClockApplication.clockApplication.gpsDevice.SetWayPoint(lineName);
                ClockApplication.clockApplication.clockCommunication.baseClockCom.ShowToastEverywhere("Saving way point", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * RET_OK sets the track file name, with a long toast when SetFileName returns false;
     * RET_DELETE resets it to "" and confirms. Any other result, including -1 when "resultI" is
     * missing, changes nothing.
     */
    ResultInterface fileNameResult = new ResultInterface() {
        @Override
        public void result(Intent iResult) {
            String lineName = iResult.getStringExtra("resultS");
            int res = iResult.getIntExtra("resultI", -1);
            if (res == LineDialog.RET_OK) {
// next set name of track
                if (!ClockApplication.clockApplication.gpsDevice.SetFileName(lineName))
                    Toast.makeText(me, "Cannot make file named: " + lineName + " either exists, or contain extension", Toast.LENGTH_LONG).show();
            } else
            if (res == LineDialog.RET_DELETE){
                ClockApplication.clockApplication.gpsDevice.SetFileName("");
                Toast.makeText(me, "Filename was reset!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Works only while SeriesTools reports an active series. It flips the static
     * SeriesAll.CorrectionMode, refreshes the drawer item, calls RetNeighbor(0) when correction is
     * turned off, and finally sends "indoor_status" so listeners can redraw.
     */
    private void SwitchIndoorSetupMode(){
        if (SeriesTools.GetInstance().isActive) {
            SeriesAll.CorrectionMode = !SeriesAll.CorrectionMode;
            SetIndoorSetupStat();
            if (!SeriesAll.CorrectionMode) {
                ClockApplication.clockApplication.cSeries.RetNeighbor(0);
                Toast.makeText(this, "Edit mode OFF.", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Edit mode ON.", Toast.LENGTH_SHORT).show();
            ClockApplication.clockApplication.SendToChild("indoor_status", "click", -1);
        } else {
            Toast.makeText(this, "Please, start series first.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * setupClocks goes through LoadClock(10) and is subject to its hidden-top rule. delIndoor is
     * not handled here but forwarded as an "app_command" click carrying the item id. The drawer
     * closes after every item, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id){
            case R.id.selectMaps:
                SelectMap();
                break;
            case R.id.downloadMaps:
                CallActivity("GetMaps");
                break;
            case R.id.setupOutdoor:
                CallActivity("OutdoorSetup");
                break;
            case R.id.setupClocks:
                LoadClock(10);
                break;
            case R.id.easyMetronome:
                CallActivity("EasyMetronome");
                break;
            case R.id.swMetronome:
                ClockApplication.clockApplication.SwitchMetronomeView();
                SetTop();
                break;
            case R.id.setupMetronome:
                CallActivity("Metronome");
                break;
            case R.id.getAGPS:
                // call gps ask location
                ClockApplication.clockApplication.gpsDevice.ResetGPSData();
                break;
            case R.id.loadRoute:
                LoadRoute();
                break;
            case R.id.setupIndoor:
                CallActivity("InDoorSetup");
                break;
            case R.id.modIndoor:
                SwitchIndoorSetupMode();
                break;
            case R.id.delIndoor:
                ClockApplication.clockApplication.SendToChild("app_command", "click", id);
                break;
            case R.id.swBluetooth:
                ClockApplication.clockApplication.clockCommunication.Switch();
                break;
            case R.id.setupBluetooth:
                RequestPairedWatch();
                break;
            case R.id.Help:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.PermissionsAll:
                CallActivity("Permissions");
                break;
            default:
                break;
        }
        base.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * The title names the next action: "Hide metronome" while bMetroShow is set, otherwise "Show
     * metronome".
     */
    void SetMetronomeStat(){
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.swMetronome);
        if (menuItem == null)
            return;
        if (ClockApplication.clockApplication.bMetroShow)
            menuItem.setTitle("Hide metronome");
        else
            menuItem.setTitle("Show metronome");
    }
    /**
     * Title and icon follow the static SeriesAll.CorrectionMode, which SwitchIndoorSetupMode
     * toggles.
     */
    void SetIndoorSetupStat(){
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.modIndoor);
        if (menuItem == null)
            return;
        if (SeriesAll.CorrectionMode) {
            menuItem.setTitle("Correction ON");
            menuItem.setIcon(R.drawable.edit_mode_on);
        } else {
            menuItem.setTitle("Correction OFF");
            menuItem.setIcon(R.drawable.edit_mode_off);
        }
    }

    /**
     * Status codes 0, 1, 2 and 12 map to Disconnected, Connecting, Connected and Waiting; any
     * other value leaves the item as it was.
     */
    void SetBluetoothStat(){
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.swBluetooth);
        if (menuItem == null)
            return;
        int status = ClockApplication.clockApplication.clockCommunication.Status;

        switch (status){
            case 2:
                menuItem.setTitle("Connected");
                menuItem.setIcon(R.drawable.bluetooth_on);
                break;
            case 0:
                menuItem.setTitle("Disconnected");
                menuItem.setIcon(R.drawable.bluetooth_off);
                break;
            case 1:
                menuItem.setTitle("Connecting");
                menuItem.setIcon(R.drawable.bluetooth_try);
                break;
            case 12:
                menuItem.setTitle("Waiting");
                menuItem.setIcon(R.drawable.bluetooth_wait);
                break;
        }
    }

    /**
     * The "type" extra selects between "click" and "press" handling, and "button" holds the view
     * id, with 0 when absent.
     */
    private void ProcessFromChild(Intent intent){
        String type = intent.getStringExtra("type");
        int button = intent.getIntExtra("button", 0);
        if (type.equals("click")){
            switch (button){
                case R.id.swMetronome:
                    ClockApplication.clockApplication.SwitchMetronomeView();
                    SetTop();
                    break;
                case R.id.swBluetooth:
                    ClockApplication.clockApplication.clockCommunication.Switch();
                    break;
                case R.id.inStart:
                    // Starting an indoor run is ignored while InDoorDraw.Series is empty.
                    if (InDoorDraw.Series.length() == 0)
                        return;
                    SeriesAll.StartStopIndoor(2);
                    break;
                case R.id.ioStart:
                    LoadClock(40);
                    break;
                case R.id.iiStart:
                    LoadClock(60);
                    break;
                case R.id.inSave:
                    InDoorDraw.SaveOnly();
                    break;
                // From outdoor, LoadClock(50) builds a MapFragment because IsPossible rejects 50.
                // From the map, LoadClock(40) also builds a fresh BaseFragment, because
                // MIDDLE_GPS_MAP fails IsPossible's first check.
                case R.id.outMap:
                    // toggles between the outdoor screen and the map
                    if (ClockApplication.clockApplication.middleFragment == ClockApplication.MIDDLE_OUTDOOR)
                        LoadClock(50);
                    else
                        LoadClock(40);
                    ClockApplication.clockApplication.SendToChild("map_status", "", 0);
                    break;
            }
        } else
        if (type.equals("press")){
            switch (button){
                case R.id.outTrack:
                    GetFileName();
                    break;
                case R.id.outPoint:
                    GetLine();
                    break;
                case R.id.swMetronome:
                    ClockApplication.clockApplication.SendToMetronome("Debug", "", -1);
                    break;
                case R.id.inStart:
                    SwitchIndoorSetupMode();
                    break;
            }
        }
    }

    /**
     * Entry point for the "command" extra of status broadcasts; intents without it are ignored.
     * "menu" falls back to R.menu.clocks_drawer, and "SetToolBar" uses the "button" extra directly
     * as a View visibility, where the default 0 equals View.VISIBLE.
     */
    public void ProcessBroadcast(Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) {
            return;
        }
        switch (command) {
            case "app_command": // to this application only
                ProcessFromChild(intent);
                break;
            case "bluetooth_status":
                SetBluetoothStat();
                break;
            case "metronome_status":
                SetMetronomeStat();
                break;
            case "menu":
                LoadNavMenu(intent.getIntExtra("button", R.menu.clocks_drawer));
                break;
            case "LoadClock":
                LoadClock();
                break;
            case "SetTop":
                SetTop();
                break;
            case "set_file_name":
                // The route file name travels in the "type" extra; loadGpx sends it with the
                // "set_file_name" command through SendToChild.
                ClockApplication.clockApplication.gpsDevice.SetRouteFile(intent.getStringExtra("type"));
                break;
            case "SetToolBar":
                int visibility = intent.getIntExtra("button", 0);
                toolbar.setVisibility(visibility);
                break;
        }
    }

    /**
     * Registered in onStart for the "com.bravozo.extended_view.BaseDrawOnView" action and
     * unregistered in onStop; it forwards every intent to ProcessBroadcast.
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProcessBroadcast(intent);
        }
    }

    /**
     * The dialog opens prefilled with the current track FileName, and its result goes to
     * fileNameResult.
     */
    void GetFileName(){
        LineDialog getFileName = new LineDialog(this, "Filename of track without extension", "FileName", fileNameResult);
        getFileName.SetText(ClockApplication.clockApplication.gpsDevice.FileName);
        getFileName.show();
    }
    /**
     * The default waypoint name is whatever gpsDevice.GetDistance returns; the result goes to
     * waypointResult.
     */
    void GetLine(){
        LineDialog getWPName = new LineDialog(this, "Please enter name of point", "my named point", waypointResult);
        getWPName.SetText(ClockApplication.clockApplication.gpsDevice.GetDistance());
        getWPName.show();
    }
    private void hideBars() {
    }
    /**
     * Passes the route picked in LoadRoute to SendToChild as a "set_file_name" command with -1 as
     * the button value.
     */
    private ResultInterface loadGpx = new ResultInterface() {
        @Override
        public void result(Intent intent) {
            String resultS = intent.getStringExtra("resultS");
            ClockApplication.clockApplication.SendToChild("set_file_name", resultS, -1);
        }
    };

    /**
     * Lists files under File.separator + "FitClock" + File.separator (e.g. "/FitClock/") through
     * Others.GetFiles; an empty list only shows a toast.
     */
    public void LoadRoute(){
        ArrayList<String> routes = Others.GetFiles(File.separator + "FitClock" + File.separator);
        if (routes.size() > 0){
            ListDialog routeDialog = new ListDialog(this, "Please select route", loadGpx);
            routeDialog.AddItems(routes);
            routeDialog.show();
        } else {
            Toast.makeText(this, "No tracks found", Toast.LENGTH_SHORT).show();
        }
    }
}
