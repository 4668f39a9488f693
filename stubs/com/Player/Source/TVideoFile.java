// Stand-in for the camera maker's SDK: one recording (or stored picture) found on a simulated
// device by a record search.
package com.Player.Source;

import java.io.Serializable;

/**
 * A file on the device. The start and end times are local times; months are 1-12. A picture has
 * its time as both start and end.
 */
public class TVideoFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String FileName;
    /** Size in bytes. */
    public int nFileSize;

    public int syear, smonth, sday, shour, sminute, ssecond;
    public int eyear, emonth, eday, ehour, eminute, esecond;
}
