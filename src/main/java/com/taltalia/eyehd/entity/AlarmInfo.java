package com.taltalia.eyehd.entity;

/**
 * Filter of an alarm-list query: device id ("" for all), time range and alarm type (0 for all).
 */
public class AlarmInfo {
    private String deviceId;
    private String startTime;
    private String endTime;
    private int type;

    public AlarmInfo(String deviceId, String startTime, String endTime, int type) {
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }
}
