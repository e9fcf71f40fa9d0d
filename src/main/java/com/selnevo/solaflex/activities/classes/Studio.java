/*
 * Holds a studio's name, id and reader group, fixed at construction because every setter is
 * private; the one-argument constructor leaves id null and readergroup at 0.
 */
package com.selnevo.solaflex.activities.classes;

public class Studio {
    private String studioName;
    private String id;
    private int readergroup = 0;

    public Studio(String name) {
        this.setStudioName(name);
    }

    public Studio(String name,String id,int readergroup) {
        this.setStudioName(name);
        this.setId(id);
        this.setReadergroup(readergroup);
    }

    public String getStudioName() {

        return this.studioName;
    }

    public String getId() {

        return this.id;
    }

    public int getReadergroup() {

        return this.readergroup;
    }

    private void setStudioName(String name) {

        this.studioName = name;
    }

    private void setId(String id) {

        this.id = id;
    }

    private void setReadergroup(int readergroup) {

        this.readergroup = readergroup;
    }
}
