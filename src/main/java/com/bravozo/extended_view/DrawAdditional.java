/*
 * Callback for extra drawing that receives the BaseView to draw on.
 */
package com.bravozo.extended_view;

public interface DrawAdditional {
    void drawAdditional(BaseView view);
}
