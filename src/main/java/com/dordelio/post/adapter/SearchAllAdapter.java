/*
 * Flattens four result lists from one search reply into a single ListView of header, result and
 * "more" rows. The constructor parses each category, builds a category adapter over that same list
 * object, and records each visible row as a type/section/index triple. getView switches on that
 * triple. It draws header and "more" rows itself and passes result rows to the category adapter at
 * the same index. An empty category produces no rows at all.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.page.SearchDetailActivity;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 综合搜索结果：按 用户、求购、转让、发现 分段，每段一个标题行、结果行和“查看更多”行。
 * 结果行由各分类的搜索 adapter 绘制；点击行打开详情，点击“查看更多”打开该分类的搜索页。
 */
public class SearchAllAdapter extends BaseAdapter {

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_MORE = 1;
	private static final int TYPE_USER = 2;
	private static final int TYPE_NEED = 3;
	private static final int TYPE_SELL = 4;
	/**
	 * A result row's type is TYPE_USER plus its section number, so sections 0 to 3 map to types 2
	 * to 5.
	 */
	private static final int TYPE_TEAM = 5;

	// 分类代码与 SearchDetailActivity 的 type 一致：1 用户、2 求购、3 转让、4 发现
	private static final String[] KEYS = {"users", "transactions_need", "transactions_sell", "teams"};
	private static final String[] NAMES = {"用户", "求购", "转让", "发现"};

	private Context context;
	private String keyword;
	private List<List<Map<String, Object>>> sections = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Each adapter wraps the same list object stored in sections, so index row[2] names the same
	 * item in both.
	 */
	private BaseAdapter[] adapters = new BaseAdapter[4];
	/**
	 * One entry per row: {row type, section 0-3, index in the section}.
	 */
	private List<int[]> rows = new ArrayList<int[]>();

	public SearchAllAdapter(Context context, Map<String, Object> result, String keyword) {
		this.context = context;
		this.keyword = keyword;
		for (int i = 0; i < KEYS.length; i++) {
			List<Map<String, Object>> list = JsonUtil.getlistForJson("" + result.get(KEYS[i]));
			// A null list from JsonUtil becomes an empty one, so that category is skipped when
			// rows are built.
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			sections.add(list);
		}
		adapters[0] = new SearchUserAdapter(context, sections.get(0), keyword);
		adapters[1] = new SearchNeedAdapter(context, sections.get(1), keyword);
		adapters[2] = new SearchSellAdapter(context, sections.get(2), keyword);
		adapters[3] = new SearchTeamAdapter(context, sections.get(3), keyword);

		for (int s = 0; s < sections.size(); s++) {
			if (sections.get(s).size() == 0) {
				continue;
			}
			// For example, 2 users, 0 needs, 1 sell and 0 teams give 7 rows: head, user 0, user 1,
			// more, head, sell 0, more.
			rows.add(new int[]{TYPE_HEAD, s, 0});
			for (int i = 0; i < sections.get(s).size(); i++) {
				rows.add(new int[]{TYPE_USER + s, s, i});
			}
			rows.add(new int[]{TYPE_MORE, s, 0});
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		int[] row = rows.get(position);
		if (row[0] == TYPE_HEAD || row[0] == TYPE_MORE) {
			// Header and "more" rows return the category name instead of a data map.
			return NAMES[row[1]];
		}
		return sections.get(row[1]).get(row[2]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Six view types make the ListView hand getView only convertViews of the same row type,
		// which the category adapters rely on when they cast their tags.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position)[0];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int[] row = rows.get(position);
		switch (row[0]) {
			case TYPE_HEAD:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_search_all_head, parent, false);
				}
				((TextView) convertView.findViewById(R.id.tv_type)).setText(NAMES[row[1]]);
				break;
			case TYPE_MORE:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_search_all_more, parent, false);
				}
				// The listener is set again on every bind because a recycled "more" view may have
				// belonged to another section; for example, section 2 sends type "3".
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							Intent intent = new Intent(context, SearchDetailActivity.class);
							intent.putExtra("keyword", keyword);
							intent.putExtra("type", "" + (row[1] + 1));
							context.startActivity(intent);
						}
					}
				});
				break;
			default:
				convertView = adapters[row[1]].getView(row[2], convertView, parent);
				// The listener is replaced on every bind so a recycled row opens the item it now
				// shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							toDetail(row[1], sections.get(row[1]).get(row[2]));
						}
					}
				});
				break;
		}
		return convertView;
	}

	/**
	 * 与 SearchDetailActivity 的点击相同
	 */
	private void toDetail(int section, Map<String, Object> data) {
		Intent intent;
		switch (section) {
			case 0://用户
				InterfaceUtils.toMyAccount(context, "" + data.get("user_id"));
				break;
			case 1://求购
				intent = new Intent(context, WantBuyDetailActivity.class);
				intent.putExtra("transaction_id", "" + data.get("transaction_id"));
				context.startActivity(intent);
				break;
			case 2://转让
				intent = new Intent(context, WantSellDetailActivity.class);
				intent.putExtra("transaction_id", "" + data.get("transaction_id"));
				context.startActivity(intent);
				break;
			case 3://发现
				intent = new Intent(context, TeamPageDetailActivity.class);
				// Discovery items pass team_id under the transaction_id extra key.
				intent.putExtra("transaction_id", "" + data.get("team_id"));
				context.startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * 搜索结果中的关键字标红（各分类搜索 adapter 共用），如 "雅马哈吉他" 搜 "吉他" 时 "吉他" 两字为红色
	 */
	static CharSequence markKeyword(String text, String keyword) {
		// Returns the plain text when the keyword is absent or empty; with an empty keyword the
		// loop below would never advance.
		if (keyword == null || keyword.length() == 0 || text.indexOf(keyword) < 0) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		int start = text.indexOf(keyword);
		while (start >= 0) {
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#E5383B")), start, start + keyword.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after each match, so matches never overlap: "aaa" searched for
			// "aa" colors only the first two characters, while "吉他吉他" searched for "吉他" colors
			// both pairs.
			start = text.indexOf(keyword, start + keyword.length());
		}
		return span;
	}
}
