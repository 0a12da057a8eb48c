/*
 * Lists received comments, one row per map. Each row shows the sender's avatar, name and time, the
 * comment text, and the content being replied to, with or without a picture. Tapping the avatar
 * opens that sender's account. Every row reads its keys with toString(), so each map must hold
 * non-null values for all of these keys.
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
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Backed by the caller's list; clearList empties it in place without notifying the view.
 */
public class MessageCommentsAdapter extends BaseAdapter {
	private List<Map<String, Object>> commentList;
	private Context mycontext = null;
	
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;

	public MessageCommentsAdapter(Context context, List<Map<String, Object>> listMap) {
		commentList = listMap;
		mycontext = context;
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
	}

	public void clearList() {
		commentList.clear();
	}

	public int getCount() {
		return commentList.size();
	}

	public Object getItem(int position) {
		return commentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_comment, null);
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_comment_sendTime);
			holder.tvSendName = (TextView) convertView.findViewById(R.id.tv_comment_send_name);
			holder.ivSendHead = (ImageView) convertView.findViewById(R.id.iv_comment_send_head);
			holder.tvCommentContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.viewHaveImg = convertView.findViewById(R.id.ll_have_img);
			holder.ivShowPic = (ImageView) convertView.findViewById(R.id.iv_comment_show_pic);
			holder.tvContent1 = (TextView) convertView.findViewById(R.id.tv_comment_content1);
			holder.tvContent2 = (TextView) convertView.findViewById(R.id.tv_comment_content2);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = commentList.get(position);
		// send_time is formatted by StringUtils.getTimeDateString before it is shown.
		holder.tvSendTime.setText(StringUtils.getTimeDateString(data.get("send_time").toString()));
		holder.tvSendName.setText(data.get("send_user_name").toString());
		holder.tvCommentContent.setText("评论内容：" + data.get("comment_content").toString());
		
		String imageHead = data.get("send_header_icon_url").toString();
		// An empty avatar URL still calls the loader, with null, so a recycled row does not keep
		// the previous sender's avatar.
		if(!StringUtils.isEmpty(imageHead))
			mApplication.imageLoader.displayImage(imageHead, holder.ivSendHead, optionsImage);
		else
			mApplication.imageLoader.displayImage(null, holder.ivSendHead, optionsImage);
		
		// Without a url, the plain text view tvContent2 shows the content. With a url, the picture
		// block shows, with the content in tvContent1 and the image in ivShowPic. Each branch sets
		// both visibilities, because rows are recycled.
		if (StringUtils.isEmpty(data.get("url").toString())) {
			holder.viewHaveImg.setVisibility(View.GONE);
			holder.tvContent2.setVisibility(View.VISIBLE);
			holder.tvContent2.setText(data.get("content").toString());
		} else {
			holder.viewHaveImg.setVisibility(View.VISIBLE);
			holder.tvContent2.setVisibility(View.GONE);
			holder.tvContent1.setText(data.get("content").toString());
			String image = data.get("url").toString();
			if(!StringUtils.isEmpty(image))
				mApplication.imageLoader.displayImage(image, holder.ivShowPic, optionsImage);
		}
		// The listener is replaced on every bind, so it always uses this row's position; the
		// sender id is read from commentList when the avatar is tapped.
		holder.ivSendHead.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				InterfaceUtils.toMyAccount(mycontext, commentList.get(position).get("send_user_id")+"");
			}
		});
		
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it caches the row's views in the row tag.
	 */
	private static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvSendName;
		public TextView tvCommentContent;
		public ImageView ivSendHead;
		public View viewHaveImg;
		public ImageView ivShowPic;
		public TextView tvContent1;
		public TextView tvContent2;
	}
}
