package com.selnevo.solaflex.activities.classes;

/**
 * A remote command of a site: its id, its name and a short description shown under the name.
 */
public class CtrlRemoteItem {
    private int ctrlRemoteID;
    private String name;
    private String description;

    /**
     * The id is a plain int and so always has a value. Name and description are kept as given,
     * null included.
     */
    public CtrlRemoteItem(int ctrlRemoteID, String name, String description) {
        this.ctrlRemoteID = ctrlRemoteID;
        this.name = name;
        this.description = description;
    }

    public int getCtrlRemoteID() {

        return this.ctrlRemoteID;
    }

    public String getName() {

        return this.name;
    }

    public String getDescription() {

        return this.description;
    }
}
