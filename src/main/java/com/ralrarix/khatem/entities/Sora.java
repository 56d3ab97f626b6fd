/*
 * Holds a sura's id, name and first page; getSuraNameFromPage compares pages against pageNumber to
 * pick the sura a page belongs to.
 */
package com.ralrarix.khatem.entities;

import java.io.Serializable;

/**
 * Entity class that holds a sura and the page it starts on. Serializable so it can travel in an Intent extra.
 */
public class Sora implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private int pageNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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
}
