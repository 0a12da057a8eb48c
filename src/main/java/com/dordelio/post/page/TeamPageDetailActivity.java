/*
 * Shows one team post, chosen by an id from the launching Intent, together with its media, likes
 * and comments. initView wires the views and the title-bar menu, then fires three independent POST
 * requests: detail, likers and comments. Every request reloads userId and openKey from preferences
 * through getUserInfo and signs itself with MD5(userId + timestamp + openKey). The detail response
 * fills shared fields (image URLs, video URL, share data, author id, edit payload) that click
 * handlers read later, and like or comment actions re-run the likers or comments request. Leaving
 * through back or destruction hands LoveNum and IsLove back to the caller as the activity result.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.CommentListAdapter;
import com.dordelio.post.adapter.FindDetailAllPhotoAdapter;
import com.dordelio.post.adapter.FindDetailYetPOGridviewadapter;
import com.dordelio.post.page.Fragemnt.TeamPageFragemnt;
import com.dordelio.post.page.PageUtil.BusinessDetailUtil;
import com.dordelio.post.page.PageUtil.JumpActivity;
import com.dordelio.post.ui.FGVideo.PlayActivity;
import com.dordelio.post.ui.FlowLayout;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.ui.RoundImageView;
import com.dordelio.post.ui.SelectPopupWindow;
import com.dordelio.post.ui.SharePopupWindow;
import com.dordelio.post.ui.TitlePopup.ActionItem;
import com.dordelio.post.ui.TitlePopup.TitlePopup;
import com.dordelio.post.umeng.ShareInfo;
import com.dordelio.post.utils.AnimationUtil;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.DisplayNum;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.LoveAnimationTools;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.chosephoto.PublicWay;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 帖子详情
 * 
 */
