/*
 * Shows a list of filter strings and highlights the one position chosen with setSeclection. The
 * bgflag passed at construction picks between two highlight styles for the whole list.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.List;

/**
 * 筛选选择
 */
public class BusinessTepyChoseAdapter extends BaseAdapter {

	/**
	 * Selected position; it starts at -1 so that no row matches and nothing is highlighted.
	 */
	private int clickTemp = -1;
	private List<String> array = null;

	private Context mContext;
	private boolean bgflag;

	public BusinessTepyChoseAdapter(Context context, List<String> listMap, boolean bgflag) {
		this.array = listMap;
		this.mContext = context;
		this.bgflag = bgflag;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	/**
	 * 设置数据的选择状态
	 *
	 */
	public void setSeclection(int position) {
		// Only stores the index; the highlight appears once the caller triggers a redraw, for
		// example with notifyDataSetChanged.
		clickTemp = position;
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_filter, null);
		}
		TextView btn = (TextView) convertView.findViewById(R.id.btn_type_grid);
		btn.setText(array.get(position));
		// With bgflag set, only the background differs between selected and unselected rows;
		// otherwise both the background and the text colour switch.
		if (bgflag) {
			if (clickTemp == position) { // 当前状态被选中时的背景色
				btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				btn.setBackgroundColor(Color.parseColor("#F3F3F3"));
			}
		} else {
			if (clickTemp == position) { // 当前状态被选中时的背景色
				btn.setBackgroundColor(Color.parseColor("#4A4A4A"));
				btn.setTextColor(Color.parseColor("#F6F6F6"));
			} else {
				btn.setBackgroundColor(Color.parseColor("#F3F3F3"));
				btn.setTextColor(Color.parseColor("#4A4A4A"));
			}
		}

		return convertView;
	}
}
