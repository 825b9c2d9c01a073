/*
 * Supplies the rows of the widget's banner flipper through a RemoteViewsService. The host binds
 * the service, gets a factory, and asks it for a count and for one RemoteViews per position. The
 * factory reads a snapshot of the banner list from BannerPresenter when it is created and again in
 * each onDataSetChanged, which the provider triggers with notifyAppWidgetViewDataChanged. Each row
 * carries a page-indicator strip, an image loaded by Picasso (a cached file for server banners
 * when one exists, otherwise the image URL), its texts, and a fill-in intent that merges into the
 * provider's click template.
 */
package com.samsung.android.mfi.ui.appwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.ui.core.BannerContract;
import com.samsung.android.mfi.ui.core.BannerPresenter;
import com.samsung.android.mfi.utils.RoundedCornersTransformation;
import com.samsung.android.mfi.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.d("MFIAppWidget", "BannerService - onGetViewFactory()");
		
		return (new RemoteViewFactory(this.getApplicationContext()));
	}

	/**
	 * Implements BannerContract.View only so it can hand itself to the presenter. Its callbacks
	 * are empty, so the rows change only when onDataSetChanged reads the banners again.
	 */
	private class RemoteViewFactory implements RemoteViewsFactory, BannerContract.View {

		private List<BannerItem> mBanners = new ArrayList<>();
		
		private Context mContext;
		private BannerPresenter mBannerPresenter;

		public RemoteViewFactory(Context context) {
			this.mContext = context;
			// Reads the current banners synchronously so getCount is correct before any refresh.
			// The presenter load started below does not write mBanners, because updateBanners
			// ignores its argument.
			this.mBanners = BannerPresenter.getBanners(context);
			
			mBannerPresenter = new BannerPresenter(context, this);
			mBannerPresenter.loadBanners();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the host requests no views.
			return mBanners == null ? 0 : mBanners.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null lets the host show its default loading view while getViewAt is still
			// working.
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv = new RemoteViews(BannerService.this.getPackageName(), R.layout.widget_banner_item_layout);

			final RemoteViews radioGroupInstance = new RemoteViews(BannerService.this.getPackageName(), R.layout.activity_banner_view_page_selector_home_not_selected);
			final RemoteViews radioGroupSelectedInstance = new RemoteViews(BannerService.this.getPackageName(), R.layout.activity_banner_view_page_selector_home_selected);
					
			// Guards against a position that is no longer valid after onDataSetChanged shrank the
			// list. Such a position gets the bare layout with no image and no click.
			if (position < getCount()) {
				final BannerItem item = mBanners.get(position);
				
				try { 
				    /**
				     * Create a dotted radio buttons of difference colour according to the banner displayed
				     */
				    boolean flagSelected = false;
				    // Draws at most 7 dots and marks the current one. For positions 0 to 6 the dot
				    // at that index is selected. For higher positions, index 6 is marked instead:
				    // with 10 banners at position 8, dots 0 to 5 are plain and dot 6 is selected.
				    for (int i =0; i < getCount() && i < 7; i++) {
				        if(i != position){
				            if(i == 6 && !flagSelected){
				                rv.addView(R.id.page_selector_layout, radioGroupSelectedInstance);
				            } else{
				                rv.addView(R.id.page_selector_layout, radioGroupInstance);
				            }
				        } else {
				            rv.addView(R.id.page_selector_layout, radioGroupSelectedInstance);
				            flagSelected = true;
				        }
				    }
					
				    Bitmap bitmap=null;
				    
				    if(!item.getIsServer()) {
				    	// Picasso's get() loads synchronously. Factory methods such as getViewAt
				    	// run on a binder thread, not the main thread, so blocking here is
				    	// allowed.
				    	bitmap = Picasso.with(BannerService.this)
				    					.load(Uri.parse(item.getImageUrl()))
				    					.placeholder(R.drawable.banner_placeholder)
				    					.error(R.drawable.banner_placeholder)
				    					.transform(new RoundedCornersTransformation(20, 0))
				    					.get();
				    	
				    	// The feature icon is set for every non-server banner except those
				    	// carrying this one package name.
				    	if(!"com.samsungmall".equals(item.getPckgName()))
				    		rv.setImageViewResource(R.id.banner_feature_icon, item.getDrawableId());
				    } else {
				    	// A server banner's image is looked for as a file named by its campaign id
				    	// under the app's files directory. When that file is missing, the image is
				    	// downloaded from its URL instead.
				    	File file = new File(BannerService.this.getFilesDir().getAbsolutePath() + "/SamsungWidget/"+item.getCampaignId());
				    	if(file.exists()) {
				    		String url = BannerService.this.getFilesDir().getAbsolutePath() + "/SamsungWidget/"+item.getCampaignId();
				    		Log.d("MFIAppWidget", "picasso Url: " + url);
				    		
							bitmap = Picasso.with(BannerService.this)
											.load(file)
											.placeholder(R.drawable.banner_placeholder)
											.error(R.drawable.banner_placeholder)
											.transform(new RoundedCornersTransformation(20, 0))
											.get();
				    	} else {
				    		Log.d("MFIAppWidget", "Downloading image from url: " + item.getImageUrl());
				    		
				    		bitmap = Picasso.with(BannerService.this)
											.load(Uri.parse(item.getImageUrl()))
											.placeholder(R.drawable.banner_placeholder)
											.error(R.drawable.banner_placeholder)
											.transform(new RoundedCornersTransformation(20, 0))
											.get();
				    	}
				    }
				    
					rv.setImageViewBitmap(R.id.banner, bitmap);
					if(!item.getIsServer())
						rv.setTextViewText(R.id.banner_title, item.getCampaignTitle());
					rv.setTextViewText(R.id.banner_desc, item.getDescText());
				} catch (Exception e) {
					Log.e("MFIAppWidget", "BannerService - getViewAt() - error: " + e.getMessage());
					e.printStackTrace();
				}

				// Extras put on this intent are merged by the host into the template that
				// setupPendingIntent sets on the flipper, and come back to the provider as a
				// CLICK_BANNER broadcast.
				final Intent fillInIntent = new Intent();

				String component = item.getComponentName();

				if(item.getIsStub()) {
					final Intent launchSubFeatureIntent = Utils.getIntentForStub(mContext, item.getPckgName());
					if(null != launchSubFeatureIntent) {
						fillInIntent.putExtra("EXTRA_LAUNCH_SUB_FEATURE_INTENT", launchSubFeatureIntent);
						fillInIntent.putExtra("campaignTitle", item.getCampaignTitle());
						fillInIntent.putExtra("PACKAGE_NAME", item.getPckgName());
						// TYPE 1 marks a direct launch intent or a DB banner; the server-link
						// branch below uses TYPE 2.
						fillInIntent.putExtra("TYPE", 1);
					} else {
						Log.d("MFIAppWidget", "BannerService - getViewAt() - getIntentForStub intent : null");
					}
				} else if(!TextUtils.isEmpty(component)) {
					final Intent launchSubFeatureIntent = Utils.buildIntentFromComponent(component);
					if(null != launchSubFeatureIntent) {
						fillInIntent.putExtra("EXTRA_LAUNCH_SUB_FEATURE_INTENT", launchSubFeatureIntent);
						fillInIntent.putExtra("campaignTitle", item.getCampaignTitle());
						fillInIntent.putExtra("PACKAGE_NAME", item.getPckgName());
						fillInIntent.putExtra("TYPE", 1);
					} else {
						Log.d("MFIAppWidget", "BannerService - getViewAt() - buildIntentFromComponent intent : null");
					}
				} else {
					// Both branches attach their own Action-built intent and return early,
					// skipping the shared attach at the end.
					if(item.getIsGalaxyDB()) {
						Intent i = Action.fillInMyGalaxyBannerIntent(item.getCollectionId(), item.getCampaignType(),
								item.getCampaignId(), item.getCampaignTitle(), item.getImageUrl());
						i.putExtra("TYPE", 1);
						rv.setOnClickFillInIntent(R.id.banner, i);
						return rv;
					} else {
						Intent i = Action.fillInMyGalaxyServerIntent(item.getCampaignId(), item.getMyGalaxyServerLink(), 
													item.getCampaignType(), item.getCampaignTitle(),
													item.getImageUrl(), item.getPckgName(), item.getWebLink(),
													item.getAndroidWebLink(), item.getActivityName(), item.getParseUri());
						i.putExtra("TYPE", 2);
						rv.setOnClickFillInIntent(R.id.banner, i);
						return rv;
					}
				}

				// When the stub or component lookup gave null, this still attaches the empty
				// fill-in intent, so the click carries no launch extras.
				rv.setOnClickFillInIntent(R.id.banner, fillInIntent);
			}

			return rv;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, which shift whenever the list changes.
			return false;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {	
			Log.d("MFIAppWidget", "BannerService - onDataSetChanged()");									
			// onDataSetChanged is called over binder from the host, so the identity is cleared
			// while getBanners runs. Any permission checks inside it then see this app rather than
			// the caller.
			final long identityToken = Binder.clearCallingIdentity();
			this.mBanners = BannerPresenter.getBanners(BannerService.this);
			Binder.restoreCallingIdentity(identityToken);	
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public void updateBanners(List<BannerItem> banners) {
		}

		@Override
		public void updateBannerError(String error) {
		}

		@Override
		public void hideDiscover() {
		}
	}
}
