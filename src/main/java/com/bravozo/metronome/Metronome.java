/*
 * Runs a metronome as a started Android service. Intents with an "Action" extra start, stop,
 * toggle or sync a background MetroThread. The thread walks a metronome's JSON items in order: it
 * plays sounds, sleeps through silences, and expands named fragments and lines from the
 * application's metronome store. Sleeps are scheduled against a running deadline, lastAction, so
 * delays do not build up drift. The service instance, the current thread and the static JSON and
 * title fields are written by the thread and read by the static status methods, while allLock
 * guards the hand-over of the thread.
 */
package com.bravozo.metronome;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.tools.SeriesTools;
import com.bravozo.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

//region Metronome
//----------------------------------------------------------------------------------------------------------------------------------------------
public class Metronome extends Service
{

  /**
   * Last service instance that received a command. The static status methods reach instance fields
   * and the running thread through it, so they rely on onStartCommand having run first.
   */
  private static Metronome me;

  /**
   * Static so status readers can test it without the instance. MetroThread's constructor raises
   * it; Stop lowers it, or the finishing thread does if it is still the current one.
   */
  public static boolean isMetronomeRunning = false;
  /**
   * The single active playback thread, or null; it is replaced and cleared under allLock.
   */
  public MetroThread mThread = null;
  /**
   * When true, Ring skips playing sounds while timing, state and status carry on unchanged; the
   * "Debug" action toggles it.
   */
  private boolean CheckOnly = false;
  public int length, id;

  /**
   * Metronome JSON being played; written by the thread's constructor and read by the status
   * methods.
   */
  static JSONObject jMetronome = null;
  /**
   * Item currently being timed (Silence, Fragment or Line); Sound items never set it.
   */
  static JSONObject jItem = null;
  /**
   * Last non-empty item title seen. It carries over items without a title and is reset to empty
   * when a metronome starts running.
   */
  static String itemTitle = "";
  /**
   * Name of the metronome chosen for the current thread; GetMetroStatus shows it first.
   */
  static String sSelected = "";

  @Override
  public IBinder onBind(Intent intent) {
    // Only started through intents; binding is not supported.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    me = this;
    // With START_STICKY the system may restart the service with a null intent, which only keeps it
    // alive without playing.
    if (intent == null) return START_STICKY;

    String sAction = intent.getStringExtra("Action");
    if (sAction == null) return START_STICKY;

    // Unknown action strings fall through and do nothing.
    switch (sAction)
    {
      case "Switch" :  Switch(intent);  break;
      case "Sync"   :  Sync(intent);    break;
      case "Start"  :  Start(intent);   break;
      case "Stop"   :  Stop();          break;
      case "Debug"  :  Debug(intent);   break;
    }

    return START_STICKY;
  }

  //region -- interlocking --
  private final Object allLock = new Object();

  private void Debug(Intent intent)
  //-------------------------------------------------------------------------------------------
  {
    // A missing "Data" extra reads as -1 and toggles the mode, while 0 and 1 force it. Any other
    // value leaves it unchanged but still reports it.
    switch (intent.getIntExtra("Data", -1))
    {
      case -1 : CheckOnly = (CheckOnly) ? false : true;  break;
      case  0 : CheckOnly = false;  break;
      case  1 : CheckOnly = true;   break;
    }
    Toast.makeText(this, "Debug: " + CheckOnly, Toast.LENGTH_SHORT).show();
    // Receivers get "true" or "false" as the data string.
    SendNotify("Debug", "" + CheckOnly);
  }
  //-------------------------------------------------------------------------------------------

  private void Sync(Intent intent)
  //-------------------------------------------------------------------------------------------
  {
    // Keeps the metronome in step with the series: an active series restarts it from this intent,
    // otherwise it stops.
    if (SeriesTools.GetInstance().isActive) Start(intent);
    else Stop();
  }
  //-------------------------------------------------------------------------------------------

  private void Start(Intent intent)
  //-------------------------------------------------------------------------------------------
  {
    // Ends any running thread first so two threads never play at once.
    Stop();
    synchronized (allLock)
    {
      String sMetronome = intent.getStringExtra("Metronome");
      // Falls back to the application's selected metronome when the intent names none or an empty
      // one.
      if (sMetronome == null || sMetronome.length() == 0) sMetronome = ClockApplication.clockApplication.sSelectedMetronome;
      mThread = new MetroThread(sMetronome);
      mThread.start();
    }
  }
  //-------------------------------------------------------------------------------------------

