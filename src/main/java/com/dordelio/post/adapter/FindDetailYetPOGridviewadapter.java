/*
 * Shows up to three of another user's posts as grid cells, each with a title, a cover image and a
 * video mark. getCount caps the cells at MAXNUM, while the backing list may hold more; that list
 * is owned by the caller and can grow through addItemList. Cell height is computed once from the
 * Activity, the column count and a fixed gap. getView picks each cover image from a chain of
 * fallbacks.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;

import java.util.List;
import java.util.Map;

/**
 * 其他人发布的post
 */
public class FindDetailYetPOGridviewadapter extends BaseAdapter {

	private Context context = null;

	private List<Map<String, Object>> OtherPoList;
	private int GRIDNUM = 3; // gridview的列数
	private DisplayImageOptions optionsImage;
	private BaseApplication mApplication;
	/**
	 * Cap on the number of cells shown, whatever the list size.
	 */
	private int MAXNUM = 3;
	private Typeface mytypeface;
	private LayoutInflater inflater;
	private int mImageSize;

	public FindDetailYetPOGridviewadapter(Context context, List<Map<String, Object>> OtherPoList, Typeface mytypeface) {
		this.context = context;
		this.OtherPoList = OtherPoList;
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
		// The context must be an Activity. The height computed here applies to every cell.
		mImageSize = ToolUtil.getImageItemWidthYetPO((Activity) this.context, GRIDNUM, 28);// 28是间隔的像素
		this.mytypeface = mytypeface;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With 5 posts this returns 3, so only positions 0 to 2 reach getView; with 2 posts it
		// returns 2.
		return OtherPoList.size() > MAXNUM ? MAXNUM : OtherPoList.size();
	}

	@Override
	public Object getItem(int position) {
		return OtherPoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 清空全部数据
	 */
	public void clearList() {
		OtherPoList.clear();
	}
	/**
	 * 添加list
	 * @param subList
	 */
	public void addItemList(List<Map<String, Object>> subList) {
		// Does not redraw, and because getCount caps at MAXNUM, posts added beyond the third are
		// not shown.
		OtherPoList.addAll(subList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.find_detail_yet_po_grideview_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize));
			holder.image_item = (ImageView) convertView.findViewById(R.id.yet_po_img);
			holder.dec_item = (TextView) convertView.findViewById(R.id.yet_po_text);
			holder.po_video = (TextView) convertView.findViewById(R.id.gridview_item_video_ic);
			holder.po_video.setTypeface(mytypeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.dec_item.setText("" + OtherPoList.get(position).get("title"));
		// Concatenating with "" turns a missing key into the text "null" rather than null, so no
		// null reaches the checks below.
		String ImgUrl = "" + OtherPoList.get(position).get("cover_url");
		String VodeiUrl = "" + OtherPoList.get(position).get("video_url");
		String Videoimg = "" + OtherPoList.get(position).get("video_logo");
		// The video mark depends on "video_url" alone, whichever image is shown.
		if (StringUtils.isEmpty(VodeiUrl)) {
			holder.po_video.setVisibility(View.GONE);
		} else {
			holder.po_video.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(ImgUrl)) {
			mApplication.imageLoader.displayImage(ImgUrl, holder.image_item, optionsImage);
		} else if (!StringUtils.isEmpty(Videoimg)) {
			mApplication.imageLoader.displayImage(Videoimg, holder.image_item, optionsImage);
		} else {
			mApplication.imageLoader.displayImage("assets://" + OtherPoList.get(position).get("ico_name") + ".png", holder.image_item,
					optionsImage);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView image_item;
		private TextView dec_item;
		private TextView po_video;
	}
}
