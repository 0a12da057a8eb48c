/*
 * Shows nearby users in rows of find_head_list_view_item. Each row has an avatar, nickname, a
 * gender label in the supplied typeface and color, up to two current status names, a comma-joined
 * tag list and the distance text. Every value comes from one map in listMap, where status names
 * and tags are JSON strings parsed again on each bind. The row count can be capped by the max
 * given at construction.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.ui.RoundImageView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NearbyHardThirdAdapter extends BaseAdapter {
	private List<Map<String, Object>> listMap;
	/**
	 * Row cap set by the constructor; 0 means no cap.
	 */
	private int MAXNUM = -1;
	private Context context = null;
	private DisplayImageOptions optionsImage;
	private Typeface mytypeface;
	/**
	 * Text colors for the gender label; MANCOLOR is used when user_gender is "1", WOMANCOLOR
	 * otherwise.
	 */
	private int WOMANCOLOR = Color.parseColor("#DD3333");
	private int MANCOLOR = Color.parseColor("#4a4a4a");

	private BaseApplication mApplication;

	public NearbyHardThirdAdapter(Context context,
                                  List<Map<String, Object>> list, Typeface typeface, int max) {
		super();
		this.context = context;
		this.listMap = list;
		this.mytypeface = typeface;
		this.MAXNUM = max;

		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
	}

	@Override
	public int getCount() {

		// Example: with MAXNUM 3 and five entries, 3 rows are shown; with MAXNUM 0, all five are
		// shown.
		if (listMap == null) {
			return 0;
		} else {
			if (MAXNUM == 0) {
				return listMap.size();
			} else {
				if (listMap.size() > MAXNUM) {
					return MAXNUM;
				} else {
					return listMap.size();
				}
			}

		}

	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * 清空所有数据
	 */
	public void clearList() {
		// Does not notify the view, so the caller must refresh after clearing.
		listMap.clear();
	}

	private class ViewHolder {
		private RoundImageView roundImageView;
		private TextView nearby_people_name;
		private TextView nearby_people_tepy;
		private TextView nearby_status;
		private TextView nearby_distance_text;
		private TextView nearby_people_sex;
	}

	@Override
	public View getView(final int positon, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.find_head_list_view_item, null);
			viewHolder.roundImageView = (RoundImageView) convertView
					.findViewById(R.id.nearby_head_img);
			viewHolder.nearby_people_name = (TextView) convertView
					.findViewById(R.id.nearby_people_name);
			viewHolder.nearby_people_tepy = (TextView) convertView
					.findViewById(R.id.nearby_people_tepy);
			viewHolder.nearby_status = (TextView) convertView
					.findViewById(R.id.nearby_status);
			viewHolder.nearby_distance_text = (TextView) convertView
					.findViewById(R.id.nearby_distance_text);
			viewHolder.nearby_people_sex = (TextView) convertView
					.findViewById(R.id.nearby_people_sex);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty avatar passes null, leaving the display options to choose the image for an
		// empty URI so that a recycled row drops the old avatar.
		String imageHead = "" + listMap.get(positon).get("user_avatar_url");
		if (!StringUtils.isEmpty(imageHead)) {
			mApplication.imageLoader.displayImage(imageHead,
					viewHolder.roundImageView, optionsImage);
		} else {
			mApplication.imageLoader.displayImage(null, viewHolder.roundImageView, optionsImage);
		}

		String DoWhat = "";
		try {
			// user_status_names holds a JSON array string of status names.
			JSONArray DoWhatArray = new JSONArray("" + listMap.get(positon).get("user_status_names"));
			if (DoWhatArray != null && DoWhatArray.length() > 0) {
				// One name gives "正在" plus that name; two or more join the first two with "、" and
				// drop the rest.
				if (DoWhatArray.length() == 1) {
					DoWhat = "正在" + DoWhatArray.get(0);
				} else {
					DoWhat = "正在" + DoWhatArray.get(0) + "、"
							+ DoWhatArray.get(1);
				}
			} else {
				DoWhat = "" + DoWhat;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		viewHolder.nearby_status.setText(DoWhat + "");
		viewHolder.nearby_people_name.setText(""
				+ listMap.get(positon).get("user_nickname"));

		String SexString = "" + listMap.get(positon).get("user_gender");

		// Any value other than "1", including a missing one, shows the woman label.
		if ("1".equals(SexString)) {// 男
			viewHolder.nearby_people_sex.setText(R.string.man_zt_ic);
			viewHolder.nearby_people_sex.setTextColor(MANCOLOR);
			viewHolder.nearby_people_sex.setTypeface(mytypeface);
		} else { // 女
			viewHolder.nearby_people_sex.setText(R.string.woman_zt_ic);
			viewHolder.nearby_people_sex.setTextColor(WOMANCOLOR);
			viewHolder.nearby_people_sex.setTypeface(mytypeface);
		}
		// 标签列表
		List<Map<String, Object>> Tages = JsonUtil
				.getlistForJson(""
						+ listMap.get(positon).get("user_tags"));
		String tagesString = "";
		// Both branches join every tag name with commas. Example: tags A, B and C give "A,B,C",
		// one tag gives "A", and none gives an empty text.
		if (Tages.size() > 1) {
			tagesString = ""
					+ Tages.get(0).get("user_tag_name");
			for (int i = 1; i < Tages.size(); i++) {
				tagesString = tagesString + ","
						+ Tages.get(i).get("user_tag_name");
			}
		} else {
			for (int i = 0; i < Tages.size(); i++) {
				tagesString = tagesString
						+ Tages.get(i).get("user_tag_name");
			}
		}
		viewHolder.nearby_people_tepy.setText(tagesString + "");

		// The distance is shown exactly as the server sent it, with no unit added.
		viewHolder.nearby_distance_text.setText(""
				+ listMap.get(positon).get("user_distance"));

		return convertView;
	}

}
