/*
 * Shows a paged list of comments fetched from the "message/comments" endpoint, filtered by isMy
 * ("0" for all, "1" for the user's own). listDataRequest posts a signed page request, and on
 * success pull_tools first clears the list if a refresh or filter switch started it, then the new
 * page is appended to listMap, which backs the adapter. The paging state in pagenum, pull_flag,
 * dataLoadEnd and isLand is shared by the scroll listener, the refresh listener, the filter popup,
 * the reload view and onActivityResult. Tapping a row arms listeners on its parts, which open
 * either a delete/reply/copy menu or a detail screen.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.MessageCommentsAdapter;
import com.dordelio.post.ui.SelectPopupWindow;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for CommentActivity; when that screen returns RESULT_OK, onActivityResult
	 * reloads the list from page 1.
	 */
	private static final int CODE_DETAIL_COMMENT = 1016;
	private View viewTitle;
	private ImageView ivComment, ivBack;
	private TextView tvAllComment,tvMyComment,loadstateTv;
	private PullableListView lvComment;
	private MessageCommentsAdapter adapter;
	private PopupWindow mPopWindow;
	private PullToRefreshLayout pullToRefresh;
	/**
	 * True while the title arrow points up. onClick flips it, and the popup's dismiss listener
	 * sets it back to true.
	 */
	private boolean filterFlag = true;
	private List<Map<String,Object>> listMap = null;
	private View NoDataView, footerView;
	/**
	 * "0" requests all comments and "1" only the user's own, matching the two filter entries
	 * handled in onClick.
	 */
	private String isMy = "0";
	/**
	 * dataLoadEnd is set once an empty page arrives and stops scroll paging until a refresh or
	 * filter switch resets it. isLand blocks a second scroll-triggered request while one is
	 * pending, and both response callbacks clear it.
	 */
	private boolean dataLoadEnd = false, isLand = false;
	/**
	 * pagenum is the next page to ask for and only grows after a non-empty page. pagemax is the
	 * page size sent as perpage. pull_flag 2 means append, as the pull_tools doc explains.
	 */
	private int pagenum = 1, pagemax = 10, pull_flag = 2;
    private PullToRefreshLayout list_view;// 获取下拉刷新和加载更多
	private SelectPopupWindow selectPopupWindow;
	/**
	 * Filled from the tapped row before its menu opens, so the menu callbacks and
	 * commentDelRequest read that row's values.
	 */
	private String userId = "", openKey = "", to_content_type = "", comment_id = "", send_user_name = "", content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		
		baseInitViewLoading();
		// The views, adapter and footer text must exist before the first request, because its
		// callbacks update lvComment, adapter and loadstateTv.
		initView();
		ScrollListener();

		Bundle bundle = this.getIntent().getBundleExtra("launchBundle");
		// With no bundle or an empty is_my, the default "0" is requested.
		if (bundle == null || StringUtils.isEmpty(bundle.getString("is_my"))) {
			listDataRequest(isMy);
		}else{
			// The launch value is kept in the isMy field, so paging and refreshes afterwards
			// use the same filter.
			isMy = bundle.getString("is_my");
			listDataRequest(isMy);
		}
	}

	private void initView() {
		// The id and key go into every request as uid and into the MD5 sign. Appending "" gives a
		// String even when the stored value is null.
		userId = Mysharedpreference.getstring(MyCommentsActivity.this, "login_info", "user_id")+"";
		openKey = Mysharedpreference.getstring(MyCommentsActivity.this, "login_info", "open_key")+"";
		viewTitle = (View) findViewById(R.id.view_comments_title);
		ivComment = (ImageView) findViewById(R.id.iv_comments_pop);
		ivBack = (ImageView) findViewById(R.id.iv_comments_back);
		viewTitle.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		lvComment = (PullableListView) findViewById(R.id.comments_list_view);
		listMap = new ArrayList<Map<String, Object>>();
		adapter = new MessageCommentsAdapter(this, listMap);
		lvComment.setAdapter(adapter);
		// The part listeners are attached inside the row click, so they act on taps after the row
		// has been clicked once. Each row click rebinds them to this position.
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				View viewComment = view.findViewById(R.id.view_comment);
				View viewHaveImg = view.findViewById(R.id.ll_have_img);
				View tvContent2 = view.findViewById(R.id.tv_comment_content2);
				viewComment.setOnClickListener(new View.OnClickListener() {
					boolean isSelfComment;
					@Override
					public void onClick(View v) {
						// Comments sent by the logged-in user get a delete entry, others get a
						// reply entry. The copy entry is always second.
						if (userId.equals(listMap.get(position).get("send_user_id").toString())) {
							isSelfComment = true;
						}else{
							isSelfComment = false;
						}
						to_content_type = listMap.get(position).get("to_content_type")+"";
						comment_id = listMap.get(position).get("comment_id")+"";
						send_user_name = listMap.get(position).get("send_user_name")+"";
						content = listMap.get(position).get("comment_content")+"";
						List<String> list = new ArrayList<String>();
						if (isSelfComment) {
							list.add("删除");
						}else{
							list.add("评论");
						}
						list.add("复制");
						selectPopupWindow = new SelectPopupWindow(MyCommentsActivity.this, list, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
								// which indexes the list built above: 0 is delete or reply
								// depending on isSelfComment, and 1 is copy.
								switch (which) {
								case 0:
									if (isSelfComment) {
										commentDelRequest(comment_id, position);
									}else{
										Intent intent = new Intent(MyCommentsActivity.this,CommentActivity.class);
										// action_type "1" goes with the comment id and sender
										// name. A RESULT_OK return reloads the list through
										// CODE_DETAIL_COMMENT.
										intent.putExtra("action_type", "1");
										intent.putExtra("to_content_type", to_content_type);
										intent.putExtra("comment_id", comment_id);
										intent.putExtra("send_user_name", send_user_name);
										startActivityForResult(intent, CODE_DETAIL_COMMENT);
									}
									selectPopupWindow.dismiss();
									break;
								case 1:
									KeyBoardUtils.copyToBorad(MyCommentsActivity.this, content);
									Toast.makeText(MyCommentsActivity.this, "评论内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
									selectPopupWindow.dismiss();
									break;

								default:
									break;
								}
							}
						});
						// The menu is anchored to the bottom centre of the root view.
						selectPopupWindow.showAtLocation((View) findViewById(R.id.rootview), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});
				viewHaveImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toDetail(position);
					}
				});
				tvContent2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toDetail(position);
					}
				});
			}
		});

		// The footer's status text is changed by the scroll listener and by load results. It is
		// added as not selectable so item clicks ignore it. Pull-up is off because paging comes
		// from the scroll listener.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.allview_footer_more, null);
		list_view = (PullToRefreshLayout) findViewById(R.id.list_view);
		list_view.setOnRefreshListener(new MyListener());
		loadstateTv = ((TextView) footerView.findViewById(R.id.loadstate_tv_down));
		lvComment.addFooterView(footerView, null, false);
		lvComment.setCanPullUp(false);

		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
	}

	/**
	 * Routing: to_content_type "1" opens TeamPageDetailActivity. Type "0" opens
	 * WantBuyDetailActivity when transaction_type is "1" and WantSellDetailActivity when it is
	 * "0". to_content_id is passed as transaction_id.
	 */
	private void toDetail(int position) {
		Intent intent = null;
		if ("1".equals(listMap.get(position).get("to_content_type").toString())) {
			intent = new Intent(MyCommentsActivity.this,
					TeamPageDetailActivity.class);
		} else if ("0".equals(listMap.get(position).get("to_content_type")
				.toString())) {
			if ("1".equals(listMap.get(position).get("transaction_type").toString())) {
				intent = new Intent(MyCommentsActivity.this,
						WantBuyDetailActivity.class);
			} else if ("0".equals(listMap.get(position).get("transaction_type").toString())) {
				intent = new Intent(MyCommentsActivity.this,
						WantSellDetailActivity.class);
			}
		}
		intent.putExtra("transaction_id", listMap.get(position).get("to_content_id") + "");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result reloads. pull_flag 1 makes pull_tools clear the old rows when the
		// first page arrives.
		if (resultCode != RESULT_OK) {return;}
		switch (requestCode) {
		case CODE_DETAIL_COMMENT:
			pull_flag = 1;
			pagenum = 1;
			listDataRequest(isMy);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a signed delete. On a success message the row at position, fixed when the menu opened,
	 * is removed locally with no reload.
	 */
	private void commentDelRequest(String id, final int position) {
		Map<String, String> params = new HashMap<String, String>();
		// Unix time in seconds. The sign is the MD5 of uid, this time and the open key
		// concatenated, as in listDataRequest.
		String time = System.currentTimeMillis() / 1000 + "";
		params.put("comment_id", id);
		params.put("to_content_type", to_content_type);
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));

		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
			@Override
			public void reqSuccess(String response) {
				Map<String, Object> map = JsonUtil.getMapForJson(response);
				if (JsonUtil.pasrseMessage(map, MyCommentsActivity.this)) {
					listMap.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(MyCommentsActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void reqError(String error) {
				Toast.makeText(MyCommentsActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL
				+ "comment/delete", params, volleyRequest, "comment/delete");
	}

	private void ScrollListener() {
		lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer. With 10 comments the count is 11, so a scroll
				// stopping with position 10 visible loads more. The text changes even when a
				// request is already pending.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !dataLoadEnd) {
					loadstateTv.setText("正在加载...");
					if (!isLand) {
						isLand = true;
						listDataRequest(isMy);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_comments_title:
			// Each title click builds and shows a new popup and flips the arrow. Closing the popup
			// resets the arrow to up.
			showPopupWindow();
			if (filterFlag) {
				ivComment.setImageResource(R.mipmap.group_screen_arrow_down);
				filterFlag = false;
			}else{
				ivComment.setImageResource(R.mipmap.group_screen_arrow_up);
				filterFlag = true;
			}
			break;
		case R.id.tv_all_comment:
			isMy = "0";
			// A filter switch restarts at page 1 with pull_flag 3, so the old rows are cleared
			// only once the response arrives.
			pull_flag = 3;
			pagenum = 1;
			listDataRequest(isMy);
			mPopWindow.dismiss();
			break;
		case R.id.tv_my_comment:
			isMy = "1";
			pull_flag = 3;
			pagenum = 1;
			listDataRequest(isMy);
			mPopWindow.dismiss();
			break;
		case R.id.iv_comments_back:
			// RESULT_OK is set before leaving so the caller sees it when this screen finishes.
			setResult(RESULT_OK);
			onBackPressed();
			break;
		case R.id.base_reload:
			// Reload keeps the current pagenum and appends with pull_flag 2.
			pull_flag = 2;
			listDataRequest(isMy);
			break;
		default:
			break;
		}
	}

	private void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.comment_popwindow, null);
		mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);

		mPopWindow.setFocusable(true);// 要为popWindow设置一个背景才有效
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ivComment.setImageResource(R.mipmap.group_screen_arrow_up);
				filterFlag = true;
			}
		});
		tvAllComment = (TextView) contentView.findViewById(R.id.tv_all_comment);
		tvMyComment = (TextView) contentView.findViewById(R.id.tv_my_comment);
		tvAllComment.setOnClickListener(this);
		tvMyComment.setOnClickListener(this);
		// Drops below the title bar, 10 pixels down.
		mPopWindow.showAsDropDown(viewTitle, 0, 10);
	}

	/**
	 * The isMy parameter shadows the field. Every caller passes the field.
	 */
	private void listDataRequest(String isMy) {
		if (NetWorkHelper.isNetworkAvailable(MyCommentsActivity.this)) {
			dismissReloadViewLoading();
	    	lvComment.setVisibility(View.VISIBLE);
			showBaseViewLoading();
			String time = System.currentTimeMillis() / 1000 + "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("is_my", isMy);
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId+time+openKey));
			params.put("perpage", pagemax+"");
			params.put("page", pagenum+"");

			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(getApplication()) {
				@Override
				public void reqSuccess(String response) {
					System.out.println("===comment:"+response);
					dismissBaseViewLoading();
					// pull_tools must run before addAll. Reversed, a refresh would wipe the page
					// it just received.
					pull_tools();
					isLand = false;
					Map<String, Object> map = JsonUtil.getMapForJson(response);
					if (JsonUtil.pasrseMessage(map, MyCommentsActivity.this)) {
						List<Map<String, Object>> list = JsonUtil.getlistForJson(map.get("comments").toString());
						// A non-empty page is appended and advances pagenum. An empty one ends
						// paging: with no rows at all the reload view shows, otherwise the footer
						// reports that nothing is left. For example, an empty page 3 after 20 rows
						// only changes the footer.
						if (list != null && list.size() > 0) {
							loadstateTv.setText("加载完成");
							pagenum++;
							listMap.addAll(list);
						    adapter.notifyDataSetChanged();
						}else{
							dataLoadEnd = true;
							if (adapter.getCount() <= 0) {
								showReloadViewLoading(1);
							}else{
								loadstateTv.setText("已经没有更多了");
							}
						}
					}else{
						// A response the server marks as failed hides the list behind the reload
						// view, whatever rows were loaded before.
						lvComment.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				}
				@Override
				public void reqError(String error) {
					// A network error also runs pull_tools, so a pending pull-down indicator
					// closes and isLand clears before the reload view shows.
					pull_tools();
					isLand = false;
					lvComment.setVisibility(View.GONE);
					showReloadViewLoading(1);
				}
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "message/comments", params, volleyRequest, "messagecomments");
		}else{
			// Without a network only a pending refresh is ended, and the reload view is shown.
			pull_tools();
			showReloadViewLoading(1);
		}
	}

	/**
	 * pull_flag 1 marks a pull-to-refresh or a return from CommentActivity, 3 a filter switch, and
	 * 2 a plain append. After clearing, the flag falls back to 2 so later pages are appended. Cases
	 * 1 and 3 reset dataLoadEnd, and only case 1 closes the refresh indicator.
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
		case 3:
			dataLoadEnd = false;
			adapter.clearList();
		    adapter.notifyDataSetChanged();
			pull_flag = 2;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pull-down refresh keeps the layout so pull_tools can call refreshFinish on it, then restarts
	 * at page 1 with pull_flag 1. onLoadMore does nothing because pull-up is turned off.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout){
			pullToRefresh = pullToRefreshLayout;
			pull_flag = 1;
			pagenum = 1;
			listDataRequest(isMy);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {}
	}
	
}
