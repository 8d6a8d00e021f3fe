/*
 * Plays two short click samples, tick and tock, through one lazily created SoundPool instance.
 * GetInstance builds it on first use and starts loading both raw resources. Both play methods stay
 * silent until the load-complete callback sets loaded. Static helpers map sound IDs kept as
 * strings ("-1", "0", "1") to names and step through them cyclically.
 */
package com.bravozo.metronome;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;

public class MySounds {
    private SoundPool soundPool;
    /**
     * Pool sample IDs by sound number: 0 is tick, 1 is tock.
     */
    private int[] soundID;
    private boolean loaded = false;
    private static final String[] soundNames = {"Tick","Tack"};

    /**
     * Index of the sample start() plays; LoadAll sets it to 0.
     */
    private int active;
    private static MySounds mySounds = null;

    /**
     * First call creates the instance and begins loading; later calls return the same one.
     */
    public static MySounds GetInstance() {
        if (mySounds == null){
            mySounds = new MySounds();
            mySounds.LoadAll();
        }
        return mySounds;
    }


    private void LoadAll(){
        // The application context keeps the pool independent of any activity.
        Context context = ClockApplication.getContext();
        int maxStreams = 2;
        soundID = new int[maxStreams];
        active = 0;
        // API 21 and later use the builder; older versions use the deprecated constructor on the
        // music stream.
        if (Build.VERSION.SDK_INT >= 21 ) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(maxStreams);
            soundPool = builder.build();
        } else { //noinspection deprecation
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundLoadListener());
        // Loading is asynchronous: the ID is returned at once, but playing waits on loaded.
        soundID[0] = soundPool.load(context, R.raw.tick, 1);
        soundID[1] = soundPool.load(context, R.raw.tock, 1);
    }

    public void start(){
        if (!loaded) return;
        if (active>=0)
            soundPool.play(soundID[active], 1,1, 1, 0, 1f);
    }

    void PlayNow(int iActive){
        // Out-of-range indices, such as -1 for "No Sound", are silently ignored.
        if ((iActive>=soundID.length) || (iActive<0)) return;
        if (!loaded) return;
        // Full volume on both channels, priority 1, no loop, normal rate.
        soundPool.play(soundID[iActive], 1,1, 1, 0, 1f);
    }

    class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        public void onLoadComplete(SoundPool soundPoll, int sampleId, int status) {
            loaded = true;
        }
    }

    /**
     * Any ID other than "-1", "0" or "1" yields "Unknown".
     */
    static String GetName(String sID){
        switch (sID) {
            case "-1":
                return "No Sound";
            case "0":
                return soundNames[0];
            case "1":
                return soundNames[1];
        }
        return "Unknown";
    }

    /**
     * Steps through "0" and "1" with wraparound: "1" plus 1 gives 2, which wraps to "0", and "0"
     * minus 1 wraps to "1". An unmatched sID starts from index 2.
     */
    static String GetModified(String sID, int iDel){
        String[] ids = new String[]{"0","1"};
        int iActive = 0;
        while (iActive<ids.length){
            if (ids[iActive].equals(sID))  break;
            iActive++;
        }
        iActive += iDel;
        if (iActive<0)  iActive = ids.length-1;
        if (iActive>=ids.length)  iActive = 0;
        return ids[iActive];
    }

    /**
     * Cycles -1, 0, 1, so "No Sound" is included: "1" plus 1 gives "-1", and "-1" minus 1 gives
     * "1". A non-numeric sID throws NumberFormatException.
     */
    static String GetModifiedExt(String sID, int iDel){
        int iInt = Integer.parseInt(sID) + iDel;
        if (iInt>1) iInt = -1;
        if (iInt<-1) iInt = 1;
        return Integer.toString(iInt);
    }


}
