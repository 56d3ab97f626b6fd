/*
 * Holds one member's name, assigned page number and read status, filled and read through plain
 * getters and setters; a new instance starts with a null name and zeros.
 */
package com.ralrarix.khatem.entities;

/**
 * Entity class that holds a member of a group reading: name, assigned page and status (1 once read).
 */
public class MemberData {

    private String name;
    private int pageNumber;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
