/*
 * Shows the bitmaps in ImageHolder.images as a swipeable pager of zoomable full-screen images.
 * onCreate reads the starting page from the "ID" intent extra and looks up the pager. It then
 * wraps each bitmap in a ZoomableImageView and hands that list to the inner adapter. The extra
 * must be read before setupPager, because setupPager ends by jumping to currentIndex. After that,
 * the page listener keeps currentIndex equal to the selected page.
 */
package com.drarovik.burn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.drarovik.burn.R;
import com.drarovik.burn.utils.img.ImageHolder;
import com.drarovik.burn.utils.img.ViewPagerFixed;
import com.drarovik.burn.utils.img.ZoomableImageView;

import java.util.ArrayList;

public class GalleryActivity extends Activity{
	private ViewPagerFixed viewPager; // 滑动图片框
	private ImagePagerAdapter adapter; // 适配器
	/**
	 * Starts as the "ID" extra, or 0 when it is absent, and then follows each page selection.
	 */
	private int currentIndex = 0; // 当前页编号
	/**
	 * Stays null when ImageHolder.images is empty, and the adapter treats null as zero pages.
	 */
	private ArrayList<View> bitmapViews=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		loadIntentId();
		initViews();
		setupPager();
	}
	private void initViews(){
		viewPager=findViewById(R.id.vpf_gallery);
	}
	private void setupPager() {
		// 当页面有改动触发事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 获取当前页编号
				currentIndex = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Adds one view per held image in list order, so page i shows ImageHolder.images.get(i).
		for (int i = 0; i < ImageHolder.images.size(); i++){			
			addBitmap(ImageHolder.images.get(i).getBitmap());
		}
		adapter=new ImagePagerAdapter(bitmapViews, GalleryActivity.this);
		//进行绑定
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
	}
	private void loadIntentId(){
		Intent intent=this.getIntent();
		this.currentIndex=intent.getIntExtra("ID", 0);
	}
	
	/**
	 * 添加图像资源
	 * 
	 * @param bitmap
	 */
	private void addBitmap(Bitmap bitmap) {
		// Created on the first bitmap, so the list exists only if at least one image was added.
		if (null == bitmapViews) {
			bitmapViews = new ArrayList<View>();
		}
		ZoomableImageView image = new ZoomableImageView(this);
		image.setBackgroundColor(Color.TRANSPARENT);
		image.setImageBitmap(bitmap);
		image.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		bitmapViews.add(image);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so no key press reaches the default Activity handling, and
		// only back closes the screen.
		return true;
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		private Activity activity;
		private ArrayList<View> views;
		private int count;
		public ImagePagerAdapter(ArrayList<View> views,Activity activity) {
			this.views = views;
			// The page count is fixed here, so views added to the list later are not counted.
			this.count = null == views ? 0 : views.size();
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			return count;
		}
	
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView(views.get(position% count));
		}
	
		/**
		 * Adds the view at index 0 of the pager and consumes long presses through a listener that
		 * returns true. Any exception is swallowed, and the same view is still returned.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPagerFixed) container).addView(views.get(position % count), 0);
				views.get(position % count).setDrawingCacheEnabled(true);
				views.get(position % count).setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return true;
					}
				});
			} catch (Exception ex) {}
			return views.get(position % count);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	
		/**
		 * POSITION_NONE makes the pager treat every item as changed and rebuild its pages on
		 * notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	
		@Override
		public void finishUpdate(View container) {
		}
	}
}
