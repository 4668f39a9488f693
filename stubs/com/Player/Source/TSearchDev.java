// Stand-in for the camera maker's SDK: one device answering the LAN search (the simulated
// cameras of stubs/cameras.txt that have an address).
package com.Player.Source;

/** A device found by PlayerClient.StartSearchDev. */
public class TSearchDev {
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
    public String sCustomFlag;
}
