/*
 * Tracks exercise time in one shared instance. Each AddSecond call adds the wall-clock time since
 * the previous call, but only while the series is active and not full.
 */
package com.bravozo.tools;

public class SeriesTools extends Tools
{
    public boolean isActive=true;
    public boolean isFull=false;
    public long Started;
    public long currentExercise;
    public long activeExercises;
    public long lastChecked;
    public static SeriesTools me;
    static public SeriesTools GetInstance()
    {
        if(me!=null)
            return me;
        me=new SeriesTools();
        return me;
    }
    public String toTime()
    {
        return toTime(currentExercise);
    }

    public int AddSecond()
    {
        long now=System.currentTimeMillis();
        long durMillis=now-lastChecked;
        // lastChecked advances even when paused, so time spent inactive or full is never added
        // later.
        lastChecked=now;

        if(isActive && !isFull)
        {
            currentExercise+=durMillis;
            activeExercises+=durMillis;
        }
        return (int) (currentExercise/1000);
    }

    public int onSaveExercise()
    {
        int ret=(int) (currentExercise/1000);
        // Only the current exercise resets; activeExercises keeps its total across saves.
        currentExercise=0;
        return ret;
    }

    public void onStartExercise(long buildStartTime)
    {
        // A start time of zero or less falls back to now.
        if(buildStartTime>0)
            Started=buildStartTime;
        else
            Started=System.currentTimeMillis();

        lastChecked=Started;

        currentExercise=0;
        activeExercises=0;
    }

    public void onStartExercise()
    {
        onStartExercise(System.currentTimeMillis());
    }

}
