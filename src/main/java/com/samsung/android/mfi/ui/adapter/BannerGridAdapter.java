/*
 * Backs a RecyclerView grid of banner tiles. Each tile shows an image loaded from the app's local
 * files by campaign id and launches the banner's target when tapped. The tap routes are checked in
 * the same order as in BannerView: mall component, stub package, any other component name, server
 * campaign, then the default banner intent. Unlike there, no analytics are sent and no campaign
 * title is added. The item list is replaced through setItems, which sends no change notice itself.
 */
package com.samsung.android.mfi.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.appwidget.Action;
import com.samsung.android.mfi.utils.RoundedCornersTransformation;
import com.samsung.android.mfi.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerGridAdapter extends RecyclerView.Adapter<BannerGridAdapter.ViewHolder>{
	
	private Context mContext;
	/**
	 * setItems can replace this with null, so getItemCount checks for null.
	 */
	private List<BannerItem> mItems = new ArrayList<BannerItem>();
	
	public BannerGridAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Stores the caller's list itself, not a copy, and does not notify. The caller has to call
	 * notifyDataSetChanged for the grid to update.
	 */
	public void setItems(List<BannerItem> items) {
		mItems = items;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (position < getItemCount()) {
			final BannerItem bannerItem = mItems.get(position);
			// Loads the file named after the campaign id under SamsungWidget in the app's files
			// directory. A missing file shows the placeholder through error().
			Picasso.with(mContext)
			.load(new File(mContext.getFilesDir().getAbsolutePath() + "/SamsungWidget" + "/" + bannerItem.getCampaignId()))
			.fit()
	        .placeholder(R.drawable.banner_placeholder)
	        .error(R.drawable.banner_placeholder)
			.transform(new RoundedCornersTransformation(20, 0))
			.into(holder.bannerImage);
			// Set again on each bind, so a reused holder launches the banner it was last bound to.
			holder.bannerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mContext != null) {
				        try {
				        	if (bannerItem != null) {
				        		// The mall component is opened only if that package is installed
				        		// and enabled; otherwise the store listing is opened.
				        		if (bannerItem.getComponentName() != null && bannerItem.getComponentName().contains("com.samsungmall/com.sec.android.app.esd.homepage.SplashScreen") ) {
				                    boolean isEnabled = false;
				                    try {
				                        // getApplicationInfo throws when the package is not
				                        // installed, which sends the user to the store listing and
				                        // returns.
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
				                        Intent intent = Utils.buildIntentFromComponent(bannerItem.getComponentName());
				                        try {
				                            mContext.startActivity(intent);
				                        } catch (Exception e) {
				                            Log.e("MFIAppWidget", "Action" + " - " + "error: " + e.getMessage());
				                            e.printStackTrace();
				                        }
				        			}
				                } else if (bannerItem.getIsStub() && mContext != null) {
				                	// The intent for the stub package is passed to startActivity
				                	// inside the try block, so a failure to launch is only logged.
				                	Intent stub = Utils.getIntentForStub(mContext, bannerItem.getPckgName());
				                	try {
				                		mContext.startActivity(stub);
				                	} catch(Exception exc) {
				                		Log.d("MFIAppWidget", "BannerView - onClick() - error: " + exc.getMessage());
				                	}
				                } else if (!TextUtils.isEmpty(bannerItem.getComponentName())) {
				                	Intent intent = Utils.buildIntentFromComponent(bannerItem.getComponentName());
				                	try {
				                		mContext.startActivity(intent);
				                	} catch(Exception exc) {
				                		Log.d("MFIAppWidget", "BannerView - onClick() - error: " + exc.getMessage());
				                	}
				                } else if (bannerItem.getIsServer()) {
									Intent intent = Action.fillInMyGalaxyServerIntent(bannerItem.getCampaignId(), bannerItem.getMyGalaxyServerLink(), bannerItem.getCampaignType(), bannerItem.getCampaignTitle(), bannerItem.getImageUrl(), bannerItem.getPckgName(), bannerItem.getWebLink(), bannerItem.getAndroidWebLink(), bannerItem.getActivityName(), bannerItem.getParseUri());
									intent.putExtra("TYPE", 2);
									// Sets DEPTH true, which only this grid's server route adds;
									// the BannerView server route does not set it.
									intent.putExtra("DEPTH", true);
									Action.launchMyGalaxy(mContext, intent);
				                } else {
				                	Intent i2 = Action.fillInMyGalaxyBannerIntent(bannerItem.getCollectionId(), bannerItem.getCampaignType(), bannerItem.getCampaignId(), bannerItem.getCampaignTitle(), bannerItem.getImageUrl());
				                    // TYPE 1 marks the default banner route, and TYPE 2 above
				                    // marks the server route.
				                    i2.putExtra("TYPE", 1);
				                    Action.launchMyGalaxy(mContext, i2);
				                }
				        	}
				        } catch (NumberFormatException e) {
				            e.printStackTrace();
				        }
					}
				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_banner_item, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView bannerImage;
		LinearLayout bannerLayout;
		public ViewHolder(View itemView) {
			super(itemView);
			bannerImage = itemView.findViewById(R.id.banner_image);
			bannerLayout = itemView.findViewById(R.id.banner);
		}
	}

}
