/*
 * Supplies the banner list for a home-screen widget from three sources: fixed fallback banners
 * built from app resources, rows from a banner content provider, and a remote campaign feed
 * fetched with Retrofit. Remote results are cached through CacheManager, and their images go to a
 * private SamsungWidget directory through Picasso. A cache younger than 24 hours is reused instead
 * of calling the network. Results reach the UI asynchronously through BannerContract.View
 * callbacks posted on a Handler, followed by BannerPresenter.updateAppWidget. Per-feature text and
 * value pairs are kept as Gson JSON in shared preferences; setDeviceFeatures and
 * updateDummyBannerData write them, and getDummyBanners reads them.
 */
package com.samsung.android.mfi.repository;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.repository.domain.FeedApiResponse;
import com.samsung.android.mfi.ui.core.BannerContract;
import com.samsung.android.mfi.ui.core.BannerPresenter;
import com.samsung.android.mfi.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannerManager {
    /**
     * 86,400,000 ms. It is compared against the absolute gap between the banner directory's
     * last-modified time and now, so a timestamp in the future also counts as fresh if it is
     * within a day.
     */
    private static final long mTwentyFourHours = 24 * 60 * 60 * 1000;
    // Picasso holds a Target weakly: keep each one until its load ends.
    private static final Set<Target> mPendingTargets = new HashSet<Target>();
    /**
     * Intent extra and meta-data names shared with feature apps. FEATURE_ACTION is the intent
     * action that setDeviceFeatures resolves, META_DATA_KEY names a feature both in activity
     * meta-data and in update intents, and the two EXTRA_ names carry its new value and text.
     */
    public static final String EXTRA_FEATURE_TEXT = "com.samsung.android.yuva_feature.extra_text";
    public static final String EXTRA_FEATURE_VALUE = "com.samsung.android.yuva_feature.extra_value";
    public static final String META_DATA_INTRO = "com.samsung.android.yuva_feature.introduction";
    public static final String META_DATA_KEY = "com.samsung.android.yuva_feature.key";
    /**
     * Preference file holding one JSON-encoded FeatureData per feature key, written by
     * saveFeatureData.
     */
    public static final String MFI_PREFERECES = "mfi_prefereces";
    /**
     * Separate preference file mapping a package name to its feature key, written by
     * savePackageKeyMapping.
     */
    public static final String MFI_PACKAGE_KEY_PREF = "mfi_package_key_pref";
    public final static String FEATURE_ACTION = "com.samsung.android.yuva_feature";
    private Context mContext;
    /**
     * Rebuilt on every getBannerData call, then filled by getHeroData with one item per
     * content-provider row.
     */
    private List<BannerItem> mCampaignBeanList;
    private List<BannerItem> mBanners;

    /**
     * Only instance methods use mContext; every other entry point is static and takes its own
     * Context.
     */
    public BannerManager(Context context) {
        mContext = context;
    }

    /**
     * Builds the fallback banners from bundled resources. The layout has two entries (the two app
     * banners) when generic LSS support is on and the global key_lss_enabled setting is 1, and
     * three entries (lock-screen entry first) otherwise. Entries whose component fails a device
     * check are dropped, so the result can be shorter than the layout.
     */
    public static List<BannerItem> getDummyBanners(final Context context) {
        int lssEnabled = Settings.Global.getInt(context.getContentResolver(), "key_lss_enabled", 0);
        int bannerSize;
        Log.d("MFIAppWidget", "BannerManager - LSS Enabled ");
        if ((Utils.SUPPORT_GENERIC_LSS && lssEnabled == 1)) {
            Log.d("MFIAppWidget", "BannerManager - CSC Feature is GENERIC_LSS ");
            bannerSize = 2;
        } else {
            Log.d("MFIAppWidget", "BannerManager - CSC Feature not GENERIC_LSS ");
            bannerSize = 3;
        }

        // These parallel arrays are indexed together by count below; each layout branch replaces
        // them with literals of the same length, so an index always refers to the same banner in
        // every array.
        int[] dummyBannerResIds = new int[bannerSize];
        int[] dummyBannerFeatureIconResIds = new int[bannerSize];
        int[] dummyBannerTitleResIds = new int[bannerSize];
        boolean[] dummyBannerIsStubs = new boolean[bannerSize];
        if (bannerSize == 3) {
            dummyBannerResIds = new int[]{
                    R.drawable.banner_lockscreen_story,
                    R.drawable.banner_my_galaxy,
                    R.drawable.banner_samsung_member,
            };
            dummyBannerFeatureIconResIds = new int[]{
                    R.drawable.banner_feature_icon_lockscreen_story,
                    R.drawable.banner_feature_icon_my_galaxy,
                    R.drawable.banner_feature_icon_samsung_member,
            };
            dummyBannerTitleResIds = new int[]{
                    R.string.app_name_mygalaxystories,
                    R.string.app_name_mygalaxy,
                    R.string.app_name_samsung_member
            };
            // Per-banner stub flag, copied to BannerItem.setIsStub; in the three-banner layout
            // only the lock-screen entry is false.
            dummyBannerIsStubs = new boolean[]{
                    false,
                    true,
                    true
            };
        } else if (bannerSize == 2) {
            dummyBannerResIds = new int[]{
                    R.drawable.banner_my_galaxy,
                    R.drawable.banner_samsung_member,
            };
            dummyBannerFeatureIconResIds = new int[]{
                    R.drawable.banner_feature_icon_my_galaxy,
                    R.drawable.banner_feature_icon_samsung_member,
            };
            dummyBannerTitleResIds = new int[]{
                    R.string.app_name_mygalaxy,
                    R.string.app_name_samsung_member
            };
            dummyBannerIsStubs = new boolean[]{
                    true,
                    true
            };
        }
        // Chooses the lock-screen activity and package by platform checks. When isPOS holds but
        // neither MGS nor DLS/global LSS is supported, both stay empty strings.
        String key = "";
        String packageName = "";
        if (Utils.isPOS()) {
            if (Utils.SUPPORT_MGS_LSS) {
                key = "com.samsung.android.keyguardmgsupdator/com.samsung.android.keyguardmgsupdator.ui.MGSFlashActivity";
                packageName = "com.samsung.android.keyguardmgsupdator";
            } else if (Utils.SUPPORT_DLS_LSS || Utils.SUPPORT_GLOBAL_LSS) {
                key = "com.samsung.android.dynamiclock/com.samsung.android.dynamiclock.presentation.settings.FlashActivity";
                packageName = "com.samsung.android.dynamiclock";
            }
        } else if (Utils.isNOS()) {
            key = "com.samsung.android.keyguardmgsupdator/com.samsung.android.keyguardmgsupdator.ui.KeyguardMGSPreviewActivity";
            packageName = "com.samsung.android.keyguardmgsupdator";
        } else {
            key = "com.samsung.android.keyguardmgsupdator/com.samsung.android.keyguardmgsupdator.ui.MGSFlashActivity";
            packageName = "com.samsung.android.keyguardmgsupdator";
        }
        String[] dummyBannerComponents = new String[bannerSize];
        String[] dummyBannerPkgName = new String[bannerSize];
        int[] dummyBannerDescResIds = new int[bannerSize];

        // The two-banner layout omits the lock-screen component, so key and packageName are only
        // used in the three-banner branch.
        if (bannerSize == 2) {
            dummyBannerComponents = new String[]{
                    "com.mygalaxy/com.mygalaxy.SplashScreenActivity",
                    "com.samsung.android.voc/.LauncherActivity"};
            dummyBannerPkgName = new String[]{"com.mygalaxy",
                    "com.samsung.android.voc"};

            dummyBannerDescResIds = new int[]{
                    R.string.app_description_mygalaxy,
                    R.string.app_description_samsungmembers
            };

        } else {
            dummyBannerComponents = new String[]{
                    key,
                    "com.mygalaxy/com.mygalaxy.SplashScreenActivity",
                    "com.samsung.android.voc/.LauncherActivity"};
            dummyBannerPkgName = new String[]{packageName,
                    "com.mygalaxy",
                    "com.samsung.android.voc"};

            dummyBannerDescResIds = new int[]{
                    R.string.app_description_lss,
                    R.string.app_description_mygalaxy,
                    R.string.app_description_samsungmembers
            };
        }
        List<BannerItem> dummyBannerList = new ArrayList<BannerItem>();
        int count = 0;
        SharedPreferences mPreference = context.getSharedPreferences(MFI_PREFERECES, Context.MODE_PRIVATE);
        // count advances on every path, including each skip, so the parallel arrays stay aligned
        // with bannerResId. For example, if the lock-screen entry at index 0 is skipped, the next
        // pass still reads index 1 for its component, package and titles.
        for (int bannerResId : dummyBannerResIds) {
            if (dummyBannerComponents[count] == "com.samsung.android.smartglow/com.samsung.android.smartglow.ui.activity.SmartGlowActivity" && (!Utils.isPackageInstalled(context, "com.samsung.android.smartglow") || Utils.isPkgHidden(context, "com.samsung.android.smartglow") || Utils.IsApkZipped(context, "com.samsung.android.smartglow"))) {
                count++;
                continue;
            }
            if ((dummyBannerComponents[count] == "com.samsung.android.uds") && ((!Utils.isSubFeature("UDS", "CscFeature_SmartManager_ConfigSubFeatures")) || Utils.isPkgHidden(context, "com.samsung.android.uds") || (Utils.IsApkZipped(context, "com.samsung.android.uds")))) {
                count++;
                continue;
            }
            if ((dummyBannerComponents[count] == "com.samsung.android.app.bikemode") && ((!Utils.isSubFeature("bikemode", "CscFeature_Common_ConfigBikeMode")) || Utils.isPkgHidden(context, "com.samsung.android.app.bikemode") || (Utils.IsApkZipped(context, "com.samsung.android.app.bikemode")))) {
                count++;
                continue;
            }
            if ((dummyBannerComponents[count] == "com.samsung.android.app.sprotect") && ((!(Utils.isSubFeature("sprotect", "CscFeature_Common_ConfigYuva")) || Utils.isPkgHidden(context, "com.samsung.android.app.sprotect") || (Utils.IsApkZipped(context, "com.samsung.android.app.sprotect"))))) {
                count++;
                continue;
            }
            if ((dummyBannerComponents[count] == "com.samsung.android.app.powerplanning") && ((!(Utils.isSubFeature("powerplanning", "CscFeature_Common_ConfigYuva")) || Utils.isPkgHidden(context, "com.samsung.android.app.powerplanning") || (Utils.IsApkZipped(context, "com.samsung.android.app.powerplanning"))))) {
                count++;
                continue;
            }

            if(dummyBannerComponents[count] == "com.samsung.swalk"&&
				(Utils.isPkgHidden(context, "com.samsung.swalk")
			||Utils.IsApkZipped(context, "com.samsung.swalk")||Utils.isPOS()||Utils.isLiteDevice(context))){
                count++;
                continue;
            }
            if (dummyBannerComponents[count] == "com.samsungmall/com.sec.android.app.esd.homepage.SplashScreen"&& ((!(Utils.isSubFeature("samsungmall", "CscFeature_Common_ConfigSamsungMallBanner"))) || Utils.isPkgHidden(context, "com.samsungmall") || (Utils.IsApkZipped(context, "com.samsungmall")))) {
                count++;
                continue;
            }
			// key is the same string object placed as the first component in the three-banner
			// layout, so this matches that entry and drops it when Utils.isLSSPresent reports no
			// lock-screen app.
			if (dummyBannerComponents[count] == key ){
			    if(!Utils.isLSSPresent(context) ){
					count++;
					continue;
				}
			}
            if (Utils.isLiteDevice(context) && dummyBannerComponents[count] == "com.samsung.swalk") {
                count++;
                continue;
            }
            if (dummyBannerComponents[count] == "com.samsung.memorysaver" && !(Utils.isSubFeature("MemorySaver", "CscFeature_Common_ConfigYuva"))) {
                count++;
                continue;
            }
            if (dummyBannerComponents[count] == "com.sec.android.autobackup" && ((!Utils.isSubFeature("downloadable_usbbackup", "CscFeature_Common_ConfigYuva")) || Utils.isPkgHidden(context, "com.sec.android.autobackup") || (Utils.IsApkZipped(context, "com.sec.android.autobackup")))) {
                count++;
                continue;
            }
            BannerItem dummyBanner = new BannerItem();

            // Looks up the stored FeatureData by the package's feature key. Gson returns null for
            // the empty default string, so featureData is null for a feature that was never saved;
            // it is only logged here.
            String key1 = Utils.getKeyFromPackage(context, dummyBannerPkgName[count]);
            String featureDataInString = mPreference.getString(key1, "");
            FeatureData featureData = new Gson().fromJson(featureDataInString, FeatureData.class);
            Log.d("MFIAppWidget", "BannerManager - getDummyBanners() key : " + key1);
            if (featureData != null)
                Log.d("MFIAppWidget", "BannerManager - getDummyBanners() dummyBannerPkgName[cnt] : " + dummyBannerPkgName[count] + "featureData.text : " + featureData.text + " featureData.value : " + featureData.value);

            dummyBanner.setKey(key1);
            // Text and value are always blank on fallback banners; only the key is set, presumably
            // for later lookup of the stored feature data.
            dummyBanner.setText("");
            dummyBanner.setValue("");
            dummyBanner.setDescText(context.getString(dummyBannerDescResIds[count]));
            // The image URL is derived from the drawable resource id through Utils.getUrl, so
            // fallback banners use the same URL field as remote ones.
            dummyBanner.setImageUrl(Utils.getUrl(bannerResId).toString());
            // In the three-banner layout, index 0 is the lock-screen entry, and its title comes
            // from Utils.getLSSAppName instead of a string resource.
            if (bannerSize == 3)
                dummyBanner.setCampaignTitle(count == 0 ? Utils.getLSSAppName(context) : context.getString(dummyBannerTitleResIds[count]));
            else if (bannerSize == 2)
                dummyBanner.setCampaignTitle(context.getString(dummyBannerTitleResIds[count]));
            dummyBanner.setIsStub(dummyBannerIsStubs[count]);
            dummyBanner.setComponentName(dummyBannerComponents[count]);
            dummyBanner.setPckgName(dummyBannerPkgName[count]);
            dummyBanner.setDrawableId(dummyBannerFeatureIconResIds[count]);
            dummyBannerList.add(dummyBanner);

            count++;
        }
        return dummyBannerList;
    }

    /**
     * Builds the HTTPS feed request URI. Query parameters are device model, source "widget", the
     * Settings.Secure ANDROID_ID, version 1, the current date-time string, and a checksum computed
     * from that same time string.
     */
    public static Uri getFeedApiUri(Context context) {
        String Model = Utils.getDeviceModel();
        String Time = Utils.getCurrentDateTime();
        String Checksum = Utils.getCheckSum(Time);
        String DeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Uri.Builder baseUrl = new Uri.Builder();
        baseUrl.scheme("https")
                .authority("application.promo-feed.example")
                .appendPath("mygalaxyservice")
                .appendPath("sds.svc")
                .appendPath("Campaigns")
                .appendPath("Hero")
                .appendQueryParameter("DeviceModel", Model)
                .appendQueryParameter("Source", "widget")
                .appendQueryParameter("DeviceId", DeviceId)
                .appendQueryParameter("Version", "1")
                .appendQueryParameter("Time", Time)
                .appendQueryParameter("Checksum", Checksum);
        return baseUrl.build();
    }

    /**
     * Returns a freshly built list on each call; see getBannerData.
     */
    public List<BannerItem> getBanners() {
        return getBannerData();
    }

    /**
     * getHeroData must run after mCampaignBeanList is reset, because it appends straight into that
     * list; mBanners, when non-null, is added after the provider rows.
     */
    private List<BannerItem> getBannerData() {
        mCampaignBeanList = new ArrayList<BannerItem>();
        getHeroData();
        if (mBanners != null) {
            mCampaignBeanList.addAll(mBanners);
        }
        Log.d("MFIAppWidet ", "getBannerData mBanners : " + mBanners);
        return mCampaignBeanList;
    }

    /**
     * Reads every row of the hero banner content provider into mCampaignBeanList and marks each as
     * coming from the provider with setIsGalaxyDB(true). A query exception or a null cursor leaves
     * the list unchanged, and the cursor is closed whenever it is non-null.
     */
    private void getHeroData() {
        Log.d("MFIAppWidget", "BannerManager - getHeroData()");
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(Uri.parse("content://com.mygalaxy.banner/widget/hero"),
                    null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MFIAppWidget", "BannerManager - getHeroData() - error  : " + e.getMessage());
        }
        if (c != null) {
            Log.d("MFIAppWidget", "BannerManager - getHeroData() - c.getCount() : " + c.getCount());
        }
        if (c != null && c.getCount() > 0) {
            Log.d("MFIAppWidget", "BannerManager - getHeroData() - c.getCount() : " + c.getCount());
            // Needed before the do-while, which reads the current row before advancing; the count
            // check above guarantees a first row exists.
            c.moveToFirst();
            do {
                final BannerItem bannerItem = new BannerItem();
                bannerItem.setCampaignId(Utils.getStringFromCursor(c, "campaignId"));
                bannerItem.setCollectionId(Utils.getStringFromCursor(c,
                        "collectionId"));
                bannerItem.setCampaignType(Utils.getStringFromCursor(c,
                        "campaignType"));
                bannerItem.setCampaignTitle(Utils.getStringFromCursor(c,
                        "campaignTitle"));
                String imageUrl = Utils.getStringFromCursor(c,
                        "imageUrl");
                // An empty image URL is left unset rather than stored as an empty string.
                if (!TextUtils.isEmpty(imageUrl)) {
                    bannerItem.setImageUrl(imageUrl);
                }
                bannerItem.setIsGalaxyDB(true);
                Log.d("MFIAppWidget", "BannerManager - getHeroData() - Banner Item: " + bannerItem);
                mCampaignBeanList.add(bannerItem);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        } else {
            Log.d("MFIAppWidget", "BannerManager - getHeroData() cursor is NULL");
        }
    }

    /**
     * Either reuses the cached feed or starts an asynchronous fetch, and in both cases reports
     * results through view after a 5-second delay. Handler() binds to the calling thread's Looper,
     * so this must be called on a thread that has one. On the network path the returned list is
     * the same object the callback fills later, so it is normally still empty when returned.
     */
    public static List<BannerItem> getBannersFromServer(final Context context,
                                                        Uri baseUrl, final BannerContract.View view) {

        Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Feed Uri: " + baseUrl.toString());
        final List<BannerItem> banners = new ArrayList<BannerItem>();
        final List<BannerItem> cachedBanners = new ArrayList<BannerItem>();
        try {
            File directory = new File(context.getFilesDir().getAbsolutePath() + "/SamsungWidget");
            // The directory is created and made readable, writable and executable for all users;
            // the cache test below depends on its contents and last-modified time.
            if (!(directory.exists())) {
                directory.mkdirs();
                directory.setReadable(true, false);
                directory.setWritable(true, false);
                directory.setExecutable(true, false);
            }
            Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Preventing multiple loads - directory - " + directory);
            if (directory != null) {
                Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Preventing multiple loads - directory - " + directory + "directory.list().length : " + directory.list().length);
                Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Preventing multiple loads - - Math.abs(directory.lastModified()) : " + directory.lastModified());
                Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Preventing multiple loads - - Math.abs(System.currentTimeMillis()) : " + System.currentTimeMillis());
            }
            // Cache hit needs a non-empty directory modified less than 24 hours ago. For example,
            // a directory touched 3 hours ago gives a gap of about 10,800,000 ms, below
            // 86,400,000, so the cached list is used and the network is skipped.
            if (directory != null && (directory.list().length != 0)
                    && Math.abs(directory.lastModified() - System.currentTimeMillis()) < mTwentyFourHours) {
                Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Preventing multiple loads - Math.abs(directory.lastModified()"
                        + "- System.currentTimeMillis()) : " + (Math.abs(directory.lastModified() - (System.currentTimeMillis()))));
                List<BannerItem> list = CacheManager.getServerBanners(context);
                banners.addAll(list);
                // Drops any cached banner whose campaign id does not map to a file inside the
                // banner directory, or whose image file is absent.
                Iterator<BannerItem> iterator = banners.iterator();
                while (iterator.hasNext()) {
                    BannerItem banner = iterator.next();
                    File f = getBannerFile(context, banner.getCampaignId());
                    if (f == null) {
                        iterator.remove();
                        continue;
                    }

                    if (!f.exists()) {
                        // The download runs asynchronously and the file is written later on a
                        // background thread, so the second exists() check usually still fails;
                        // that banner is left out this round even though its image has been
                        // requested.
                        imageDownload(context, banner.getImageUrl(), banner.getCampaignId());
                        if (!f.exists())
                            iterator.remove();
                    }
                }
                // Posts the update 5 seconds later. An empty list after filtering also raises the
                // fetch-error message before the widget is refreshed.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.updateBanners(banners);
                        // update the widget.
                        if (banners.size() < 1) {
                            view.updateBannerError(context.getString(R.string.fetch_error_message));
                        }
                        BannerPresenter.updateAppWidget(context);
                    }
                }, 5000);

                return banners;
            }
        } catch (Exception e) {
            Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Preventing multiple loads - exception occured");
            e.printStackTrace();
        }
        // Clears the old banner images before fetching, so the directory only holds images for the
        // new feed and its last-modified time restarts the 24-hour window.
        Utils.deleteDrawables(new File(context.getFilesDir().getAbsolutePath() + "/SamsungWidget"));

        IBannerFeedAPI bannerFeedAPI = RetrofitClientInstance.getRetrofitInstance().create(IBannerFeedAPI.class);
        Call<FeedApiResponse> call = bannerFeedAPI.getAllBanners(baseUrl.toString());
        try {
            call.enqueue(new Callback<FeedApiResponse>() {
                @Override
                public void onResponse(Call<FeedApiResponse> call, Response<FeedApiResponse>
                        response) {
                    // Every failure path reports the fetch-error message but does not refresh the
                    // widget; only success and onFailure call updateAppWidget.
                    if (response == null) {
                        Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - onResponse response null ");
                        view.updateBannerError(context.getString(R.string.fetch_error_message));
                    } else {
                        FeedApiResponse feedApiResponse = response.body();
                        if (feedApiResponse == null) {
                            Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - onResponse feedApiResponse null ");
                            view.updateBannerError(context.getString(R.string.fetch_error_message));
                        } else {
                            Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - onResponse ErrorCode: " + feedApiResponse.ErrCode);
                            // ErrCode 0 is treated as success; any other code is reported as a
                            // fetch error and nothing is cached.
                            if (feedApiResponse.ErrCode == 0) {
                                for (FeedApiResponse.PromotionFeed feed : feedApiResponse.promotionfeed) {
                                    Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - onResponse CampaignId: " + feed.CampaignId + "  RectangularImage: " + feed.RectangularImage);
                                    BannerItem banner = new BannerItem();
                                    banner.setCampaignTitle(feed.Title);
                                    Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Title Of Campaign " + feed.Title);
                                    banner.setCampaignId(feed.CampaignId);
                                    banner.setImageUrl(feed.RectangularImage);
                                    // Starts each banner's image download as soon as its campaign
                                    // id is known; the file is named by campaign id, the same name
                                    // the cache path checks for later.
                                    imageDownload(context, feed.RectangularImage, feed.CampaignId);
                                    banner.setMyGalaxyServerLink(feed.extra);
                                    banner.setIsServer(true);

                                    // AppLink arrives as a JSON string inside the feed and is
                                    // parsed separately. A null or empty string yields null, which
                                    // leaves the web links and app parameters unset.
                                    Type type = new TypeToken<FeedApiResponse.PromotionFeed.AppLinkFeed>() {
                                    }.getType();
                                    FeedApiResponse.PromotionFeed.AppLinkFeed appLinkFeed = new Gson().fromJson(feed.AppLink, type);
                                    if (appLinkFeed != null) {
                                        String androidWebLink = appLinkFeed.androidWebLink;
                                        String tizenWebLink = appLinkFeed.tizenWebLink;
                                        FeedApiResponse.PromotionFeed.AppLinkFeed.AndroidAppParameters appParameters = appLinkFeed.androidAppParameters;
                                        banner.setAndroidWebLink(androidWebLink);
                                        banner.setTizenWebLink(tizenWebLink);
                                        if (appParameters != null) {
                                            String packageName = appParameters.packagename;
                                            String activityName = appParameters.activityname;
                                            String parseUri = appParameters.parseuri;
                                            banner.setPckgName(packageName);
                                            banner.setParseUri(parseUri);
                                            banner.setActivityName(activityName);
                                        }
                                    }
                                    banner.setWebLink(feed.WebLink);
                                    banners.add(banner);
                                }
                                // The whole successful list, even when empty, replaces the cached
                                // server banners; CacheManager.getServerBanners reads them back on
                                // the next cache hit.
                                cachedBanners.addAll(banners);
                                CacheManager.saveServerBanners(context, cachedBanners);
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // update the widget.
                                        if (banners.size() < 1) {
                                            view.hideDiscover();
                                        }
                                        view.updateBanners(banners);
                                        BannerPresenter.updateAppWidget(context);
                                    }
                                }, 5000);

                            } else {
                                view.updateBannerError(context.getString(R.string.fetch_error_message));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<FeedApiResponse> call, Throwable t) {
                    Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - onFailure");
                    view.updateBanners(banners);
                    view.updateBannerError(context.getString(R.string.fetch_error_message));
                    BannerPresenter.updateAppWidget(context);
                }
            });
        } catch (Exception e) {
            Log.d("MFIAppWidget", "BannerManager - getBannersFromServer() - Exception: " + e.getMessage());
            view.updateBanners(banners);
            e.printStackTrace();
        }
        return banners;
    }


    /**
     * Finds every activity that handles FEATURE_ACTION and records its package-to-key mapping. It
     * then re-saves that key's stored value and text, or empty strings if none exist yet, so every
     * discovered feature has an entry. A failure in one activity, such as missing meta-data or an
     * unresolvable package, is logged and skips only that activity.
     */
    public static void setDeviceFeatures(Context context) {
        Log.d("MFIAppWidget", "BannerManager - setDeviceFeatures()");
        SharedPreferences mPreference = context.getSharedPreferences(MFI_PREFERECES,
                Context.MODE_PRIVATE);
        Intent intent = new Intent(FEATURE_ACTION);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfoList =
                packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo info : resolveInfoList) {
            try {
                String packageName = info.activityInfo.packageName;
                Log.d("MFIAppWidget", "BannerManager - setDeviceFeatures() - packageName: " + info.activityInfo.packageName);
                Log.d("MFIAppWidget", "BannerManager - setDeviceFeatures() - name: " + info.activityInfo.name);
                // The result is discarded; the call throws NameNotFoundException for a package
                // whose resources cannot be loaded, which skips the entry through the catch below.
                packageManager.getResourcesForApplication(packageName);
                Bundle metaData = info.activityInfo.metaData;

                String key = metaData.getString(META_DATA_KEY);
                String featureDataInString = mPreference.getString(key, "");
                FeatureData featureData = new Gson().fromJson(featureDataInString, FeatureData.class);
                String featureValue = "";
                String featureText = "";
                if (featureData != null) {
                    featureValue = featureData.value;
                    featureText = featureData.text;
                }
                Log.d("MFIAppWidget", " BannerManager - setDeviceFeatures() - key: " + key + "  value : " + featureValue + " text : " + featureText);
                savePackageKeyMapping(context, packageName, key);
                saveFeatureData(context, key, featureValue, featureText);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MFIAppWidget", "BannerManager - setDeviceFeatures() - error: " + e.getMessage());
            }
        }
    }

    /**
     * Applies a feature update broadcast. Intents without META_DATA_KEY are ignored; otherwise the
     * key's value and text are overwritten with the extras, including nulls for extras that are
     * missing.
     */
    public static void updateDummyBannerData(Context context, Intent intent) {
        if (intent.hasExtra(BannerManager.META_DATA_KEY)) {
            String key = intent.getStringExtra(BannerManager.META_DATA_KEY);
            String value = intent.getStringExtra(BannerManager.EXTRA_FEATURE_VALUE);
            String text = intent.getStringExtra(BannerManager.EXTRA_FEATURE_TEXT);
            boolean isLocaleChanged = intent.getBooleanExtra("com.samsung.android.yuva_feature.extra_locale_changed", false);
            Log.d("MFIAppWidget", "DeviceFeatureManager - updateFeatureData() - key: " + key + " - value: " + value + " - text: " + text + " - extra_locale_changed: " + isLocaleChanged);
            {
                // A locale change for usbbackup sends new text without a value. Keeping the stored
                // value here stops the text refresh from erasing it.
                if ("usbbackup".equalsIgnoreCase(key) && isLocaleChanged && value == null) {
                    SharedPreferences mPreference = context.getSharedPreferences(MFI_PREFERECES,
                            Context.MODE_PRIVATE);
                    String featureDataInString = mPreference.getString(key, "");
                    FeatureData featureData = new Gson().fromJson(featureDataInString, FeatureData.class);
                    if (featureData != null)
                        value = featureData.value;
                }
                saveFeatureData(context, key, value, text);
                // Reads the cached fallback banner list and writes it back unchanged when present.
                List<BannerItem> dummyBanners = CacheManager.getBanners(context);
                if (dummyBanners != null) {
                    CacheManager.saveBanners(context, dummyBanners);
                }
            }
        }
    }

    /**
     * Serializes value and text as a FeatureData JSON object under key in MFI_PREFERECES,
     * replacing any earlier entry. With Gson's defaults null fields are omitted and read back as
     * null; apply() writes to disk asynchronously.
     */
    private static void saveFeatureData(Context context, String key, String value, String text) {
        SharedPreferences mPreference = context.getSharedPreferences(MFI_PREFERECES,
                Context.MODE_PRIVATE);
        if (mPreference != null) {
            FeatureData featureData = new FeatureData(value, text);
            final Gson gson = new Gson();

            java.lang.reflect.Type type = new TypeToken<FeatureData>() {
            }.getType();
            String featureData1 = gson.toJson(featureData, type);
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(key, featureData1);
            editor.apply();
        }
    }

    /**
     * Records which feature key a package declared, one key per package; a later call for the same
     * package replaces it.
     */
    private static void savePackageKeyMapping(Context context, String packageName, String key) {
        SharedPreferences mPreference = context.getSharedPreferences(MFI_PACKAGE_KEY_PREF,
                Context.MODE_PRIVATE);
        if (mPreference != null) {
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(packageName, key);
            editor.apply();
        }
    }

    /**
     * Creates the Picasso callback that saves a downloaded bitmap as fileName in the banner
     * directory. Both the success and the failure callback remove the target from mPendingTargets,
     * ending the strong reference that kept it alive during the load.
     */
    private static Target getTarget(final Context context, final String fileName) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                mPendingTargets.remove(this);
                // Write the bitmap to the banner directory off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MFIAppWidget", "BannerManager - getTarget() - file Path: " + context.getFilesDir().getAbsolutePath() + "/SamsungWidget" + "/" + fileName);
                        // The name is checked again here, so a file name that resolves outside the
                        // banner directory is never written.
                        File file = getBannerFile(context, fileName);
                        if (file == null) {
                            Log.e("MFIAppWidget", "BannerManager - getTarget() - invalid file name: " + fileName);
                            return;
                        }
                        try {
                            file.createNewFile();
                            file.setReadable(true, false);
                            file.setWritable(true, false);
                            file.setExecutable(true, false);
                            FileOutputStream ostream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (Exception e) {
                            Log.e("MFIAppWidget", "BannerManager - getTarget() - Exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mPendingTargets.remove(this);
                Log.d("MFIAppWidget", "BannerManager - getTarget() - onBitmapFailed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        return target;
    }


    /**
     * Starts an asynchronous download of url into the banner file named fileName. It does nothing
     * if that file already exists or if the name resolves outside the banner directory; completion
     * is seen only through the file appearing later.
     */
    public static void imageDownload(Context context, String url, String fileName) {
        Log.d("MFIAppWidget", "BannerManager - imageDownload() - imageUrl: " + url + " imageName: " + fileName);
        File file = getBannerFile(context, fileName);
        if (file == null) {
            Log.e("MFIAppWidget", "BannerManager - imageDownload() - invalid file name: " + fileName);
            return;
        }

        if (!file.exists()) {
            Log.d("MFIAppWidget", "BannerManager - imageDownload() - Going to download banner from url");
            Target target = getTarget(context, fileName);
            // The target must be added before load() so it stays strongly reachable for the whole
            // request.
            mPendingTargets.add(target);
            Picasso.with(context)
                    .load(url)
                    .into(target);
        }
    }

    /**
     * Resolves fileName inside the SamsungWidget directory and returns null if its canonical path
     * leaves that directory. For example, "../shared_prefs/x.xml" canonicalizes to a sibling of
     * SamsungWidget, fails the prefix test against the directory path plus a separator, and
     * returns null. An IOException during canonicalization also returns null.
     */
    private static File getBannerFile(Context context, String fileName) {
        File directory = new File(context.getFilesDir().getAbsolutePath() + "/SamsungWidget");
        File file = new File(context.getFilesDir().getAbsolutePath() + "/SamsungWidget" + "/" + fileName);
        try {
            String basePath = directory.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Reads the stream line by line and concatenates the lines with no separators, so line breaks
     * are lost. On an IOException it returns whatever was read before the error; the reader, and
     * so the stream, is closed in every case.
     */
    private String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            String inputString;
            while ((inputString = bufferedReader.readLine()) != null) {
                sb.append(inputString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * A feature's stored value and display text, written by saveFeatureData as JSON in
     * MFI_PREFERECES and read back with Gson under the same feature key.
     */
    static class FeatureData {

        String value;
        String text;

        public FeatureData(String value, String text) {
            this.value = value;
            this.text = text;
        }

    }
}
