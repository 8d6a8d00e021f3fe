/*
 * Shows a metronome's live state and lets the user start, stop or pick one. onCreateView marks the
 * screen as shown in the application and sends status 1. It then draws once and registers
 * brMetronome, so every later broadcast redraws status text and two progress bars from Metronome's
 * static getters. A tap sends "Switch" for the selected metronome, and a long tap opens a picker
 * only while nothing runs. onDetach clears the flag, sends status 0 and unregisters. One
 * background color, read from the config, is shared by the root view and both bars.
 */
package com.bravozo.metronome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravozo.Dialogs.ListDialog;
import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;

public class MyMetroFragment extends Fragment {
    TextView showMetronome, showItem;
    TextView start;
    TextView tvMetronome;
    /**
     * Overall and per-item bars; built in onCreateView, so DrawAll must not run earlier.
     */
    MyProgress myProgress, myItemProgress;
    /**
     * Filled by ResetBackGround and read by MyProgress on construction and on every Draw, so both
     * bars match the root background.
     */
    int color = 0;
    View backGround;
    /**
     * Action this fragment's receiver listens for; any broadcast carrying it triggers a redraw.
     */
    public static final String METRO_TAG = "com.bravozo.metronome.action";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.metro_fragment, container, false);

        // Must be set first: ResetBackGround does nothing while backGround is null.
        backGround = root;
        // Runs before the MyProgress objects are built, so color is already set when their
        // constructors read it.
        ResetBackGround();

        tvMetronome = root.findViewById(R.id.tvMetronome);
        start = root.findViewById(R.id.startMetronome);
        showMetronome = root.findViewById(R.id.showMetronome);
        showItem = root.findViewById(R.id.showItem);
        // Tap and long tap are attached to the whole detailFrag layout, not to the start label.
        llActions = root.findViewById(R.id.detailFrag);
        llActions.setOnClickListener(StartStop);
        llActions.setOnLongClickListener(olSelMetronome);

        myProgress = new MyProgress(root.findViewById(R.id.viewProgress));
        myItemProgress = new MyProgress(root.findViewById(R.id.viewProgressItem));

        // Status 1 here is paired with status 0 in onDetach.
        ClockApplication.clockApplication.SendToChild("metronome_status", "metronome", 1);
        ClockApplication.clockApplication.bMetroShow = true;

        tvMetronome.setText(ClockApplication.clockApplication.metroJson.GetMetronomeName());
        // Initial draw; later redraws come only from brMetronome.
        DrawAll();

        Context ctx = getContext();
        if (ctx!=null) {
            IntentFilter intFil = new IntentFilter();
            intFil.addAction(MyMetroFragment.METRO_TAG);
            // Also listening to the application's per-second broadcast makes the bars advance
            // every second while running.
            intFil.addAction(ClockApplication.clockApplication.broadCastSecond);
            ctx.registerReceiver(brMetronome, intFil);
        }

        return root;
    }

    View.OnClickListener StartStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The target metronome is the name stored by resultReceiver; -1 goes with every Switch
            // request.
            ClockApplication.clockApplication.SendToMetronome("Switch",ClockApplication.clockApplication.sSelectedMetronome,-1);
        }
    };

    // Устанавливаем слушатель кнопки выбора метронома
    View.OnLongClickListener olSelMetronome = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Selection is refused while running; returning true consumes the long press either
            // way, so the click listener does not also fire.
            if (!Metronome.isMetronomeRunning)
                SelectMetronome();
            return true;
        }
    };

    private void SelectMetronome(){
        ListDialog ld = new ListDialog(getContext(),"Please select Metronome",resultReceiver);
        ld.AddItems(ClockApplication.clockApplication.metroJson.GetAllMetronomes());
        ld.show();
    }

    ResultInterface resultReceiver = new ResultInterface(){
        public void result(Intent intent){
            // A missing or negative position leaves the previous selection and label unchanged.
            int iPos = intent.getIntExtra("resultI",-1);
            String sItem = intent.getStringExtra("resultS");
            if (iPos>=0) {
                ClockApplication.clockApplication.sSelectedMetronome = sItem;
                tvMetronome.setText(sItem);
            }
        }
    };


    public void ResetBackGround(){
        if (backGround!=null) {
            if (ClockApplication.clockApplication.clockType==0) {
                // 0xB0000000 is used when no Analog/BackGround value is stored.
                color = ClockApplication.clockApplication.confJson.GetValue("Analog","BackGround",0xB0000000);
            } else {
                color = ClockApplication.clockApplication.confJson.GetValue("Analog","BackGround",0xB0000000);
            }
            backGround.setBackgroundColor(color);
        }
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
    public void onDetach() {
        // Flag and status are reset before unregistering; an unregister failure, such as a
        // receiver never registered because the context was null, is only logged.
        ClockApplication.clockApplication.bMetroShow = false;
        ClockApplication.clockApplication.SendToChild("metronome_status", "metronome", 0);
        try {
            Context ctx = getContext();
            if (ctx!=null) ctx.unregisterReceiver(brMetronome);
        } catch (Exception e){
            Log.e("Metro",e.toString());
        }
        super.onDetach();
    }

    /**
     * Running state decides the label ("Stop"/"Start") and whether status lines show; positions
     * are always copied and both bars invalidated, which leads to MyProgress.Draw.
     */
    private void  DrawAll(){
        String sBut;
        if (Metronome.isMetronomeRunning){
            sBut = "Stop";
            showMetronome.setText(Metronome.GetMetroStatus());
            showItem.setText(Metronome.GetItemStatus());
        } else {
            sBut = "Start";
            showMetronome.setText("");
            showItem.setText("");
        }
        start.setText(sBut);

        // Draw multiplies these by the bar width, so 0.25 on a 400 px bar fills 100 px.
        myProgress.iProgress = Metronome.GetMetronomePos();
        myItemProgress.iProgress = Metronome.GetItemPos();
        myProgress.invalidate();
        myItemProgress.invalidate();
    }

    LinearLayout llActions;

    // Приемник рассылковоых сообщений (Редисовка)
    BroadcastReceiver brMetronome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DrawAll();
        }
    };

    /**
     * Two-tone horizontal bar painted on the wrapped BaseView: dark up to iProgress of the width,
     * light for the rest.
     */
    class MyProgress extends BaseDrawViewAction {
        float iProgress = 0;
        MyProgress(BaseView myBase) {
            super(myBase);
            myBase.setBackgroundColor(color);
        }

        /**
         * The hosting activity, which is null once the fragment is detached.
         */
        public Context getContext(){ return MyMetroFragment.this.getActivity();}

        public void Draw() {
            float width = parent.width;
            float height = parent.height;
            Paint paint = parent.paint;

            // Repainted on each draw so a new color from ResetBackGround shows on the next redraw.
            parent.setBackgroundColor(color);

            // Zero or negative progress leaves only the background.
            if (iProgress <= 0) return;

            // For example, iProgress 0.5 with width 300 gives a dark part 0 to 150 and a light
            // part 150 to 300.
            float iPos = iProgress * width;

            paint.setColor(0xA0555555);
            parent.canvas.drawRect(0.0F, 0.0F, iPos, height, paint);
            paint.setColor(0xA0BBBBBB);
            parent.canvas.drawRect(iPos, 0.0F, width, height, paint);
        }
    }
}
