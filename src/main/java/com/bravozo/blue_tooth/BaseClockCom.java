/*
 * Drives a Bluetooth-linked clock screen in one of three modes, held in Type: base (0), indoor
 * series training (1) and outdoor GPS activity (-1). SendToClock fills btTransportOut for the
 * current mode through PrepareTransport and hands it to the application's clockCommunication while
 * holding outLock. ProcessBytesFromClock decodes bytes from the clock into btObjects under inLock,
 * turns each into a Bundle and routes it to the handler for the current mode, then refreshes the
 * screen. Handlers may switch mode, show hints on the clock, or act on the GPS device and series
 * state, and each actual mode change sends a screen of its own.
 */
package com.bravozo.blue_tooth;

import android.os.Bundle;
import android.widget.Toast;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.InDoor.InDoorDraw;
import com.bravozo.InDoor.SeriesAll;
import com.bravozo.OutDoor.OutDoorDraw;
import com.bravozo.btTransport.BtTransport;
import com.bravozo.btTransport.SmartLine;
import com.bravozo.btTransport.SmartString;
import com.bravozo.btTransport.SmartToast;
import com.bravozo.btTransport.btObject;
import com.bravozo.tools.SeriesTools;
import com.bravozo.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseClockCom {
    private static final int TO_CLOCK_BASE = 0;
    /**
     * Timestamp taken at the start of each indoor screen build and used as the end point for the
     * elapsed time since the series started.
     */
    private long now = 0;
    /**
     * The mode values run outdoor -1, base 0, indoor 1, so ChangeType can step between neighbours
     * by adding a direction and clamping.
     */
    private static final int TO_CLOCK_INDOOR = 1;
    private static final int TO_CLOCK_OUTDOOR = -1;
    /**
     * Current mode. SetType is the path that also refreshes the clock when the value changes.
     */
    public int Type = TO_CLOCK_BASE;
    /**
     * outLock covers every use of btTransportOut, both screen refreshes and toasts, so a toast
     * cannot be interleaved with a screen that is only half built. inLock does the same for
     * decoding into btTransportIn.
     */
    private final Object outLock = new Object();
    private final Object inLock = new Object();
    /**
     * Separate transports for incoming and outgoing data, so decoding a message never touches a
     * screen being built.
     */
    private BtTransport btTransportIn = new BtTransport();
    private BtTransport btTransportOut = new BtTransport();

    BaseClockCom(){

    }
    /**
     * Only BaseClock resets btTransportOut before adding items; the indoor and outdoor builders
     * append to whatever the transport already holds.
     */
    public void SendToClock(){
        if (btTransportOut==null){
            return;
        }
        synchronized (outLock){
            PrepareTransport();
            ClockApplication.clockApplication.clockCommunication.WriteToCommander(btTransportOut);
        }
    }
    /**
     * Outdoor shows stored totals while the GPS device reports status 0 and live figures
     * otherwise. Indoor shows the running exercise only when a series is active and cSeries is not
     * full; otherwise it shows the summary or the selection prompt.
     */
    private void PrepareTransport(){
        switch (Type){
            case TO_CLOCK_OUTDOOR:
                if (ClockApplication.clockApplication.gpsDevice.RetStatus()==0){
                    SetOffOutdoor();
                }else {
                    SetOnOutdoor();
                }
                break;
            case TO_CLOCK_BASE:
                BaseClock();
                break;
            case TO_CLOCK_INDOOR:
                if (SeriesTools.GetInstance().isActive){
                    // This runs on every indoor refresh while a series is active, so any extra
                    // SendToClock call, including one caused by a mode change, also reaches
                    // AddSecond.
                    SeriesTools.GetInstance().AddSecond();
                    if (ClockApplication.clockApplication.cSeries.IsFull()){
                        IndoorOff();
                    }else {
                        IndoorOn();
                    }
                }else {
                    IndoorOff();
                }
                break;
        }
    }
    /**
     * Idle screen: two fixed text lines plus the time, battery and volume items that end every
     * layout. It resets first, so any items left in the transport are dropped.
     */
    private void BaseClock(){
        if (btTransportOut==null){
            return;
        }
        btTransportOut.Reset();
        btTransportOut.AddObject(new SmartString(1,0,-1, 0,4, "Sample Studio"));
        btTransportOut.AddObject(new SmartString(1,0,-1, 13,4, "Fitness Clock"));
        btTransportOut.AddObject(new SmartString(3,0,-1,-1,2, "&TIME"));
        btTransportOut.AddObject(new SmartString(3,6,-1,-2,8, "&bBAT"));
        btTransportOut.AddObject(new SmartString(3,7,-1,-2,8, "&bVOL"));
    }
    /**
     * Summary shown while GPS status is 0: the name from GetAccName, then three
     * label/meters/milliseconds columns taken from rjOutDoor for the key "GPS", for that name's
     * total and for that name today.
     */
    private void SetOffOutdoor(){
        btTransportOut.AddObject(new SmartString(1,0,-1, 0   ,6,ClockApplication.clockApplication.gpsDevice.GetAccName()));
        btTransportOut.AddObject(new SmartString(1,1,-1, 6   ,7,"GPS"));
        btTransportOut.AddObject(new SmartString(1,2,-1, 6   ,7,
                ClockApplication.clockApplication.rjOutDoor.getTotalMeters("GPS")));
        btTransportOut.AddObject(new SmartString(1,3,-1, 6   ,7,
                ClockApplication.clockApplication.rjOutDoor.getTotalMilliSec("GPS")));
        btTransportOut.AddObject(new SmartString(1,1,-1, 9   ,7, "Total"));
        btTransportOut.AddObject(new SmartString(1,2,-1, 9   ,7,
                ClockApplication.clockApplication.rjOutDoor.getTotalMeters(ClockApplication.clockApplication.gpsDevice.GetAccName())));
        btTransportOut.AddObject(new SmartString(1,3,-1, 9   ,7,
                ClockApplication.clockApplication.rjOutDoor.getTotalMilliSec(ClockApplication.clockApplication.gpsDevice.GetAccName())));
        btTransportOut.AddObject(new SmartString(1,1,-1, 12  ,7, "Today"));
        btTransportOut.AddObject(new SmartString(1,2,-1, 12  ,7,
                ClockApplication.clockApplication.rjOutDoor.getTodayMeters(ClockApplication.clockApplication.gpsDevice.GetAccName())));
        btTransportOut.AddObject(new SmartString(1,3,-1, 12  ,7,
                ClockApplication.clockApplication.rjOutDoor.getTodayMilliSec(ClockApplication.clockApplication.gpsDevice.GetAccName())));


        btTransportOut.AddObject(new SmartString(3,0,-1,-1,2, "&TIME"));
        btTransportOut.AddObject(new SmartString(3,6,-1,-2,8, "&bBAT"));
        btTransportOut.AddObject(new SmartString(3,7,-1,-2,8, "&bVOL"));
    }
    /**
     * Live layout while GPS status is non-zero: labelled columns for mean, current and max speed,
     * then steps, accuracy and altitude, then distance and active uptime.
     */
    private void SetOnOutdoor() {
        btTransportOut.AddObject(new SmartString(1,0,-1,         0,    6, ClockApplication.clockApplication.gpsDevice.GetAccName()));
        btTransportOut.AddObject(new SmartString(1,1,-1,         5,    9,"Mean"));
        btTransportOut.AddObject(new SmartString(1,2,-1,         5,    9,"Speed"));
        btTransportOut.AddObject(new SmartString(1,3,-1,         5,    9,"Max"));
        btTransportOut.AddObject(new SmartString(1,1,-1,         9,    4,
                ClockApplication.clockApplication.gpsDevice.GetMeanSpeedActiveTime()));
        btTransportOut.AddObject(new SmartString(1,2,-1,         9,    4,
                ClockApplication.clockApplication.gpsDevice.GetSpeedM()));
        btTransportOut.AddObject(new SmartString(1,3,-1,         9,    4,
                ClockApplication.clockApplication.gpsDevice.GetMaxSpeed()));
        btTransportOut.AddObject(new SmartString(1,1,-1,         12,   9,"Steps"));
        btTransportOut.AddObject(new SmartString(1,2,-1,         12,   9,"Accuracy"));
        btTransportOut.AddObject(new SmartString(1,3,-1,         12,   9,"Altitude"));
        btTransportOut.AddObject(new SmartString(1,1,-1,         16,   4,
                ClockApplication.clockApplication.sensorStep.GetSteps()));
        btTransportOut.AddObject(new SmartString(1,2,-1,         16,   4,
                ClockApplication.clockApplication.gpsDevice.GetAcc()));
        btTransportOut.AddObject(new SmartString(1,3,-1,         16,   4,
                ClockApplication.clockApplication.gpsDevice.GetAltitude()));
        btTransportOut.AddObject(new SmartString(1,1,-1,         19,   9,"Distance"));
        btTransportOut.AddObject(new SmartString(1,3,1,     19,   9,"Time"));
        btTransportOut.AddObject(new SmartString(1,1,-1,         23,   4,
                ClockApplication.clockApplication.gpsDevice.GetDistance()));

        btTransportOut.AddObject(new SmartString(1,3,-2,     23,   4,
                ClockApplication.clockApplication.gpsDevice.GetActiveUptimeSec()));

        btTransportOut.AddObject(new SmartString(3,0,-1,-1,2, "&TIME"));
        // A positive wait value is passed into the SmartLine; zero or a negative value falls back
        // to the usual footer.
        int i = ClockApplication.clockApplication.gpsDevice.GetWaitProcess();
        if (i>0){
            // progress line shown in place of battery and volume while waiting
            btTransportOut.AddObject(new SmartLine(1,33,100,i,255,0,0,255));
        }else {
            btTransportOut.AddObject(new SmartString(3,6,-1,-2,8, "&bBAT"));
            btTransportOut.AddObject(new SmartString(3,7,-1,-2,8, "&bVOL"));
        }
    }
    /**
     * If cSeries has no selected entry, the method returns before adding anything, so that send
     * carries none of this layout, not even the time item. Otherwise it shows the title, default
     * count, the done total for that title and the default load.
     */
    private void IndoorOn(){
        now = System.currentTimeMillis();
        HashMap<String,String> hashMap = ClockApplication.clockApplication.cSeries.RetSelected();
        if (hashMap==null){
            return;
        }
        String Title = hashMap.get("Title");
        String doneTotal = ClockApplication.clockApplication.cSeries.DoneTotal(Title);
        btTransportOut.AddObject(new SmartString(1,0,-1, 0   ,4,Title));
        btTransportOut.AddObject(new SmartString(1,1,-1, 10  ,4,hashMap.get("defCount")));
        btTransportOut.AddObject(new SmartString(1,2,-1, 10  ,4,doneTotal));
        btTransportOut.AddObject(new SmartString(1,3,-1, 10  ,4,hashMap.get("defLoad")));


        // Second block: start time, current exercise time, elapsed time since the start, and
        // active exercise time. For example, Started 60000 ms before now gives toTime(60000) for
        // the elapsed item.
        btTransportOut.AddObject(new SmartString(2,0,0,     0,   4,Tools.toDTime(SeriesTools.GetInstance().Started)));
        btTransportOut.AddObject(new SmartString(2,0,19,    0,   4,Tools.toTimeHMMSS(SeriesTools.GetInstance().currentExercise)));
        btTransportOut.AddObject(new SmartString(2,0,0,     10,  4,Tools.toTime(now-SeriesTools.GetInstance().Started)));
        btTransportOut.AddObject(new SmartString(2,0,19,    10,  4,Tools.toTimeHMMSS(SeriesTools.GetInstance().activeExercises)));

        btTransportOut.AddObject(new SmartString(3,0,-1,0,2, "&TIME"));
        btTransportOut.AddObject(new SmartString(3,6,-1,-2,8, "&bBAT"));
        btTransportOut.AddObject(new SmartString(3,7,-1,-2,8, "&bVOL"));
    }
    /**
     * With a series name loaded, shows the name, the time since Started and the finished total;
     * with an empty name, asks the user to pick a series on the phone.
     */
    private void IndoorOff(){
        now = System.currentTimeMillis();
        if (InDoorDraw.Series.length()>0){
            btTransportOut.AddObject(new SmartString(1,0,-1, 0   ,3,InDoorDraw.Series));


            btTransportOut.AddObject(new SmartString(1,0,-1, 11,   4,Tools.toTime(now-SeriesTools.GetInstance().Started)));
            btTransportOut.AddObject(new SmartString(2,0,-1, 7,   4,
                    "Finished "+ ClockApplication.clockApplication.cSeries.DoneTotal()));
        }else {
            btTransportOut.AddObject(new SmartString(1,0,-1, 0,   3,"Please"));
            btTransportOut.AddObject(new SmartString(1,0,-1, 12,  4,"select series"));
            btTransportOut.AddObject(new SmartString(1,0,-1, 18,  4,"from phone"));
        }

        btTransportOut.AddObject(new SmartString(3,0,-1,0,2, "&TIME"));
        btTransportOut.AddObject(new SmartString(3,6,-1,-2,8, "&bBAT"));
        btTransportOut.AddObject(new SmartString(3,7,-1,-2,8, "&bVOL"));
    }

    /**
     * True when InDoorDraw has a series name loaded; whether the series is active is not checked
     * here. Otherwise the user is told, on both the clock and the phone, to choose one.
     */
    private boolean CheckIndoorRunning(){
        if (InDoorDraw.Series.length()>0) {
            return true;
        }
        ShowToastEverywhere("Please select series from phone first",Toast.LENGTH_SHORT);
        return false;
    }
    /**
     * Only bundles of Type 2 are handled, and Command defaults to 0, which matches no case. 1, 3,
     * 7 and 9 show hints; 27/28 and 31/32 raise or lower count and load by their steps while
     * active; 41, 43 and 47 need a loaded series; 49 saves while active.
     */
    private void ProcessIndoorFromClock(Bundle bundle){
        switch (bundle.getInt("Type")){
            case 2:
                switch (bundle.getInt("Command",0)){
                    case 1:
                        ToastToClock("Double tap to go to previous group",Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastToClock("Double tap to go to next group\nLong press to start/stop service",Toast.LENGTH_SHORT);
                        break;
                    case 7:
                        ToastToClock("Double tap to start/stop",Toast.LENGTH_SHORT);
                        break;
                    case 9:
                        ToastToClock("Double tap to SAVE",Toast.LENGTH_SHORT);
                        break;
                    case 21:
                        ChangeType(TO_CLOCK_INDOOR);
                        break;
                    case 22:
                        ChangeType(TO_CLOCK_OUTDOOR);
                        break;
                    // While active this loads the next exercise. While inactive it steps one mode
                    // toward outdoor, which from indoor lands on base.
                    case 25:
                        if (SeriesTools.GetInstance().isActive){
                            InDoorDraw.LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(1));
                        }else {
                            ChangeType(TO_CLOCK_OUTDOOR);
                        }
                        break;
                    // While inactive, stepping toward indoor from indoor clamps back to 1, so
                    // SetType sees no change and nothing is sent.
                    case 26:
                        if (SeriesTools.GetInstance().isActive){
                            InDoorDraw.LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(-1));
                        }else {
                            ChangeType(TO_CLOCK_INDOOR);
                        }
                        break;
                    case 27:
                        if (SeriesTools.GetInstance().isActive){
                            Tools.DoStepI(ClockApplication.clockApplication.cSeries.RetSelected(), "defCount",
                                    InDoorDraw.CountStep, 1);
                        }
                        break;
                    case 28:
                        if (SeriesTools.GetInstance().isActive){
                            Tools.DoStepI(ClockApplication.clockApplication.cSeries.RetSelected(), "defCount",
                                    InDoorDraw.CountStep, -1);
                        }
                        break;
                    case 31:
                        if (SeriesTools.GetInstance().isActive){
                            Tools.DoStepF(ClockApplication.clockApplication.cSeries.RetSelected(), "defLoad",
                                    InDoorDraw.LoadStep, 1.0);
                        }
                        break;
                    case 32:
                        if (SeriesTools.GetInstance().isActive){
                            Tools.DoStepF(ClockApplication.clockApplication.cSeries.RetSelected(), "defLoad",
                                    InDoorDraw.LoadStep, -1.0);
                        }
                        break;
                    case 41:
                        if (CheckIndoorRunning()){
                            InDoorDraw.LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(-1));
                        }
                        break;
                    case 43:
                        if (CheckIndoorRunning()){
                            InDoorDraw.LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(1));
                        }
                        break;
                    case 47:
                        if (CheckIndoorRunning()){
                            SeriesAll.StartStopIndoor(2);
                        }
                        break;
                    case 49:
                        if (SeriesTools.GetInstance().isActive){
                            InDoorDraw.SaveOnly();
                        }
                        break;
                }
                break;
        }
    }
    /**
     * Uses the same Type 2 filter as indoor. 17 and 19 toggle GPS start/stop and pause, 41 and 43
     * change the active activity, 47 stores a way point with an empty name, and 49 toggles
     * tracking.
     */
    private void ProcessOutDoorFromClock(Bundle bundle){
        switch (bundle.getInt("Type")){
            case 2:
                switch (bundle.getInt("Command",0)){
                    case 1:
                        ToastToClock("Double tap for previous action",Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastToClock("Double tap for next action\nLong press to start/stop service",Toast.LENGTH_SHORT);
                        break;
                    case 7:
                        ToastToClock("Double tap to save Way point\n Long press to Start/Pause",Toast.LENGTH_SHORT);
                        break;
                    case 9:
                        ToastToClock("Double tap to start/stop Track\nLong press to start/stop GPS",Toast.LENGTH_SHORT);
                        break;
                    case 17:
                        ClockApplication.clockApplication.gpsDevice.SwitchStartStop(0);
                        break;
                    case 19:
                        ClockApplication.clockApplication.gpsDevice.SwitchPause();
                        break;
                    // From outdoor (-1), stepping toward indoor gives 0, so these commands land on
                    // base, not indoor.
                    case 21:
                    case 25:
                        ChangeType(TO_CLOCK_INDOOR);
                        break;
                    case 22:
                    case 26:
                        ChangeType(TO_CLOCK_OUTDOOR);
                        break;
                    case 41:
                        OutDoorDraw.ModifyActiveActivity(-1);
                        break;
                    case 43:
                        OutDoorDraw.ModifyActiveActivity(1);
                        break;
                    case 47:
                        ClockApplication.clockApplication.gpsDevice.SetWayPoint("");
                        break;
                    case 49:
                        ClockApplication.clockApplication.gpsDevice.SwitchTracking();
                        break;
                    }
                break;
        }

    }
    /**
     * Resets btTransportIn before decoding len bytes, so objects from the previous message are not
     * replayed. Handlers run while inLock is held and may take outLock for toasts or mode changes,
     * so the lock order here is inLock, then outLock.
     */
    public void ProcessBytesFromClock(byte[] bytes, int len ){
        synchronized (inLock){
            btTransportIn.Reset();
            btTransportIn.FromByte(bytes, len);
            ArrayList<btObject> objects = btTransportIn.objects;
            int count = objects.size();
            for (int i=0;i<count;i++){
                ProcessFromClock(objects.get(i).ToBundle());
            }
        }
        // Runs after inLock is released, so the clock gets a fresh screen after every message,
        // even one no handler acted on. A mode change during dispatch means two sends.
        SendToClock();
    }
    /**
     * Sends the text to the clock first, then shows a phone toast. Any length other than
     * LENGTH_SHORT becomes LENGTH_LONG.
     */
    public void ShowToastEverywhere(String s,int len){
        ToastToClock(s,len);
        if (len== Toast.LENGTH_SHORT){
            Toast.makeText(ClockApplication.getContext(), s, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(ClockApplication.getContext(), s, Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Resets btTransportOut, so anything already added to it but not yet sent is dropped. The
     * toast is written immediately, under outLock like SendToClock.
     */
    private void ToastToClock(String s,int len){
        synchronized (outLock){
            btTransportOut.Reset();
            btTransportOut.AddObject(new SmartToast(s,len));
            ClockApplication.clockApplication.clockCommunication.WriteToCommander(btTransportOut);
        }
    }
    /**
     * Type is read for each object, so if one object changes the mode, later objects in the same
     * message go to the new mode's handler.
     */
    private void ProcessFromClock(Bundle bundle){
        switch (Type){
            case TO_CLOCK_BASE:
                ProcessBaseFromClock(bundle);
                break;
            case TO_CLOCK_INDOOR:
                ProcessIndoorFromClock(bundle);
                break;
            case TO_CLOCK_OUTDOOR:
                ProcessOutDoorFromClock(bundle);
                break;
        }
    }


    /**
     * Example: base 0 plus TO_CLOCK_INDOOR gives 1. Indoor 1 plus TO_CLOCK_INDOOR gives 2, which
     * is clamped to 1 and then ignored by SetType.
     */
    private void ChangeType(int direction){  //outdoor <- -> base <- -> indoor
        int toType = Type + direction;
        if (toType>TO_CLOCK_INDOOR){
            toType = TO_CLOCK_INDOOR;
        }
        if (toType<TO_CLOCK_OUTDOOR){
            toType = TO_CLOCK_OUTDOOR;
        }
        SetType(toType);
    }
    /**
     * Setting the same value returns without sending; a new value refreshes the clock at once.
     */
    public void SetType(int type){
        if (Type==type){
            return;
        }
        Type = type;
        SendToClock();
    }
    /**
     * Base mode reacts only to the mode-step commands; every other command, including the hint
     * codes, is ignored.
     */
    private void ProcessBaseFromClock(Bundle bundle){
        switch (bundle.getInt("Type")){
            case 2:
                switch (bundle.getInt("Command",0)){
                    case 21:
                    case 25:
                        ChangeType(TO_CLOCK_INDOOR);
                        break;
                    case 22:
                    case 26:
                        ChangeType(TO_CLOCK_OUTDOOR);
                        break;
                }
                break;
        }
    }

}
