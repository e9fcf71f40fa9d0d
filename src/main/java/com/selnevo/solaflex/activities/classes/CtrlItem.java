package com.selnevo.solaflex.activities.classes;

/**
 * A site controller that remote commands are sent to: its number and its IP address.
 */
public class CtrlItem {
    private String ctrlNr;
    private String ip;

    /**
     * Both values are kept as text. The controller number is not parsed or checked here.
     */
    public CtrlItem(String ctrlNr, String ip) {
        this.ctrlNr = ctrlNr;
        this.ip = ip;
    }

    public String getIp() {

        return this.ip;
    }

    public String getCtrlNr() {

        return this.ctrlNr;
    }
}
