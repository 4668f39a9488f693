// Stand-in for the camera maker's SDK: one node of an account's device tree on the simulated
// cloud (see com.Player.web.websocket.ClientCore).
package com.Player.Source;

import java.io.Serializable;

/** A node of the cloud device tree. */
public class TFileListNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int KIND_DEVICE = 1;
    public static final int KIND_CHANNEL = 2;

    public int dwNodeId;
    /** 0 for a top-level node. */
    public int dwParentNodeId;
    /** 0 IP/domain direct, 2 P2P by cloud id (serial). */
    public int iConnMode;
    /** 0 directory, 1 DVR (device holding channels), 2 camera (channel). */
    public int iNodeType;
    public int usVendorId;
    /** KIND_DEVICE or KIND_CHANNEL. */
    public int ucNodeKind;
    /** Kind of id in dwNodeId: always 0 (a cloud node id). */
    public int id_type;
    /** 0 offline, 1 online. */
    public int ucDevState;
}
