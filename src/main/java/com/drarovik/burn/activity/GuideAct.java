/*
 * Runs a four-page introduction pager with a page indicator. The user leaves for TheTestTypeAct
 * through either a skip label or a start button that is visible only on the last page. initEvery
 * calls initViews before bindSkipClick, because the skip label is looked up in initViews. The
 * inner adapter inflates each page once and keeps it in viewCache. Pages removed while swiping are
 * reused rather than inflated again.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.view.BannerIndicator;

public class GuideAct extends BaseActivity {
	
	/**
	 * Keyed by page position and never cleared, so each of the four pages is inflated at most once
	 * and lives as long as the activity.
	 */
	private SparseArray<View> viewCache = new SparseArray<View>();
	private ViewPager viewPager;
	
	private TextView skipButton;
	
	@Override
	protected void initEvery() {
		super.initEvery();
		initViews();
		bindSkipClick();
	}
	
	private void bindSkipClick(){
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing after opening the next screen removes the guide from the back stack,
				// so back from TheTestTypeAct does not return here.
				openActivity(TheTestTypeAct.class);
				finish();
			}
		});
	}

	private void initViews(){
		viewPager = findViewById(R.id.vp_guide);
		viewPager.setAdapter(new GuidePagerAdapter(this));
		BannerIndicator indicator = findViewById(R.id.indicator);
		indicator.setUpWidthViewPager(viewPager);
		skipButton = findViewById(R.id.tv_jump);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_guide;
	}

	class GuidePagerAdapter extends PagerAdapter {

		private LayoutInflater mInflater;

		public GuidePagerAdapter(Context mContext) {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Fixed at four pages. Positions 0 to 2 match the explicit cases below, and position 3
			// takes the default branch.
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The copy kept in viewCache is added again by instantiateItem
			// when the page comes back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// A cached page is reused as it is, keeping the images, background and listener set
			// when it was first inflated.
			View view = viewCache.get(position);
			if(view==null){
				// attachToRoot is false because the view is added to the container explicitly
				// below.
				view = mInflater.inflate(R.layout.adapter_giude, container,false);
				RelativeLayout rl_main = view.findViewById(R.id.rl_main);
				ImageView iv_title = view.findViewById(R.id.iv_title);
				ImageView iv_mid = view.findViewById(R.id.iv_mid);
				TextView tv_start_study = view.findViewById(R.id.tv_start_study);
				// The start listener is attached on every page, but only the last page makes the
				// button visible.
				tv_start_study.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openActivity(TheTestTypeAct.class);
						finish();
					}
				});
				switch (position) {
				case 0:
					iv_title.setImageResource(R.mipmap.guide_title_c);
					iv_mid.setImageResource(R.mipmap.guide_middle_c);
					tv_start_study.setVisibility(View.GONE);
					rl_main.setBackground(getResources().getDrawable(R.mipmap.guide_bj1));
					break;
				case 1:
					iv_title.setImageResource(R.mipmap.guide_title_d);
					iv_mid.setImageResource(R.mipmap.guide_middle_image);
					tv_start_study.setVisibility(View.GONE);
					rl_main.setBackground(getResources().getDrawable(R.mipmap.guide_bj3));
					break;
				case 2:
					iv_title.setImageResource(R.mipmap.guide_title_b);
					iv_mid.setImageResource(R.mipmap.guide_middle_image_a);
					tv_start_study.setVisibility(View.GONE);
					rl_main.setBackground(getResources().getDrawable(R.mipmap.guide_bj2));
					break;
				// Position 3, the last page, reaches this branch, and it is the only one that
				// shows the start button.
				default:
					iv_title.setImageResource(R.mipmap.guide_title_a);
					iv_mid.setImageResource(R.mipmap.guide_middle_b);
					tv_start_study.setVisibility(View.VISIBLE);
					rl_main.setBackground(getResources().getDrawable(R.mipmap.guide_bj4));
					break;
				}
			}
			container.addView(view);
			return view;
		}
	}
}
