/*
 * Feeds a list of category tabs, each a map holding a name and an icon URL, into a list or grid
 * view. The adapter keeps the caller's list itself rather than a copy, so the add, remove and
 * clear helpers and getAdapterList all act on that same list. None of these helpers calls
 * notifyDataSetChanged, so the caller must do that for the view to redraw. getView reuses recycled
 * rows through a holder stored in the view tag, and it loads each icon through the
 * application-wide image loader with options built once in the constructor.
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
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 主页分类button
 */
public class BusinessTabListAdapter extends BaseAdapter {

	private Context mycontext = null;
	private DisplayImageOptions optionsImage;

	private List<Map<String, Object>> List;
	private BaseApplication mApplication;

	public BusinessTabListAdapter(Context context, List<Map<String, Object>> listMap) {
		this.List = listMap;
		this.mycontext = context;
		// The application context must be a BaseApplication, or this cast fails.
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();

	}

	/**
	 * 添加item
	 * 
	 * @param product
	 */
	public void addItem(Map<String, Object> product) {
		List.add(product);
	}

	/**
	 * 添加item
	 * 
	 * @param product
	 */
	public void addTopItem(Map<String, Object> product) {
		// Inserting at index 0 makes the item the first row, and every later position shifts by
		// one.
		List.add(0, product);
	}

	/**
	 * 删除item
	 * 
	 * @param i
	 */
	public void remove(int i) {
		List.remove(i);
	}

	/**
	 * 添加list
	 * 
	 * @param subList
	 */
	public void addItemList(List<Map<String, Object>> subList) {
		List.addAll(subList);
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 清空齐数据
	 */
	public void clearList() {
		List.clear();
	}

	/**
	 * 获取当前数据集
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAdapterList() {
		return List;
	}

	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderDiscounter holderDiscounter = null;
		if (convertView == null) {
			holderDiscounter = new HolderDiscounter();
			// A holder is created only when a new row is inflated; recycled rows get theirs back
			// from the tag.
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.business_tab_list_item, null);

			holderDiscounter.tab_text = (TextView) convertView.findViewById(R.id.tab_text);
			holderDiscounter.img = (ImageView) convertView.findViewById(R.id.tab_img);

			convertView.setTag(holderDiscounter);
		} else {
			holderDiscounter = (HolderDiscounter) convertView.getTag();
		}
		// Each map needs a non-null "parent_commodity_type_name", since toString is called on it.
		holderDiscounter.tab_text.setText(List.get(position).get("parent_commodity_type_name").toString());

		String image = List.get(position).get("parent_icon_url").toString();
		String imageUrl = null;
		// An empty icon URL is handed to the loader as null instead of as the empty string.
		if (!StringUtils.isEmpty(image)) {
			imageUrl = image;
		}
		mApplication.imageLoader.displayImage(imageUrl, holderDiscounter.img, optionsImage);

		return convertView;
	}

	private class HolderDiscounter {
		public TextView tab_text;
		public ImageView img;
	}
}
