/*
 * Routes taps on the main screen to the matching activity and connects the chat client.
 * JumpActivity picks a screen from tran_type, sends publish and order actions through login and
 * then profile completion, and remembers the id it was given. After the login screen returns, the
 * caller uses the MainLogn methods, which open the target directly. The order method reuses the
 * remembered id, so it needs an earlier JumpActivity call on the same instance. connect signs in
 * to RongIM and then loads the conversation list.
 */
package com.dordelio.post.page.PageUtil;

import android.app.Activity;
import android.content.Intent;

import com.dordelio.post.page.BusinessSelectionActivity;
import com.dordelio.post.page.CommitOrderActivity;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.FindSelectionActivity;
import com.dordelio.post.page.MyAccountActivity;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.page.TeamPublishActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.RongClude.RongCouldListUtil;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.SystemUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 主页的 跳转
 */

public class MainJumpUtil {
    /**
     * Set by each JumpActivity call and read by MainLognToJumpCommitOrderActivity; it is empty
     * until the first call.
     */
    private String transaction_id ="";
    public MainJumpUtil(){
    }

    //固定的跳转逻辑
    public void JumpActivity(String tran_type ,String id , Activity activity,String Type){
        transaction_id = id;
        // Appending "" turns a missing user_id into the text "null" before the emptiness checks in
        // the gated cases below.
        String userId = ""+ Mysharedpreference.getstring(activity,"login_info","user_id");
        // An empty tran_type, or one that matches no case, opens nothing.
        if (!StringUtils.isEmpty(tran_type)){
            switch (tran_type){
                case "findDetail":
                    Intent intent = new Intent(activity, TeamPageDetailActivity.class);
                    intent.putExtra("transaction_id", "" + id);
                    activity.startActivity(intent);
                    break;
                case "productDetail":
                    // Type must be non-null here. "1" opens the want-buy detail, and any other
                    // value opens the want-sell detail.
                    if (Type.equals("1")){
                        Intent intent2 = new Intent(activity, WantBuyDetailActivity.class);
                        intent2.putExtra("transaction_id", "" + id);
                        activity.startActivity(intent2);
                    }else {
                        Intent intent2 = new Intent(activity, WantSellDetailActivity.class);
                        intent2.putExtra("transaction_id", "" + id);
                        activity.startActivity(intent2);
                    }
                    break;
                // The four publish and order cases share one gate. With no user id, the
                // registration screen opens for a result with a per-case request code. When
                // has_user_info is not "1", the profile completion screen opens, and only
                // otherwise does the target screen open.
                case "BuyPublish":
                    if (StringUtils.isEmpty(userId)){
                        JumpActivity.goToRegisterActivityNewForResult(activity,20008);
                    }else if(!"1".equals(""+Mysharedpreference.getstring(activity,"login_info","has_user_info"))) {
                        Intent intent2 = new Intent(activity, CompleteMessageActivity.class);
                        activity.startActivity(intent2);
                    } else{
                        Intent intent2 = new Intent(activity, WantToBuyPublishActivity.class);
                        activity.startActivity(intent2);
                    }
                    break;
                case "productPublish":
                    if (StringUtils.isEmpty(userId)){
                        JumpActivity.goToRegisterActivityNewForResult(activity,20007);
                    }else if(!"1".equals(""+Mysharedpreference.getstring(activity,"login_info","has_user_info"))) {
                        Intent intent2 = new Intent(activity, CompleteMessageActivity.class);
                        activity.startActivity(intent2);
                    } else{
                        Intent intent2 = new Intent(activity, TransferPublishOneActivity.class);
                        activity.startActivity(intent2);
                    }
                    break;
                case "FindPublish":
                    if (StringUtils.isEmpty(userId)){
                        JumpActivity.goToRegisterActivityNewForResult(activity,20005);
                    }else if(!"1".equals(""+Mysharedpreference.getstring(activity,"login_info","has_user_info"))) {
                        Intent intent2 = new Intent(activity, CompleteMessageActivity.class);
                        activity.startActivity(intent2);
                    } else{
                        Intent intent2 = new Intent(activity, TeamPublishActivity.class);
                        activity.startActivity(intent2);
                    }
                    break;
                case "commitOrder":
                    // commitOrder is the only gated case that forwards the id, and the
                    // MainLognToJumpCommitOrderActivity path later reuses that id from
                    // transaction_id.
                    if (StringUtils.isEmpty(userId)){
                        JumpActivity.goToRegisterActivityNewForResult(activity,20006);
                    }else if(!"1".equals(""+Mysharedpreference.getstring(activity,"login_info","has_user_info"))) {
                        Intent intent2 = new Intent(activity, CompleteMessageActivity.class);
                        activity.startActivity(intent2);
                    } else{
                        Intent intent2 = new Intent(activity, CommitOrderActivity.class);
                        intent2.putExtra("transaction_id", "" + id);
                        activity.startActivity(intent2);
                    }
                    break;
                // The id is passed here as a user_id extra, while the two special cases pass it as
                // container_id.
                case "personalCenter":
                    Intent intent3 = new Intent(activity,MyAccountActivity.class);
                    intent3.putExtra("user_id",""+id);
                    activity.startActivity(intent3);
                break;
                case "productSpecial":
                    Intent intentProductSpecial = new Intent(activity,BusinessSelectionActivity.class);
                    intentProductSpecial.putExtra("container_id",""+id);
                    activity.startActivity(intentProductSpecial);
                 break;
                case "findSpecial":
                    Intent intentFindSpecial = new Intent(activity,FindSelectionActivity.class);
                    intentFindSpecial.putExtra("container_id",""+id);
                    activity.startActivity(intentFindSpecial);
                break;
                default:
                  break;
            }
        }
    }

