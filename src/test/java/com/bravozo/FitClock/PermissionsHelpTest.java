/*
 * Robolectric tests for the permissions and help screens. A start without permissions must open
 * ReqPermissions, where box clicks send runtime requests one at a time. Each answer must come back
 * as a broadcast with action com.bravozo.FitClock. The drawer opens the permissions screen, and
 * Help opens AboutActivity on the asset pages of the device language. Answer plays the system's
 * part for a pending request, and LastResult picks the screen's latest broadcast.
 */
package com.bravozo.FitClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHelpTest {
    /** The system's answer to the pending request, delivered to the activity as Android does. */
    static void Answer(ReqPermissions perms, int result) {
        Intent asked;
        // Skips started intents until the permission request. A request must be pending, because
        // once the queue is empty getNextStartedActivity returns null and getAction throws.
        do asked = shadowOf(perms).getNextStartedActivity(); while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction()));
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only a grant changes the application's permission state, so later permission checks
        // agree with the answer sent.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // The results array holds one entry, so each call answers a single-permission request.
        shadowOf(perms).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** The last result the screen broadcast; the Second service's ticks come between in real time. */
    static Intent LastResult() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Walks back from the newest broadcast. If none has the action, the index drops below zero
        // and get throws.
        int i = sent.size() - 1;
        while (!"com.bravozo.FitClock".equals(sent.get(i).getAction())) i--;
        return sent.get(i);
    }

    @Test
    public void missingPermissionOpensPermissionsScreen() throws Exception {
        // The fresh application holds none of the permissions asked for, so ReqPermissions is
        // expected as the next started activity.
        Robolectric.buildActivity(MyActivity.class).setup();
        TestHost.RunServices();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReqPermissions.class.getName(), started.getComponent().getClassName());
        ReqPermissions perms = Robolectric.buildActivity(ReqPermissions.class, started).setup().get();
        CheckBox fine = perms.findViewById(R.id.GpsFineLoc);
        fine.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.Idle(10);
        ShadowActivity.PermissionsRequest asked = shadowOf(perms).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        Answer(perms, PackageManager.PERMISSION_GRANTED);
        // Allow set to true in the latest result reports the grant.
        assertTrue(LastResult().getBooleanExtra("Allow", false));
        // GpsAll asks for coarse location first. Only after that answer, a denial here, does it
        // ask for the extra location commands.
        perms.findViewById(R.id.GpsAll).performClick();
        // One request at a time: Android answers one made while another is pending with nothing.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(perms).getLastRequestedPermission().requestedPermissions[0]);
        Answer(perms, PackageManager.PERMISSION_DENIED);
        assertEquals(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, shadowOf(perms).getLastRequestedPermission().requestedPermissions[0]);
        Answer(perms, PackageManager.PERMISSION_GRANTED);
        // Request carries the code of the request last answered.
        assertEquals(ReqPermissions.REQ_ASK_PERM_GPS_EXTRA, LastResult().getIntExtra("Request", 0));
        // Clicking the granted fine location box again must leave it checked.
        fine.performClick();
        assertTrue(fine.isChecked());
    }

    @Test
    public void drawerOpensPermissions() throws Exception {
        MyActivity activity = TestHost.Start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.PermissionsAll));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReqPermissions perms = Robolectric.buildActivity(ReqPermissions.class, started).setup().get();
        // The screen opened from the drawer must show WriteSd checked.
        assertTrue(((CheckBox) perms.findViewById(R.id.WriteSd)).isChecked());
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void helpLoadsPagesOfTheLanguage() throws Exception {
        MyActivity activity = TestHost.Start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.Help));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        WebView web = about.findViewById(R.id.webView);
        // With the ru-rRU qualifiers, the help pages must come from the ru folder of the assets.
        assertEquals("file:///android_asset/ru/main.html", shadowOf(web).getLastLoadedUrl());
        about.findViewById(R.id.bIndoor).performClick();
        assertEquals("file:///android_asset/ru/indoor.html", shadowOf(web).getLastLoadedUrl());
        // getLastLoadedUrl only reports the URL asked for, so opening the asset checks that the
        // page exists. open throws IOException if it does not.
        RuntimeEnvironment.getApplication().getAssets().open("ru/indoor.html").close();
    }
}
