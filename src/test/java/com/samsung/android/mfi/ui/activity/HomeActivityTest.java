/*
 * Drives HomeActivity through Robolectric and checks the banner pager and its page dots, the
 * banner grid filled from server data, the loading dialog, the error text and the widget
 * notification. Pager timing moves only as the main looper is advanced, either through waitFor
 * polling or by idling it in fixed steps while the choreographer is paused. Server data comes from
 * a cache written before the activity starts, from a local feed server with an empty campaign
 * list, or is absent so that the fetch ends in the error state.
 */
package com.samsung.android.mfi.ui.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.CacheManager;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.WidgetEnableReceiver;
import com.samsung.android.mfi.ui.activitybanner.AutoScrollPager;
import com.samsung.android.mfi.ui.activitybanner.BannerView;
import com.samsung.android.mfi.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import standin.FeedServer;

import static com.samsung.android.mfi.SamsungDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Server banners already fetched today: the 24-hour cache and their images. */
    private void cacheServerBanners(String... ids) throws Exception {
        // Each banner gets an empty file named by its campaign id in the widget image directory
        // under files; the file only has to exist.
        ArrayList<BannerItem> banners = new ArrayList<>();
        File dir = new File(app.getFilesDir(), "SamsungWidget");
        dir.mkdirs();
        for (String id : ids) {
            BannerItem banner = new BannerItem();
            banner.setCampaignId(id);
            banner.setCampaignTitle("Campaign " + id);
            banner.setIsServer(true);
            banners.add(banner);
            new File(dir, id).createNewFile();
        }
        // Saved through the cache the activity reads, so these two banners are what the grid later
        // shows.
        CacheManager.saveServerBanners(app, banners);
    }

    /**
     * Finds the lit dot by asking each dot's shadow drawable which resource it came from; returns
     * -1 when none is lit, so a failed assertion shows a clear value.
     */
    private static int litDot(ViewGroup selectors) {
        for (int i = 0; i < selectors.getChildCount(); i++) {
            ImageView dot = selectors.getChildAt(i).findViewById(R.id.selector_image);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.selected_page_activity_banner) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void homeShowsThePagerTheGridAndDismissesTheDialog() throws Exception {
        cacheServerBanners("11", "12");
        // setup() runs create, start and resume, so the pager and the progress dialog already
        // exist when the asserts run.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        AutoScrollPager pager = root.findViewById(R.id.banner_switcher);
        ViewGroup selectors = root.findViewById(R.id.page_selector_layout);
        // There is one dot per built-in banner, three in all, and the first is lit on start.
        assertEquals(3, selectors.getChildCount());
        assertEquals(0, litDot(selectors));
        TextView title = pager.getChildAt(0).findViewById(R.id.banner_title);
        assertEquals("My Galaxy Stories", title.getText().toString());
        // Changing the page from code must move the lit dot as well.
        pager.setCurrentItem(2);
        assertEquals(2, litDot(selectors));

        RecyclerView grid = root.findViewById(R.id.banner_recycler_grid);
        // waitFor reports whether the condition held within its limit; the grid first fills with
        // the two cached banners, and only after that is the dialog gone and the discover title
        // visible.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2, 6));
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, root.findViewById(R.id.title_discover).getVisibility());
    }

    @Test
    public void thePagerScrollsByItselfWhileResumedOnly() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AutoScrollPager pager = controller.get().findViewById(R.id.banner_switcher);
        ViewGroup selectors = controller.get().findViewById(R.id.page_selector_layout);
        // The pager turns pages on its own; each wait gives it up to the same limit for a single
        // turn.
        waitFor(() -> pager.getCurrentItem() == 1, 4);
        assertEquals(1, litDot(selectors));
        waitFor(() -> pager.getCurrentItem() == 2, 4);
        assertEquals(2, litDot(selectors));

        // Pause, resume, pause restarts the scrolling and then leaves the activity paused, so the
        // page must not change through a full wait.
        controller.pause().resume().pause();
        int page = pager.getCurrentItem();
        // A condition that never holds simply lets time pass for the whole limit.
        waitFor(() -> false, 4);
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void aTouchDuringATurnLetsTheRestartedTurnRunAloneToTheNextPage() throws Exception {
        // With frame callbacks held back, only the looper idle steps below move time, so the
        // scroll position can be sampled in the middle of a turn.
        ShadowChoreographer.setPaused(true);
        try {
            AutoScrollPager pager = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.banner_switcher);
            // Steps 10 ms at a time, for at most 500 steps, until the automatic turn has scrolled
            // at least 100 px.
            for (int i = 0; i < 500 && pager.getScrollX() < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertTrue(pager.getScrollX() >= 100);
            long down = SystemClock.uptimeMillis();
            // A touch down at x 150, held for 150 ms and then released at the same spot,
            // interrupts the turn that is running.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 100, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 100, 0));
            // After the release, scrollX must never drop across 50 steps of 20 ms, so the
            // restarted turn moves only forward with nothing scrolling it back.
            for (int i = 0, last = pager.getScrollX(); i < 50; i++, last = pager.getScrollX()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                assertTrue("scrolled back from " + last + " to " + pager.getScrollX(), pager.getScrollX() >= last);
            }
            // That turn ends on page 1.
            assertEquals(1, pager.getCurrentItem());
        } finally {
            // Unpaused in finally so that later tests get normal frames even if an assertion
            // fails.
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void theShownPagerCanLoseAllItsBannersAndOneMadeInCodeTakesThem() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BannerView shown = home.findViewById(R.id.banner_view);
        // An empty list clears both the pages and the dots, and resuming the scroll and letting
        // time pass must not fail on a pager with no pages.
        shown.setBanners(Collections.<BannerItem>emptyList());
        shown.resumeBannerScroll();
        waitFor(() -> false, 1);
        assertEquals(0, ((ViewGroup) shown.findViewById(R.id.page_selector_layout)).getChildCount());
        assertEquals(0, ((ViewGroup) shown.findViewById(R.id.banner_switcher)).getChildCount());

        // A view built in code, outside the activity's layout, still creates one dot per banner.
        BannerView made = new BannerView(app);
        made.setBanners(BannerManager.getDummyBanners(app));
        assertEquals(3, ((ViewGroup) made.findViewById(R.id.page_selector_layout)).getChildCount());
    }

    @Test
    public void aFailedFetchShowsTheErrorText() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View error = home.findViewById(R.id.cms_banner_error_layout);
        // With nothing cached, the error layout shows the fetch error string within the limit and
        // the dialog is dismissed.
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE, 20));
        assertEquals(app.getString(R.string.fetch_error_message),
                ((TextView) home.findViewById(R.id.cms_error_text)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void discoverIsHiddenWhenTheServerSendsNoBanners() throws Exception {
        // The feed returns an empty JSON array, that is, zero campaigns.
        File noCampaigns = File.createTempFile("campaigns", ".json");
        Files.write(noCampaigns.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, which is read back through url().
        FeedServer feed = FeedServer.start(0, noCampaigns);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            HomeFragment fragment = (HomeFragment) home.getFragmentManager().findFragmentById(R.id.device_features_fragment_container);
            // Keeps the feed URI's path and query but swaps its scheme and authority for those of
            // the local server.
            Uri standIn = BannerManager.getFeedApiUri(app).buildUpon().scheme("http")
                    .encodedAuthority(Uri.parse(feed.url()).getEncodedAuthority()).build();
            // The fragment is passed as the receiver of the result.
            BannerManager.getBannersFromServer(app, standIn, fragment);
            View discover = home.findViewById(R.id.title_discover);
            // An empty result sets both the discover title and its layout to INVISIBLE.
            assertTrue(waitFor(() -> discover.getVisibility() == View.INVISIBLE, 10));
            assertEquals(View.INVISIBLE, home.findViewById(R.id.title_discover_layout).getVisibility());
        } finally {
            feed.stop();
        }
    }

    @Test
    public void theWidgetNotificationIsPostedOnceAndItsActionCancelsIt() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts the notification under id 1001, with its title taken from the string resource.
        HomeFragment.showWidgetEnableNotification(app, true);
        Notification notification = shadowOf(manager).getNotification(1001);
        assertEquals(app.getString(R.string.widget_notification_title), shadowOf(notification).getContentTitle());
        assertEquals(1, shadowOf(manager).size());
        // A second call while the notification is showing does not add another.
        HomeFragment.showWidgetEnableNotification(app, true);
        assertEquals(1, shadowOf(manager).size());

        Notification.Action install = notification.actions[0];
        assertEquals(app.getString(R.string.notifcation_install), install.title.toString());
        assertEquals(WidgetEnableReceiver.class.getName(),
                shadowOf(install.actionIntent).getSavedIntent().getComponent().getClassName());
        // The action's pending intent targets WidgetEnableReceiver; delivering its saved intent
        // directly cancels the notification.
        new WidgetEnableReceiver().onReceive(app, shadowOf(install.actionIntent).getSavedIntent());
        assertNull(shadowOf(manager).getNotification(1001));

        // With install state 1 stored, the call posts nothing.
        Utils.putInstallState(app, 1);
        HomeFragment.showWidgetEnableNotification(app, true);
        assertEquals(0, shadowOf(manager).size());
    }
}
