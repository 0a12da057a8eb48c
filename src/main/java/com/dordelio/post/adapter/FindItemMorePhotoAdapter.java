/*
 * Shows a post's photos in a grid of at most four cells. The first cell is marked as a video when
 * the post is flagged, and the last cell shows how many photos are hidden. getCount caps the
 * visible cells at MAXNUM, and getView compares the position and list size against the same MAXNUM
 * to decide where the "+N" label goes. Cell height is computed once in the constructor from the
 * Activity and two columns.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.dordelio.post.utils.MYTypeface;

import java.util.List;

/**
 * 帖子显示GRIDVIEW
 */
public class FindItemMorePhotoAdapter extends BaseAdapter {

	private Context context = null;

	private List<String> PhotosList;
	private int GRIDNUM = 2; // gridview的列数
	private boolean IfVideo = false;
	private DisplayImageOptions optionsImage;
	private BaseApplication mApplication;
	private LayoutInflater inflater;
	private int mImageSize;
	/**
	 * Maximum number of cells shown; the overflow label is also based on it.
	 */
	private int MAXNUM = 4;

	public FindItemMorePhotoAdapter(Context context, List<String> SearchOuth) {
		this.context = context;
		this.PhotosList = SearchOuth;
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
		// The context must be an Activity.
		mImageSize = Utils.getImageItemWidth_N((Activity) this.context, GRIDNUM);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Sets whether position 0 carries the video icon; the change takes effect on the next bind.
	 */
	public void getVoide(boolean ifvideo) {
		IfVideo = ifvideo;
	}

	@Override
	public int getCount() {
		// With 7 photos this returns 4, so positions 0 to 3 are drawn.
		return PhotosList.size() > MAXNUM ? MAXNUM : PhotosList.size();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_findpage_gridview_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize));
			holder.find_item_gridview_item_img = (ImageView) convertView.findViewById(R.id.find_item_gridview_item_img);
			holder.find_item_gridview_more_pic = (TextView) convertView.findViewById(R.id.find_item_gridview_more_pic);
			holder.find_item_big_video_ic = (TextView) convertView.findViewById(R.id.gridview_item_video_ic);
			// The video icon's typeface is set once, when the cell is inflated.
			MYTypeface.myTypeface(context, holder.find_item_big_video_ic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mApplication.imageLoader.displayImage(PhotosList.get(position), holder.find_item_gridview_item_img, optionsImage);

		if (IfVideo && position == 0) {
			holder.find_item_big_video_ic.setVisibility(View.VISIBLE);
		} else {
			holder.find_item_big_video_ic.setVisibility(View.GONE);
		}
		// Only the last visible cell shows the label, and only when photos were cut off. With 7
		// photos, position 3 reads "+3"; with exactly 4, no label appears.
		if (position == MAXNUM - 1 && PhotosList.size() > MAXNUM) {
			holder.find_item_gridview_more_pic.setVisibility(View.VISIBLE);
			holder.find_item_gridview_more_pic.setText("+" + (PhotosList.size() - MAXNUM));
		} else {
			holder.find_item_gridview_more_pic.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView find_item_gridview_item_img;
		private TextView find_item_gridview_more_pic;
		private TextView find_item_big_video_ic;
	}
}
