/*
 * Makes a wrapped PagerAdapter look endless by reporting a fixed page count and mapping each page
 * position onto the wrapped adapter by taking it modulo the wrapped count. Creating, destroying
 * and titling pages go through that mapping. Every other call, including observer registration and
 * notifyDataSetChanged, is passed straight to the wrapped adapter, so a change to the inner data
 * reaches any pager that shows this wrapper. Each mapping needs a wrapped count above zero.
 */
package com.samsung.android.mfi.ui.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AutoScrollAdapter extends PagerAdapter {

	private final static String TAG = AutoScrollAdapter.class.getSimpleName();
	/**
	 * With 3 banners the pager gets 1000 pages, so each banner appears 333 or 334 times and
	 * scrolling stops at either end.
	 */
	private final static int FAKE_INFINITE_SCROLL_COUNT = 1000;

	private PagerAdapter adapter;

	public AutoScrollAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// For example, page 998 with 3 banners is handed to the wrapped adapter as position 2.
		int realPosition = position % getRealCount();
		Log.d("MFIAppWidget", TAG + " - "
				+ "destroyItem()" + " - "
				+ "real position: " + position);
		Log.d("MFIAppWidget", TAG + " - "
				+ "destroyItem()" + " - "
				+ "virtual position: " + realPosition);
		adapter.destroyItem(container, realPosition, object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public int getCount() {
		return FAKE_INFINITE_SCROLL_COUNT;
	}

	@Override
	public int getItemPosition(Object object) {
		return adapter.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		int realPosition = position % getRealCount();
		return adapter.getPageTitle(realPosition);
	}

	@Override
	public float getPageWidth(int position) {
		return adapter.getPageWidth(position);
	}

	/**
	 * The number of distinct banners, read from the wrapped adapter on each call, so it follows
	 * the wrapped adapter's updates.
	 */
	public int getRealCount() {
		return adapter.getCount();
	}

	/**
	 * Returns the wrapped index for a page position. For example, 7 with 3 banners gives 1.
	 */
	public int getVirtualPosition(int position) {
		return position % getRealCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int realPosition = position % getRealCount();
		Log.d("MFIAppWidget", TAG + " - "
				+ "instantiateItem()" + " - "
				+ "real position: " + position);
		Log.d("MFIAppWidget", TAG + " - "
				+ "instantiateItem()" + " - "
				+ "virtual position: " + realPosition);
		return adapter.instantiateItem(container, realPosition);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registers with the wrapped adapter, not with this one, so a change in the wrapped
		// adapter notifies a pager that uses this wrapper.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		adapter.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		adapter.setPrimaryItem(container, position, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
