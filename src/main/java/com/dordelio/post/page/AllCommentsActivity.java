/*
 * Shows the paged comments for one content item whose id and type come from the starting Intent.
 * CommentRequest posts a signed request for page pagenum; a successful response is appended to
 * listMap, which the adapter displays. Scrolling to the footer asks for the next page.
 * Pull-to-refresh, or a RESULT_OK return from CommentActivity, resets to page 1 with pull_flag 1,
 * so pull_tools clears the list before the new rows are added. Long-pressing your own comment
 * offers deletion through commentDelRequest.
 */
package com.dordelio.post.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.CommentListAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部评论
 */
public class AllCommentsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private PullableListView givelist;
	private View footerView,data_list_view,NoDataView;
	private PullToRefreshLayout pullToRefresh,comment_list_view;
	private BaseApplication mApplication;
	private TextView loadstateTv;
	private String userId = "", openKey = "";
	/**
	 * pagenum is the next page to request, pagemax is sent as perpage, and pull_flag 1 means clear
	 * before the next response while 2 means append.
	 */
	private int pagenum = 1, pagemax = 10, pull_flag = 2;
	private List<Map<String, Object>> listMap = null;
	/**
	 * dataLoadEnd stops further paging once an empty page arrives; isLand is true while a
	 * scroll-triggered request is in flight.
	 */
	private boolean dataLoadEnd = false, isLand = false;
	private static final int CODE_DETAIL_COMMENT = 1016;
	private CommentListAdapter adapter;
	private String id = "", contentType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_comments);
		initView();
		ScrollListener();
		CommentRequest(id);
	}

	private void initView() {
		id = getIntent().getStringExtra("transaction_id");
		// contentType stays "1" unless the caller passes to_content_type.
		if (getIntent().hasExtra("to_content_type")) {
			contentType = getIntent().getStringExtra("to_content_type");
		}
		baseInitViewLoading();
		mApplication = (BaseApplication) getApplication();
		givelist = (PullableListView) findViewById(R.id.comments_list_view);
		footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);
		comment_list_view = (PullToRefreshLayout) findViewById(R.id.list_view);
		comment_list_view.setOnRefreshListener(new MyListener());
		loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
		// The footer is added as not selectable, so taps on it are not delivered as item clicks.
		// List positions therefore index listMap directly.
		givelist.addFooterView(footerView, null, false);
		// Pull-up is disabled, so onLoadMore stays empty and paging goes only through the scroll
		// listener below.
		givelist.setCanPullUp(false);
		listMap = new ArrayList<Map<String, Object>>();
		// The adapter is built on this same listMap instance, so appending to listMap and calling
		// notifyDataSetChanged updates the rows.
		adapter = new CommentListAdapter(this, listMap);
		givelist.setAdapter(adapter);

		data_list_view = findViewById(R.id.data_list_view);
		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		// Appending to a StringBuilder always yields a non-null String, so the equals comparisons
		// against userId below cannot throw on it.
		userId = new StringBuilder().append(
				Mysharedpreference.getstring(AllCommentsActivity.this, "login_info",
						"user_id")).toString();
		openKey = new StringBuilder().append(
				Mysharedpreference.getstring(AllCommentsActivity.this, "login_info",
						"open_key")).toString();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("AllCommentsActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("AllCommentsActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void ScrollListener() {

		givelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isFastDoubleClick filters rapid repeated taps so CommentActivity is not started
				// twice.
				if (!CommonUtils.isFastDoubleClick()) {
					if (userId.equals(listMap.get(position).get("send_user_id").toString())) {
						Toast.makeText(AllCommentsActivity.this, "不能回复自己", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent3 = new Intent(AllCommentsActivity.this, CommentActivity.class);
						intent3.putExtra("action_type", "1");
						intent3.putExtra("to_content_type", contentType);
						intent3.putExtra("comment_id", listMap.get(position).get("comment_id")
								.toString());
						intent3.putExtra("send_user_name", listMap.get(position).get("send_user_name")
								.toString());
						// When CommentActivity returns RESULT_OK, onActivityResult reloads the
						// list from page 1.
						startActivityForResult(intent3, CODE_DETAIL_COMMENT);
					}
				}
			}
		});

		givelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
					long id) {
				// Returning true only for your own comment consumes the long press; returning
				// false lets normal click handling go on for others' comments.
				boolean s = true;
				if (userId.equals(listMap.get(position).get("send_user_id").toString())) {
					CustomDialog.Builder builder = new CustomDialog.Builder(AllCommentsActivity.this)
					.setTitle("温馨提示")
					.setMessage("确定删除这条评论？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// position is captured when the long press happens and is used to
							// remove the row once the server confirms.
							commentDelRequest(listMap.get(position).get("comment_id")+"",position);
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.create().show();
					s = true;
				}else {
					s = false;
				}
				return s;
			}

		});

		givelist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断滚动到底部
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (dataLoadEnd == false) {
						loadstateTv.setText("正在加载...");
						// isLand is set before the request and cleared in both callbacks, so
						// repeated scroll stops cannot start parallel page requests.
						if (isLand == false) {
							isLand = true;
							CommentRequest(id);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_DETAIL_COMMENT:
				// A new comment was posted, so reset to page 1 and have pull_tools clear the old
				// rows first.
				pull_flag = 1;
				pagenum = 1;
				CommentRequest(id);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.base_reload:
			// Reload keeps the current pagenum and appends, retrying the page that failed.
			pull_flag = 2;
			CommentRequest(id);
			break;
		}
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The layout is kept so that pull_tools can end its refresh animation.
			pullToRefresh = pullToRefreshLayout;
			pull_flag = 1;
			pagenum = 1;
			CommentRequest(id);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		}
	}

	/**
	 * Runs only when pull_flag is 1. It clears the rows, re-enables paging and ends the refresh
	 * animation, then returns to append mode. It is called on success, on error and when offline,
	 * so the refresh animation always ends.
	 */
	private void pull_tools() {
		switch (pull_flag) {
		case 1:
			dataLoadEnd = false;
			if (pullToRefresh != null) {
				pullToRefresh.refreshFinish(0);
			}
			adapter.clearList();
			adapter.notifyDataSetChanged();
			pull_flag = 2;
			break;
		}
	}


	private void CommentRequest(String id){
		if(NetWorkHelper.isNetworkAvailable(AllCommentsActivity.this)){
			dismissReloadViewLoading();
			data_list_view.setVisibility(View.VISIBLE);
			showBaseViewLoading();
			Map<String, String> params = new HashMap<String, String>();
			// The timestamp is in seconds, and sign is the MD5 of userId, time and openKey joined
			// in that order; commentDelRequest signs the same way.
			final String time = System.currentTimeMillis() / 1000 + "";
			params.put("to_content_type", contentType);
			params.put("to_content_id", id);
			params.put("perpage", pagemax + "");
			params.put("page", pagenum + "");
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId + time + openKey));

			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
				@Override
				public void reqSuccess(String result) {
					dismissBaseViewLoading();
					// pull_tools runs before the new rows are added, so a refreshed page 1
					// replaces the old rows instead of duplicating them.
					pull_tools();
					isLand = false;
					Map<String, Object> parseMap = JsonUtil.getMapForJson(result);
					if (parseMap != null && JsonUtil.pasrseMessage(parseMap, AllCommentsActivity.this)) {
						List<Map<String, Object>> listMapP = JsonUtil.getlistForJson(parseMap.get("comments") + "");
						if (listMapP != null && listMapP.size() > 0) {
							loadstateTv.setText("加载完成");
							// pagenum advances only on a non-empty page; after pages 1 and 2
							// arrive it is 3, and an empty reply leaves it unchanged.
							pagenum++;
							listMap.addAll(listMapP);
							adapter.notifyDataSetChanged();
						} else {
							dataLoadEnd = true;
							// An empty first result shows the reload view; an empty later page
							// only updates the footer text.
							if (adapter.getCount() <= 0) {
								showReloadViewLoading(1);
							} else {
								loadstateTv.setText("已经没有更多了");
							}
						}
					} else {
						// Either the reply could not be parsed or JsonUtil.pasrseMessage rejected
						// it, so the list is hidden in favour of the reload view.
						data_list_view.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				}

				@Override
				public void reqError(String erro) {
					pull_tools();
					isLand = false;
					data_list_view.setVisibility(View.GONE);
					showReloadViewLoading(1);
				}
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"comment/comments", params, volleyRequest, "comment/comments");
		} else {
			// Offline, pull_tools still runs so a pending pull-to-refresh animation ends.
			pull_tools();
			showReloadViewLoading(1);
		}
	}

	/**
	 * Sends the delete with the same signature scheme as CommentRequest; it does not check the
	 * network first.
	 */
	private void commentDelRequest(String comment_id,final int position) {
		Map<String, String> params = new HashMap<String, String>();
		final String time = System.currentTimeMillis() / 1000 + "";
		params.put("comment_id", comment_id);
		params.put("to_content_type", contentType);
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));

		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> msg = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(msg, AllCommentsActivity.this)) {
					// The row is removed locally only after the server accepts, without reloading
					// the page.
					listMap.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(AllCommentsActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void reqError(String e) {
				Toast.makeText(AllCommentsActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"comment/delete", params, volleyRequest, "comment/delete");
	}

}
