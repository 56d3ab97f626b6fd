/*
 * Plain mutable holder for one feed item: each setter stores its argument as given and each getter
 * returns it, with no checks or derived values. The numeric fields stay at zero until set.
 */
package com.ralrarix.khatem.entities;

/**
 * Entity class that holds a khetmeh feed item
 * 
 */
public class Feeds {

    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String date;
    private String name;
    /**
     * Left at zero until setPortionNumber is called; no range is enforced.
     */
    private int portionNumber;
    private int numberOfFinish;
    /**
     * A long, unlike the int id in Target.
     */
    private long id;
    /**
     * Stays false until setLoggedInUserRecordFound(true) is called, because Java gives boolean
     * fields a default of false.
     */
    private boolean loggedInUSerRecordFound;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPortionNumber() {
        return portionNumber;
    }

    public void setPortionNumber(int portionNumber) {
        this.portionNumber = portionNumber;
    }

    public int getNumberOfFinish() {
        return numberOfFinish;
    }

    public void setNumberOfFinish(int numberOfFinish) {
        this.numberOfFinish = numberOfFinish;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isLoggedInUserRecordFound() {
        return loggedInUSerRecordFound;
    }

    public void setLoggedInUserRecordFound(boolean loggedInUSerRecordFound) {
        this.loggedInUSerRecordFound = loggedInUSerRecordFound;
    }
}
