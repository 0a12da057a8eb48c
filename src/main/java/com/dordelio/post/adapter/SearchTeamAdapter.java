/*
 * Binds post search results to item_search_team rows, one map per row, reading the poster's name,
 * title, description, send_time, city and head image URL. The list is shared with the caller, so
 * getCount and getView follow its current contents once the caller calls notifyDataSetChanged.
 * Only the title is passed to SearchAllAdapter.markKeyword. Rows are recycled through a ViewHolder
 * kept in each row's tag.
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
 * 搜索结果：发现帖（发帖人头像、昵称、标题、描述、时间和城市），标题中的关键字标色
 */
public class SearchTeamAdapter extends BaseAdapter {

	/**
	 * Held by reference: the search screen adds pages to it and clears it.
	 */
	private List<Map<String, Object>> listMap;
	/**
	 * Text whose matches are marked in each title; it is set only in the constructor, so a new
	 * search term needs a new adapter.
	 */
	private String keyword;
	private Context mycontext;
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;

	public SearchTeamAdapter(Context context, List<Map<String, Object>> listMap, String keyword) {
		this.mycontext = context;
		this.listMap = listMap;
		this.keyword = keyword;
		mApplication = (BaseApplication) context.getApplicationContext();
		// Built once here and reused for every head image, rather than once per bind.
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
		// The position doubles as the id, so an id names a different item after the shared list is
		// reordered or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_search_team, parent, false);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> data = listMap.get(position);
		// Concatenating with "" turns a missing key into the text "null" instead of throwing.
		holder.tvName.setText("" + data.get("send_user_name"));
		holder.tvTitle.setText(SearchAllAdapter.markKeyword("" + data.get("title"), keyword));
		holder.tvDescription.setText("" + data.get("description"));
		// Time and city share one view, separated by three spaces; send_time is formatted by
		// StringUtils.getTimeDateString first.
		holder.tvAddress.setText(StringUtils.getTimeDateString("" + data.get("send_time")) + "   " + data.get("city"));

		String imageHead = "" + data.get("send_header_icon_url");
		// An empty URL is handed to the loader as null rather than as an empty string.
		if (StringUtils.isEmpty(imageHead)) {
			imageHead = null;
		}
		mApplication.imageLoader.displayImage(imageHead, holder.ivHead, optionsImage);
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated, not on every
	 * rebind.
	 */
	private class ViewHolder {
		private ImageView ivHead;
		private TextView tvName, tvTitle, tvDescription, tvAddress;
	}
}
