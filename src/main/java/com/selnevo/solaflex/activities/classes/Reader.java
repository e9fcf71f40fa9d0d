package com.selnevo.solaflex.activities.classes;

/**
 * A reader: one sunbed room or wash bay, whether it is occupied, and the reader that finishes it
 * (empty when it has none).
 */
public class Reader {
    private String readerID;
    private String name;
    private boolean occupied;
    /**
     * Empty unless the four-argument constructor sets it. That constructor stores whatever it is
     * given, null included.
     */
    private String finishReader = "";

    public Reader(String id, String name, boolean occupied) {
        this.readerID = id;
        this.name = name;
        this.occupied = occupied;
    }

    public Reader(String id, String name, Boolean occupied, String finishReader) {
        // A null Boolean counts as not occupied instead of throwing on unboxing.
        this(id, name, occupied != null && occupied);
        this.finishReader = finishReader;
    }

    public String getReaderID() {

        return this.readerID;
    }

    public String getName() {

        return this.name;
    }

    public boolean getOccupied() {

        return this.occupied;
    }

    public String getFinishReader() {

        return this.finishReader;
    }
}
