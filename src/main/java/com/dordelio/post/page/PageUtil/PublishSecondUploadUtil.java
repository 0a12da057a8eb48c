/*
 * Prepares a publishing screen for uploads: it fetches Qiniu upload tokens for video and images,
 * configures the shared image picker, clears the cached selection and shows a notice dialog. Both
 * token requests sign uid plus a seconds timestamp with the open key and post through
 * VolleyHttpRequest. On an accepted reply each builds an Authorizer and reads the bucket name from
 * the token's put policy. The two replies share uptoken and bucketName, so whichever arrives last
 * sets them. getAuth and getImgAuth return null until their own request has succeeded, and the
 * context must be an Activity because the reply handlers cast it to one.
 */
package com.dordelio.post.page.PageUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.ChonePhoto.GlideImageLoader;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.qiniu.auth.Authorizer;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PublishSecondUploadUtil {
	public static final int PICK_PICTURE_RESUMABLE = 0; // 选择图片
	public Authorizer auth;
	public String bucketName;
	private String uptoken = "";
	public Authorizer imgAuth;
	private Context mContext;

	/*** 构造 *** @param mContext */

	public PublishSecondUploadUtil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Requests the video upload token and returns at once; the result arrives later in reqSuccess
	 * or reqError. The sign is the MD5 of UserID, the seconds timestamp and Open_key joined as
	 * text, e.g. uid "42", time "100" and key "k" hash "42100k".
	 */
	public void GetToken(String UserID, String Open_key) {
		String cTime = "" + System.currentTimeMillis() / 1000;
		Map<String, String> FullId = new HashMap<>();
		FullId.put("uid", UserID);
		FullId.put("timestamp", cTime);
		FullId.put("sign", MD5.encode(UserID + cTime + Open_key));
		VolleyHandler<String> Uptoken = new VolleyHandler<String>(mContext) {
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> UpMap = JsonUtil.getMapForJson(result);
				// pasrseMessage decides whether the reply counts as accepted; otherwise nothing is
				// stored and auth stays as it was.
				if (JsonUtil.pasrseMessage(UpMap, (Activity) mContext)) {
					uptoken = UpMap.get("upload_token") + "";
					System.out.println("--uptoken" + uptoken);
					auth = new Authorizer();
					auth.setUploadToken(uptoken);
					String scope = "";
					// 获取bucketName
					try {
						// A Qiniu upload token has the form accessKey:signature:encodedPolicy, so
						// index 2 is the URL-safe Base64 policy JSON; a token with fewer parts
						// throws and lands in the catch, which sets a fixed bucket name.
						String encodedPutPolicy = uptoken.split(":")[2];
						String putPolicy = new String(Base64.decode(
								encodedPutPolicy, Base64.URL_SAFE | Base64.NO_WRAP), "utf-8");
						JSONObject json = new JSONObject(putPolicy);
						scope = json.optString("scope");
						// scope is "bucket" or "bucket:key", so the part before the first colon is
						// the bucket, e.g. "media:a.mp4" gives "media".
						bucketName = scope.split(":")[0];
						Log.d("Scope", bucketName);
					} catch (Exception e) {
						bucketName = "<bucketName>";
						e.printStackTrace();
					}
				}
			}

			@Override
			public void reqError(String error) {
				MyToast.showToast(mContext, "视频上传准备失败！");
			}

		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "upload/video/token",
				FullId, Uptoken, "upload/video/token");
	}

	// 获取Token 七牛
	public void GetQNImgToken(String UserID, String open_key) {
		// Same flow as GetToken for image uploads: the Authorizer goes to imgAuth, but uptoken and
		// bucketName are the same fields the video reply writes.
		String cTime = "" + System.currentTimeMillis() / 1000;
		Map<String, String> MaIap = new HashMap<>();
		MaIap.put("uid", UserID);
		MaIap.put("timestamp", cTime);
		MaIap.put("sign", MD5.encode(UserID + cTime + open_key));
		VolleyHandler<String> mToken = new VolleyHandler<String>(mContext) {
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> ImgUptoken = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(ImgUptoken, (Activity) mContext)) {
					uptoken = ImgUptoken.get("upload_token").toString();
					imgAuth = new Authorizer();
					imgAuth.setUploadToken(uptoken);
					// 获取bucketName

					try {
						String encodedPutPolicy = uptoken.split(":")[2];
						String putPolicy = new String(Base64.decode(
								encodedPutPolicy, Base64.URL_SAFE | Base64.NO_WRAP), "utf-8");
						JSONObject json = new JSONObject(putPolicy);
						String scope = json.optString("scope");
						bucketName = scope.split(":")[0];
						Log.d("Scope", bucketName);
					} catch (Exception e) {
						bucketName = "<bucketName>";
						e.printStackTrace();
					}
				}
			}

			@Override
			public void reqError(String error) {
				MyToast.showToast(mContext, "图片上传准备失败！");
			}

		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "upload/img/token", MaIap,
				mToken, "upload/img/token");

	}

	// 弹出对话框
	public void ShowCustomDialog() {
		// The positive button saves "prompt" as "1" through Mysharedpreference before closing; the
		// negative one only closes. This method never reads that value, so callers decide whether
		// to show the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setTitle("发布必读")
				.setMessage(mContext.getString(R.string.prompt))
				.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Mysharedpreference.mysharedpreference(mContext, "prompt", "1",
								"flage");
					}
				}).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Configures the process-wide ImagePicker singleton, so these settings apply to every later
	 * picker use in the app.
	 */
	public void initImagePicker() {
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader()); // 设置图片加载器
		imagePicker.setShowCamera(true); // 显示拍照按钮
		imagePicker.setCrop(false); // 允许裁剪（单选才有效）
		imagePicker.setSaveRectangle(true); // 是否按矩形区域保存
		imagePicker.setSelectLimit(8); // 选中数量限制
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		imagePicker.setFocusWidth(800);
		imagePicker.setFocusHeight(800);
		imagePicker.setOutPutX(1000);
		imagePicker.setOutPutY(1000);
	}

	// 清空Bimp缓存
	public void ClearImageChose() {
		// Empties the static Bimp selection and resets its counter, then broadcasts
		// "data.broadcast.action" so receivers for that action can refresh.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		Intent intent = new Intent("data.broadcast.action");
		mContext.sendBroadcast(intent);
	}

	public Authorizer getImgAuth() {
		return imgAuth;
	}

	public Authorizer getAuth() {
		return auth;
	}

	/*** 生成视频名称 *** * @param length * @return */
	public String getVideoKey(int length, String UserId, String VideoName) {
		// Builds length random characters, each a digit or a letter with even odds, then appends
		// UserId and VideoName; e.g. length 3 could give "a7Q" + "42" + "clip.mp4" =
		// "a7Q42clip.mp4". A length of 0 or less yields only UserId + VideoName.
		String val = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num"; // 输出字母还是数字
			// 字符串
			if ("char".equalsIgnoreCase(charOrNum)) { // 字符串
				// 65 and 97 are the ASCII codes of 'A' and 'a'; adding 0–25 picks one letter of
				// that case.
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97; // 取得大写字母还是小写字母
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
				val += String.valueOf(random.nextInt(10));
			}
		}
		val += UserId + VideoName;
		return val;
	}

}
