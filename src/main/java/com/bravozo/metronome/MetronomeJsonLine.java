/*
 * Wraps one JSON item of a metronome sequence and reads or edits it through its "Type", "Play",
 * "Data", "Name" and "Title" keys. GetName and GetTypeAndLength build display text, and GetName
 * appends a length worked out by MetronomeCalc. IsModifiable and Modify cover the same cases, so a
 * caller can check the first before stepping with a sign of +1 or -1. Every edit goes through
 * SetData, which rewrites "Data" as a string in the stored JSONObject, so any other holder of that
 * object sees the change.
 */
package com.bravozo.metronome;

import android.util.Log;

import org.json.JSONObject;

class MetronomeJsonLine {

    private JSONObject line;

    MetronomeJsonLine(JSONObject line) {
        this.line = line;
    }

    /**
     * Picks a label by Type: Silence uses Title, or the word "Silence" when Title is empty; Line
     * uses Title; Fragment uses Name; Sound adds a prefix to the name looked up from Data. Any
     * other type stays "Unknown", and the length text always follows after a space.
     */
    String GetName() {
        String sName = "Unknown";

        String Data = line.optString("Data", "0");
        String Type = line.optString("Type", "");
        String Name = line.optString("Name", "");
        String Title = line.optString("Title", "");

        switch (Type) {

            case "Silence":
                sName = "Silence";
                if (Title.length() > 0) {sName = Title;}
                break;

            case "Line":
                sName = Title;
                break;

            case "Fragment":
                sName = Name;
                break;

            case "Sound":
                sName = "Sound: " + MySounds.GetName(Data);
                break;

        }

        return (sName + " " + GetLength());

    }

    private String GetLength() {

        float fLength = MetronomeCalc.GetItemLength(line);
        // A length of -1 is shown as "forever" and 0 as nothing, which leaves a trailing space in
        // GetName. Other values print as a float, for example 4.0.
        if (fLength == -1) {return "forever";}
        if (fLength == 0) {return "";}
        return Float.toString(fLength);

    }
    
    /**
     * True for Line and Silence, and for Fragment only when Play is Repeat or Duration; these are
     * exactly the cases Modify changes.
     */
    boolean IsModifiable() {

        String Type = line.optString("Type", "");
        String Play = line.optString("Play");
        
        boolean bModifiable = false;

        switch (Type) {

            case "Line":
            case "Silence": bModifiable = true; break;

            case "Fragment":

                switch (Play) {
                    case "Repeat":
                    case "Duration":
                        bModifiable = true; break;
                }

                break;
                
        }

        return bModifiable;

    }

    private void SetData (String Data) {
        // Any exception from put is only logged, and the previous Data stays in place.
        try {line.put("Data", Data);} catch (Exception e) {Log.e("Err", e.toString());}
    }

    private void ModifyLine(int iSign) {

        String Data = line.optString("Data", "0");
        String Name = line.optString("Name", "0");

        // Data moves by one whole unit but never drops below one more than the named fragment's
        // length. With Data 9, fragment length 8 and step -1, the result 8 is raised back to 9.
        float fData = Float.parseFloat(Data) + (iSign);
        float fLengthFragment = MetronomeCalc.GetFragmentLength(Name);

        if (fData < fLengthFragment+1) {fData = fLengthFragment+1;}

        SetData (Float.toString(fData));

    }

    private void ModifyRepeat(int iSign) {

        String Data = line.optString("Data", "0");
        // Data is parsed as a float and truncated, so "2.5" with step +1 becomes 3, and the count
        // is kept at 1 or more.
        int iLoops = ((int) Float.parseFloat(Data)) + iSign;

        if (iLoops < 1) {iLoops = 1;}

        SetData (Integer.toString(iLoops));
        
    }

    private void ModifySilence(int iSign) {

        String Data = line.optString("Data", "0");
        float fSilence = Float.parseFloat(Data);

        // Steps of 0.25 sec, or 1 sec once the result goes above 5 sec
        float fStep = 0.25f;
        // The larger step is chosen from the result, not the start value. Going up from 5.0 gives
        // 6.0, and going down from 5.5 gives 4.5 because 5.25 is still above 5; going down from
        // 0.25 is held at 0.25.
        if ((fSilence+(fStep*iSign)) > 5) {fStep = fStep * 4;}

        fSilence = fSilence + (fStep*iSign);

        if (fSilence < 0.25) {fSilence = 0.25f;}

        SetData(Float.toString(fSilence));

    }

    void Modify(int iSign) {

        String Type = line.optString("Type", "");
        String Play = line.optString("Play");

        switch (Type) {

            case "Line": ModifyLine(iSign); break;
            case "Silence": ModifySilence(iSign); break;

            case "Fragment":

                switch (Play) {
                    case "Repeat":
                    case "Duration": ModifyRepeat(iSign); break;
                }

                break;

        }

    }

    String GetTypeAndLength() {

        String Type = line.optString("Type", "");
        String Play = line.optString("Play", "");
        String Data = line.optString("Data", "0");
        String Name = line.optString("Name", "0");

        String Details;

        switch (Type) {

            case "Silence": Details = Data + " sec."; break;
            case "Line": Details = Data + " sec."; break;
            case "Sound": Details = MySounds.GetName(Data); break;

            case "Fragment":

                switch (Play) {

                    case "Forever": Details = "Repeat: forever"; break;
                    case "Once": Details = "Repeat: once"; break;

                    case "Repeat":
                        // Shows the repeat count times the fragment length, for example "Repeat: 3
                        // X 2.0".
                        Details = "Repeat: " + Data + " X " +
                                MetronomeCalc.GetFragmentLength(Name);

                        break;

                    default: Details = Play + ": " + Data;

                }

            break;

            default: Details = Play + ": " + Data;

        }

        return (Details);

    }

    final static String [] MetronomeTypes = new String [] {
                                                            "Silence",
                                                            "Sound",
                                                            "Fragment",
                                                            "Line"
                                                          };

}
