package com.selnevo.solaflex.activities.classes;

/**
 * A product or wash program that can be chosen as the default event: its description, its price,
 * the user's (discounted) price and the event it stands for.
 */
public class Product {
    private String description;
    private float price;
    private float discountedPrice;
    private String design;
    private int eventID;

    /**
     * Prices are float, so a value like 19.90 is held only approximately. Display code should
     * round it rather than print the raw float.
     */
    public Product(String description, float price, float discountedPrice, String design, int eventId) {
        this.description = description;
        this.price = price;
        this.discountedPrice = discountedPrice;
        this.design = design;
        this.eventID = eventId;
    }

    public String getDescription() {

        return this.description;
    }

    public float getPrice() {

        return this.price;
    }

    public float getDiscountedPrice() {

        return this.discountedPrice;
    }

    public int getEventID() {

        return this.eventID;
    }
}
