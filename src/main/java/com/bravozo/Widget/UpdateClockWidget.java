/*
 * A started service draws an analog clock face into a bitmap once a second and pushes it to every
 * MyWidgetProvider instance. RunShowTime re-posts itself on a Handler: GetNext sets scClick and
 * the wait to the next whole second, then ShowTime renders through ShowCircle. ShowCircle calls
 * DrawFrame for the background, rim, digits and 60 ticks, then secTools.RefreshTime on the same
 * canvas, then DrawExtras for the corner texts. onStartCommand sets isWorking and starts the loop;
 * onDestroy clears it so the loop stops re-posting.
 */
package com.bravozo.Widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.tools.SecTools;

/**
 * Implementation of App Widget functionality.
 */
public class UpdateClockWidget extends Service  {

    /**
     * Bitmap side in pixels. The centres below are computed from it once at construction, 300/2 =
     * 150, so changing it later does not move them.
     */
    public int aSize = 300;
    /**
     * Fractions of the radius passed to secTools.drawSecs for each tick: 0.9 for every fifth tick,
     * 0.93 for the rest, and hLine at the quarters.
     */
    private static final float minLine = 0.9f;
    private static final float secLine = 0.93f;
    private static final float hNLine = 0.97f;
    private static final float hDLine = 0.88f;
    /**
     * Set by DrawText before DrawFrame's tick loop reads it; an unknown digit type keeps its
     * previous value, initially 0.
     */
    private float hLine;
    float   hCenter = aSize/2;
    float   wCenter = aSize/2;
    /**
     * A radius of 145 leaves a 5 px margin inside the 300 px bitmap.
     */
    float   radius = 145;

    /**
     * Order matches DrawText's placement: top, right, bottom, left.
     */
    String[] Digits = {"12","3","6","9"};
    String[] Digits2 = {"XII","III","VI","IX"};
    boolean isWorking = true;
    long scNow = 0;
    long scLast = 0;
    long scClick = 0;
    Handler handlerSecond = new Handler();
    Runnable timerSecond = new UpdateClockWidget.RunShowTime();
    SecTools secTools = new SecTools(0);
    String ClockName = "Widget";

    /**
     * Reposts itself for the next whole second, dropping any other pending run first, so only one
     * chain of callbacks stays alive. A second call within the same second finds scLast equal to
     * scClick and does not draw again.
     */
    class RunShowTime implements Runnable {
        @Override
        public void run() {
            if (isWorking){
                long delay = GetNext();
                handlerSecond.removeCallbacks(this);
                handlerSecond.postDelayed(this, delay);
                if(scLast == scClick)    return;
                scLast = scClick;
                ShowTime();
            }
        }
    }

    /**
     * These delayed runs revive the loop only if it has stopped. While it is alive, its next run
     * removes them.
     */
    public UpdateClockWidget(){
        secTools.SetDefaults(wCenter,hCenter,radius);
        handlerSecond.postDelayed(timerSecond, 10*1000);
        handlerSecond.postDelayed(timerSecond, 50*1000);
    }

