/*
 * Builds up to three "nearby people" rows by hand and adds them straight into a LinearLayout that
 * the caller supplies, instead of acting as a list adapter. setnotifyDataSetChanged stores a new
 * list and calls setMAXNUM, which clears the container and inflates one row per entry. Each row
 * shows the entry's avatar, status names, nickname, gender glyph, tags and distance. Taps on the
 * avatar or on the listen view open the user's account through InterfaceUtils. The container, the
 * list and the click listeners share the listMap field, so replacing it changes what later taps
 * read.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.ui.RoundImageView;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NearbyHardThirdAdapterNew{

	private Context context = null;
	/**
	 * Set only by the constructor; the number of rows built comes from setMAXNUM's own parameter.
	 */
	private int MAXNUM=-1;
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private View convertView;
	/**
	 * Gender label colors: MANCOLOR is used when user_gender is "1", WOMANCOLOR for every other
	 * value.
	 */
	private int WOMANCOLOR = Color.parseColor("#DD3333");
	private int MANCOLOR = Color.parseColor("#4a4a4a");
	private BaseApplication mApplication;
	private Typeface mytypeface;
	private DisplayImageOptions optionsImage;

	/**
	 * Parent layout that owns the rows; it is emptied and refilled on each rebuild.
	 */
	private LinearLayout NearbyHardListView;
	
	/**
	 * Builds no rows itself; nothing appears until setMAXNUM or setnotifyDataSetChanged runs. The
	 * image options come from the application once and are reused for every avatar.
	 */
	public NearbyHardThirdAdapterNew(Context context,
										List<Map<String, Object>> listMap, Typeface mytypeface, int MAXNUM, LinearLayout NearbyHardListView) {
		this.context = context;
		this.listMap = listMap;
		this.mytypeface = mytypeface;
		this.MAXNUM = MAXNUM;
		this.NearbyHardListView = NearbyHardListView;
		
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
	}

	/**
	 * Rebuilds the container with min(MAXNUM, 3) rows taken from listMap starting at index 0, so
	 * the list must hold at least that many entries. For example 5 gives 3 rows, 2 gives 2 rows,
	 * and 0 or a negative value leaves the container empty.
	 */
	public void setMAXNUM(int MAXNUM) {
		NearbyHardListView.removeAllViews();
		for (int i = 0; i < (MAXNUM > 3 ? 3:MAXNUM); i++) {
			ViewHolder viewHolder = new ViewHolder();
			// Each pass inflates a new row, and convertView ends up pointing at the last row
			// built.
			convertView = LayoutInflater.from(context).inflate(R.layout.find_head_list_view_item_new, null);
			viewHolder.roundImageView = (RoundImageView) convertView.findViewById(R.id.nearby_head_img);
			viewHolder.nearby_people_name = (TextView) convertView.findViewById(R.id.nearby_people_name);
			viewHolder.nearby_people_tepy = (TextView) convertView.findViewById(R.id.nearby_people_tepy);
			viewHolder.nearby_status = (TextView) convertView.findViewById(R.id.nearby_status);
			viewHolder.nearby_distance_text = (TextView) convertView.findViewById(R.id.nearby_distance_text);
			viewHolder.nearby_people_sex = (TextView) convertView.findViewById(R.id.nearby_people_sex);
			viewHolder.nearby_view_listen = convertView.findViewById(R.id.nearby_view_listen);

			convertView.setTag(viewHolder);
			String imageHead = ""+listMap.get(i).get("user_avatar_url");
			if(!StringUtils.isEmpty(imageHead)){
				mApplication.imageLoader.displayImage(imageHead, viewHolder.roundImageView, optionsImage);
			}
			
			String Dowhat = "";
			try {
				// ""+value turns a missing value into "null", which is not a JSON array, so the
				// constructor throws and the status stays blank.
				JSONArray jsonAry = new JSONArray(""+listMap.get(i).get("user_status_names"));
				if(jsonAry != null && jsonAry.length() > 0){
					// Only the first two names are used: ["a","b","c"] becomes "正在a、b", and ["a"]
					// becomes "正在a".
					if(jsonAry.length() == 1){
						Dowhat = "正在"+ jsonAry.get(0);
					}else{
						Dowhat = "正在"+ jsonAry.get(0) + "、" +jsonAry.get(1);
					}
				}else{
					Dowhat = ""+Dowhat;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			viewHolder.nearby_status.setText(Dowhat);
			viewHolder.nearby_people_name.setText(listMap.get(i).get("user_nickname")+"");
			String SexString = ""+listMap.get(i).get("user_gender");
			// Only the exact string "1" selects the male glyph; a missing value becomes "null" and
			// falls to the female branch.
			if("1".equals(SexString)){
				viewHolder.nearby_people_sex.setText(R.string.man_zt_ic);
				viewHolder.nearby_people_sex.setTextColor(MANCOLOR);
				viewHolder.nearby_people_sex.setTypeface(mytypeface);
			}else{
				viewHolder.nearby_people_sex.setText(R.string.woman_zt_ic);
				viewHolder.nearby_people_sex.setTextColor(WOMANCOLOR);
				viewHolder.nearby_people_sex.setTypeface(mytypeface);
			}

			// Tag names are joined with commas: three tags A, B, C give "A,B,C", one tag gives
			// just its name, and none gives an empty string.
			List<Map<String, Object>> Tages = JsonUtil.getlistForJson(""+listMap.get(i).get("user_tags"));
			String tagesString = "";
			if(Tages.size()>1){
				tagesString = ""+Tages.get(0).get("user_tag_name");
				for (int j = 1; j < Tages.size(); j++) {
					tagesString += "," + Tages.get(j).get("user_tag_name");
				}
			}else{
				for (int j = 0; j < Tages.size(); j++) {
					tagesString += Tages.get(j).get("user_tag_name");//个性标签
				}
			}
			viewHolder.nearby_people_tepy.setText(tagesString);
			viewHolder.nearby_distance_text.setText(listMap.get(i).get("user_distance")+"");
			// The listeners read the listMap field when they fire, not the list that existed at
			// build time. After setnotifyDataSetChanged swaps lists, a tap opens the new list's
			// entry at this index.
			final int postion = i;
			viewHolder.roundImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InterfaceUtils.toMyAccount(context, listMap.get(postion).get("user_id")+"");
				}
			});
			viewHolder.nearby_view_listen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InterfaceUtils.toMyAccount(context, listMap.get(postion).get("user_id")+"");
				}
			});
			// Rows are added in list order, so the first entry is at the top.
			NearbyHardListView.addView(convertView);
		}
	}
	
	/**
	 * A null or empty list leads to setMAXNUM(0), which only clears the container, so no entry is
	 * ever read.
	 */
	public void setnotifyDataSetChanged(List<Map<String, Object>> listMap) {
		this.listMap = listMap;
		if(listMap != null && listMap.size() > 0){
			setMAXNUM(listMap.size());
		}else{
			setMAXNUM(0);
		}
		
	}
	
	private class ViewHolder {
		private RoundImageView roundImageView;
		private View nearby_view_listen;
		private TextView nearby_people_name;
		private TextView nearby_status;
		private TextView nearby_people_sex;
		private TextView nearby_distance_text;
		private TextView nearby_people_tepy;
	}

}
