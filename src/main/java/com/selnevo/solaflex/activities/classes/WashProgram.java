/*
 * Holds one wash program's name, price, discount, design, event id, wash options, subscription,
 * display flags and description. All of them are set once by the single constructor, because every
 * setter is private. The class never combines price with discount or acts on the showPrice and
 * showDiscount flags; it only stores and returns them.
 */
package com.selnevo.solaflex.activities.classes;

public class WashProgram {
    private String name;
    /**
     * Price and discount are floats, so decimal amounts such as 0.1 are kept only approximately.
     */
    private float price;
    private float discount;
    private String design;
    private int eventID;
    private int washOptions;
    private String subscription;
    private boolean isAbm;
    private boolean showDiscount;
    private boolean showPrice;
    private String description;

    /**
     * The eleven arguments are assigned in the order given, with no checks, and null strings are
     * stored as they are. The booleans isAbm, showDiscount and showPrice sit next to each other,
     * so a call must pass them in exactly this order.
     */
    public WashProgram(String name,float price,float discount,String design,int eventID,int washOptions,String subscription,boolean isAbm,boolean showDiscount,boolean showPrice,String description) {
        this.setName(name);
        this.setPrice(price);
        this.setDiscount(discount);
        this.setDesign(design);
        this.setEventID(eventID);
        this.setWashOptions(washOptions);
        this.setSubscription(subscription);

        this.setIsAbm(isAbm);

        this.setShowDiscount(showDiscount);
        this.setShowPrice(showPrice);

        this.setDescription(description);


    }

    public String getName() {

        return this.name;
    }

    public float getPrice() {

        return this.price;
    }

    public float getDiscount() {

        return this.discount;
    }

    public String getDesign() {

        return this.design;
    }

    public int getEventID() {

        return this.eventID;
    }

    public int getWashOptions() {

        return this.washOptions;
    }

    public String getSubscription() {

        return this.subscription;
    }

    public boolean getIsAbm() {

        return this.isAbm;
    }

    public boolean getShowDiscount() {

        return this.showDiscount;
    }

    public boolean getShowPrice() {

        return this.showPrice;
    }

    public String getDescription() {

        return this.description;
    }

    private void setName(String name) {

        this.name = name;
    }

    private void setPrice(float price) {

        this.price = price;
    }

    private void setDiscount(float discount) {

        this.discount = discount;
    }

    private void setDesign(String design) {

        this.design = design;
    }

    private void setEventID(int eventID) {

        this.eventID = eventID;
    }

    private void setWashOptions(int washOptions) {

        this.washOptions = washOptions;
    }

    private void setSubscription(String subscription) {

        this.subscription = subscription;
    }

    private void setIsAbm(boolean isAbm) {

        this.isAbm = isAbm;
    }

    private void setShowDiscount(boolean showDiscount) {

        this.showDiscount = showDiscount;
    }

    private void setShowPrice(boolean showPrice) {

        this.showPrice = showPrice;
    }

    private void setDescription(String description) {

        this.description = description;
    }
}
