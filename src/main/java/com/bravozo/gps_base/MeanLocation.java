/*
 * Smooths raw GPS fixes by averaging the most recent max of them in a ring buffer, then tracks
 * distance and time from that mean. Each Add stores a fix, recomputes the mean and moves through
 * three phases: filling the buffer, a start-up wait counted down by CheckWait, and tracking. While
 * tracking, moves of the mean away from the reference point oLoc are added to distance and uptime.
 * Status records the phase (0 filling, 1 waiting, 2 wait just ended, 3 tracking), and Reset
 * restarts every phase and total.
 */
package com.bravozo.gps_base;

import android.location.Location;

import com.bravozo.tools.MeanVal;

public class MeanLocation{
    public long lastTimeTaken;
    public int Status;
    /**
     * Millisecond totals: msPaused while stopped, upTimeMilliSec while moving, and msStand while
     * standing plus any moving time beyond the cap in AddDistTime.
     */
    public long msPaused, msStand, upTimeMilliSec, actionStart;
    public double distance;
    public boolean isFilled, isActive, isModified;

    private double maxSpeed;
    private int pos;
    private Location[]meanLoc = null;
    private Location meanVal, oLoc, lastVal, stabLocOld, stabLocNew;
    private int max = 0;
    MeanVal Altitude;
    /**
     * WaitAfterStart counts down from Wait_After once the buffer is full, and Reset restores it.
     */
    float WaitAfterStart = 0, Wait_After = 30;
    int minDist = 5;

    public boolean useDistanceCorrection = true;

    /**
     * Altitude must exist before Reset, which calls Altitude.Reset; max starts at 0, so the first
     * Reset always allocates the buffer.
     */
    public MeanLocation(int iMax) {
        Altitude = new MeanVal(iMax * 2);
        oLoc = new Location("gps");
        Reset(iMax);
    }

    public void ResetValues() {
        distance = 0;
        upTimeMilliSec = msStand = msPaused = 0;
        actionStart = lastTimeTaken = System.currentTimeMillis();
        stabLocOld = stabLocNew;
    }

    /**
     * distance sums steps between successive means, which lag behind the newest raw fix; this adds
     * the gap from the mean to that fix, but only once some distance exists.
     */
    public double DistanceCorrection(){
         return ((useDistanceCorrection) &&
                 (meanVal != null) && (lastVal != null) && (distance != 0))
                 ? meanVal.distanceTo(lastVal) : 0;
    }

    public void Reset(int iMax) {
        stabLocOld = stabLocNew = null;
        // The buffer is reallocated only when the size changes; old entries may remain, but with
        // pos 0 and isFilled false, MakeMean reads only newly added ones.
        if(max != iMax){
            meanLoc = new Location[iMax];
            max = iMax;
        }
        WaitAfterStart = Wait_After;
        Altitude.Reset(iMax * 2);
        meanVal = new Location("gps");
        lastVal = new Location("gps");
        pos = 0;
        isFilled = false;
        maxSpeed = 0d;
        isModified = isActive = false;
        Status = 0;
        ResetValues();
    }

    public Location Value() {return meanVal;}
    public Location LastValue() {return lastVal;}
    public double MaxSpeed(){return maxSpeed;}

    /**
     * Averages every slot once isFilled and the first pos slots before that; with no entries the
     * mean becomes a copy of the last raw fix. maxSpeed keeps the highest mean speed seen.
     */
    private void MakeMean() {
        long tLong = 0;
        double tLat = 0, tLon = 0, dSin = 0, dCos = 0, dAlt = 0, dSpeed = 0, dAcc = 0;
        int arLen = isFilled ? max : pos;

        if (arLen == 0) {
            meanVal.set(lastVal);
            return;
        }

        for (int t = 0; t < arLen; t++) {
            tLat += meanLoc[t].getLatitude();
            tLon += meanLoc[t].getLongitude();
            // Bearings are summed as unit vectors, so 359 and 1 average to 0, not 180.
            dSin += Math.sin(Math.toRadians(meanLoc[t].getBearing()));
            dCos += Math.cos(Math.toRadians(meanLoc[t].getBearing()));
            dAlt += meanLoc[t].getAltitude();
            dSpeed += meanLoc[t].getSpeed();
            dAcc += meanLoc[t].getAccuracy();
            tLong += meanLoc[t].getTime();
        }

        meanVal.setLatitude(tLat / arLen);
        meanVal.setLongitude(tLon / arLen);
        // atan2 of the summed vectors gives -180 to 180 degrees, and adding 360 then taking modulo
        // 360 maps this to 0 to 360.
        meanVal.setBearing((float)((Math.toDegrees(Math.atan2(dSin, dCos)) + 360d) % 360d));
        meanVal.setAltitude(dAlt / arLen);
        meanVal.setSpeed((float)(dSpeed / arLen));
        meanVal.setAccuracy((float)(dAcc / arLen));
        meanVal.setTime(tLong / arLen);

        maxSpeed = Math.max(meanVal.getSpeed(), maxSpeed);

        isActive = true;
    }

