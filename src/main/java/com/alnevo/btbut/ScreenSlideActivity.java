/*
 * Shows a fixed six-page wizard in a ViewPager. Each page comes from
 * ScreenSlidePageFragment.create for its position, and the previous and next menu items move the
 * pager one page.
 */
package com.alnevo.btbut;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

// The setup wizard: hosts the six pages of ScreenSlidePageFragment.
public class ScreenSlideActivity extends FragmentActivity {

	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);
		mPager = findViewById(R.id.pager);
		// FragmentStatePagerAdapter keeps only nearby page fragments and rebuilds the others from
		// their position when they are reached.
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ScreenSlidePageFragment.create(position);
			}

			@Override
			public int getCount() {
				return 6;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_screen_slide, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_previous) {
			// At page 0 this asks for -1, and at page 5 next asks for 6. ViewPager clamps both to
			// the valid range, so the page stays put.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			return true;
		}
		if(item.getItemId() == R.id.action_next) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
