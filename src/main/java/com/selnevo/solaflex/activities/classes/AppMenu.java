/*
 * Holds one side menu entry from the start information: its shown name, key name and address. A
 * priority, a disabled flag and an image address are also stored. There are no setters, so an
 * entry never changes once built.
 */
package com.selnevo.solaflex.activities.classes;

/**
 * One item of the side menu that the start information sends.
 */
public class AppMenu {
    private String displayName;
    private String name;
    private String url;
    private int priority;
    private int disabled;
    private String imageURL;

    /**
     * Stores all six values as given, with no checks, so a null string reaches its getter
     * unchanged.
     */
    public AppMenu(String displayName, String name, String url, int priority, int disabled, String imageURL) {
        this.displayName = displayName;
        this.name = name;
        this.url = url;
        this.priority = priority;
        this.disabled = disabled;
        this.imageURL = imageURL;
    }

    public String getDisplayName() {

        return this.displayName;
    }

    public String getName() {

        return this.name;
    }

    public String getUrl() {

        return this.url;
    }
}