    //融云connect
    public void connect(final Activity activity , String token ,final String UserId, final String ApiToken) {
        // Connects only in the process whose name equals the package name, so other processes of
        // the app skip it; an empty token also skips it.
        if (activity.getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(activity.getApplicationContext()))) {
            if (!StringUtils.isEmpty(token)) {
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        // An incorrect token only shows a toast asking the user to log in again,
                        // and no retry is made.
                        MyToast.showToast(activity, "聊天登陆过期，请重新的登入");
                    }

                    @Override
                    public void onSuccess(String userid) {
                        // After a successful connect, the conversation list is fetched with the
                        // given user id and API token, not the id RongIM returns.
                        RongCouldListUtil.GetConversationList(activity,UserId,ApiToken);
                    }

                    // Connection errors are ignored.
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }
    }

    //MainActivity 点击加号登录后的跳转
    //点击加号跳转到 寻组队 发布
    public void MainLognToJumpFindPublishActivity(Activity activity){
        // Like the other MainLogn methods, this opens the target without the login or profile
        // checks that JumpActivity applies.
        Intent intent = new Intent(activity, TeamPublishActivity.class);
        activity.startActivity(intent);
    }
    //点击加号跳转到 提交订单
    public void MainLognToJumpCommitOrderActivity(Activity activity){
        Intent intent = new Intent(activity, CommitOrderActivity.class);
        // Uses the id from the last JumpActivity call, or "" if there has been none.
        intent.putExtra("transaction_id", "" + transaction_id);
        activity.startActivity(intent);
    }
    //点击加号跳转到 转让发布
    public void MainLognToJumpProductPublishActivity(Activity activity){
        Intent intent = new Intent(activity, TransferPublishOneActivity.class);
        activity.startActivity(intent);
    }
    //点击加号跳转到 求购发布
    public void MainLognToJumpBuyPublishActivity(Activity activity){
        Intent intent = new Intent(activity, WantToBuyPublishActivity.class);
        activity.startActivity(intent);
    }
}
