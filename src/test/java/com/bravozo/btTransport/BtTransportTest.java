/*
 * Checks BtTransport's encoding and decoding. Fields renders each object's bundle as key=value
 * pairs sorted by key, with int arrays through Arrays.toString, so two transports can be compared
 * as strings. The test round-trips four objects, then feeds truncated, trailing-garbage, null,
 * empty and stub buffers.
 */
package com.bravozo.btTransport;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BtTransportTest {
    static String Fields(BtTransport transport) {
        StringBuilder s = new StringBuilder();
        for (btObject object : transport.objects) {
            Bundle b = object.ToBundle();
            // The TreeSet sorts the keys, so the order of keySet cannot affect the comparison.
            for (String key : new java.util.TreeSet<>(b.keySet())) {
                Object v = b.get(key);
                s.append(key).append('=').append(v instanceof int[] ? Arrays.toString((int[]) v) : v).append(' ');
            }
            s.append('|');
        }
        return s.toString();
    }

    @Test
    public void roundTripAndBrokenBuffers() {
        BtTransport out = new BtTransport();
        // The text mixes Cyrillic letters, a newline and an ampersand, and the next string is
        // null; both must survive the round trip.
        out.AddObject(new SmartString(1, 0, -1, 13, 4, "Привет\n&TIME"));
        out.AddObject(new SmartString(3, 6, -1, -2, 8, null));
        out.AddObject(new SmartLine(1, 33, 100, 42, 255, 0, 0, 255));
        out.AddObject(new SmartToast("Hi", 1));
        byte[] bytes = out.ToByte();
        BtTransport in = new BtTransport();
        in.FromByte(bytes, bytes.length);
        assertEquals(Fields(out), Fields(in));

        in.Reset();
        // A buffer one byte short loses only its last object, the toast, and keeps the first
        // three.
        in.FromByte(bytes, bytes.length - 1);
        assertEquals(3, in.objects.size());
        in.Reset();
        // Only the first two bytes make an object, a command 49 of type 2; the trailing bytes add
        // nothing.
        in.FromByte(new byte[]{2, 49, 99, 2, 21}, 5);
        assertEquals("Command=49 Type=2 |", Fields(in));
        in.Reset();
        // No Reset separates these three calls, so a final size of 0 proves that none of them
        // added an object.
        in.FromByte(null, 3);
        in.FromByte(bytes, 0);
        in.FromByte(new byte[]{1, 0, 0}, 3);
        assertEquals(0, in.objects.size());
    }
}
