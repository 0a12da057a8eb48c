/*
 * Shows every photo URL of a post in a grid of fixed-height cells. A video icon is drawn over the
 * first cell when the post is flagged as a video. Cell height is computed once in the constructor
 * from the column count and the Activity, and every inflated cell gets that height. getVoide sets
 * the video flag that getView reads for position 0, so it must be set before the grid draws, or
 * the grid must be redrawn afterwards.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;

import java.util.List;

/**
 * 显示出全部的图片
 */
public class FindDetailAllPhotoAdapter extends BaseAdapter {

	private Context context = null;

	private List<String> PhotosList;

	private DisplayImageOptions optionsImage;
	private BaseApplication mApplication;
	private LayoutInflater inflater;
	/**
	 * Read only by the constructor, to size the cells.
	 */
	private int GRIDNUM = 2; // gridview的列数
	private boolean IfVideo = false;
	private int mImageSize;
	private Typeface mytypeface;// 视频按钮

	public FindDetailAllPhotoAdapter(Context context, List<String> SearchOuth, Typeface mytypeface) {
		this.context = context;
		this.PhotosList = SearchOuth;
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
		this.mytypeface = mytypeface;
		// The context must be an Activity for this cast to succeed.
		mImageSize = Utils.getImageItemWidth_N((Activity) this.context, GRIDNUM);
		inflater = LayoutInflater.from(context);
	}

	public void getVoide(boolean ifvideo) {
		IfVideo = ifvideo;
	}

	@Override
	public int getCount() {
		return PhotosList.size();
	}

	@Override
	public Object getItem(int position) {
		return PhotosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 清空全部数据
	 */
	public void clearList() {
		PhotosList.clear();
	}

	/**
	 * mImageSize is computed in the constructor, so a column count set here does not change the
	 * cell height.
	 */
	public void getgridnum(int gridnum) {
		this.GRIDNUM = gridnum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.findpage_detail_gridview_item, null);
			// Each cell takes the full column width and the fixed height mImageSize, so every row
			// of cells lines up evenly.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize));
			holder.find_item_gridview_item_img = (ImageView) convertView.findViewById(R.id.find_item_gridview_item_img);
			holder.find_item_big_video_ic_bg = (TextView) convertView.findViewById(R.id.find_item_big_video_ic_bg);
			holder.find_item_big_video_ic = (TextView) convertView.findViewById(R.id.find_item_big_video_ic);
			// Both video glyph views use the typeface passed to the constructor, set once for each
			// inflated cell.
			holder.find_item_big_video_ic.setTypeface(mytypeface);
			holder.find_item_big_video_ic_bg.setTypeface(mytypeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mApplication.imageLoader.displayImage(PhotosList.get(position), holder.find_item_gridview_item_img, optionsImage);

		// Only the first cell can show the icon; the else branch hides it so that recycled cells
		// do not keep it.
		if (IfVideo && position == 0) {
			holder.find_item_big_video_ic.setVisibility(View.VISIBLE);
			holder.find_item_big_video_ic_bg.setVisibility(View.VISIBLE);
		} else {
			holder.find_item_big_video_ic.setVisibility(View.GONE);
			holder.find_item_big_video_ic_bg.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView find_item_gridview_item_img;
		private TextView find_item_big_video_ic;
		private TextView find_item_big_video_ic_bg;
	}
}
