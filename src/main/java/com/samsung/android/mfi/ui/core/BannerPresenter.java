/*
 * Loads banners for the UI and the app widget. loadBanners saves the device banner list to the
 * cache, sets device features, and tells the widget by broadcast. Only for two sales codes does it
 * then ask BannerManager to fetch server banners for the view. getBanners reads both cached lists
 * back, with server banners first.
 */
package com.samsung.android.mfi.ui.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.CacheManager;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.appwidget.MFIAppWidget;
import com.samsung.android.mfi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for giving/modifying banners in UI
 */
public class BannerPresenter implements BannerContract.Actions {

	private final BannerContract.View mView;
	private Context mContext;
	
	public BannerPresenter(Context context, BannerContract.View view) {
		this.mContext = context.getApplicationContext();
		this.mView = view;
	}

	/**
	 * Builds a new list on each call, with cached server banners before cached device banners, so
	 * callers may change it without touching the cache.
	 */
	public static List<BannerItem> getBanners(Context context) {
		List<BannerItem> itemList = new ArrayList<>();
		List<BannerItem> mServerBannerList = CacheManager.getServerBanners(context);
		itemList.addAll(mServerBannerList);
		List<BannerItem> mDeviceBannerList = CacheManager.getBanners(context);
		itemList.addAll(mDeviceBannerList);
		return itemList;
	}
	
	/**
	 * Sends an explicit broadcast with the BANNER_FETCHED action to MFIAppWidget, so only that
	 * receiver class gets it.
	 */
	public static void updateAppWidget(Context context) {
		Intent widgetIntent = new Intent(context, MFIAppWidget.class);
		widgetIntent.setAction("com.mygalaxy.widget.BANNER_FETCHED");
		context.sendBroadcast(widgetIntent);
	}

	@Override
	public void loadBanners() {
		Log.d("MFIAppWidget", "BannerPresenter - loadBanners()");
		
		//Adding dummy device features banners to cache
		List<BannerItem> mDeviceBannerList = BannerManager.getDummyBanners(mContext);
		CacheManager.saveBanners(mContext, mDeviceBannerList);		
		BannerManager.setDeviceFeatures(mContext);
		updateAppWidget(this.mContext);
		// The server fetch runs only for sales codes INS and INU. Other codes keep just the cached
		// device banners, and the widget broadcast above has already been sent before any server
		// result arrives.
		if (Utils.getSalseCode().equals("INS") || Utils.getSalseCode().equals("INU")) {
			BannerManager.getBannersFromServer(this.mContext,BannerManager.getFeedApiUri(mContext), this.mView);
		}
	}
}
