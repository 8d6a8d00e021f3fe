/*
 * Encodes a progress bar item for a clock frame and decodes it back. After btObject's tag byte
 * come block and row as single bytes, then max and value as 16-bit shorts, then four colour bytes:
 * ten bytes of fields in all.
 */
package com.bravozo.btTransport;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Progress bar for the clock screen: block, row, max and value, then four colour bytes.
 */
public class SmartLine extends btObject {
    static final int TYPE = 3;
    private final int block, row, max, value;
    private final int[] color;

    public SmartLine(int block, int row, int max, int value, int c0, int c1, int c2, int c3){
        super(TYPE);
        this.block = block;
        this.row = row;
        this.max = max;
        this.value = value;
        // Each colour keeps only its low eight bits, so -1 becomes 255 and 0x1FF becomes 0xFF, the
        // same values readUnsignedByte returns.
        this.color = new int[]{c0 & 0xff, c1 & 0xff, c2 & 0xff, c3 & 0xff};
    }

    SmartLine(DataInputStream in) throws IOException {
        // Java evaluates the arguments left to right, which keeps the reads in stream order. Block
        // and row are read signed, so a written 200 comes back as -56. Max and value keep 16 bits,
        // so 70000 comes back as 4464.
        this(in.readByte(), in.readByte(), in.readShort(), in.readShort(),
                in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
    }

    @Override
    void WriteFields(DataOutputStream out) throws IOException {
        // This write order must match the reading constructor field for field.
        out.writeByte(block);
        out.writeByte(row);
        out.writeShort(max);
        out.writeShort(value);
        for (int c : color){
            out.writeByte(c);
        }
    }

    @Override
    void PutFields(Bundle bundle){
        bundle.putInt("Block", block);
        bundle.putInt("Row", row);
        bundle.putInt("Max", max);
        bundle.putInt("Value", value);
        bundle.putIntArray("Color", color);
    }
}
