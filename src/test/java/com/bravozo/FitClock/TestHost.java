package com.bravozo.FitClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part in tests: what Android does around the app. It grants the manifest's
 * permissions, runs the services that the app starts (one instance each) and lets time pass.
 */
public class TestHost {
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static void GrantAll() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
    }

    /** The launcher's start, with every permission granted as a user would after the first run. */
    public static MyActivity Start() throws Exception {
        for (ServiceController<? extends Service> left : services.values()) left.destroy();
        services.clear();
        GrantAll();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        RunServices();
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static void RunServices() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<Service>) Class.forName(name), started).create();
                services.put(name, controller);
            }
            controller.withIntent(started).startCommand(0, 1);
        }
        Intent stopped;
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run: real seconds for the app's own threads, the main looper along with them. */
    public static void Tick(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            RunServices();
        }
    }

    /** The centre of cell 1-9 of a view's 3x3 grid (1 top left, 9 bottom right). */
    static float[] Cell(View v, int cell) {
        return new float[]{v.getWidth() * (((cell - 1) % 3) * 2 + 1) / 6f, v.getHeight() * (((cell - 1) / 3) * 2 + 1) / 6f};
    }

    static void Touch(View v, int action, float[] xy) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[0], xy[1], 0));
    }

    static void Idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger on a BaseView: tap (codes 1-9), long press (11-19) or double tap (41-49) on a cell. */
    public static void Tap(View v, int cell) {
        Touch(v, MotionEvent.ACTION_DOWN, Cell(v, cell));
        Touch(v, MotionEvent.ACTION_UP, Cell(v, cell));
        Idle(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    public static void LongPress(View v, int cell) {
        Touch(v, MotionEvent.ACTION_DOWN, Cell(v, cell));
        Idle(ViewConfiguration.getLongPressTimeout() + 200);
        Touch(v, MotionEvent.ACTION_UP, Cell(v, cell));
        Idle(50);
    }

    public static void DoubleTap(View v, int cell) {
        Touch(v, MotionEvent.ACTION_DOWN, Cell(v, cell));
        Touch(v, MotionEvent.ACTION_UP, Cell(v, cell));
        Idle(50);
        Touch(v, MotionEvent.ACTION_DOWN, Cell(v, cell));
        Touch(v, MotionEvent.ACTION_UP, Cell(v, cell));
        Idle(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    /** A swipe from a cell by dx, dy pixels (dx < 0 left gives odd codes 21-25 by row, dy < 0 up 27-31 by column). */
    public static void Swipe(View v, int cell, float dx, float dy) {
        float[] xy = Cell(v, cell);
        Touch(v, MotionEvent.ACTION_DOWN, xy);
        for (int i = 1; i <= 4; i++)
            Touch(v, MotionEvent.ACTION_MOVE, new float[]{xy[0] + dx * i / 4, xy[1] + dy * i / 4});
        Touch(v, MotionEvent.ACTION_UP, new float[]{xy[0] + dx, xy[1] + dy});
        Idle(50);
    }
}
