/*
 * Shows a list of strings as selectable cells and highlights the cell whose position was passed to
 * setSeclection. The bgflag constructor argument picks one of two styles: a white-versus-light
 * background only, or a dark background with light text against a light background with dark text.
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
 * 对活动进行选择的适配器
 *
 */

public class TeamTepyChoseAdapter extends BaseAdapter {

	private List<String> AnswersMap;
	private Context mContext;
	// 当前点击对象
	private int clickTemp = -1;

	private boolean bgflag = false;

	public void setSeclection(int position) {
		clickTemp = position;
	}

	public TeamTepyChoseAdapter(Context cxt2, List<String> listMap,boolean bgflag) {
		this.AnswersMap = listMap;
		this.mContext = cxt2;
		this.bgflag = bgflag;
	}

	public int getCount() {
		return AnswersMap.size();
	}

	public Object getItem(int item) {
		return AnswersMap.get(item);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates only when no recycled view is given; the TextView is still looked up on every
		// call.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_filter,
					null);
		}

		TextView btn = (TextView) convertView.findViewById(R.id.btn_type_grid);

		btn.setText(AnswersMap.get(position));

		// In the bgflag style only the background changes, so the text color stays as the layout
		// sets it.
		if(bgflag){
			if (clickTemp == position) {
				btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}else{
				btn.setBackgroundColor(Color.parseColor("#F3F3F3"));
			}
		}else{
			if (clickTemp == position) {
				btn.setBackgroundColor(Color.parseColor("#4A4A4A"));
				btn.setTextColor(Color.parseColor("#F6F6F6"));
			}else{
				btn.setBackgroundColor(Color.parseColor("#F3F3F3"));
				btn.setTextColor(Color.parseColor("#4A4A4A"));
			}
		}

		return convertView;
	}

}
