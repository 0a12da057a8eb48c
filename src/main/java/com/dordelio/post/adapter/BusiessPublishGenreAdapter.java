/*
 * Two-level product category picker. Each group is a product class map that shows its name and
 * cover image, and its one child is a grid built from the class's "product_styles" JSON. Picking a
 * style puts the class and style ids, a combined title and the stored trade rates into an Intent,
 * sets it as the host Activity's result and finishes that Activity. setTrade_rate must run before
 * a pick for the rate extras to hold values. FLAGE_LIS lets only the first pick through until
 * setFLAGE resets it.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.ui.RoundImageView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusiessPublishGenreAdapter extends BaseExpandableListAdapter {
	/**
	 * One map per product class, read for "product_class_name", "product_class_cover_url",
	 * "product_class_id" and "product_styles".
	 */
	private List<Map<String, Object>> childMap = new ArrayList<Map<String, Object>>();
	private DisplayImageOptions optionsImage;
	private BaseApplication mApplication;
	/**
	 * Holds only the grid from the latest getChildView call; the click listeners do not read it.
	 */
	private GridViewForScrollView ChildGrid;
	/**
	 * Passed through unchanged as the trade_rate, trade_rate_min and trade_rate_max extras of the
	 * result Intent.
	 */
	private String trade_rate;
	private String trade_rate_min;
	private String trade_rate_max;
	private int FLAGE_LIS = 0;// 防止连续点击跳转
	Activity context;
	LayoutInflater mInflater;

	// 构造函数
	public BusiessPublishGenreAdapter(Activity activity,
			List<Map<String, Object>> childMap,
			DisplayImageOptions optionsImage) {
		context = activity;
		mInflater = LayoutInflater.from(context);
		this.childMap = childMap;
		this.optionsImage = optionsImage;
		mApplication = (BaseApplication) context.getApplicationContext();

	}

	/**
	 * Swaps the group list without calling notifyDataSetChanged, so the list shows the new data
	 * only after a refresh is triggered.
	 */
	public void stelist(List<Map<String, Object>> Elist) {
		childMap = Elist;
	}

	/**
	 * Passing 0 re-enables the next grid click.
	 */
	public void setFLAGE(int mark) {
		FLAGE_LIS = mark;
	}

	// 重写ExpandableListAdapter中的各个方法

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child: the grid that holds all of that class's styles.
		return 1;
	}

	/* 贸易、佣金率 */
	public void setTrade_rate(String trade_rate, String trade_rate_min,
			String trade_rate_max) {
		this.trade_rate = trade_rate;
		this.trade_rate_min = trade_rate_min;
		this.trade_rate_max = trade_rate_max;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		// A new layout is inflated on every call and convertView is ignored, so each expansion
		// rebuilds the grid and its adapter.
		View ChildConver = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.business_pubish_follow_view, null);
		ChildGrid = (GridViewForScrollView) ChildConver
				.findViewById(R.id.business_pubilsh_child_grid);
		ChildGrid.setAdapter(getMenuAdapter(groupPosition));
		ChildGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?>parent, View view,
									int position, long id) {
				// The counter starts at 0. The first click raises it to 1, and later clicks do
				// nothing until setFLAGE(0).
				if (FLAGE_LIS == 0) {
					FLAGE_LIS++;

					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>)parent.getItemAtPosition(position);
					Intent mIntent = new Intent();
					// Class name N and style name S give the title "N | S".
					mIntent.putExtra("title", childMap.get(groupPosition).get("product_class_name") + " | " + map.get("product_style_name"));
					mIntent.putExtra("trade_rate", trade_rate);
					mIntent.putExtra("trade_rate_min", trade_rate_min);
					mIntent.putExtra("trade_rate_max", trade_rate_max);
					mIntent.putExtra("product_style_id", "" + map.get("product_style_id"));
					mIntent.putExtra("product_class_id", "" + childMap.get(groupPosition).get("product_class_id"));
					// -1 is Activity.RESULT_OK, and the caller receives the Intent in
					// onActivityResult.
					context.setResult(-1, mIntent);
					context.finish();
				}
			}
		});

		return ChildConver;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return childMap.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return childMap.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder1 holder = null;
		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = mInflater
					.inflate(R.layout.business_pubish_paren_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.Type);
			holder.Img_ = (ImageView) convertView.findViewById(R.id.help_img);
			holder.business_publis_img = (RoundImageView) convertView
					.findViewById(R.id.business_publis_img);
			holder.down_view = convertView.findViewById(R.id.down_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		holder.text.setText(childMap.get(groupPosition)
				.get("product_class_name").toString());
			String imageId = childMap.get(groupPosition).get("product_class_cover_url").toString();

		String headimage = null;
		// An empty cover URL is passed to the loader as null, so optionsImage decides what is
		// shown.
		if (!StringUtils.isEmpty(imageId)) {
			headimage = imageId;
		}
		mApplication.imageLoader.displayImage(headimage,holder.business_publis_img, optionsImage);
		// An expanded group selects Img_ and hides down_view, and a collapsed one does the
		// reverse, so a recycled header always matches the current state.
		if (isExpanded) {
			holder.Img_.setSelected(true);
			holder.down_view.setVisibility(View.GONE);
		} else {
			holder.down_view.setVisibility(View.VISIBLE);
			holder.Img_.setSelected(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private SimpleAdapter getMenuAdapter(int groupPosition) {

		// Styles are stored as JSON text and parsed again on every call. The local list shadows
		// the field of the same name.
		String child = "" + childMap.get(groupPosition).get("product_styles");
		List<Map<String, Object>> childMap = JsonUtil.getlistForJson(child);

		// SimpleAdapter binds keys to view ids pairwise, and the "to" array has one id, so only
		// product_style_name is shown. The id stays in the row map for the click handler.
		SimpleAdapter simperAdapter = new SimpleAdapter(context, childMap,
				R.layout.business_pubish_children_item, new String[] {
				"product_style_name", "product_style_id" },
				new int[] { R.id.Type });

		return simperAdapter;
	}



	/**
	 * Caches a group header's views on its tag, so recycled headers skip findViewById.
	 */
	public class ViewHolder1 {
		TextView text;
		ImageView Img_;
		RoundImageView business_publis_img;
		View down_view;
	}

}
