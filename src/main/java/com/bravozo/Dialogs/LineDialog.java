/*
 * A dialog with a title, one text field and Save, Cancel and Delete buttons. Every button puts the
 * current text under "resultS" and its RET_ code under "resultI" in one shared Intent, dismisses
 * the dialog, then hands the Intent to the ResultInterface. Only button clicks call the callback.
 * Callers can hide or relabel buttons by name, and prefill the text with SetText.
 */
package com.bravozo.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.R;

public class LineDialog extends Dialog {
    /**
     * Values placed under "resultI" so the caller can tell which button closed the dialog.
     */
    public static final int RET_OK = 1;
    public static final int RET_CANCEL = 2;
    public static final int RET_DELETE = 3;

    private ResultInterface onSelect;
    private EditText eLine;
    /**
     * One Intent is reused for every click, and its extras are overwritten each time.
     */
    private Intent result = new Intent();

    public LineDialog(Context cont, String title, String editTxt, ResultInterface onRetInt) {
        super(cont,  android.support.design.R.style.Theme_AppCompat_Dialog);

        onSelect = onRetInt;

        setContentView(R.layout.line_only);

        eLine = (EditText) findViewById(R.id.eLine);
        // editTxt becomes only the hint, so the field starts empty unless SetText is called.
        eLine.setHint(editTxt);
        eLine.setFocusable(true);
        eLine.setEnabled(true);

        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(title);

        AllClick allClick = new AllClick();
        (findViewById(R.id.itSave)).setOnClickListener(allClick);
        (findViewById(R.id.itCancel)).setOnClickListener(allClick);
        (findViewById(R.id.itDelete)).setOnClickListener(allClick);
    }

    /**
     * Only the exact names "Save", "Cancel" and "Delete" match; any other name is ignored.
     * visibility takes a View constant such as View.GONE.
     */
    public void SetVisibility(String eName, int visibility) {
        switch (eName) {
            case "Save": { //Button
                (findViewById(R.id.itSave)).setVisibility(visibility);
                break;
            }
            case "Cancel": {
                (findViewById(R.id.itCancel)).setVisibility(visibility);
                break;
            }
            case "Delete": {
                (findViewById(R.id.itDelete)).setVisibility(visibility);
                break;
            }
        }
    }

    /**
     * Uses the same three names as SetVisibility; an unknown name leaves every label unchanged.
     */
    public void SetTextButton(String buttonName, String name) {
        switch (buttonName) {
            case "Save": {
                ((Button) findViewById(R.id.itSave)).setText(name);
                break;
            }
            case "Cancel": {
                ((Button) findViewById(R.id.itCancel)).setText(name);
                break;
            }
            case "Delete": {
                ((Button) findViewById(R.id.itDelete)).setText(name);
                break;
            }
        }
    }

    public void SetText(String t) {
        eLine.setText(t);
    }

    class AllClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the callback runs, so the callback can open another
            // dialog without this one still showing.
            switch (v.getId()) {
                case R.id.itCancel: {
                    result.putExtra("resultS", eLine.getText().toString());
                    result.putExtra("resultI", RET_CANCEL);
                    dismiss();
                    onSelect.result(result);
                    break;
                }
                case R.id.itSave: {
                    result.putExtra("resultS", eLine.getText().toString());
                    result.putExtra("resultI", RET_OK);
                    dismiss();
                    onSelect.result(result);
                    break;
                }
                case R.id.itDelete: {
                    result.putExtra("resultS", eLine.getText().toString());
                    result.putExtra("resultI", RET_DELETE);
                    dismiss();
                    onSelect.result(result);
                    break;
                }
            }
        }

    }
}
