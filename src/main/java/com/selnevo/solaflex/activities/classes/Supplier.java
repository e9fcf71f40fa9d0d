/*
 * Holds one supplier's id, name, branding, support and information links, room count and balance
 * connection flag. Values are fixed at construction because every setter is private. Getters
 * return the stored values unchanged, with no checks.
 */
package com.selnevo.solaflex.activities.classes;

public class Supplier {
    private int SupplierID;
    private String Name;
    private String Logotype;
    private String SupportEmail;
    private String AppDesign;
    private String AbmUrl;
    private String BannerText;
    private String InformationUrl;
    private String Image;
    private int AvailableRooms;
    private String AgUrl;
    private boolean BalanceConnection;

    /**
     * Only id and name are set; the other string getters then return null, getAvailableRooms
     * returns 0 and getBalanceConnection returns false.
     */
    public Supplier(int id,String name) {
        this.setSupplierID(id);
        this.setSupplierName(name);
    }

    /**
     * This is the two-argument form plus the balance connection flag; the other string fields stay
     * null and the room count stays 0.
     */
    public Supplier(int id,String name,boolean balanceConnection) {
        this.setSupplierID(id);
        this.setSupplierName(name);
        this.setBalanceConnection(balanceConnection);
    }

    /**
     * Sets every field except BalanceConnection, which stays false for suppliers built this way.
     * The nine string arguments are stored in the listed order without checks, so strings passed
     * in the wrong order would not be caught.
     */
    public Supplier(int id,String name,String logotype,String supportEmail,String appDesign,String abmUrl,String bannerText,String informationUrl,String image,int availableRooms,String agUrl) {
        this.setSupplierID(id);
        this.setSupplierName(name);
        this.setLogotype(logotype);
        this.setSupportEmail(supportEmail);
        this.setAppDesign(appDesign);
        this.setAbmUrl(abmUrl);
        this.setBannerText(bannerText);
        this.setInformationUrl(informationUrl);
        this.setImage(image);
        this.setAvailableRooms(availableRooms);
        this.setAgUrl(agUrl);

    }

    public int getSupplierID() {

        return this.SupplierID;
    }

    public String getName() {

        return this.Name;
    }

    public String getLogotype() {

        return this.Logotype;
    }

    public String getSupportEmail() {

        return this.SupportEmail;
    }

    public String getAppDesign() {

        return this.AppDesign;
    }

    public String getAbmUrl() {

        return this.AbmUrl;
    }

    public String getBannerText() {

        return this.BannerText;
    }

    public String getInformationUrl() {

        return this.InformationUrl;
    }

    public String getImage() {

        return this.Image;
    }

    public int getAvailableRooms() {

        return this.AvailableRooms;
    }

    public String getAgUrl() {

        return this.AgUrl;
    }

    public boolean getBalanceConnection() {

        return this.BalanceConnection;
    }

    private void setSupplierID(int id) {

        this.SupplierID = id;
    }

    private void setSupplierName(String name) {

        this.Name = name;
    }

    private void setLogotype(String logotype) {

        this.Logotype = logotype;
    }

    private void setSupportEmail(String email) {

        this.SupportEmail = email;
    }

    private void setAppDesign(String appDesign) {

        this.AppDesign = appDesign;
    }

    private void setAbmUrl(String abmUrl) {

        this.AbmUrl = abmUrl;
    }

    private void setBannerText(String bannerText) {

        this.BannerText = bannerText;
    }

    private void setInformationUrl(String informationUrl) {

        this.InformationUrl = informationUrl;
    }

    private void setImage(String image) {

        this.Image = image;
    }

    private void setAvailableRooms(int availableRooms) {

        this.AvailableRooms = availableRooms;
    }

    private void setAgUrl(String agUrl) {

        this.AgUrl = agUrl;
    }

    private void setBalanceConnection(boolean balanceConnection) {

        this.BalanceConnection = balanceConnection;
    }
}
