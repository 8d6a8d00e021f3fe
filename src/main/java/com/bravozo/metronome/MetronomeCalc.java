/*
 * Computes how long a metronome description stored as JSON plays, by walking a metronome's "Items"
 * list and following referenced fragments through the shared metroJson store. Silence and Line
 * items count their "Data" value, Fragment items count their fragment's length, and other types
 * count zero. Repeat multiplies a list's sum by "Data". A negative result is a status code that
 * stops any sum and is passed up unchanged.
 */
package com.bravozo.metronome;

import com.bravozo.FitClock.ClockApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetronomeCalc {
	
	// -1 infinite alarms - never finishes
	// -2 metronome do not exist
	// -3 gibberish metronome description 

	private static float GetItemsLength(JSONArray ja) {
		// A missing list, from an undefined fragment or a metronome without Items, plays nothing.
		if (ja == null) return 0;
		float sound_length = 0;
		for (int i = 0; i < ja.length(); i++) 
		{
			float item_length = GetItemLength(ja.optJSONObject(i));
			// The first negative item ends the sum, so a single Forever fragment makes the whole
			// list -1.
			if (item_length < 0 ) 
				return item_length;
			sound_length += item_length;
		}
		return sound_length;
	}
	
	private static float GetFragmentLength(JSONObject frag) {
		String play_times = frag.optString("Play", "");
		float delay = Float.parseFloat(frag.optString("Data", "0"));
		
		// Example: Play "Repeat" with Data "3" over items summing 2.5 gives 7.5; "Duration"
		// returns Data without reading the items.
		switch (play_times) 
		{
			case "Forever": return -1;
			case "Duration": return delay;
			case "Repeat": {
			 	float sound_length = GetItemsLength(ClockApplication
			 			.clockApplication.metroJson.GetFragment(frag));
			 	if (sound_length < 0 ) return sound_length;
			 	return sound_length * delay;
			}
			case "Once": {
			 	float sound_length = GetItemsLength(ClockApplication
			 			.clockApplication.metroJson.GetFragment(frag));
			 	if (sound_length < 0 ) return sound_length;
			 	return sound_length; 				
			}
		}
		// A missing or unknown Play value ends here as -3.
		return -3;
	}
	
	static float GetItemLength(JSONObject item) {
		
		String type = item.optString("Type", "");
		float delay = Float.parseFloat(item.optString("Data", "0"));

		switch(type)
		{
		case "Silence": return delay;
		case "Line" : return delay;
		case "Fragment" : return GetFragmentLength(item);
		// Unknown or missing types add nothing rather than failing.
		default: return 0;
		}

	}

	/**
	 * The index first walks back to the nearest titled item, then the sum runs forward until the
	 * next titled item; with items [A titled, x, y, B titled, z] and start 2, items 0 to 2 are
	 * summed. If nothing titled is found, start ends at -1, the lookup returns null and the result
	 * is 0.
	 */
	private static float GetLineLength(JSONObject jo, int start) {
		
		if (jo == null) return 0;
		
		JSONArray ja = jo.optJSONArray("Items");
		// get the last rhythm
		for (; start >= 0; start-- )
		{
			JSONObject item = ja.optJSONObject(start);
			if (item == null) break;
			String title = item.optString("Title", "");
			// stop at the titled item that starts the rhythm
			if ( title.length() > 0) break;
		}
	
		// aggregate from this rhythm until the next one	
		float total_line_len = 0;
		
		int sz = ja.length();
		// The bound sz - start keeps start + i inside the array.
		for (int i = 0; i < sz - start ; i++ ) 
		{
			JSONObject item = ja.optJSONObject(start + i);
			if (item == null) break;
			String title = item.optString("Title", "");
			// stop at the next titled item
			if ( (i > 0) && (title.length() > 0) ) break;
			
			float item_len = GetItemLength(item);
			if (item_len < 0) return item_len;
			total_line_len += item_len;
		}
		
		return total_line_len;
	}

	static float GetLineLength(String name, int start) {

		JSONObject jo_mtrn = ClockApplication.clockApplication.metroJson.GetMetronome(name);
		return GetLineLength(jo_mtrn,start);

	}

	static float GetMetronomeLength(JSONObject json_metronome) {

		if (json_metronome == null) return -2;
		
		String play = json_metronome.optString("Play","");
		// A fractional "Data" is truncated, so "6.0" gives 6.
		int times = (int) Float.parseFloat(json_metronome.optString("Data","0"));
		switch(play)
		{
			case "Forever": return -1;
			// The count here is the truncated integer, whereas a fragment's Duration keeps its
			// fraction.
			case "Duration": return times;
			case "Repeat": {
				JSONArray steps = json_metronome.optJSONArray("Items");
			 	float sound_length = GetItemsLength(steps);
			 	if (sound_length < 0 ) return sound_length;
			 	return sound_length * times;
			}
			case "Once": {
				JSONArray steps = json_metronome.optJSONArray("Items");
			 	float sound_length = GetItemsLength(steps);
			 	if (sound_length < 0 ) return sound_length;
			 	return sound_length;			
			}
		}
		return -3;

	}

	static float GetMetronomeLength(String name) {
		JSONObject jo_mtrn = ClockApplication.clockApplication.metroJson.GetMetronome(name);
		return GetMetronomeLength(jo_mtrn);
	}
	
	static float GetFragmentLength(String name) {
		JSONArray ja_frgm = ClockApplication.clockApplication.metroJson.GetFragment(name);
		// A named fragment's length is just its items' sum; no Play mode is applied.
		return GetItemsLength(ja_frgm);
	}

}
