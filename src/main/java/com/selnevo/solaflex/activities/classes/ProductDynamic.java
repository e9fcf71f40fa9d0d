package com.selnevo.solaflex.activities.classes;

/**
 * A balance product as the server lists it: its event, two lines of text, price and discount.
 */
public class ProductDynamic {
    private String eventID;
    private String big;
    private String small;
    private String price;
    private String discount;

    /**
     * All five values are kept as the server's text. Price and discount are not parsed here, so a
     * bad format only shows where they are used.
     */
    public ProductDynamic(String eventID, String big, String small, String price, String discount) {
        this.eventID = eventID;
        this.big = big;
        this.small = small;
        this.price = price;
        this.discount = discount;
    }

    public String getEventID() {

        return this.eventID;
    }

    public String getBig() {

        return this.big;
    }

    public String getSmall() {

        return this.small;
    }

    public String getPrice() {

        return this.price;
    }

    public String getDiscount() {

        return this.discount;
    }
}
