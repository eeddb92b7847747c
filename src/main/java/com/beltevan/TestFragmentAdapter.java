/*
 * Gives the banner pager a fixed number of pages, each a TestFragment built for its position.
 */
package com.beltevan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The home banner pager's adapter: one TestFragment per banner. */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	private final int mCount;

	public TestFragmentAdapter(FragmentManager fm, int count) {
		super(fm);
		mCount = count;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks for an item only when that page's fragment does not exist yet.
		return new TestFragment().newInstance(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}
}
