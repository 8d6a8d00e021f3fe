/*
 * Encodes a text item for a clock frame and decodes the same layout back. Five single-byte fields
 * come first: block, slot, placement, row and font size. The text follows in btObject's
 * length-prefixed UTF-8 form.
 */
package com.bravozo.btTransport;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Text for the clock at block, slot, placement, row and font size; "&TIME"-like tokens it fills in.
 */
public class SmartString extends btObject {
    static final int TYPE = 1;
    private final int block, slot, place, row, size;
    private final String text;

    public SmartString(int block, int slot, int place, int row, int size, String text){
        super(TYPE);
        this.block = block;
        this.slot = slot;
        this.place = place;
        this.row = row;
        this.size = size;
        this.text = text;
    }

    SmartString(DataInputStream in) throws IOException {
        // The arguments are evaluated left to right, so the five bytes are consumed before
        // ReadText. Each byte is read signed, so a value above 127 comes back negative.
        this(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(),
                ReadText(in));
    }

    @Override
    void WriteFields(DataOutputStream out) throws IOException {
        out.writeByte(block);
        out.writeByte(slot);
        out.writeByte(place);
        out.writeByte(row);
        out.writeByte(size);
        // A null text is written as the -1 length and read back as null, so Text in the bundle may
        // be null.
        WriteText(out, text);
    }

    @Override
    void PutFields(Bundle bundle){
        bundle.putInt("Block", block);
        bundle.putInt("Slot", slot);
        bundle.putInt("Place", place);
        bundle.putInt("Row", row);
        bundle.putInt("Size", size);
        bundle.putString("Text", text);
    }
}
