/*
 * Shows a full-screen view of one profile picture whose URL arrives as the "headUrl" intent extra.
 * The picture is loaded with Glide, and a back button closes the screen.
 */
package com.drarovik.burn.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.view.NoDoubleClickListener;

public class HeadImgMagnifyAct extends BaseActivity {

	private ImageView headImage,backButton;
	public String headUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headUrl = getIntent().getStringExtra("headUrl");
		headImage = findViewById(R.id.iv_head);
		backButton=findViewById(R.id.backButton);
		// When StringUtils2.isEmpty reports the URL empty, no load starts and the image view keeps
		// its layout content.
		if (!StringUtils2.isEmpty(headUrl)) {
			Glide.with(this).load(headUrl).into(headImage);
		}
		backButton.setOnClickListener(new NoDoubleClickListener() {
			/**
			 * 不能快速重复执行的点击事件
			 *
			 * @param view
			 *            事件来源View
			 */
			@Override
			public void onNoDoubleClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_head_img_magnify;
	}
}
