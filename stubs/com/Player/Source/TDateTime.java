// Stand-in for the camera maker's SDK: the time-range record the file download takes. The
// simulated download ignores it.
package com.Player.Source;

/** A time bound of a file download (unused by the simulated device). */
public class TDateTime {
}
