/*
 * Hosts one of three screens (clock, outdoor or indoor, chosen by the "type" argument) as a
 * drawing object on a shared BaseView, with a scrollable history list below it. SetupType swaps
 * the drawer and calls ResizeHistory(), which decides from GPS or series activity whether the list
 * is shown, loads the matching report history and broadcasts HIST_RECEIVER. HistReceiver then
 * rebuilds the list from that history in pages. Device bytes and connection changes arrive on
 * brReceiver, status commands arrive on statusReceiver, and element taps come back through
 * Actions. Receivers registered in onCreateView are released in onDestroyView, and the one from
 * onResume is released in onPause.
 */
package com.bravozo.FitClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravozo.Clocks.AnalogClock;
import com.bravozo.Clocks.MainActionHandler;
import com.bravozo.Devices.GpsNew;
import com.bravozo.InDoor.InDoorDraw;
import com.bravozo.OutDoor.OutDoorDraw;
import com.bravozo.Reports.ReportPage;
import com.bravozo.Reports.Reports;
import com.bravozo.btBase.BtConstants;
import com.bravozo.extended_view.BaseActionHandler;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;
import com.bravozo.tools.BaseElement;
import com.bravozo.tools.SeriesTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    public static final String HIST_RECEIVER = "com.bravozo.FitClock.History";
    public BaseView Clock;
    public LinearLayout llHistory;
    public BaseDrawViewAction baseDrawOnView;
    LinearLayout.LayoutParams paramsHist, paramsFull;
    private boolean isHistoryActive;
    public String type;
    JSONArray histBase = null;
    int histPos = 0;
    MyActivity myActivity;
    ScrollView scrollView;
    StatusReceiver statusReceiver;
    HistReceiver histReceiver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myActivity = (MyActivity) getActivity();
        View view = inflater.inflate(R.layout.base_layout, container, false);
        statusReceiver = new StatusReceiver();
        histReceiver = new HistReceiver();
        scrollView = (ScrollView) view.findViewById(R.id.scView);
        baseDrawOnView = null;
        Clock = (BaseView) view.findViewById(R.id.viewClock);
        llHistory = (LinearLayout) view.findViewById(R.id.llHistory);
        // History mode gives the clock a height of one third of the screen width (for example,
        // 1080 px wide gives 360 px); full mode fills the parent.
        paramsHist = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ClockApplication.clockApplication.Size.x / 3);
        paramsFull = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Clock.setLayoutParams(paramsHist);
        // Without arguments the fragment shows the clock screen.
        String _type = "Clock";
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            _type = arguments.getString("type");
        }

        myActivity.SetBackground(ClockApplication.clockApplication.confJson.GetValue("Analog", "BackGround", 0xb0000000));
        scrollView.setBackgroundColor(ClockApplication.clockApplication.confJson.GetValue("Analog", "BackGround", 0xb0000000));
        Clock.SetSensitivity(10);
        myActivity.toolbar.setVisibility(View.VISIBLE);

        // Receivers are registered before SetupType, because ResizeHistory inside it broadcasts
        // HIST_RECEIVER and histReceiver must already be listening to rebuild the list.
        DoReceiver(true);
        SetupType(_type);
        SetOnScrollLL();
        return view;
    }

    private void SetOnScrollLL(){

        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Fires on every scroll change but loads only when the view cannot scroll
                        // further down, adding the next page of at most 30 entries from histPos.
                        // For example, with 75 entries and 40 shown it loads 30 (histPos 70), then
                        // 5, then nothing. Errors, such as no array having been loaded, are caught
                        // and logged.
                        if (!scrollView.canScrollVertically(1)){
                            try {
                                int maxLoaded = Math.min(histBase.length() - histPos,30);
                                for (int i=0;i<maxLoaded;i++){
                                    CreateSingleElement( histBase.optJSONObject(histPos));
                                    histPos++;
                                }
                            } catch (Exception e){
                                Log.e("ErrSOS", e.toString());
                            }
                        }
                    }
                });
    }

    public void ReloadHistory() {
        // The first page holds 40 entries, or 20 on the indoor screen; later entries come from the
        // scroll listener. type must already be set when this runs.
        int MaxHistory = 40;
        llHistory.removeAllViews();
        histBase = GetHistArray();
        if (type.equals("InDoor")) MaxHistory = 20;
        // No history or an empty array shows a single placeholder record instead of an empty list.
        if ((histBase == null) || (histBase.length() == 0)) {
            CreateSingleElement(MakeEmpty());
        } else {
            int maxLoaded = Math.min(MaxHistory,histBase.length());
            histPos = 0;
            for (int i=0;i<maxLoaded;i++){
                CreateSingleElement( histBase.optJSONObject(histPos));
                histPos++;
            }
            // Returns to the top so the rebuilt list starts from its first entry.
            scrollView.scrollTo(0,0);
        }
    }

    private JSONObject MakeEmpty() {
        JSONObject jsO = new JSONObject();
        try {
            jsO.put("Date", "No Records");
            jsO.put("Result", "Outdoor\t<-\tGo to\t->\tIndoor\n \tTo create new record\t ");
        } catch (Exception e) {
            Log.e("Uff", e.toString());
        }
        return jsO;
    }

    private JSONArray GetHistArray() {
        JSONArray tmpArr = null;
        // An unrecognised type returns null, which ReloadHistory treats as empty.
        switch (type) {
            case "Clock":
                tmpArr = ClockApplication.clockApplication.reportClock.history;
                break;
            case "OutDoor":
                tmpArr = ClockApplication.clockApplication.reportOutdoor.history;
                break;
            case "InDoor":
                tmpArr = ClockApplication.clockApplication.reportIndoor.history;
                break;
        }
        return tmpArr;
    }

    void CallHistoryAll(long day, String _type) {
        // A zero day opens nothing.
        if (day == 0) return;
        Intent intent = new Intent(getContext(), ReportPage.class);
        intent.putExtra("Content", Reports.GetHistForDay(day, _type));
        startActivity(intent);
    }

    private void CreateSingleElement(JSONObject _js) {
        BaseElement element = new BaseElement(getContext(), _js);
        // Each element gets its own Actions handler, so a tap with action 2 opens the report for
        // that element's day.
        element.setActionInterface(new Actions());
        llHistory.addView(element);
    }

    public void ResizeHistory(boolean onlyLayout) {
        // true shows the history list under a shortened clock; false hides it and lets the clock
        // fill the fragment. invalidate redraws the clock at its new size.
        if (onlyLayout) {
            Clock.setLayoutParams(paramsHist);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
            Clock.setLayoutParams(paramsFull);
        }
        Clock.invalidate();
    }

    private void CheckToResize() {
        // Called on resume. isHistoryActive is stored as the opposite of the device's active flag,
        // so equality means the device state changed since the last layout. For example, if GPS
        // was off (isHistoryActive true) and is now on, the list gets hidden.
        switch (type) {
            case "Clock":
                break;
            case "OutDoor":
                if (isHistoryActive == ClockApplication.clockApplication.gpsDevice.isActive) {
                    ResizeHistory();
                }
                break;
            case "InDoor":
                if (isHistoryActive == SeriesTools.GetInstance().isActive) {
                    ResizeHistory();
                }
                break;
        }
    }

    private void ResizeHistory() {
        GpsNew gpsDevice = ClockApplication.clockApplication.gpsDevice;
        // The clock screen always shows and reloads its history. Outdoor and indoor show it only
        // while GPS or the exercise series is inactive, and load history and broadcast only in
        // that case; indoor also prepares the exercises first.
        switch (type) {
            case "Clock":
                ClockApplication.clockApplication.reportClock.LoadHistory();
                ResizeHistory(true);
                StartBroadHistory("Clock");
                break;
            case "OutDoor":
                isHistoryActive = !gpsDevice.isActive;
                ResizeHistory(!gpsDevice.isActive);
                if (!gpsDevice.isActive) {
                    ClockApplication.clockApplication.reportOutdoor.LoadHistory();
                    StartBroadHistory("Outdoor");
                }
                break;
            case "InDoor":
                isHistoryActive = !SeriesTools.GetInstance().isActive;
                ResizeHistory(!SeriesTools.GetInstance().isActive);
                if (!SeriesTools.GetInstance().isActive) {
                    ClockApplication.clockApplication.cSeries.ReadyExercises();
                    ClockApplication.clockApplication.reportIndoor.LoadHistory();
                    StartBroadHistory("Indoor");
                }
                break;
        }
    }

    public void SetupType(String _type) {
        type = _type;
        // The previous drawer is destroyed before a new one is built on the same Clock view, so
        // only one drawer works on it at a time.
        if (baseDrawOnView != null) {
            baseDrawOnView.onDestroy();
            baseDrawOnView = null;
        }
        switch (type) {
            case "Clock":
                // Only the clock drawer gets the main action handler and this fragment as parent
                // here.
                baseDrawOnView = new AnalogClock(Clock, this);
                baseDrawOnView.parent.setActionInterface(new MainActionHandler(myActivity));
                baseDrawOnView.SetParent(this);
                baseDrawOnView.SetShowNav(true);
                break;
            case "OutDoor":
                baseDrawOnView = new OutDoorDraw(Clock, this);
                baseDrawOnView.SetShowNav(true);
                break;
            case "InDoor":
                baseDrawOnView = new InDoorDraw(Clock, this);
                baseDrawOnView.SetShowNav(true);
                ClockApplication.clockApplication.cSeries.ReadyExercises();
                break;
        }
        // Sets the layout for the new type and, when history is shown, loads it and triggers the
        // list rebuild.
        ResizeHistory();
    }

    private void DoReceiver(boolean growing) {
        Context context = this.getContext();
        // Without a context nothing is registered or unregistered.
        if (context != null) {
            if (growing) {
                // The device-event receiver only accepts broadcasts from senders holding
                // BlueBaseEventPermission.
                context.registerReceiver(brReceiver, new IntentFilter(BtConstants.BlueBaseEventFromDevice), BtConstants.BlueBaseEventPermission, null);
                context.registerReceiver(histReceiver, new IntentFilter(HIST_RECEIVER));

            } else {
                context.unregisterReceiver(brReceiver);
                context.unregisterReceiver(histReceiver);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Receivers are released first so no device or history broadcast reaches the drawer after
        // it is destroyed.
        DoReceiver(false);
        baseDrawOnView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Layout is rechecked before listening again, since status broadcasts sent while paused
        // were not received.
        CheckToResize();
        // Registered on the activity and removed again in onPause, so status commands are only
        // handled while resumed.
        myActivity.registerReceiver(statusReceiver, new IntentFilter("com.bravozo.extended_view.BaseDrawOnView"));
        super.onResume();
        baseDrawOnView.onResume();
    }


    @Override
    public void onPause() {
        myActivity.unregisterReceiver(statusReceiver);
        baseDrawOnView.onPause();
        super.onPause();
    }

    class Actions extends BaseActionHandler {

        @Override
        public boolean PaALLa(BaseView bsV, int which) {
            // Only action 2 is handled; it casts the view to BaseElement, as attached in
            // CreateSingleElement. Every action is reported as handled.
            switch (which) {
                case 2:
                    CallHistoryAll(((BaseElement) bsV).day, ((BaseElement) bsV).sType);
                    break;
            }
            return true;
        }
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProcessBroadcast(intent);
        }
    }

    class HistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast's extras are ignored, and the list is rebuilt from this fragment's own
            // type.
            ReloadHistory();
        }

    }

    public void ProcessBroadcast(Intent intent) {
        String need;
        need = intent.getStringExtra("command");
        // Broadcasts without a command are ignored.
        if (need == null) return;
        switch (need) {
            case "toast_all": //type=String; button=int
                // A missing button extra defaults to 0.
                ClockApplication.clockApplication.clockCommunication.baseClockCom.ShowToastEverywhere(
                        intent.getStringExtra("type")
                        , intent.getIntExtra("button", 0));
                break;
            case "indoor_status":
                // Indoor and GPS status changes both recompute whether the history list is shown.
                ResizeHistory();
                break;
            case "gps_status":
                ResizeHistory();
                break;
            case "show_gestures":
                baseDrawOnView.SetShowNav(true);
                break;
        }
    }

    BroadcastReceiver brReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String app = intent.getStringExtra("AppName");
            String action = intent.getStringExtra("Action");
            // Events without an Action are dropped; events whose AppName differs from this app's
            // are logged and ignored.
            if (action == null) return;
            if (app != null && app.equals(ClockApplication.clockApplication.clockCommunication.AppName)) {
                switch (action) {
                    case "State": // connect disconnect
                        // A connect or disconnect lets the drawer react first, then a
                        // bluetooth_status command is passed to SendToChild.
                        baseDrawOnView.AfterConnect();
                        ClockApplication.clockApplication.SendToChild("bluetooth_status", "bluetooth", -1);
                        break;
                    case "OldBytes":
                        byte[] buffer = intent.getByteArrayExtra("Data");
                        // A missing data array is skipped; otherwise the whole buffer is handed on
                        // with its length.
                        if (buffer == null) break;
                        ClockApplication.clockApplication.clockCommunication.baseClockCom.ProcessBytesFromClock(buffer, buffer.length);
                        break;
                }
            } else {
                Log.e("Err22", "Not me: " + app);
            }
        }
    };

    /**
     * Static and sent through the application context, so it works without a fragment instance;
     * every registered HistReceiver reloads whatever the parent value is.
     */
    public static void StartBroadHistory(String _parent) {
        Intent broadcastIntent = new Intent(HIST_RECEIVER);
        broadcastIntent.putExtra("command", "start_history");
        broadcastIntent.putExtra("parent", _parent);

        ClockApplication.getContext().sendBroadcast(broadcastIntent);
    }

}
