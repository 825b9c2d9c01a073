/*
 * Serializable banner model stored whole in the cached lists. It holds campaign identity, image
 * and text, launch and link details, and flags for where the item came from. Only campaignId,
 * collectionId, campaignType, imageUrl and campaignTitle decide equals and hashCode. No
 * serialVersionUID is declared, so adding, removing or retyping fields changes the computed one.
 * Lists cached before such a change then fail to load, and CacheManager turns that failure into an
 * empty list.
 */
package com.samsung.android.mfi.repository.domain;

import java.io.Serializable;

/**
 * Banner Item
 */

public class BannerItem implements Serializable {

    private static final String TAG = "BannerItem";

    private String campaignId;
    private String collectionId;
    private String campaignType; //Type of Banner
    private String imageUrl; //url of Image for banner
    private String campaignTitle;
    private String componentName;
    private String key;
    private String value;
    private String text;
    private boolean isServer;// determine if its from server or device
    private boolean isGalaxyDB;// determine if its from Galaxy DB or device
    private boolean isStub;// if it is stub or url
    /**
     * drawableId is an int that stays 0 until it is set, and it has no part in equality.
     */
    private int drawableId;
    /**
     * packagename, parseuri and activityname have the same names as the AndroidAppParameters
     * fields in FeedApiResponse, but their getters are spelled getPckgName, getParseUri and
     * getActivityName.
     */
    private String packagename;
    private String parseuri;
    private String activityname;
    private String myGalaxyServerLink;
    /**
     * webLink, androidWebLink and tizenWebLink match the WebLink field and the AppLinkFeed links
     * of the feed response.
     */
    private String webLink;
    private String androidWebLink;
    private String tizenWebLink;
    private String descText;

    public boolean getIsStub() {
        return isStub;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getPckgName() {
        return packagename;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getAndroidWebLink() {
        return androidWebLink;
    }

    public String getTizenWebLink() {
        return tizenWebLink;
    }

    public String getDescText() {
        return descText;
    }

    public boolean getIsServer() {
        return isServer;
    }

    public boolean getIsGalaxyDB() {
        return isGalaxyDB;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public String getActivityName() {
        return activityname;
    }

    public String getParseUri() {
        return parseuri;
    }

    public String getMyGalaxyServerLink() {
        return myGalaxyServerLink;
    }

    /**
     * key and value are kept as a pair that only their getters and toString read here.
     */
    public void setKey(String key) {

        this.key = key;
    }

    public void setIsStub(boolean isStub) {
        this.isStub = false;
        this.isStub = isStub;
    }

    public void setDrawableId(int drawableId) {

        this.drawableId = drawableId;
    }

    public void setPckgName(String packagename) {

        this.packagename = packagename;
    }

    public void setActivityName(String activityname) {

        this.activityname = activityname;
    }

    public void setParseUri(String parseuri) {

        this.parseuri = parseuri;
    }

    public void setMyGalaxyServerLink(String myGalaxyServerLink) {
        this.myGalaxyServerLink = myGalaxyServerLink;
    }

    public void setValue(String value) {

        this.value = value;
    }

    public void setComponentName(String componentName) {

        this.componentName = componentName;
    }

    public void setCampaignType(String bannerType) {
        this.campaignType = bannerType;
    }

    public void setIsGalaxyDB(boolean isGalaxyDB) {
        this.isGalaxyDB = false;
        this.isGalaxyDB = isGalaxyDB;
    }

    public void setIsServer(boolean isServer) {
        this.isServer = false;
        this.isServer = isServer;
    }

    public void setImageUrl(String url) {

        this.imageUrl = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCampaignTitle(String title) {
        this.campaignTitle = title;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setWebLink(String link) {
        this.webLink = link;
    }

    public void setAndroidWebLink(String link) {
        this.androidWebLink = link;
    }

    public void setTizenWebLink(String link) {
        this.tizenWebLink = link;
    }

    public void setDescText(String link) {
        this.descText = link;
    }

    /**
     * Two items with the same five identity values are equal even when their links, flags, text or
     * drawable differ, so set lookups and duplicate removal treat them as one banner.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannerItem that = (BannerItem) o;

        // Each check works the same way: if this side is null the other side must be null too,
        // otherwise the two values must be equal.
        if (campaignId != null ? !campaignId.equals(that.campaignId) : that.campaignId != null)
            return false;
        if (collectionId != null ? !collectionId.equals(that.collectionId) : that.collectionId != null)
            return false;
        if (campaignType != null ? !campaignType.equals(that.campaignType) : that.campaignType != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        return campaignTitle != null ? campaignTitle.equals(that.campaignTitle) : that.campaignTitle == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields as equals, in the same order, with multiplier 31 and null
        // counted as 0, so equal items always hash alike. For example, with only campaignId "a"
        // set the start value is 97, and four rounds of 31 * result then add only zeros, giving 97
        // * 923521 = 89581537.
        int result = campaignId != null ? campaignId.hashCode() : 0;
        result = 31 * result + (collectionId != null ? collectionId.hashCode() : 0);
        result = 31 * result + (campaignType != null ? campaignType.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (campaignTitle != null ? campaignTitle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the identity fields and a few others; isServer, isStub, drawableId, parseuri,
        // activityname, myGalaxyServerLink, descText and the Android and Tizen links are left out.
        return "BannerItem{" +
                "campaignId='" + campaignId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", campaignType='" + campaignType + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", campaignTitle='" + campaignTitle + '\'' +
                ", componentName='" + componentName + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", text='" + text + '\'' +
                ", isGalaxyDB='" + isGalaxyDB + '\'' +
                ", packagename='" + packagename + '\'' +
                ", webLink='" + webLink + '\'' +
                '}';
    }
}