  private void Switch(Intent intent)
  //-------------------------------------------------------------------------------------------
  {
    // Toggles on mThread. A thread that has finished on its own clears itself, so the next Switch
    // starts again.
    if (mThread != null) Stop();
    else Start(intent);
  }
  //-------------------------------------------------------------------------------------------

  private void Stop()
  //-------------------------------------------------------------------------------------------
  {
    synchronized (allLock)
    {
      isMetronomeRunning = false;
      // Zeroing metronomeStarted breaks the old thread's start-time match in ShouldReturn, so it
      // stops at its next check even when the interrupt lands outside a sleep.
      metronomeStarted = 0;
      metronomeLength = 0;
      itemStarted = 0;
      itemLength = 0;

      if (mThread != null)
      {
        mThread.isRunning = false;
        // The interrupt wakes a thread blocked in Thread.sleep inside Sleep, so it does not finish
        // its silence first.
        mThread.interrupt();
        mThread = null;
      }
    }
  }
  //endregion

  //-------------------------------------------------------------------------------------------
  @Override public void onCreate() { super.onCreate(); }
  @Override public void onDestroy() { super.onDestroy(); }

  private void SendNotify(String sEvent, String Info)
  //-------------------------------------------------------------------------------------------
  {
    // Broadcast with action METRO_TAG; "Event" names what happened and "Data" carries a string
    // detail.
    Intent intent = new Intent(MyMetroFragment.METRO_TAG);
    intent.putExtra("Event", sEvent);
    intent.putExtra("Data", Info);
    Context context = getApplicationContext();
    if (context != null)
    {
      context.sendBroadcast(intent);
    }
  }
  //----------------------------------------------------------------------------------------------