    /**
     * A new bitmap is made for each frame. The frame is drawn first so the hands and texts land on
     * top of it.
     */
    public Bitmap ShowCircle() {
        Paint mPaint = new Paint();
        mPaint.setColor( 0xFFFFFFFF );
        Bitmap workingBitmap = Bitmap.createBitmap( aSize, aSize, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( workingBitmap );
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle (Paint.Style.FILL_AND_STROKE);

        DrawFrame(canvas,mPaint);
        secTools.RefreshTime(mPaint,canvas);

        DrawExtras(canvas,mPaint);
        return workingBitmap;
    }

    /**
     * A positive tip puts the row 0.3 radius above the centre; otherwise it sits below, 15 px
     * further down. With both texts present, each is centred 0.945*radius/2, about 68.5 px, left
     * and right of the centre. A single text is centred, and null texts are skipped.
     */
    void DrawExtra(Canvas canvas,Paint mPaint,String name,String name2,int tip)
    {
        String S = ClockApplication.clockApplication.GetClockExtras(ClockName,name);
        String S2 = ClockApplication.clockApplication.GetClockExtras(ClockName,name2);
        float YPos;
        if (tip > 0)  YPos = hCenter - radius*0.3f;
                else  YPos = hCenter + radius*0.3f + 15;

        if (S != null && S2 != null){
            float dist = radius*0.945f;
            float sl = mPaint.measureText(S);
            float sl2 = mPaint.measureText(S2);
            canvas.drawText(S,wCenter - (sl+dist)/2,YPos,mPaint);
            canvas.drawText(S2,wCenter +(dist - sl2)/2,YPos,mPaint);
        }else if (S != null){
            float sl = mPaint.measureText(S);
            canvas.drawText(S,wCenter - sl/2,YPos,mPaint);

        }else if (S2 != null){
            float sl2 = mPaint.measureText(S2);
            canvas.drawText(S2,wCenter - sl2/2,YPos,mPaint);
        }
    }

    public void DrawExtras(Canvas canvas,Paint mPaint)
    {
        mPaint.setTextSize(22);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle (Paint.Style.FILL);
        mPaint.setColor(ClockApplication.clockApplication.confJson.GetValue(ClockName,"AdditionalColor",0xFFFFFF90));

        DrawExtra(canvas,mPaint,"TopLeftText","TopRightText",1);
        DrawExtra(canvas,mPaint,"BottomLeftText","BottomRightText",-1);
    }

    /**
     * Type 0 draws no digits and uses the shorter quarter ticks. An unknown type draws only empty
     * strings. Side digits are lowered by 0.4 of the text size so they sit roughly level with the
     * centre.
     */
    public void DrawText(Canvas canvas,Paint mPaint){
        String[] DD = {"","","",""};
        // 0: no digits, 1: arabic digits, 2: roman digits
        switch(ClockApplication.clockApplication.confJson.GetValue(ClockName,"DigitType",1)){
            case 0:
                hLine = hDLine;
                return;
            case 1:
                hLine = hNLine;
                DD = Digits;
                break;
            case 2:
                hLine = hNLine;
                DD = Digits2;
                break;
            default: break;
        }

        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(18);
        mPaint.setColor(ClockApplication.clockApplication.confJson.GetValue(ClockName,"Digits",0xFFFFFF90));
        canvas.drawText(DD[0], wCenter - mPaint.measureText(DD[0])/2, hCenter - radius*secLine+mPaint.getTextSize(), mPaint);
        canvas.drawText(DD[1], wCenter + radius*secLine - mPaint.measureText(DD[1]),hCenter +mPaint.getTextSize()/2*0.8f, mPaint);
        canvas.drawText(DD[2], wCenter - mPaint.measureText(DD[2])/2, hCenter + radius*0.92f, mPaint);
        canvas.drawText(DD[3], wCenter - radius*secLine,hCenter + mPaint.getTextSize()/2*0.8f, mPaint);

    }

    /**
     * The same circle is filled, then stroked as a rim. DrawText must run before the tick loop
     * because it sets hLine, and the colour is reset to F afterwards because DrawText changes it.
     */
    public void DrawFrame(Canvas canvas,Paint mPaint)
    {
        mPaint.setStyle (Paint.Style.FILL);
        mPaint.setColor(ClockApplication.clockApplication.confJson.GetValue(ClockName,"BackGround",0xB0000000));
        canvas.drawCircle(wCenter,hCenter,radius,mPaint);
        mPaint.setStyle (Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);

        int F = ClockApplication.clockApplication.confJson.GetValue(ClockName,"FrameColor",0xFF909090);
        mPaint.setColor(F);
        canvas.drawCircle(wCenter,hCenter,radius,mPaint);

        DrawText(canvas,mPaint);

        mPaint.setColor(           F);
        for (int i = 0;i<60;i++){
            mPaint.setStrokeWidth(2);
            double sL = secLine;
            if (i%5 == 0) {
                mPaint.setStrokeWidth(4);
                sL = minLine;
            }
            // Quarter positions are also multiples of 5, so they keep width 4 but take the hLine
            // length.
            if (i%15 == 0) sL = hLine;
            secTools.drawSecs(canvas,mPaint,i,(float)sL);
        }

    }

    /**
     * Without any placed widgets, nothing is rendered. Every instance gets the same bitmap and a
     * tap intent that opens MyActivity with RestartWidget set.
     */
    public void ShowTime() {
        // Get all ids
        Context cc = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cc);
        ComponentName thisWidget = new ComponentName(cc, MyWidgetProvider.class);
        int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
        if (ids.length == 0) return;

        Bitmap bb = ShowCircle();
        Intent intent = new Intent(cc,MyActivity.class);
        intent.putExtra("RestartWidget",1);
        PendingIntent pi = PendingIntent.getActivity(cc,0,intent,0);

        for (int widgetId : ids) {
            RemoteViews remoteViews = new RemoteViews(cc.getPackageName(),
                    R.layout.widget_layout);
            remoteViews.setImageViewBitmap( R.id.imageView, bb );
            remoteViews.setOnClickPendingIntent(R.id.imageView,pi);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * At 12345678 ms, scClick becomes 12346 and the delay 322 ms. An exact second such as 12345000
     * gives a full 1000 ms.
     */
    private long GetNext(){
        scNow =  System.currentTimeMillis();
        scClick = scNow / 1000 + 1;
        return scClick  * 1000 - scNow;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Running the loop directly schedules the next tick and draws at once, unless this second was
     * already drawn. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isWorking = true;
        timerSecond.run();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // A run already posted may still fire once, but it sees isWorking false and does not
        // re-post.
        isWorking = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
