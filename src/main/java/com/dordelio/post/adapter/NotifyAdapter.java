/*
 * Binds notification maps to recycled item_notify rows in a list. Each row shows the brief as a
 * big title, the title passed through StringUtils.changeColor with "原因：", a formatted time, and a
 * hint line chosen by notification_type.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class NotifyAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> listMap; 
	private LayoutInflater inflater;	
	
	public NotifyAdapter(Context context,List<Map<String, Object>> listMap) {
		this.context = context;
		this.listMap = listMap;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Clears the same list object the caller passed in, so the caller's list is emptied too. It
	 * does not refresh the view.
	 */
	public void clearList(){
		this.listMap.clear();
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is only created for new views; recycled views reuse the holder stored in
		// their tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notify, null);
			
			holder.tvBigTitle = (TextView) convertView.findViewById(R.id.tv_big_title);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = listMap.get(position);

		String title = ""+map.get("notification_title");
		holder.tvBigTitle.setText(""+map.get("notification_brief"));
		holder.tvTitle.setText(StringUtils.changeColor(title, "原因："));
		holder.tvTime.setText(StringUtils.getTimeDateString(""+map.get("notification_time")));
		
		// A missing or empty type stays 0. Any other value must be an integer string, since
		// Integer.parseInt throws otherwise.
		int type = 0 ;
		if(!StringUtils.isEmpty(""+map.get("notification_type"))){
			type = Integer.parseInt(""+map.get("notification_type"));
		}
		// Types 1 and 2 both point to "我的发布", 3 to order details, 4 to the wallet and 5 to
		// customer service.
		switch (type) {
		case 1:
			holder.tvContent.setText("点击进入“我的发布”");
	    	break;
			
	    case 2:
	    	holder.tvContent.setText("点击进入“我的发布”");
	    	break;
			
	    case 3:
	    	holder.tvContent.setText("点击进入订单详情");
	    	break;
			
	    case 4:
			holder.tvContent.setText("点击进入“我的钱包”");
			break;

	    case 5:
			holder.tvContent.setText("点击联系“官方客服”");
			break;

		// Type 0 and values outside 1–5 set no hint text, so a recycled row keeps whatever its
		// hint line already showed.
		default:
			break;
		}
		
		return convertView;
	}

	class ViewHolder{
		private TextView tvBigTitle; 
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvContent;
	}

}
