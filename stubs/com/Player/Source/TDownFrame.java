// Stand-in for the camera maker's SDK: one block of a file downloaded from a device.
package com.Player.Source;

/** Data of a downloaded file. */
public class TDownFrame {
    public byte[] iData;
}
