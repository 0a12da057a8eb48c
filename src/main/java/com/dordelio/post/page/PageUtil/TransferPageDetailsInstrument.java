/*
 * Backs a product detail screen in two roles chosen by constructor. Given a product id, it sends
 * delete, push-to-top and favourite-toggle requests for the logged-in user; each shows the app
 * loading view, posts a signed form to accessURL_New and dismisses the view on reply. Given a data
 * map, it fills the instrument card's image, title and price. Each constructor leaves the other
 * role's fields null, so each group of methods needs its matching constructor.
 */
package com.dordelio.post.page.PageUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.LoveAnimationTools;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class TransferPageDetailsInstrument {
	private DisplayImageOptions optionsImage;
	// 接收传过来的Map数据集
	private Map<String,Object> InstrumentMap = new HashMap<String,Object>();
	private BaseApplication mApplication;
	private Activity myActivity;
	private ImageView transfer_instrument_img;
	private TextView transfer_instrument_title;
	private TextView transfer_instrument_price;
	private String userId;
	private String openKey;
	private String product_id;
	/**
	 * Red for the favourited state; COLOR3 is the grey for the plain state.
	 */
	private int COLOR1 = Color.parseColor("#DD3333");
	private int COLOR3 = Color.parseColor("#4A4A4A");
	// 删除、置顶、收藏
	public TransferPageDetailsInstrument(Activity activity, BaseApplication mApplication,String product_id) {
		this.myActivity = activity;
		this.mApplication = mApplication;
		this.product_id = product_id;
		// Credentials come from the "login_info" preferences; appending "" turns a null result
		// into the text "null".
		this.userId = Mysharedpreference.getstring(activity, "login_info", "user_id") + "";
		this.openKey = Mysharedpreference.getstring(activity, "login_info", "open_key") + "";
	}
	/**
	 * Card constructor: it looks up the three card views, so the activity's layout must already be
	 * set.
	 */
	public TransferPageDetailsInstrument(Activity activity, Map<String,Object> InstrumentMap,DisplayImageOptions optionsImage,BaseApplication mApplication) {
		this.myActivity=activity;
		this.InstrumentMap=InstrumentMap;
		this.optionsImage=optionsImage;
		this.mApplication=mApplication;
		transfer_instrument_img = (ImageView) activity.findViewById(R.id.transfer_instrument_head_img);
		transfer_instrument_title = (TextView) activity.findViewById(R.id.transfer_instrument_title);
		transfer_instrument_price = (TextView) activity.findViewById(R.id.transfer_instrument_price);
	}
	public void SetDate(){
		mApplication.imageLoader.displayImage(InstrumentMap.get("instrument_cover_url")+"", transfer_instrument_img,optionsImage);
		transfer_instrument_title.setText(InstrumentMap.get("instrument_name")+"");
		// A missing or "0" maximum means a single price: min 100 with max 0 shows "100", and min
		// 100 with max 300 shows "100 ~ 300".
		if (StringUtils.isEmpty(InstrumentMap.get("instrument_price_max")+"") || "0".equals((InstrumentMap.get("instrument_price_max")+""))){
			transfer_instrument_price.setText(InstrumentMap.get("instrument_price_min")+"");
		}else{
			transfer_instrument_price.setText(InstrumentMap.get("instrument_price_min")+" ~ "+InstrumentMap.get("instrument_price_max"));
		}
	}
	// Delete Request
	public void DeleteRequest() {
		// Posts product_id, uid, a seconds timestamp and sign = MD5(uid + timestamp + openKey). An
		// accepted reply shows a toast and leaves the screen through onBackPressed; an error only
		// dismisses the loading view and shows no message.
		mApplication.baseViewLoadingshow(myActivity);
		//获取秒级时间戳
		String Amillisecond = System.currentTimeMillis()/1000+"";
		//拼接参数
		Map<String, String> FullId = new HashMap<String, String>();
		FullId.put("product_id", product_id);
		FullId.put("uid", userId);
		FullId.put("timestamp",Amillisecond);
		FullId.put("sign",MD5.encode(userId+Amillisecond+openKey));
		VolleyHandler<String> Delete = new VolleyHandler<String>(myActivity) {
			@Override
			public void reqSuccess(String result) {
				System.out.println("--"+result);
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> RequestMap = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(RequestMap, myActivity)) {
					mApplication.baseViewLoadingdismiss();
					MyToast.showToast(myActivity, "删除成功");
					myActivity.onBackPressed();
				}
			}
			@Override
			public void reqError(String error) {
				mApplication.baseViewLoadingdismiss();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/delete",
				FullId, Delete, "product/delete");
	}
	// ToTop
	public void ToTopRequest() {
		// Same signed request as DeleteRequest, sent to product/push; success only shows a toast,
		// and the screen stays open.
		mApplication.baseViewLoadingshow(myActivity);
		//获取秒级时间戳
		String Amillisecond = System.currentTimeMillis()/1000+"";
		//拼接参数
		Map<String, String> FullId = new HashMap<>();
		FullId.put("product_id", product_id);
		FullId.put("uid", userId);
		FullId.put("timestamp",Amillisecond);
		FullId.put("sign",MD5.encode(userId+ Amillisecond+openKey));
		VolleyHandler<String> Delete = new VolleyHandler<String>(myActivity) {
			@Override
			public void reqSuccess(String result) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> RequestMap = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(RequestMap, myActivity)) {
					MyToast.showToast(myActivity, "置顶成功");
				}
			}
			@Override
			public void reqError(String error) {
				mApplication.baseViewLoadingdismiss();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/push",
				FullId, Delete, "product/push");
	}
	//Collection
	public void ToCollection(final TextView CollectionTextView) {
		// The server toggles the favourite, and the reply's is_favorite sets the display, not the
		// view's earlier state: "1" gives the filled icon in COLOR1, anything else gives the
		// outline icon in COLOR3, both with the scale animation.
		mApplication.baseViewLoadingshow(myActivity);
		//获取秒级时间戳
		String Amillisecond = System.currentTimeMillis()/1000+"";
		//拼接参数
		Map<String, String> FullId = new HashMap<>();
		FullId.put("product_id", product_id);
		FullId.put("uid", userId);
		FullId.put("timestamp",Amillisecond);
		FullId.put("sign",MD5.encode(userId+ Amillisecond+openKey));
		VolleyHandler<String> Collection = new VolleyHandler<String>(myActivity) {
			@Override
			public void reqSuccess(String result) {
				mApplication.baseViewLoadingdismiss();
				Map<String,Object> RequestMap = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(RequestMap, myActivity)) {
				if(RequestMap.get("is_favorite").equals("1")){ 
					MyToast.showToast(myActivity, "收藏成功");
					LoveAnimationTools.scale(CollectionTextView);
					CollectionTextView.setText(R.string.transfer_already_collect_ic);
					CollectionTextView.setTextColor(COLOR1);
				}else{
					LoveAnimationTools.scale(CollectionTextView);
					CollectionTextView.setText(R.string.transfer_collect_ic);
					CollectionTextView.setTextColor(COLOR3);
					MyToast.showToast(myActivity, "取消收藏成功");
				}
				}
			}
			@Override
			public void reqError(String error) {
				mApplication.baseViewLoadingdismiss();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New+"product/favorite/toggle", FullId, Collection,"product/favorite/toggle");
	}
	/**
	 * Asks for confirmation before the action named by Type. The positive button, labelled as
	 * cancel, does nothing; the confirm action sits on the negative button and runs DeleteRequest
	 * or ToTopRequest, and any other Type does nothing.
	 */
	public void TransferDialog(final String tepyString, final String Type) {
		new CustomDialog.Builder(myActivity).setTitle("温馨提示").setMessage(tepyString).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					switch (Type) {
					case "DeleteRequest":
						DeleteRequest();
						break;
					case "ToTopRequest":
						ToTopRequest();
					default:
						break;
					}
				}
			}).create().show();
	}
}