  //region MetroThread
  //----------------------------------------------------------------------------------------------
  private class MetroThread extends Thread
  //----------------------------------------------------------------------------------------------
  {
    /**
     * Start time stamped in the constructor and compared with the service's metronomeStarted to
     * tell whether this thread is still the current one.
     */
    private long metroThreadStarted;
    boolean isRunning;
    /**
     * Scheduled time of the last timed step in milliseconds. It advances by exact sleep lengths
     * rather than by the clock, so late wakeups do not push later steps back.
     */
    long    lastAction;
    /**
     * Progress counters kept as fields so GetMetroStatus and GetItemFragStatus can read them from
     * another thread.
     */
    int     metronomeAllCycles, metronomeCycle, metroItemAll, metroItemCurrent, fragmentAllCycles, fragmentCycle;

    MetroThread(String sMetronome)
    //----------------------------------------------------------------------------------------------
    {
      sSelected = sMetronome;
      // Length and JSON are looked up by name once. jMetronome is null when no metronome has this
      // name, and run() handles that case.
      metronomeLength = MetronomeCalc.GetMetronomeLength(sSelected);
      jMetronome = ClockApplication.clockApplication.metroJson.GetMetronome(sSelected);
      metronomeStarted = metroThreadStarted = System.currentTimeMillis();
      // The flags are raised here, under allLock, so a Stop before run() begins is not undone.
      isMetronomeRunning = true; isRunning = true;
    }

    private void Sleep(int ms)
    //----------------------------------------------------------------------------------------------
    {
      // Example: with lastAction 10,000, ms 500 and now 10,200, end is 10,500, lastAction becomes
      // 10,500 and the thread sleeps about 300 ms. Had now been 10,600 it would return at once,
      // letting later steps catch up.
      long now = System.currentTimeMillis();
      long end   =  ms + lastAction;
      lastAction = lastAction + ms;
      if ((end - now) < 0) return;

      try
      {
        long delay;
        // Sleeps in chunks of at most one second and rechecks the clock until the deadline passes.
        // An interrupt from Stop throws out of the loop into the catch.
        while ((delay = end - System.currentTimeMillis()) >= 0)
        {
          if (delay < 1000) Thread.sleep(delay);
          else Thread.sleep(1000);
        }
      }
      catch (Exception e) { Log.e("ST", e.toString()); }
    }
    //----------------------------------------------------------------------------------------------

    private void Ring(int sound)
    //----------------------------------------------------------------------------------------------
    {
      try
      {
        // Sounds take no scheduled time and do not advance lastAction.
        if (!CheckOnly) MySounds.GetInstance().PlayNow(sound);
      }
      catch (Exception e) { Log.e("ST2", e.toString()); }
    }
    //----------------------------------------------------------------------------------------------

    private boolean ShouldReturn(long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // True when Stop or a newer Start has changed metronomeStarted, when isRunning is cleared,
      // or when a positive breakAt deadline has passed; breakAt 0 means no deadline.
      return (metronomeStarted != metroThreadStarted || !isRunning
                || (breakAt >  0 && breakAt < System.currentTimeMillis()));
    }
    //----------------------------------------------------------------------------------------------

    private boolean ProcessMetroItem(JSONArray jItems, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // Uses metroItemCurrent, the loop index set by the caller. Returning true ends the whole
      // metronome run.
      JSONObject jItemArg = jItems.optJSONObject(metroItemCurrent);
      if (jItemArg == null) { Log.e("SR", "No metronome item: " + sSelected + " : " + metroItemCurrent); return true; }

      if (ShouldReturn(breakAt)) return true;

      float fItemlen = MetronomeCalc.GetItemLength(jItemArg);
      // A zero length keeps the previous itemLength, which GetItemPos goes on using.
      if (fItemlen != 0) itemLength = fItemlen;
      String sTitle = jItemArg.optString("Title", "");
      if (sTitle.length() > 0) itemTitle = sTitle;

      String sType = jItemArg.optString("Type", "");
      // Data means a sound number, seconds of silence, a fragment's repeat count or seconds, or a
      // line's length in seconds, depending on the type.
      float fData = Float.parseFloat(jItemArg.optString("Data", "0"));

      switch (sType)
      //----------------------------------------------------------------------------------------------
      {
        // Sound items leave jItem and itemStarted alone, so status keeps showing the previous
        // timed item.
        case "Sound":     Ring((int) fData);                break;

        case "Silence":
        {
          jItem = jItemArg; itemStarted = System.currentTimeMillis();
          Sleep((int) (fData * 1000));
        }
        break;

        case "Fragment":
        {
          jItem = jItemArg; itemStarted = System.currentTimeMillis();
          // The deadline is passed down so a Duration metronome can also cut a fragment short
          // between its steps.
          RunFragment(jItemArg, breakAt);
        }
        break;

        case "Line":
        {
          jItem = jItemArg; itemStarted = System.currentTimeMillis();
          RunLine(jItemArg, breakAt);
        }
        break;
      }
      // Returns false even when a nested fragment stopped early; the next call's ShouldReturn
      // check ends the run.
      return false;
    }
    //----------------------------------------------------------------------------------------------

    private boolean ProcessFragItem(JSONObject jItemArg, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // Only Sound and Silence steps act, and other types are skipped. These steps leave jItem
      // alone, so status keeps showing the enclosing fragment or line.
      if (ShouldReturn(breakAt)) return true;

      String sTitle = jItemArg.optString("Title", "");
      if (sTitle.length() > 0) itemTitle = sTitle;

      String sType = jItemArg.optString("Type", "");
      float fData = Float.parseFloat(jItemArg.optString("Data", "0"));

      switch (sType)
      //----------------------------------------------------------------------------------------------
      {
        case "Sound":     Ring((int) fData);                break;
        case "Silence":   Sleep((int) (fData * 1000));      break;
      }
      return false;
    }
    //----------------------------------------------------------------------------------------------

    private void RunForeverMetronome(JSONArray jItems)
    //----------------------------------------------------------------------------------------------
    {
      // Loops until ShouldReturn ends it, since breakAt 0 sets no deadline.
      metroItemAll = jItems.length();
      while (true)
      {
        for (metroItemCurrent = 0; metroItemCurrent < metroItemAll; metroItemCurrent++)
        {
          if (ProcessMetroItem(jItems, 0)) return;
        }
      }
    }
    //----------------------------------------------------------------------------------------------

    private void RunRepeatMetronome(JSONArray jItems)
    //----------------------------------------------------------------------------------------------
    {
      metroItemAll = jItems.length();
      // RunMetronome sets metronomeAllCycles before this call: 1 for Once, Data for Repeat.
      for (metronomeCycle = 0; metronomeCycle < metronomeAllCycles; metronomeCycle++)
      {
        for (metroItemCurrent = 0; metroItemCurrent < metroItemAll; metroItemCurrent++)
        {
          if (ProcessMetroItem(jItems, 0)) return;
        }
      }
    }
    //----------------------------------------------------------------------------------------------

    private void RunDurationMetronome(int duration, JSONArray jItems)
    //----------------------------------------------------------------------------------------------
    {
      // Measured from lastAction, which run() set at the start, so Data 60 ends about a minute
      // after start. The deadline is only checked between items and inside fragments, so a long
      // Silence item still runs to its end.
      long end = lastAction + duration * 1000;
      metroItemAll = jItems.length();
      // repeats the items until the duration has passed
      while (true)
      {
        for (metroItemCurrent = 0; metroItemCurrent < metroItemAll; metroItemCurrent++)
        {
          if (ProcessMetroItem(jItems, end)) return;
        }
      }
    }
    //----------------------------------------------------------------------------------------------

    private void RunMetronome(JSONObject jMetronome)
    //----------------------------------------------------------------------------------------------
    {
      // Counters are reset so status does not show the previous run's cycles.
      metronomeCycle = metronomeAllCycles = 0;

      itemTitle = "";

      String sPlay = jMetronome.optString("Play", "");
      int data = (int) Float.parseFloat(jMetronome.optString("Data", "0"));
      JSONArray jItems = jMetronome.optJSONArray("Items");
      // A metronome without items plays only its start and end sounds.
      if (jItems == null || jItems.length() == 0) return;

      // Unknown Play values play nothing.
      switch (sPlay)
      //----------------------------------------------------------------------------------------------
      {
        case "Forever":   RunForeverMetronome(jItems);                  break;
        case "Once":      metronomeAllCycles = 1; RunRepeatMetronome(jItems); break;
        case "Repeat":    metronomeAllCycles = data; RunRepeatMetronome(jItems); break;
        case "Duration":  RunDurationMetronome(data, jItems);         break;
      }
    }
    //----------------------------------------------------------------------------------------------

    private boolean ProcessFragArray(JSONArray jItems, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // Stops at the first step whose ShouldReturn fires and reports true so callers end their
      // loops.
      for (int i=0; i<jItems.length(); i++)
      {
        if (ProcessFragItem(jItems.optJSONObject(i), breakAt)) return true;
      }
      return false;
    }
    //----------------------------------------------------------------------------------------------

    private void RunDurationFragment(int duration, JSONArray jItems, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // Example: lastAction 5,000 and Data 30 give 35,000. Under an outer deadline of 20,000, the
      // tighter 20,000 wins.
      long end = lastAction + duration * 1000;
      if (breakAt > 0) end = Math.min(breakAt, end);
      while (!ProcessFragArray(jItems, end));
    }
    //----------------------------------------------------------------------------------------------

    private void RunRepeatFragment(JSONArray jItems, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // fragmentCycle counts from 0 and GetItemFragStatus shows it as is, so the first pass reads
      // 0.
      for (fragmentCycle = 0; fragmentCycle < fragmentAllCycles; fragmentCycle++)
      {
        if (ProcessFragArray(jItems, breakAt)) return;
      }
    }
    //----------------------------------------------------------------------------------------------

    private void RunForeverFragment(JSONArray jItems, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      while (!ProcessFragArray(jItems, breakAt));
    }
    //----------------------------------------------------------------------------------------------

    private void RunFragment(JSONObject jItemArg, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // Data is the repeat count for Repeat or the seconds for Duration; the steps themselves are
      // looked up by Name.
      String sPlay = jItemArg.optString("Play", "");
      int data = (int) Float.parseFloat(jItemArg.optString("Data", "0"));
      String sName = jItemArg.optString("Name", "");

      JSONArray jItems = ClockApplication.clockApplication.metroJson.GetFragment(sName);
      if (jItems == null || jItems.length() == 0) return;

      switch (sPlay)
      //----------------------------------------------------------------------------------------------
      {
        case "Forever":   RunForeverFragment(jItems, breakAt);             break;
        case "Once":      fragmentAllCycles = 1; RunRepeatFragment(jItems, breakAt);  break;
        case "Repeat":    fragmentAllCycles = data; RunRepeatFragment(jItems, breakAt);  break;
        case "Duration":  RunDurationFragment(data, jItems, breakAt);    break;
      }

    }
    //----------------------------------------------------------------------------------------------

    private float FragmentDuration(JSONArray jFragment)
    //----------------------------------------------------------------------------------------------
    {
      // Sums only Silence seconds, since Sound steps take no scheduled time. The local jItem
      // shadows the static one, so status is untouched.
      float  fLength = 0; JSONObject jItem;
      String sType;      float fData;
      for (int i = 0; i < jFragment.length(); i++)
      {
        jItem = jFragment.optJSONObject(i);
        sType = jItem.optString("Type", "");
        if (sType.equals("Silence"))
        {
          fData = Float.parseFloat(jItem.optString("Data", "0"));
          fLength += fData;
        }
      }

      return fLength;
    }
    //----------------------------------------------------------------------------------------------

    private void RunLine(JSONObject jItemArg, long breakAt)
    //----------------------------------------------------------------------------------------------
    {
      // Checked before the wait, because the wait itself only ends early through Stop's interrupt.
      if (ShouldReturn(breakAt)) return;

      String sName = jItemArg.optString("Name", "");
      JSONArray jItems = ClockApplication.clockApplication.metroJson.GetFragment(sName);
      // A fragment deleted or renamed since leaves the line its length in silence.
      if (jItems == null) jItems = new JSONArray();
      float  fData = Float.parseFloat(jItemArg.optString("Data", "0"));
      // Example: a line with Data 10 whose fragment holds silences of 0.5 and 0.5 s waits 9,000
      // ms, then plays the fragment, so its last silence ends on the line's tenth second.
      float fLength = fData - FragmentDuration(jItems);
      fLength = fLength * 1000;
      Log.e("M", "Length: " + fData + " : " + fLength);
      Sleep((int) fLength);

      // Played once whatever the fragment's own Play setting; the result is ignored because the
      // next item's check ends the run if needed.
      ProcessFragArray(jItems, breakAt);
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void run()
    //----------------------------------------------------------------------------------------------
    {
      // lastAction starts from the real clock here, and every later sleep is scheduled from this
      // point.
      lastAction = System.currentTimeMillis(); SendNotify("Running", "");

      if (jMetronome != null)
      {
        // "-1" is the sound number used when the metronome names no start or end sound.
        Ring((int) Float.parseFloat(jMetronome.optString("StartSound", "-1")));
        RunMetronome(jMetronome);
        Ring((int) Float.parseFloat(jMetronome.optString("EndSound", "-1")));
      }
      else Log.e("Metronome", "No such metronome");

      // The thread clears mThread and the running flag only if it is still the current one,
      // because a Start may already have installed a newer thread.
      synchronized (allLock) { if (this == mThread) { mThread = null; isMetronomeRunning = false; } }
      // Sent whether the thread ended by itself or through Stop, so listeners learn of the end
      // either way.
      isRunning = false; SendNotify("Running", "");
    }
    //----------------------------------------------------------------------------------------------
  }
  //----------------------------------------------------------------------------------------------
  //endregion

  //----------------------------------------------------------------------------------------------
  //endregion

  //region Status
//-------------------------------------------------------------------------------------------
  //-------------------------------------------------------------------------------------------
  long metronomeStarted = 0;
  /**
   * Read by the position and status methods and written by Stop and the thread. metronomeStarted
   * also serves as the current thread's identity check in ShouldReturn.
   */
  float metronomeLength = 0;
  long itemStarted = 0;
  float itemLength = 0;

  //-------------------------------------------------------------------------------------------
  public static float GetMetronomePos()
  //-------------------------------------------------------------------------------------------
  {
    // Returns -1 whenever there is nothing to show: no metronome, not running, no thread, or a
    // zero or negative length.
    if (jMetronome == null)  return -1;
    if (!isMetronomeRunning) return -1;
    if (me.mThread == null) { Log.e("Err", "No thread, but running"); return -1; }

    if (me.metronomeLength <= 0) return -1;
    long time = System.currentTimeMillis();
    // Elapsed milliseconds become whole seconds by integer division before dividing by the length,
    // so the fraction moves in one-second steps. For example, 45,700 ms with length 90 gives 45 /
    // 90 = 0.5.
    return ((time - me.metronomeStarted) / 1000) / me.metronomeLength;
  }
  //-------------------------------------------------------------------------------------------

  //-------------------------------------------------------------------------------------------
  public static String GetMetroStatus()
  //-------------------------------------------------------------------------------------------
  {
    String vResult = "";

    // The lock keeps Stop from nulling mThread between the null check and the reads below.
    synchronized (me.allLock)
    {
      if (jMetronome == null) return "No Metronome";
      if (!isMetronomeRunning) return vResult;
      if (me.mThread == null) { Log.e("Err", "No thread, but running"); return ""; }

      String sPlay = jMetronome.optString("Play", "");
      int data = (int) Float.parseFloat(jMetronome.optString("Data", "0"));

      long now = System.currentTimeMillis();
      switch (sPlay)
      //----------------------------------------------------------------------------------------------
      {
        case "Forever": vResult = sSelected + " " + Tools.toTime(now - me.metronomeStarted);  break;
        // The cycle is shown one-based, so the second pass of a Repeat 4 reads "2 : 4".
        case "Once":    vResult = sSelected + " " + (me.mThread.metronomeCycle + 1) + " : " + me.mThread.metronomeAllCycles;  break;
        case "Repeat":  vResult = sSelected + " " + (me.mThread.metronomeCycle + 1) + " : " + me.mThread.metronomeAllCycles;  break;
        // Remaining time counts from the start stamp: Data 60, 15 s after start, leaves 45 s.
        case "Duration": vResult = sSelected + " " + Tools.toTime((me.metronomeStarted  + data * 1000) - now);  break;
      }
    }
    return vResult;
  }
  //-------------------------------------------------------------------------------------------


  //-------------------------------------------------------------------------------------------
  private static String GetItemFragStatus(float fData, long now)
    //-------------------------------------------------------------------------------------------
  {
    String vResult = "";
    // Reads me.mThread without a null check, so it must only be called from GetItemStatus inside
    // allLock after that check.
    String sPlay = jItem.optString("Play", "");

    switch (sPlay)
    //----------------------------------------------------------------------------------------------
    {
      case "Forever": vResult =  " forever";  break;
      case "Once":    vResult = " " + me.mThread.fragmentCycle + " : " + me.mThread.fragmentAllCycles;  break;
      case "Repeat":  vResult = " " + me.mThread.fragmentCycle + " : " + me.mThread.fragmentAllCycles;  break;
      // Remaining time counts from the fragment item's start, not the metronome's.
      case "Duration": vResult = " " + Tools.toTime((me.itemStarted  + (long) (fData * 1000)) - now);  break;
    }

    return vResult;
  }
  //-------------------------------------------------------------------------------------------

  //-------------------------------------------------------------------------------------------
  public static float GetItemPos()
  //-------------------------------------------------------------------------------------------
  {
    if (jMetronome == null)  return -1;
    if (jItem == null)  return -1;
    if (!isMetronomeRunning) return -1;
    if (me.mThread == null) { Log.e("Err", "No thread, but running"); return -1; }

    // Items whose length is at most 1 report no position.
    if (me.itemLength <= 1) return -1;
    long time = System.currentTimeMillis();
    // Uses the same whole-second steps as GetMetronomePos: 3,400 ms into an item of length 8 gives
    // 3 / 8 = 0.375.
    return ((time - me.itemStarted) / 1000) / me.itemLength;
  }
  //-------------------------------------------------------------------------------------------


  //-------------------------------------------------------------------------------------------
  public static String GetItemStatus()
  //-------------------------------------------------------------------------------------------
  {
    // Starts from the last title. Before any timed item has run, the title alone is returned, even
    // when stopped.
    String vResult = itemTitle;

    synchronized (me.allLock)
    {
      if (jItem == null)
        return vResult;
      // Once stopped, the leftover jItem and title are hidden by returning an empty string.
      if (!isMetronomeRunning) return vResult = "";
      if (me.mThread == null) { Log.e("Err", "No thread, but running"); return vResult = ""; }

      String sType = jItem.optString("Type", "");
      float fData = Float.parseFloat(jItem.optString("Data", "0"));
      String sName = jItem.optString("Name", "");

      long now = System.currentTimeMillis();
      switch (sType)
      //----------------------------------------------------------------------------------------------
      {
        case "Fragment": vResult +=  " " + sName + GetItemFragStatus(fData, now);  break;
        // Silences under one second show only the title, and longer ones show a countdown only
        // while time is left.
        case "Silence": if (fData < 1) return vResult;
          long left = me.itemStarted + (int) (fData * 1000) - now;
          if (left > 0) vResult +=  " " + Tools.toTime(left);
          break;
        // A line counts down its full Data seconds from its start, covering both its wait and its
        // fragment.
        case "Line": vResult +=  " " + Tools.toTime((me.itemStarted  + (long) (fData * 1000)) - now);  break;
      }
    }
    return vResult;
  }
  //-------------------------------------------------------------------------------------------
  //endregion
}
