/*
 * Shows a titled dialog listing strings; a tap closes it and passes the chosen text and position
 * to the ResultInterface callback as Intent extras "resultS" and "resultI". AddItems must be
 * called to attach both the adapter and the click listener, and it returns the dialog for
 * chaining.
 */
package com.bravozo.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListDialog extends Dialog{
    private ListView listB;
    private Context cont;
    private ResultInterface onSelect;

    private AdapterView.OnItemClickListener sel = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because AddItems installs an ArrayAdapter<String>.
            String value = (String)parent.getItemAtPosition(position);
            Intent intent = new Intent();
            intent.putExtra("resultS", value);
            intent.putExtra("resultI", position);
            // The dialog is dismissed before the callback runs; onSelect must be non-null or the
            // tap throws.
            dismiss();
            onSelect.result(intent);
        }
    };

    public ListDialog(Context Cont, String title, ResultInterface rn){
        super(Cont);
        listB = new ListView(Cont);
        onSelect = rn;
        setTitle(title);
        cont = Cont;
        setContentView(listB);
    }

    public ListDialog AddItems(ArrayList<String> items){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(cont, android.R.layout.simple_list_item_1, items);
        listB.setAdapter(adapter);
        listB.setOnItemClickListener(sel);
        return this;
    }


    public interface ResultInterface{
        public void result(Intent I);
    }
}
