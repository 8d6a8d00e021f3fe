package com.bravozo.btTransport;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gesture sent by the clock; Command holds the BaseActionHandler code (taps, long presses, swipes).
 */
public class SmartCommand extends btObject {
    static final int TYPE = 2;
    private final int command;

    SmartCommand(DataInputStream in) throws IOException {
        super(TYPE);
        command = in.readUnsignedByte();
    }

    @Override
    void WriteFields(DataOutputStream out) throws IOException {
        out.writeByte(command);
    }

    @Override
    void PutFields(Bundle bundle){
        bundle.putInt("Command", command);
    }
}
