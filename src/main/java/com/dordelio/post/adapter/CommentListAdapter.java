/*
 * Lists the comments of a detail page, each a map giving the sender, text, time, avatar URL and
 * flags. The adapter holds the caller's list directly, and its add, remove and clear helpers leave
 * redrawing to the caller. getView fills a holder-backed row in four steps. It builds the comment
 * text, marks the poster's own comments with a badge, loads the avatar through the application
 * image loader, and makes the avatar open the sender's account through InterfaceUtils.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 *
 * 详情评论列表
 */
public class CommentListAdapter extends BaseAdapter {

	private Context mycontext = null;
	private DisplayImageOptions optionsImage;
	private List<Map<String, Object>> BusinessList;
	private BaseApplication mApplication;

	public CommentListAdapter(Context context, List<Map<String, Object>> listMap) {
		this.BusinessList = listMap;
		this.mycontext = context;
		// Requires the application context to be a BaseApplication, which supplies the image
		// loader and its display options.
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();

	}

	/**
	 * 添加item
	 *
	 * @param product
	 */
	public void addItem(Map<String, Object> product) {
		BusinessList.add(product);
	}

	/**
	 * 添加item
	 *
	 * @param product
	 */
	public void addTopItem(Map<String, Object> product) {
		BusinessList.add(0, product);
	}

	/**
	 * 删除item
	 *
	 * @param i
	 */
	public void remove(int i) {
		BusinessList.remove(i);
	}

	/**
	 * 添加list
	 *
	 * @param subList
	 */
	public void addItemList(List<Map<String, Object>> subList) {
		BusinessList.addAll(subList);
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return BusinessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 清空齐数据
	 */
	public void clearList() {
		BusinessList.clear();
	}

	/**
	 * 获取当前数据集
	 *
	 * @return
	 */
	public List<Map<String, Object>> getAdapterList() {
		return BusinessList;
	}

	@Override
	public int getCount() {
		return BusinessList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderDiscounter holderDiscounter = null;
		if (convertView == null) {
			holderDiscounter = new HolderDiscounter();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.comment_list_item, null);

			holderDiscounter.po_host_zt = (TextView) convertView.findViewById(R.id.po_host_zt);
			// The typeface is applied once, when the row is inflated; recycled rows keep it.
			MYTypeface.myTypeface(mycontext, holderDiscounter.po_host_zt);
			holderDiscounter.comment_boby = (TextView) convertView.findViewById(R.id.comment_boby);
			holderDiscounter.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holderDiscounter.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holderDiscounter.comment_photo = (ImageView) convertView.findViewById(R.id.comment_photo);

			convertView.setTag(holderDiscounter);
		} else {
			holderDiscounter = (HolderDiscounter) convertView.getTag();
		}

		/**
		 * 评论的人
		 */
		if ("0".equals(BusinessList.get(position).get("action_type").toString())) {
			holderDiscounter.comment_boby.setText("" + BusinessList.get(position).get("content"));
		} else {
			holderDiscounter.comment_boby.setText("回复@" + BusinessList.get(position).get("to_user_name") + ":"
					+ BusinessList.get(position).get("content"));
		}
		// The value is turned into a string first, so a missing "send_time" reaches
		// getTimeDateString as the text "null".
		holderDiscounter.comment_time.setText(StringUtils.getTimeDateString("" + BusinessList.get(position).get("send_time")));
		holderDiscounter.comment_name.setText(BusinessList.get(position).get("send_user_name").toString());
		// The badge shows only when "is_poer" reads "1"; any other value or a missing key hides
		// it. Both branches are needed because rows are recycled.
		if ("1".equals("" + BusinessList.get(position).get("is_poer"))) {
			holderDiscounter.po_host_zt.setVisibility(View.VISIBLE);
		} else {
			holderDiscounter.po_host_zt.setVisibility(View.GONE);
		}
		// "send_header_icon_url" must be non-null, since toString is called on it.
		String image = BusinessList.get(position).get("send_header_icon_url").toString();
		if (!StringUtils.isEmpty(image)) {
			String imageUrl = image;
			mApplication.imageLoader.displayImage(imageUrl, holderDiscounter.comment_photo, optionsImage);
		} else {
			mApplication.imageLoader.displayImage(image, holderDiscounter.comment_photo, optionsImage);
		}
		// "send_user_id" must be non-null. It is captured on each bind, so a recycled row opens
		// the account of the comment it now shows.
		final String id = BusinessList.get(position).get("send_user_id").toString();
		holderDiscounter.comment_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InterfaceUtils.toMyAccount(mycontext, id);
			}
		});

		return convertView;
	}

	private class HolderDiscounter {
		public TextView comment_boby;
		public TextView comment_time;
		public TextView comment_name;
		public ImageView comment_photo;
		public TextView po_host_zt;
	}
}
