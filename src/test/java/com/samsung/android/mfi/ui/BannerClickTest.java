/*
 * Checks which activity a banner click starts by sending the same banner through two paths, the
 * home pager view and the grid adapter, and then reading Robolectric's record of started
 * activities. Banners come either from the repository's built-in list or from serverBanner, which
 * builds one with a package and a web link. install() registers a package with the shadow package
 * manager, so a test can switch from "app missing" to "app present" between two clicks. Each click
 * helper reads the record once, so a null result means that click started no activity.
 */
package com.samsung.android.mfi.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.activitybanner.BannerView;
import com.samsung.android.mfi.ui.adapter.BannerGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intent that each kind of banner opens, from the home pager and from the grid. */
@RunWith(RobolectricTestRunner.class)
public class BannerClickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh pager holding only this banner and clicks its switcher;
     * getNextStartedActivity pops the oldest recorded start, so reading it right after the click
     * returns this click's intent, or null if nothing started.
     */
    private Intent clickInPager(BannerItem banner) {
        BannerView view = new BannerView(app, null);
        view.setBanners(Collections.singletonList(banner));
        view.findViewById(R.id.banner_switcher).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * No RecyclerView lays the holder out, so the test creates it and binds position 0 by hand
     * before clicking, which makes the item view show the single banner first.
     */
    private Intent clickInGrid(BannerItem banner) {
        BannerGridAdapter adapter = new BannerGridAdapter(app);
        adapter.setItems(Collections.singletonList(banner));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder((BannerGridAdapter.ViewHolder) holder, 0);
        holder.itemView.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Indexes into the repository's built-in banner list; the tests below rely on index 0 being a
     * feature banner and index 1 the banner whose store page names a package.
     */
    private BannerItem deviceBanner(int index) {
        List<BannerItem> banners = BannerManager.getDummyBanners(app);
        return banners.get(index);
    }

    /**
     * Marks the banner as a server banner; pkg and androidWebLink are the two routes its click can
     * take, and passing an empty string for one leaves only the other.
     */
    private static BannerItem serverBanner(String pkg, String androidWebLink) {
        BannerItem banner = new BannerItem();
        banner.setCampaignId("21");
        banner.setCampaignTitle("Campaign 21");
        banner.setIsServer(true);
        banner.setPckgName(pkg);
        banner.setAndroidWebLink(androidWebLink);
        return banner;
    }

    /**
     * Registers only a PackageInfo with no activities, so the package counts as installed but
     * offers nothing to launch.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void aStubBannerOpensItsAppsStorePageWhenTheAppIsMissing() {
        BannerItem myGalaxy = deviceBanner(1);
        Intent pager = clickInPager(myGalaxy);
        // With the package absent, the pager click opens the store details page for that package
        // and carries the campaign title as an extra.
        assertEquals("market://details?id=com.mygalaxy", pager.getDataString());
        assertEquals("My Galaxy", pager.getStringExtra("campaignTitle"));
        assertEquals("market://details?id=com.mygalaxy", clickInGrid(myGalaxy).getDataString());

        // installed with no launcher activity: nothing to open
        install("com.mygalaxy");
        // Once the package is installed, neither path starts anything, because the store page is
        // no longer chosen and the package has no launcher activity.
        assertNull(clickInPager(myGalaxy));
        assertNull(clickInGrid(myGalaxy));
    }

    @Test
    public void aFeatureBannerOpensItsComponent() {
        BannerItem stories = deviceBanner(0);
        Intent pager = clickInPager(stories);
        // The feature banner's intent names an explicit component and tags the caller through the
        // CALLER_APP extra; the grid path must give the same component.
        assertEquals("com.samsung.android.dynamiclock.presentation.settings.FlashActivity", pager.getComponent().getClassName());
        assertEquals("MY_GALAXY_WIDGET", pager.getStringExtra("CALLER_APP"));
        assertEquals(pager.getComponent(), clickInGrid(stories).getComponent());
    }

    @Test
    public void theMallBannerOpensTheStoreUnlessTheMallIsInstalled() {
        BannerItem mall = new BannerItem();
        // This banner has only a package/class component string, and the package before the slash
        // decides the store fallback.
        mall.setComponentName("com.samsungmall/com.sec.android.app.esd.homepage.SplashScreen");
        assertEquals("market://details?id=com.samsungmall", clickInPager(mall).getDataString());
        // After the install, the grid click names the component's class directly instead of the
        // store page.
        install("com.samsungmall");
        assertEquals("com.sec.android.app.esd.homepage.SplashScreen", clickInGrid(mall).getComponent().getClassName());
    }

    @Test
    public void aServerBannerOpensItsAppOrItsLink() {
        // Package set and link empty, with that package not installed, sends the click to the
        // package's store page; package empty and link set turns the click into an ACTION_VIEW on
        // the link.
        assertEquals("market://details?id=com.example.music", clickInPager(serverBanner("com.example.music", "")).getDataString());
        Intent link = clickInGrid(serverBanner("", "https://promo.example/movies"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://promo.example/movies", link.getDataString());
    }

    @Test
    public void aCollectionBannerOpensMyGalaxyOnTheCollection() {
        BannerItem collection = new BannerItem();
        collection.setCollectionId("c9");
        collection.setCampaignId("31");
        collection.setCampaignType("music");
        // A collection banner opens through the app named in its store URI; while that app is
        // missing, the click falls back to its store page.
        assertEquals("market://details?id=com.mygalaxy", clickInGrid(collection).getDataString());
        install("com.mygalaxy");
        Intent opened = clickInPager(collection);
        assertEquals("com.mygalaxy.SplashScreenActivity", opened.getComponent().getClassName());
        // Once the app is installed, the deep link carries the campaign type, the collection id
        // and the campaign id as query parameters in that order, and startsWith allows more
        // parameters after them.
        assertTrue(opened.getDataString().startsWith("mygalaxy://widget?type=music&CollectionId=c9&CampaignId=31"));
    }
}
