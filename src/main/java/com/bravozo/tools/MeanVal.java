/*
 * Keeps a moving average over the last size samples in a circular buffer, alongside the mean of
 * every sample ever added; once the window is full it also tracks the lowest and highest moving
 * average. Reset clears all counters and reallocates only when the size changes.
 */
package com.bravozo.tools;

public class MeanVal {
    private double []mVal;
    private int max = 0;
    private int filled;
    private int pos;
    private double tVal;        //total sum
    private double retVal;
    private double maxVal, minVal, startVal;
    private int totalCalls;

    public MeanVal(int size){
        Reset(size);
    }

    public boolean IsReady(){
        return filled == max;
    }

    /**
     * Example with size 3: adding 2, 4, 6 returns 4; adding 8 then overwrites slot 0 and returns
     * (8 + 4 + 6) / 3 = 6.
     */
    public double Add(double val){
        mVal[pos] = val;
        ++totalCalls;
        ++pos;
        if(pos >= max) pos = 0;
        if(filled < max) {
            ++filled;
            if (filled == max) {
                maxVal = minVal = startVal = retVal;
            }
        }
        tVal += val;

        retVal = GetMean();
        if(filled == max){
            maxVal = Math.max(maxVal, retVal);
            minVal = Math.min(minVal, retVal);
        }
        return retVal;
    }

    /**
     * Sums the first filled slots, which are exactly the written ones because pos restarts at 0
     * after Reset.
     */
    private double GetMean()
    {
        double aVal = 0;
        if(filled>0){
            for(int i = 0; i < filled; i++)
                aVal += mVal[i];
            aVal /= filled;
        }
        return aVal;
    }

    /**
     * Divides by every call, including samples since pushed out of the window.
     */
    public double MeanTotalVal(){
        if(totalCalls == 0)
            return 0;
        return (tVal / totalCalls);
    }

    public double MaxValue(){
        return maxVal;
    }

    public double MinValue(){
        return minVal;
    }

    public double StartValue(){
        return startVal;
    }

    public double Value(){
        return retVal;
    }

    public void Reset(int size){
        if(max != size){
            mVal = new double[size];
            max = size;
        }
        // size must be positive: with 0 the first Add indexes an empty array.
        startVal = tVal = maxVal = minVal = retVal = pos = filled = totalCalls = 0;
    }
}
