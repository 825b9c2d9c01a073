/*
 * Pairs a view that shows banners, reports a banner error or hides the discover section with a
 * single action that loads banners.
 */
package com.samsung.android.mfi.ui.core;

import com.samsung.android.mfi.repository.domain.BannerItem;

import java.util.List;

public class BannerContract {

	public  interface View {
		
		
		public void updateBanners(List<BannerItem> bannerList);
		public void updateBannerError(String error);
		public void hideDiscover();
	}
	
	public interface Actions {
		
		
		public void loadBanners();
	}
}
