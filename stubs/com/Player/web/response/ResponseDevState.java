// Stand-in for the camera maker's cloud service: its reply to a device-state query.
package com.Player.web.response;

import java.util.List;

/** States of the asked devices. */
public class ResponseDevState {
    public Header h;
    public Body b;

    public static class Body {
        public List<DevState> devs;
    }
}
