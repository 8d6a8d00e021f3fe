/*
 * Runs a classic Bluetooth RFCOMM server. Building it sets isAlive and starts an accept thread
 * listening on BtConstants.MY_UUID. An accepted socket is handed to connectedSerOld only while
 * Status is 12; that cancels the accept thread and starts a connected thread, which sets Status 2,
 * forwards each chunk it reads as an OldBytes message, and on disconnect calls connectionLost to
 * listen again. WriteOldWay sends bytes only while Status is 2, and Stop clears isAlive so that no
 * listening restarts. start, stop and connectedSerOld are synchronized on the instance and share
 * the two thread fields.
 */
package com.bravozo.btBase;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BlueOldServer extends BlueBase
{
    /**
     * Listening thread; start() replaces it when dead, and it is cleared once a connection is
     * handed on.
     */
    private AcceptSerOldThread mAccOldSerThread;
    /**
     * Thread serving the single live connection; start, stop and connectedSerOld cancel and clear
     * it.
     */
    private ConnectedSerOldThread mConSerThread;

    public BlueOldServer(Context Context)
    {
        super(Context);
        onCreate();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        btType = BT_TYPE_OLD_SER;
        // Because onCreate runs from the constructor, the server begins listening as soon as it is
        // built.
        forceStart();
    }

    private void connectionLost()
    {
        if (debug) Log.e("BlueBase", "lost");
        // Runs on the connected thread when its read loop ends; start() returns at once after
        // Stop() cleared isAlive, so a stopped server does not listen again.
        BlueOldServer.this.start();
    }

    private class AcceptSerOldThread extends Thread
    {
        private BluetoothServerSocket mmServerSocket = null;

        public AcceptSerOldThread()
        {
            // The socket opens on the constructing thread; on failure it stays null, run() returns
            // at once, and the next start() sees the thread dead and makes another.
            CreateBTServerSocket();
        }

        private BluetoothServerSocket CreateBTServerSocket()
        {
            try
            {
                mmServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME,
                        BtConstants.MY_UUID);
            }
            catch (Exception e)
            {
                mmServerSocket = null;
                Log.e("BlueBase", "listen() failed", e);
            }
            return mmServerSocket;
        }

        public void run()
        {
            // State 12 is set before the socket check, so it is reported even when listening
            // failed.
            setState(12, "OLD");

            BluetoothSocket socket = null;
            if (mmServerSocket == null)
            {
                Log.e("BlueBase", "No BT" + this);
                return;
            }
            Log.e("BlueBase", "BEGIN mAcceptThread" + this);
            setName("AcceptThread");
            // Listen to the server socket if we're not connected
            while (Status != 2)
            {
                // Stop clears isAlive, but a thread blocked in accept() leaves only when cancel()
                // closes the socket and accept throws.
                if (!isAlive) return;

                BluetoothServerSocket tmp = mmServerSocket;
                try
                {
                    if (tmp == null) return;
                    socket = tmp.accept();
                }
                catch (Exception e)
                {
                    Log.e("BlueBase", "accept() failed", e);
                    // Any accept failure, including the close done by cancel(), ends the thread.
                    break;
                }

                Log.e("BlueBase", "Accepted");

                // If a connection was accepted
                if (socket != null)
                {
                    // This lock is on the accept thread object, while connectedSerOld takes the
                    // server's own lock.
                    synchronized (this)
                    {
                        switch (Status)
                        {
                            // Only in state 12 is an accepted socket handed on. Any other state
                            // closes it.
                            case 12:
                                // Situation normal. Start the connected thread.
                                connectedSerOld(socket, socket.getRemoteDevice());
                                // connectedSerOld cancels this thread, closing and nulling its
                                // server socket, so the next pass exits on state 2 or on the null
                                // socket.
                                break;
                            case 0:
                            case 2:
                            default:
                                // Either not ready or already connected. Terminate new socket.
                                try
                                {
                                    socket.close();
                                }
                                catch (IOException e)
                                {
                                    Log.e("BlueBase", "Could not close unwanted socket", e);
                                }
                                break;
                        }
                    }
                }
            }
            if (debug) Log.e("BlueBase", "END mAcceptThread");
        }

        public void cancel()
        {
            if (mmServerSocket == null) return;

            if (debug) Log.e("BlueBase", "cancel " + this);
            try
            {
                mmServerSocket.close();
                mmServerSocket = null;
            }
            catch (Exception e)
            {
                Log.e("BlueBase", "close() of server failed", e);
            }
        }
    }

    /**
     * Replaces any connected thread and stops listening so only one connection is served, then
     * reports the remote device name with Action Name.
     */
    public synchronized void connectedSerOld(BluetoothSocket socket,
                                             BluetoothDevice device)
    {
        if (debug) Log.e("BlueBase", "connected");

        // Cancel the thread that completed the connection
        if (mConSerThread != null)
        {
            mConSerThread.cancel();
            mConSerThread = null;
        }
        if (mAccOldSerThread != null)
        {
            mAccOldSerThread.cancel();
            mAccOldSerThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        mConSerThread = new ConnectedSerOldThread(socket);
        mConSerThread.start();

        Intent intent = new Intent();
        intent.putExtra("data", device.getName());
        intent.putExtra(BtConstants.Action, "Name");
        SendMessage(intent);
    }

    private void forceStart()
    {
        // isAlive must be set before start(), which returns at once while it is false.
        isAlive = true;
        start();
    }

    public void Start()
    {
        forceStart();
    }

    public void Stop()
    {
        stop();
    }

    private synchronized void stop()
    {
        // isAlive is cleared first, so the connected thread, ending on its closed socket, does not
        // start listening again through connectionLost.
        isAlive = false;
        if (debug) Log.e("BlueBase", "stop");

        if (mConSerThread != null)
        {
            mConSerThread.cancel();
            mConSerThread = null;
        }

        if (mAccOldSerThread != null)
        {
            mAccOldSerThread.cancel();
            mAccOldSerThread = null;
        }
        setState(10, "OLD");
    }

    private synchronized void start()
    {
        // Does nothing once stopped until Start() sets isAlive again.
        if (!isAlive) return;

        if (debug) Log.e("BlueBase", "start");

        // Cancel any thread currently running a connection
        if (mConSerThread != null)
        {
            mConSerThread.cancel();
            mConSerThread = null;
        }

        // An accept thread that is still running is kept, and a new one starts when the slot is
        // empty or its thread has ended (accept or listen failed).
        if (mAccOldSerThread == null || !mAccOldSerThread.isAlive())
        {
            // Cancelling a dead thread only closes its server socket if one is still open.
            if (mAccOldSerThread != null) mAccOldSerThread.cancel();
            mAccOldSerThread = new AcceptSerOldThread();
            mAccOldSerThread.start();
        }
    }

    @Override
    public void onDestroy()
    {
        // Stop runs before the base teardown, so threads and sockets close first.
        Stop();
        super.onDestroy();
    }

    public void WriteOldWay(byte[] data)
    {
        ConnectedSerOldThread r;
        synchronized (this)
        {
            // Data is dropped without notice unless Status is 2; the write itself runs after the
            // lock is released.
            if (Status != 2) return;
            r = mConSerThread;
        }
        r.write(data);
    }

    private class ConnectedSerOldThread extends Thread
    {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedSerOldThread(BluetoothSocket socket)
        {
            Log.e("BlueBase", "create ConnectedThread");
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try
            {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            }
            catch (IOException e)
            {
                Log.e("BlueBase", "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run()
        {
            Log.e("BlueBase", "BEGIN mConnectedThread");
            // Reads up to 1024 bytes at a time, each read becoming one message, so a 1500-byte
            // send from the peer arrives as at least two OldBytes messages.
            byte[] buffer = new byte[1024];
            int bytes;

            // State 2 is the value both WriteOldWay and the accept loop test for a live
            // connection.
            setState(2, "OLD");
            // Keep listening to the InputStream while connected
            while (true)
            {
                try
                {
                    bytes = mmInStream.read(buffer);
                    Intent msg = new Intent();
                    msg.putExtra("Data", Arrays.copyOfRange(buffer, 0, bytes));
                    msg.putExtra(BtConstants.Action, "OldBytes");
                    SendMessage(msg);
                }
                catch (IOException e)
                {
                    Log.e("BlueBase", "disconnected", e);
                    break;
                }
            }
            // State 0 is reported before connectionLost() begins listening again, unless Stop()
            // ended the connection and reported 10.
            if (isAlive) setState(0, "OLD");
            // Start the service over to restart listening mode
            BlueOldServer.this.connectionLost();
        }

        public void write(byte[] buffer)
        {
            try
            {
                // Failures are only logged; a dead link is noticed by the read loop, which then
                // ends.
                mmOutStream.write(buffer);
            }
            catch (IOException e)
            {
                Log.e("BlueBase", "Exception during write", e);
            }
        }

        public void cancel()
        {
            try
            {
                // Closing the socket makes the blocked read throw, which ends run() and leads into
                // connectionLost.
                mmSocket.close();
            }
            catch (IOException e)
            {
                Log.e("BlueBase", "close() of connect socket failed", e);
            }
        }
    }

    public boolean ProcessOutgoing(Intent input)
    {
        switch (input.getStringExtra(BtConstants.Action))
        {
            // Only this action is handled, taking the bytes from the Data extra; other actions
            // fall through and true is returned.
            case "WriteOldWay":
                WriteOldWay(input.getByteArrayExtra("Data"));
                break;
        }
        return true;
    }

}
