package com.meltelin.un.tool.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the camera SDK's byte helpers. Every payload of the stand-in camera is little-endian
 * 4-byte ints and fixed-size, NUL-padded UTF-8 strings.
 */
public class Packet {

    public static int byteArrayToInt_Little(byte[] data) {
        return wrap(data).getInt();
    }

    static ByteBuffer wrap(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] intToByteArray_Little(int value) {
        return allocate(4).putInt(value).array();
    }

    /** Reads a fixed-size string field as it is, padding included. */
    static byte[] getString(ByteBuffer buffer, int size) {
        byte[] field = new byte[size];
        buffer.get(field);
        return field;
    }

    /** Writes bytes into a fixed-size field, cut to size and NUL-padded. */
    static void putString(ByteBuffer buffer, byte[] value, int size) {
        byte[] field = new byte[size];
        if (value != null) {
            System.arraycopy(value, 0, field, 0, Math.min(value.length, size));
        }
        buffer.put(field);
    }
}
