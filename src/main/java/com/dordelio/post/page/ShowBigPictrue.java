/*
 * Full-screen image browser. The intent's Img array feeds a ViewPager whose adapter builds one
 * ImageView per page, loads it through the application's shared imageLoader and closes the
 * activity when it is tapped. The page-change listener and the initial position both go through
 * setNum, which keeps the "n/total" counter in step with the visible page.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;

/**
 * 查看大图：左右滑动浏览 Img 中的图片，从 position 开始，点击图片返回
 */
public class ShowBigPictrue extends BaseActivity {
	private ViewPager viewPager;
	private TextView tvNum;
	private String[] Img;
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_pictrue);
		mApplication = (BaseApplication) getApplication();
		optionsImage = mApplication.initDisplayImageOptions();
		viewPager = (ViewPager) findViewById(R.id.show_big_pictrue_pager);
		tvNum = (TextView) findViewById(R.id.show_big_pictrue_num);

		Img = (String[]) getIntent().getSerializableExtra("Img");
		// A missing extra becomes an empty array, so getCount and setNum never dereference null;
		// the counter then reads "1/0".
		if (Img == null) {
			Img = new String[0];
		}
		viewPager.setAdapter(new BigPictrueAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setNum(position);
			}
		});
		// setCurrentItem clamps an out-of-range position into the adapter's range, and
		// onPageSelected does not fire when the item stays at 0. The counter is therefore set
		// explicitly afterwards; position 3 with 5 images shows "4/5".
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setNum(viewPager.getCurrentItem());
	}

	private void setNum(int position) {
		// Positions are zero-based, so page index 2 of 5 images reads "3/5".
		tvNum.setText((position + 1) + "/" + Img.length);
	}

	private class BigPictrueAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Img.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page gets a fresh ImageView and nothing is recycled; destroyItem removes it
			// from the container again.
			ImageView imageView = new ImageView(ShowBigPictrue.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mApplication.imageLoader.displayImage(Img[position], imageView, optionsImage);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The returned view itself serves as the page key, which is why isViewFromObject
			// compares by identity.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
