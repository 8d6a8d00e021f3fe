/*
 * Carries a pop-up message and its length code in a clock frame. The text comes first in
 * btObject's length-prefixed UTF-8 form, then the length as one byte.
 */
package com.bravozo.btTransport;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message for the clock to pop up, with a Toast length (LENGTH_SHORT or LENGTH_LONG).
 */
public class SmartToast extends btObject {
    static final int TYPE = 4;
    private final String text;
    private final int length;

    public SmartToast(String text, int length){
        super(TYPE);
        this.text = text;
        this.length = length;
    }

    SmartToast(DataInputStream in) throws IOException {
        // The text is read before the length byte, matching WriteFields, and the length comes back
        // signed.
        this(ReadText(in), in.readByte());
    }

    @Override
    void WriteFields(DataOutputStream out) throws IOException {
        WriteText(out, text);
        out.writeByte(length);
    }

    @Override
    void PutFields(Bundle bundle){
        bundle.putString("Text", text);
        bundle.putInt("Length", length);
    }
}