    private void SetStab(Location nLoc){
        stabLocOld = stabLocNew;
        stabLocNew = nLoc;
    }

    /**
     * The countdown runs faster the stiller the mean is: 4 per call under 1 m, 2 under 3 m, else
     * 1, so from 30 a still receiver needs 8 calls. Returns 0 while waiting, 1 on the call that
     * ends the wait and 2 once it is over; oLoc follows the mean, so no distance builds up
     * meanwhile.
     */
    private int CheckWait(float fDist){
        if(WaitAfterStart <= 0) return 2;
        WaitAfterStart -= (fDist < 1) ? 4 : ((fDist < 3) ? 2 : 1);
        oLoc.set(Value());
        return WaitAfterStart > 0 ? 0 : 1;
    }

    /**
     * Returns 0 while filling or waiting, 1 when the wait ends, 3 when isStopped and 2 otherwise.
     * The fix is stored by reference at pos, which wraps to 0 and sets isFilled after max entries.
     */
    public int Add(Location nLoc, boolean isStopped) {
        int returnVal = 2;
        float speed;
        long currentTime = System.currentTimeMillis(), deltaTime = currentTime - lastTimeTaken;
        lastTimeTaken = currentTime;
        lastVal = nLoc;
        meanLoc[pos] = nLoc;
        pos++;

        if (pos >= max) {
            pos = 0;
            isFilled = true;
        }

        MakeMean();

        // While filling, oLoc follows the mean and the last two fixes are kept for GetDistance.
        if(!isFilled){
            oLoc.set(Value());
            SetStab(nLoc);
            return 0;
        }

        float distTo = DistanceTo();
        speed = nLoc.getSpeed();

        switch(CheckWait(distTo)){
            case 0:
                Status = 1;
                oLoc.set(Value());
                return 0;
            case 1:
                Status = 2;
                actionStart = System.currentTimeMillis();
                oLoc.set(Value());
                return 1;
        }

        Status = 3;
        // Moving oLoc while stopped keeps paused movement out of later distance; while standing,
        // oLoc stays put, so small drifts add up until they pass minDist.
        if(isStopped) {
            msPaused += deltaTime;
            oLoc.set(Value());
        }
        else if (((speed > 0.0f) || (distTo > minDist))) {
            oLoc.set(Value());
            AddDistTime(distTo, deltaTime);
        }else {
            msStand += deltaTime;
        }

        Altitude.Add(nLoc.getAltitude());
        return  isStopped ? 3 : returnVal;
    }

    /**
     * Caps moving time at 4000 ms per metre, so 0.25 m/s is the slowest speed counted; the rest
     * goes to msStand. E.g. 2 m in 10000 ms adds 8000 ms of uptime and 2000 ms standing.
     */
    private void AddDistTime(double distToIn, long timeIn){
        long lTime = Math.min(timeIn, (long)(distToIn * 4000d));
        isModified = true;
        upTimeMilliSec += lTime;
        distance+=distToIn;
        msStand += (timeIn - lTime);
    }

    /**
     * While tracking, this returns the corrected total; before that, the gap between the last two
     * fixes kept while filling.
     */
    public float GetDistance(){return (Status == 3) ? (float)(distance + DistanceCorrection()) :
            ((stabLocOld != null) && (stabLocNew != null) ? stabLocOld.distanceTo(stabLocNew) : 0);}

    public float DistanceTo() {return oLoc.distanceTo(Value());}

    /**
     * arraycopy copies references, so both objects share the same Location fixes; this buffer must
     * be at least inVal.max long.
     */
    public void SetFrom(MeanLocation inVal){
        System.arraycopy(inVal.meanLoc, 0, this.meanLoc, 0, inVal.max);
        this.pos = inVal.pos;
        this.max = inVal.max;
        this.isFilled = inVal.isFilled;
        this.isActive = inVal.isActive;
        MakeMean();
    }

    public void ModifyMinDistance(int ValIn){
        this.minDist += ValIn;
        if (this.minDist < 1) this.minDist = 1;
        if (this.minDist > 20) this.minDist = 20;
    }
}
