// Stand-in for the camera maker's SDK: the date-time record it takes for record and picture
// searches.
package com.Player.Source;

import java.io.Serializable;
import java.util.Calendar;

/** A date and time as the device understands it; month is 1-12. */
public class Date_Time implements Serializable {
    private static final long serialVersionUID = 1L;

    public short year;
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
    public byte minsecond;

    /** The local time these fields name, in ms since the epoch. */
    public long toMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }
}
