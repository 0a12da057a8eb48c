/*
 * Supplies a list or grid of tag labels, where each row shows the map's "tag_name" value. Callers
 * own the backing list: the add, remove and clear methods change it in place and getAdapterList
 * hands it out, so rows only change once the adapter is notified. getView paints the row at
 * clickTemp dark with light text and every other row light. If CleanUp is set, every row is
 * painted light.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.List;
import java.util.Map;

/**
 * 对活动标签进行选择的适配器
 *
 */

public class TeamPublishAdapter extends BaseAdapter {

	private List<Map<String, Object>> List;
	private Context mycontext = null;
	// 当前点击对象
	private boolean Radio = true;
	private int clickTemp = -1;
	private boolean Cancel = false;

	/**
	 * When true, getView draws every row in the light style whatever clickTemp holds.
	 */
	private boolean CleanUp = false;


	public void setCleanUp(boolean cleanUp) {
		CleanUp = cleanUp;
	}

	/**
	 * 传入的clickTemp值进行确定那个被点击，
	 *
	 * @param i
	 */
	public void setSeclection(int i) {
		// The initial -1 matches no position, so no row is highlighted; a new choice shows only
		// after the list is redrawn.
		clickTemp = i;
	}

	public void setRadio(boolean radio) {
		Radio = radio;
	}

	public void setCancel(boolean cancel) {
		Cancel = cancel;
	}


	public TeamPublishAdapter(Context context, List<Map<String, Object>> listMap) {
		this.List = listMap;
		this.mycontext = context;

	}

	public void addItem(final Map<String, Object> product) {
		List.add(product);
	}

	public void addTopItem(final Map<String, Object> product) {
		List.add(0, product);
	}

	public void remove(int i) {
		List.remove(i);
	}

	public void addItemList(List<Map<String, Object>> listProd) {
		List.addAll(listProd);
	}

	@Override
	public Map<String, Object> getItem(int i) {
		return List.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void clearList() {
		List.clear();
	}

	public List<Map<String, Object>> getAdapterList() {
		return List;
	}

	// 数据的个数进行获取
	public int getCount() {
		return List.size();
	}

	/**
	 * A recycled convertView brings its holder along as the tag, so findViewById runs once per
	 * inflated row.
	 */
	public View getView(int position, View convertView, ViewGroup group) {
		HolderDiscounter holder = null;
		if (convertView == null) {
			holder = new HolderDiscounter();
			// 管理布局
			convertView = LayoutInflater.from(mycontext).inflate(
					R.layout.publish_choose_tab_item_text, null);
			holder.tab_text = (TextView) convertView.findViewById(R.id.publish_text);

			convertView.setTag(holder);
		} else {
			holder = (HolderDiscounter) convertView.getTag();
		}


		// Every map needs a non-null "tag_name", because toString on a missing value throws
		// NullPointerException.
		holder.tab_text.setText(List.get(position).get("tag_name").toString());

		if (CleanUp) {
			holder.tab_text.setBackgroundColor(Color.parseColor("#F3F3F3"));
			holder.tab_text.setTextColor(Color.parseColor("#4A4A4A"));
		} else {

			// Both branches set background and text color because a recycled row may still carry
			// the highlight from another position.
			if (clickTemp == position) {
				holder.tab_text.setBackgroundColor(Color.parseColor("#4A4A4A"));
				holder.tab_text.setTextColor(Color.parseColor("#F6F6F6"));
			} else {
				holder.tab_text.setBackgroundColor(Color.parseColor("#F3F3F3"));
				holder.tab_text.setTextColor(Color.parseColor("#4A4A4A"));
			}

		}

		return convertView;
	}

	private class HolderDiscounter {
		public TextView tab_text;
	}

}
