/*
 * Draws a vertical timeline of logistics entries, one row per map with a time and a description.
 * Each row's position decides its marker style and which connector lines show, so the first and
 * last rows frame the line.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.MYTypeface;

import java.util.List;
import java.util.Map;

/**
 * Backed by the caller's list; clearList empties that list without notifying the view.
 */
public class LogisticsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> listMap;

	public LogisticsAdapter(Context context, List<Map<String, Object>> listMap) {
		this.listMap = listMap;
		this.context = context;

		inflater = LayoutInflater.from(context);
	}

	public void clearList() {
		listMap.clear();
	}

	public int getCount() {
		return listMap.size();
	}

	public Object getItem(int position) {
		return listMap.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order_logistics, null);
			holder.viewUp = convertView.findViewById(R.id.view_up);
			holder.viewDown = convertView.findViewById(R.id.view_down);
			holder.tvTime = ((TextView) convertView.findViewById(R.id.tv_time));
			holder.tvDescription = ((TextView) convertView.findViewById(R.id.tv_description));
			holder.tvCenter_zt = ((TextView) convertView.findViewById(R.id.tv_center_zt));
			// The marker text uses the typeface applied by MYTypeface. This is set once per
			// inflated row.
			MYTypeface.myTypeface(context, holder.tvCenter_zt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = listMap.get(position);
		holder.tvTime.setText("" + data.get("time"));
		holder.tvDescription.setText("" + data.get("context"));
		// The first entry is the newest step. It has no line above it and a large red 18dip
		// marker; every other entry gets the line above and a small grey 10dip marker. Both
		// branches set all three styles, because rows are recycled.
		if (position == 0) {
			holder.viewUp.setVisibility(View.GONE);
			holder.tvCenter_zt.setText(R.string.po_publish);
			holder.tvCenter_zt.setTextColor(Color.parseColor("#DD3333"));
			holder.tvCenter_zt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		} else {
			holder.viewUp.setVisibility(View.VISIBLE);
			holder.tvCenter_zt.setText(R.string.video_ic_bg);
			holder.tvCenter_zt.setTextColor(Color.parseColor("#D8D8D8"));
			holder.tvCenter_zt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		}
		// Only the last row hides its lower line. With 3 entries, row 0 lacks the upper line, row
		// 2 lacks the lower line and row 1 shows both. With a single entry, both lines are hidden.
		if (position == getCount() - 1)
			holder.viewDown.setVisibility(View.GONE);
		else {
			holder.viewDown.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private View viewUp;
		private View viewDown ;
		private TextView tvTime;
		private TextView tvDescription;
		private TextView tvCenter_zt;

	}
}
