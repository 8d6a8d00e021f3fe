/*
 * Shows a modal dialog holding a dial drawn in a BaseView, a title line and a row of Save and
 * Cancel buttons, and links the dial to a caller through BoxInterface. SetBoxInterface reads the
 * starting value from the interface and remembers it. Save reports the change since then through
 * ChangeValue and then OnExit(1), while Cancel reports only OnExit(0). MainBox draws the title and
 * the dial, and its centre text shows the dial value times the interface's coefficient.
 */
package com.bravozo.extended_view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

public class CircleDialog extends Dialog {
    /**
     * Drawing action attached to baseView; SetBoxInterface reaches the dial state through its
     * parent field and redraws through it.
     */
    private MainBox mBox;
    private Button save, cancel;
    private BaseView baseView;
    private BoxInterface bInterface;
    /**
     * Dial value at the time the interface was set; Save subtracts it, so the caller receives a
     * difference, not an absolute value.
     */
    private int oldResult;
    /**
     * Font scale factor that turns sp sizes into pixels for the title font, the title position and
     * the extra layout height.
     */
    private float spDensity;

    /**
     * Format pattern for the dial's centre text; with this default a product of 3.5 shows as 3.50.
     */
    private String output = "%.2f";

    public interface BoxInterface {
        int RetValue();

        void ChangeValue(int i);

        String GetTitle();

        void OnExit(int i);

        float RetCoefficient();
    }

    public CircleDialog(Context context) {
        super(context);
        CreateAll(context);
    }

    public CircleDialog(Context context, BoxInterface boxInterface) {
        super(context);
        CreateAll(context);
        SetBoxInterface(boxInterface);
    }

    /**
     * These setters write straight into baseView's dial state and do not request a redraw
     * themselves.
     */
    public void SetSteps(int i) {
        this.baseView.baseCircle.iSteps = i;
    }

    public void SetMin(int i) {
        this.baseView.baseCircle.minPos = i;
    }

    public void SetMax(int i) {
        this.baseView.baseCircle.maxPos = i;
    }

    public void SetRotate(boolean bRotate) {
        this.baseView.baseCircle.bRotateMinMax = bRotate;
    }

    /**
     * Builds the layout: the dial area is 85 percent of the screen width wide and 20 sp taller
     * than wide, so the title fits above the circle. With widthPixels 1000 and scaledDensity 2,
     * the view is 850 by 890, the radius is 425 * 0.95 = 403 and the centre is at (425, 465).
     */
    private void CreateAll(Context context) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        this.spDensity = displayMetrics.scaledDensity;
        float width = displayMetrics.widthPixels * 0.85f;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);
        LinearLayout buttonRow = new LinearLayout(context);
        LinearLayout spacer = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        this.baseView = new BaseView(context);
        linearLayout.addView(this.baseView);
        linearLayout.addView(buttonRow);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, (int) ((20.0f * this.spDensity) + width));
        this.baseView.setLayoutParams(layoutParams);
        double radius = width * 0.5d;
        radius *= 0.95d;
        width /= 2.0f;
        this.baseView.SetCircle((int) radius, (int) width, (int) (width + (this.spDensity * 20.0f)), 60);
        this.mBox = new MainBox(this.baseView);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRow.setLayoutParams(layoutParams);
        // Weights 14 + 4 + 14 fill the sum of 32, so each button takes 7/16 of the row and the
        // spacer 1/8.
        buttonRow.setWeightSum(32.0f);
        this.save = new Button(context);
        this.cancel = new Button(context);
        // The buttons must already exist here, because SetSaveText and SetCancelText call setText
        // on them.
        SetSaveText("Save");
        SetCancelText("Cancel");
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 14.0f);
        this.save.setLayoutParams(layoutParams);
        this.cancel.setLayoutParams(layoutParams);
        this.save.setOnClickListener(this.oclSave);
        this.cancel.setOnClickListener(this.oclCancel);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
        spacer.setLayoutParams(layoutParams);
        buttonRow.addView(this.save);
        buttonRow.addView(spacer);
        buttonRow.addView(this.cancel);
    }

    public void SetStringOutput(String str) {
        this.output = str;
    }

    public void SetSaveText(String str) {
        this.save.setText(str);
    }

    public void SetCancelText(String str) {
        this.cancel.setText(str);
    }

    /**
     * Needs a non-null interface, since RetValue is called at once; it also sets the dial to that
     * value, discarding any earlier turning, and redraws.
     */
    public void SetBoxInterface(BoxInterface boxInterface) {
        this.bInterface = boxInterface;
        this.oldResult = this.bInterface.RetValue();
        this.mBox.parent.baseCircle.currentResult = this.oldResult;
        this.mBox.invalidate();
    }

    private android.view.View.OnClickListener oclSave = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CircleDialog.this.bInterface != null) {
                // Sends only the difference: with a starting value of 10 and the dial left at 14,
                // ChangeValue receives 4.
                CircleDialog.this.bInterface.ChangeValue(CircleDialog.this.baseView.baseCircle.currentResult - CircleDialog.this.oldResult);
                CircleDialog.this.bInterface.OnExit(1);
            }
            CircleDialog.this.dismiss();
        }
    };

    private android.view.View.OnClickListener oclCancel = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel skips ChangeValue, so the caller's value stays as it was; OnExit(0) tells it
            // the dialog closed without saving.
            CircleDialog.this.dismiss();
            if (CircleDialog.this.bInterface != null) {
                CircleDialog.this.bInterface.OnExit(0);
            }
        }
    };

    /**
     * Drawing action for the dial; the empty DrawCircleCenter override replaces the inherited
     * centre drawing with nothing.
     */
    public class MainBox extends BaseDrawViewAction {
        @Override
        public void DrawCircleCenter(int color, float pWidth, boolean filled) {
        }

        MainBox(BaseView baseView) {
            super(baseView);
            if (CircleDialog.this.bInterface != null) {
                this.parent.baseCircle.currentResult = CircleDialog.this.oldResult;
            }
        }

        @Override
        public void Draw() {
            SetColor(Color.BLACK);
            // The title is drawn at 16 sp, 18 sp from the top, inside the 20 sp band that
            // CreateAll adds above the circle; without an interface no title is drawn.
            SetFontTab(CircleDialog.this.spDensity * 16.0f, 0);
            this.Position.x = -1;
            this.Position.y = CircleDialog.this.spDensity * 18.0f;
            if (CircleDialog.this.bInterface != null) {
                DrawText(CircleDialog.this.bInterface.GetTitle(), this.Position);
            }
            DrawCircle();
        }

        @Override
        public boolean PaRotateC(BaseView baseView, int i) {
            // Each rotation reported by the view triggers a redraw, so the centre text follows the
            // dial.
            invalidate();
            return true;
        }

        @Override
        public String GetCircleText() {
            if (CircleDialog.this.bInterface != null) {
                // Locale.ENGLISH keeps a dot as the decimal sign; with the default pattern,
                // coefficient 0.5 and dial value 7 give 3.50. Without an interface the text is a
                // plain 0.
                return String.format(Locale.ENGLISH, CircleDialog.this.output, CircleDialog.this.bInterface.RetCoefficient() * this.parent.baseCircle.currentResult);
            }
            return "0";
        }
    }
}
