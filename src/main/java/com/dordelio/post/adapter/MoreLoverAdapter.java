/*
 * Shows a list of users, each a string-keyed map, as item_more_lover rows with an avatar, a name
 * and a line of tag names. getView recycles rows through a holder kept in the view's tag. Avatars
 * load through the application's shared image loader, using options built once in the constructor.
 * getTags turns each row's JSON tags field into the displayed text.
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
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class MoreLoverAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so clearList empties the caller's list; each map must carry non-null
	 * user_name, header_icon_url and tags values because getView and getTags call toString on
	 * them.
	 */
	private List<Map<String, Object>> loverList;
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;

	private Context mycontext = null;

	public MoreLoverAdapter(Context context, List<Map<String, Object>> loverList) {
		super();
		this.loverList = loverList;
		this.mycontext = context;
		mApplication = (BaseApplication) mycontext.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
	}

	public void clearList() {
		loverList.clear();
	}

	@Override
	public int getCount() {
		return loverList.size();
	}

	@Override
	public Object getItem(int position) {
		return loverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_more_lover, null);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.head_icon);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvTags = (TextView) convertView.findViewById(R.id.tv_tags);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = loverList.get(position);
		viewHolder.tvName.setText(map.get("user_name").toString());
		viewHolder.tvTags.setText(getTags(map));

		// An empty URL is replaced by null, so every bind still issues a displayImage call for
		// this view rather than skipping it.
		String headurl = map.get("header_icon_url").toString();
		if (StringUtils.isEmpty(headurl)) {
			headurl = null;
		}
		mApplication.imageLoader.displayImage(headurl, viewHolder.ivHead, optionsImage);

		return convertView;
	}

	private class ViewHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvTags;
	}

	// 获取tag中文字
	private String getTags(Map<String, Object> person) {
		// Parses the tags field through JsonUtil as a list of maps and joins their name values
		// with " - ", adding no separator after the last one; names A, B and C give "A - B - C",
		// and an empty list gives "".
		String tagString = "";
		List<Map<String, Object>> tags = JsonUtil.getlistForJson(person.get("tags").toString());
		for (int i = 0; i < tags.size(); i++) {
			if (i == tags.size() - 1) {
				tagString += tags.get(i).get("name");
			} else {
				tagString += tags.get(i).get("name") + " - ";
			}
		}
		return tagString;
	}

}
