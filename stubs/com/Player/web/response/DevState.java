// Stand-in for the camera maker's cloud service: the online state of one device.
package com.Player.web.response;

/** Online state of a device: 1 online, 0 offline. */
public class DevState {
    public String dev_id;
    public int state;

    public DevState(String devId, int state) {
        this.dev_id = devId;
        this.state = state;
    }
}
