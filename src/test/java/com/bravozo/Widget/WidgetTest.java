/*
 * Checks the life cycle of the clock widget's update service. Creating a widget starts
 * UpdateClockWidget, and each tick puts a new bitmap into the widget's ImageView. Raising the
 * service's scLast also forces a redraw. After the disabled broadcast the service is gone and the
 * bitmap stops changing. Every comparison is by object identity, not by pixels.
 */
package com.bravozo.Widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bravozo.FitClock.R;
import com.bravozo.FitClock.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Test
    public void widgetDrawsEverySecondUntilRemoved() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        // TestHost.services is keyed by service class name, so the containsKey checks tell whether
        // the update service is running.
        TestHost.RunServices();
        assertTrue(TestHost.services.containsKey(UpdateClockWidget.class.getName()));
        // The widget's views are fetched again after each tick, because every redraw replaces the
        // view tree that getViewFor returns.
        ImageView image = widgets.getViewFor(id).findViewById(R.id.imageView);
        Object first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotNull(first);
        TestHost.Tick(1);
        image = widgets.getViewFor(id).findViewById(R.id.imageView);
        Object next = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotSame(first, next);
        ((UpdateClockWidget) TestHost.services.get(UpdateClockWidget.class.getName()).get()).scLast += 3600; // wall clock set back an hour
        TestHost.Tick(1);
        image = widgets.getViewFor(id).findViewById(R.id.imageView);
        Object back = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotSame(next, back);
        // onReceive is called directly with the disabled action, as the system would when the last
        // widget is removed.
        new MyWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        TestHost.RunServices();
        assertFalse(TestHost.services.containsKey(UpdateClockWidget.class.getName()));
        TestHost.Tick(1);
        image = widgets.getViewFor(id).findViewById(R.id.imageView);
        // The same bitmap object after a tick proves that nothing redrew the widget once the
        // service had stopped.
        assertSame(back, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
