/*
 * Shows the signed-in user's notification list. Pages are fetched from the "notifications"
 * endpoint and appended to the list that NotifyAdapter shows. A new page is requested in three
 * ways: the scroll listener asks for the next page when the footer row comes into view,
 * pull-to-refresh restarts from page 1, and the reload view also restarts from page 1. pagenum,
 * dataLoadEnd, isLand and pull_flag are shared between these paths and the request callbacks, so
 * each response decides whether the next page can be asked for or paging stops. Tapping a row
 * opens the screen that matches its notification type.
 */
package com.dordelio.post.page;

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
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.NotifyAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 消息通知
 *
 * 用于 审核，交易，充值，客服消息等等。
 * */
public class NotifyActivity extends BaseActivity implements View.OnClickListener {

	/** 布局管理 */
	private ImageView ivBack;
	private String service_id = "",service_name = "";// 客服service_user_id	如果点击item是点击系统客服的，需要打开聊天界面，所以这里需要ID好和name用于融云界面跳转
	/** 列表展示 */
	private PullableListView lvNotify;
	/**
	 * Built over listmap, so adding rows to listmap and calling notifyDataSetChanged is how each
	 * new page appears.
	 */
	private NotifyAdapter adapter;
	private View footerView,NoDataView;
	private TextView loadstateTv;
	/** 数据 */
	private List<Map<String, Object>> listmap = null;
	/**
	 * Set once a page comes back empty; while it is true, scrolling to the footer no longer sends
	 * a request. Only pull_tools clears it, during a pull refresh.
	 */
	private boolean dataLoadEnd = false;//是否加载完最后一页
	/**
	 * Only the scroll path sets it, and both callbacks reset it; refresh and reload requests do
	 * not check it.
	 */
	private boolean isLand = false;// 是否正在加载中
	/**
	 * Next page to request. It starts at 1, goes up by one after each non-empty page, and is set
	 * back to 1 on refresh or reload.
	 */
	private int pagenum = 1;
	private int pagemax = 10;
	private PullToRefreshLayout list_view;
	/**
	 * Set to 1 by onRefresh; pull_tools then clears the old rows when the response arrives and
	 * sets it back to 2.
	 */
	private int pull_flag = 2;// 1 下拉刷新，2 未刷新
	/**
	 * Held from the last onRefresh so pull_tools can end that refresh animation; null until the
	 * first pull.
	 */
	private PullToRefreshLayout pullToRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		initView();
		ScrollListener();
		// The first page is requested as soon as the views exist, while the list is still empty.
		listDataRequest();
	}

	private void initView() {
		baseInitViewLoading();//loading布局初始化
		service_id = Mysharedpreference.getstring(this, "login_info", "service_user_id");
		service_name = Mysharedpreference.getstring(this, "login_info", "service_nickname");

		/** 执行关闭当前界面的操作 */
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		/** 消息列表初始化与展示 */
		lvNotify = (PullableListView) findViewById(R.id.announcement_list_view);
		listmap = new ArrayList<>();
		adapter = new NotifyAdapter(this, listmap);
		lvNotify.setAdapter(adapter);
		footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);//listview footer
		list_view = (PullToRefreshLayout)findViewById(R.id.list_view);
		list_view.setOnRefreshListener(new MyListener());//下拉刷新监听
		loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);//footer更多
		// The footer is added as not selectable, so taps on it never reach the item click
		// listener; getCount still counts it, and the scroll check relies on that.
		lvNotify.addFooterView(footerView, null, false);
		// Pull-up is turned off; further pages come from the scroll listener, and onLoadMore is
		// left empty.
		lvNotify.setCanPullUp(false);
		/** 无网加载异常时，点击重新加载 */
		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
	}

	private void ScrollListener() {
		/** 条目点击事件 */
		lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int type=0;
				// notification_type is read as text and parsed; when that text is empty the type
				// stays 0, which the switch ignores.
				if(!StringUtils.isEmpty(""+listmap.get(position).get("notification_type"))){
					type = Integer.parseInt(""+listmap.get(position).get("notification_type"));
				}

				// Types 1 and 2 open MyPublishActivity with type "0" or "1", 3 opens the order
				// named by notification_extra_id, 4 opens the wallet and 5 opens a chat with
				// customer service; any other value does nothing.
				switch (type) {
					case 1://帖子审核成功,点击跳转到我的闲置
						Intent intent1=new Intent(NotifyActivity.this,MyPublishActivity.class);
						intent1.putExtra("type", "0");
						startActivity(intent1);
						break;
					case 2://求购审核成功,点击跳转到我的求购
						Intent intent2=new Intent(NotifyActivity.this,MyPublishActivity.class);
						intent2.putExtra("type", "1");
						startActivity(intent2);
						break;
					case 3://跳转到订单详情
						Intent intent3 = new Intent(NotifyActivity.this,OrderDetailActivity.class);
						intent3.putExtra("trade_id",""+listmap.get(position).get("notification_extra_id"));
						startActivity(intent3);
						break;
					case 4://跳转到我的钱包
						Intent intent4 = new Intent(NotifyActivity.this,MyWalletActivity.class);
						startActivity(intent4);
						break;
					case 5://客服消息
						ToChat(service_id,service_name);
						break;
					default:
						break;
				}
			}
		});
		/** 滑屏监听，去加载更多 */
		lvNotify.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// State 0 is the idle scroll state. Because the footer is counted in getCount, the
				// last visible position equals getCount() - 1 only when the footer is on screen.
				// Example: 10 rows plus the footer give a count of 11, so the check passes once
				// position 10 is visible.
				if (scrollState == 0 && view.getLastVisiblePosition() == (view.getCount() - 1))// 滑动到最后一个，且不是滑动状态
				{
					if (!dataLoadEnd) {
						loadstateTv.setText("正在加载...");
						if (!isLand)
						{
							isLand = true;
							listDataRequest();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1,
								 int arg2, int arg3) {

			}
		});
	}

	/**
	 * 消息列表请求
	 * */
	private void listDataRequest()
	{
		// Without a network no request is sent, but a pending pull refresh is still ended and the
		// reload view is shown.
		if (NetWorkHelper.isNetworkAvailable(NotifyActivity.this))
		{
			dismissReloadViewLoading();//隐藏重新加载布局
			lvNotify.setVisibility(View.VISIBLE);
			showBaseViewLoading();
			String user_id = "" + Mysharedpreference.getstring(
					NotifyActivity.this, "login_info", "user_id");
			String open_key = "" + Mysharedpreference.getstring(
					NotifyActivity.this, "login_info", "open_key");
			// Seconds since the epoch. The sign below is the MD5 of user id, this timestamp and
			// open_key joined in that order, so the same timestamp string goes in both the
			// timestamp field and the sign.
			String time_stamp = ""+System.currentTimeMillis()/1000;
			/** 设置参数 */
			Map<String, String> volleyparams = new HashMap<String, String>();
			volleyparams.put("uid", user_id);// 用户ID
			volleyparams.put("timestamp", time_stamp);
			volleyparams.put("perpage", "" + pagemax);//每页数量
			volleyparams.put("page", "" + pagenum);// 第几页
			volleyparams.put("sign", MD5.encode(user_id+time_stamp+open_key));

			/** 请求 */
			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(getApplication())
			{
				public void reqSuccess(String str) {
					dismissBaseViewLoading();
					// Runs before the new rows are added, so on a pull refresh the old rows are
					// cleared first and page 1 replaces them instead of being appended after them.
					pull_tools();
					isLand = false;
					Map<String, Object> map = JsonUtil.getMapForJson(str);
					if (JsonUtil.pasrseMessage(map, NotifyActivity.this)) {
						// The notifications field is turned back into text and parsed as a list; a
						// null or empty list means there are no more pages.
						List<Map<String, Object>> list_notify = JsonUtil.getlistForJson(""+ map.get("notifications"));
						if ((list_notify != null && list_notify.size() > 0))
						{
							loadstateTv.setText("加载完成");
							pagenum++;
							listmap.addAll(list_notify);
							adapter.notifyDataSetChanged();
						} else {
							dataLoadEnd = true;
							// An empty first page leaves nothing to show, so the reload view takes
							// the list's place; on later pages only the footer text changes.
							if (adapter.getCount() <= 0) {
								showReloadViewLoading(1);
							} else {
								loadstateTv.setText("已经没有更多了");
							}
						}
					} else {
						// A response that pasrseMessage rejects hides the list behind the reload
						// view, the same way a request error does.
						lvNotify.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				};

				public void reqError(String str) {
					pull_tools();
					isLand = false;
					lvNotify.setVisibility(View.GONE);
					showReloadViewLoading(1);
				}
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New+ "notifications", volleyparams, volleyRequest, "notifications");
		} else {
			pull_tools();
			showReloadViewLoading(1);
		}
	}
	/** 下拉刷新数据 */
	private void pull_tools() {
		// Acts only while a pull refresh is pending (flag 1); with any other flag the call does
		// nothing.
		switch (pull_flag) {
			case 1:// 下拉刷新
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

	/** 下拉刷新监听 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Keeps the layout so that pull_tools can call refreshFinish on it when the request
			// ends.
			pullToRefresh = pullToRefreshLayout;
			pull_flag = 1;
			// Refresh restarts from page 1; the old rows stay visible until the response arrives
			// and pull_tools clears them.
			pagenum=1;
			listDataRequest();
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		}
	}

	/** 事件响应处理，可以是onClick方式，也可以是setOnClickLinstenr，前者通常用在一个事件，后者常用于多个点击事件 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.base_reload:// 无网重新加载，这里是重新加载消息列表
			// Reload clears the rows at once, before the request for page 1 is sent.
			adapter.clearList();
			adapter.notifyDataSetChanged();
			pagenum = 1;
			listDataRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * 在线客服
	 * @param targetId  对方的 user id
	 * @param nickname  对方的 昵称
	 */
	public void ToChat(String targetId,String nickname){
		String myUid = Mysharedpreference.getstring(NotifyActivity.this,"login_info", "user_id");
		// Compared with the logged-in user's id so the user is never sent into a chat with
		// themselves; an empty target id opens nothing.
		if (myUid.equals(targetId)) {
			Toast.makeText(this,"不能和自己聊天",Toast.LENGTH_SHORT).show();
		}else{
			if (!StringUtils.isEmpty(targetId)) {
				RongIM.getInstance().startPrivateChat(this, targetId,nickname);
			}
		}
	}
}