public class TeamPageDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Supplies the image loader, the display options and the loading overlay used throughout.
	 */
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;// 加载图片设置参数
	/**
	 * Request code for CommentActivity; a RESULT_OK return with this code makes onActivityResult
	 * reload the comment list.
	 */
	private static final int CODE_DETAIL_COMMENT = 1016;//详情页面评论
	
	private View detail_down_menu;//底部菜单
	private TextView ivOperation;
	private TextView head_text,find_detail_address,find_detail_big_video_ic,find_detail_big_video_ic_bg;
	private ImageView head_back ,find_detail_big_img;
	private View head_more,big_img_view,YetPoView;//更多菜单
	private Typeface mytypeface;
	private RoundImageView FindHaedImg;
	private TextView FindName,FindMorePo;//用户名称，更多发布
	private GridViewForScrollView AllPhotosGrid;
	private TextView business_title_text,business_details_text,business_comment_text,
		to_comment_text,  love_click,share_click;//title ，介绍，评论文本
	private ListView comment_boby;//评论区
	private ScrollView scroll;//底部评论加点赞区布局
	/**
	 * Logged-in user's id and key; getUserInfo overwrites them before every request and click so a
	 * login made on another screen is picked up.
	 */
	private String userId = "", openKey = "";
	/**
	 * Row index of the comment whose popup is open, kept so the delete callback removes that same
	 * row.
	 */
	private int Myposition;
	/**
	 * Image URLs parsed from the detail's urls array; stays null until the detail arrives, which
	 * the grid click handler checks before opening the viewer.
	 */
	private String[] Imguirstr=null;
	/**
	 * Backing list handed to CommentListAdapter; CommentRequest clears and refills it through the
	 * adapter, and a successful delete removes an entry.
	 */
	private List<Map<String, Object>> commentmap = null;//评论列表
	/**
	 * True while the like button shows the liked state; set by the detail response and flipped by
	 * each successful like toggle.
	 */
	private boolean flag = false;

	/**
	 * Text color of the unliked button; COLOR3 below is the liked color.
	 */
	private int COLOR2 = Color.parseColor("#4A4A4A");
	private int COLOR3 = Color.parseColor("#FF8989");

	private CommentListAdapter commentListAdapter;
	/**
	 * Values copied from the tapped comment row so the popup's delete, reply and copy actions can
	 * use them.
	 */
	private String comment_id = "", send_user_name = "" , content = "";
	private SelectPopupWindow selectPopupWindow;//评论操作弹框

	/**
	 * Post id sent as team_id, to_content_id or explore_id depending on the endpoint.
	 */
	private String transaction_id;
	/**
	 * Shared with FindDetailAllPhotoAdapter; the detail response appends to it and then notifies
	 * the adapter.
	 */
	private ArrayList<String> AllPhotosUrls=new ArrayList<String>();
	private FindDetailAllPhotoAdapter findDetailAllPhotoAdapter;
	/**
	 * Minimum media count for the grid; fewer entries fall back to the single square image.
	 */
	private int GRIDLINENUM = 2;
	/**
	 * Video URL from the detail; an empty value makes the big image open the picture viewer
	 * instead of the player.
	 */
	private String Videouri = "";
	/**
	 * Like total from the likers request, returned to the caller as "num".
	 */
	private String LoveNum = "" ;
	private String IsLove = "Noclick";
	private String title;
	private String type;
	private String shareTitle;
	private String shareContent;
	private String share_url;
	private SharePopupWindow shareWindow;
	private String shareImage;//分享图片url
	/**
	 * Author's id from the detail (send_user_id), opened by the avatar and the more-posts link;
	 * distinct from userId, the logged-in user.
	 */
	private String userid;
	private TitlePopup titlePopup;
	private FlowLayout Love_people_photo_view;
	private TextView love_people_num ,love_num_top;
	private View loves_view;
	private ImageView phone_more;
	private GridViewForScrollView YetPOGridView;
	private FindDetailYetPOGridviewadapter findDetailYetPOGridviewadapter;
	/**
	 * Author's other posts; replaced by the detail response and read by position in the grid click
	 * handler, which takes team_id from each entry.
	 */
	private List<Map<String, Object>> YetPO = new ArrayList<Map<String, Object>>();
	private String TagID = "";
	/**
	 * Title and JobID extras passed to TeamPublishActivity when editing.
	 */
	private Map<String, String> editorMap2 = new HashMap<String, String>();
	/**
	 * Parsed detail; the edit menu item refuses to open while it is empty. TeamPageEditString
	 * holds the raw JSON for the edit screen.
	 */
	private Map<String, Object> TeamPageEditMap = new HashMap<String, Object>();
	private String TeamPageEditString = "";
	/**
	 * Link to the full comment list; CommentRequest makes it clickable only when the total exceeds
	 * 20.
	 */
	private TextView tvMoreComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpage_detail_activity);
		mApplication = (BaseApplication) this.getApplication();
		optionsImage = mApplication.initDisplayImageOptions();
		// A non-empty transaction_id inside the "launchBundle" extra takes precedence over this
		// plain extra.
		transaction_id = this.getIntent().getStringExtra("transaction_id");
		Bundle bundle = this.getIntent().getBundleExtra("launchBundle");
		if (bundle != null && !StringUtils.isEmpty(bundle.getString("transaction_id"))) {
			transaction_id = bundle.getString("transaction_id");
		}
		// Builds the views and also starts the network requests.
		initView();
	}

	/**
	 * Reads both values from the "login_info" preferences; concatenating with "" makes each result
	 * a String even if getstring returns null, in which case it becomes the text "null".
	 */
	private void getUserInfo(){
		userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
	}
	private void initView() {
		getUserInfo();
		mApplication = (BaseApplication) this.getApplication();
		optionsImage = mApplication.initDisplayImageOptions();
		mytypeface = MYTypeface.myTypeface(getApplicationContext());

		detail_down_menu  = findViewById(R.id.detail_down_menu);
		ivOperation = (TextView) findViewById(R.id.details_operation);
		ivOperation.setTypeface(mytypeface);
		head_text = (TextView) findViewById(R.id.head_text);
		head_back = (ImageView) findViewById(R.id.head_back);
		head_more = findViewById(R.id.head_more);
		FindHaedImg = (RoundImageView) findViewById(R.id.find_detail_head_img);
		FindName = (TextView) findViewById(R.id.find_detail_name);
		FindMorePo = (TextView) findViewById(R.id.find_more_po);
		big_img_view = findViewById(R.id.big_img_view);
		find_detail_big_video_ic= (TextView) findViewById(R.id.find_item_big_video_ic);
		find_detail_big_video_ic_bg= (TextView) findViewById(R.id.find_item_big_video_ic_bg);
		find_detail_big_img=(ImageView) findViewById(R.id.find_item_big_img);
		find_detail_address =(TextView) findViewById(R.id.find_detail_address);
		// The single-image view is a square as wide as the screen, e.g. 1080 x 1080 pixels on a
		// 1080-pixel-wide screen; the same params object sizes both the image and its clickable
		// container.
		ViewGroup.LayoutParams params = find_detail_big_img.getLayoutParams();
		params.width = ToolUtil.getScreenWidth(TeamPageDetailActivity.this);
		params.height = params.width;
		find_detail_big_img.setLayoutParams(params);
		big_img_view.setLayoutParams(params);
		big_img_view.setOnClickListener(this);
		find_detail_big_video_ic.setTypeface(mytypeface);
		find_detail_big_video_ic_bg.setTypeface(mytypeface);
		
		AllPhotosGrid=(GridViewForScrollView) findViewById(R.id.all_photo_view);
		findDetailAllPhotoAdapter = new FindDetailAllPhotoAdapter(TeamPageDetailActivity.this, AllPhotosUrls, mytypeface);
		AllPhotosGrid.setAdapter(findDetailAllPhotoAdapter);

		YetPOGridView = (GridViewForScrollView) findViewById(R.id.find_yet_po_goods);
		findDetailYetPOGridviewadapter = new FindDetailYetPOGridviewadapter(TeamPageDetailActivity.this, YetPO, mytypeface);
		YetPOGridView.setAdapter(findDetailYetPOGridviewadapter);
		YetPoView = findViewById(R.id.yet_po_view);

		love_num_top = (TextView) findViewById(R.id.love_num_top);
		share_click = (TextView) findViewById(R.id.share_click);
		share_click.setTypeface(mytypeface);
		share_click.setOnClickListener(this);
		love_num_top.setTypeface(mytypeface);
		business_title_text = (TextView) findViewById(R.id.business_title_text);
		business_details_text = (TextView) findViewById(R.id.business_details_text);
		business_comment_text = (TextView) findViewById(R.id.business_comment_text);
		tvMoreComments = (TextView) findViewById(R.id.tv_more_comments);
		tvMoreComments.setOnClickListener(this);
		Love_people_photo_view = (FlowLayout) findViewById(R.id.love_people_photo);
		phone_more =(ImageView) findViewById(R.id.phone_more);
		phone_more.setOnClickListener(this);
		love_people_num =(TextView) findViewById(R.id.love_people_num);
		loves_view = findViewById(R.id.loves_view);
		comment_boby=(ListView) findViewById(R.id.comment_boby);
		scroll =(ScrollView) findViewById(R.id.scroll);
		love_click = (TextView) findViewById(R.id.love_click);
		to_comment_text=(TextView) findViewById(R.id.to_comment_text);
		// Scrolls to the top and gives focus to the title so the page opens at its head rather
		// than jumping to a focusable list below.
		scroll.scrollTo(0, 0);
		business_title_text.setFocusable(true);
		business_title_text.setFocusableInTouchMode(true);
		business_title_text.requestFocus();
		to_comment_text.setTypeface(mytypeface);
		love_click.setTypeface(mytypeface);
		to_comment_text.setOnClickListener(this);
		love_click.setOnClickListener(this);
		scroll.smoothScrollTo(0, 0);
		
		commentmap = new ArrayList<Map<String, Object>>();
		commentListAdapter = new CommentListAdapter(TeamPageDetailActivity.this, commentmap);
		comment_boby.setAdapter(commentListAdapter);
		head_back.setOnClickListener(this);
		head_more.setOnClickListener(this);
		titlePopup = new TitlePopup(TeamPageDetailActivity.this, -2, -2);
		FindHaedImg.setOnClickListener(this);
		FindMorePo.setOnClickListener(this);
		// BusinessDetailUtil.initData fills this menu differently for the author and for other
		// users, so positions 0 and 1 also check the item title: 0 is edit or share, 1 is pin or
		// report, while 2 deletes, 3 shares and 4 reports.
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) { // 此处position为点击事件,根据点击事件做相应处理。这里的点击事件是按顺序排下来的
				case 0:
					if (item.mTitle.toString().equals("编辑")) {
						// Editing needs the detail payload; until DetailRequest succeeds the map
						// is empty and only a toast appears.
						if (TeamPageEditMap == null || TeamPageEditMap.size() < 1) {
							MyToast.showToast(TeamPageDetailActivity.this, "对不起数据没有准备就绪，不能编辑，请返回试一试！");
							return;
						}
						if (InterfaceUtils.isLoginAndCompelete(TeamPageDetailActivity.this)) {
							Intent intent = new Intent(TeamPageDetailActivity.this, TeamPublishActivity.class);
							intent.putExtra("Title", "" + editorMap2.get("Title"));
							intent.putExtra("JobID", "" + editorMap2.get("JobID"));
							intent.putExtra("TeamPageEditMap", "" + TeamPageEditString);
							startActivity(intent);
						}
					} else {
						share();
					}
					break;
				case 1:
					if (item.mTitle.toString().equals("置顶")) {
						if (InterfaceUtils.isLoginAndCompelete(TeamPageDetailActivity.this)) {
							// Index 0 selects the pin branch in ToTopRequest's success handler.
							ToTopRequest(0, "explore/push");
						}
					} else {
						if (InterfaceUtils.isLoginAndCompelete(TeamPageDetailActivity.this)) {
							Intent intent = new Intent(TeamPageDetailActivity.this, ReportedErrorActivity.class);
							intent.putExtra("transaction_id", transaction_id);
							intent.putExtra("report_type", "2");
							startActivity(intent);
						}
					}
					break;
				case 2:
					if (InterfaceUtils.isLoginAndCompelete(TeamPageDetailActivity.this)) {
						// Deletion runs only from the positive button; the negative button just
						// closes the dialog.
						new CustomDialog.Builder(TeamPageDetailActivity.this).setTitle("删除提示").setMessage("是否需要删除？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0,
											int arg1) {
										ToTopRequest(1, "explore/delete");
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0,
											int arg1) {
									}
								})
								.create().show();
					}
					break;
				case 3:
					share();
					break;
				case 4:
					if (InterfaceUtils.isLoginAndCompelete(TeamPageDetailActivity.this)) {
						Intent intent =new Intent(TeamPageDetailActivity.this, ReportedErrorActivity.class);
						intent.putExtra("transaction_id", transaction_id);
						intent.putExtra("report_type", "2");
						startActivity(intent);
					}
					break;
				}
			}
		});
		commentListener();
		// Stores this instance in a static field of PublicWay, where any code reading that field
		// can reach it.
		PublicWay.TeamPageDetail = this;
		// The loading overlay is dismissed in this class only by LoveRequest's success and error handlers.
		// The three requests below are independent and may complete in any order.
		mApplication.baseViewLoadingshow(TeamPageDetailActivity.this);
		// Each request fills different views, so none waits on another; only the detail result
		// governs menus, media and the bottom bar.
		DetailRequest(transaction_id);
		LoveRequest(transaction_id);
		CommentRequest(transaction_id);
		// Registered after the requests start; the image handler tolerates taps before the detail
		// arrives because it checks Imguirstr first.
		GridViewOnClick();
	}

	/**
	 * Tapping a comment opens a two-item popup: "删除" for the user's own comment when logged in,
	 * otherwise "评论", followed by "复制".
	 */
	private void commentListener() {
		//listView每项的点击事件
		comment_boby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					getUserInfo();
					final boolean isSelf;
					// Compares the logged-in id with the comment author; the isEmpty(userId)
					// checks below ensure an empty id never offers delete.
					isSelf = userId.equals(commentmap.get(position).get("send_user_id").toString());
					
					// The inner listener's position parameter is the popup item index, so the
					// comment row index has to be saved here.
					Myposition = position;
					comment_id = "" + commentmap.get(position).get("comment_id");
					send_user_name = "" + commentmap.get(position).get("send_user_name");
					content = "" + commentmap.get(position).get("content");
					List<String> etc = new ArrayList<String>();
					if (isSelf && !StringUtils.isEmpty(userId)) {
						etc.add("删除");
					} else {
						etc.add("评论");
					}
					etc.add("复制");
					selectPopupWindow = new SelectPopupWindow(TeamPageDetailActivity.this, etc, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Index 0 is delete or reply, 1 is copy; the login gates apply only to
							// index 0.
							switch (position) {
							case 0:
								// Same three-way gate as the comment box: not logged in opens
								// registration with request code 20002, a login without
								// "has_user_info" equal to "1" opens profile completion, and only
								// then does the action run.
								if (StringUtils.isEmpty(userId)) {
									JumpActivity.goToRegisterActivityNewForResult(TeamPageDetailActivity.this, 20002);
								} else if (!"1".equals("" + Mysharedpreference.getstring(TeamPageDetailActivity.this, "login_info", "has_user_info"))) {
									Intent intent = new Intent(TeamPageDetailActivity.this,CompleteMessageActivity.class);//补全信息
									startActivity(intent);
								} else {
									if (isSelf && !StringUtils.isEmpty(userId)) {
										commentDelRequest(comment_id, Myposition);
									} else {
										Intent intent =new Intent(TeamPageDetailActivity.this,CommentActivity.class);
										// action_type "1" replies to an existing comment, while
										// "0" comments on the post; to_content_type "1" is sent
										// for this content in every request made here.
										intent.putExtra("action_type", "1");
										intent.putExtra("to_content_type", "1");
										intent.putExtra("comment_id", comment_id);
										intent.putExtra("send_user_name", send_user_name);
										startActivityForResult(intent, CODE_DETAIL_COMMENT);
									}
								}
								selectPopupWindow.dismiss();
								break;
							case 1:
								KeyBoardUtils.copyToBorad(TeamPageDetailActivity.this, content);
								Toast.makeText(TeamPageDetailActivity.this,"评论内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
								selectPopupWindow.dismiss();
								break;
							}
						}
					});
					// Anchored to the bottom centre of the root view R.id.wantbuy, like the share
					// window.
					selectPopupWindow.showAtLocation((View) findViewById(R.id.wantbuy),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				
			}
		});
	}

	private void share() {
			// Falls back to a URL built from the post id when the detail has not yet supplied
			// share_url.
			if (StringUtils.isEmpty(share_url)) {
				share_url = "http://share.example/share/team/" + transaction_id;
			}
			
			ShareInfo shareInfo = new ShareInfo(title, shareTitle, shareContent,type, shareImage, share_url, 0);
			shareWindow = new SharePopupWindow(TeamPageDetailActivity.this, shareInfo);
			shareWindow.showAtLocation((View) findViewById(R.id.wantbuy),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped entirely; credentials are refreshed first so the login
		// checks below see the current state.
		if (!CommonUtils.isFastDoubleClick()) {
		getUserInfo();
		switch (v.getId()) {
		case R.id.head_back:
			onBackPressed();
			break;
		case R.id.phone_more:
			Intent intentmore = new Intent(TeamPageDetailActivity.this,MoreLoverActivity.class);
			intentmore.putExtra("to_content_type", "1");
			intentmore.putExtra("to_content_id", transaction_id);
			startActivity(intentmore);
			break;
		case R.id.tv_more_comments:
			Intent intentComments = new Intent(TeamPageDetailActivity.this,AllCommentsActivity.class);
			intentComments.putExtra("transaction_id",transaction_id);
			startActivity(intentComments);
			break;

		case R.id.love_click:
			// Requires a logged-in, completed profile; the scale animation plays at once, while
			// the button text and color change only after the server confirms.
			if (InterfaceUtils.isLoginAndCompelete(TeamPageDetailActivity.this)) {
				LoveAnimationTools.scale(love_click);//点赞动画
				LovesAddorCancel(transaction_id);
			}
			break;
		case R.id.to_comment_text:
			if (StringUtils.isEmpty(userId)) {
				JumpActivity.goToRegisterActivityNewForResult(TeamPageDetailActivity.this, 20002);
			} else if (!"1"
					.equals("" + Mysharedpreference.getstring(
							TeamPageDetailActivity.this, "login_info",
							"has_user_info"))) {
				Intent intent = new Intent(TeamPageDetailActivity.this,CompleteMessageActivity.class);//补全信息
				startActivity(intent);
			} else {
				Intent intent = new Intent(TeamPageDetailActivity.this,CommentActivity.class);
				intent.putExtra("action_type", "0");
				intent.putExtra("to_content_type", "1");
				intent.putExtra("to_content_id", transaction_id);
				startActivityForResult(intent, CODE_DETAIL_COMMENT);
			}
			break;
		case R.id.share_click:
			share();
			break;
		// With no video the square image opens the picture viewer on the whole URL array;
		// otherwise it starts the video player.
		case R.id.big_img_view:
			if (StringUtils.isEmpty(Videouri)) {
				Intent intent = new Intent(TeamPageDetailActivity.this,ShowBigPictrue.class);
				Bundle bundle_path = new Bundle();
				bundle_path.putSerializable("Img", Imguirstr);
				intent.putExtras(bundle_path);
				startActivity(intent);
			} else {
				Intent intent = new Intent(TeamPageDetailActivity.this,PlayActivity.class);
				intent.putExtra("VideoUrl", Videouri);
				startActivity(intent);
			}
			
			break;
		case R.id.head_more://打开
			titlePopup.show(v);
			break;
		case R.id.find_detail_head_img:
			InterfaceUtils.toMyAccount(TeamPageDetailActivity.this, userid);
			break;
		case R.id.find_more_po:
			InterfaceUtils.toMyAccount(TeamPageDetailActivity.this, userid);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the result check so the share SDK can finish its own flows whatever the
		// result code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			getUserInfo();
			switch (requestCode) {
			// After a successful registration started from either the comment box or the comment
			// popup, the user goes straight to writing a new comment on the post.
			case 20002:
				Intent intent = new Intent(TeamPageDetailActivity.this,
						CommentActivity.class);
				intent.putExtra("action_type", "0");
				intent.putExtra("to_content_type", "1");
				intent.putExtra("to_content_id", transaction_id);
				startActivityForResult(intent, CODE_DETAIL_COMMENT);
				break;
			case CODE_DETAIL_COMMENT:
				// Reloads the list so the new comment or reply appears.
				CommentRequest(transaction_id);
				break;
			}
		}
	}

	/**
	 * 点赞
	 */
	private void LovesAddorCancel(String transaction_id) {
		// The server toggles the like; example signature: userId "42", time "1000" and openKey "k"
		// give MD5 of "421000k".
		getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		String time = "" + System.currentTimeMillis() / 1000L;
		params.put("to_content_type", "1");
		params.put("to_content_id", transaction_id);
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign",MD5.encode(userId + time + openKey));
		VolleyHandler<String>  volleyRequest=new VolleyHandler<String>(TeamPageDetailActivity.this) {
			
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> Lovemap = JsonUtil.getMapForJson(result);
				if ((JsonUtil.pasrseMessage(Lovemap,TeamPageDetailActivity.this))) {
					// IsLove, which onBackPressed and onDestroy hand back to the caller, is "click"
					// while the like state differs from the one the caller shows.
					IsLove = "click".equals(IsLove) ? "Noclick" : "click";
					// Flips the button between the liked (COLOR3) and unliked (COLOR2) looks to
					// match the toggle.
					if (flag) {
						love_click.setText(R.string.love_ic);
						love_click.setTextColor(COLOR2);
						flag = false;
					} else {
						love_click.setText(R.string.love_click);
						love_click.setTextColor(COLOR3);
						flag = true;
					}
					// Clears the avatar strip and reloads likers, which also refreshes LoveNum;
					// LoveRequest hides the strip again if the list comes back empty.
					loves_view.setVisibility(View.VISIBLE);
					Love_people_photo_view.removeAllViews();
					// Qualified with the outer class because the method parameter shadows the
					// field; both hold the same id.
					LoveRequest(TeamPageDetailActivity.this.transaction_id);
				}
			}
			
			@Override
			public void reqError(String error) {
				
			}
		};
		
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"lover/addorcancel", params, volleyRequest,"teamaddorcancel");  
	}
	
	/****
	 * 查询详情
	 */
	private void DetailRequest(String transaction_id) {
		// Requests the full post by team_id; on failure or an unparsable reply the menu is still
		// filled as for a non-author.
		getUserInfo();
		String time = "" + System.currentTimeMillis() / 1000L;
		Map<String, String> params = new HashMap<String, String>();
		params.put("team_id", transaction_id);
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));
		VolleyHandler<String>  volleyRequest=new VolleyHandler<String>(TeamPageDetailActivity.this) {
			
			@Override
			public void reqSuccess(String result) {
				System.out.println("===detail:"+result);
				Map<String, Object> map = JsonUtil.getMapForJson(result);
				if (map != null && JsonUtil.pasrseMessage(map,TeamPageDetailActivity.this)) {
					// Keeps both the raw JSON for the edit screen and the parsed map that the edit
					// check tests.
					TeamPageEditString = result;
					TeamPageEditMap.clear();
					TeamPageEditMap = map;
					// The author gets the owner menu (edit, pin, delete); anyone else gets the
					// share/report version.
					if (map.get("send_user_id").toString().equals(userId)) {
						BusinessDetailUtil.initData(true, TeamPageDetailActivity.this, titlePopup);
					} else {
						BusinessDetailUtil.initData(false, TeamPageDetailActivity.this, titlePopup);
					}
					// is_lover "0" shows the unliked button; any other value shows liked.
					if ("0".equals(map.get("is_lover").toString())) {
						love_click.setText(R.string.love_ic);
						love_click.setTextColor(COLOR2);
						flag = false;
					} else {
						love_click.setText(R.string.love_click);
						love_click.setTextColor(COLOR3);
						flag = true;
					}
					
					String url = ""+map.get("video_url");
					Videouri = url;
					JSONArray array = null;
					// shareImage becomes the first image URL; on JSONException the array stays
					// null and Imguirstr may stay unset, so image taps do nothing.
					try {
						array = new JSONArray(""+map.get("urls"));
						int Length = array.length();

						Imguirstr =new String[Length];
						if (Length > 0) {
							shareImage = ""+array.get(0);
						}
						for (int i = 0; i < Length&&Length>0; i++) {
							Imguirstr[i]= array.get(i).toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// AllPhotosUrls can end up longer than Imguirstr when a video is present, and
					// GridViewOnClick relies on that to treat position 0 as the video.
					ArrayList<String> imageurs  =JsonUtil.getlist(array, ""+map.get("video_logo"));
					AllPhotosUrls.addAll(imageurs);
					// Example: 3 entries show the grid and hide the square image; 1 entry shows
					// the square image with the play icon if a video URL exists; 0 entries hide
					// both.
					if (imageurs.size()>= GRIDLINENUM) {
						AllPhotosGrid.setVisibility(View.VISIBLE);
						big_img_view.setVisibility(View.GONE);
						if (!StringUtils.isEmpty(url)) {
							findDetailAllPhotoAdapter.getVoide(true);
						} else {
							findDetailAllPhotoAdapter.getVoide(false);
						}
						findDetailAllPhotoAdapter.notifyDataSetChanged();
					} else {
						AllPhotosGrid.setVisibility(View.GONE);
						if (imageurs!=null&&imageurs.size()>0) {
							big_img_view.setVisibility(View.VISIBLE);
							find_detail_big_video_ic.setVisibility(StringUtils.isEmpty(url)?View.GONE:View.VISIBLE);
							find_detail_big_video_ic_bg.setVisibility(StringUtils.isEmpty(url)?View.GONE:View.VISIBLE);
							mApplication.imageLoader.displayImage(imageurs.get(0),find_detail_big_img, optionsImage);
						} else {
							big_img_view.setVisibility(View.GONE);
						}
					}
					
					// Shows the formatted send time, then "发布于", then the city.
					find_detail_address.setText(StringUtils.getTimeDateString("" + map.get("send_time"))+ "发布于" + map.get("city"));
					List<Map<String, Object>> tagList = JsonUtil.getlistForJson(""+map.get("tags"));
					String tag = "";
					// Only the first tag is used, both for the header and for the edit title and
					// JobID.
					if (tagList.size() > 0) {
						tag = "" + tagList.get(0).get("tag_name");
						TagID = "" + tagList.get(0).get("tag_id") ;
						System.out.println("--"+TagID);
					}
					// team_type "0" shows the tag as the header and prefixes the edit title with
					// "玩音乐："; any other type shows "答疑".
					if ("0".equals(map.get("team_type").toString())) {
						head_text.setText(tag);
						editorMap2.put("Title", "玩音乐："+tag);
						editorMap2.put("JobID","["+TagID+"]");
					} else {
						head_text.setText("答疑");
						editorMap2.put("Title", "答疑："+tag);
						editorMap2.put("JobID","["+TagID+"]");
					}
					title = "" + map.get("title");
					type  = tag;
					shareTitle = ""+map.get("sharetitle");
					share_url = ""+map.get("share_url");
					shareContent = ""+map.get("description");
					userid =""+map.get("send_user_id");
					business_title_text.setText("" + map.get("title"));
					business_details_text.setText("" + map.get("description"));

					// Must run after the description text is set, because it rewrites that text's
					// link spans.
					cliclURL();
					
					mApplication.imageLoader.displayImage(
							"" + map.get("send_header_icon_url"), FindHaedImg, optionsImage);
					FindName.setText("" + map.get("send_user_name"));
					
					// Shows the more-posts link from 3 upward; a value that is not an integer
					// throws NumberFormatException out of this handler.
					int moreTeamTotal = Integer.parseInt(""+ map.get("moreTeamTotal"));
					if ( moreTeamTotal >= 3) {
						FindMorePo.setVisibility(View.VISIBLE);
					} else {
						FindMorePo.setVisibility(View.GONE);
					}
					if (StringUtils.isEmpty(""+map.get("moreTeams"))) {
						YetPoView.setVisibility(View.GONE);
					} else {
						// Reassigning the field keeps the grid click handler reading the same list
						// the adapter was given.
						YetPO = JsonUtil.getlistForJson(""+map.get("moreTeams"));
						if (YetPO.size()>0) {
							YetPoView.setVisibility(View.VISIBLE);
							findDetailYetPOGridviewadapter.addItemList(YetPO);
							findDetailYetPOGridviewadapter.notifyDataSetChanged();
						} else {
							YetPoView.setVisibility(View.GONE);
						}
					}

					// The is_pass_check block below runs second and so decides the final state:
					// status "1" with is_pass_check "1" still shows the menu and bottom bar, while
					// is_pass_check "0" hides them whatever the status.
					if (map.get("status").toString().equals("1")) {
						head_more.setVisibility(View.GONE);
						detail_down_menu.startAnimation(AnimationUtil.moveToViewBottom());
						detail_down_menu.setVisibility(View.GONE);
					} else {
						detail_down_menu.startAnimation(AnimationUtil.moveToViewLocation());
						head_more.setVisibility(View.VISIBLE);
						detail_down_menu.setVisibility(View.VISIBLE);
					}
					if (map.get("is_pass_check").toString().equals("1")) { //审核通过
						detail_down_menu.startAnimation(AnimationUtil.moveToViewLocation());
						head_more.setVisibility(View.VISIBLE);
						detail_down_menu.setVisibility(View.VISIBLE);
					} else {
						detail_down_menu.startAnimation(AnimationUtil.moveToViewBottom());
						head_more.setVisibility(View.GONE);
						detail_down_menu.setVisibility(View.GONE);
					}
				} else {
					BusinessDetailUtil.initData(false, TeamPageDetailActivity.this, titlePopup);
				}
			}
			
			@Override
			public void reqError(String error) {
				BusinessDetailUtil.initData(false, TeamPageDetailActivity.this, titlePopup);
			}
		};
		
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"team/detail", params, volleyRequest,"team/detail");  
	}
	
	/**
	 * Stands in for URLSpan so a link tap opens BannerActivity with the URL and post title instead
	 * of the default link handling.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Log.d("onClick", "onClick: "+title+"==="+mUrl);
			Intent intent = new Intent(TeamPageDetailActivity.this,BannerActivity.class);
			intent.putExtra("link_url", mUrl);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	/**
	 * Copies each URLSpan's URL and range onto a MyURLSpan in a fresh builder whose original spans
	 * were cleared, then resets the text; text that is not Spannable is left alone, and any
	 * exception leaves the text as it was.
	 */
	private void cliclURL() {
		try {
			// Link clicks are delivered through LinkMovementMethod to the ClickableSpan rather
			// than by the TextView's own link handling.
			business_details_text.setLinksClickable(false);
			business_details_text.setMovementMethod(LinkMovementMethod
					.getInstance());
			CharSequence text = business_details_text.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) business_details_text.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				business_details_text.setText(style);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 评论删除
	 */
	private void commentDelRequest(String comment_id, final int position) {
		getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		String time = "" + System.currentTimeMillis() / 1000L;
		params.put("comment_id", comment_id);
		params.put("to_content_type", "1");
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign",MD5.encode(userId + time + openKey));
		VolleyHandler<String>  volleyRequest=new VolleyHandler<String>(TeamPageDetailActivity.this) {
			
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> LoveMap = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(LoveMap, TeamPageDetailActivity.this)) {
					commentmap.remove(position);
					commentListAdapter.notifyDataSetChanged();
					Toast.makeText(TeamPageDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void reqError(String error) {
				Toast.makeText(TeamPageDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}
		};
		
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"comment/delete", params, volleyRequest,"comment/delete");   
	}

	/***
	 * 查询点赞
	 */
	private void LoveRequest(String transaction_id) {
		getUserInfo();
			Map<String, String> params = new HashMap<String, String>();
			String time = "" + System.currentTimeMillis() / 1000L;
			params.put("to_content_type", "1");
			params.put("to_content_id", transaction_id);
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign",MD5.encode(userId + time + openKey));
			
		VolleyHandler<String>  volleyRequest=new VolleyHandler<String>(TeamPageDetailActivity.this) {
			
			@Override
			public void reqSuccess(String result) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> Lovemap = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(Lovemap,TeamPageDetailActivity.this)) {
					List<Map<String, Object>> ListLove =JsonUtil.getlistForJson(""+ Lovemap.get("lovers"));
					love_people_num.setText(""+Lovemap.get("total"));
					LoveNum = ""+Lovemap.get("total");
					if (ListLove!=null&&ListLove.size()>0) {
						LovePeople(ListLove);
					} else {
						loves_view.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void reqError(String error) {
				mApplication.baseViewLoadingdismiss();
			}
		};
		
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"lover/lovers", params, volleyRequest,"lover/lovers"); 
	}
	/***
	 * 置顶或删除
	 */
	private void ToTopRequest(final int i, final String TYPE) {
		getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		String time = "" + System.currentTimeMillis() / 1000L;
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("explore_id", transaction_id);
		params.put("sign",MD5.encode(userId + time + openKey));
		VolleyHandler<String>  volleyRequest_top=new VolleyHandler<String>(TeamPageDetailActivity.this) {
			
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> Requsest = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(Requsest, TeamPageDetailActivity.this)) {
					TeamPageFragemnt.TeamisChange = true;
					switch (i) {
					case 0:
						// Pinning leaves only when the code is "0"; otherwise the server's message
						// is shown and the page stays open.
						if ("0".equals(Requsest.get("code").toString())) {
							MyToast.showToast(TeamPageDetailActivity.this, "已置顶");
							onBackPressed();
						} else {
							MyToast.showToast(TeamPageDetailActivity.this, Requsest.get("message").toString());
						}
						break;
					case 1:
						MyToast.showToast(TeamPageDetailActivity.this,"下架成功！");
						// Finishes directly instead of going through onBackPressed, so the result
						// is set by onDestroy.
						TeamPageDetailActivity.this.finish();
						break;
					}
				}
			}
			
			@Override
			public void reqError(String error) {
				
			}
		};
		
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+TYPE, params, volleyRequest_top,TYPE);  
	}
	/***
	 * 查询评论列表
	 */
	private void CommentRequest(String transaction_id) {
		getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		String time = "" + System.currentTimeMillis() / 1000L;
		params.put("to_content_type", "1");
		params.put("to_content_id", transaction_id);
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign",MD5.encode(userId + time + openKey));
		VolleyHandler<String>  volleyRequest=new VolleyHandler<String>(TeamPageDetailActivity.this) {
			
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> Lovemap = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(Lovemap,TeamPageDetailActivity.this)) {
					List<Map<String, Object>> Listcomments = JsonUtil.getlistForJson(""+ Lovemap.get("comments"));

					commentListAdapter.clearList();
					int comments = Integer.parseInt(""+ Lovemap.get("total"));
					business_comment_text.setText("全部评论\t" + comments);
					if (comments > 20) {
						tvMoreComments.setClickable(true);
						tvMoreComments.setText("点击查看更多评论");
					} else {
						tvMoreComments.setClickable(false);
						tvMoreComments.setText("没有更多评论");
					}
					commentListAdapter.addItemList(Listcomments);
					commentListAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void reqError(String error) {
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"comment/comments", params, volleyRequest,"comment/comments"); 
	}

	// 点赞人头像列表添加
	private void LovePeople(List<Map<String, Object>> Listmap){
		List<RoundImageView> teList = new ArrayList<RoundImageView>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		int Num = DisplayNum.getDisplaynum(this, 60);//计算点赞显示个数
		int mapsize =Listmap.size();
		if (mapsize <=0) {
			loves_view.setVisibility(View.GONE);
		} else {
			if (Num<mapsize) {
				mapsize=Num;
				phone_more.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < mapsize; i++) {
				RoundImageView img = (RoundImageView) mInflater.inflate(R.layout.love_people_photo_img, Love_people_photo_view, false);
				mApplication.imageLoader.displayImage("" + Listmap.get(i).get("header_icon_url"), img, optionsImage);
				Love_people_photo_view.addView(img);
				teList.add(img);
				// Copied into a final local so each click listener keeps its own user id.
				final String  id =Listmap.get(i).get("user_id").toString();
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//个人主页
						InterfaceUtils.toMyAccount(TeamPageDetailActivity.this,id);
					}
				});
			}
		}
	}

	/**
	 * Sets the same result as onBackPressed so callers get it however the activity ends.
	 */
	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		intent.putExtra("num", LoveNum);
		intent.putExtra("isLove", IsLove);
		this.setResult(Activity.RESULT_OK,intent);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamPageDetailActivity"); // 统计页面
		MobclickAgent.onResume(TeamPageDetailActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamPageDetailActivity");
		MobclickAgent.onPause(TeamPageDetailActivity.this);
	}

	@Override
	public void onBackPressed() {
		Intent intent2 = new Intent();
		intent2.putExtra("num", LoveNum);
		intent2.putExtra("isLove", IsLove);
		this.setResult(Activity.RESULT_OK, intent2);
		// The result must be set before super, which finishes the activity.
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Image grid: when AllPhotosUrls has more entries than Imguirstr, position 0 plays the video
	 * and other positions open the viewer at position - 1; e.g. with 3 images plus video, tapping
	 * position 2 shows image index 1.
	 */
	private void GridViewOnClick() {
		AllPhotosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Imguirstr != null && Imguirstr.length > 0) {
					if (AllPhotosUrls.size() > Imguirstr.length) {
						if (position == 0) {
							Intent intent = new Intent(TeamPageDetailActivity.this,PlayActivity.class);
							intent.putExtra("VideoUrl", Videouri);
							startActivity(intent);
						} else {
							Intent intent = new Intent(TeamPageDetailActivity.this,ShowBigPictrue.class);
							Bundle bundle_path = new Bundle();
							bundle_path.putSerializable("Img", Imguirstr);
							bundle_path.putSerializable("position", position- 1);
							intent.putExtras(bundle_path);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(TeamPageDetailActivity.this,ShowBigPictrue.class);
						Bundle bundle_path = new Bundle();
						bundle_path.putSerializable("Img", Imguirstr);
						bundle_path.putSerializable("position", position);
						intent.putExtras(bundle_path);
						startActivity(intent);
					}
				}
			}
		});
		YetPOGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens another instance of this activity for the tapped related post.
				Intent intent = new Intent(TeamPageDetailActivity.this, TeamPageDetailActivity.class);
				intent.putExtra("transaction_id", ""+YetPO.get(position).get("team_id"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Refreshes credentials after returning from another screen, e.g. login, unless the
		// activity is closing.
		if (!isFinishing()) {
			getUserInfo();
		}
	}
}
