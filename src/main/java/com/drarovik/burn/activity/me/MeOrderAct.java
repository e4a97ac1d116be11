/*
 * Order list screen with two pages, pending and completed orders, held in a ViewPager and switched
 * either by the two tab labels or by swiping. selectTab is the single place that restyles the
 * tabs, moves the pager and shows the top-bar edit label only on the pending page; tab clicks and
 * the pager's page-selected callback both go through it. The starting page comes from the "pos"
 * intent extra. The top-bar label toggles the pending fragment's edit mode.
 */
package com.drarovik.burn.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.fragment.OrderCompletedFragment;
import com.drarovik.burn.fragment.OrderPendingFragment;
import com.drarovik.burn.view.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
public class MeOrderAct extends BaseActivity {
	private View backButton;
	private TextView pendingTab;
	private TextView completedTab;
	private TextView topScreenText;
	private ViewPager viewPager;
	private OrderPagerAdapter pagerAdapter;
	private OrderPendingFragment pendingFragment;
	private OrderCompletedFragment completedFragment;
	/**
	 * Flips on each accepted tap of the top-bar label; starts false.
	 */
	private boolean editing;
	/**
	 * Index of the page to show, 0 for pending and 1 for completed; read from the intent and
	 * updated by tab clicks.
	 */
	private int position = 0;

	private List<Fragment> fragments=new ArrayList<>();

	private void initViews() {
		backButton = findViewById(R.id.backButton);
		pendingTab = findViewById(R.id.tv_swithc_off);
		completedTab = findViewById(R.id.tv_switch_on);
		topScreenText = findViewById(R.id.tv_top_screen);
		viewPager = findViewById(R.id.viewpager);
		// The pager is built here so the fragments and adapter exist before setupListeners calls
		// selectTab.
		setupPager();
	}

	private void setupListeners() {
		backButton.setOnClickListener(v -> finish());

		pendingTab.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				position = 0;
				selectTab(position);
			}
		});
		completedTab.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				position = 1;
				selectTab(position);
			}
		});
		// Swipes reach selectTab too, so the tab styling follows the page however it was changed.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pagePosition) {
				selectTab(pagePosition);
			}
		});

		topScreenText.setOnClickListener(v -> {
			// Taps act only when the pending fragment allows editing. The value passed is the one
			// before the flip: on the first tap the label becomes 取消, setEditing(false) is called,
			// then editing becomes true; the next tap sets 编辑, passes true and resets editing to
			// false.
			if (pendingFragment.isEditable()) {
				if (!editing) {
					topScreenText.setText("取消");
				} else {
					topScreenText.setText("编辑");
				}
				pendingFragment.setEditing(editing);
				editing = !editing;
			}
		});
		// Applies the starting page from the intent once all views and listeners are ready.
		selectTab(position);
	}

	private void selectTab(int position) {
		// Values other than 0 and 1 match no case, leaving the tabs and pager as they are.
		switch (position) {
			case 0:
				pendingTab.setBackgroundResource(R.drawable.switch_bule_left);
				pendingTab.setTextColor(getResources().getColor(R.color.white));
				completedTab.setBackgroundColor(getResources().getColor(R.color.white));
				completedTab.setTextColor(getResources().getColor(R.color.colorPrimary));
				viewPager.setCurrentItem(0);
				// The edit label belongs to the pending page only and is hidden on the completed
				// page.
				topScreenText.setVisibility(View.VISIBLE);
				break;
			case 1:
				completedTab.setBackgroundResource(R.drawable.switch_bule_right);
				completedTab.setTextColor(getResources().getColor(R.color.white));
				pendingTab.setBackgroundColor(getResources().getColor(R.color.white));
				pendingTab.setTextColor(getResources().getColor(R.color.colorPrimary));
				viewPager.setCurrentItem(1);
				topScreenText.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra is read before initViews so that selectTab at the end of setupListeners shows
		// the requested page; a missing extra gives 0.
		readPosition();
		initViews();
		setupListeners();
	}

	private void readPosition() {
		Intent intent = getIntent();
		position = intent.getIntExtra("pos", 0);
	}

	private void setupPager() {
		pendingFragment = new OrderPendingFragment();
		completedFragment = new OrderCompletedFragment();

		fragments.add(pendingFragment);
		fragments.add(completedFragment);
		//设置适配器
		pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(),fragments);

		// A limit equal to the page count keeps both fragments' views alive while the other page
		// is shown.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * This overload takes a String, so a String argument picks it over
	 * Activity.setTitle(CharSequence); it changes the top-bar label, not the window title.
	 */
	public void setTitle(String title) {
		topScreenText.setText(title);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_meorder;
	}

	/**
	 * Serves pages straight from the list it was given, so page positions are the list indices: 0
	 * for pending and 1 for completed.
	 */
	class OrderPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int itemPosition) {
			return fragments.get(itemPosition);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

}
