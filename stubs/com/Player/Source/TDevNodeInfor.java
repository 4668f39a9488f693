// Stand-in for the camera maker's SDK: the connection details of a device node, decoded from the
// node's connection string. That string is a URL query built by the app (SdkApi), e.g.
// "mode=2&vendor=1009&id=EYE0001A&addr=&port=0&user=admin&pwd=1234&ch=0&stream=2" with
// URL-encoded values.
package com.Player.Source;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** Connection details of a device node. */
public class TDevNodeInfor {
    /** 0 IP/domain, 2 P2P by cloud id. */
    public int iConnMode;
    public int dwVendorId;
    /** Cloud id (serial) of a P2P device. */
    public String pDevId;
    /** IP address or domain of an IP device. */
    public String pAddress;
    public int devport;
    public String pDevUser;
    public String pDevPwd;
    /** Channel index, from 0. */
    public int iChNo;
    /** In a connection string: the device's stream setting (preview * 2 + playback). */
    public int streamtype;

    /**
     * @return the details, or null when the string is not a connection string of that mode
     */
    public static TDevNodeInfor changeToTDevNodeInfor(String connParams, int iConnMode) {
        if (connParams == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            for (String pair : connParams.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    return null;
                }
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            TDevNodeInfor info = new TDevNodeInfor();
            info.iConnMode = Integer.parseInt(map.get("mode"));
            if (info.iConnMode != iConnMode) {
                return null;
            }
            info.dwVendorId = Integer.parseInt(map.get("vendor"));
            info.pDevId = map.get("id");
            info.pAddress = map.get("addr");
            info.devport = Integer.parseInt(map.get("port"));
            info.pDevUser = map.get("user");
            info.pDevPwd = map.get("pwd");
            info.iChNo = Integer.parseInt(map.get("ch"));
            info.streamtype = Integer.parseInt(map.get("stream"));
            return info;
        } catch (NumberFormatException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
