/*
 * Shows a feed of posts in a list, one row per map in teamList. getView fills a recycled row from
 * the map's keys, chooses a single large image, a video cover or a photo grid, and wires the
 * avatar and heart taps. A heart tap by a logged-in user sends a signed POST via LoveRequest. On
 * success, ChangeLoveDisplay flips is_lover and the lover count in the same map, then redraws the
 * list, so teamList is the only store of like state.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.LoveAnimationTools;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Backed by the caller's list object, so clearList and ChangeLoveDisplay change that list
 * directly.
 */
public class FindSelectionAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Grey heart color for posts the user has not liked.
	 */
	private int COLOR2 = Color.parseColor("#9B9B9B");
	/**
	 * Pink heart color for posts the user has liked.
	 */
	private int COLOR3 = Color.parseColor("#FF8989");
	private List<Map<String, Object>> teamList;
	
	private BaseApplication mApplication;
	private LayoutInflater inflater;
	private DisplayImageOptions optionsImage;

	public FindSelectionAdapter(Context context, List<Map<String, Object>> teamList) {
		this.context = context;
		this.teamList = teamList;
		// The application object supplies the shared imageLoader and the image display options for
		// every row.
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return teamList.size();
	}

	public Object getItem(int position) {
		return teamList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void clearList() {
		teamList.clear();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Everything from here to setTag runs only when a row is first inflated; recycled rows
			// reuse the holder.
			convertView = inflater.inflate(R.layout.item_find_select, null);
			holder.find_item_head_img = (ImageView) convertView.findViewById(R.id.find_item_head_img);
			holder.find_item_big_img = (ImageView) convertView.findViewById(R.id.find_item_big_img);
			holder.find_item_name = (TextView) convertView.findViewById(R.id.find_item_name);
			holder.find_item_address = (TextView) convertView.findViewById(R.id.find_item_address);
			holder.find_item_discription = (TextView) convertView.findViewById(R.id.find_item_discription);
			holder.find_item_title = (TextView) convertView.findViewById(R.id.find_item_title);
			holder.find_item_tag = (TextView) convertView.findViewById(R.id.find_item_tag);
			holder.find_item_lovers_num = (TextView) convertView.findViewById(R.id.find_item_lovers_num);
			holder.find_item_read_num = (TextView) convertView.findViewById(R.id.find_item_read_num);
			holder.find_item_big_video_ic = (TextView) convertView.findViewById(R.id.find_item_big_video_ic);
			holder.find_item_lovers_ic = (TextView) convertView.findViewById(R.id.find_item_lovers_ic);
			holder.find_item_read_ic = (TextView) convertView.findViewById(R.id.find_item_read_ic);
			holder.big_img_view = convertView.findViewById(R.id.big_img_view);

			holder.find_more_photo = (GridViewForScrollView) convertView.findViewById(R.id.find_item_more_photo);
			holder.find_more_photo.setClickable(false);
			holder.find_more_photo.setPressed(false);
			holder.find_more_photo.setEnabled(false);
			
			// Each holder owns its own URL list and grid adapter, so rows never share grid
			// contents; the bind code refills GridViewDate and then notifies this adapter.
			holder.GridViewDate = new ArrayList<String>() ;
			holder.findItemMorePhotoAdapter = new FindItemMorePhotoAdapter(context, holder.GridViewDate);
			holder.find_more_photo.setAdapter(holder.findItemMorePhotoAdapter);
			
			MYTypeface.myTypeface(context, holder.find_item_big_video_ic, holder.find_item_lovers_ic, holder.find_item_read_ic);
			
			// Makes the big image and its container a square as wide as the screen, for example
			// 1080 by 1080 on a 1080-pixel screen. Recycled rows keep these params, so this is
			// done only once.
			ViewGroup.LayoutParams params = holder.find_item_big_img.getLayoutParams();
			params.width = ToolUtil.getScreenWidth(context);
			params.height = params.width;
			holder.find_item_big_img.setLayoutParams(params);
			holder.big_img_view.setLayoutParams(params);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// explore_pics is parsed from its string form; on a parse error Imgsurl stays null and is
		// treated as having no pictures.
		JSONArray Imgsurl = null ;
		try {
			Imgsurl = new JSONArray(""+teamList.get(position).get("explore_pics")) ;

		} catch (JSONException e) {e.printStackTrace();}

		holder.find_item_address.setText(StringUtils.getTimeDateString(teamList.get(position).get("explore_created_at")+"") + "   "+ teamList.get(position).get("explore_city_name"));
		// Clears the grid data and hides it before every bind, so a recycled row never shows the
		// previous post's photos when the branches below leave it hidden.
		holder.GridViewDate.clear();
		holder.findItemMorePhotoAdapter.clearList();
		holder.find_more_photo.setVisibility(View.GONE);
		
		// Photo-only posts: 0 pictures hide the big image area, 1 picture fills the square image,
		// 2 or more go to the grid. A post with 3 URLs, for example, takes the default branch and
		// shows all 3 in the grid.
		if("0".equals(""+teamList.get(position).get("has_explore_video"))){
			switch (Imgsurl == null ? 0 : Imgsurl.length()) {
			case 0:
				holder.find_item_big_video_ic.setVisibility(View.GONE);
				holder.big_img_view.setVisibility(View.GONE);
				break;
			case 1:
				holder.big_img_view.setVisibility(View.VISIBLE);
				holder.find_item_big_video_ic.setVisibility(View.GONE);
				try {
					String BigImg = Imgsurl.get(0)+"";
					// An empty URL is passed to the loader as null instead.
					if(StringUtils.isEmpty(BigImg))BigImg=null;
					mApplication.imageLoader.displayImage(BigImg,holder.find_item_big_img, optionsImage);
				} catch (JSONException e) {e.printStackTrace();}
				break;
			default:
				holder.find_more_photo.setVisibility(View.VISIBLE);
				holder.big_img_view.setVisibility(View.GONE);
				holder.findItemMorePhotoAdapter.getVoide(false);
				holder.GridViewDate.addAll(JsonUtil.getlist(Imgsurl));
				holder.findItemMorePhotoAdapter.notifyDataSetChanged();
				break;
			}
		}else{
			// The video cover falls back to the poster's avatar when it is empty.
			String VideoImg = ""+teamList.get(position).get("explore_video_cover_url");
			if(StringUtils.isEmpty(VideoImg))VideoImg = ""+teamList.get(position).get("user_avatar_url");
			// A video post with no pictures shows the cover in the big image with the video icon
			// on top. Otherwise, the grid is put in video mode and gets the picture list together
			// with the cover URL.
			if (Imgsurl == null || Imgsurl.length() <= 0) {
				holder.big_img_view.setVisibility(View.VISIBLE);
				holder.find_item_big_video_ic.setVisibility(View.VISIBLE);
				mApplication.imageLoader.displayImage(VideoImg,holder.find_item_big_img, optionsImage);
			}else{
				holder.findItemMorePhotoAdapter.getVoide(true);
				holder.find_more_photo.setVisibility(View.VISIBLE);
				holder.big_img_view.setVisibility(View.GONE);
				holder.GridViewDate.addAll(JsonUtil.getlist(Imgsurl,VideoImg));
				holder.findItemMorePhotoAdapter.notifyDataSetChanged();
			}
		}
		holder.find_item_name.setText(teamList.get(position).get("user_nickname") + "");
		String imageHead = teamList.get(position).get("user_avatar_url") + "";
		if(StringUtils.isEmpty(imageHead))imageHead=null;
		mApplication.imageLoader.displayImage(imageHead, holder.find_item_head_img, optionsImage);
		holder.find_item_title.setText(teamList.get(position).get("explore_title") + "");
		holder.find_item_discription.setText(teamList.get(position).get("explore_content") + "");
		holder.find_item_tag.setText(teamList.get(position).get("explore_tag_name") + "");
		
		// The count must be an integer string; an empty value shows as 0. It is kept final so the
		// tap handler below can pass it to LoveRequest.
		String love_num = ""+teamList.get(position).get("explore_lover_count");
		if(StringUtils.isEmpty(love_num))love_num="0";
		final int love_num_int = Integer.parseInt(love_num) ;
		holder.find_item_lovers_num.setText(""+love_num_int);
		
		String read_num = ""+teamList.get(position).get("explore_ctr_count");
		if(StringUtils.isEmpty(read_num))read_num="0";
		holder.find_item_read_num.setText(""+read_num);

		// An is_lover value of "1" marks a liked post and shows the filled pink heart; any other
		// value shows the grey outline.
		if("1".equals(""+teamList.get(position).get("is_lover"))){
			holder.find_item_lovers_ic.setText(R.string.love_click);
			holder.find_item_lovers_ic.setTextColor(COLOR3);
		}else{
			holder.find_item_lovers_ic.setText(R.string.love_ic);
			holder.find_item_lovers_ic.setTextColor(COLOR2);
		}
		//设置头像链接
		holder.find_item_head_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The user id is read from teamList at tap time, using the position captured at
				// bind time.
				InterfaceUtils.toMyAccount(context, ""+teamList.get(position).get("user_id") );
			}
		});
		
		//对喜欢进行点击 和 喜欢动画实现
		holder.find_item_lovers_ic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Users who are not logged in and complete get no animation and no request.
				if (InterfaceUtils.isLoginAndCompelete(context)) {
					//对喜欢的点击 爱心缩放动画
					LoveAnimationTools.scale(v);
					LoveRequest(teamList.get(position).get("explore_id")+"",position,love_num_int);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the like toggle for content type 1 with the given id. Only a successful reply changes
	 * the row; errors are ignored, so the heart and count stay as they were.
	 */
	private void LoveRequest(String id, final int position, final int love_num_int) {
		String userId = ""+ Mysharedpreference.getstring(context, "login_info",	"user_id");
		String openKey = ""+ Mysharedpreference.getstring(context, "login_info",	"open_key");
		Map<String, String> params = new HashMap<String, String>();
		// Unix time in seconds, for example 1700000000 rather than the millisecond value.
		String time = ""+ System.currentTimeMillis() / 1000;
		
		params.put("to_content_type", "1");
		params.put("to_content_id", id+"");
		params.put("uid", userId);
		params.put("timestamp", time);
		// The signature is the MD5 of uid, timestamp and open_key joined together. The open_key
		// itself is not sent.
		params.put("sign", MD5.encode(userId + time + openKey));
		
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(context) {
			public void reqSuccess(String response) {
				ChangeLoveDisplay(position,love_num_int, "adapter");
			}
			public void reqError(String error) {
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL	+ "lover/addorcancel", params, volleyRequest, "lover/addorcancel");
	}
	
	//爱心点击 改变颜色 和 全局list数据修改
	public void ChangeLoveDisplay(int position, int love_num_int,String source) {
		// When source is "adapter", a liked post becomes unliked with count minus one, and an
		// unliked post becomes liked with count plus one. For example, with is_lover "0" and count
		// 5, it ends as "1" and 6. notifyDataSetChanged then rebinds, so the row shows 6 with the
		// pink heart.
		if( "1".equals(""+teamList.get(position).get("is_lover"))){
			if("adapter".equals(source)){
				teamList.get(position).put("is_lover", "0");
				teamList.get(position).put("explore_lover_count", love_num_int-1);
			}else{
				teamList.get(position).put("is_lover", "0");
				teamList.get(position).put("explore_lover_count", love_num_int+1);
			}
		}else{
			teamList.get(position).put("is_lover", "1");
			teamList.get(position).put("explore_lover_count", love_num_int+1);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Holds one row's views plus that row's grid adapter and data, stored in the row's tag.
	 */
	private class ViewHolder {
		private ImageView find_item_head_img;
		private ImageView find_item_big_img;
		private TextView find_item_name;
		private TextView find_item_address;
		private TextView find_item_discription;
		private TextView find_item_title;
		private TextView find_item_tag;
		private TextView find_item_lovers_num;
		private TextView find_item_read_num;

		private TextView find_item_big_video_ic;
		private TextView find_item_lovers_ic;
		private TextView find_item_read_ic;
		private GridViewForScrollView find_more_photo;
		
		private View big_img_view;

		private FindItemMorePhotoAdapter findItemMorePhotoAdapter;
		private ArrayList<String> GridViewDate;
		
	}
}
