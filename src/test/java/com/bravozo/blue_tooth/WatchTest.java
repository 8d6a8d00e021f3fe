/*
 * Tests of the phone-to-watch Bluetooth link, run against Robolectric's shadows. Start registers
 * one bonded device and wires its RFCOMM socket: what the phone writes goes into a pipe that the
 * test reads as fromPhone, and what the test writes to toPhone reaches the phone as the watch's
 * input. Menu fires toolbar items, WaitFor polls while idling the main looper, and Frames decodes
 * the phone's output with BtTransport into "Type:Text|" strings. The last two tests build the
 * classic and LE server classes directly and find their threads by class name.
 */
package com.bravozo.blue_tooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.FitClock.TestHost;
import com.bravozo.btBase.BlueLeServer;
import com.bravozo.btBase.BlueOldServer;
import com.bravozo.btBase.BtConstants;
import com.bravozo.btTransport.BtTransport;
import com.bravozo.btTransport.btObject;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The watch is Robolectric's bonded device and its RFCOMM socket's streams. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * The same address names the bonded device and forms the "Watch\n" + ADDR label used by the
     * picker list and by SetID.
     */
    static final String ADDR = "00:11:22:33:44:55";
    MyActivity activity;
    PipedInputStream fromPhone;
    PipedOutputStream toPhone;

    MyActivity Start() throws Exception {
        android.bluetooth.BluetoothDevice watch = ShadowBluetoothDevice.newInstance(ADDR);
        shadowOf(watch).setName("Watch");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(watch));
        BluetoothSocket socket = watch.createRfcommSocketToServiceRecord(BtConstants.MY_UUID);
        PipedOutputStream out = new PipedOutputStream();
        // The pipe buffer is 1 << 20 bytes (1 MiB), so the phone's writes don't block while the
        // test isn't reading.
        fromPhone = new PipedInputStream(out, 1 << 20);
        shadowOf(socket).setOutputStream(out);
        toPhone = shadowOf(socket).getInputStreamFeeder();
        return activity = TestHost.Start();
    }

    void Menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void WaitFor(BooleanSupplier done) throws Exception {
        // Up to 250 polls 20 ms apart, about 5 s, idling the main looper each time so posted work
        // runs. The final assert fails the test if the condition never became true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts of all frames the phone sent since the last call, one string. */
    String Frames() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // All pending bytes are consumed, so the next call decodes only frames sent after this
        // one.
        byte[] bytes = new byte[fromPhone.available()];
        fromPhone.read(bytes, 0, bytes.length);
        BtTransport transport = new BtTransport();
        transport.FromByte(bytes, bytes.length);
        StringBuilder texts = new StringBuilder();
        for (btObject object : transport.objects) {
            Bundle b = object.ToBundle();
            // An object without a Text entry appends "null", since getString returns null for a
            // missing key.
            texts.append(b.getInt("Type")).append(':').append(b.getString("Text")).append('|');
        }
        return texts.toString();
    }

    void Connect() throws Exception {
        // The ID is set directly, in the same form the picker stores, so the connect menu item
        // needs no dialog.
        ClockApplication.clockApplication.clockCommunication.SetID("Watch\n" + ADDR);
        Menu(R.id.menu_BTc);
        WaitFor(() -> { try { return fromPhone.available() > 0; } catch (Exception e) { return false; } });
        // Status 2 is expected once the first bytes from the phone arrive.
        assertEquals(2, ClockApplication.clockApplication.clockCommunication.Status);
    }

    @Test
    public void pickAndForgetWatch() throws Exception {
        Start();
        Menu(R.id.menu_BT);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
        assertEquals("Select BT", title.getText().toString());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("Watch\n" + ADDR, list.getItemAtPosition(0));
        // Picking the watch writes its address into fitclock_conf.json, and the forget item
        // removes it again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        File conf = new File(activity.getFilesDir(), "fitclock_conf.json");
        assertTrue(new String(Files.readAllBytes(conf.toPath())).contains(ADDR));
        Menu(R.id.menu_BTd);
        assertTrue(!new String(Files.readAllBytes(conf.toPath())).contains(ADDR));
    }

    @Test
    public void connectShowsStatusAndSendsClockFrame() throws Exception {
        Start();
        Connect();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Connected", nav.getMenu().findItem(R.id.swBluetooth).getTitle().toString());
        ImageView icon = activity.findViewById(R.id.swBluetooth);
        assertEquals(R.drawable.bluetooth_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        String frames = Frames();
        // On connecting, the phone sends a type 1 frame with the text "Fitness Clock"; the frames
        // are printed if the assert fails.
        assertTrue(frames, frames.contains("1:Fitness Clock|"));
        // Clicking the Bluetooth icon disconnects, so Status falls to 0 and the title and icon
        // switch to their off forms.
        icon.performClick();
        WaitFor(() -> ClockApplication.clockApplication.clockCommunication.Status == 0);
        assertEquals("Disconnected", nav.getMenu().findItem(R.id.swBluetooth).getTitle().toString());
        assertEquals(R.drawable.bluetooth_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void screenFramesAndWatchGestures() throws Exception {
        Start();
        Connect();
        // This call discards the frames sent on connecting, so the checks below see only those
        // caused by the tab clicks.
        Frames();
        activity.findViewById(R.id.Outdoor).performClick();
        String frames = Frames();
        assertTrue(frames, frames.contains("1:Total|"));
        activity.findViewById(R.id.Indoor).performClick();
        frames = Frames();
        assertTrue(frames, frames.contains("1:select series|"));
        // The bytes act as a frame from the watch. With no series chosen, the phone shows a toast
        // and also sends it back as a type 4 frame.
        toPhone.write(new byte[]{2, 41});
        WaitFor(() -> "Please select series from phone first".equals(ShadowToast.getTextOfLatestToast()));
        frames = Frames();
        assertTrue(frames, frames.contains("4:Please select series from phone first|"));
        // The double tap opens the series list; picking the first entry starts a series at "0/".
        TestHost.DoubleTap(activity.findViewById(R.id.viewClock), 3);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ClockApplication.clockApplication.cSeries.DoneTotal().startsWith("0/"));
        Frames();
        // Another frame from the watch advances the chosen series to "1/".
        toPhone.write(new byte[]{2, 49});
        WaitFor(() -> ClockApplication.clockApplication.cSeries.DoneTotal().startsWith("1/"));
        assertTrue(Frames().length() > 0);
        // Closing the feeder ends the phone's input stream, and the link drops to Status 0.
        toPhone.close();
        WaitFor(() -> ClockApplication.clockApplication.clockCommunication.Status == 0);
    }

    @Test
    public void disconnectWhileConnecting() throws Exception {
        Start();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR)
                .createRfcommSocketToServiceRecord(BtConstants.MY_UUID);
        // blockConnect holds the connect call of the socket for the bonded address.
        shadowOf(socket).blockConnect();
        ClockApplication.clockApplication.clockCommunication.SetID("Watch\n" + ADDR);
        Menu(R.id.menu_BTc);
        WaitFor(socket::isConnected);
        // A second connect while the first is still pending leaves the socket unconnected and
        // Status at 0.
        Menu(R.id.menu_BTc);
        assertTrue(!socket.isConnected());
        assertEquals(0, ClockApplication.clockApplication.clockCommunication.Status);
    }

    /** Messages of the watch link that lack a part, or come before any connection, are dropped. */
    @Test
    public void incompleteLinkMessages() throws Exception {
        Start();
        btCommunication link = ClockApplication.clockApplication.clockCommunication;
        // Empty intents, a null payload, and BLE actions that carry only an Action all arrive
        // while nothing is connected; Status must stay 0.
        link.SendMessage(new Intent());
        link.SendMessage("OldBytes", null);
        ClockApplication.clockApplication.SendMessage(new Intent());
        for (String action : new String[]{"DiscoverServicesBle", "ConnectBle"}) {
            Intent intent = new Intent();
            intent.putExtra("Action", action);
            ClockApplication.clockApplication.SendMessage(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, link.Status);
        // With the LE feature reported, the two scanning actions put the adapter into discovery.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        for (String action : new String[]{"StartScanningBle", "StartScanningOld"}) {
            Intent intent = new Intent();
            intent.putExtra("Action", action);
            ClockApplication.clockApplication.SendMessage(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /** The live threads that a server class runs (its inner thread classes). */
    static List<Thread> Threads(Class<?> server) {
        // Matching on the server's name plus "$" catches its inner and anonymous thread classes
        // and ignores threads of every other class.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith(server.getName() + "$")).collect(Collectors.toList());
    }

    @Test
    public void oldServerListensAgain() throws Exception {
        TestHost.GrantAll();
        BlueOldServer server = new BlueOldServer(RuntimeEnvironment.getApplication());
        // The classic server reports Status 12 once it is listening, both when first built and
        // after Stop and Start.
        WaitFor(() -> server.Status == 12);
        server.Stop();
        server.Start();
        WaitFor(() -> server.Status == 12);
        // Every server thread is interrupted and joined, so the next Start must create exactly one
        // new thread.
        for (Thread t : Threads(BlueOldServer.class)) { t.interrupt(); t.join(); }
        server.Start();
        assertEquals(1, Threads(BlueOldServer.class).size());
        server.Stop();
        // The server threads are interrupted so none of them outlives the test.
        for (Thread t : Threads(BlueOldServer.class)) t.interrupt();
    }

    @Test
    public void leServerAnswersAndStops() throws Exception {
        TestHost.GrantAll();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BlueLeServer server = new BlueLeServer(RuntimeEnvironment.getApplication());
        server.Start();
        shadowOf(Looper.getMainLooper()).idle();
        // setService is called twice with the same values, and the server must accept the repeat.
        server.setService("Clock", "Watch");
        server.setService("Clock", "Watch");
        try {
            Thread.sleep(1500);
            // Walks the main looper's pending messages through the private mMessages and next
            // fields and asserts that no message's callback is one of the server's threads.
            for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                assertTrue(!Threads(BlueLeServer.class).contains(m.getCallback()));
            server.startAdvertise();
            BluetoothGattServer gatt = ReflectionHelpers.getField(server, "mGattServer");
            BluetoothGattServerCallback callback = shadowOf(gatt).getGattServerCallback();
            android.bluetooth.BluetoothDevice phone = ShadowBluetoothDevice.newInstance(ADDR);
            UUID s0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
            // A read of the fff1 characteristic of the fff0 service answers with "Clock", the
            // first argument given to setService.
            callback.onCharacteristicReadRequest(phone, 1, 0, gatt.getService(s0).getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")));
            assertEquals("Clock", new String(shadowOf(gatt).getResponses().get(0)));
            BluetoothGattCharacteristic in = gatt.getService(s0).getCharacteristic(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"));
            // A write of "7" to fff3 is stored in that characteristic and answered, which brings
            // the response count to 2.
            shadowOf(gatt).notifyOnCharacteristicWriteRequest(phone, 2, in, false, true, 0, "7".getBytes());
            assertEquals("7", new String(in.getValue()));
            assertEquals(2, shadowOf(gatt).getResponses().size());
            server.Stop();
            // After Stop, each server thread gets up to 2 s to finish, and none may remain; the
            // finally block interrupts any that are left.
            for (Thread t : Threads(BlueLeServer.class)) t.join(2000);
            assertEquals(0, Threads(BlueLeServer.class).size());
        } finally {
            for (Thread t : Threads(BlueLeServer.class)) t.interrupt();
        }
    }
}
