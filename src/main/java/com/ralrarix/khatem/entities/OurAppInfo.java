/*
 * Carries one app entry of the server's list as plain fields set one by one through setters. There
 * is no constructor taking values, so any field left unset stays null, or 0 for ourApp.
 */
package com.ralrarix.khatem.entities;

/**
 * Entity class that holds an app of the list the server gives.
 */
public class OurAppInfo {

    private String name;
    /**
     * The link fields are kept as plain strings and are not parsed or checked here.
     */
    private String iconLink;
    private String mainImageLink;
    private String appLink;
    private String description;
    private int ourApp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getMainImageLink() {
        return mainImageLink;
    }

    public void setMainImageLink(String mainImageLink) {
        this.mainImageLink = mainImageLink;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOurApp(int ourApp) {
        this.ourApp = ourApp;
    }
}
