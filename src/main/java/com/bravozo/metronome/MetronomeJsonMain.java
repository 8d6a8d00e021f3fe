/*
 * Wraps the top-level metronome JSON object together with its display title, gives access to its
 * "Items" array and builds text from its "Play" and "Data" keys. Modify, guarded by IsModifiable,
 * edits "Data" in place through SetData. A Repeat count moves by whole loops, and a Duration moves
 * in 0.25 or 1 second steps, the same stepping used for single Silence items.
 */
package com.bravozo.metronome;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class MetronomeJsonMain {

    private JSONObject metronome;
    private String title;

    MetronomeJsonMain(JSONObject metronome, String title) {
        this.metronome = metronome;
        this.title = title;
    }

    JSONArray GetItems() {

        return (metronome.optJSONArray("Items"));

    }

    private String GetLength() {

        // The total length is truncated to an int. A value of -1 gives an empty suffix, so the
        // title keeps a trailing space.
        int iLength = ((int) MetronomeCalc.GetMetronomeLength (metronome));
        if (iLength == -1) {return "";}
        return (Integer.toString(iLength));

    }

    String GetTitle() {

        return (title + " " + GetLength());

    }

    String GetTypeAndLength() {

        String Title;

        String Play = metronome.optString("Play", "");
        String Data = metronome.optString("Data", "0");

        switch (Play) {
            case "Forever": Title = "Repeat: forever"; break;
            case "Once": Title = "Repeat: once"; break;
            // Repeat, Duration and any other Play value are all shown as "Play: Data".
            default: Title = Play + ": " + Data;
        }

        return (Title);

    }

    boolean IsModifiable() {

        String Play = metronome.optString("Play");
        
        boolean bModifiable = false;

        switch (Play) {
            case "Repeat": case "Duration":
                bModifiable = true; break;
        }

        return bModifiable;

    }

    private void SetData (String Data) {
        try {metronome.put("Data", Data);} catch (Exception e) {Log.e("Err", e.toString());}
    }

    private void ModifyRepeat(int iSign) {

        String Data = metronome.optString("Data", "0");
        int iLoops = ((int) Float.parseFloat(Data)) + iSign;

        if (iLoops < 1) {iLoops = 1;}

        SetData (Integer.toString(iLoops));
        
    }

    private void ModifySilence(int iSign) {

        String Data = metronome.optString("Data", "0");
        float fSilence = Float.parseFloat(Data);

        // Steps of 0.25 sec, or 1 sec once the result goes above 5 sec
        float fStep = 0.25f;
        if ((fSilence+(fStep*iSign)) > 5) {fStep = fStep * 4;}

        fSilence = fSilence + (fStep*iSign);

        if (fSilence < 0.25) {fSilence = 0.25f;}

        SetData(Float.toString(fSilence));

    }

    void Modify(int iSign) {

        String Play = metronome.optString("Play");

        switch (Play) {
            // Duration uses the silence stepping, so 5.0 stepped up becomes 6.0. Play values other
            // than Duration and Repeat leave the object unchanged.
            case "Duration": ModifySilence(iSign); break;
            case "Repeat":   ModifyRepeat(iSign); break;
        }

    }

}
