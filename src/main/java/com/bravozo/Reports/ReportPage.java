/*
 * Displays one history entry passed in as JSON text under the Content intent extra. Its Date
 * becomes the title, and each object in its Results array becomes a BaseElement in the vertical
 * list. If the extra is missing or is not valid JSON, the exception is logged, content is set to
 * null and the page stays empty.
 */
package com.bravozo.Reports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravozo.FitClock.R;
import com.bravozo.tools.BaseElement;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportPage extends AppCompatActivity {

    LinearLayout llHistory;                 // Linear layout to add elements from Json
    ScrollView scrollView;                  // Returns to first element
    TextView titleView;                     // Set date of report
    JSONObject content;                     // Current content

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_page);
        llHistory = (LinearLayout) findViewById(R.id.llHistory);
        scrollView = (ScrollView) findViewById(R.id.svHolder);
        titleView = (TextView) findViewById(R.id.tvTitle);

        Intent intent = getIntent();
        try {
            content = new JSONObject(intent.getStringExtra("Content"));
            llHistory.removeAllViews();
            SetContent();
        } catch (Exception ex) {
            content = null;
            Log.e("Err", ex.toString());
        }
    }

    private void SetContent() {
        if (content == null)
            return;
        // Without a Results array nothing is shown, not even the title.
        JSONArray allElements = content.optJSONArray("Results");
        if (allElements == null)
            return;
        titleView.setText(content.optString("Date", "Unknown"));
        for (int n = 0; n < allElements.length(); n++) {
            JSONObject object = allElements.optJSONObject(n);
            llHistory.addView(new BaseElement(this, object));
        }
        // Runs after all elements are added, so the freshly filled list opens at its top.
        scrollView.scrollTo(0, 0);
    }
}
