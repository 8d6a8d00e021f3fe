/*
 * Runs a Bluetooth LE peripheral. init() fetches the manager and adapter, builds advertising
 * settings and data, opens a GATT server, adds a read-only version service, sets state 12, and
 * returns 0, or a negative code for the first piece it cannot get. The server callback answers
 * each read request, and each write that asks for a response, with GATT_SUCCESS. It stores written
 * bytes on the characteristic or descriptor and reports every event through the inherited message
 * helpers. setService replaces one custom service and starts a thread that notifies a counter each
 * second. startAdvertise and stopAdvertise share the mLeAdvertiser and mAdvCallback fields, and
 * pStop tears the whole setup down.
 */
package com.bravozo.btBase;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Fills BlueBase's manager, adapter, server, builder and callback fields lazily, so init() can be
 * called again without rebuilding what already exists.
 */
public class BlueLeServer extends BlueBase
{
    /**
     * Counter notification thread started by setService; kept so the next setService or pStop can
     * interrupt it.
     */
    private Thread mCountThread;

    public BlueLeServer(Context Context)
    {
        super(Context);
        // onCreate runs after the base constructor, so btType is set as soon as the object exists.
        onCreate();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        btType = BT_TYPE_LE_SER;
    }

    /**
     * Calling Start again reruns init(), which skips each piece already created and builds only
     * the missing ones.
     */
    public void Start()
    {
        // isAlive becomes true only when init() succeeds.
        isAlive = init() == 0;
    }

