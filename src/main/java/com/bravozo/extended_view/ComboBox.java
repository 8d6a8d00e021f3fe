/*
 * Wraps an Android Spinner in a chained builder. AddItem gathers strings into a list, and
 * setAdapter binds that list to the spinner with the platform's stock item and drop-down layouts.
 * The other methods pass straight through to the spinner and return this for chaining.
 */
package com.bravozo.extended_view;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ComboBox {
    private Spinner core;
    private List<String> list;
    private Context context;

    public ComboBox(Spinner spinner, Context context) {
        this.core = spinner;
        this.context = context;
        this.list = new ArrayList<>();
    }

    public ComboBox AddItem(String s) {
        this.list.add(s);
        return this;
    }

    /**
     * Call after the items are added; the adapter is built on the current list object.
     */
    public ComboBox setAdapter() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, this.list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.core.setAdapter(dataAdapter);
        return this;
    }

    public ComboBox setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.core.setOnItemSelectedListener(onItemSelectedListener);
        return this;
    }

    public ComboBox setClickable(boolean boolClick) {
        this.core.setClickable(boolClick);
        return this;
    }

    public ComboBox setSelection(int position) {
        this.core.setSelection(position);
        return this;
    }

    /**
     * Swaps in an empty list; the adapter already on the spinner keeps the old list until
     * setAdapter is called again.
     */
    public ComboBox resetItemList() {
        this.list = new ArrayList<>();
        return this;
    }

    public int getSelectedItemPosition() {
        return this.core.getSelectedItemPosition();
    }

}
