/*
 * Calls the server's conversation-list endpoints with signed POST requests sent through
 * VolleyHttpRequest, each handled by an anonymous VolleyHandler. Every request carries uid, the
 * current time in milliseconds, and an MD5 sign of uid + timestamp + key. GetConversationList
 * fetches the list and asks RongIM for remote private history for each listed user.
 * DeleteConversation removes the target locally through RongIM only after the server accepts the
 * delete. AddConversation sends one or more target ids. The success handlers cast the context to
 * Activity, so callers must pass one.
 */
package com.dordelio.post.utils.RongClude;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dordelio.post.BaseClient;
import com.dordelio.post.common.NetworkInterfaceName;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 融云会话列表接口管理
 * 
 */
public class RongCouldListUtil {
	/**
	 * Asks RongIM for up to 10 remote private messages with this user, passing a fixed timestamp.
	 * Both callbacks only write to the log.
	 */
	private static void  GetHistoryMessages(String UserId) {
		long tiem =Long.parseLong("1503072000000");
		Log.d("RongIMGetHistoryMgs","onstart");
		RongIM.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, UserId, tiem, 10, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				try {
					Log.d("RongIMGetHistoryMgs","onSuccess");
				}catch (Exception e) {
					System.out.println("--失败");
					Log.d("RongIMGetHistoryMgs","onError");
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.d("RongIMGetHistoryMgs","onError--Message:" + errorCode.getMessage() + "\nValue:" + errorCode.getValue());
			}
		});
	}
	/**
	 * 获取会话列表,并拉取其中各用户的历史消息
	 *
	 * @param mContext
	 */
	public static void GetConversationList(final Context mContext,final String uid,final String Open){
		// The same timestamp string goes into both the params and the sign, so it must be computed
		// once; two separate readings could differ and break the sign.
		String time = System.currentTimeMillis() + "";
		Map<String, String> params = new HashMap<String, String>();

		params.put("uid",uid);
		params.put("timestamp",time);
		// Open is only hashed into the sign and never sent as a parameter. For example, uid "5",
		// time "1000" and key "k" hash the string "51000k".
		params.put("sign", MD5.encode(uid+time + Open));
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				mContext) {
			@Override
			public void reqSuccess(String response) {
				Map<String, Object> map = JsonUtil.getMapForJson(response);
				// Nothing happens unless pasrseMessage accepts the reply; the cast requires
				// mContext to be an Activity.
				if (JsonUtil.pasrseMessage(map, (Activity) mContext)) {
					List<Map<String, Object>> mapList = JsonUtil
							.getlistForJson(map.get("to_user") + "");
					String[] ss=new String[map.size()];
					for (int i = 0 ;i<mapList.size();i++){
						  GetHistoryMessages(mapList.get(i).get("user_id")+"");
					}

				}
			}

			@Override
			public void reqError(String error) {
			}

		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + NetworkInterfaceName.ConversationList,
				params, volleyRequest,
				NetworkInterfaceName.ConversationList);
	}
	/**
	 * 服务端从会话列表中删除指定会话
	 */
	public static void DeleteConversation(final Context mContext,final UIConversation MyUIConversation) {
		// Unlike GetConversationList, uid and key are read from the login_info preferences here
		// rather than passed in.
		final String Uid = Mysharedpreference.getstring(mContext, "login_info", "user_id");
        final String OpenKey = Mysharedpreference.getstring(mContext, "login_info", "open_key");
		String time = System.currentTimeMillis() + "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Uid);
		params.put("timestamp", time);
		params.put("sign",  MD5.encode(Uid + time + OpenKey));
		// Only one target is sent, under the indexed key form that AddConversation builds for
		// arrays.
		params.put("to_user_ids[0]",MyUIConversation.getConversationTargetId());
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				mContext) {
			@Override
			public void reqSuccess(String response) {
				Map<String,Object> map = JsonUtil.getMapForJson(response);
				// Local removal happens only after the server confirms. If the local removal then
				// fails, only a toast appears, and the server-side delete still stands.
				if (JsonUtil.pasrseMessage(map, (Activity) mContext)){
					//remove
					RongIM.getInstance().removeConversation(MyUIConversation.getConversationType(),MyUIConversation.getConversationTargetId() , new RongIMClient.ResultCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean aBoolean) {

						}
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							MyToast.showToast(mContext,"从会话列表中移除失败");
						}
					});
				}
			}

			@Override
			public void reqError(String error) {

			}

		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + NetworkInterfaceName.ConversationDelete, params, volleyRequest,
				NetworkInterfaceName.ConversationDelete);
	}

	/**
	 * 服务端添加指定用户至会话列表中
	 *
	 */
	public static void AddConversation(final Context mContext,String[] to_user_ids){
		final String Uid = Mysharedpreference.getstring(mContext, "login_info", "user_id");
		final String OpenKey = Mysharedpreference.getstring(mContext, "login_info", "open_key");
		String time = System.currentTimeMillis() + "";
		// LinkedHashMap keeps insertion order, so the indexed keys follow the array. For example,
		// {"7","9"} yields to_user_ids[0]=7 and to_user_ids[1]=9. An empty array sends only the
		// signed base params.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", Uid);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(Uid + time + OpenKey));
		for(int i=0;i<to_user_ids.length;i++){
			params.put("to_user_ids["+i+"]", to_user_ids[i]);
		}
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				mContext) {
			@Override
			public void reqSuccess(String response) {
				Map<String,Object> map = JsonUtil.getMapForJson(response);
				// A success reply is only passed through pasrseMessage; no local RongIM state
				// changes here.
				if (JsonUtil.pasrseMessage(map, (Activity) mContext)){

				}
			}

			@Override
			public void reqError(String error) {

			}

		};

		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + NetworkInterfaceName.ConversationAdd, params, volleyRequest,
				NetworkInterfaceName.ConversationAdd);
	}
}
