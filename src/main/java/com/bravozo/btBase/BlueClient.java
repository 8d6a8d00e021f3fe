/*
 * Acts as the client side of a Bluetooth link, over both classic RFCOMM sockets and Bluetooth Low
 * Energy GATT. It is driven by command intents passed to ProcessOutgoing and reports events back
 * as intents through SendMessage and related senders. Classic connections run on a connect thread
 * that hands its socket to a reader thread, which forwards received bytes until the link fails or
 * is cancelled. BLE work goes through one shared mGatt: ConnectBle opens it, the GATT callback
 * reports state, services, reads, writes and notifications, and the characteristic helpers issue
 * requests against it. LE scanning and classic discovery each repeat in timed cycles through a
 * pair of handler runnables while their request flags stay set.
 */
package com.bravozo.btBase;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

//Client class

public class BlueClient extends BlueBase {

    /**
     * Reader thread of the current classic connection; the connect thread sets it once the socket
     * connects and DisconnectOld clears it, and WriteOldWay does nothing while it is null.
     */
    private ConnectedCliOldThread mCon_dCliThread;

    /**
     * Taken from the adapter on SDK 21 and later; it can stay null while Bluetooth is off, so
     * bleSS tries again before each scan change.
     */
    BluetoothLeScanner btScanner = null; //r21
    /**
     * Created once by CreateScanCallBack on SDK 21 and later; the same instance goes to startScan
     * and stopScan, so the stop call matches the running scan.
     */
    private ScanCallback scanCallback = null; //r21

    /**
     * Socket of the classic connect in progress or established; kept here so DisconnectOld can
     * close it even before the reader thread exists.
     */
    private BluetoothSocket btSocket = null;
    /**
     * StartStopOldScan compares new requests against this flag to ignore repeats, and the
     * disStart/disStop cycle ends once it is false.
     */
    private boolean shouldDiscover = false; // the classic discovery's shouldScan


    /**
     * Target address used by the parameterless ConnectOld and ConnectBle; SetAddress fills it from
     * the connect commands.
     */
    public String Address = ""; //Set from caller
    /**
     * True only when SetAddress last received a non-empty string; a null address clears it but
     * leaves Address unchanged.
     */
    public boolean IsSet = false;

    /**
     * Runs onCreate right after the base constructor, so the callbacks and the scanner exist
     * before any command arrives.
     */
    public BlueClient(Context context_)
    {
        super(context_);
        onCreate();
    }

