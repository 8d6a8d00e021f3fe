/*
 * Shows a titled list of strings and reports the outcome through a callback when the dialog stops.
 * Clicking an item stores its text and position, then dismisses. Back sets the index to -1. onStop
 * always sends the stored text and index as "resultS" and "resultI", so the caller gets one result
 * for every way the dialog closes.
 */
package com.bravozo.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.R;

import java.util.ArrayList;

public class ListDialog extends Dialog {

private ListView listB;
    /**
     * -2 remains when the dialog closes without an item click or back press; stSel stays "" unless
     * an item was clicked.
     */
    private int iSel = -2;
    private String stSel = "";
    private ResultInterface onSelect;
    private Context cont;

    private AdapterView.OnItemClickListener sel = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
            stSel = (String) parent.getItemAtPosition(position);
            iSel = position;
            dismiss();
        }
    };

    public ListDialog(Context context, String sTitle, ResultInterface onSelectRes ) {
        super(context, android.support.design.R.style.Theme_AppCompat_Dialog);

        onSelect = onSelectRes;
        cont = context;
        setContentView(R.layout.list_only);


        listB = (ListView) findViewById(R.id.list);

        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(sTitle);
    }

    /**
     * The list stays empty until this is called; it also attaches the click listener, so items
     * cannot be chosen before then.
     */
    public void AddItems(ArrayList<String> items) {
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(cont, R.layout.list_only_text_line, items);

        listB.setAdapter(itemsAdapter);
        listB.setOnItemClickListener(sel);
    }

    @Override
    public void onBackPressed() {
        iSel = -1;
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        Intent intent = new Intent();
        intent.putExtra("resultS", stSel);
        intent.putExtra("resultI", iSel);
        // The callback runs on every stop, carrying the item text and position, -1 after back, or
        // -2 otherwise.
        onSelect.result(intent);
    }
}
