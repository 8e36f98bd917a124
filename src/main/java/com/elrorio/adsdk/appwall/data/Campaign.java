package com.elrorio.adsdk.appwall.data;

/**
 * One app offered on the app wall.
 */
public class Campaign {

    /**
     * Every field is null, and payout is 0.0, until its setter runs. The wall reads the title,
     * description, icon, link and package name without checking them.
     */
    private String title;
    private String icon;
    private String link;
    private String packageName;
    private String description;
    private String type;
    private double payout;

    /** Returns the app's title. */
    public String getTitle() {
        return title;
    }

    /** Sets the app's title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Returns the icon URL. */
    public String getIcon() {
        return icon;
    }

    /** Sets the icon URL. */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** Returns the link opened when the campaign is chosen. */
    public String getLink() {
        return link;
    }

    /** Sets the link opened when the campaign is chosen. */
    public void setLink(String link) {
        this.link = link;
    }

    /** Returns the package name of the offered app. */
    public String getPackageName() {
        return packageName;
    }

    /** Sets the package name of the offered app. */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Returns the description shown on the app wall. */
    public String getDescription() {
        return description;
    }

    /** Sets the description shown on the app wall. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the campaign type. */
    public void setType(String type) {
        this.type = type;
    }

    /** Returns the payout; the app wall lists the highest first. */
    public double getPayout() {
        return payout;
    }

    /** Sets the payout. */
    public void setPayout(double payout) {
        this.payout = payout;
    }
}
