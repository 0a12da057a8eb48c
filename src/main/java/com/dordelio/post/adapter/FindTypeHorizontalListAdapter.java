/*
 * Shows tag categories in a list, each row with a name, a post total and an icon. The icon is a
 * PNG loaded from the app's assets through the application's image loader. The backing list is the
 * caller's list, changed in place by the add, remove and clear helpers.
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

import java.util.List;
import java.util.Map;

public class FindTypeHorizontalListAdapter extends BaseAdapter {
	/**
	 * This is the list passed to the constructor, not a copy; callers and the helpers below both
	 * change it.
	 */
	private List<Map<String, Object>> List;
	private Context mycontext = null;
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;
	
	public FindTypeHorizontalListAdapter(Context context, List<Map<String, Object>> listMap) {
		this.List = listMap;
		mycontext = context;
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
	}

	public int getCount() {
		return List.size();
	}

	public Object getItem(int position) {
		return List.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * None of the mutators call notifyDataSetChanged, so the caller must do so before the view
	 * shows the change.
	 */
	public void addItem(Map<String, Object> product) {
		List.add(product);
	}

	/**
	 * Inserts at index 0 and shifts every existing item down by one position.
	 */
	public void addTopItem(Map<String, Object> product) {
		List.add(0, product);
	}

	public void remove(int index) {
		List.remove(index);
	}

	public void addItemList(List<Map<String, Object>> subList) {
		List.addAll(subList);
	}

	public void clearList() {
		List.clear();
	}

	/**
	 * Returns the live backing list, so changes made through it affect the adapter.
	 */
	public List<Map<String, Object>> getAdapterList() {
		return List;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderDiscounter holderDiscounter;
		if (convertView == null) {
			holderDiscounter = new HolderDiscounter();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.find_type_horizontal_list_item, null);
			holderDiscounter.type_name = (TextView) convertView.findViewById(R.id.find_type_name);
			holderDiscounter.type_num = (TextView) convertView.findViewById(R.id.find_type_num);
			holderDiscounter.img = (ImageView) convertView.findViewById(R.id.find_type_img);
			convertView.setTag(holderDiscounter);
		} else {
			holderDiscounter = (HolderDiscounter) convertView.getTag();
		}
		holderDiscounter.type_name.setText(""+List.get(position).get("explore_tag_name"));
		// A total of 12, for example, is shown as "—12条—".
		holderDiscounter.type_num.setText("—"+List.get(position).get("explore_total")+"条—");

		mApplication.imageLoader.displayImage("assets://"+List.get(position).get("explore_icon_name")+".png", holderDiscounter.img, optionsImage);
		return convertView;
	}
	
	/**
	 * Caches the three views of a row in its tag, so findViewById runs only on first inflation.
	 */
	private class HolderDiscounter {
		public TextView type_name;
		public TextView type_num;
		public ImageView img;
	}
}
