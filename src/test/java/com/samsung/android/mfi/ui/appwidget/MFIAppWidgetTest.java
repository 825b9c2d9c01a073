/*
 * Tests the MFIAppWidget provider and the factory of its BannerService under Robolectric; each
 * test starts with the built-in banners cached and one widget placed through the shadow
 * AppWidgetManager. Intents go straight to the provider's onReceive. The effects are read from the
 * shadow application (started activities, broadcasts, toasts), from the notification manager, the
 * analytics singleton, stored events and preferences. RemoteViews are inspected by reading their
 * private action list through reflection, which gives the values a widget host would apply.
 */
package com.samsung.android.mfi.ui.appwidget;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.CacheManager;
import com.samsung.android.mfi.repository.InternalStorage;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.activity.HomeFragment;
import com.samsung.android.mfi.utils.Utils;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static com.samsung.android.mfi.SamsungDevice.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MFIAppWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final MFIAppWidget provider = new MFIAppWidget();
    /**
     * Set by placeWidget before each test; the RemoteViews read later come from the update that
     * ran when the widget was placed.
     */
    private int widgetId;

    @Before
    public void placeWidget() {
        // Caching the banners before placing the widget means the first update already sees them.
        CacheManager.saveBanners(app, BannerManager.getDummyBanners(app));
        widgetId = shadowOf(widgets).createWidget(MFIAppWidget.class, R.layout.mfi_widget_root_layout);
    }

    private static BannerItem serverBanner(String id) {
        BannerItem banner = new BannerItem();
        banner.setCampaignId(id);
        banner.setCampaignTitle("Campaign " + id);
        banner.setIsServer(true);
        // The image URL points at a bundled drawable, so loading it needs no network.
        banner.setImageUrl("android.resource://com.samsung.android.mfi/" + R.drawable.banner_placeholder);
        banner.setAndroidWebLink("https://promo.example/" + id);
        return banner;
    }

    /**
     * Scans every sent log, because other calls may log after the one being looked for.
     */
    private boolean vendorLogged(String screen, String event) {
        for (Map<String, String> log : SamsungAnalytics.getInstance().getSentLogs()) {
            if (screen.equals(log.get("screen")) && event.equals(log.get("event"))) {
                return true;
            }
        }
        return false;
    }

    private void receive(String action) {
        provider.onReceive(app, new Intent(action));
    }

    /** The RemoteViews action of that class, as a host reads it. */
    private static Object action(RemoteViews rv, String name) {
        // Matches by the action's simple class name, since these action classes are not public;
        // returns null when no such action exists.
        for (Object action : (List<?>) ReflectionHelpers.getField(rv, "mActions")) {
            if (action.getClass().getSimpleName().equals(name)) {
                return action;
            }
        }
        return null;
    }

    private static Intent fillIn(RemoteViews rv) {
        // Follows the click-response action to the fill-in intent it carries, the intent a host
        // merges into the template pending intent when an item is clicked.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(action(rv, "SetOnClickResponse"), "mResponse"), "mFillIntent");
    }

    @Test
    public void updateBindsTheFlipperToBannerService() {
        // The shadow keeps widget info keyed by id, including the last RemoteViews applied.
        Map<Integer, Object> placed = ReflectionHelpers.getField(shadowOf(widgets), "widgetInfos");
        RemoteViews rv = ReflectionHelpers.getField(placed.get(widgetId), "lastRemoteViews");
        Intent bound = ReflectionHelpers.getField(action(rv, "SetRemoteViewsAdapterIntent"), "mIntent");
        assertEquals(BannerService.class.getName(), bound.getComponent().getClassName());
        // The id extra tells the service which widget it serves.
        assertEquals(widgetId, bound.getIntExtra("appWidgetId", -1));
    }

    @Test
    public void factoryRendersEachBannerAndItsFillInIntent() throws Exception {
        CacheManager.saveServerBanners(app, new ArrayList<>(Collections.singletonList(serverBanner("7"))));
        BannerService service = Robolectric.buildService(BannerService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        // One cached server banner plus the three built-in ones gives four items.
        assertEquals(4, factory.getCount());

        List<RemoteViews> items = new ArrayList<>();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            final int position = i;
            // a widget host asks for the views off the main thread
            items.add(Executors.newSingleThreadExecutor().submit(() -> factory.getViewAt(position)).get());
            views.add(items.get(i).apply(app, new FrameLayout(app)));
        }
        // Server banners come first in the factory's order.
        View server = views.get(0);
        Intent serverClick = fillIn(items.get(0));
        // TYPE 2 marks a server click, and it carries the web link; the server item's title stays
        // empty.
        assertEquals(2, serverClick.getIntExtra("TYPE", 0));
        assertEquals("https://promo.example/7", serverClick.getStringExtra("androidweblink"));
        assertEquals("", ((TextView) server.findViewById(R.id.banner_title)).getText().toString());

        // The built-in banners follow in their list order, so index 1 of that list sits at
        // position 2.
        View myGalaxy = views.get(2);
        assertEquals("My Galaxy", ((TextView) myGalaxy.findViewById(R.id.banner_title)).getText().toString());
        Intent stubClick = fillIn(items.get(2));
        assertEquals("com.mygalaxy", stubClick.getStringExtra("PACKAGE_NAME"));
        // Both the stub and the feature click wrap a launch intent as a parcelable extra.
        assertNotNull(stubClick.getParcelableExtra("EXTRA_LAUNCH_SUB_FEATURE_INTENT"));

        View stories = views.get(1);
        Intent featureClick = fillIn(items.get(1));
        Intent feature = featureClick.getParcelableExtra("EXTRA_LAUNCH_SUB_FEATURE_INTENT");
        assertEquals("com.samsung.android.dynamiclock", feature.getComponent().getPackageName());
        // Each page carries one dot per item, four here.
        assertEquals(4, ((android.view.ViewGroup) stories.findViewById(R.id.page_selector_layout)).getChildCount());
    }

    @Test
    public void navigationLogsTheBannerItMovesTo() throws Exception {
        receive("com.samsung.android.mfi.navigate_banner_right");
        assertTrue(vendorLogged("101", "1011"));
        receive("com.samsung.android.mfi.navigate_banner_left");
        assertTrue(vendorLogged("101", "1012"));
        // Reads the two stored NAVIGATE_BANNER events in order; moving right from the first
        // built-in banner lands on the one titled My Galaxy, and that title is what gets logged.
        List<JsonObject> events = storedEvents(app, "NAVIGATE_BANNER", 2);
        assertEquals("Right", events.get(0).getAsJsonObject("EVENT_ATTRS").get("NAVIGATION_BUTTON").getAsString());
        assertEquals("My Galaxy", events.get(0).getAsJsonObject("EVENT_ATTRS").get("BANNER_PARTNER_NAME").getAsString());
        assertEquals("Left", events.get(1).getAsJsonObject("EVENT_ATTRS").get("NAVIGATION_BUTTON").getAsString());

        // the widget as the launcher draws it anew still has its banners and its buttons
        shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        // Re-runs the binding and View all checks against the rebuilt views.
        updateBindsTheFlipperToBannerService();
        viewAllOpensHomeActivity();
    }

    @Test
    public void navigationWithOneBannerReseedsTheCache() {
        // With only one banner cached, a navigation writes the full list of three back.
        CacheManager.saveBanners(app, new ArrayList<>(BannerManager.getDummyBanners(app).subList(0, 1)));
        receive("com.samsung.android.mfi.navigate_banner_right");
        assertEquals(3, CacheManager.getBanners(app).size());
    }

    @Test
    public void bannerClickLaunchesMyGalaxyAction() {
        // Builds the fill-in intent the way the factory does, with TYPE 2 and the click action, so
        // the provider handles it as a server banner and opens the link with ACTION_VIEW.
        Intent click = Action.fillInMyGalaxyServerIntent("7", null, null, "Campaign 7", null, "",
                null, "https://promo.example/7", null, null).putExtra("TYPE", 2)
                .setAction("com.mygalaxy.widget.CLICK_BANNER");
        provider.onReceive(app, click);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://promo.example/7", started.getDataString());
    }

    @Test
    public void viewAllOpensHomeActivity() {
        // Clicks the button in the view the host built, so the pending intent set on the
        // RemoteViews is what starts HomeActivity.
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.view_all).performClick();
        assertEquals("com.samsung.android.mfi.ui.activity.HomeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enablingCancelsTheNotificationAndDisablingClearsTheInstallState() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        HomeFragment.showWidgetEnableNotification(app, false);
        assertNotNull(shadowOf(notifications).getNotification(1001));

        // Enabling cancels the posted notification, logs an event and sends a broadcast addressed
        // to the companion app's package.
        receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertNull(shadowOf(notifications).getNotification(1001));
        assertTrue(vendorLogged("103", "1026"));
        assertEquals("com.mygalaxy", lastBroadcast("com.mfi.enabled").getPackage());

        Utils.putInstallState(app, 1);
        receive(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        // Disabling resets the stored install state from 1 to 0.
        assertEquals(0, Utils.getInstallState(app));
        assertTrue(vendorLogged("101", "1028"));
        assertNotNull(lastBroadcast("com.mfi.disabled"));
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void bootCompletedResetsTheCacheOnce() {
        // The first boot broadcast removes the stored banners; after they are saved again, a
        // second one leaves them alone, so the reset runs once.
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertFalse(InternalStorage.isObjectPresent(app, "banners"));
        CacheManager.saveBanners(app, BannerManager.getDummyBanners(app));
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(InternalStorage.isObjectPresent(app, "banners"));
    }

    @Test
    public void updateDataStoresTheFeatureData() {
        provider.onReceive(app, new Intent("com.samsung.android.yuva_feature.update_data")
                .putExtra(BannerManager.META_DATA_KEY, "walkmode")
                .putExtra(BannerManager.EXTRA_FEATURE_VALUE, "4200")
                .putExtra(BannerManager.EXTRA_FEATURE_TEXT, "steps"));
        // The value and text extras are stored as a JSON object under the feature key.
        assertEquals("{\"value\":\"4200\",\"text\":\"steps\"}",
                app.getSharedPreferences(BannerManager.MFI_PREFERECES, Context.MODE_PRIVATE).getString("walkmode", null));
    }

    @Test
    public void optionsChangedAndUpdateWidgetRedrawTheWidget() {
        // Makes the shadow build new views on every update, so a different view object proves a
        // redraw took place.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        View before = shadowOf(widgets).getViewFor(widgetId);
        receive("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS");
        View afterOptions = shadowOf(widgets).getViewFor(widgetId);
        assertNotSame(before, afterOptions);
        receive("com.samsung.android.mfi.ACTION_UPDATE_WIDGET");
        assertNotSame(afterOptions, shadowOf(widgets).getViewFor(widgetId));
    }

    @Test
    public void singleInstanceShowsAToastAndEmergencyCancelsTheNotification() {
        // The single-instance action shows the widget-already-present toast.
        receive("com.sec.launcher.action.APPWIDGET_SINGLE_INSTANCE");
        assertEquals(app.getString(R.string.widget_already_present), ShadowToast.getTextOfLatestToast());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        HomeFragment.showWidgetEnableNotification(app, true);
        // Reason 1 leaves the notification in place; reason 2 cancels it.
        provider.onReceive(app, new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 1));
        assertNotNull(shadowOf(notifications).getNotification(1001));
        provider.onReceive(app, new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 2));
        assertNull(shadowOf(notifications).getNotification(1001));
    }
}
