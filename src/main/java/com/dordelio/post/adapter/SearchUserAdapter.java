/*
 * Binds user search results to item_search_user rows: a name with the keyword marked by
 * SearchAllAdapter.markKeyword, a line of tag names built from the JSON text in the tags field,
 * and a head image loaded by the application's image loader. The map list is shared by reference
 * with the caller, who must call notifyDataSetChanged after changing it. Rows are recycled through
 * a ViewHolder stored as the view's tag.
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

/**
 * 搜索结果：用户（头像、昵称、标签），昵称中的关键字标色
 */
public class SearchUserAdapter extends BaseAdapter {

	/**
	 * Held by reference: the search screen adds pages to it and clears it.
	 */
	private List<Map<String, Object>> listMap;
	/**
	 * Set only in the constructor; it marks the user name and nothing else.
	 */
	private String keyword;
	private Context mycontext;
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;

	public SearchUserAdapter(Context context, List<Map<String, Object>> listMap, String keyword) {
		this.mycontext = context;
		this.listMap = listMap;
		this.keyword = keyword;
		mApplication = (BaseApplication) context.getApplicationContext();
		// Options are built once and shared by all rows.
		optionsImage = mApplication.initDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so it is not stable across changes to the shared list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_search_user, parent, false);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.head_icon);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvTags = (TextView) convertView.findViewById(R.id.tv_tags);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listMap.get(position);
		viewHolder.tvName.setText(SearchAllAdapter.markKeyword("" + map.get("user_name"), keyword));
		// getTags parses the tags JSON on every bind, including when a recycled row scrolls back
		// into view.
		viewHolder.tvTags.setText(getTags(map));

		String headurl = "" + map.get("header_icon_url");
		// An empty URL becomes null before it reaches the image loader.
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

	// 获取tag中文字，如 "吉他 - 贝斯"
	private String getTags(Map<String, Object> person) {
		// Stays "" when tags cannot be parsed into a list, so the row shows an empty tag line.
		String tagString = "";
		// Tags arrive as JSON text and are parsed here on each call; the string form is passed
		// even when the key is missing.
		List<Map<String, Object>> tags = JsonUtil.getlistForJson("" + person.get("tags"));
		if (tags == null) {
			return tagString;
		}
		for (int i = 0; i < tags.size(); i++) {
			// The separator goes only between names: for 吉他, 贝斯 and 鼓 the loop builds "吉他 - 贝斯 -
			// 鼓", with no trailing " - ", and an empty list gives "".
			if (i == tags.size() - 1) {
				tagString += tags.get(i).get("name");
			} else {
				tagString += tags.get(i).get("name") + " - ";
			}
		}
		return tagString;
	}
}
