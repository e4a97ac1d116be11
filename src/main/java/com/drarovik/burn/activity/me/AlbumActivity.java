/*
 * Lets the user pick photos from every album on the device in one grid, with photos already held
 * in ImageHolder.selectedImages counted against a total of five. onCreate loads the photos into
 * one flat list, then builds the adapter over that list and the shared selected list, so grid
 * checks, the preview button and the confirm button all read and write the same selection. Confirm
 * appends the picks to ImageHolder.selectedImages and closes. Back clears the picks and leaves
 * without saving. Preview copies the picks into ImageHolder.images before opening GalleryActivity.
 */
package com.drarovik.burn.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.GalleryActivity;
import com.drarovik.burn.adapter.PhotoAdapter;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.utils.img.AlbumItem;
import com.drarovik.burn.utils.img.ImageHolder;
import com.drarovik.burn.utils.img.ImageManager;
import com.drarovik.burn.utils.img.ImageUtils;
import com.drarovik.burn.utils.img.PhotoItem;
import com.drarovik.burn.view.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

	private TextView topNameText;
	private ImageButton backButton;
	private GridView photoGrid;
	private PhotoAdapter adapter;

	private TextView noDataText;
	public static List<AlbumItem> albums;
	/**
	 * The adapter is built over this same list, so a grid position passed to onCheck indexes it
	 * directly.
	 */
	private ArrayList<PhotoItem> images;
	private Button prevButton;
	private Button confirmButton;
	/** 已经选中的图片 **/
	private List<PhotoItem> selected = new ArrayList<PhotoItem>();
	private ImageManager imageManager;
	/**
	 * Upper bound on how many photos this screen may add; loadImages overwrites the default with
	 * the room left out of five.
	 */
	private int maxCount = 5;

	// 收到广播时刷新图片列表
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	private void initViews() {
		backButton = findViewById(R.id.backButton);
		topNameText = findViewById(R.id.tv_top_name);
		photoGrid = findViewById(R.id.gv_photo);
		noDataText = findViewById(R.id.tv_nodata);
		prevButton = findViewById(R.id.btn_pre);
		confirmButton = findViewById(R.id.btn_sure);
	}

	private void setupListeners() {
		adapter = new PhotoAdapter(mContext, images, selected);
		photoGrid.setAdapter(adapter);

		prevButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Preview opens only when at least one photo is picked.
				if (selected.size() > 0) {
					Intent intent = new Intent();
					// GalleryActivity pages over ImageHolder.images and reads the int "ID".
					ImageHolder.images.clear();
					ImageHolder.images.addAll(selected);
					intent.putExtra("ID", 1);
					intent.setClass(AlbumActivity.this, GalleryActivity.class);
					startActivity(intent);
				}
			}
		});
		confirmButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Appends rather than replaces, so photos chosen on an earlier visit stay, and
				// maxCount was sized so the combined count stays within five.
				ImageHolder.selectedImages.addAll(selected);
				AlbumActivity.this.finish();
			}
		});
		backButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View view) {
				// Clearing the picks before finishing means nothing is handed back to ImageHolder.
				selected.clear();
				AlbumActivity.this.finish();
			}
		});
		adapter.setCheckListener(new PhotoAdapter.PhotoCheckListener() {
			@Override
			public void onCheck(ToggleButton toggleButton, int position, boolean isChecked, ImageView maskImageView) {
				// At the limit no new photo can be added. A tap on a photo already picked removes
				// it and clears its mask, while a tap on an unpicked photo is undone and a toast
				// explains why. With two photos already held, maxCount is 3, so the fourth tap
				// lands here.
				if (selected.size() >= maxCount) {
					toggleButton.setChecked(false);
					maskImageView.setVisibility(View.GONE);
					if (!unselectImage(images.get(position))) {
						ToastUtils.show("您挑选的图片数量已经到极限了哦！");
					}
					return;
				}

				if (isChecked) {
					// Photos that fail ImageUtils.isSizeValid are refused and the toggle is reset,
					// so the selection holds only accepted files.
					if (ImageUtils.isSizeValid(images.get(position).getPath())) {
						maskImageView.setVisibility(View.VISIBLE);
						selected.add(images.get(position));
					} else {
						toggleButton.setChecked(false);
						ToastUtils.show("该图片过大！");
					}
				} else {
					// List.remove drops the first element equal to this photo.
					selected.remove(images.get(position));
					maskImageView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent();
		initViews();
		loadImages();
		setupListeners();
	}

	/***************
	 * 加载所有的图片
	 ****************/
	private void loadImages() {
		//允许选中的图片的最大数量
		maxCount = 5 - ImageHolder.selectedImages.size();
		// The manager is initialized with the application context before albums are loaded; the
		// result is also kept in the static albums field.
		imageManager = ImageManager.getInstance();
		imageManager.init(getApplicationContext());
		albums = imageManager.loadAlbums(false);

		images = new ArrayList<PhotoItem>();
		// Photos from every album are joined in album order into one list.
		for (int i = 0; i < albums.size(); i++) {
			images.addAll(albums.get(i).photos);
		}
		for (int i = 0; i < images.size(); i++) {
			// Entries with no path are dropped. The index steps back after each removal because
			// the next element shifts into the freed slot, so two adjacent null paths are both
			// caught.
			if (images.get(i).getPath() == null) {
				images.remove(i);
				i--;
			}
		}
		LogUtil.debug("数据量" + images.size());
	}

	private void readIntent() {
		getIntent().getExtras();
	}

	/**
	 * Returns true only if the photo was in the selection and has now been removed; onCheck uses
	 * false to tell an over-limit tap apart from a deselect.
	 */
	private boolean unselectImage(PhotoItem image) {
		if (selected.contains(image)) {
			selected.remove(image);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without running confirm, so nothing reaches ImageHolder.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_album;
	}
}
