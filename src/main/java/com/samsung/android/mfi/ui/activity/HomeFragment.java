/*
 * Shows the home screen, a scrolling banner pager above a one-column grid of banner items, and
 * posts a notification that prompts the user to enable the widget. The fragment is the view side
 * of a presenter. onCreateView builds the views, adapter, presenter and a blocking progress
 * dialog. Each onResume fills the pager with placeholder banners, asks the presenter to load, and
 * restarts scrolling. The presenter answers through updateBanners or updateBannerError, and both
 * dismiss the dialog. The static notification methods share mNotifyMgr, which
 * showWidgetEnableNotification must set before the channel is created.
 */
package com.samsung.android.mfi.ui.activity;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.WidgetEnableReceiver;
import com.samsung.android.mfi.ui.activitybanner.BannerView;
import com.samsung.android.mfi.ui.adapter.BannerGridAdapter;
import com.samsung.android.mfi.ui.core.BannerContract;
import com.samsung.android.mfi.ui.core.BannerPresenter;
import com.samsung.android.mfi.utils.AgeisAnalytics;
import com.samsung.android.mfi.utils.GsimLogging;
import com.samsung.android.mfi.utils.SaLogging;
import com.samsung.android.mfi.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment implements BannerContract.View {
    /**
     * Used both as the id of the created channel and as the channel given to the builder, so the
     * posted notification lands in that channel.
     */
    private static String GROUP_NOTI_TAG = "mygalaxy_widget_noti";
    /**
     * Shared by the two static notification methods; it is assigned only in
     * showWidgetEnableNotification, just before createNotificationChannel reads it.
     */
    public static NotificationManager mNotifyMgr;
    private RelativeLayout mDiscoverLayout;
    private BannerView mBannerView;
    private RecyclerView mRecyclerView;
    private RelativeLayout mErrorView;
    private BannerGridAdapter mBannerGridAdapter;
    private BannerContract.Actions mBannerPresenter;
    private Context mContext;
    private TextView mError;
    private TextView mDiscoverTitle;
    private ProgressDialog mProgressDialog;

    /**
     * Channels exist only from Android O, so on older releases this returns at once and the
     * builder's defaults and priority alone decide how the notification behaves.
     */
    private static void createNotificationChannel(String channelId, String channelName, String description, boolean isImportant) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        int importance = NotificationManager.IMPORTANCE_MIN;
        if (isImportant) {
            importance = NotificationManager.IMPORTANCE_MAX;
        }

        NotificationChannel channel = new NotificationChannel(channelId,
                channelName,
                importance);
        channel.setDescription(description);
        mNotifyMgr.createNotificationChannel(channel);
        Log.d("MFIAppWidget", "HomeFragement - channel created()");
    }

    public static void showWidgetEnableNotification(Context context, boolean isImportant) {
        Log.d("MFIAppWidget", "HomeFragement - showWidgetEnableNotification()");
        // Returns without posting when the notification is already visible or the install state
        // reads 1, so a notification already on screen is left as it is.
        if (Utils.isNotificationVisible(context) || Utils.getInstallState(context) == 1) {
            return;
        }
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel(GROUP_NOTI_TAG, context.getString(R.string.application_name), "", isImportant);
        // Auto-cancel is off, so tapping the notification does not remove it; the big-text style
        // shows the full description when expanded.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, GROUP_NOTI_TAG)
                .setSmallIcon(R.drawable.my_galaxy_widget_status_bar_icon)
                .setContentTitle(context.getString(R.string.widget_notification_title))
                .setContentText(context.getString(R.string.widget_notification_description))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.widget_notification_description)))
                .setAutoCancel(false);

        // Below Android O these defaults and the priority set how intrusive the notification is;
        // from O on, the channel importance chosen above governs.
        if (!isImportant) {
            // All defaults except sound
            mBuilder.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        // The install button sends this explicit broadcast to WidgetEnableReceiver.
        Intent widgetEnableIntent = new Intent(context, WidgetEnableReceiver.class);
        widgetEnableIntent.setAction("com.samsung.android.mfi.ACTION_ENABLE_WIDGET");

        // Swiping the notification away sends this broadcast, which is matched by action only
        // because no component is set.
        Intent notificationDeleteIntent = new Intent("com.samsung.android.mfi.ACTION_DISABLE_NOTIFICATION");

        // Both PendingIntents use request code 0 but wrap different intents, so they stay
        // separate; FLAG_UPDATE_CURRENT refreshes an existing matching one instead of creating
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                widgetEnableIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0,
                notificationDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(0, context.getString(R.string.notifcation_install), pendingIntent);
        mBuilder.setDeleteIntent(deletePendingIntent);
        // The fixed id makes a repeat call replace the posted notification rather than add a
        // second one.
        mNotifyMgr.notify(Utils.NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * INVISIBLE rather than GONE keeps the discover section's space in the layout.
     */
    @Override
    public void hideDiscover() {
        Log.d("MFIAppWidget", "HomeFragement - hideDiscover");
        mDiscoverLayout.setVisibility(View.INVISIBLE);
        mDiscoverTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * The stored context is what onCreateView and onResume use to build the adapter, presenter and
     * dialog and to log; the fragment lifecycle calls onAttach before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Re-runs the whole resume sequence, so a configuration change logs the screen again, resets
     * the placeholder banners and reloads them from the presenter.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MFIAppWidget", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_device_features, container, false);
        AgeisAnalytics.trackEvent("Homescreen",
                "VIEW_ALL_CLICKED", new HashMap<String, String>());
        mBannerView = rootView.findViewById(R.id.banner_view);
        mRecyclerView = rootView.findViewById(R.id.banner_recycler_grid);
        mErrorView = rootView.findViewById(R.id.cms_banner_error_layout);
        mDiscoverLayout = rootView.findViewById(R.id.title_discover_layout);
        mDiscoverTitle = rootView.findViewById(R.id.title_discover);
        mError = rootView.findViewById(R.id.cms_error_text);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mBannerGridAdapter = new BannerGridAdapter(mContext);
        mRecyclerView.setAdapter(mBannerGridAdapter);
        // The presenter gets this fragment as its view, so its results come back through the
        // BannerContract.View methods below.
        mBannerPresenter = new BannerPresenter(mContext, this);
        // The user cannot cancel the dialog; it stays up until updateBanners or updateBannerError
        // reports, or until the view is destroyed.
        mProgressDialog = new ProgressDialog(mContext, R.style.AppListDialog);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view it was shown over when loading
        // has not finished.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        GsimLogging.insertLog(mContext, "1009");
        SaLogging.sendSAEventLog("102", "1009");
        Log.d("MFIAppWidget", "HomeFragement - onResume()");
        // Placeholder banners go in first so the pager has pages while the presenter loads;
        // scrolling resumes only after both.
        mBannerView.setBanners(BannerManager.getDummyBanners(mContext));
        mBannerPresenter.loadBanners();
        mBannerView.resumeBannerScroll();
    }

    @Override
    public void onPause() {
        // Scrolling stops before the fragment pauses, so the pager does not keep turning pages
        // while the screen is not in front.
        mBannerView.pauseBannerScroll();
        super.onPause();
    }


    @Override
    public void updateBannerError(String text) {
        Log.d("MFIAppWidget", "HomeFragement - updateBannerError");
        // The grid keeps its space while the error layout shows the message.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        mError.setText(text);
        // Checking isShowing lets either result callback arrive after the dialog is already gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void updateBanners(List<BannerItem> bannerItemList) {
        Log.d("MFIAppWidget", "HomeFragement - updateBanners");
        // Replaces the adapter's items and redraws the whole grid, since no per-item change is
        // reported.
        mBannerGridAdapter.setItems(bannerItemList);
        mBannerGridAdapter.notifyDataSetChanged();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
