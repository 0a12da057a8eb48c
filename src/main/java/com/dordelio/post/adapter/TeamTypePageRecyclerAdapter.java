/*
 * Binds category maps into RecyclerView rows that show a name, a count line and an icon.
 * onCreateViewHolder inflates a row and caches its three views in the holder. onBindViewHolder
 * fills those views from the map at that position. Icons are read from the app's assets through
 * the application's shared image loader, using display options built once in the constructor.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;

import java.util.List;
import java.util.Map;

/**
 * 活动分类
 */

public class TeamTypePageRecyclerAdapter extends RecyclerView.Adapter<TeamTypePageRecyclerAdapter.ViewHolder> {
	private Context mycontext = null;
	private List<Map<String, Object>> List;
	private LayoutInflater mInflater;
	private DisplayImageOptions optionsImage;
	private BaseApplication mApplication;

	public TeamTypePageRecyclerAdapter(Context context,List<Map<String, Object>> listMap) {
		mInflater = LayoutInflater.from(context);
		this.List = listMap;
		this.mycontext = context;
		// The application object must be a BaseApplication, or construction throws
		// ClassCastException.
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.find_type_horizontal_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.type_name = (TextView) view.findViewById(R.id.find_type_name);
		viewHolder.type_num = (TextView) view.findViewById(R.id.find_type_num);
		viewHolder.img = (ImageView) view.findViewById(R.id.find_type_img);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Concatenating with "" turns a missing value into the text "null" instead of throwing.
		holder.type_name.setText("" + List.get(position).get("tag_name"));
		// For example, a team_total of 12 renders as "—12条—".
		holder.type_num.setText("—" + List.get(position).get("team_total") + "条—");

		mApplication.imageLoader.displayImage("assets://" + List.get(position).get("ico_name")+".png", holder.img,optionsImage);

	}

	@Override
	public int getItemCount() {
		System.out.println("--"+List.size());
		return List.size();
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView type_name;
		TextView type_num;

		public ViewHolder(View itemView) {
			super(itemView);

		}
	}
}
