/*
 * Shows a swipeable strip of banners with a row of page dots under it, and turns a tap into a
 * launch of whatever the current banner points at. setBanners fills the shared BannerPagerAdapter,
 * gives the AutoScrollPager either that adapter or the AutoScrollAdapter that wraps it, and
 * rebuilds the dots. onPageSelected then moves the highlighted dot and logs a swipe event, and
 * onClick reads the same current page to pick a launch route. mCurrentSelectedPage holds the pager
 * position, which in looping mode can run past the banner count, so each lookup first maps it to a
 * banner index through getVirtualPosition.
 */
package com.samsung.android.mfi.ui.activitybanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.adapter.AutoScrollAdapter;
import com.samsung.android.mfi.ui.adapter.BannerPagerAdapter;
import com.samsung.android.mfi.ui.appwidget.Action;
import com.samsung.android.mfi.utils.AgeisAnalytics;
import com.samsung.android.mfi.utils.GsimLogging;
import com.samsung.android.mfi.utils.SaLogging;
import com.samsung.android.mfi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String TAG = BannerView.class.getSimpleName();

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Gets no adapter here; the first setBanners call picks one, since a null adapter takes the
	 * first branch there.
	 */
	private AutoScrollPager mBannerPager;
	private AutoScrollAdapter mBannerScrollAdapter;
	/**
	 * One instance is shared. It holds the banner list and is also the adapter wrapped by
	 * mBannerScrollAdapter, so updating it updates both.
	 */
	private BannerPagerAdapter mBannersAdapter;
    private LinearLayout mPageSelectorLayout;
    /**
     * One dot per banner, in banner order, so a banner index taken modulo the count is also the
     * dot index.
     */
    private final ArrayList<ImageView> mPageSelectors = new ArrayList<ImageView>();
	
	/**
	 * The raw pager position. With the looping adapter it ranges over 0..999, not over the banner
	 * indices.
	 */
	private int mCurrentSelectedPage;

	public BannerView(Context context) {
		this(context, null);
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// With attachToRoot true the layout becomes this view's child, so the findViewById calls
		// below search it.
		inflater.inflate(R.layout.activity_banner_view, this, true);
		mBannerPager = findViewById(R.id.banner_switcher);
        mBannersAdapter = new BannerPagerAdapter(mContext);
        mBannerScrollAdapter = new AutoScrollAdapter(mBannersAdapter);
        // Registered once here, so page selection and taps keep working when setBanners later
        // swaps adapters.
        mBannerPager.addOnPageChangeListener(this);
        mBannerPager.setOnClickListener(this);
        mPageSelectorLayout = findViewById(R.id.page_selector_layout);
	}

    private void launchStore(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.startActivity(intent);
    }

    private void showWebPage(String url) {
    }

    /**
     * Clears the dot for the old page and lights the dot for the new one. It must run before
     * mCurrentSelectedPage is overwritten, because it reads the old value. For example, with 3
     * banners a move from position 5 to 6 clears dot 2 and lights dot 0.
     */
    private void switchPageSelectionWithCurrent(int position) {
        if (mPageSelectors == null || mPageSelectors.isEmpty()) {
            return;
        }
        mPageSelectors.get(mBannerScrollAdapter.getVirtualPosition(mCurrentSelectedPage)).setImageResource(R.drawable.unselected_page_activity_banner);
        mPageSelectors.get(mBannerScrollAdapter.getVirtualPosition(position)).setImageResource(R.drawable.selected_page_activity_banner);
    }
	
	/**
	 * Rebuilds one dot per banner, then returns the pager to position 0 and lights dot 0. With a
	 * count of zero the layout is left empty and no dot is lit.
	 */
	private void updatePageSelectors(int totalPageCount) {
        mPageSelectorLayout.removeAllViews();
        mPageSelectors.clear();
        for (int i = 0; i < totalPageCount; i++) {
            // Inflated with no parent, so the row's own layout params are not applied until
            // addView attaches it.
            View pageSelectorLayout = inflater.inflate(R.layout.activity_banner_view_page_selector, null);
            ImageView pageSelector = pageSelectorLayout.findViewById(R.id.selector_image);
            pageSelector.setImageResource(R.drawable.unselected_page_activity_banner);
            mPageSelectorLayout.addView(pageSelectorLayout);
            mPageSelectors.add(pageSelector);
        }
		mCurrentSelectedPage = 0;
        mBannerPager.setCurrentItem(mCurrentSelectedPage);
        if (!mPageSelectors.isEmpty()) {
            mPageSelectors.get(mBannerScrollAdapter.getVirtualPosition(mCurrentSelectedPage)).setImageResource(R.drawable.selected_page_activity_banner);
        }
	}

	@Override
	public void onClick(View view) {
		// Maps the pager position to a banner index. For example, position 7 with 3 banners gives
		// banner 1.
		int pageInRealCount = mBannerScrollAdapter.getVirtualPosition(mCurrentSelectedPage);
		Log.d("MFIAppWidget", TAG + " - " + "onClick()" + " - " + "clicked: " + pageInRealCount);
		GsimLogging.insertLog(mContext, "1014");
        SaLogging.sendSAEventLog("102", "1014");
        // getItem returns null for an index out of range, and in that case the tap does nothing
        // beyond the two log calls above.
        BannerItem banner = mBannersAdapter.getItem(pageInRealCount);
        try {
        	// Routes are tried in order: mall component, stub package, any other component name,
        	// server campaign, and finally the default banner intent. Only the first match is
        	// used.
        	if (banner != null) {
        		Intent i = new Intent();
        		// The mall component is launched only when that package is installed and enabled.
        		// Otherwise the user is sent to the store listing, once.
        		if (banner.getComponentName() != null && banner.getComponentName().contains("com.samsungmall/com.sec.android.app.esd.homepage.SplashScreen") ) {
        			banner.getComponentName().split("/");
                    AgeisAnalytics.deviceFeatureLogs(i, true);
                    boolean isEnabled = false;
                    try {
                        // getApplicationInfo throws when the package is not installed, and that
                        // case goes to the store listing and returns.
                        ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo("com.samsungmall", 0);
                        isEnabled = ai.enabled;
                    } catch (Exception e) {
                        Log.e("MFIAppWidget", "Action" + " - " + "error: " + e.getMessage());
                        Utils.openSamsungMallOnPlayStore(mContext);
                        return;
                    }
        			if (!isEnabled) {
                        Utils.openSamsungMallOnPlayStore(mContext);
        			} else {
                        Intent intent = Utils.buildIntentFromComponent(banner.getComponentName());
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("MFIAppWidget", "Action" + " - " + "error: " + e.getMessage());
                            e.printStackTrace();
                        }
        			}
                } else if (banner.getIsStub() && mContext != null) {
                	Intent stub = Utils.getIntentForStub(mContext, banner.getPckgName());
                	// No intent could be built for the stub package, so nothing is launched.
                	if (stub == null) return;
                	stub.putExtra("campaignTitle", banner.getCampaignTitle());
                	AgeisAnalytics.deviceFeatureLogs(stub, true);
                	try {
                		mContext.startActivity(stub);
                	} catch(Exception exc) {
                		Log.d("MFIAppWidget", TAG + " - " + "onClick()" + " - " + "error: " + exc.getMessage());
                	}
                } else if (!TextUtils.isEmpty(banner.getComponentName())) {
                	Intent intent = Utils.buildIntentFromComponent(banner.getComponentName());
                	banner.getComponentName().split("/");
                	intent.putExtra("campaignTitle", banner.getCampaignTitle());
                	AgeisAnalytics.deviceFeatureLogs(intent, true);
                	try {
                		mContext.startActivity(intent);
                	} catch(Exception exc) {
                		Log.d("MFIAppWidget", TAG + " - " + "onClick()" + " - " + "error: " + exc.getMessage());
                	}
                } else if (banner.getIsServer()) {
                	// Server campaigns pass all their link fields on. TYPE 2 marks this route,
                	// while the default route below uses TYPE 1.
                	Intent intent = Action.fillInMyGalaxyServerIntent(banner.getCampaignId(), banner.getMyGalaxyServerLink(), banner.getCampaignType(), banner.getCampaignTitle(), banner.getImageUrl(), banner.getPckgName(), banner.getWebLink(), banner.getAndroidWebLink(), banner.getActivityName(), banner.getParseUri());
                    intent.putExtra("TYPE", 2);
                    Action.launchMyGalaxy(mContext, intent);
                    AgeisAnalytics.serviceLogs(intent, true);
                } else {
                	Intent i2 = Action.fillInMyGalaxyBannerIntent(banner.getCollectionId(), banner.getCampaignType(), banner.getCampaignId(), banner.getCampaignTitle(), banner.getImageUrl());
                    i2.putExtra("TYPE", 1);
                    Action.launchMyGalaxy(mContext, i2);
                    AgeisAnalytics.deviceFeatureLogs(i2, true);
                }
        	}
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A repeat selection of the same position skips the dot swap but is still logged below.
		if (mCurrentSelectedPage != position) {
			switchPageSelectionWithCurrent(position);
			mCurrentSelectedPage = position;
		}
    	int pageInRealCount = mBannerScrollAdapter.getVirtualPosition(mCurrentSelectedPage);
    	BannerItem banner = mBannersAdapter.getItem(pageInRealCount);
    	HashMap<String, String> properties = new HashMap<String, String>();
    	properties.put("NAVIGATION_BUTTON", "Swipe");
        properties.put("BANNER_TYPE", "Device Feature");
        properties.put("BANNER_PROMOTED", "false");
        properties.put("BANNER_PARTNER_NAME", banner.getCampaignTitle());
        properties.put("BANNER_PARTNER_ID", "0000000");
        AgeisAnalytics.trackEvent("First Depth", "NAVIGATE_BANNER", properties);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void pauseBannerScroll() {
		this.mBannerPager.pauseAutoScroll();
	}
	
	public void resumeBannerScroll() {
		// Jumps without animation to the position equal to the banner count, which maps to banner
		// 0. For example, with 3 banners it moves to position 3, which shows banner 0.
		this.mBannerPager.setCurrentItem(mBannerScrollAdapter.getRealCount(), false);
		this.mBannerPager.resumeAutoScroll();
	}
	
	/**
	 * The list is copied, and null or empty is treated as no banners. One banner uses the plain
	 * adapter and more than one uses the looping adapter. The adapter is replaced only when its
	 * type no longer fits. An empty list gets the plain adapter before the list is emptied, since
	 * the looping adapter needs at least one banner.
	 */
	public void setBanners(final List<BannerItem> items) {
		List<BannerItem> mItems;
        mItems = new ArrayList<BannerItem>();
		if (items != null && !items.isEmpty()) {
			mItems.addAll(items);
		}
		// Moves off the looping adapter before the list is emptied, because the looping adapter
		// takes positions modulo the banner count.
		if (mItems.isEmpty() && mBannerPager.getAdapter() instanceof AutoScrollAdapter) {
			mBannerPager.setAdapter(mBannersAdapter);
		}
		mBannersAdapter.setItems(mItems);
		// Read after the possible reset above, so an emptied list is seen here with the plain
		// adapter.
		PagerAdapter adapter = mBannerPager.getAdapter();
		if (adapter == null) {
			if (mItems.size() == 1) {
				Log.d("MFIAppWidget", TAG + " - " + "setBanners()" + " - " + "size: 1");
                mBannerPager.setAdapter(mBannersAdapter);
            } else if (mItems.size() > 1) {
				Log.d("MFIAppWidget", TAG + " - " + "setBanners()" + " - " + "size:" + mItems.size());
                mBannerPager.setAdapter(mBannerScrollAdapter);
            }
        } else {
            // An adapter is replaced only when the banner count no longer fits its type. A list
            // that becomes empty while the plain adapter is set keeps it.
            if (mItems.size() > 1 && adapter instanceof BannerPagerAdapter) {
				Log.d("MFIAppWidget", TAG + " - " + "setBanners()" + " - " + "size:" + mItems.size());
                mBannerPager.setAdapter(mBannerScrollAdapter);
            } else if (mItems.size() == 1 && adapter instanceof AutoScrollAdapter) {
				Log.d("MFIAppWidget", TAG + " - " + "setBanners()" + " - " + "size: 1");
                mBannerPager.setAdapter(mBannersAdapter);
            }
        }
		mBannersAdapter.notifyDataSetChanged();
		// This call reaches mBannersAdapter again, because the looping adapter forwards both
		// notifications and observer registration to the adapter it wraps.
		mBannerScrollAdapter.notifyDataSetChanged();
		// Resets the pager to position 0 and rebuilds the dots every time, so the current page is
		// not kept across calls.
		updatePageSelectors(mItems.size());
	}
}
