/*
 * Shows a list of image URLs as swipeable pages with a "current/total" counter, and opens
 * ShowBigPictrue for the tapped image. initViewPager builds one view per URL up front and hands
 * them to an adapter that only attaches and detaches them, while the page listener keeps position
 * and the counter in step. SetImgeArrayDate only replaces the data, so initViewPager must run
 * again to show it.
 */
package com.dordelio.post.page.PageUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.page.ShowBigPictrue;
import com.dordelio.post.ui.ScaleView.HackyViewPager;

import java.util.ArrayList;

public class TransferPageDetailsImageUtil {
	private BaseApplication mApplication;
	private Activity Myactivity;
	private String[] Imguirstr = null;
	private int Length = 0;
	private DisplayImageOptions optionsImage;
	private HackyViewPager viewPager;
	private TextView textView;
	private ArrayList<View> allListView = null;
	private int position;
	private String CompressType;

	public TransferPageDetailsImageUtil(String[] Imguirstr, Activity activity,
			DisplayImageOptions optionsImage, HackyViewPager vp, String CompressType) {
		this.Imguirstr = Imguirstr;
		this.Myactivity = activity;
		this.mApplication = (BaseApplication) Myactivity.getApplication();
		this.optionsImage = optionsImage;
		this.viewPager = vp;
		// The activity's layout must contain number_text, since every counter update calls setText
		// on this view.
		this.textView = (TextView) activity.findViewById(R.id.number_text);
		this.CompressType = CompressType;
	}

	public void initViewPager() {
		if (Imguirstr != null) {
			Length = Imguirstr.length;
		}
		// The counter starts at 1 before any page is selected; with no images it reads "1/0".
		textView.setText(1 + "/" + Length);
		if (allListView != null) {
			allListView.clear();
			allListView = null;
		}
		allListView = new ArrayList<>();
		for (int i = 0; i < Length; i++) {
			View convertView = LayoutInflater.from(Myactivity).inflate(R.layout.pic_item, null);
			ImageView item_vp = (ImageView) convertView.findViewById(R.id.pic_item);
			String img_str = Imguirstr[i];
			// CompressType is appended to each URL as a suffix before loading.
			mApplication.imageLoader.displayImage(img_str + CompressType, item_vp, optionsImage);
			item_vp.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item_vp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent Iage = new Intent(Myactivity, ShowBigPictrue.class);
					Bundle path = new Bundle();
					path.putSerializable("Img", Imguirstr);
					Iage.putExtras(path);
					// position holds the page last reported by onPageSelected, and 0 until the
					// user swipes.
					Iage.putExtra("position", position);
					Myactivity.startActivity(Iage);
				}
			});
			allListView.add(convertView);
		}
		ViewPagerAdapter vpa = new ViewPagerAdapter();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				initHeadVgNum(arg0);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setAdapter(vpa);
	}

	/**
	 * Every page view already exists in allListView; instantiateItem attaches the stored view and
	 * destroyItem detaches it, so views are reused rather than rebuilt, and isViewFromObject
	 * compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		public int getCount() {
			return allListView.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View view = allListView.get(position);
			container.addView(view);
			return view;
		}
	}

	private void initHeadVgNum(int position) {
		this.position = position;
		// Page indexes are zero-based, so index 2 of 3 images shows "3/3".
		textView.setText(position + 1 + "/" + Length);

	}

	public void SetImgeArrayDate(String[] imguirstr, String compressType) {
		Imguirstr = imguirstr;
		CompressType = compressType;
	}
}
