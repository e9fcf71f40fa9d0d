/*
 * Pairs a left and a right string that cannot change after construction, because both setters are
 * private; null values are stored as given.
 */
package com.selnevo.solaflex.activities.classes;

public class SelectBayStatusItem {
    private String leftText;
    private String rightText;

    public SelectBayStatusItem(String leftText,String rightText) {
        this.setLeftText(leftText);
        this.setRightText(rightText);

    }

    public String getLeftText() {

        return this.leftText;
    }

    public String getRightText() {

        return this.rightText;
    }

    private void setLeftText(String leftText) {

        this.leftText = leftText;
    }

    private void setRightText(String rightText) {

        this.rightText = rightText;
    }
}
