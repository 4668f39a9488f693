// Stand-in for the camera maker's SDK: the record and picture search of a simulated camera of the
// camera table (CameraTable). The camera records every hour of every channel as one file
// (hh:00:00 to hh:59:59, the current hour up to now); hours 0, 6, 12, 18 hold alarm recordings,
// hours 3, 9, 15, 21 manual ones, the others general ones. It keeps one picture per hour
// (hh:00:00). Nothing lies in the future. No network is used.
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Searches the files of the device of a connection string. */
public class PlayerSearchCore {
    public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0;
    public static final int NPC_D_MON_REC_FILE_TYPE_GENERAL = 1;
    public static final int NPC_D_MON_REC_FILE_TYPE_MALUAL = 2;
    public static final int NPC_D_MON_REC_FILE_TYPE_ALARM = 3;

    private static final long HOUR = 3600000L;

    private final TDevNodeInfor info;
    private int lastError;

    public PlayerSearchCore(String connParams) {
        info = CameraTable.parse(connParams);
    }

    /**
     * Recordings of the channel overlapping [start, end] of a type (NPC_D_MON_REC_FILE_TYPE_*),
     * oldest first. The stream (0 main, else sub) sets the file sizes.
     *
     * @return the files, or null when the device cannot be opened (see GetLastError)
     */
    public List<TVideoFile> SearchRecFile(Date_Time start, Date_Time end, int type, int stream) {
        if (!open()) {
            return null;
        }
        int bytesPerSecond = stream == 0 ? 256000 : 64000;
        long now = System.currentTimeMillis();
        long to = Math.min(end.toMillis(), now);
        List<TVideoFile> list = new ArrayList<TVideoFile>();
        for (long slot = hourOf(start.toMillis()); slot <= to; slot += HOUR) {
            long slotEnd = Math.min(slot + HOUR - 1000, now);
            if (slotEnd < start.toMillis() || slotEnd <= slot) {
                continue;
            }
            if (type != NPC_D_MON_REC_FILE_TYPE_ALL && type != typeOf(slot)) {
                continue;
            }
            TVideoFile f = file(slot, slotEnd);
            f.nFileSize = (int) ((slotEnd - slot) / 1000 * bytesPerSecond);
            list.add(f);
        }
        return list;
    }

    /**
     * Pictures of the channel taken in [start, end], oldest first.
     *
     * @return the pictures, or null when the device cannot be opened (see GetLastError)
     */
    public List<TVideoFile> SearchPicFile(Date_Time start, Date_Time end) {
        if (!open()) {
            return null;
        }
        long to = Math.min(end.toMillis(), System.currentTimeMillis());
        List<TVideoFile> list = new ArrayList<TVideoFile>();
        long t = hourOf(start.toMillis());
        if (t < start.toMillis()) {
            t += HOUR;
        }
        for (; t <= to; t += HOUR) {
            TVideoFile f = file(t, t);
            f.nFileSize = FrameMaker.WIDTH * FrameMaker.HEIGHT / 4;
            list.add(f);
        }
        return list;
    }

    /** @return -6150 no such device, -101 wrong user, -102 wrong password, 0 none */
    public int GetLastError() {
        return lastError;
    }

    private boolean open() {
        lastError = CameraTable.open(info);
        if (lastError == 0 && info.iChNo >= CameraTable.find(info).channels) {
            lastError = -6150;
        }
        return lastError == 0;
    }

    private static long hourOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int typeOf(long slot) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(slot);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return hour % 6 == 0 ? NPC_D_MON_REC_FILE_TYPE_ALARM
                : hour % 6 == 3 ? NPC_D_MON_REC_FILE_TYPE_MALUAL : NPC_D_MON_REC_FILE_TYPE_GENERAL;
    }

    /** A file named "<camera key>_CH<nn>_<yyyyMMddHHmmss of its start>". */
    private TVideoFile file(long from, long to) {
        TVideoFile f = new TVideoFile();
        f.FileName = CameraTable.find(info).key + String.format(Locale.US, "_CH%02d_", info.iChNo + 1)
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(from));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        f.syear = c.get(Calendar.YEAR);
        f.smonth = c.get(Calendar.MONTH) + 1;
        f.sday = c.get(Calendar.DAY_OF_MONTH);
        f.shour = c.get(Calendar.HOUR_OF_DAY);
        f.sminute = c.get(Calendar.MINUTE);
        f.ssecond = c.get(Calendar.SECOND);
        c.setTimeInMillis(to);
        f.eyear = c.get(Calendar.YEAR);
        f.emonth = c.get(Calendar.MONTH) + 1;
        f.eday = c.get(Calendar.DAY_OF_MONTH);
        f.ehour = c.get(Calendar.HOUR_OF_DAY);
        f.eminute = c.get(Calendar.MINUTE);
        f.esecond = c.get(Calendar.SECOND);
        return f;
    }
}
