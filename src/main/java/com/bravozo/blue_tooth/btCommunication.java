/*
 * Bluetooth client for the clock that keeps the device address in the app config, forwards
 * outgoing data and switch requests as Intents through ClockApplication.SendMessage, and draws a
 * small status dot. It owns the BaseClockCom that builds the clock screens.
 */
package com.bravozo.blue_tooth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.btBase.BlueClient;
import com.bravozo.btBase.BtConstants;
import com.bravozo.btTransport.BtTransport;

public class btCommunication extends BlueClient {
    public BaseClockCom baseClockCom;
    /**
     * Read from the config after the BlueClient constructor returns; an empty default applies if
     * nothing is stored.
     */
    private String ID = ClockApplication.clockApplication.confJson.GetValue("Communication","BTAddress","");
    public btCommunication(Context context) {
        super(context);
        baseClockCom = new BaseClockCom();
        SetAddress(ID);
    }

    /**
     * Maps Status to an ARGB colour: 12 gives yellow, 2 green and 1 magenta; 0 and any other value
     * give red.
     */
    private int GetColorStatus(){
        int[] mColors = new int[4];
        mColors[0] = 0xffff0000;
        mColors[1] = 0xff00ff00;
        mColors[2] = 0xffffff00;
        mColors[3] = 0xffff00ff;
        switch (Status){
            case 12:
                return mColors[2];
            case 2:
                return mColors[1];
            case 1:
                return mColors[3];
            case 0:
                return mColors[0];
        }
        return mColors[0];
    }

    /**
     * Keeps the second line of a multi-line id, otherwise the whole string, then applies it and
     * saves it to the config file.
     */
    public void SetID(String id){
        String [] ss;
        ss = id.split("\n");
        if (ss.length>1){
            ID = ss[1];
        }else {
            ID = ss[0];
        }
        SetAddress(ID);
        ClockApplication.clockApplication.confJson.SetValue("Communication","BTAddress",ID);
        ClockApplication.clockApplication.confJson.ToFile();
    }

    public void Switch(){
        Intent intent = new Intent();
        intent.putExtra(BtConstants.Action, "SwitchOld");
        ClockApplication.clockApplication.SendMessage(intent);
    }
    /**
     * The bytes are taken before the reset, so the caller's transport is empty afterwards.
     */
    void WriteToCommander(BtTransport btTransport){
        Intent intent = new Intent();
        intent.putExtra(BtConstants.Action, "WriteOldWay");
        intent.putExtra("Data",btTransport.ToByte());
        btTransport.Reset();
        ClockApplication.clockApplication.SendMessage(intent);
    }
    public void DrawCCStatus(Canvas canvas, Paint paint,float mainLineWidth){
        if (IsSet==false){
            return;
        }
        // The radius scales with ourSize.y, and the dot sits at the top right of the line width,
        // inset by 1.1 radii.
        float radius = ClockApplication.clockApplication.ourSize.y/250;
        paint.setColor(GetColorStatus());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(mainLineWidth-radius*1.1f,radius*1.1f,radius,paint);
    }
}
