/*
 * Builds a bottom bar of four image buttons from a layout and passes every click and long click to
 * ClockApplication.SendToChild as "click" or "press" with the view id. Each image mirrors a piece
 * of application state: the metronome flag, the communication status, the GPS play status and the
 * SeriesTools active flag. The images are set once at construction and later refreshed by
 * broadcasts. A receiver is registered when the bar is attached and unregistered when it is
 * detached. ProcessBroadcast reads the "command" extra and refreshes only the matching image.
 */
package com.bravozo.Clocks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.gps_base.PlayStatus;
import com.bravozo.tools.SeriesTools;

public class BaseButtonsCl extends LinearLayout implements ImageView.OnClickListener
{

  ImageView ioStart;
  ImageView iiStart;
  ImageView swBluetooth;
  ImageView swMetronome;

  /**
   * This context registers and unregisters the receiver, so both calls must go to the same object.
   */
  Context parent;
  StatusReceiver statusReceiver;

  public BaseButtonsCl(Context ctx, int height)
  {
    super(ctx);
    parent = ctx;
    // Width fills the parent and the height is fixed by the caller; the params are applied after
    // inflation.
    LinearLayout.LayoutParams lPar = new LayoutParams(LayoutParams.MATCH_PARENT, height);
    inflate(this.getContext(), R.layout.clock_bottom, this);
    ioStart = (ImageView) this.findViewById(R.id.ioStart);
    iiStart = (ImageView) this.findViewById(R.id.iiStart);
    swBluetooth = (ImageView) this.findViewById(R.id.swBluetooth);
    swMetronome = (ImageView) this.findViewById(R.id.swMetronome);
    // One listener serves all four buttons; the view id tells SendToChild which button was
    // pressed.
    ioStart.setOnClickListener(BaseButtonsCl.this);
    iiStart.setOnClickListener(BaseButtonsCl.this);
    swBluetooth.setOnClickListener(BaseButtonsCl.this);
    swMetronome.setOnClickListener(BaseButtonsCl.this);

    ioStart.setOnLongClickListener(longClickListener);
    iiStart.setOnLongClickListener(longClickListener);
    swBluetooth.setOnLongClickListener(longClickListener);
    swMetronome.setOnLongClickListener(longClickListener);

    this.setLayoutParams(lPar);
    // Created here but registered only in onAttachedToWindow, so broadcasts sent before attachment
    // are missed.
    statusReceiver = new StatusReceiver();

    SetBluetoothStat();
    SetMetronomeStat();
    ChangeOutdoorImage();
    ChaneIndoorImage();

  }

  /**
   * Returning true consumes the long press, so Android does not also deliver onClick for it.
   */
  View.OnLongClickListener longClickListener = new View.OnLongClickListener()
  {
    @Override
    public boolean onLongClick(View view)
    {
      ClockApplication.clockApplication.SendToChild("app_command", "press", view.getId());
      return true;
    }
  };

  @Override
  public void onClick(View view)
  {
    ClockApplication.clockApplication.SendToChild("app_command", "click", view.getId());
  }

  @Override
  protected void onAttachedToWindow() // don't forget to register
  {
    super.onAttachedToWindow();
    // The receiver hears only intents whose action matches this filter string exactly.
    parent.registerReceiver(statusReceiver, new IntentFilter("com.bravozo.extended_view.BaseDrawOnView"));
  }

  @Override
  protected void onDetachedFromWindow() // don't forget to un-register
  {
    // unregisterReceiver throws if the receiver is not registered; the error is logged and
    // detaching goes on.
    try
    {
      parent.unregisterReceiver(statusReceiver);
    }
    catch(Exception e)
    {
      Log.e("Err BBC", e.toString());
    }
    super.onDetachedFromWindow();
  }

  void SetMetronomeStat()
  {
    if(ClockApplication.clockApplication.bMetroShow)
    {
      swMetronome.setImageResource(R.drawable.metronome_on);
    }
    else swMetronome.setImageResource(R.drawable.metronome_off);
  }

  void SetBluetoothStat()
  {
    // Any status other than 0, 1, 2 or 12 leaves the current icon unchanged.
    switch(ClockApplication.clockApplication.clockCommunication.Status)
    {
      case 0:
        swBluetooth.setImageResource(R.drawable.bluetooth_off);
        return;
      case 1:
        swBluetooth.setImageResource(R.drawable.bluetooth_try);
        return;
      case 2:
        swBluetooth.setImageResource(R.drawable.bluetooth_on);
        return;
      case 12:
        swBluetooth.setImageResource(R.drawable.bluetooth_wait);
        return;
    }
  }

  public void ChangeOutdoorImage()
  {
    // A play status not listed here also leaves the outdoor icon as it was.
    switch(ClockApplication.clockApplication.gpsDevice.playStatus.GetPlayStatus())
    {
      case PlayStatus.Play_Off:
        ioStart.setImageResource(R.drawable.outdoor_off);
        return;
      case PlayStatus.Play_On:
        ioStart.setImageResource(R.drawable.outdoor_on);
        return;
      case PlayStatus.Play_Wait:
        ioStart.setImageResource(R.drawable.outdoor_wait);
        return;
      case PlayStatus.Play_Paused:
        ioStart.setImageResource(R.drawable.outdoor_paused);
        return;
    }
  }

  public void ChaneIndoorImage()
  {
    if(SeriesTools.GetInstance().isActive)
    {
      iiStart.setImageResource(R.drawable.indoor_on);
    }
    else iiStart.setImageResource(R.drawable.indoor_off);

  }

  public void ProcessBroadcast(Intent intent)
  {
    String sCom = intent.getStringExtra("command");
    // A missing command is ignored, and so is any unknown one, since the switch has no default.
    if(sCom == null) return;
    switch(sCom)
    {
      case "metronome_status":
        SetMetronomeStat();
        break;
      case "bluetooth_status":
        SetBluetoothStat();
        break;
      case "play_status":
        ChangeOutdoorImage();
        break;
      case "indoor_status":
        ChaneIndoorImage();
        break;
    }
  }

  /**
   * Being an inner class lets it call the enclosing bar's ProcessBroadcast directly.
   */
  class StatusReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ProcessBroadcast(intent);
    }
  }

}
