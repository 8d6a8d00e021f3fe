/*
 * Activity with one checkbox per permission and four group buttons that asks Android for whatever
 * is not yet granted. st_permissions and id_permissions are parallel arrays, so index i links a
 * permission to its checkbox. Each outcome is broadcast with action "com.bravozo.FitClock",
 * carrying the request code and whether it was allowed. That broadcast goes out both when a
 * permission is already held and when the system answers. Requests go through AskPermission, which
 * allows one pending at a time and queues the rest until onRequestPermissionsResult frees the
 * slot.
 */
package com.bravozo.FitClock;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;

public class ReqPermissions extends AppCompatActivity {

    private static final String AppClassName="com.bravozo.FitClock";
    /**
     * Order must match id_permissions and the request codes: entry idx is requested with code
     * idx+1.
     */
    public static String[] st_permissions = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Checkbox ids, in the same order as st_permissions.
     */
    public static int id_permissions[] = {
            R.id.WfGState,
            R.id.WfSState,
            R.id.BtStatus,
            R.id.BtAdmin,
            R.id.GpsCoarseLoc,
            R.id.GpsFineLoc,
            R.id.GpsExtra,
            R.id.ReadSd,
            R.id.WriteSd
    };

    /**
     * Request codes reported back in the "Request" extra. The checkbox path sends idx+1, which is
     * the constant of that permission.
     */
    public final static int REQ_ASK_PERM_WIFI_G_STATE = 1;
    public final static int REQ_ASK_PERM_WIFI_S_STATE = 2;

    public final static int REQ_ASK_PERM_BT_STATE   = 3;
    public final static int REQ_ASK_PERM_BT_ADMIN   = 4;

    public final static int REQ_ASK_PERM_GPS_COARSE = 5;
    public final static int REQ_ASK_PERM_GPS_FINE   = 6;
    public final static int REQ_ASK_PERM_GPS_EXTRA  = 7;

    /**
     * Write is 9 and read is 8 because READ_EXTERNAL_STORAGE sits at index 7 and
     * WRITE_EXTERNAL_STORAGE at 8 in st_permissions.
     */
    public final static int REQ_ASK_PERM_SD_WRITE  = 9;
    public final static int REQ_ASK_PERM_SD_READ   = 8;

    AppCompatActivity activity;
    // Android answers a request made while another is pending at once with empty results, so
    // requests wait here and go out one after another.
    ArrayList<Object[]> waiting = new ArrayList<>();
    /**
     * True from the moment a request goes to the system until its answer arrives.
     */
    boolean asking = false;

