/*
 * Serializable value object for a reading target: an id, a count of months, a count of pages and a
 * tag, filled either through the four-argument constructor or through the setters.
 */
package com.ralrarix.khatem.entities;

import java.io.Serializable;

public class Target implements Serializable {

    /**
     * A fixed serial version, so Java serialization does not reject stored instances just because
     * the class was recompiled.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int numberOfMonths;
    private int numberOfPages;
    private String tag;

    /**
     * The no-argument constructor leaves the ints at zero and tag null.
     */
    public Target() {
    }

    public Target(int id, int numberOfMonths, int numberOfPages, String tag){
        this.id = id;
        this.numberOfMonths = numberOfMonths;
        this.numberOfPages = numberOfPages;
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumberOfMonths() {
        return numberOfMonths;
    }

    public void setNumberOfMonths(int numberOfMonths) {
        this.numberOfMonths = numberOfMonths;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
