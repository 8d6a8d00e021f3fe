/*
 * Fragment whose view is a plain View that draws nothing visible, so the area it fills shows
 * whatever is beneath; the container argument is accepted but unused.
 */
package com.bravozo.FitClock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyEmptyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MyEmptyView(getActivity(),container);
    }
    public class MyEmptyView extends View {

        public MyEmptyView(Context context, ViewGroup container) {
            super(context);
        }
        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            // Transparent drawn in the default source-over mode leaves the canvas unchanged.
            canvas.drawColor(Color.TRANSPARENT);
        }
   }
}
