package com.meltelin.un.tool.domain;

/**
 * Stand-in for the camera SDK's outgoing request: session id, IOCtrl type and payload (the size
 * is that of the payload and is not kept).
 */
public class IOCtrlMessage {

    private final int sid;
    private final int ioctrlType;
    private final byte[] data;

    public IOCtrlMessage(int sid, int ioctrlType, byte[] data, int dataSize) {
        this.sid = sid;
        this.ioctrlType = ioctrlType;
        this.data = data;
    }

    public int getSid() {
        return sid;
    }

    public int getIOCTRLType() {
        return ioctrlType;
    }

    public byte[] getData() {
        return data;
    }
}
