/*
 * Holds one LAN search result in plain public fields that are filled once by the constructor and
 * never checked. sDevId, sIpaddr_1, sDevUserName, usChNum and iDevPort match the arguments of
 * Device's LAN constructor, and sCustomFlag is the value that the vendor flags in Constants
 * describe.
 */
package com.taltalia.eyehd.entity;

/**
 * A device found by the LAN search (copy of the SDK's TSearchDev record).
 */
public class OnlineDevice {
    public int dwVendorId;
    public String sDevName;
    public String sDevId;
    public String sDevUserName;
    public boolean bIfSetPwd;
    public boolean bIfEnableDhcp;
    public String sAdapterName_1;
    public String sAdapterMac_1;
    public String sIpaddr_1;
    public String sNetmask_1;
    public String sGateway_1;
    public int usChNum;
    public int iDevPort;
    public String sDevModel;
    /**
     * Vendor flag compared with Constants.CUSTOM_FLAG_LIST and CUSTOM_FLAG_NEUTRAL to decide
     * whether the device is listed.
     */
    public String sCustomFlag;

    /**
     * Arguments follow the declared field order and are stored as given, with no null checks.
     */
    public OnlineDevice(int dwVendorId, String sDevName, String sDevId, String sDevUserName,
                        boolean bIfSetPwd, boolean bIfEnableDhcp, String sAdapterName_1,
                        String sAdapterMac_1, String sIpaddr_1, String sNetmask_1, String sGateway_1,
                        int usChNum, int iDevPort, String sDevModel, String sCustomFlag) {
        this.dwVendorId = dwVendorId;
        this.sDevName = sDevName;
        this.sDevId = sDevId;
        this.sDevUserName = sDevUserName;
        this.bIfSetPwd = bIfSetPwd;
        this.bIfEnableDhcp = bIfEnableDhcp;
        this.sAdapterName_1 = sAdapterName_1;
        this.sAdapterMac_1 = sAdapterMac_1;
        this.sIpaddr_1 = sIpaddr_1;
        this.sNetmask_1 = sNetmask_1;
        this.sGateway_1 = sGateway_1;
        this.usChNum = usChNum;
        this.iDevPort = iDevPort;
        this.sDevModel = sDevModel;
        this.sCustomFlag = sCustomFlag;
    }
}
