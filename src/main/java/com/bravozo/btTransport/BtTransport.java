package com.bravozo.btTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Ordered btObjects, packed one after another into a frame for the clock and unpacked from it.
 */
public class BtTransport {
    public ArrayList<btObject> objects = new ArrayList<>();

    public BtTransport(){
    }

    public void Reset(){
        objects.clear();
    }

    public void AddObject(btObject object){
        objects.add(object);
    }

    public byte[] ToByte(){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (btObject object : objects){
                object.ToStream(out);
            }
        } catch (IOException e) {
            // Writing to memory does not fail.
        }
        return bytes.toByteArray();
    }

    /**
     * Appends the objects decoded from bytes[0..len). A short or broken tail ends the decoding and
     * keeps the objects read before it.
     */
    public void FromByte(byte[] bytes, int len){
        if (bytes == null){
            return;
        }
        // ByteArrayInputStream caps len at bytes.length and reads nothing for a negative len.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 0, len));
        try {
            btObject object;
            while ((object = btObject.FromStream(in)) != null){
                objects.add(object);
            }
        } catch (IOException e) {
            // Truncated object: it is dropped.
        }
    }
}
