package com.meltelin.un.tool.domain;

import java.io.Serializable;

/**
 * Stand-in for the camera SDK's incoming event or reply. Serializable, because the app passes it
 * on in a broadcast.
 */
public class IOCtrlReturnMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int sid;
    private final int ioctrlType;
    private final byte[] data;

    public IOCtrlReturnMsg(int sid, int ioctrlType, byte[] data) {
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
