package com.bravozo.Reports;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportBase {
    /**
     * When set, LoadHistory in the subclasses returns without querying again until the flag is
     * cleared.
     */
    public boolean freshHistory = false;            // History is already loaded
    /**
     * Read by ReportOutdoor to choose between grouped and per-row queries.
     */
    int HistType = 0; // 1 - grouped history, 0 - each record
    public JSONArray history = new JSONArray();     // Array of daily results
    int histStartRow;                               // Selected history string
    /**
     * Loads history from the first row
     */
    public void LoadHistory() {
        // Errors are only logged, leaving whatever history was already built.
        try {           // Load up to 5000 rows
            // Reads at most 5000 rows from the first one.
            LoadHistory(0, 5000);
        } catch (Exception ex) {
            Log.e("ErrRO", ex.toString());
        }
    }

    /**
     * Loads history
     * @param offset Offset in rows from the beginning
     * @param maxRows Maximum number of rows to load from base
     * @throws Exception Runtime errors
     */
    public void LoadHistory(int offset, int maxRows) throws Exception {
        // Do nothing, just exit
    }

    /**
     * Returns placeholder record when there is no history
     * @param Content Content
     * @return Empty sign
     */
    JSONObject RetEmpty(String Content) {
        // put declares the checked JSONException, so the catch is needed.
        JSONObject ret = new JSONObject();
        try {
            ret.put("Date", "No Records Yet");
            ret.put("Result", Content);
        } catch (Exception ex) {
            Log.e("Err", ex.toString());
        }
        return ret;
    }

}
