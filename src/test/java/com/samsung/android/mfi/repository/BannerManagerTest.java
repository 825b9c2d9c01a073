/*
 * Checks the banner repository against a local feed server started fresh before each test and
 * stopped after it: feed parsing, caching and image download, the one-day cache window, the signed
 * feed address, the mapping of feature activities to preference keys, and the locale-change update
 * of a stored feature value. Callbacks land in a Screen recorder, and waitFor runs the main looper
 * until they arrive.
 */
package com.samsung.android.mfi.repository;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.core.BannerContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;

import standin.FeedServer;

import static com.samsung.android.mfi.SamsungDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    /**
     * Taken when the test instance is built, so each test uses the application Robolectric created
     * for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedServer feed;

    /** Records what the feed hands the view. */
    private static class Screen implements BannerContract.View {
        /**
         * Null until the feed delivers; the waits poll for that.
         */
        List<BannerItem> banners;
        String error;

        public void updateBanners(List<BannerItem> list) {
            banners = list;
        }

        public void updateBannerError(String text) {
            error = text;
        }

        public void hideDiscover() {
        }
    }

    @Before
    public void startFeed() throws Exception {
        feed = FeedServer.start(0, new File("stubs/standin/data/campaigns.json"));
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /**
     * Keeps the real path and query, Time and Checksum included, and swaps only the scheme and
     * host:port, so the request reaches the local server over plain HTTP.
     */
    private Uri standIn() {
        return BannerManager.getFeedApiUri(app).buildUpon().scheme("http")
                .encodedAuthority(Uri.parse(feed.url()).getEncodedAuthority()).build();
    }

    @Test
    public void theFeedIsParsedCachedAndItsImagesDownloaded() throws Exception {
        Screen screen = new Screen();
        BannerManager.getBannersFromServer(app, standIn(), screen);
        // Collections while the images load must not lose them.
        assertTrue(waitFor(() -> { System.gc(); return screen.banners != null; }, 20));
        assertEquals(2, screen.banners.size());

        // The cache is read back on its own; its first item is campaign 1001 from campaigns.json.
        List<BannerItem> cached = CacheManager.getServerBanners(app);
        BannerItem music = cached.get(0);
        assertEquals("Music Week", music.getCampaignTitle());
        assertTrue(music.getIsServer());
        assertEquals("com.example.music", music.getPckgName());
        assertEquals("https://promo.example/music", music.getAndroidWebLink());
        assertEquals("mygalaxy://widget?type=music&CampaignId=1001", music.getMyGalaxyServerLink());
        File images = new File(app.getFilesDir(), "SamsungWidget");
        // Each image is saved under its campaign ID as file name, here 1001 and 1002.
        assertTrue(waitFor(() -> new File(images, "1001").exists() && new File(images, "1002").exists(), 10));
    }

    @Test
    public void withinADayTheCacheServesAndAfterItAFailedFetchShowsTheError() throws Exception {
        Screen first = new Screen();
        BannerManager.getBannersFromServer(app, standIn(), first);
        File images = new File(app.getFilesDir(), "SamsungWidget");
        // Both images must be on disk first, since the cache is aged below by backdating their
        // directory.
        assertTrue(waitFor(() -> first.banners != null && images.list().length == 2, 20));
        // The address is taken before stopping the server, because standIn reads the server's URL.
        Uri address = standIn();
        // With the server gone, the next fetch can only succeed from the cache.
        feed.stop();

        Screen cached = new Screen();
        BannerManager.getBannersFromServer(app, address, cached);
        assertTrue(waitFor(() -> cached.banners != null, 10));
        assertEquals(2, cached.banners.size());
        assertNull(cached.error);

        // 25 × 60 × 60 × 1000 = 90 000 000 ms, one hour past a day.
        images.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        Screen stale = new Screen();
        BannerManager.getBannersFromServer(app, address, stale);
        // With a stale cache and no server, the error string from resources is delivered instead
        // of banners.
        assertTrue(waitFor(() -> stale.error != null, 20));
        assertEquals(app.getString(R.string.fetch_error_message), stale.error);
    }

    @Test
    public void theFeedAddressCarriesTheChecksumOfItsTime() {
        // The expected checksum is the CRC32 of Time, the model, a fixed string and Time again in
        // US-ASCII, printed by Long.toHexString as lowercase hex without leading zeros;
        // Robolectric reports the model as "Robolectric".
        Uri uri = BannerManager.getFeedApiUri(app);
        assertEquals("https", uri.getScheme());
        assertEquals("/mygalaxyservice/sds.svc/Campaigns/Hero", uri.getPath());
        assertEquals("widget", uri.getQueryParameter("Source"));
        String time = uri.getQueryParameter("Time");
        CRC32 crc = new CRC32();
        crc.update((time + "Robolectric" + "galaxywidgetwidget" + time).getBytes(StandardCharsets.US_ASCII));
        assertEquals("Robolectric", uri.getQueryParameter("DeviceModel"));
        assertEquals(Long.toHexString(crc.getValue()), uri.getQueryParameter("Checksum"));
    }

    @Test
    public void deviceFeaturesAreMappedFromTheirActivitiesMetaData() {
        // An activity that resolves for FEATURE_ACTION, with meta-data naming its feature key; its
        // package is installed as well.
        ResolveInfo walk = new ResolveInfo();
        walk.activityInfo = new ActivityInfo();
        walk.activityInfo.packageName = "com.samsung.swalk";
        walk.activityInfo.name = "com.samsung.swalk.Main";
        walk.activityInfo.metaData = new Bundle();
        walk.activityInfo.metaData.putString(BannerManager.META_DATA_KEY, "walkmode");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BannerManager.FEATURE_ACTION), walk);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.samsung.swalk";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getSharedPreferences(BannerManager.MFI_PREFERECES, Context.MODE_PRIVATE).edit()
                .putString("walkmode", "{\"value\":\"12\",\"text\":\"km\"}").commit();

        // The package must end up mapped to its feature key in one preferences file, while the
        // stored feature value in the other stays as it was.
        BannerManager.setDeviceFeatures(app);
        assertEquals("walkmode", app.getSharedPreferences(BannerManager.MFI_PACKAGE_KEY_PREF, Context.MODE_PRIVATE)
                .getString("com.samsung.swalk", null));
        assertEquals("{\"value\":\"12\",\"text\":\"km\"}",
                app.getSharedPreferences(BannerManager.MFI_PREFERECES, Context.MODE_PRIVATE).getString("walkmode", null));
    }

    @Test
    public void aLocaleChangeKeepsTheUsbBackupValueWhenNoneIsSent() {
        // The stored value is 3 GB; the intent sends only new text and the locale flag, so the
        // text is replaced and the value kept.
        app.getSharedPreferences(BannerManager.MFI_PREFERECES, Context.MODE_PRIVATE).edit()
                .putString("usbbackup", "{\"value\":\"3 GB\",\"text\":\"old\"}").commit();
        BannerManager.updateDummyBannerData(app, new Intent()
                .putExtra(BannerManager.META_DATA_KEY, "usbbackup")
                .putExtra(BannerManager.EXTRA_FEATURE_TEXT, "new")
                .putExtra("com.samsung.android.yuva_feature.extra_locale_changed", true));
        assertEquals("{\"value\":\"3 GB\",\"text\":\"new\"}",
                app.getSharedPreferences(BannerManager.MFI_PREFERECES, Context.MODE_PRIVATE).getString("usbbackup", null));
    }
}
