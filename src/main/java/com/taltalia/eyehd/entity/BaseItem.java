package com.taltalia.eyehd.entity;

import java.io.Serializable;

/**
 * An item listed by date; time is a sortable date string (newest first with YMComparator).
 */
public class BaseItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
