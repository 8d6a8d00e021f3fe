package com.bravozo.FitClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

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
}
