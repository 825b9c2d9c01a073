/*
 * Drives the whole app inside Robolectric with native graphics, step by step, using waitFor to
 * advance the main looper in 100 ms steps while background threads carry on. Traffic reaches two
 * local servers: the feed request is rewritten to the feed server's host and port, and HTTP
 * connections that honour the JVM proxy properties go to the ingestion server. Results are read
 * back from laid-out views, from the grid adapter's item list by reflection, from the analytics
 * SDK's sent logs and from the JSON bodies the ingestion server accepted.
 */
package com.samsung.android.mfi;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.activity.HomeActivity;
import com.samsung.android.mfi.ui.activitybanner.AutoScrollPager;
import com.samsung.android.mfi.ui.appwidget.BannerService;
import com.samsung.android.mfi.ui.appwidget.MFIAppWidget;
import com.samsung.android.mfi.ui.core.BannerContract;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.sec.aegis.utils.service.AegisGCMTaskService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.FeedServer;
import standin.IngestionServer;

import static com.samsung.android.mfi.SamsungDevice.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's run, not a test: the host's part. It starts the feed and ingestion stand-ins,
 * creates the app on the Samsung device stand-in, fetches the feed from the stand-in, opens
 * HomeActivity, places and updates the widget, asks BannerService's factory for each banner view
 * off the main thread, and prints what each shows and what the analytics stand-ins received. It
 * writes the home screen to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    /**
     * Data files the two local servers are started with, relative to the working directory.
     */
    private static final File DATA = new File("stubs/standin/data");
    private static FeedServer feed;
    private static IngestionServer ingestion;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Both servers start once for the class, before the app code runs, so their addresses are
        // known when the proxy is set and the feed address rewritten.
        feed = FeedServer.start(0, new File(DATA, "campaigns.json"));
        ingestion = IngestionServer.start(0, new File(DATA, "trackers.json"));
        // The standard JVM proxy properties send plain-HTTP connections that use them to the
        // ingestion server, whatever host they name; the feed call is redirected separately by
        // rewriting its URI.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(ingestion.port()));
        say("stand-ins: feed " + feed.url() + ", ingestion on port " + ingestion.port() + " (the app's HTTP proxy)");
    }

    @AfterClass
    public static void stopStandIns() {
        feed.stop();
        ingestion.stop();
    }

    private static void say(String line) {
        System.out.println("[run] " + line);
    }

    /**
     * Returns "-" when the id is absent or not a TextView, so a layout lacking a title or
     * description still prints a line.
     */
    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "-";
    }

    /**
     * Marks each page dot by comparing its drawable's constant state with that of the
     * selected-page drawable; drawables loaded from the same resource share that state, so an
     * identity check is enough. A child may be the ImageView itself or a wrapper holding
     * selector_image.
     */
    private static String dots(ViewGroup selectors, Context context) {
        Drawable.ConstantState lit = context.getDrawable(R.drawable.selected_page_activity_banner).getConstantState();
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < selectors.getChildCount(); i++) {
            View child = selectors.getChildAt(i);
            ImageView dot = child instanceof ImageView ? (ImageView) child : (ImageView) child.findViewById(R.id.selector_image);
            // For example, three dots with the second page current print as ○●○.
            dots.append(dot.getDrawable() != null && dot.getDrawable().getConstantState() == lit ? "●" : "○");
        }
        return dots.toString();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Directory the downloaded banner images are expected in; the run polls it for files.
        File banners = new File(app.getFilesDir(), "SamsungWidget");
        // The superclass name shows which application class the running one extends.
        say("app started: " + app.getClass().getSuperclass().getSimpleName() + " on a " + android.os.Build.MANUFACTURER + " device");

        // 1. the promo feed, from the feed stand-in
        Uri standIn = BannerManager.getFeedApiUri(app).buildUpon().scheme("http")
                .encodedAuthority(Uri.parse(feed.url()).getEncodedAuthority()).build();
        // One-element array, so the anonymous callback can hand back a result that the run then
        // polls.
        final String[] feedResult = {null};
        BannerManager.getBannersFromServer(app, standIn, new BannerContract.View() {
            public void updateBanners(List<BannerItem> list) {
                feedResult[0] = list.size() + " banners";
            }

            public void updateBannerError(String error) {
                feedResult[0] = "error: " + error;
            }

            public void hideDiscover() {
            }
        });
        // The list callback and the image files are awaited separately, up to 20 s and 10 s;
        // list() is null while the directory does not exist, hence the null check.
        waitFor(() -> feedResult[0] != null, 20);
        waitFor(() -> banners.list() != null && banners.list().length >= 2, 10);
        say("feed: " + feedResult[0] + "; images in files/SamsungWidget: " + String.join(", ", banners.list()));

        // 2. the home screen
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // A condition that never holds just runs the main looper for the full time, here 1 s, so
        // posted work and layout finish before views are read.
        waitFor(() -> false, 1);
        AutoScrollPager pager = root.findViewById(R.id.banner_switcher);
        StringBuilder pages = new StringBuilder();
        List<View> laidOut = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            laidOut.add(pager.getChildAt(i));
        }
        // Child order need not match page order, so pages are sorted by left edge to print them as
        // they sit on screen.
        laidOut.sort(Comparator.comparingInt(View::getLeft));
        for (View page : laidOut) {
            pages.append("\n[run]   ").append(text(page, R.id.banner_title)).append(" - ").append(text(page, R.id.banner_desc));
        }
        say("home pager pages, left to right:" + pages);
        ViewGroup selectors = root.findViewById(R.id.page_selector_layout);
        say("home pager dots: " + dots(selectors, app) + " (page " + pager.getCurrentItem() + ")");
        // Five seconds of looper time let the pager's auto-scroll advance before the dots are read
        // again.
        waitFor(() -> false, 5);
        say("after auto-scroll: dots " + dots(selectors, app) + " (page " + pager.getCurrentItem() + ")");
        RecyclerView grid = root.findViewById(R.id.banner_recycler_grid);
        // The items come from the adapter's private mItems field by reflection, while
        // getChildCount below counts only the cells the RecyclerView has laid out.
        List<BannerItem> gridItems = ReflectionHelpers.getField(grid.getAdapter(), "mItems");
        StringBuilder cells = new StringBuilder();
        for (BannerItem item : gridItems) {
            cells.append("\n[run]   ").append(item.getCampaignId()).append(" ").append(item.getCampaignTitle());
        }
        say("home grid: " + grid.getAdapter().getItemCount() + " items, " + grid.getChildCount() + " shown" + cells);
        say("home Discover: " + (root.findViewById(R.id.title_discover).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + "; error text: " + (root.findViewById(R.id.cms_banner_error_layout).getVisibility() == View.VISIBLE
                ? text(root, R.id.cms_error_text) : "none"));
        screenshot(root, new File("target/home-screen.png"));

        // 3. the widget: placed and updated by the home-screen host
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Robolectric's shadow creates one widget of the provider with that layout and returns its
        // ids; the broadcast then delivers the update as a launcher would.
        int[] ids = shadowOf(widgets).createWidgets(MFIAppWidget.class, R.layout.mfi_widget_root_layout, 1);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, MFIAppWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        waitFor(() -> false, 1);
        // "appWidgetId" is the key of AppWidgetManager.EXTRA_APPWIDGET_ID, so the service sees
        // which widget it serves.
        Intent adapterIntent = new Intent(app, BannerService.class).putExtra("appWidgetId", ids[0]);
        BannerService service = Robolectric.buildService(BannerService.class, adapterIntent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(adapterIntent);
        // onCreate, then onDataSetChanged, is the order a widget host follows before it asks for
        // the count and the views.
        factory.onCreate();
        factory.onDataSetChanged();
        // getViewAt runs on one separate thread, since a widget host calls it off the main thread;
        // waitFor keeps the main looper turning meanwhile, so work the factory posts there can
        // finish.
        ExecutorService host = Executors.newSingleThreadExecutor();
        say("widget " + ids[0] + ": " + factory.getCount() + " banners");
        for (int i = 0; i < factory.getCount(); i++) {
            final int position = i;
            Future<RemoteViews> view = host.submit((Callable<RemoteViews>) () -> factory.getViewAt(position));
            waitFor(view::isDone, 10);
            // apply inflates the RemoteViews into a real view, so its texts and dots can be read
            // like any other view.
            View item = view.get().apply(app, new FrameLayout(app));
            say("  widget banner " + i + ": " + text(item, R.id.banner_title) + " - " + text(item, R.id.banner_desc)
                    + "  " + dots((ViewGroup) item.findViewById(R.id.page_selector_layout), app));
        }
        host.shutdown();

        // 4. analytics: the vendor SDK stand-in, and a flush through the GCM task to the ingestion stand-in
        for (Map<String, String> log : SamsungAnalytics.getInstance().getSentLogs()) {
            say("vendor analytics received: " + log);
        }
        // Starting the task service with the repeat task's tag runs one upload pass, which sends
        // the stored events to the ingestion server through the proxy.
        Robolectric.buildService(AegisGCMTaskService.class,
                new Intent().putExtra("tag", "AegisGCMTaskService_Repeat_Task")).create().startCommand(0, 1);
        // Up to 20 s for the first accepted body; each body is then printed with its count, user
        // attributes and every event's section, action and attributes.
        waitFor(() -> !ingestion.accepted().isEmpty(), 20);
        for (JsonObject payload : ingestion.accepted()) {
            StringBuilder events = new StringBuilder();
            for (JsonElement event : payload.getAsJsonArray("EVENTS_INFO")) {
                JsonObject e = event.getAsJsonObject();
                events.append("\n[run]   ").append(e.get("EVENT_SECTION").getAsString()).append(" / ")
                        .append(e.get("EVENT_ACTION").getAsString()).append(" ").append(e.get("EVENT_ATTRS"));
            }
            say("ingestion accepted " + payload.get("EVENTS_COUNT") + " events, user attributes "
                    + payload.get("USER_ATTRIBUTES") + events);
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        // The view must be laid out by now: a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("home screen written to " + file);
    }
}