    /**
     * Returns after the base setup when no adapter is available, leaving btType unset and no
     * callbacks created; otherwise marks this object as a client and builds the GATT callback and,
     * on SDK 21 and later, the LE scanner and scan callback.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        if(mBluetoothAdapter == null) return;
        btType = BT_TYPE_CLI;

        if(sdk >= 21)btScanner = mBluetoothAdapter.getBluetoothLeScanner(); //r21

        CreateGatCliCallBack();
        if(sdk >= 21) CreateScanCallBack(); //r21
    }

    /**
     * Builds the single GATT callback used by every connectGatt call; an existing callback is
     * kept. Each handler turns its event into an intent for the caller rather than acting on it,
     * with a tag naming the event kind.
     */
    @TargetApi(18)
    void CreateGatCliCallBack()
    {
        if(mGattCallback != null) return;
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState){ // Status state connected, disconnected etc
                super.onConnectionStateChange(gatt, status, newState);

                // Status is shared with the classic path: ConnectOld refuses while it is non-zero
                // and SwitchOld branches on it.
                Status = newState;
                Intent I = new Intent();
                I.putExtra(BtConstants.BtType, "BLE");
                I.putExtra(BtConstants.Action, BtConstants.State);
                // The callback's status argument travels as OldStatus, while the State extra
                // carries newState.
                I.putExtra("OldStatus", status);
                I.putExtra(BtConstants.State, newState);

                SendMessage(I);
                Log.e("State", "BLE State: " + status + " : " + newState);
            }


            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status){
                super.onServicesDiscovered(gatt, status);
                // The reply carries the service count and the service UUIDs, each followed by a
                // newline; with no services the count is 0 and the text empty.
                int servicesCount = gatt.getServices().size();
                StringBuilder S = new StringBuilder();
                for (BluetoothGattService service : gatt.getServices())
                {
                    S.append(service.getUuid().toString()).append("\n");
                }

                SendDiscMessage("ServicesDiscovery", status, servicesCount, S.toString());
            }


            @Override
            public void onCharacteristicRead (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                byte[] data = characteristic.getValue();

                // Reads and writes of characteristics and descriptors all go through the same
                // sender with UUID, current value and status, told apart only by the tag.
                SendDescMessage("CharRead", characteristic.getUuid(), data, status);
            }


            @Override
            public void onCharacteristicWrite (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // For a write this sends the value last set on the characteristic, such as the
                // bytes writeCh passed to setValue.
                byte[] data = characteristic.getValue();
                SendDescMessage("CharWrite", characteristic.getUuid(), data, status);
            }


            @Override
            public void onCharacteristicChanged (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();

                // Notifications and indications carry no status, so they use the UUID sender
                // without one.
                SendUuidMessage("CharChanged", characteristic.getUuid(), data);
            }


            @Override
            public void onDescriptorRead (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                byte[] data = descriptor.getValue();

                SendDescMessage("DescrRead", descriptor.getUuid(), data, status);
            }


            @Override
            public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                byte[] data = descriptor.getValue();

                SendDescMessage("DescrWrite", descriptor.getUuid(), data, status);
            }


            @Override
            public void onReliableWriteCompleted (BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                // No reading applies here, so -1 fills the second number; the RSSI and MTU
                // handlers put their reading in that slot.
                SendStateMessage("WriteComplete", status, -1);
            }


            @Override
            public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                SendStateMessage("ReadRRSSI", status, rssi);
            }

            @Override
            public void onMtuChanged (BluetoothGatt gatt, int mtu, int status){
                super.onMtuChanged(gatt, mtu, status);
                SendStateMessage("MtuChanged", status, mtu);
            }

        };
    }



    /**
     * Resolves the characteristic named by the Characteristic extra, trying the Service extra
     * first when present. Example: with Service set to a UUID the GATT knows, only that service is
     * asked and its answer, even null, is returned; with no Service extra, services are searched
     * in the order getServices lists them and the first match wins. Both extras must be UUID
     * strings, since UUID.fromString throws on anything else, and before service discovery the
     * lookups find nothing.
     */
    @TargetApi(18)
    private BluetoothGattCharacteristic GetCharacteristic(Intent intent)
    {
        if(mGatt == null) return null;

        BluetoothGattCharacteristic characteristic = null;

        String sCharacteristic = intent.getStringExtra("Characteristic");
        if(sCharacteristic == null)
        {
            Log.e("Err", "Write descriptor without characteristic");
            return null;
        }
        String sService = intent.getStringExtra("Service");
        UUID sUUID = null;
        if(sService != null) sUUID = UUID.fromString(sService);
        UUID cUUID = UUID.fromString(sCharacteristic);

        if(sUUID != null) {
            BluetoothGattService service = mGatt.getService(sUUID);
            // A found service ends the lookup even when it lacks the characteristic; the search
            // over all services runs only when the service is not given or not found.
            if(service != null) return service.getCharacteristic(cUUID);
        }

        // Service unknown or not found: search all services
        for (BluetoothGattService service : mGatt.getServices())
        {
            characteristic = service.getCharacteristic(cUUID);
            if(characteristic != null) break;
        }

        return characteristic;
    }

    /**
     * Starts an asynchronous read; the value arrives later in onCharacteristicRead and is reported
     * as CharRead. Nothing is reported when the characteristic cannot be resolved.
     */
    @TargetApi(18)
    private void readCh(Intent intent) {
        if(mGatt == null) return;

        BluetoothGattCharacteristic characteristic = GetCharacteristic(intent);
        if(characteristic == null) return;
        mGatt.readCharacteristic(characteristic);
    }


    /**
     * Sets the Data extra as the characteristic value and queues the write; completion comes back
     * as CharWrite. A missing characteristic or missing data drops the request without any
     * message.
     */
    @TargetApi(18)
    private void writeCh(Intent intent) {
        if(mGatt == null) return;

        BluetoothGattCharacteristic characteristic = GetCharacteristic(intent);

        byte[] b = intent.getByteArrayExtra("Data");

        if(characteristic == null) return;
        if(b == null) return;

        characteristic.setValue(b);
        mGatt.writeCharacteristic(characteristic);
    }


    /**
     * Turns notifications or indications on or off per the Enabled extra, which defaults to off.
     * The local notification flag is set first and, if that fails, no descriptor is written; the
     * remote side is told only through the configuration descriptor, and only when the
     * characteristic has one.
     */
    @TargetApi(18)
    private void writeDe(Intent intent) {
        if(mGatt == null) return;

        boolean enabled = intent.getBooleanExtra("Enabled", false);

        BluetoothGattCharacteristic characteristic = GetCharacteristic(intent);

        if(characteristic == null) return;

        if (!mGatt.setCharacteristicNotification(characteristic, enabled)) return;

        // Client characteristic configuration descriptor

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BtConstants.UUID_DESCRIPTOR_GATT_CLIENT_CHARACTERISTIC_CONFIGURATION);
        if(descriptor != null) {
            // Notify is tested before indicate, so a characteristic with both properties, e.g.
            // 0x30, gets notifications.
            int prop = characteristic.getProperties();
            // 0x10 = notify, 0x20 = indicate
            if((prop & 0x10) > 0) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mGatt.writeDescriptor(descriptor);
            }
            else if((prop & 0x20) > 0)
            {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mGatt.writeDescriptor(descriptor);
            }
        }
    }


    /**
     * Starts or stops the LE scan with the API the SDK level offers and reports BleScanState
     * afterwards. When no scanner can be obtained on SDK 21 and later, it returns with isScanning
     * unchanged and no message sent.
     */
    @TargetApi(18)
    private void bleSS(boolean shouldScan)
    {
        // The scanner is null while Bluetooth is off, as it can be when the client is created.
        if (sdk >= 21 && btScanner == null) btScanner = mBluetoothAdapter.getBluetoothLeScanner(); //r21
        if (sdk >= 21 && btScanner == null) return;
        isScanning = shouldScan;

        Log.e("Uff", "BLE action: " + shouldScan);

        if(shouldScan) {
            // SDK 21 and later use the shared scanCallback, older levels mLeScanCallback; both end
            // in SendScanMessage.
            if (sdk >= 21) btScanner.startScan(scanCallback); //r21
            else mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        else
        {
            if (sdk >= 21) btScanner.stopScan(scanCallback); //r21
            else mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        SendMessage("BleScanState", null);
    }


    /**
     * Entry point for BLE scan commands: checks the SDK level and the LE hardware feature, records
     * the request, applies it and resets the cycle. Example: a start posts bleStop 900000 ms (15
     * minutes) later, which stops the scan and posts bleStart 1000 ms after that, repeating until
     * a stop request clears shouldScan.
     */
    private void StartStopBleScan(boolean shouldScan_)
    {
        if(sdk < 18)
        {
            Log.e("Uff", "SDK: " + sdk + " no BT Low Energy");
            return;
        }

        PackageManager packageManager  = context.getPackageManager();
        if(!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Log.e("Uff", "No feature BT Low Energy");
            return;
        }

        // shouldScan belongs to the BLE scan and its two cycle runnables; the classic discovery
        // has its own shouldDiscover. A repeated request with the same value is ignored.
        if(shouldScan == shouldScan_) return; //No difference
        shouldScan = shouldScan_;

        bleSS(shouldScan);

        // Both pending runnables are removed before anything is posted, so a stop leaves no cycle
        // pending and a start never runs two cycles at once.
        startHandler.removeCallbacks(bleStop);
        startHandler.removeCallbacks(bleStart);
        if(shouldScan)startHandler.postDelayed(bleStop, 900000L); //Stop scan after 15 minutes
    }


    //r21
    @TargetApi(21)
    private void CreateScanCallBack()
    {
        // Made once; results without a scan record are dropped, and the rest are forwarded with
        // device, RSSI and raw advertisement bytes.
        if(scanCallback != null) return;
            if(sdk < 21) return; //Only for sdk 21+
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if(result == null) return;
                    if(result.getScanRecord() == null) return;
                    SendScanMessage(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            };
    }


    //// BLUETOOTH LOW ENERGY (Client part only)
    void SendScanMessage(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
        // Each found device becomes one Found intent with RSSI, raw scan record, name and address,
        // so repeated advertisements of one device give repeated messages. The name can be null
        // when the device has none cached.
        Intent I = new Intent();

        I.putExtra(BtConstants.BtType, "BLE");
        I.putExtra("rssi", rssi);
        I.putExtra(BtConstants.Action, BtConstants.Found);
        I.putExtra("Data", scanRecord);
        I.putExtra("Name", btDevice.getName());
        I.putExtra("Address", btDevice.getAddress());
        SendMessage(I);
    }


    /**
     * Opens a GATT connection unless Error is set or the address is invalid; autoConnect is false,
     * so this is a direct attempt whose outcome arrives in onConnectionStateChange.
     */
    @TargetApi(18)
    public void ConnectBle(String newAddress) {

        if(Error) return;
        // getRemoteDevice throws on an empty or malformed address.
        if(!BluetoothAdapter.checkBluetoothAddress(newAddress)) return;

        setState(1, "BLE");
        mBluetoothAdapter.cancelDiscovery();
        mBTdevice = mBluetoothAdapter.getRemoteDevice(newAddress);
        // The previous client is closed, or its GATT client slot stays taken.
        if(mGatt != null) mGatt.close();
        mGatt = mBTdevice.connectGatt(context, false, mGattCallback);
        mGatt.connect();
    }

    /**
     * Uses the stored Address, which ProcessOutgoing fills from the Address extra of the
     * ConnectBle command.
     */
    @TargetApi(18)
    public void ConnectBle() {
        ConnectBle(Address);
    }

    /**
     * Lets SendBeforeDisconnect run first, then disconnects and releases the GATT client; the
     * second null check guards the fields after that call has run. Errors are logged and the state
     * is still set to 0.
     */
    @TargetApi(18)
    public void DisconnectBle() {

        try {
            if (mGatt != null) {
                SendBeforeDisconnect();
                if (mGatt != null) {
                    mGatt.disconnect();
                    mGatt.close();
                    mGatt = null;
                }
            }
        }
        catch(Exception e)
        {
            Log.e("Disconnect Error", e.toString());
        }


        setState(0, "BLE");
    }

    /**
     * Results come back through onServicesDiscovered as ServicesDiscovery; GetCharacteristic can
     * resolve nothing until they have arrived.
     */
    @TargetApi(18)
    public void DiscoverServices() {
        if(mGatt == null) return;
        mGatt.discoverServices();
    }


    ///BT OLD WAY
    public void DisconnectOld() {

        // State is reset first, so write refuses new data right away. Discovery is cancelled even
        // when closing throws, since that call sits after the catch; the reader thread also calls
        // this on errors, so it can run on that thread.
        setState(0, "OLD");
        try {
            if(mCon_dCliThread != null) mCon_dCliThread.cancel();
            mCon_dCliThread = null;
            // A socket still connecting is closed too, which makes its connect throw.
            if(btSocket != null) btSocket.close();
            btSocket = null;
        }
        catch(Exception er)
        {
            Log.e("Uff", er.getMessage());
        }
        mBluetoothAdapter.cancelDiscovery();

    }


    /**
     * Starts a background connect only with an adapter, Status 0 and a non-empty address; a call
     * while connecting or connected does nothing.
     */
    void ConnectOld(String ConnectAddr)
    {
        if(mBluetoothAdapter == null) return;
        if(Status != 0) return; //only when disconnected
        if(ConnectAddr.length() == 0) return;
        (new ConnectCliOldThread(ConnectAddr)).start();
    }

    void ConnectOld()
    {
        ConnectOld(Address);
    }


    //private client connect thread
    private class ConnectCliOldThread extends Thread {

        String address;

        /**
         * setState(1) runs here on the caller's thread, so Status leaves 0 before the thread
         * starts and a second ConnectOld is refused.
         */
        ConnectCliOldThread(String addr)
        {
            address = addr;
            setState(1, "OLD");
        }

        public void run() {

            // An ongoing discovery slows an RFCOMM connect, so it is cancelled before connecting.
            mBluetoothAdapter.cancelDiscovery();

            mBTdevice = mBluetoothAdapter.getRemoteDevice(address);
            // Get a BluetoothSocket to connect with the given BluetoothDevice. The thread keeps its
            // own reference, since DisconnectOld clears btSocket.
            BluetoothSocket socket;
            try {
                socket = btSocket = mBTdevice.createRfcommSocketToServiceRecord(BtConstants.MY_UUID);

            } catch (IOException e) {
                Log.e("Uff", "Can't create socket:" + e.getMessage());
                setState(0, "OLD");
                return;
            }

            try {
                // Blocks until the connect succeeds or fails; DisconnectOld closing btSocket
                // meanwhile makes it throw and end here with state 0.
                socket.connect();
            } catch (IOException connectException) {
                Log.e("Uff", "Can't connect:" + address + ':' + BtConstants.MY_UUID.toString() + '\n' + connectException.getMessage());
                setState(0, "OLD");
                return;
            }


            // Only a connected socket reaches the reader thread, which sets state 2 when it
            // starts.
            mCon_dCliThread = new ConnectedCliOldThread(socket);
            mCon_dCliThread.start();
        }
    }


    /**
     * Owns a connected socket: run forwards received chunks as OldBytes intents, write sends to
     * the remote device, and cancel ends the loop and closes the socket.
     */
    private class ConnectedCliOldThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * Cleared by cancel so the loop and the end-of-stream check after it stop acting.
         */
        boolean running = true;
        ConnectedCliOldThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams; using temp objects because
            // member streams are final.
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("UIff", "Can't connect to device: " + e.getMessage());
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // At most 1024 bytes are read per call, so a longer message can arrive split over
            // several OldBytes intents.
            byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes = 0; // bytes returned from read()
            // Keep listening to the InputStream until an exception occurs.
            setState(2, "OLD");
            int read_errors = 0;

            // The loop ends when cancel clears running, on an IOException, or once read_errors
            // exceeds 20. Each end-of-stream read adds one, so the 21st one ends the loop and
            // disconnects.
            while (running && read_errors <= 20) {
                try {
                    // Read from the InputStream.
                    bytes = mmInStream.read(buffer);

                    if(bytes < 0)// end of stream
                    {
                        read_errors++;
                        continue;
                    }

                    Intent intent = new Intent();
                    // Only the bytes actually read are copied, e.g. a 5-byte read sends a 5-byte
                    // array, since the buffer is reused by the next read.
                    intent.putExtra("Data", Arrays.copyOfRange(buffer, 0, bytes));
                    intent.putExtra(BtConstants.Action, "OldBytes");
                    SendMessage(intent);

                } catch (IOException e) {
                    Log.e("Uff", "Lost connection:" + e.getMessage());

                    // Closing the socket in cancel also makes the read throw, so DisconnectOld can
                    // run again on this thread after a local disconnect.
                    DisconnectOld();
                    break;
                }
            }
            // The remote side closed the stream: the socket is closed and the state reset.
            if (running && read_errors > 20) DisconnectOld();
        }

        // Send data to the remote device.
        void write(byte[] bytes) {
            // Sends only while Status is 2, the value run sets when it starts.
            if(Status != 2) return;
            try {
                mmOutStream.write(bytes);
            } catch (IOException e) {
                Log.e("Uff", "Exception during write: " + e.getMessage());
            }
        }

        // Shut down the connection.
        void cancel() {
            // State is reset before the socket is closed, so write refuses data from the moment
            // the close begins.
            setState(0, "OLD");
            running = false;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e("Uff", "close() of connect socket failed", e);
            }
        }
    }


    /**
     * Does nothing without a reader thread; exceptions from the write, such as from a null array,
     * are caught and logged rather than thrown.
     */
    public void WriteOldWay(byte[] bytes) {
        if(mCon_dCliThread != null) {
            try
            {
                mCon_dCliThread.write(bytes);
            }
            catch(Exception e)
            {
                Log.e("Uff", e.getMessage());
            }
        }
    }


    // Discovering all BT old way
    void SetDiscovery(boolean shouldScan_)
    {
        // isScanning is shared with the LE scan, so whichever changed last sets its value;
        // OldScanState follows every call, start or stop.
        isScanning = shouldScan_;

        if(shouldScan_) {
            mBluetoothAdapter.startDiscovery();
        }
        else
        {
            mBluetoothAdapter.cancelDiscovery();
        }
        SendMessage("OldScanState", null);
    }

    void StartStopOldScan(boolean shouldScan_)
    {
        // Same cycle as the LE scan with shorter times: a start runs discovery, disStop stops it
        // after 30000 ms (30 seconds), and disStart restarts it 1000 ms later, until a stop
        // request clears shouldDiscover.
        if(shouldDiscover == shouldScan_) return; //No difference
        shouldDiscover = shouldScan_;

        SetDiscovery(shouldDiscover); //Run it

        // Pending cycle runnables are dropped before posting, so a new request never leaves two
        // cycles running.
        startHandler.removeCallbacks(disStop);
        startHandler.removeCallbacks(disStart);
        if(shouldDiscover)startHandler.postDelayed(disStop, 30000); //Stop discovery after 30 seconds
    }



    //Scanners
    Runnable bleStart = new Runnable() {
        @Override
        public void run() {
            // Each cycle runnable checks shouldScan first, so a stop request ends the cycle at its
            // next tick. StartStopBleScan removes the posted callbacks before a new cycle.
            if(!shouldScan) return;
            bleSS(true);
            // Each restart schedules the next stop, so the 15-minute scan and 1-second pause keep
            // alternating.
            startHandler.postDelayed(bleStop, 900000L);
        }
    };

    Runnable bleStop = new Runnable() {
        @Override
        public void run() {
            if(!shouldScan) return;
            bleSS(false);
            // The scan stays off for 1000 ms before bleStart runs.
            startHandler.postDelayed(bleStart, 1000);
        }
    };



    //Device receiver
    private BluetoothAdapter.LeScanCallback mLeScanCallback = //OLD BLE
            new BluetoothAdapter.LeScanCallback() {
              @Override
              public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                  // Pre-21 LE results go through the same sender as the newer callback, so callers
                  // see one message shape for both.
                  SendScanMessage(device, rssi, scanRecord);
              }
          };


    //Old Discovery runnables
    Runnable disStart = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick, so clearing shouldDiscover ends the cycle even when a
            // runnable is still pending.
            if(!shouldDiscover) return;
            SetDiscovery(true);
            startHandler.postDelayed(disStop, 30000);
        }
    };

    Runnable disStop = //Old
            new Runnable() {
                @Override
                public void run() {
                    if(!shouldDiscover) return;
                    SetDiscovery(false);
                    startHandler.postDelayed(disStart, 1000);
                }
            };



    /**
     * Branches on Status: 0 starts a connect to the stored Address, and any other value,
     * connecting or connected, disconnects.
     */
    public void SwitchOld()
    {
        if(Status == 0) ConnectOld();
        else DisconnectOld();
    }


    /**
     * Gives the base class the first chance at each command; the rest are dispatched by their
     * Action extra, and true is returned even for unknown actions. ConnectOld takes its address
     * from the Data extra, ConnectBle from the Address extra.
     */
    @Override
    public boolean ProcessOutgoing(Intent intent)
    {
        if(super.ProcessOutgoing(intent)) return true;
        switch(intent.getStringExtra(BtConstants.Action))
        {
            case "ConnectOld":
                SetAddress(intent.getStringExtra("Data"));
                ConnectOld();
                break;
            case "DisconnectOld":
                DisconnectOld();
                break;
            case "WriteOldWay": //send data
                WriteOldWay(intent.getByteArrayExtra("Data"));
                break;
            case "StartScanningOld":
                StartStopOldScan(true);
                break;
            case "StopScanningOld":
                StartStopOldScan(false);
                break;
            case "SwitchOld":
                SwitchOld();
                break;

            case "ConnectBle":
                SetAddress(intent.getStringExtra("Address"));
                ConnectBle();
                break;
            case "DisconnectBle":
                DisconnectBle();
                break;
            case "StartScanningBle":
                StartStopBleScan(true);
                break;
            case "StopScanningBle":
                StartStopBleScan(false);
                break;
            case "DiscoverServicesBle":
                DiscoverServices();
                break;
            case "WriteDe":
                writeDe(intent);
                break;
            case "WriteCh":
                writeCh(intent);
                break;
            case "ReadCh":
                readCh(intent);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Example: SetAddress("") stores the empty string and sets IsSet false; a following ConnectOld
     * then returns on the length check, and ConnectBle fails the address check.
     */
    public void SetAddress(String address)
    {
        if(address == null)
        {
            IsSet = false;
            return;
        }
        Address = address;
        IsSet = Address.length() > 0;
    }
}
