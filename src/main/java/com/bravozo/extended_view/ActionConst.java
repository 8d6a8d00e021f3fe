package com.bravozo.extended_view;

/**
 * Constants shared by the views' gesture and drawing code.
 */
public class ActionConst {
    public static final float sqrt3 = (float) Math.sqrt(3);
}
