package com.bravozo.btTransport;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * One item of a clock frame: a kind tag byte, which is also its "Type", then its own fields.
 */
public abstract class btObject {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final int type;

    btObject(int type){
        this.type = type;
    }

    public Bundle ToBundle(){
        Bundle bundle = new Bundle();
        bundle.putInt("Type", type);
        PutFields(bundle);
        return bundle;
    }

    void ToStream(DataOutputStream out) throws IOException {
        out.writeByte(type);
        WriteFields(out);
    }

    abstract void PutFields(Bundle bundle);

    abstract void WriteFields(DataOutputStream out) throws IOException;

    /**
     * Returns null at the end of the input or on an unknown tag, whose length can't be known.
     */
    static btObject FromStream(DataInputStream in) throws IOException {
        switch (in.read()){
            case SmartString.TYPE:
                return new SmartString(in);
            case SmartCommand.TYPE:
                return new SmartCommand(in);
            case SmartLine.TYPE:
                return new SmartLine(in);
            case SmartToast.TYPE:
                return new SmartToast(in);
        }
        return null;
    }

    /**
     * A short byte count, -1 for null, then the UTF-8 bytes.
     */
    static void WriteText(DataOutputStream out, String text) throws IOException {
        if (text == null){
            out.writeShort(-1);
            return;
        }
        byte[] bytes = text.getBytes(UTF8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    static String ReadText(DataInputStream in) throws IOException {
        int len = in.readShort();
        if (len < 0){
            return null;
        }
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        return new String(bytes, UTF8);
    }
}
