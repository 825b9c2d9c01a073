/*
 * Holds the banner list and builds one page view per banner for a ViewPager: the image, loaded by
 * Picasso from the banner's image URL, along with title, description and feature icon. setItems
 * copies the given list into the adapter's own list and notifies. Because getItemPosition always
 * reports POSITION_NONE, each notification makes the pager drop and rebuild every page. Each
 * page's key object is its view, which destroyItem removes and isViewFromObject compares directly.
 */
package com.samsung.android.mfi.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.utils.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private static final String TAG = BannerPagerAdapter.class.getSimpleName();

	private final ArrayList<BannerItem> mBannerList = new ArrayList<BannerItem>();

	private Context mContext;
	/**
	 * These four fields are overwritten on each instantiateItem call, so they refer only to the
	 * views of the page built most recently.
	 */
	private TextView mTextViewTitle;
    private TextView mTextViewDes;
    private ImageView mImageViewBanner;
    private ImageView mImageViewFeatureIcon;



	public BannerPagerAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mBannerList == null ? 0 : mBannerList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks each existing page as gone, so the pager rebuilds all pages from the new list
		// after each change.
		return POSITION_NONE;
	}

	/**
	 * Returns null instead of throwing for an index out of range, including on an empty list.
	 */
	public BannerItem getItem(int position) {
		if (position >= 0 && position < getCount()) {
			return mBannerList.get(position);
		}
		return null;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
        View pageView = LayoutInflater.from(mContext).inflate(R.layout.activity_viewpager_banner_item, container, false);

        mTextViewTitle = pageView.findViewById(R.id.banner_title);
        mImageViewBanner = pageView.findViewById(R.id.banner_item);
        mImageViewFeatureIcon = pageView.findViewById(R.id.banner_feature_icon);
        mTextViewDes = pageView.findViewById(R.id.banner_desc);

		// Reads by position directly, so the position must lie inside the current list; the
		// looping wrapper ensures this by taking positions modulo the count.
		final BannerItem item = mBannerList.get(position);
		mImageViewBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageViewBanner.setPadding(10,0,10,0);

		Picasso.with(mContext).load(Uri.parse(item.getImageUrl())).fit()
				.placeholder(R.drawable.banner_placeholder)
				.error(R.drawable.banner_placeholder)
				.transform(new RoundedCornersTransformation(20, 0))
				.into(mImageViewBanner);
		
		Log.d("MFIAppWidget", TAG + " - " + "instantiateItem()" + " - "
				+ "icon set");
        // The feature icon is set only for packages other than the mall package, so a mall page
        // keeps whatever its layout shows.
        if (!"com.samsungmall".equals(item.getPckgName())) {
            mImageViewFeatureIcon.setImageResource(item.getDrawableId());
        }

        mTextViewTitle.setText(item.getCampaignTitle());
        mTextViewDes.setText(item.getDescText());

		container.addView(pageView);
		return pageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setItems(List<BannerItem> items) {
		mBannerList.clear();
		// Copies the contents, so later changes to the caller's list don't affect the pages.
		mBannerList.addAll(items);
		notifyDataSetChanged();
	}

}
