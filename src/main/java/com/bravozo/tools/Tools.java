/*
 * Static helpers for an Android app. They format millisecond durations and timestamps as text, and
 * parse numbers leniently, falling back to 0. They also step numbers held in EditText fields or
 * string maps, highlight a selected button in a layout, compute checksums, encode hex, throttle
 * toasts and format numbers to a fixed width. The duration helpers split elapsed milliseconds,
 * while the date helpers and the Get* family read instants in a time zone. The parse helpers feed
 * the step helpers, and DoubleToString picks one of six formatters by width.
 */
package com.bravozo.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Tools
{

    public static final SimpleDateFormat formatterAsGpx = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    public static final SimpleDateFormat formatterAsFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    public static final SimpleDateFormat formatterDs = new SimpleDateFormat("dd/MM/yy", Locale.US);
    public static final SimpleDateFormat formatterD = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public static final SimpleDateFormat formatterDT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    public static final SimpleDateFormat formatterT = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final SimpleDateFormat formatterTD = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.US);

    // GPX times carry the Z marker, so they are written in UTC; the other formatters stay local.
    static {
        formatterAsGpx.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String toTimeHMMSS(long tm)
    {
        // A duration, not a clock time: hours do not wrap at 24. Example: 3725000 ms is 3725 s,
        // giving 1:02:05.
        int totalNumSec= (int) (tm/1000);

        String f="%01d:%02d:%02d";
        long sec=totalNumSec%60;
        long min=(totalNumSec/60)%60;
        long hour=(totalNumSec/3600);

        return String.format(Locale.ENGLISH,f,(int)hour,(int)min,(int)sec);

    }


    public static String toTime(long tm)
    {
        // Same split as toTimeHMMSS but with two-digit hours, so 3725000 ms gives 01:02:05.
        String f = "%02d:%02d:%02d";
        int totalNumSec= (int) (tm/1000);

        long sec=totalNumSec%60;
        long min=(totalNumSec/60)%60;
        long hour=(totalNumSec/3600);
        return String.format(Locale.ENGLISH,f,(int)hour,(int)min,(int)sec);

    }

    public static String toMTime(long tm) //MINUTES:SECONDS
    {
        String f = "%02d:%02d";
        int totalNumSec= (int) (tm/1000);

        long sec=totalNumSec%60;
        // Hours are dropped and minutes wrap at 60, so 3725000 ms gives 02:05.
        long min=(totalNumSec/60)%60;

        return String.format(Locale.ENGLISH,f,(int)min,(int)sec);

    }

    public static String toDateTime(long tm)
    {
        // Reads the fields in the device's default time zone and writes year-month-day, then
        // 24-hour time, all zero-padded.
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(tm);

        int sec= calendar.get(Calendar.SECOND);
        int mn= calendar.get(Calendar.MINUTE);
        int hour= calendar.get(Calendar.HOUR_OF_DAY);

        int year= calendar.get(Calendar.YEAR);
        int month= calendar.get(Calendar.MONTH) + 1; // Calendar months are zero-based
        int day= calendar.get(Calendar.DATE);

        String f = "%04d-%02d-%02d %02d:%02d:%02d";
        return String.format(Locale.ENGLISH,f,year,month,day,hour,mn,sec);
    }

    public static String toDateTime()
    {
        return toDateTime(System.currentTimeMillis());
    }

    public static String toDTime(long tm)
    {
        // Gives only the time of day in the default time zone; the date part of tm is ignored.
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(tm);

        int sec= calendar.get(Calendar.SECOND);
        int mn= calendar.get(Calendar.MINUTE);
        int hour= calendar.get(Calendar.HOUR_OF_DAY);

        String f = "%02d:%02d:%02d";
        return String.format(Locale.ENGLISH,f,hour,mn,sec);
    }

    public static String toDTime()
    {
        return toDTime(System.currentTimeMillis());
    }

    public static void SetSelectedBut(LinearLayout ll, Button bt,int start)
    {
        Button cBt;
        int count = ll.getChildCount();
        // Every child from start onward must be a Button, or the cast throws; children before
        // start are left as they are. The button matching bt by reference turns light red and the
        // others turn white.
        for (int i = start; i <count; i++)
        {
            cBt = (Button)ll.getChildAt(i);
            if (cBt ==bt)
                cBt.setTextColor(0xFFFF8888);
            else
                cBt.setTextColor(Color.WHITE);
        }
    }
    public static int NumOfChild(LinearLayout ll, View b)
    {
        int count = ll.getChildCount();
        // Compares by reference and returns the first index of b among the direct children, or -1
        // when b is not one of them.
        for (int i = 0; i <count; i++)
        {
            if (ll.getChildAt(i) ==b)
                return i;
        }
        return -1;
    }
    public static void SetSelectedBut(LinearLayout ll, Button bt)
    {
        SetSelectedBut(ll,bt,0);
    }

    public static double StringToDouble(String val)
    {
        double result;
        try
        {
            // Any parse failure, including null or malformed text, yields 0, so a bad value cannot
            // be told apart from a real zero.
            result = Double.parseDouble(val);
        }
        catch (Exception e)
        {
            result = 0;
        }

        return result;
    }

    public static double StringToDouble(JSONObject val,String key)
    {
        double result;
        try
        {
            // A missing key gives text that does not parse, so that case also yields 0.
            result = StringToDouble(val.optString(key));
        }
        catch (Exception e)
        {
            result = 0;
        }
        return result;
    }

    public static int StringToInt(String val)
    {
        int result;
        try
        {
            result = Integer.parseInt(val);
        }
        catch (Exception e)
        {
            result = 0;
        }

        return result;
    }

    public static int StringToInt(JSONObject val,String key)
    {
        int result;
        try
        {
            result = Integer.parseInt(val.optString(key));
        }
        catch (Exception e)
        {
            result = 0;
        }
        return result;
    }

    public static void DoStepF(EditText et,double dc, double weight)
    {
        if(dc==0) return;
        // Adds dc times weight to the field's number, clamps the result at zero and writes it back
        // with three decimals. Example: text 1.5 with dc -1 and weight 2 gives -0.5, clamped to
        // 0.000. A zero dc leaves the text untouched.
        double d = StringToDouble(et.getText().toString());
        d=d+dc * weight;
        if (d<0) d=0;
        et.setText(String.format(Locale.ENGLISH,"%.3f",d));
    }
    public static void DoStepI(EditText et,int dc, int weight)
    {
        if(dc==0) return;
        // Integer form: text 4 with dc 3 and weight 2 gives 10, and unparseable text counts as 0.
        int d = StringToInt(et.getText().toString());
        d=d+dc * weight;
        if (d<0) d=0;
        et.setText(String.format(Locale.ENGLISH,"%d",d));
    }

    public static void DoStepF(HashMap<String,String> hsm,String key,double dc, double weight)
    {
        if( hsm==null) return;
        if(dc==0) return;
        // An absent key reads as 0. After clamping, zero is stored as an empty string; any other
        // value gets two decimals, so 1.25 plus 0.5 stores 1.75.
        double d = StringToDouble(hsm.get(key));
        d=d+dc * weight;
        if (d<0) d=0;
        if(d==0)
            hsm.put(key,"");
        else
            hsm.put(key,String.format(Locale.ENGLISH,"%.2f",d));
    }
    public static void DoStepI(HashMap<String,String> hsm,String key,int dc, int weight)
    {
        if( hsm==null) return;
        if(dc==0) return;
        // Same rules as the double version: 3 plus -1 times 5 clamps to 0 and stores an empty
        // string.
        int d = StringToInt(hsm.get(key));
        d=d+dc * weight;
        if (d<0) d=0;
        if(d==0)
            hsm.put(key,"");
        else
            hsm.put(key,Integer.toString(d));
    }

    static public int getCRC8(byte data[]) {

        // The register starts at 0, and each byte is taken least significant bit first. When the
        // data bit differs from the register's low bit, 0x8C is folded into the register after it
        // shifts.
        byte byRet = 0;

        int len = data.length;
        int index = 0;

        while (len-- > 0) {


            byte bData = data[index++];

            for (int i = 8; i != 0; i--) {

                // The 0xff masks keep the sign extension of negative bytes out of the XOR and the
                // shifts.
                byte t = (byte) (byRet & 0xff ^ bData & 0xff);
                byRet = (byte)((byRet & 0xff) >>> 1);
                t = (byte)( t& 0xff & 0x01);
                if (t != 0) {
                    byRet = (byte)((byRet & 0xff) ^ 0x8C);
                }

                bData = (byte)((bData & 0xff) >>> 1);
            }
        }

        // Masked so the result lies between 0 and 255 rather than being a negative byte.
        return byRet & 0xff;
    }

    // byte-wise CRC-16 starting from 0xFFFF
    static public int getCRC16(byte[] data)
    {

        // Works byte by byte without a table: the byte swap and the shifts by 4, 12 and 5 fold
        // each byte through the 0x1021 polynomial. An empty array returns 0xFFFF.
        int crc = 0xFFFF;
        for (int x = 0; x < data.length; x++) {
            crc = ((crc << 8) | (crc >>> 8)) & 0xFFFF;
            crc ^= data[x] & 0xff;
            crc ^= (crc & 0xff) >> 4;
            // Masked so the left shift cannot leave bits above bit 15 for the next step.
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xff) << 5) & 0xFFFF;
        }
        crc &= 0xffff;
        return crc;
    }

    final protected static byte[] hexArray = "0123456789ABCDEF".getBytes();
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, high nibble first: 0xAB gives AB, and an
        // empty array gives an empty string.
        byte[] hexChars = new byte[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ )
        {
            int v = bytes[j]&0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static long lastNoResponse=0;
    static public boolean NoResponse(String toastHtml, boolean val, Context context)
    {
        // Shows the toast only when val is true and more than 3.5 s have passed since the last
        // one, then returns val unchanged. Example: a toast at 10000 ms blocks one at 12000 ms,
        // but one at 14000 ms shows.
        if(val)
        {
            long now=System.currentTimeMillis();
            if(lastNoResponse+3500<now)
            {
                Toast.makeText(context, toastHtml,  Toast.LENGTH_LONG).show();
                lastNoResponse=now;
            }
        }
        return val;
    }

    public static long GetTodayStart()
    {
        // Returns local midnight of the current day in the default time zone, in epoch
        // milliseconds.
        Calendar c= Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); //0 hour
        c.set(Calendar.MINUTE, 0); //starts with zero
        c.set(Calendar.SECOND, 0); // first second
        c.set(Calendar.MILLISECOND, 0); // first milliSecond
        return c.getTimeInMillis();
    }

    static String DoubleToString3(double value)
    {
        String result;
        // Chooses the decimals so the value fills about three digits: 5.5 gives 5.50, 42 gives
        // 42.0 and 123.4 gives 123. The width is only a minimum, so larger values print wider.
        if(value<=9.999)// 0.00
            result = String.format(Locale.ENGLISH,"%03.2f", value);
        else
        if(value<=99.9)// 00.0
            result = String.format(Locale.ENGLISH,"%03.1f", value);
        else // 000
            result = String.format(Locale.ENGLISH,"%03.0f", value);
        return result;
    }

    static String DoubleToString4(double value)
    {
        String result;
        // Four-digit version: 5.5 gives 5.500, 42 gives 42.00 and 123.4 gives 123.4.
        if(value<=9.999)// 0.000
            result = String.format(Locale.ENGLISH,"%04.3f", value);
        else
        if(value<=99.99)// 00.00
            result = String.format(Locale.ENGLISH,"%04.2f", value);
        else
        if(value<=999.9)// 000.0
            result = String.format(Locale.ENGLISH,"%04.1f", value);
        else  // 0000
            result = String.format(Locale.ENGLISH,"%04.0f", value);
        return result;
    }

    static String DoubleToString5(double value)
    {
        String result;
        // Zero padding applies here, and the width counts the decimal point, so 5.5 gives 05.500.
        if(value<=99.999)// 00.000
            result = String.format(Locale.ENGLISH,"%06.3f", value);
        else
        if(value<=999.99)// 000.00
            result = String.format(Locale.ENGLISH,"%06.2f", value);
        else
        if(value<=9999.9)// 0000.0
            result = String.format(Locale.ENGLISH,"%06.1f", value);
        else // 00000
            result = String.format(Locale.ENGLISH,"%05.0f", value);
        return result;
    }

    static String DoubleToString6(double value)
    {
        String result;
        // Six-digit version: 5.5 gives 005.500.
        if(value<=999.999)// 000.000
            result = String.format(Locale.ENGLISH,"%07.3f", value);
        else
        if(value<=9999.99)// 0000.00
            result = String.format(Locale.ENGLISH,"%07.2f", value);
        else
        if(value<=99999.9)// 00000.0
            result = String.format(Locale.ENGLISH,"%07.1f", value);
        else  // 000000
            result = String.format(Locale.ENGLISH,"%06.0f", value);
        return result;
    }

    static String DoubleToString7(double value)
    {
        String result;
        // Seven-digit version: 42 gives 0042.000.
        if(value<=9999.999)// 0000.000
            result = String.format(Locale.ENGLISH,"%08.3f", value);
        else
        if(value<=99999.99)// 00000.00
            result = String.format(Locale.ENGLISH,"%08.2f", value);
        else
        if(value<=999999.9)// 000000.0
            result = String.format(Locale.ENGLISH,"%08.1f", value);
        else  // 0000000
            result = String.format(Locale.ENGLISH,"%07.0f", value);
        return result;
    }

    static String DoubleToString8(double value)
    {
        String result;
        // Eight-digit version: 42 gives 00042.000.
        if(value<=99999.999)// 00000.000
            result = String.format(Locale.ENGLISH,"%09.3f", value);
        else
        if(value<=999999.99)// 000000.00
            result = String.format(Locale.ENGLISH,"%09.2f", value);
        else
        if(value<=9999999.9)// 0000000.0
            result = String.format(Locale.ENGLISH,"%09.1f", value);
        else  // 00000000
            result = String.format(Locale.ENGLISH,"%08.0f", value);
        return result;
    }

    public static String DoubleToString(double value,int len)
    {
        // A width outside 3 to 8 returns an error message as the result instead of throwing.
        switch(len)
        {
            case 3: return DoubleToString3(value);
            case 4: return DoubleToString4(value);
            case 5: return DoubleToString5(value);
            case 6: return DoubleToString6(value);
            case 7: return DoubleToString7(value);
            case 8: return DoubleToString8(value);
        }
        return "Error len (3 ... 8):"+len;
    }

    /**
     * All the Get* formatters below use the device's default time zone, except GetDTAsGpx, which
     * writes UTC.
     */
    public static String GetTime(long tm)
    {
        return formatterT.format(new Date(tm));
    }
    public static String GetDateSh(long tm)
    {
        return formatterDs.format(new Date(tm));
    }
    public static String GetDate(long tm)
    {
        return formatterD.format(new Date(tm));
    }
    public static String GetDateTime(long tm)
    {
        return formatterDT.format(new Date(tm));
    }
    public static String GetTimeDate(long tm)
    {
        return formatterTD.format(new Date(tm));
    }

    public static String GetTimeDateAsFileName()
    {
        // A compact local timestamp whose only separator is an underscore, so it can be used in
        // file names.
        return formatterAsFileName.format(new Date(System.currentTimeMillis()));
    }
    public static String GetDTAsGpx(long tm)
    {
        // The static block sets this formatter to UTC, so the trailing Z matches the value
        // written.
        return formatterAsGpx.format(new Date(tm));
    }

}
