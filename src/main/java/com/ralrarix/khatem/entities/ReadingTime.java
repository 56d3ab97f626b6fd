/*
 * Holds one reminder time as text together with its database id.
 */
package com.ralrarix.khatem.entities;

/**
 * Entity class that holds a reminding time, kept as "hh:mm AM" text.
 */
public class ReadingTime {

    /**
     * setManualAlarm casts this id to int and uses it as the alarm's request code, so each stored
     * time gets its own alarm.
     */
    private long id;
    private String timeValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }
}
