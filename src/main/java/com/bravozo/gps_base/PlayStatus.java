/*
 * Derives one recording status from three flags (playing, paused, ready to add) and reports it to
 * GpsBase through SendToChild. Each setter changes a flag and then derives the status again, which
 * is sent along with a toast of its text only when it differs from the last one.
 */
package com.bravozo.gps_base;

public class PlayStatus {

	/**
	 * Indexed by the Play_ constants, so the order of these texts must match them.
	 */
	String[] sPlayStatus = { "Record Off", "Record On", "Record Wait", "Record paused" };
	public static final int Play_Off = 0;
	public static final int Play_On = 1;
	public static final int Play_Wait = 2;
	public static final int Play_Paused = 3;
	public int iPlayStatus = 0;

	GpsBase gpsBase;
	private boolean PlayIng;
	private boolean ReadyToAdd;
	public boolean PauseIng; // off; no Pause On Start/Stop

	public PlayStatus(GpsBase parent) {
		gpsBase = parent;
		this.PauseIng = false;
		// iPlayStatus already starts at Play_Off, so no play_status is sent here; only
		// history_refresh goes out.
		Stop();
	}

	/**
	 * Priority example: playing, paused and not ready gives Play_Paused.
	 */
	private void CheckPlayStatus() {
		int newStatus = 0;
		if (!PlayIng)
			newStatus = Play_Off;
		else {
			if (PauseIng)
				newStatus = Play_Paused;
			else {
				if (!ReadyToAdd)
					newStatus = Play_Wait;
				else
					newStatus = Play_On;
			}
		}

		if (newStatus != iPlayStatus) {
			iPlayStatus = newStatus;
			gpsBase.SendToChild("play_status", "play", iPlayStatus);
			gpsBase.SendToChild("toast_all", sPlayStatus[iPlayStatus], 0);
		}
	}

	public void SwitchPause() {
		SetPauseB(!PauseIng);
	}

	public void SetPause(int iPauseB) {
		// iPauseB:0 - must off; 1 -on, other - don't touch
		switch (iPauseB) {
		case 0:
			SetPauseB(false);
			break;
		case 1:
			SetPauseB(true);
		}

	}

	private void SetPauseB(boolean PauseB) {
		PauseIng = PauseB;
		CheckPlayStatus();
		gpsBase.SendToChild("pause_status", "pause", GetPauseStatus());
	}

	public int GetPauseStatus() {
		// -1 - not ready, 0 - off, 1 - on
		if (!PlayIng)
			return -1;
		else {
			if (PauseIng)
				return 1;
			else
				return 0;
		}
	}

	public void SetPlay(boolean PlayB) {
		PlayIng = PlayB;
		CheckPlayStatus();
	}

	public void SetReady(boolean ReadyB) {
		ReadyToAdd = ReadyB;
		CheckPlayStatus();
	}

	public void Stop() {
		PlayIng = false;
		ReadyToAdd = false;

		CheckPlayStatus();
		gpsBase.SendToChild("app_command", "history_refresh", 0);
	}

	public void Start() {
		PlayIng = true;
		gpsBase.SendToChild("track_status", "track", 0);
		// Start and Stop leave PauseIng as it is. Start clears ReadyToAdd, so the status stays
		// Play_Wait until SetReady(true) is called.
		ReadyToAdd = false;

		CheckPlayStatus();
	}

	public int GetPlayStatus() {
		return iPlayStatus;
	}
}
