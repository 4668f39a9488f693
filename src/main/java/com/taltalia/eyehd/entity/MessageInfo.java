/*
 * Carries one alarm message as a serializable bean, so it can go into a Bundle or sit in
 * Constants.messageInPlayback until the playback screen opens it. The alarm_* and dev_* fields
 * hold the message as received; YM, time and section are derived from it to place the message in a
 * date-grouped list.
 */
package com.taltalia.eyehd.entity;

import java.io.Serializable;

/**
 * One alarm message from the cloud. YM (yyyy-MM-dd), section and time (HH:mm:ss) are filled by
 * AlarmHelper for the date-grouped list.
 */
public class MessageInfo implements Serializable {
    /**
     * Fixed so that a message put into a Bundle or stored reads back after the class gains fields.
     */
    private static final long serialVersionUID = 1L;

    /** Date of the alarm, yyyy-MM-dd; header text of its list section. */
    public String YM;

    /**
     * Identifies the message itself, apart from the device it came from.
     */
    private String alarm_id;
    private String dev_id;
    private String dev_name;
    private String dev_parent_name;
    private int alarm_event;
    /** yyyy-MM-dd HH:mm:ss */
    private String alarm_time;
    /**
     * Time-of-day part of alarm_time, shown as the row text inside its date section.
     */
    private String time;
    /**
     * Number of the date section the message falls in; messages with the same YM belong in the
     * same section.
     */
    private int section;

    public String getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(String alarm_id) {
        this.alarm_id = alarm_id;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getDev_parent_name() {
        return dev_parent_name;
    }

    public void setDev_parent_name(String dev_parent_name) {
        this.dev_parent_name = dev_parent_name;
    }

    public int getAlarm_event() {
        return alarm_event;
    }

    public void setAlarm_event(int alarm_event) {
        this.alarm_event = alarm_event;
    }

    public String getAlarm_time() {
        return alarm_time;
    }

    public void setAlarm_time(String alarm_time) {
        this.alarm_time = alarm_time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
