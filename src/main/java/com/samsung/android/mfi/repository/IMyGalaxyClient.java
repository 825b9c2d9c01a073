/*
 * Constants for reading banners from a content provider in the external package named by
 * PACKAGE_NAME.
 */
package com.samsung.android.mfi.repository;

/**
 * Contract for My Galaxy App client. Added app depended costants
 */

public interface IMyGalaxyClient {

    String PACKAGE_NAME = "com.mygalaxy";

    public class Banner {
        public static final String AUTHORITY = "com.mygalaxy.banner/widget";
        public static final String AUTHORITY_URI_HERO = "content://com.mygalaxy.banner/widget/hero";
        public static final String AUTHORITY_URI_PROM = "content://com.mygalaxy.banner/widget/promotion";

        public static final String PATH_HERO = "/hero";
        public static final String PATH_PROM = "/promotion";

        /**
         * Field keys for a banner; several of them, such as imageUrl, campaignTitle, campaignType,
         * campaignId and collectionId, have the same spelling as BannerItem fields.
         */
        public static final String IMAGE_URL = "imageUrl";
        public static final String CAMPAIGN_TITLE = "campaignTitle";
        public static final String CAMPAIGN_TYPE = "campaignType";
        public static final String OWNER_NAME = "ownerName";
        public static final String CAMPAIGN_ID = "campaignId";
        public static final String COLLECTION_ID = "collectionId";
        public static final String LINK = "link";
        public static final String IS_DYNAMIC = "isDynamic";
        public static final String CAMPAIGN_EXTRA = "campaignExtra";

        /**
         * Link and launch keys; only PARSEURI has the same spelling as the field in
         * FeedApiResponse's AndroidAppParameters, while PKGNAME and ACTIVITY are shorter.
         */
        public static final String WEBLINK = "weblink";
        public static final String ANDROIDWEBLINK = "androidweblink";
        public static final String PKGNAME = "pkgname";
        public static final String ACTIVITY = "activity";
        public static final String PARSEURI = "parseuri";
    }
    public static final String SCHEMA = "mygalaxy";
    public static final String HOST = "widget";
    public static final String cont = "content://";
}
