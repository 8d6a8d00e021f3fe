/*
 * Wraps an Android ListView in chainable calls. Strings are gathered into a list, and setAdapter
 * shows them through an ArrayAdapter that uses the platform's one-line item layout. The other
 * calls pass straight to the view and return this.
 */
package com.bravozo.extended_view;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ListBox {
    private ListView core;
    private List<String> list;
    private Context context;
    
    public ListBox(ListView list_View, Context context) {
        this.core = list_View;
        this.context = context;
        this.list = new ArrayList<>();
    }
    
    public ListBox AddItem(String str) {
        this.list.add(str);
        return this;
    }

    /**
     * Replaces the list with the caller's own list object rather than adding to it, so later
     * AddItem calls add into that caller's list.
     */
    public ListBox AddItems(List<String> lStr) {
        this.list = lStr;
        return this;
    }

    public ListBox setAdapter() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, this.list);
        core.setAdapter(dataAdapter);
        return this;
    }

    public ListBox setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.core.setOnItemSelectedListener(onItemSelectedListener);
        return this;
    }

    public ListBox setClickable(boolean boolClick) {
        this.core.setClickable(boolClick);
        return this;
    }

    public ListBox setSelection(int position) {
        this.core.setSelection(position);
        return this;
    }

    /**
     * The adapter already set keeps the old list; the empty one is shown only after setAdapter is
     * called again.
     */
    public ListBox resetItemList() {
        this.list = new ArrayList<>();
        return this;
    }

    public int getSelectedItemPosition() {
        return this.core.getSelectedItemPosition();
    }
}
