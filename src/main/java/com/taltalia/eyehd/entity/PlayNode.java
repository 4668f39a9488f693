package com.taltalia.eyehd.entity;

import com.Player.Source.TFileListNode;

import java.io.Serializable;

/**
 * One node of the account's cloud device tree.
 * node.iNodeType: 0 directory, 1 DVR (device holding channels), 2 camera (channel or single IPC).
 * node.ucDevState: 0 offline, 1 online, 2 online and armed (defence on).
 */
public class PlayNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final int TYPE_DIRECTORY = 0;
    private static final int TYPE_DVR = 1;
    private static final int TYPE_CAMERA = 2;

    public TFileListNode node;
    /** Connection string handed to the SDK for this node. */
    public String connecParams;
    public String umid;

    public PlayNode() {
    }

    public boolean isOnline() {
        return node != null && node.ucDevState != 0;
    }

    public boolean isDefence() {
        return node != null && node.ucDevState == 2;
    }

    public boolean IsDirectory() {
        return node != null && node.iNodeType == TYPE_DIRECTORY;
    }

    public boolean IsDvr() {
        return node != null && node.iNodeType == TYPE_DVR;
    }

    public boolean isCamera() {
        return node != null && node.iNodeType == TYPE_CAMERA;
    }
}
