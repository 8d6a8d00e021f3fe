/*
 * Abstract base that switches on the Bluetooth adapter, listens to system Bluetooth broadcasts and
 * relays them to other apps as permission-guarded broadcasts, and answers requests sent back to
 * it. onCreate must run before anything else: it builds the device list, handler and both
 * receivers, records whether Bluetooth was on, enables it and registers the receivers, and
 * onDestroy undoes that. Each outgoing message passes through SendMessage, which stamps the shared
 * FromDevice action and this app's AppName. Incoming requests reach ForDevice, are filtered by
 * AppName and go to ProcessOutgoing, which a subclass can override to handle more actions.
 */
package com.bravozo.btBase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public abstract class BlueBase {

    static final String TAG = "BlueBase";
    public static final int sdk = Build.VERSION.SDK_INT;

    public String NAME = "BT_Base";
    public Context context;

    public BluetoothGattCallback mGattCallback;
    public BluetoothDevice mBTdevice;
    public BluetoothGatt mGatt = null;
    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter = null;

    public boolean Error = false;
    public int Status = 0;
    public String AppName; // this is a BASE-name

    BluetoothGattServer mGattServer;
    BluetoothLeAdvertiser mLeAdvertiser;
    AdvertiseData.Builder advBuilder;
    AdvertiseSettings.Builder settingBuilder;
    AdvertiseCallback mAdvCallback;
    BluetoothGattServerCallback mGattServerCallback;

    ArrayList<BluetoothDevice> allDevices;
    Handler startHandler;
    ForDevice forDevice;
    BtMessages btMessages;
    private boolean isBtOn; // remember original BT-On-Off state

    public static final int
            BT_TYPE_NO = 0,
            BT_TYPE_CLI= 1,
            BT_TYPE_OLD_SER= 2,
    BT_TYPE_LE_SER= 4;

    public int btType = BT_TYPE_NO;
    boolean debug = true;
    public boolean isAlive=false;
    public boolean shouldScan=false;
    public boolean isScanning=false;


    /**
     * Keeps the application context rather than the caller's, so registered receivers and sent
     * broadcasts do not hold on to a short-lived Activity.
     */
    BlueBase(Context context) {
        this.context = context.getApplicationContext();
    }



    public void onCreate(){
        // The app's visible label becomes the address key: ForDevice accepts only requests
        // carrying it, and SendMessage adds it to every outgoing broadcast.
        AppName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        Log.e("Uff","Creating BlueBase: " + AppName);
        allDevices = new ArrayList<>();
        startHandler = new Handler();
        forDevice = new ForDevice();
        btMessages = new BtMessages();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the receivers are never registered, but the list, handler and receiver
        // objects above are already built.
        if (mBluetoothAdapter == null) return;
        isBtOn = mBluetoothAdapter.isEnabled(); // original state
        // enable() returns at once and turns Bluetooth on in the background; isBtOn keeps the
        // state from before this call so onDestroy can restore it.
        if(!isBtOn) mBluetoothAdapter.enable();
        registerReceivers();
        Log.e(TAG,"OK");
    }

    public void onDestroy(){
        // receivers are registered only when an adapter exists
        if (mBluetoothAdapter == null) return;
        unRegisterReceivers();
        // Bluetooth is turned off again only if it was off when onCreate ran, so a user who had it
        // on keeps it on.
        if(!isBtOn) mBluetoothAdapter.disable();
    }

    private void registerReceivers(){
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        iFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        iFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        iFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        iFilter.addAction(BluetoothDevice.ACTION_FOUND);
        iFilter.addAction(BluetoothDevice.ACTION_UUID);
        iFilter.addAction(BluetoothDevice.EXTRA_UUID);
        context.registerReceiver(btMessages,iFilter);
        // Only senders holding BlueBaseEventPermission can reach forDevice, and only broadcasts
        // with the ToDevice action match its filter.
        context.registerReceiver(forDevice,new IntentFilter(BtConstants.BlueBaseEventToDevice), BtConstants.BlueBaseEventPermission, null);
    }
    private void unRegisterReceivers(){
        context.unregisterReceiver(btMessages);
        context.unregisterReceiver(forDevice);
    }


    /**
     * Any action already set on msg is replaced, and the broadcast goes only to receivers holding
     * BlueBaseEventPermission.
     */
    public void SendMessage(Intent msg) {
        msg.setAction(BtConstants.BlueBaseEventFromDevice);
        msg.putExtra("AppName", AppName);
        context.sendBroadcast(msg, BtConstants.BlueBaseEventPermission);
    }


    /**
     * The logical action travels as the BtConstants.Action extra, since the Intent action is
     * always the shared FromDevice one; a null msg is replaced by an empty Intent.
     */
    public void SendMessage(String action, Intent msg) {
        if (msg == null) msg = new Intent();
        msg.putExtra(BtConstants.Action, action);
        msg.setAction(BtConstants.BlueBaseEventFromDevice);
        SendMessage(msg);
    }




    /**
     * Synchronized on this instance, so concurrent callers update Status and send their State
     * broadcast one at a time.
     */
    synchronized void setState(int state, String type) {
        Status = state;
        Intent msg = new Intent();
        msg.putExtra(BtConstants.BtType, type);
        msg.putExtra("Data", state);
        SendMessage(BtConstants.State, msg);
    }


    /**
     * uid must be non-null, because toString is called on it.
     */
    void SendUuidMessage(String action, UUID uid, byte[] data) {
        Intent mm = new Intent();
        mm.putExtra("Data", data);
        mm.putExtra("UUID", uid.toString());
        SendMessage(action, mm);
    }


    // GATT
    void SendDescMessage(String action, UUID uid, byte[] data, int status) {
        Intent mm = new Intent();
        mm.putExtra("Data", data);
        mm.putExtra("UUID", uid.toString());
        mm.putExtra("Status", status);
        SendMessage(action, mm);
    }

    /**
     * Uses lowercase keys "status" and "newState", unlike the "Status" key in SendDescMessage, so
     * receivers must read the matching case.
     */
    void SendStateMessage(String action, int s, int ns) {
        Intent mm = new Intent();
        mm.putExtra("status", s);
        mm.putExtra("newState", ns);
        SendMessage(action, mm);
    }

    void SendDiscMessage(String action, int s, int ns, String disc) {
        Intent mm = new Intent();
        mm.putExtra("status", s);
        mm.putExtra("newState", ns);
        mm.putExtra("Discovered", disc);
        SendMessage(action, mm);
    }


    /**
     * Returns true only for an action handled here, so a subclass can handle its own actions and
     * fall back to this method for the rest. For GetPaired with two bonded devices A and B, Data
     * is "A\taddrA\nB\taddrB" with the last newline trimmed; with none it is an empty string.
     */
    public boolean ProcessOutgoing(Intent msg) {
        String action = msg.getStringExtra(BtConstants.Action);
        switch(action) {
            case BtConstants.GetPaired:
                Intent mm = new Intent(BtConstants.BlueBaseEventFromDevice);
                // Reached through ForDevice only after onCreate found an adapter, because the
                // receiver is registered only then.
                Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
                StringBuilder buf = new StringBuilder();
                for (BluetoothDevice d : bondedDevices) {
                    buf.append(d.getName()).append("\t").append(d.getAddress()).append("\n");
                }
                String devices = buf.toString();
                if (devices.length() > 0) {
                    devices = devices.substring(0, devices.length() - 1);
                }

                mm.putExtra(BtConstants.Action, BtConstants.RetPaired);
                mm.putExtra("Data", devices);
                SendMessage(mm);
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * Empty by default; a subclass can override it.
     */
    public void SendBeforeDisconnect(){}



    class ForDevice extends BroadcastReceiver {
        @Override
        public void onReceive(Context cnt, Intent msg) {
            String who = msg.getStringExtra("AppName");
            if (who==null) return;
            // Every ProcessOutgoing switches on the Action extra, which throws when it is missing.
            if (msg.getStringExtra(BtConstants.Action)==null) return;
            // All instances listen on the same ToDevice action, so requests addressed to another
            // app are logged and dropped here.
            if (!who.equals(AppName)) {
                Log.e("Err222","Not me: " + who + " : " + msg.getStringExtra(BtConstants.Action));
                return;
            }
            ProcessOutgoing(msg);
        }
    }


    class BtMessages extends BroadcastReceiver{

        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            if (action==null) return;

            Intent msg = new Intent();
            switch (action) {

                // Forwards only the type and action, without the "Data" state value that setState
                // adds.
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    msg.putExtra(BtConstants.BtType,"OLD");
                    msg.putExtra(BtConstants.Action,BtConstants.State);
                    SendMessage(msg);
                    break;

                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    msg.putExtra(BtConstants.BtType,"OLD");
                    msg.putExtra(BtConstants.Action,BtConstants.Found);
                    msg.putExtra("Name",device.getName());
                    msg.putExtra("Address",device.getAddress());
                    SendMessage(msg);
                    // Every found device is appended, and nothing here checks for duplicates or
                    // removes entries.
                    allDevices.add(device);
                    break;
            }
        }

    }



} // BlueBase
