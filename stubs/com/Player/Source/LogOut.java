// Stand-in for the camera maker's SDK: its log switch. Simulates nothing else.
package com.Player.Source;

/** The SDK's log switch. */
public class LogOut {
    public static volatile boolean isShow;
}