    public void Stop()
    {
        pStop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void pStop()
    {
        // Advertising stops first, then the counter thread, then the server, which is emptied of
        // services before close and nulled so the next init() opens a new one; manager, adapter,
        // builders and callbacks stay set and are reused.
        stopAdvertise();
        if (mCountThread != null) mCountThread.interrupt();
        if (mGattServer != null)
        {
            mGattServer.clearServices();
            mGattServer.close();
            mGattServer = null;
        }
        isAlive = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int init()
    {
        // Each step runs only while its field is null, so after a failure a later call resumes at
        // the missing piece; for example, after -2 mBluetoothManager is already set, so the next
        // call skips both the lookup and the LE feature check.
        if (mBluetoothManager == null)
        {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) return (-1);

            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                return -2;
        }

        if (mBluetoothAdapter == null)
        {
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            // The multiple-advertisement check runs only when the adapter is first fetched, so
            // once the adapter field is set it is not repeated.
            if (!mBluetoothAdapter.isMultipleAdvertisementSupported())
                return -3;
        }

        if (settingBuilder == null)
        {
            // Settings are built once; startAdvertise calls build() on every start, so later
            // changes to this builder apply to later starts.
            settingBuilder = new AdvertiseSettings.Builder();
            settingBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
            settingBuilder.setConnectable(true);
            settingBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        }

        if (mAdvCallback == null) CreateAdvCallBack();

        if (advBuilder == null)
        {
            advBuilder = new AdvertiseData.Builder();
            // The adapter name is set only on first init; the advertising data carries whatever
            // name the adapter has when advertising starts, and startAdvertise(String) can rename
            // it.
            mBluetoothAdapter.setName("SimplePeripheral");
            advBuilder.setIncludeDeviceName(true);
        }

        if (mGattServer == null)
        {
            // The callback reference passed is the one mGattServerCallback holds at this moment.
            // Assigning the field later does not reach this server, so it is built first.
            if (mGattServerCallback == null) CreateGatCallBack();
            mGattServer = mBluetoothManager.openGattServer(context, mGattServerCallback);

            if (mGattServer == null)
                return (-4);

            // The version service is added only when a new server is opened, not on every init().
            addDeviceInfoService();
        }

        // State 12 is set each time init() gets this far, even when every piece already existed.
        setState(12, "BLE");

        return 0;
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void CreateGatCallBack()
    {
        // Each handler calls super first and then reports the event; the request handlers answer
        // through mGattServer, so that field must be set by the time requests arrive.
        mGattServerCallback = new BluetoothGattServerCallback()
        {
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState)
            {
                super.onConnectionStateChange(device, status, newState);
                // Connection changes go out in an Intent tagged BLEService, with the callback
                // status as OldStatus and the new profile state under State.
                Intent intent = new Intent();
                intent.putExtra(BtConstants.BtType, "BLEService");
                intent.putExtra(BtConstants.Action, BtConstants.State);
                intent.putExtra("OldStatus",status);
                intent.putExtra(BtConstants.State, newState);
                SendMessage(intent);
            }

            @Override
            public void onMtuChanged(BluetoothDevice device, int mtu)
            {
                super.onMtuChanged(device, mtu);
                SendStateMessage("MTUChanged", -1, mtu);
            }

            @Override
            public void onNotificationSent(BluetoothDevice device, int status)
            {
                super.onNotificationSent(device, status);
                SendStateMessage("NotificationSent", status, 0);
            }

            @Override
            public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute)
            {
                super.onExecuteWrite(device, requestId, execute);
                // The execute flag is not used; only the request id and -1 are reported.
                SendStateMessage("ExecuteWrite", requestId, -1);
            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded,
                                                 int offset, byte[] value)
            {
                super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                // The bytes that came with the request become the descriptor's value and are
                // reported.
                descriptor.setValue(value);
                // The response echoes the same offset and bytes back with GATT_SUCCESS.
                if (responseNeeded)
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                SendDescMessage("DescriptorWriteReq", descriptor.getUuid(), value, requestId);
            }

            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor)
            {
                super.onDescriptorReadRequest(device, requestId, offset, descriptor);
                byte[] b = descriptor.getValue();
                // The reply holds the stored value from offset onward, or null when none is set;
                // for example, a 5-byte value read at offset 2 returns bytes 2 to 4.
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                        b == null ? null : Arrays.copyOfRange(b, offset, b.length));
                // The full stored value, not the slice sent back, is reported with the request id.
                SendDescMessage("DescriptorReadReq", descriptor.getUuid(), b, requestId);
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                     BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                     boolean responseNeeded, int offset, byte[] value)
            {
                super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                // The incoming value bytes become the characteristic's value and are reported.
                characteristic.setValue(value);
                // As with descriptors, the response echoes the offset and bytes it received.
                if (responseNeeded)
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                SendUuidMessage("CharWriteReq", characteristic.getUuid(), value);
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic)
            {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                byte[] b = characteristic.getValue();
                // A long read comes again with a larger offset, and gets the value from there on.
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                        b == null ? null : Arrays.copyOfRange(b, offset, b.length));
                // The whole value is reported with the characteristic's UUID, without the request
                // id.
                SendUuidMessage("CharReadReq", characteristic.getUuid(), b);
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service)
            {
                super.onServiceAdded(status, service);
                // Each addService call ends here, so the version service and every setService
                // service each produce one report with their status.
                SendStateMessage("ServiceAdded", status, 0);
            }

        };
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void CreateAdvCallBack()
    {
        // The same instance must be passed to stopAdvertising, which is why it is kept in a field
        // and reused.
        mAdvCallback = new AdvertiseCallback()
        {

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect)
            {
                super.onStartSuccess(settingsInEffect);
            }

            @Override
            public void onStartFailure(int errorCode)
            {
                super.onStartFailure(errorCode);
            }
        };

    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void addDeviceInfoService()
    {
        // Does nothing before a server is open.
        if (mGattServer == null) return;

        UUID serviceUUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
        BluetoothGattService deviceInfoService = mGattServer.getService(serviceUUID);

        // Removing any service with this UUID first keeps a single copy after repeated calls.
        if (deviceInfoService != null) mGattServer.removeService(deviceInfoService);

        BluetoothGattCharacteristic chfVersion =
                new BluetoothGattCharacteristic(UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);

        BluetoothGattService deviceInfo = new BluetoothGattService(serviceUUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        String driverVersion = "0.0.0";

        // The characteristic is read-only and holds the string's bytes in the platform default
        // charset.
        chfVersion.setValue(driverVersion.getBytes());
        deviceInfo.addCharacteristic(chfVersion);

        // The outcome arrives later in onServiceAdded, not as a return value here.
        mGattServer.addService(deviceInfo);
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setService(String name, final String name1)
    {
        // Does nothing until init() has opened a server; advertising is stopped here and stays off
        // until startAdvertise is called again.
        if (mGattServer == null) return;

        stopAdvertise();

        final UUID uuid_s0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        final UUID uuid_c0 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");


        BluetoothGattService oldService = mGattServer.getService(uuid_s0);

        // Removing the old service with this UUID leaves one copy after repeated calls.
        if (oldService != null) mGattServer.removeService(oldService);

        UUID uuid_c1 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        UUID uuid_c2 = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");

        final BluetoothGattCharacteristic chfName1 =
                new BluetoothGattCharacteristic(uuid_c0,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);

        final BluetoothGattCharacteristic chfName2 =
                new BluetoothGattCharacteristic(uuid_c1,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);


        // Values a client writes here reach onCharacteristicWriteRequest, which stores and reports
        // them.
        final BluetoothGattCharacteristic chfName3 =
                new BluetoothGattCharacteristic(uuid_c2,
                        BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);


        chfName1.setValue(name.getBytes());
        chfName2.setValue(name1.getBytes());


        final BluetoothGattService service = new BluetoothGattService(uuid_s0,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        service.addCharacteristic(chfName1);
        service.addCharacteristic(chfName2);
        service.addCharacteristic(chfName3);

        final BluetoothGattCharacteristic chfCounter = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);

        // Holds the string "0" until the first tick replaces it.
        chfCounter.setValue("0");
        service.addCharacteristic(chfCounter);

        // Once a second, put a running counter into the notify characteristic and notify the first connected device
        final BluetoothGattServer server = mGattServer;
        // A later setService call or Stop interrupts this thread, and the loop ends when sleep is
        // interrupted.
        Thread thread = new Thread()
        {
            // Each thread has its own counter, so every setService call starts counting again from
            // 0.
            int count = 0;

            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        Log.e("BLS", e.toString());
                        break;
                    }

                    List<BluetoothDevice> devices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                    if (devices != null)
                    {
                        // The value changes whenever the list is non-null, even if it is empty;
                        // the first tick sends "0" and the fifth sends "4".
                        chfCounter.setValue(String.valueOf(count).getBytes());

                        // server is the GATT server captured when setService ran, not the current
                        // field; false sends a notification rather than an indication.
                        if (devices.size() != 0)
                            server.notifyCharacteristicChanged(devices.get(0), chfCounter, false);
                    }

                    // The counter rises on every tick, even when the device list is null, so such
                    // ticks leave gaps in the sent numbers.
                    count++;
                }
            }
        };
        // The previous counter thread is interrupted before being replaced; it ends at its next
        // sleep, so only the newest thread keeps running.
        if (mCountThread != null) mCountThread.interrupt();
        mCountThread = thread;
        thread.start();

        // The thread starts before the service is added, and its first notification comes a second
        // later.
        mGattServer.addService(service);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void startAdvertise(String name)
    {
        // Renames the local adapter and then advertises with that name; mBluetoothAdapter and
        // advBuilder are used unchecked, so init() must have run first.
        mBluetoothAdapter.setName(name);
        advBuilder.setIncludeDeviceName(true);
        startAdvertise();
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void startAdvertise()
    {
        // Returns without effect before init(); the advertiser is fetched once and kept until
        // stopAdvertise clears it.
        if (mBluetoothAdapter == null)
            return;

        if (mLeAdvertiser == null)
            mLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();

        if (mLeAdvertiser == null) return;
        // Settings and data are rebuilt from the builders on every start, and the start result
        // goes to mAdvCallback.
        mLeAdvertiser.startAdvertising(settingBuilder.build(), advBuilder.build(), mAdvCallback);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void stopAdvertise()
    {
        if (mLeAdvertiser != null)
            mLeAdvertiser.stopAdvertising(mAdvCallback);
        // Clearing the field makes the next startAdvertise fetch the advertiser again; when
        // nothing is advertising, this only resets the field.
        mLeAdvertiser = null;

    }


    public boolean ProcessOutgoing(Intent input)
    {
        switch (input.getStringExtra(BtConstants.Action))
        {

        }
        return true;
    }

}
