/*
 * Holds one device or channel with its connection data and its place in the cloud tree, built by
 * one of three constructors according to how it is reached. The two account constructors split
 * streamAll into previewStream and playbackStream and set linktype. The LAN constructor leaves
 * deviceId and the streams unset. equals and hashCode let lists such as selections and favourites
 * find a device with contains and remove, by id when there is one and by connection fields
 * otherwise.
 */
package com.taltalia.eyehd.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A device or channel of the account (one node of the cloud tree), or the form data of a device
 * being added. Java-serialized into the database, SharedPreferences and Bundles.
 * <p>
 * Two devices are equal when they have the same device id. Devices without an id (not yet added)
 * are equal when name, serial, address, port and channel number match.
 */
public class Device implements Serializable {
    /**
     * Fixed so that devices serialized into the database, preferences or Bundles still read back;
     * changing it makes the stored devices fail to load.
     */
    private static final long serialVersionUID = 1L;

    public String devicename;
    public String username;
    public String pwd;
    public String serial;
    /** IP address or domain of an IP device. */
    public String address;
    public int port;
    public int channels;
    /** previewStream * 2 + playbackStream. */
    public int streamAll;
    /** 0 P2P/cloud id (serial), 1 IP/domain (address and port). */
    public int linktype;
    public int vendor;
    /**
     * Channel number; for devices without an id it is part of identity, so two channels of one
     * device differ only here.
     */
    public int iChNo;
    public int previewStream;

    /**
     * When either side has one, it is the only field that equals and hashCode look at.
     */
    private String deviceId;
    private String parentDevId;
    private String folderName;
    /**
     * setPreviewStream and setPlaybackStream change only their own field; streamAll keeps the
     * value given to the constructor.
     */
    private int playbackStream;
    private boolean stop;
    private PlayNode playnode;
    /**
     * Stays null unless setChild is called; no constructor fills it.
     */
    private ArrayList<Device> child;

    public Device() {
    }

    /** A P2P/cloud device reached by its serial. */
    public Device(boolean stop, String deviceId, String devicename, String serial, int channels,
                  String username, String pwd, int streamAll) {
        this.stop = stop;
        this.deviceId = deviceId;
        this.devicename = devicename;
        this.serial = serial;
        this.channels = channels;
        this.username = username;
        this.pwd = pwd;
        applyStreamAll(streamAll);
        // Marks reach by serial; address and port stay unset.
        this.linktype = 0;
    }

    /** An IP/domain device reached by address and port. */
    public Device(boolean stop, String deviceId, String devicename, String address, int port, int vendor,
                  int channels, String username, String pwd, int streamAll) {
        this.stop = stop;
        this.deviceId = deviceId;
        this.devicename = devicename;
        this.address = address;
        this.port = port;
        this.vendor = vendor;
        this.channels = channels;
        this.username = username;
        this.pwd = pwd;
        applyStreamAll(streamAll);
        this.linktype = 1;
    }

    /** A device found on the LAN: its own id goes into serial, it is reached by IP. */
    public Device(String devId, String ip, String username, int channels, int port) {
        this.serial = devId;
        this.address = ip;
        this.username = username;
        this.channels = channels;
        this.port = port;
        this.linktype = 1;
    }

    /**
     * Splits the packed value, for example 3 gives previewStream 1 and playbackStream 1, and 2
     * gives 1 and 0.
     */
    private void applyStreamAll(int streamAll) {
        this.streamAll = streamAll;
        this.previewStream = streamAll / 2;
        this.playbackStream = streamAll % 2;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getIpAddress() {
        return address;
    }

    public void setIpAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getChannels() {
        return channels;
    }

    public int getStreamAll() {
        return streamAll;
    }

    public void setLinkType(int linktype) {
        this.linktype = linktype;
    }

    public int getPreviewStream() {
        return previewStream;
    }

    public void setPreviewStream(int previewStream) {
        this.previewStream = previewStream;
    }

    public int getPlaybackStream() {
        return playbackStream;
    }

    public void setPlaybackStream(int playbackStream) {
        this.playbackStream = playbackStream;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public PlayNode getPlaynode() {
        return playnode;
    }

    public void setPlaynode(PlayNode playnode) {
        this.playnode = playnode;
    }

    /** Channels of a DVR; null for a device without channels. */
    public ArrayList<Device> getChild() {
        return child;
    }

    public void setChild(ArrayList<Device> child) {
        this.child = child;
    }

    /**
     * Like isDvr and isCamera, this is false while playnode or its node is null, so a device that
     * is not from the cloud tree is none of the three.
     */
    public boolean isDirectory() {
        return playnode != null && playnode.IsDirectory();
    }

    public boolean isDvr() {
        return playnode != null && playnode.IsDvr();
    }

    public boolean isCamera() {
        return playnode != null && playnode.isCamera();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        Device d = (Device) o;
        // A device with an id never equals one without, even when every other field matches,
        // because this branch needs both ids set and equal.
        if (deviceId != null || d.deviceId != null) {
            return deviceId != null && deviceId.equals(d.deviceId);
        }
        // Only reached when both ids are null; these are the same fields hashCode combines below.
        return same(devicename, d.devicename) && same(serial, d.serial) && same(address, d.address)
                && port == d.port && iChNo == d.iChNo;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals in each case, so equal devices always get equal hashes.
        if (deviceId != null) {
            return deviceId.hashCode();
        }
        int h = devicename == null ? 0 : devicename.hashCode();
        h = 31 * h + (serial == null ? 0 : serial.hashCode());
        h = 31 * h + (address == null ? 0 : address.hashCode());
        return 31 * (31 * h + port) + iChNo;
    }

    /**
     * Null-safe string match: two nulls count as equal.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
