package com.taltalia.eyehd.entity;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A picture search on a device: its time range and the picture files found.
 */
public class Picture {
    private String deviceid;
    private Date starttime;
    private Date endtime;
    private List<TVideoFile> data = new ArrayList<TVideoFile>();

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    /** Start time for the SDK (month 1-12), or null when unset. */
    public Date_Time getStarttime() {
        return toDateTime(starttime);
    }

    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }

    /** End time for the SDK (month 1-12), or null when unset. */
    public Date_Time getEndtime() {
        return toDateTime(endtime);
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public List<TVideoFile> getData() {
        return data;
    }

    public void setData(List<TVideoFile> data) {
        this.data = data;
    }

    private static Date_Time toDateTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Date_Time s = new Date_Time();
        s.year = (short) cal.get(Calendar.YEAR);
        s.month = (short) (cal.get(Calendar.MONTH) + 1);
        s.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        s.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        s.minute = (byte) cal.get(Calendar.MINUTE);
        s.second = (byte) cal.get(Calendar.SECOND);
        return s;
    }
}
