/*
 * A bottom button strip for the outdoor screen that inflates a layout holding start, map, track
 * and waypoint icons. Taps and long taps either call the shared application's GPS device directly
 * or are forwarded to a child through SendToChild with the view id. Each icon is repainted from
 * current application state once at construction and again whenever a matching status broadcast
 * arrives. The broadcast receiver is registered only while the view is attached to a window.
 */
package com.bravozo.OutDoor;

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

public class BaseButtonsOut extends LinearLayout implements android.view.View.OnClickListener {
	int baseHeight;
	LinearLayout tRow;
	Context parent;
	LayoutParams paramsOff, paramsAll;
	ImageView iStart,iMap,iTrack,iPoint;
	BdovReceiver bdovReceiver;
	

	/**
	 * The argument s fixes the height of the inner button row, while the whole strip wraps its
	 * content.
	 */
	public BaseButtonsOut(Context context, int s) {
		super(context);
		parent = context;
		baseHeight = s;
		paramsOff = new LayoutParams(LayoutParams.MATCH_PARENT, baseHeight);
		paramsAll = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		inflate(getContext(), R.layout.outdoor_bottom, this);

		tRow = (LinearLayout) findViewById(R.id.tIndoorButtons);
		tRow.setLayoutParams(paramsOff);
		setLayoutParams(paramsAll);
		
		iStart=(ImageView) findViewById(R.id.outStart);
		iMap=(ImageView) findViewById(R.id.outMap);
		iTrack=(ImageView) findViewById(R.id.outTrack);
		iPoint=(ImageView) findViewById(R.id.outPoint);
		
		iStart.setOnClickListener(this);
		iMap.setOnClickListener(this);
		iTrack.setOnClickListener(this);
		iPoint.setOnClickListener(this);
		iStart.setOnLongClickListener(olClick);
		iTrack.setOnLongClickListener(olClick);
		iPoint.setOnLongClickListener(olClick);
		// These calls make the icons reflect the current state before any broadcast arrives.
		ChangePlayImage();
		ChangeMapImage();
		ChangeTrackImage();
		
		// The receiver is only created here; registration waits for onAttachedToWindow.
		bdovReceiver=new BdovReceiver();
	}
	
	private int CheckMapStat(){
		// The map icon shows "on" only while middleFragment is MIDDLE_GPS_MAP.
		if(ClockApplication.clockApplication.middleFragment==ClockApplication.MIDDLE_GPS_MAP){
			return 1;
		} 
		return 0;
	}
	
	/**
	 * A long press on start toggles pause, while track and point are forwarded as "press" with
	 * their view id; the map icon has no long-click listener.
	 */
	OnLongClickListener olClick = new OnLongClickListener() { 
		public boolean onLongClick(View v) {
			if(v.getId() ==R.id.outStart){
				ClockApplication.clockApplication.gpsDevice.SwitchPause();
			} else {
				ClockApplication.clockApplication.SendToChild("app_command", "press", v.getId());
			}
			return true;
		}
	};	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.outStart:
			ClockApplication.clockApplication.gpsDevice.SwitchStartStop(0);
			break;
		case R.id.outTrack:
			ClockApplication.clockApplication.gpsDevice.SwitchTracking();
			break;
		case R.id.outPoint:
			ClockApplication.clockApplication.gpsDevice.SetWayPoint("");
			break;
		// Map taps land here and are forwarded to the child as "click" with the view id.
		default:
			ClockApplication.clockApplication.SendToChild("app_command", "click", v.getId());
			break;
	}
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        // Each attach registers the receiver and each detach unregisters it, so status updates
        // reach the view only while it is on screen.
        parent.registerReceiver(bdovReceiver, new IntentFilter(
        		"com.bravozo.extended_view.BaseDrawOnView"));
    }

	@Override
	protected void onDetachedFromWindow() {
    // Android throws IllegalArgumentException when unregistering a receiver that is not
    // registered, so the failure is logged instead of crashing the detach.
    try{
    	parent.unregisterReceiver(bdovReceiver);
    } catch(Exception e){
    	Log.e("Uff outdoor", e.toString());
    }
    super.onDetachedFromWindow();
    }	
		
	public void ProcessBroadcast(Intent i){
		String command=i.getStringExtra("command");
		// Intents without a command extra are ignored, and unknown commands fall through the
		// switch without changing any icon.
		if(command==null) return;
		switch(command) {
		case "play_status":
		// Play and pause changes both refresh the start icon, because its image covers all four
		// play states.
		case "pause_status":
			ChangePlayImage();
			break;
		case "map_status":
			ChangeMapImage();
			break;
		case "track_status":
			ChangeTrackImage();
			break;
		}
	}
	
	public void ChangePlayImage(){
		// A play status outside the four constants leaves the current start image unchanged.
		switch(ClockApplication.clockApplication.gpsDevice.playStatus.GetPlayStatus()) {
		case PlayStatus.Play_Off:
			iStart.setImageResource(R.drawable.start_off);
			break;
		case PlayStatus.Play_On:
			iStart.setImageResource(R.drawable.start_on);
			break;
		case PlayStatus.Play_Wait:
			iStart.setImageResource(R.drawable.start_wait);
			break;
		case PlayStatus.Play_Paused:
			iStart.setImageResource(R.drawable.start_paused);
			break;
		}
	}
	
	public void ChangeMapImage(){
		switch(CheckMapStat()) {
		case 0:
			iMap.setImageResource(R.drawable.map_off);
			break;
		case 1:
			iMap.setImageResource(R.drawable.map_on);
			break;
		}
	}
	
	public void ChangeTrackImage(){
		// Only -1, 0 and 1 select an image; any other value keeps the previous icon.
		switch(ClockApplication.clockApplication.gpsDevice.RetTrackStatus()) {
		case -1:
			iTrack.setImageResource(R.drawable.record);
			break;
		case 0:
			iTrack.setImageResource(R.drawable.record_off);
			break;
		case 1:
			iTrack.setImageResource(R.drawable.record_on);
			break;
		}
	}
	
	/**
	 * As an inner class it can call ProcessBroadcast on the enclosing view, and onReceive runs on
	 * the main thread, so icon updates are allowed there.
	 */
	class BdovReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			ProcessBroadcast(intent);
		}
	}  
}
