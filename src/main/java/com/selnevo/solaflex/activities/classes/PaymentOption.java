package com.selnevo.solaflex.activities.classes;

/**
 * A way to pay: its name, the page that takes the payment (may be empty) and its logo.
 */
public class PaymentOption {
    private String name;
    /**
     * May be empty. It is kept as given, so code that opens the page must test for that first.
     */
    private String url;
    private String imageUrl;

    public PaymentOption(String name, String url, String imageUrl) {
        this.name = name;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getName() {

        return this.name;
    }

    public String getUrl() {

        return this.url;
    }

    public String getImageUrl() {

        return this.imageUrl;
    }
}
