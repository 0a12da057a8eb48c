/*
 * Shows the detail of one "want to buy" post, whose id comes from the transaction_id intent extra,
 * and lets the user love, comment on, share, edit, pin, delete or report it. onCreate binds the
 * views, then starts three independent POST requests: detail, lovers and comments. Their callbacks
 * fill the header, the media area, the tags, the lover avatars and the comment list. Every request
 * is signed with MD5 of userId+timestamp+openKey, and getUserInfo is re-run first so that a login
 * made on another screen is picked up. Popup items, the love toggle, comment actions and
 * onActivityResult send follow-up requests or open other screens, then refresh only the affected
 * section.
 */
package com.dordelio.post.page;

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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.CommentListAdapter;
import com.dordelio.post.adapter.FindDetailAllPhotoAdapter;
import com.dordelio.post.page.Fragemnt.BusinessFragemnt;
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
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WantBuyDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView head_back,head_text;
	private TextView love_num_top;
	private TextView love_click,to_comment_text,share_click;
	private Typeface mytypeface;
	private BaseApplication mApplication;
	private ImageView want_to_buy_detail_head_img;
	private TextView want_to_buy_detail_name,want_to_buy_detail_address,want_to_buy_title_text,want_to_buy_details_text;
	private FlowLayout want_to_buy_tab_list_view;
	private TitlePopup titlePopup;
	private TextView head_more;
	
	private GridViewForScrollView AllPhotosGrid;
	private FindDetailAllPhotoAdapter DetailAllPhotoAdapter;
	/**
	 * Media count at which the grid is used: two or more entries show the grid, while one entry
	 * shows the single square image.
	 */
	private int GRIDLINENUM=2;
	
	private View big_img_view;
	private TextView detail_big_video_ic,detail_big_video_ic_bg;
	private ImageView detail_big_img;
	
	/**
	 * Empty means the post has no video. It is set from video_url in the detail response and
	 * decides whether the big image opens the player or the picture viewer, and whether grid
	 * position 0 is the video.
	 */
	private String Videouri=""; 
	/**
	 * Image URLs parsed from the detail response's "urls" array. It stays null until that response
	 * parses, and the grid click handler does nothing while it is null or empty.
	 */
	private String[] Imguirstr=null;
	/**
	 * Same list instance handed to the grid adapter in finid, so appending to it and calling
	 * notifyDataSetChanged updates the grid. The grid click handler treats this list being longer
	 * than Imguirstr as meaning it has a leading video entry.
	 */
	private ArrayList<String> AllPhotosUrls=new ArrayList<String>();
	
	private View loves_view;
	private FlowLayout Love_people_photo_view;
	private TextView love_people_num;
	private ImageView phone_more;
	
	private String IsLove="Noclick";
	/**
	 * True while the current user has loved the post. It is set from is_lover and flipped after
	 * each successful toggle, and it decides which icon and colour love_click gets next.
	 */
	private boolean flag =false;
	private DisplayImageOptions optionsImage;
	private String userId="",openKey="";
	/**
	 * Grey is used for the not-loved icon, and the pink below for the loved icon.
	 */
	private int COLOR2=Color.parseColor("#4A4A4A");
	private int COLOR3=Color.parseColor("#FF8989");
	private String transaction_id,LoveNum="";
	private String title,shareTitle,shareContent,shareImage,share_url;
	/**
	 * Backing list given to CommentListAdapter. The comment click handler reads it by item
	 * position, and commentDelRequest removes rows from it before notifying the adapter.
	 */
	private List<Map<String,Object>> commentmap = new ArrayList<Map<String,Object>>();
	private ListView comment_boby;
	private CommentListAdapter commentListAdapter;
	private TextView business_comment_text;
	private TextView tvMoreComments;
	private SelectPopupWindow selectPopupWindow;
	/**
	 * Values of the comment last tapped, captured so the action popup's callbacks can use them
	 * after the item click returns.
	 */
	private String comment_id="", send_user_name="",content="";
	private int Myposition;
	/**
	 * Raw detail JSON, kept so the edit screen can be opened prefilled. The map below stays empty
	 * until a detail response passes pasrseMessage, and the edit action uses that to tell whether
	 * the data is ready.
	 */
	private String EditorString="";//编辑内容;
	private Map<String, Object> EditMapUser=new HashMap<String, Object>();
	private String send_user_id;
	/**
	 * Bottom action bar; showStatusViewFromPerson shows it only when product_status is "1".
	 */
	private View detail_down_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.want_to_buy_detail_activity);
		getUserInfo();
		transaction_id=getIntent().getStringExtra("transaction_id");
		mApplication=(BaseApplication)this.getApplication();
		optionsImage=mApplication.initDisplayImageOptions();
		
		finid();
		initView();
		//得到详情
		DetailRequest(transaction_id);
		//爱心集合
		LoveRequest(transaction_id);
		CommentRequest(transaction_id);
		titlePopupClick();
		commentListener();
		//图片点击浏览
		GridViewOnClick();
	
	}
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		// The ""+ prefix turns a null preference into the text "null" rather than an empty string,
		// so the userId checks below compare against that text in that case.
		userId=""+Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey=""+Mysharedpreference.getstring(this, "login_info", "open_key");
	}
	private void finid() {
		// Binds every view and creates both adapters over the shared lists commentmap and
		// AllPhotosUrls. It also applies the icon typeface to the icon-style text views. The
		// popup's items are filled in later by BusinessDetailUtil.initData from the detail
		// callback.
		mytypeface=MYTypeface.myTypeface(this);
		head_back=(TextView) findViewById(R.id.head_back);
		head_text=(TextView) findViewById(R.id.head_text);
		love_num_top=(TextView) findViewById(R.id.love_num_top);;
		love_click=(TextView) findViewById(R.id.love_click);
		to_comment_text=(TextView) findViewById(R.id.to_comment_text);
		share_click=(TextView) findViewById(R.id.share_click);
		want_to_buy_detail_name=(TextView) findViewById(R.id.want_to_buy_detail_name);
		want_to_buy_detail_address=(TextView) findViewById(R.id.want_to_buy_detail_address);
		want_to_buy_title_text=(TextView) findViewById(R.id.want_to_buy_title_text);
		want_to_buy_details_text=(TextView) findViewById(R.id.want_to_buy_details_text);
		
		want_to_buy_detail_head_img=(ImageView) findViewById(R.id.want_to_buy_detail_head_img);
		want_to_buy_tab_list_view=(FlowLayout) findViewById(R.id.want_to_buy_tab_list_view);
		head_more=(TextView) findViewById(R.id.details_operation);
		
		AllPhotosGrid=(GridViewForScrollView) findViewById(R.id.all_photo_view);
		
		big_img_view=findViewById(R.id.big_img_view);
		detail_big_video_ic=(TextView) findViewById(R.id.want_to_buy_item_big_video_ic);
		detail_big_video_ic_bg=(TextView) findViewById(R.id.want_to_buy_item_big_video_ic_bg);
		detail_big_img=(ImageView) findViewById(R.id.want_to_buy_item_big_img);
		
		loves_view=findViewById(R.id.loves_view);
		Love_people_photo_view=(FlowLayout)findViewById(R.id.love_people_photo);
		love_people_num=(TextView) findViewById(R.id.love_people_num);
		phone_more=(ImageView) findViewById(R.id.phone_more);
		comment_boby = (ListView) findViewById(R.id.comment_boby);
		business_comment_text=(TextView) findViewById(R.id.business_comment_text);
		tvMoreComments=(TextView) findViewById(R.id.tv_more_comments);
		detail_down_menu=findViewById(R.id.detail_down_menu);
		commentListAdapter=new CommentListAdapter(this,commentmap);
		comment_boby.setAdapter(commentListAdapter);
		
	
		DetailAllPhotoAdapter=new FindDetailAllPhotoAdapter(this, AllPhotosUrls,mytypeface);
		AllPhotosGrid.setAdapter(DetailAllPhotoAdapter);
		MYTypeface.myTypeface(this, head_back,love_num_top,love_click,to_comment_text,share_click,head_more,detail_big_video_ic,detail_big_video_ic_bg);
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	private void initView() {
		head_text .setText("求购详情");
		// Makes the single media view square at full screen width; for example, a screen 1080px
		// wide gives a 1080x1080 image. The same params object is set on both the container and
		// the image.
		ViewGroup.LayoutParams params=detail_big_img.getLayoutParams();
		params.width=ToolUtil.getScreenWidth(this);
		params.height=params.width;
		detail_big_img.setLayoutParams(params);
		big_img_view.setLayoutParams(params);
		head_more.setOnClickListener(this);
		head_back.setOnClickListener(this);
		to_comment_text.setOnClickListener(this);
		phone_more.setOnClickListener(this);
		love_click.setOnClickListener(this);
		share_click.setOnClickListener(this);
		tvMoreComments.setOnClickListener(this);
		big_img_view.setOnClickListener(this);
		want_to_buy_detail_head_img.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps, and reloads login values because the user may have logged in
		// elsewhere since the last request.
		if(!CommonUtils.isFastDoubleClick()){
			getUserInfo();
			switch (v.getId()) {
			case R.id.head_back:
				onBackPressed();		
				break;
			case R.id.phone_more:
				// "0" is the to_content_type used for this kind of post in every lover and comment
				// request in this activity.
				Intent intent=new Intent(this,MoreLoverActivity.class); 
				intent.putExtra("to_content_type","0");
				intent.putExtra("to_content_id",transaction_id);
				startActivity(intent);
				break;
			case R.id.tv_more_comments:
				Intent intent1=new Intent(this,AllCommentsActivity.class); 
				intent1.putExtra("transaction_id",transaction_id);
				intent1.putExtra("to_content_type","0");
				startActivity(intent1);
				break;
			case R.id.love_click  :
				LoveAnimationTools.scale(love_click);
				LovesAddorCancel(transaction_id);
				break;
			case R.id.details_operation:
				titlePopup.show(v);
				break;
			case R.id.big_img_view:
				// With no video, the picture viewer gets the whole image array; otherwise the
				// player gets the video URL.
				if(StringUtils.isEmpty(Videouri)){
					Intent intent3=new Intent(this,ShowBigPictrue.class);
					Bundle bundle_path3 = new Bundle();
					bundle_path3.putSerializable("Img", Imguirstr);
					intent3.putExtras(bundle_path3);
					startActivity(intent3);
				}else{
					Intent intent2=new Intent(this,PlayActivity.class);
					intent2.putExtra("VideoUrl", Videouri);
					startActivity(intent2);
					
				}
				
				break;
			case R.id.to_comment_text:
				// There are three outcomes here. A user who is not logged in goes to registration
				// for CODE_COMMENT, and onActivityResult then opens the comment screen. A
				// logged-in user whose has_user_info is "1" opens the comment screen for
				// CODE_DETAIL_COMMENT, so the list reloads afterwards. Anyone else is sent to
				// complete their profile.
				if(StringUtils.isEmpty(userId)){
					JumpActivity.goToRegisterActivityNewForResult(this, CODE_COMMENT);
				}else if("1".equals(""+Mysharedpreference.getstring(this, "login_info", "has_user_info"))){
					Intent commentIntent=new Intent(this,CommentActivity.class);
					commentIntent.putExtra("action_type", "0");
					commentIntent.putExtra("to_content_type", "0");
					commentIntent.putExtra("to_content_id", transaction_id);
					startActivityForResult(commentIntent,CODE_DETAIL_COMMENT);
				}else{
					Intent intent11=new Intent(this,CompleteMessageActivity.class);
					startActivity(intent11);
				}
				
				break;
			case R.id.share_click:
				share();
				break;
			case R.id.want_to_buy_detail_head_img:
				InterfaceUtils.toMyAccount(this, send_user_id);
				break;
			default:
				break;
			}
		}
	}
	private void DetailRequest(String id){
		getUserInfo();
		// The timestamp is in seconds. For example, userId "12", time "100" and openKey "k" give
		// the sign MD5("12100k"), and the request builders below sign the same way.
		String time=""+System.currentTimeMillis()/1000;
		Map<String, String> params=new HashMap<String, String>();
		params.put("transaction_id", id);
		params.put("uid", userId);//用户id
		params.put("timestamp", time);//时间戳
		params.put("sign", MD5.encode(userId+time+openKey));
		VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this)
		{

			@Override
			public void reqSuccess(String response) {
				// When pasrseMessage rejects the response, or the request fails, the popup is
				// still filled, using the non-owner item set.
				Map<String, Object>map=JsonUtil.getMapForJson(response);
				if(JsonUtil.pasrseMessage(map, WantBuyDetailActivity.this)){
					EditMapUser=map;
					EditorString=response;
					//上边的更多信息
					if(map.get("send_user_id").toString().equals(userId)){//如果是自己发布的
						BusinessDetailUtil.initData(true, WantBuyDetailActivity.this,titlePopup);
					}else{
						BusinessDetailUtil.initData(false, WantBuyDetailActivity.this,titlePopup);
					}
					// An is_lover of "0" means not loved yet: grey outline icon and flag false.
					// Any other value is treated as loved.
					if("0".equals(map.get("is_lover").toString())){//没有关注
						love_click.setText(R.string.love_ic);
						love_click.setTextColor(COLOR2);
						flag=false;
					}else{
						love_click.setText(R.string.love_click);
						love_click.setTextColor(COLOR3);
						flag=true;
					}
					//分享用到的
					title=""+map.get("commodity_name");
					shareTitle=""+map.get("sharetitle");
					shareContent=""+map.get("description");
					send_user_id=""+map.get("send_user_id");
					shareImage=""+map.get("cover_url");
					share_url=""+map.get("share_url");
					
					showStatusViewFromPerson(""+map.get("product_status"));
					
					
					
					want_to_buy_detail_name.setText(""+map.get("send_user_name"));
					// The result reads as formatted send time + "发布于" + city.
					want_to_buy_detail_address.setText(StringUtils.getTimeDateString(""+map.get("send_time"))+"发布于"+map.get("city"));
					want_to_buy_title_text.setText(""+map.get("commodity_name"));
					want_to_buy_details_text.setText(""+map.get("description"));
					// This must run after the description text is set, because it rewrites the
					// link spans of whatever text the view currently holds.
					cliclURL();
					mApplication.imageLoader.displayImage(""+map.get("send_header_icon_url"), want_to_buy_detail_head_img, optionsImage);//头像
					List<Map<String,Object>> labelsmap=JsonUtil.getlistForJson(""+map.get("labels"));
					mFlowLayouinitData(labelsmap);
					
					String url=""+map.get("video_url");
					Videouri=url;
					// If "urls" fails to parse, array stays null and Imguirstr keeps its previous
					// value.
					JSONArray array = null;
					try {
						array = new JSONArray(""+map.get("urls"));
						int Length=array.length();
						Imguirstr=new String[Length];
						for (int i = 0; i < Length; i++) {
							if(Length>0)
							{
								Imguirstr[i]=array.get(i).toString();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With a video, video_logo is passed along with the image array to build the
					// media list; without one, an empty string is passed.
					ArrayList<String> imageurs=null;
					if(StringUtils.isEmpty(Videouri)){
						imageurs= JsonUtil.getlist(array,"");
					}else{
						imageurs= JsonUtil.getlist(array, ""+map.get("video_logo"));
					}
					AllPhotosUrls.addAll(imageurs);
					
					// For example, three entries show the grid. One entry shows the square image,
					// with the play icons only if a video URL exists. No entries hide the media
					// area.
					if(imageurs.size()>=GRIDLINENUM){
						AllPhotosGrid.setVisibility(View.VISIBLE);
						big_img_view.setVisibility(View.GONE);
						
						if(!StringUtils.isEmpty(url)){
							// Tells the adapter whether the post has a video, matching the leading
							// video entry the grid click handler expects.
							DetailAllPhotoAdapter.getVoide(true);//标记为视频
						}else{
							DetailAllPhotoAdapter.getVoide(false);
						}
						DetailAllPhotoAdapter.notifyDataSetChanged();
					}else{
						AllPhotosGrid.setVisibility(View.GONE);
						if(imageurs!= null && imageurs.size() >0){
							big_img_view.setVisibility(View.VISIBLE);
							detail_big_video_ic.setVisibility(StringUtils.isEmpty(url)?View.GONE:View.VISIBLE);
							detail_big_video_ic_bg.setVisibility(StringUtils.isEmpty(url)?View.GONE:View.VISIBLE);
							System.out.println("--"+imageurs.get(0));
							mApplication.imageLoader.displayImage(imageurs.get(0), detail_big_img, optionsImage);
						}else{
							big_img_view.setVisibility(View.GONE);
						}
					}

				}else{
					BusinessDetailUtil.initData(false, WantBuyDetailActivity.this,titlePopup);
				}
			}
			@Override
			public void reqError(String error) {
				BusinessDetailUtil.initData(false, WantBuyDetailActivity.this,titlePopup);
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New+"product/old/detail", params, volleyRequest, "product/old/detail");
	}
	/**
	 * 根据状态显示效果
	 * @param is_pass_check
	 */
	private void showStatusViewFromPerson(String is_pass_check){
		// Status "1" shows the more button and slides the bottom menu in. Any other status hides
		// both, so an unpublished post offers no actions. The argument is never null here, because
		// the caller builds it with ""+.
		if(is_pass_check.equals("1")){
			head_more.setVisibility(View.VISIBLE);
			detail_down_menu.startAnimation(AnimationUtil.moveToViewLocation());
			detail_down_menu.setVisibility(View.VISIBLE);
		}else {
			head_more.setVisibility(View.GONE);
			detail_down_menu.startAnimation(AnimationUtil.moveToViewBottom());
			detail_down_menu.setVisibility(View.GONE);
		}
	}
	/**
	 * 添加标签
	 */
	private void mFlowLayouinitData(List<Map<String,Object>> mapsize){
		// Each label is inflated with the FlowLayout as parent but attachToRoot false, so it gets
		// that layout's params, and is then added explicitly. Labels are appended to any tags
		// already present.
		List<TextView> teList=new ArrayList<TextView>();
		LayoutInflater mInflater=LayoutInflater.from(this);
		TextView tv;
		for (int i = 0; i < mapsize.size(); i++) {
			tv=(TextView)mInflater.inflate(R.layout.business_tab_item_text, want_to_buy_tab_list_view,false);
			tv.setText(""+mapsize.get(i).get("name"));
			want_to_buy_tab_list_view.addView(tv);
			teList.add(tv);
		}
	}
	//收藏请求网络
	private void LovesAddorCancel(String id) {
		// The server toggles the love state. On success the icon and flag are flipped locally, the
		// avatars are cleared and the lovers list is reloaded, so the count and faces match the
		// server.
		getUserInfo();
		Map<String, String> params=new HashMap<String, String>();
		String time=""+System.currentTimeMillis()/1000;
		params.put("to_content_type", "0");
		params.put("to_content_id", id);
		params.put("uid", userId);//用户id
		params.put("timestamp", time);//时间戳
		params.put("sign", MD5.encode(userId+time+openKey));
		VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this)
		{

			@Override
			public void reqSuccess(String response) {
				Map<String, Object>Lovemap=JsonUtil.getMapForJson(response);
				// Set on every response, before the result is checked.
				IsLove="click";
				if(JsonUtil.pasrseMessage(Lovemap, WantBuyDetailActivity.this)){
					if(flag){
						//点击了爱心
						love_click.setText(R.string.love_ic);
						love_click.setTextColor(COLOR2);
						flag=false;
						
					}else{
						//没有点击
						love_click.setText(R.string.love_click);
						love_click.setTextColor(COLOR3);
						flag=true;
						
					}
					// The section is shown before the reload, and LoveRequest hides it again if
					// the list comes back empty, for example after the only lover un-loves.
					loves_view.setVisibility(View.VISIBLE);
					Love_people_photo_view.removeAllViews();
					
					LoveRequest(transaction_id);
					
					
				}
			}

			@Override
			public void reqError(String error) {

			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"lover/addorcancel", params, volleyRequest, "teamaddorcancel");
	}
	private void LoveRequest(String id) {
		getUserInfo();
		Map<String, String> params=new HashMap<String, String>();
		String time=""+System.currentTimeMillis()/1000;
		params.put("to_content_type", "0");
		params.put("to_content_id", id);
		params.put("uid", userId);//用户id
		params.put("timestamp", time);//时间戳
		params.put("sign", MD5.encode(userId+time+openKey));
		VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this)
		{

			@Override
			public void reqSuccess(String response) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object>Lovemap=JsonUtil.getMapForJson(response);
				if(JsonUtil.pasrseMessage(Lovemap, WantBuyDetailActivity.this)){
					// The total is shown as sent, even when fewer avatars are drawn than the
					// total.
					List<Map<String,Object>>ListLove=JsonUtil.getlistForJson(""+Lovemap.get("lovers"));
					love_people_num.setText(""+Lovemap.get("total"));
					LoveNum=""+Lovemap.get("total");
					if(ListLove!=null&&ListLove.size()>0){
						LovePeople(ListLove);
					}else{
						loves_view.setVisibility(View.GONE);
					}
				}
				
			}

			@Override
			public void reqError(String error) {

			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"lover/lovers", params, volleyRequest, "lover/lovers");
	}
	//收藏头像
	private void  LovePeople(List<Map<String,Object>>Listmap) {
		List<RoundImageView> teList=new ArrayList<RoundImageView>();
		LayoutInflater mInflater=LayoutInflater.from(this);
		RoundImageView img;
		// Caps the avatars at the value from DisplayNum.getDisplaynum. For example, a cap of 8
		// with 12 lovers draws 8 and reveals the "more" arrow that opens the full list.
		int Num=DisplayNum.getDisplaynum(this, 60);
		int mapsize=Listmap.size();
		if(mapsize<=0){
			loves_view.setVisibility(View.GONE);
		}else{
			if(Num<mapsize){
				mapsize=Num;
				phone_more.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < mapsize; i++) {
				img=(RoundImageView)mInflater.inflate(R.layout.love_people_photo_img, Love_people_photo_view,false);
				mApplication.imageLoader.displayImage(""+Listmap.get(i).get("header_icon_url"), img,optionsImage);
				Love_people_photo_view.addView(img);
				teList.add(img);
				// The id is captured per avatar, so each click opens that lover's account.
				final String id=Listmap.get(i).get("user_id").toString();
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						InterfaceUtils.toMyAccount(WantBuyDetailActivity.this, id);
					}
				});
			}
		}
	}
	private void  CommentRequest(String id) {
		getUserInfo();
		Map<String, String> params=new HashMap<String, String>();
		String time=""+System.currentTimeMillis()/1000;
		params.put("to_content_type", "0");
		params.put("to_content_id", id);
		params.put("uid", userId);//用户id
		params.put("timestamp", time);//时间戳
		params.put("sign", MD5.encode(userId+time+openKey));
		VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this)
		{

			@Override
			public void reqSuccess(String response) {
				Map<String, Object>Lovemap=JsonUtil.getMapForJson(response);
				
				if(JsonUtil.pasrseMessage(Lovemap, WantBuyDetailActivity.this)){
					// The adapter is cleared before the new page is added, so a reload after
					// commenting replaces the rows instead of duplicating them.
					List<Map<String,Object>>Listcomments=JsonUtil.getlistForJson(""+Lovemap.get("comments"));
					commentListAdapter.clearList();//清空数据
					// total must be an integer string; "null" or other text makes parseInt throw.
					int comments=Integer.parseInt(""+Lovemap.get("total"));
					business_comment_text.setText("全部评论\t"+comments);
					// More than 20 comments enables the link to the full list. For example, a
					// total of 25 shows "点击查看更多评论", while a total of 20 shows "没有更多评论" and is not
					// clickable.
					if(comments>20){
						tvMoreComments.setClickable(true);
						tvMoreComments.setText("点击查看更多评论");
					}else{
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
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"comment/comments", params, volleyRequest, "comment/comments");
	
	}
	
	private void titlePopupClick() {
		// 标题栏弹窗的点击
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			
			@Override
			public void onItemClick(ActionItem item, int position) {
				// The item set depends on ownership, so positions 0 and 1 check the title. At 0,
				// "编辑" means edit and anything else means share; at 1, "置顶" means pin and anything
				// else means report. Positions 2 to 4 are always delete with confirmation, share
				// and report.
				switch (position) {
				case 0:
					if(item.mTitle.toString().equals("编辑")){
						// Editing needs the detail map loaded; otherwise a toast asks the user to
						// go back and retry.
						if(null!=EditMapUser&&EditMapUser.size()>=1){
							if(InterfaceUtils.isLoginAndCompelete(WantBuyDetailActivity.this)){
								Intent intent=new Intent(WantBuyDetailActivity.this,WantToBuyPublishActivity.class);
								intent.putExtra("EditorString", EditorString);
								startActivity(intent);
							}
						}else{
							MyToast.showToast(WantBuyDetailActivity.this, "对不起数据没有准备就绪，不能编辑，请返回试一试");
						}
					}else{
						//分享 	
						share();
					}
					break;
				case 1:
					if(item.mTitle.toString().equals("置顶")){
						if(InterfaceUtils.isLoginAndCompelete(WantBuyDetailActivity.this)){
							ToTopRequest(0,"product/push");
						}
					}else{
						if(InterfaceUtils.isLoginAndCompelete(WantBuyDetailActivity.this)){
							Intent intent3 = new Intent(WantBuyDetailActivity.this, ReportedErrorActivity.class);
							intent3.putExtra("transaction_id",transaction_id);
							intent3.putExtra("report_type","4");
							startActivity(intent3);
						}
					}
					
					break;
				case 2:
					new CustomDialog.Builder(WantBuyDetailActivity.this).setTitle("删除提示").setMessage("是否需要删除？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Delete goes through the same request helper, with mode 1.
							ToTopRequest(1,"product/delete");
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
					break;
				case 3:
					share();
					break;
				case 4:
					if(InterfaceUtils.isLoginAndCompelete(WantBuyDetailActivity.this)){
						Intent intent3 = new Intent(WantBuyDetailActivity.this, ReportedErrorActivity.class);
						intent3.putExtra("transaction_id",transaction_id);
						intent3.putExtra("report_type","4");
						startActivity(intent3);
					}
					break;
				default:
					break;
				}
			}
			
			
		});
	}
	/**
	 * 分享
	 */
	private void share(){
		// Built from the fields set in the detail callback; before that response arrives, those
		// fields are still null.
		ShareInfo shareInfo=new ShareInfo(title,shareTitle,shareContent,"",shareImage,share_url,1);
		SharePopupWindow shareWindow=new SharePopupWindow(WantBuyDetailActivity.this, shareInfo);
		shareWindow.showAtLocation((View) findViewById(R.id.want_to_buy),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * The mode i picks the outcome: 0 is pin and 1 is delete. TYPE is both the URL path and the
	 * request tag. On any accepted response, BusinessFragemnt.ischange is set before the
	 * mode-specific handling.
	 */
	private void ToTopRequest(final int i,String TYPE){
		getUserInfo();
		Map<String, String> params=new HashMap<String, String>();
		String time=""+System.currentTimeMillis()/1000;
		params.put("uid", userId);//用户id
		params.put("timestamp", time);//时间戳
		params.put("product_id", transaction_id);//求购id
		params.put("sign", MD5.encode(userId+time+openKey));
		VolleyHandler<String> volleyRequest_top=new VolleyHandler<String>(this)
		{

			@Override
			public void reqSuccess(String response) {
				Map<String, Object>Requsest=JsonUtil.getMapForJson(response);
				if(JsonUtil.pasrseMessage(Requsest, WantBuyDetailActivity.this)){
					BusinessFragemnt.ischange=true;
					switch (i) {
					case 0:
						// For a pin, code "0" shows "已置顶" and leaves the screen; any other code
						// shows the server's message instead.
						if("0".equals(Requsest.get("code").toString())){
							MyToast.showToast(WantBuyDetailActivity.this, "已置顶");
							 WantBuyDetailActivity.this.onBackPressed();
						}else{
							MyToast.showToast(WantBuyDetailActivity.this, Requsest.get("message").toString());
						}
						break;
					case 1:
						MyToast.showToast(WantBuyDetailActivity.this, "删除成功！");	
						 WantBuyDetailActivity.this.finish();
						break;
					default:
						break;
					}
				}
			}
			
			@Override
			public void reqError(String error) {
				
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+TYPE, params, volleyRequest_top, TYPE);
	}
	/**
	 * 用于分享及评论回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results are forwarded to the share SDK first, whatever the request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			getUserInfo();
			switch (requestCode) {
			// After registration returns OK, login and profile completeness are re-checked, and
			// only a complete user is taken straight to the comment screen.
			case CODE_COMMENT:
				if(!StringUtils.isEmpty(userId)&&"1".equals(""+Mysharedpreference.getstring(this, "login_info", "has_user_info"))){
					Intent intent=new Intent(WantBuyDetailActivity.this,CommentActivity.class);
					intent.putExtra("action_type", "0");
					intent.putExtra("to_content_type", "0");
					intent.putExtra("to_content_id", transaction_id);
					startActivityForResult(intent,CODE_DETAIL_COMMENT);
				}
				break;
			// A posted comment or reply reloads the list, which also refreshes the total and the
			// more-comments link.
			case CODE_DETAIL_COMMENT:
				CommentRequest(transaction_id);
			    break;
			default:
				break;
			}
			
			
		}
		
	}
	/**
	 * Request codes for the register-then-comment flow and for the comment screen itself.
	 */
	private static final int CODE_COMMENT = 1017;
	private static final int CODE_DETAIL_COMMENT = 1016;
	/**
	 * 评论的操作 
	 */
	private void commentListener(){
		comment_boby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override		
			public void onItemClick(AdapterView<?> listView, View itemView, final int itemPosition,final long itemId) {
				if(!CommonUtils.isFastDoubleClick()){
					boolean isSelf = false;
					// Marks the comment as the current user's own when its sender id equals the
					// cached userId.
					if(userId.equals(commentmap.get(itemPosition).get("send_user_id").toString())){
						isSelf = true;
					}
					final boolean  selfComment = isSelf;
					//点击每个item，获取该item对应的position
					Myposition=itemPosition;
					//当前点击条目
					comment_id=""+commentmap.get(itemPosition).get("comment_id");
					send_user_name=""+commentmap.get(itemPosition).get("send_user_name");
					content=""+commentmap.get(itemPosition).get("content");
					List<String> list = new ArrayList<String>();
					// The first menu entry is "删除" for one's own comment and "评论" (reply)
					// otherwise; the second is always "复制". Position 0 therefore means delete or
					// reply, and position 1 means copy.
					if(isSelf&&!StringUtils.isEmpty(userId)){
						list.add("删除");
					}else{
						list.add("评论");
					}
					list.add("复制");
					selectPopupWindow = new SelectPopupWindow(WantBuyDetailActivity.this,list, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							switch (position) {
							case 0:
								if(InterfaceUtils.isLoginAndCompelete(WantBuyDetailActivity.this)){
									// The same self check picks between deleting and replying. A
									// reply uses action_type "1" with the comment's id and author
									// name.
									if(selfComment&&!StringUtils.isEmpty(userId)){
										commentDelRequest(comment_id,Myposition);
									}else{
										Intent intent=new Intent(WantBuyDetailActivity.this,CommentActivity.class);
										intent.putExtra("action_type", "1");
										intent.putExtra("to_content_type", "0");
										intent.putExtra("comment_id", comment_id);//评论id
										intent.putExtra("send_user_name", send_user_name);//发送用户姓名
										WantBuyDetailActivity.this.startActivityForResult(intent,CODE_DETAIL_COMMENT);
									}
								}
								// The popup closes whether or not the login check passed.
								selectPopupWindow.dismiss();
								break;
							case 1:
								//复制
								KeyBoardUtils.copyToBorad(WantBuyDetailActivity.this, content);
								Toast.makeText(WantBuyDetailActivity.this, "评论内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
								selectPopupWindow.dismiss();
								break;
							}
						}
					});
					selectPopupWindow.showAtLocation((View) WantBuyDetailActivity.this.findViewById(R.id.want_to_buy), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
	}
	/**
	 * Deletes by comment id. On success it removes the row at the tapped position locally instead
	 * of reloading, so the total in the header is not updated.
	 */
	private void commentDelRequest(String id, final int  position) {
			getUserInfo();
			Map<String, String> params=new HashMap<String, String>();
			String time=""+System.currentTimeMillis()/1000;
			params.put("comment_id", id);
			params.put("to_content_type", "0");
			params.put("uid", userId);//用户id
			params.put("timestamp", time);//时间戳
			params.put("sign", MD5.encode(userId+time+openKey));
			VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this)
			{
				@Override
				public void reqSuccess(String response) {
					Map<String, Object>dellist=JsonUtil.getMapForJson(response);
					if(JsonUtil.pasrseMessage(dellist, WantBuyDetailActivity.this)){
						//删除本地数据
						commentmap.remove(position);
						commentListAdapter.notifyDataSetChanged();
					    Toast.makeText(WantBuyDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void reqError(String error) {
					Toast.makeText(WantBuyDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				}
				
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+"comment/delete", params, volleyRequest, "comment/delete");
		}
	/**
	 * 设置url可以点击
	 */
	private void cliclURL(){
		// Replaces each URLSpan in the description with a MyURLSpan over the same range, so a
		// tapped link opens in BannerActivity. setLinksClickable(false) together with
		// LinkMovementMethod lets the taps reach the ClickableSpan. Nothing changes when the text
		// is not a Spannable.
		want_to_buy_details_text.setLinksClickable(false);  
		want_to_buy_details_text.setMovementMethod(LinkMovementMethod.getInstance());  
        CharSequence text =want_to_buy_details_text.getText();  
        if (text instanceof Spannable)  
        {  
        	int end = text.length();  
            Spannable sp = (Spannable) want_to_buy_details_text.getText();  
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
            SpannableStringBuilder style = new SpannableStringBuilder(text);  
            // Removes the spans copied from the source, so only the rebuilt link spans remain.
            style.clearSpans();  
            for (URLSpan url : urls)  
            {  
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());  
                style.setSpan(myURLSpan, sp.getSpanStart(url),  
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
            }  
            want_to_buy_details_text.setText(style);  
        }  
	}
	
	//跳转相册浏览
	private void GridViewOnClick(){
		AllPhotosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// When the media list is longer than the image array, position 0 is the video and
				// image positions shift down by one. For example, a video plus 3 images gives 4
				// entries, and tapping position 2 opens the viewer at image 1.
				if(Imguirstr!=null&&Imguirstr.length>0){
					if(AllPhotosUrls.size()>Imguirstr.length){
						if(position==0){
							Intent intent=new Intent(WantBuyDetailActivity.this,PlayActivity.class);
							intent.putExtra("VideoUrl", Videouri);
							startActivity(intent);
						}else{
							Intent intent=new Intent(WantBuyDetailActivity.this,ShowBigPictrue.class);
							Bundle bundle_path = new Bundle();
							bundle_path.putSerializable("Img", Imguirstr);
							bundle_path.putSerializable("position", position-1);
							intent.putExtras(bundle_path);
							startActivity(intent);
						}
						
					}else{
						Intent intent=new Intent(WantBuyDetailActivity.this,ShowBigPictrue.class);
						Bundle bundle_path = new Bundle();
						bundle_path.putSerializable("Img", Imguirstr);
						bundle_path.putSerializable("position", position);
						intent.putExtras(bundle_path);
						startActivity(intent);
					}
					
				}
			}
		});
	}
	/**
	 * 链接点击后跳转到网页
	 * 
	 */
	private class MyURLSpan extends ClickableSpan {  
  
        private String mUrl;  
  
        MyURLSpan(String url) {  
            mUrl = url;  
        }  
  
        @Override  
        public void onClick(View widget) {  
           Log.d("onClick", "onClick: "+title+"==="+mUrl);
           Intent intent=new Intent(WantBuyDetailActivity.this,BannerActivity.class);
           intent.putExtra("link_url",mUrl);
           intent.putExtra("title",title);
           startActivity(intent);
        }  
    }  
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
