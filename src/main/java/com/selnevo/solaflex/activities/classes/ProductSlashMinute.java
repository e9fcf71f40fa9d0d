package com.selnevo.solaflex.activities.classes;

/**
 * A row of the product list on the sunbed start screen: a product with the user's price and the full
 * price, or a number of minutes, as getProductList tells.
 */
public class ProductSlashMinute {
    private int eventID;
    private String eventName;
    private String discountedPrice;
    private String fullPrice;
    private int minute;
    private String design;
    /**
     * Tells which of the two kinds this row is: a product with prices, or a number of minutes.
     */
    private boolean productList;

    /**
     * yourPrice is stored as the discounted price. Both prices stay text, so they show exactly as
     * the caller formatted them.
     */
    public ProductSlashMinute(int eventId, String name, String yourPrice, String fullPrice, int minute, String design, boolean productList) {
        this.eventID = eventId;
        this.eventName = name;
        this.discountedPrice = yourPrice;
        this.fullPrice = fullPrice;
        this.minute = minute;
        this.design = design;
        this.productList = productList;
    }

    public String getEventName() {

        return this.eventName;
    }

    public String getDiscountedPrice() {

        return this.discountedPrice;
    }

    public String getFullPrice() {

        return this.fullPrice;
    }

    public int getMinute() {

        return this.minute;
    }

    public String getDesign() {

        return this.design;
    }

    public boolean getProductList() {

        return this.productList;
    }
}
