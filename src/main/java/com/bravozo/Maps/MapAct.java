package com.bravozo.Maps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The map screen on its own: MapFragment filling the activity.
 */
public class MapAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MapFragment()).commit();
    }
}
