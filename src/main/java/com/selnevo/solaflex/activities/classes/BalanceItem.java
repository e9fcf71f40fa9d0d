/*
 * Holds one paragraph of the balance screen as text: a headline and five fixed row slots. The
 * constructor fills them once and each has its own getter. There are no setters, so an item never
 * changes after it is built.
 */
package com.selnevo.solaflex.activities.classes;

/**
 * One paragraph of the balance screen: a headline and up to five rows.
 */
public class BalanceItem {
    private String headline;
    private String row1;
    private String row2;
    private String row3;
    private String row4;
    private String row5;

    /**
     * Takes the rows in order, row1 to row5, and checks none of them, so a null row is passed on
     * unchanged by its getter.
     */
    public BalanceItem(String headline, String row1, String row2, String row3, String row4, String row5) {
        this.headline = headline;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
    }

    public String getHeadline() {

        return this.headline;
    }

    public String getRow1() {

        return this.row1;
    }

    public String getRow2() {

        return this.row2;
    }

    public String getRow3() {

        return this.row3;
    }

    public String getRow4() {

        return this.row4;
    }

    public String getRow5() {

        return this.row5;
    }
}
