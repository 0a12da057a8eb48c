/*
 * Binds a list of like-message records, each a string-keyed map, to rows of the item_comment
 * layout. The constructor reads the logged-in user id from shared preferences once. getView
 * compares each row's sender id against it to choose the wording. Rows are recycled through a
 * holder stored in the view's tag. Avatars and attached pictures load through the application's
 * shared image loader with one set of display options, and tapping an avatar opens the sender's
 * account. The list is kept by reference, so clearList empties the caller's list as well.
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
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

//点赞消息list
public class MessageLoverAdapter extends BaseAdapter {

	/**
	 * getView calls toString on send_time, send_user_name, send_header_icon_url, url and content,
	 * so every row must hold those keys with non-null values; send_user_id is read with + ""
	 * instead.
	 */
	private List<Map<String, Object>> loverList;

	private Context mycontext = null;

	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;

	private String userId = "";

	public MessageLoverAdapter(Context context, List<Map<String, Object>> loverList) {
		super();
		this.loverList = loverList;
		this.mycontext = context;
		mApplication = (BaseApplication) mycontext.getApplicationContext();
		// The display options are built once here and reused for every avatar and picture this
		// adapter loads.
		optionsImage = mApplication.initDisplayImageOptions();

		// Appending "" turns whatever the preference lookup returns, null included, into a String,
		// so userId is never null when getView calls equals on it.
		userId = Mysharedpreference.getstring(mycontext, "login_info", "user_id") + "";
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
		// Ids are just positions, so they change whenever rows are inserted or removed before
		// them.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_comment, null);

			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_comment_sendTime);
			viewHolder.tvSendName = (TextView) convertView.findViewById(R.id.tv_comment_send_name);
			viewHolder.ivSendHead = (ImageView) convertView.findViewById(R.id.iv_comment_send_head);
			viewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.tv_comment_content);

			viewHolder.viewHaveImg = (View) convertView.findViewById(R.id.ll_have_img);
			viewHolder.ivShowPic = (ImageView) convertView.findViewById(R.id.iv_comment_show_pic);
			viewHolder.tvContent1 = (TextView) convertView.findViewById(R.id.tv_comment_content1);

			viewHolder.tvContent2 = (TextView) convertView.findViewById(R.id.tv_comment_content2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = loverList.get(position);

		viewHolder.tvSendTime.setText(StringUtils.getTimeDateString(map.get("send_time").toString()));

		viewHolder.tvSendName.setText(map.get("send_user_name").toString());

		// Both sides are compared as strings, so a numeric send_user_id matches a stored id with
		// the same digits; a match means the current user gave the like ("你给对方点了赞"), otherwise the
		// sender liked the current user ("给你点了赞").
		if (userId.equals(map.get("send_user_id") + "")) {
			viewHolder.tvCommentContent.setText("你给对方点了赞");
		} else {
			viewHolder.tvCommentContent.setText("给你点了赞");
		}

		String avatarUrl = map.get("send_header_icon_url").toString();
		// Both branches call displayImage, so a recycled row always gets a fresh avatar request;
		// an empty URL is passed as null rather than as the empty string.
		if (!StringUtils.isEmpty(avatarUrl))
			mApplication.imageLoader.displayImage(avatarUrl, viewHolder.ivSendHead, optionsImage);
		else
			mApplication.imageLoader.displayImage(null, viewHolder.ivSendHead, optionsImage);

		String imgUrl = map.get("url").toString();
		// Both visibilities are set on every bind because a recycled row keeps the state of its
		// previous item: without a picture the ll_have_img block is hidden and content goes to
		// tvContent2, otherwise the block shows and content goes to tvContent1.
		if (StringUtils.isEmpty(imgUrl)) {
			viewHolder.viewHaveImg.setVisibility(View.GONE);
			viewHolder.tvContent2.setVisibility(View.VISIBLE);

			viewHolder.tvContent2.setText(map.get("content").toString());
		} else {
			viewHolder.viewHaveImg.setVisibility(View.VISIBLE);
			viewHolder.tvContent2.setVisibility(View.GONE);

			viewHolder.tvContent1.setText(map.get("content").toString());
			if (!StringUtils.isEmpty(imgUrl))
				mApplication.imageLoader.displayImage(imgUrl, viewHolder.ivShowPic, optionsImage);
		}

		// A new listener replaces any left from the view's previous item; it reads send_user_id
		// from the list at click time, using the position captured for this bind.
		viewHolder.ivSendHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InterfaceUtils.toMyAccount(mycontext, loverList.get(position).get("send_user_id") + "");
			}

		});

		return convertView;
	}

	private static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvSendName;
		public ImageView ivSendHead;
		public TextView tvCommentContent;

		public View viewHaveImg;
		public ImageView ivShowPic;
		public TextView tvContent1;

		public TextView tvContent2;
	}

}
