/*
 * Shows a two-page pager with its tab strip bound to it. The adapter takes the page count and the
 * titles from one array, and builds the sports page for position 0 and the diet page for every
 * other position.
 */
package com.tortenix.member.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortenix.common.widget.PagerSlidingTabStrip;
import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.fragment.LifeStyleDietFragment;
import com.tortenix.member.app.fragment.LifeStyleSportsFragment;

/**
 * 生活方式: tabs 运动 (LifeStyleSportsFragment) and 饮食 (LifeStyleDietFragment).
 */
public class LifeStyleActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.aty_life_style;
	}

	@Override
	public void initView() {
		setActionBarTitle("生活方式");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Uses the activity's support fragment manager. FragmentPagerAdapter finds a page it
		// already created there and reuses it, so getItem runs only for a page that is not yet
		// attached.
		pager.setAdapter(new LifeStylePagerAdapter(getSupportFragmentManager()));
		((PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip)).setViewPager(pager);
	}

	static class LifeStylePagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = {"运动", "饮食"};

		LifeStylePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount caps the positions at TITLES.length, so 0 gives 运动 and 1 gives 饮食.
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Every position other than 0 gives the diet page; with two titles that can only be
			// position 1.
			return position == 0 ? new LifeStyleSportsFragment() : new LifeStyleDietFragment();
		}
	}
}
