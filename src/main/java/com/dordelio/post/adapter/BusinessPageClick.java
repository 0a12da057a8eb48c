/*
 * Turns a string action code, plus a URL, an id and a title, into the start of one screen.
 * BusinessPageAdapter uses it for its banner tiles. A tap that CommonUtils.isFastDoubleClick
 * reports as a fast repeat is dropped before anything else runs. Codes "3", "4", "7" and "8" also
 * need InterfaceUtils.isLoginAndCompelete to return true. Codes that match no case, including
 * "null", do nothing.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.content.Intent;

import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.page.BusinessSelectionActivity;
import com.dordelio.post.page.CommitOrderActivity;
import com.dordelio.post.page.FindSelectionActivity;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.page.TeamPublishActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.Mysharedpreference;

/**
 * Has no fields, only the static toClick, so callers need no instance.
 */
public class BusinessPageClick {
    /**
     * @param context
     * @param type 1显示广告图,2跳转个人主页,3跳转交易页面,4跳转求购页面,5跳转二手商品详情,
     *             6跳转需求详情,7跳转提交订单,8跳转团队发布,9跳转团队详情,10跳转精选页面
     *             11跳转发现页面
     * @param url 跳转url
     * @param id 跳转id
     */
    public static void toClick(Context context,String type,String url,String id,String title) {
        //防止多次点击
        if(!CommonUtils.isFastDoubleClick()){
            // This return is needed because a switch on a null String throws NullPointerException.
            if (null == type) {
                return;
            }
            String user_id = Mysharedpreference.getstring(context,
                    "login_info", "user_id")
                    + "";
            // Codes are matched as exact strings, so "01" or " 1" matches no case and nothing
            // happens.
            switch (type) {
                case "1":
                    // The url is passed as "link_url" and shown with the given title.
                    Intent intent = new Intent(context, BannerActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("link_url",url);
                    context.startActivity(intent);
                    break;
                case "2":
                    // For code "2", the id is handed to InterfaceUtils.toMyAccount, and the url
                    // and title are ignored.
                    InterfaceUtils.toMyAccount(context,id);
                    break;
                case "3":
                case "4":
                case "7":
                case "8":
                    //需要判断登录和资料是否完善
                    if (InterfaceUtils.isLoginAndCompelete(context)) {
                        // Turns the four outer codes into 0 to 3 for the inner switch. The default
                        // of -1 cannot occur, because only "3", "4", "7" and "8" reach this point.
                        int type1;
                        switch (type){
                            case "3":
                                type1 = 0;
                                break;
                            case "4":
                                type1 = 1;
                                break;
                            case "7":
                                type1 = 2;
                                break;
                            case "8":
                                type1 = 3;
                                break;
                            default:
                                type1 = -1;
                                break;
                        }
                        switch (type1) {
                            case 0:
                                //交易
                                Intent intent2 = new Intent(context, TransferPublishOneActivity.class);
                                context.startActivity(intent2);
                                break;
                            case 1:
                                //求购
                                Intent intent3 = new Intent(context, WantToBuyPublishActivity.class);
                                context.startActivity(intent3);
                                break;
                            case 2:
                                //提交订单
                                Intent intent4 = new Intent(context, CommitOrderActivity.class);
                                // Of the four checked codes, only "7" passes the id, as
                                // "transaction_id". The other three open publish screens with no
                                // extras.
                                intent4.putExtra("transaction_id", id);
                                context.startActivity(intent4);
                                break;
                            case 3:
                                //团队发布
                                Intent intent5 = new Intent(context, TeamPublishActivity.class);
                                context.startActivity(intent5);
                                break;
                        }
                    }
                    break;
                case "5":
                    // Codes "5", "6" and "9" each pass the id as "transaction_id" to a different
                    // detail screen.
                    Intent intent6 = new Intent(context, WantSellDetailActivity.class);
                    intent6.putExtra("transaction_id", id);
                    context.startActivity(intent6);
                    break;
                case "6":
                    Intent intent7 = new Intent(context, WantBuyDetailActivity.class);
                    intent7.putExtra("transaction_id", id);
                    context.startActivity(intent7);
                    break;
                case "9":
                    Intent intent8 = new Intent(context, TeamPageDetailActivity.class);
                    intent8.putExtra("transaction_id", id);
                    context.startActivity(intent8);
                    break;
                case "10":
                    // Codes "10" and "11" pass the id as "container_id", the same extra the page
                    // adapter's "more" link sends.
                    Intent intent9 = new Intent(context, BusinessSelectionActivity.class);
                    intent9.putExtra("container_id", id);
                    context.startActivity(intent9);
                    break;
                case "11":
                    Intent intent10 = new Intent(context, FindSelectionActivity.class);
                    intent10.putExtra("container_id", id);
                    context.startActivity(intent10);
                    break;
            }
        }


    }
}
