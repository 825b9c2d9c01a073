/*
 * Caches two banner lists as Java-serialized objects in app-private files through InternalStorage,
 * one file per key. Readers return the last saved list, or a fresh empty list when the file is
 * missing or cannot be deserialized, because the IOException or ClassNotFoundException is only
 * printed. Writers delete any existing file before writing the new list and also only print an
 * IOException, so a failed save does not reach the caller.
 */
package com.samsung.android.mfi.repository;

import android.content.Context;

import com.samsung.android.mfi.repository.domain.BannerItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    /**
     * Each key is also the file name in the app's files directory, so renaming a key leaves
     * existing caches unread.
     */
    private final static String KEY_BANNERS = "banners",
            KEY_SERVER_BANNERS = "server_banners";

    public static List<BannerItem> getBanners(Context context) {
        List<BannerItem> bannerList = new ArrayList<>();
        try {
            // The cast is unchecked, and a stored null comes back as null rather than as the empty
            // default.
            bannerList = (List<BannerItem>) InternalStorage.readObject(context, KEY_BANNERS);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bannerList;
    }

    public static List<BannerItem> getServerBanners(Context context) {
        List<BannerItem> bannerList = new ArrayList<>();
        try {
            bannerList = (List<BannerItem>) InternalStorage.readObject(context, KEY_SERVER_BANNERS);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bannerList;
    }

    public static void saveBanners(Context context, List<BannerItem> bannerList) {
        try {
            if (InternalStorage.isObjectPresent(context, KEY_BANNERS)) {
                InternalStorage.deleteObject(context, KEY_BANNERS);
            }
            InternalStorage.writeObject(context, KEY_BANNERS, bannerList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveServerBanners(Context context, List<BannerItem> bannerList) {
        try {
            if (InternalStorage.isObjectPresent(context, KEY_SERVER_BANNERS)) {
                InternalStorage.deleteObject(context, KEY_SERVER_BANNERS);
            }
            InternalStorage.writeObject(context, KEY_SERVER_BANNERS, bannerList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