    View.OnClickListener onBox = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox ck = (CheckBox) v;
            int idx = (int)ck.getTag();
            boolean state = GetPermissionState(idx);
            // The app cannot revoke a granted permission itself, so the box is forced back to
            // checked. A box that is not granted stays unchecked until the answer grants it.
            if(state) {
                ck.setChecked(true);
                Toast.makeText(activity,"Already allowed, you can disable only from settings",Toast.LENGTH_LONG).show();
            } else {
                ck.setChecked(false);
                RequestPermission(st_permissions[idx],"Permission need", idx+1);
            }
        }
    };

    /**
     * Links checkbox idx to its permission: the tag holds idx for onBox, and the box starts
     * checked only when the permission is granted.
     */
    void CreateCheckBox(int idx) {
        CheckBox ck = (CheckBox)findViewById(id_permissions[idx]);
        ck.setTag(idx);
        boolean state = GetPermissionState(idx);
        ck.setChecked(state);
        ck.setOnClickListener(onBox);
    }
    /**
     * True only when every listed permission is granted; it uses the application context, so no
     * activity instance is needed.
     */
    public static boolean CheckPermissions() {
        boolean bPermissionsState=true;
        for(int idx=0;idx<= id_permissions.length-1;idx++) {
            if(GetPermissionState(idx)==false) {
                bPermissionsState=false;
            }
        }
        return bPermissionsState;
    }
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.perm_page);
        for(int idx=0;idx<= id_permissions.length-1;idx++) {
            CreateCheckBox(idx);
        }

        findViewById(R.id.bWiFiPerm).setOnClickListener(bAll);
        findViewById(R.id.bBtPerm).setOnClickListener(bAll);
        findViewById(R.id.bSdRW).setOnClickListener(bAll);
        findViewById(R.id.GpsAll).setOnClickListener(bAll);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "AR:" + requestCode + " : " + requestCode);

    }
    /**
     * Checks permission Idx against the application context, so it works from static callers such
     * as CheckPermissions.
     */
    static boolean GetPermissionState(int Idx) {
        boolean getPerm=false;
        String name = st_permissions[Idx];
        int hasPermission = ContextCompat.checkSelfPermission(ClockApplication.getContext(),name);
        if (hasPermission==PackageManager.PERMISSION_GRANTED  ) {
            getPerm=true;
        }
        return getPerm;
    }
    /**
     * If the permission is already granted, broadcasts success at once. Otherwise, when
     * shouldShowRequestPermissionRationale reports false (as it does on a first request), a dialog
     * with message appears and the system is asked only after OK. Cancel asks nothing and
     * broadcasts nothing. When it reports true, the system is asked directly.
     */
    public void RequestPermission(final String permRequested, String message, final int ReqCodePerm) {
        int hasPermission = ContextCompat.checkSelfPermission(activity, permRequested);

        if (hasPermission!=PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permRequested)) {
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AskPermission(permRequested, ReqCodePerm);
                            }
                        });
                return;
            }
            AskPermission(permRequested, ReqCodePerm);
        } else {
            PermissionAction(ReqCodePerm,true);
        }

    }
    /**
     * Like the version above, but never shows the dialog.
     */
    public void RequestPermission(String permRequested, int ReqCodePerm) {
        int hasPermission = ContextCompat.checkSelfPermission(activity, permRequested);
        if (hasPermission!=PackageManager.PERMISSION_GRANTED) {
            AskPermission(permRequested, ReqCodePerm);
        } else {
            PermissionAction(ReqCodePerm, true);
        }
    }

    void AskPermission(String permRequested, int ReqCodePerm) {
        if (asking) {
            waiting.add(new Object[]{permRequested, ReqCodePerm});
            return;
        }
        asking = true;
        // The request code comes back as requestCode in onRequestPermissionsResult, which forwards
        // it in the broadcast.
        ActivityCompat.requestPermissions(activity,
                new String[] {permRequested},
                ReqCodePerm);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Receivers of the "com.bravozo.FitClock" action read "Request" for the code and "Allow" for
     * the result.
     */
    public void PermissionAction(int ReqCode, boolean Success) {
        Intent i = new Intent(AppClassName);
        i.putExtra("Request",ReqCode);
        i.putExtra("Allow",Success);
        activity.sendBroadcast(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An interrupted request comes back with empty results, so no broadcast is sent for it.
        if (grantResults.length > 0) {
            PermissionAction(requestCode, grantResults[0]==PackageManager.PERMISSION_GRANTED);
        }
        // All boxes are refreshed, because the request may have come from a group button rather
        // than from a checkbox.
        for(int idx=0;idx<= id_permissions.length-1;idx++) {
            ((CheckBox)findViewById(id_permissions[idx])).setChecked(GetPermissionState(idx));
        }
        // The next waiting request goes out now that this one is answered.
        asking = false;
        if (!waiting.isEmpty()) {
            Object[] next = waiting.remove(0);
            AskPermission((String)next[0], (int)next[1]);
        }
    }

    /**
     * The write request may wait for the dialog's OK while the read request has no dialog, so read
     * can reach the system first and write then queues behind it.
     */
    public void ReqSdPermissions(String messageNeed) {
        RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,messageNeed,REQ_ASK_PERM_SD_WRITE);
        RequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,REQ_ASK_PERM_SD_READ);
    }

    public void ReqAllWiFi(String messageNeed) {
        RequestPermission(Manifest.permission.ACCESS_WIFI_STATE,messageNeed,REQ_ASK_PERM_WIFI_G_STATE);
        RequestPermission(Manifest.permission.CHANGE_WIFI_STATE,REQ_ASK_PERM_WIFI_S_STATE);
    }
    public void ReqAllBT(String messageNeed) {
        RequestPermission(Manifest.permission.BLUETOOTH,REQ_ASK_PERM_BT_STATE);
        RequestPermission(Manifest.permission.BLUETOOTH_ADMIN,messageNeed,REQ_ASK_PERM_BT_ADMIN);
    }
    /**
     * With none granted, the coarse request goes out and fine and extra wait in waiting, each sent
     * when the previous answer arrives.
     */
    public void ReqAllGps(String messageNeed) {
        RequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,REQ_ASK_PERM_GPS_COARSE);
        RequestPermission(Manifest.permission.ACCESS_FINE_LOCATION,REQ_ASK_PERM_GPS_FINE);
        RequestPermission(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,REQ_ASK_PERM_GPS_EXTRA);
    }
    View.OnClickListener bAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each group button asks for its whole group; the string is the dialog text for the
            // request in that group that can show one.
            switch(v.getId()) {
                case (R.id.bWiFiPerm):
                    ReqAllWiFi("We need wifi");
                    break;
                case (R.id.bBtPerm):
                    ReqAllBT("We need bluetooth");
                    break;
                case (R.id.bSdRW):
                    ReqSdPermissions("Need to save Maps");
                    break;
                case (R.id.GpsAll):
                    ReqAllGps("We need GPS");
                    break;
            }
        }
    };
}
