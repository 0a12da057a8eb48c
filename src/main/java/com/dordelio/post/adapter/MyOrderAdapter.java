/*
 * Binds a list of order maps from the server to rows of item_my_order. Each row shows the title,
 * price, cover and a status text, plus up to three action buttons. The buttons depend on whether
 * the user sold the item (is_mine "1") or bought it, and on the numeric trade_status. The
 * constructor reads login values from shared preferences once: user id, open key, and the service
 * account id and nickname. These sign every request and pick chat partners. A button click starts
 * another activity, opens a chat, or runs a signed POST (confirm, detail or delete) whose success
 * handler updates the row or the list in place. The context must be an Activity, because it is
 * cast for image loading, result requests and message parsing.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.ChangePriceActivity;
import com.dordelio.post.page.ConfirmDeliverActivity;
import com.dordelio.post.page.PaySelectActivity;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {

    /**
     * The list belongs to the caller and is changed in place: clearList empties it and
     * deleteRequest removes entries from it.
     */
    private List<Map<String, Object>> listMap;
    private Context context;
    private DisplayImageOptions optionsImage;
    private LayoutInflater inflater;
    private BaseApplication mApplication;
    /**
     * userId and openKey feed the sign parameter of every request, and userId also blocks chatting
     * with oneself in ToChat.
     */
    private String userId = "";
    private String openKey = "";

    /**
     * Request code for ChangePriceActivity. The result goes to the host Activity's
     * onActivityResult, not to this adapter.
     */
    private static final int CODE_CHANGE_PRICE = 1010;

    /**
     * Account used by the contact button on closed trades (status 7). Its chat opens without a
     * product reference.
     */
    private String service_id = "";
    private String service_name = "";

    /**
     * All four login values are read here once, so a later login change is not seen by an existing
     * adapter.
     */
    public MyOrderAdapter(Context context, List<Map<String, Object>> listMapS) {
        this.context = context;
        listMap = listMapS;
        inflater = LayoutInflater.from(this.context);
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
        userId = Mysharedpreference.getstring(context, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(context, "login_info", "open_key");
        service_id = Mysharedpreference.getstring(context, "login_info", "service_user_id");
        service_name = Mysharedpreference.getstring(context, "login_info", "service_nickname");
    }

    /*
        清空所有数据
     */
    public void clearList() {
        // Does not call notifyDataSetChanged, so the caller must refresh the view after clearing.
        listMap.clear();
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Object getItem(int position) {
        return listMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when deleteRequest removes an earlier row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Holder pattern: child views are looked up only when a row is first inflated, and a
        // recycled row reuses them from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_order, null);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tvOk = (TextView) convertView.findViewById(R.id.tv_ok);
            viewHolder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            viewHolder.tvContact = (TextView) convertView.findViewById(R.id.tv_contact);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every value below comes from this row's map, and the click listeners capture them as
        // final copies for this bind.
        final Map<String, Object> data = listMap.get(position);
        viewHolder.tvTitle.setText(String.valueOf(data.get("product_title")));
        viewHolder.tvPrice.setText("￥ " + data.get("trade_price"));

        /**
         * cover
         */
        String coverUrl = String.valueOf(data.get("product_cover_url"));
        // An empty cover clears the drawable so that a recycled row does not keep the previous
        // order's picture.
        if (!StringUtils.isEmpty(coverUrl)) {
            // The context is cast to Activity here because the picker's image loader takes an
            // Activity.
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, coverUrl, viewHolder.ivPic, 0, 0);
        } else {
            viewHolder.ivPic.setImageDrawable(null);
        }
        /**
         * 数据
         */
        final String trade_id = String.valueOf(data.get("trade_id"));
        // The product id is carried as transaction_id and only ends up in the chat title built by
        // ToChat.
        final String transaction_id = String.valueOf(data.get("product_id"));
        // to_user holds a JSON string. Its user_id and nickname become the chat partner for the
        // reminder buttons.
        Map<String, Object> map_send_user = JsonUtil.getMapForJson(String.valueOf(data.get("to_user")));

        final String send_user_id = String.valueOf(map_send_user.get("user_id"));
        final String send_user_name = String.valueOf(map_send_user.get("nickname"));

        final String is_mine = String.valueOf(data.get("is_mine"));
        final String trade_status = String.valueOf(data.get("trade_status"));
        // expires_in is a number of seconds, and an empty value counts as 0. The branches below
        // turn it into minutes, hours or days depending on the status.
        int expires_in = StringUtils.isEmpty(String.valueOf(data.get("expires_in"))) ? 0 : Integer.parseInt(String.valueOf(data.get("expires_in")));

        /**
         * is_mine 为 1 表示自己卖出的
         *
         * 订单状态
         * 1 已取消
         * 2 交易完成
         * 3 未付款
         * 4 待发货
         * 5 已发货
         * 6 交易完成
         * 7 交易关闭
         *
         */
        String statusStr = "";
        String hour = "";
        String minute = "";
        String seconds = "";
        String day = "";
        // Every status case sets the visibility of all three buttons, because a recycled row may
        // still show the buttons of another order.
        int status = Integer.parseInt(trade_status);
        // Seller view. Status 3 offers a price change, 4 offers confirm shipment, 5 offers a
        // reminder to the buyer, and 1, 2, 6 and 7 offer delete.
        if ("1".equals(is_mine)) {
            viewHolder.tvType.setText("我卖出的");
            switch (status) {
                case 1: {
                    statusStr = "已取消";
                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");
                }
                break;
                case 2: {
                    statusStr = "交易完成";
                    viewHolder.tvOk.setVisibility(View.GONE);

                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");

                }
                break;
                case 3: {
                    // Example: expires_in 754 gives 754 / 60 = 12 minutes and 754 % 60 = 34
                    // seconds.
                    minute = expires_in / 60 + ""; // 分钟
                    seconds = expires_in % 60 + "";// 秒
                    statusStr = "未付款 | 将于" + minute + "分" + seconds + "秒后自动取消订单";

                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("更改价格");
                }
                break;
                case 4: {
                    // Integer division drops the remainder, so 7199 seconds shows as 1 hour.
                    hour = expires_in / 3600 + "";// 小时
                    statusStr = "待发货 | 将在" + hour + "小时后自动取消交易。";
                    viewHolder.tvCancel.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvOk.setVisibility(View.VISIBLE);
                    viewHolder.tvOk.setText("确认发货");
                }
                break;
                case 5: {
                    // Whole days only: 172799 seconds shows as 1 day.
                    day = expires_in / 86400 + "";// 天
                    statusStr = "已发货 | 将于" + day + "天后自动确认收货。";

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("提醒买家签收");
                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);
                }
                break;
                case 6: {
                    statusStr = "交易完成";

                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");
                }
                break;
                case 7: {
                    statusStr = "交易关闭";

                    // Only a closed trade shows the contact button; the tvContact listener acts
                    // only on status 7.
                    viewHolder.tvContact.setVisibility(View.VISIBLE);

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");
                    viewHolder.tvOk.setVisibility(View.GONE);
                }
                break;
            }
        } else {
            // Buyer view, used for any is_mine other than "1". Status 3 offers payment, 4 a
            // reminder to the seller, 5 confirm receipt, and 1, 2, 6 and 7 delete.
            viewHolder.tvType.setText("我买进的");
            switch (status) {
                case 1: {
                    statusStr = "已取消";
                    viewHolder.tvOk.setVisibility(View.GONE);

                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");
                }
                break;
                case 2: {
                    statusStr = "交易完成";
                    viewHolder.tvOk.setVisibility(View.GONE);

                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");
                }
                break;
                case 3: {
                    minute = expires_in / 60 + ""; // 分钟
                    seconds = expires_in % 60 + "";// 秒
                    statusStr = "未付款 | 将于" + minute + "分" + seconds + "秒后自动取消订单";

                    viewHolder.tvCancel.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);

                    viewHolder.tvOk.setVisibility(View.VISIBLE);
                    viewHolder.tvOk.setText("去支付");
                }
                break;
                case 4: {
                    // Unlike the seller side, the buyer's waiting-for-shipment text has no
                    // countdown.
                    statusStr = "待发货";
                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("提醒卖家发货");
                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);
                }
                break;
                case 5: {
                    day = expires_in / 86400 + "";// 天
                    statusStr = "已发货 | 将于" + day + "天后自动确认收货。";

                    viewHolder.tvCancel.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);
                    viewHolder.tvOk.setVisibility(View.VISIBLE);
                    viewHolder.tvOk.setText("确认签收");
                }
                break;
                case 6: {
                    statusStr = "交易完成";
                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.GONE);
                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");
                }
                break;
                case 7: {
                    statusStr = "交易关闭";
                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("删除订单");
                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvContact.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
        viewHolder.tvStatus.setText(statusStr);
        /**
         * 按钮事件
         */
        viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastDoubleClick filters rapid repeat taps so that one tap does not start two
                // activities or requests.
                if (!CommonUtils.isFastDoubleClick()) {
                    if ("1".equals(is_mine)) { // 我的
                        switch (status) {
                            // Only status 4 gives the seller a visible tvOk, and it opens the
                            // shipment confirmation screen for this trade.
                            case 4: {
                                Intent intent = new Intent(context, ConfirmDeliverActivity.class);
                                intent.putExtra("trade_id", trade_id);
                                context.startActivity(intent);
                            }
                            break;
                        }
                    } else { // 我买的
                        switch (status) {
                            case 3: {
                                // The buyer pays after the remaining time has been fetched fresh,
                                // not from the value shown in the row.
                                toPayRequest(trade_id);
                            }
                            break;
                            case 5: {
                                // The holder is passed through so that a successful confirm can
                                // update this row's views directly.
                                confirm(trade_id, viewHolder);
                            }
                            break;
                        }
                    }
                }
            }
        });
        // The action follows the label set during binding, so the status checks here must match
        // the switch cases above.
        viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils.isFastDoubleClick()) {
                    if ("1".equals(is_mine)) {
                        // 我的

                        if (status == 3) { // 更改价格
                            // Started through the Activity so that the result returns to the host
                            // under CODE_CHANGE_PRICE. The current price is passed as a string.
                            Intent intent = new Intent(context, ChangePriceActivity.class);
                            intent.putExtra("trade_id", trade_id);
                            intent.putExtra("price", "" + data.get("trade_price"));
                            ((Activity) context).startActivityForResult(intent, CODE_CHANGE_PRICE);
                        }
                        if (status == 5) { // 提醒买家签收
                            // The reminder to the buyer is just a private chat with to_user,
                            // titled with the product id.
                            ToChat(send_user_id, send_user_name, transaction_id);
                        }

                    } else {
                        // 我买的
                        if (status == 4) { // 提醒卖家发货
                            ToChat(send_user_id, send_user_name, transaction_id);
                        }
                    }
                    /**
                     * 删除订单 1,2,6,7
                     */
                    if (status == 1 || status == 2 || status == 6 || status == 7) {
                        new CustomDialog.Builder(context)
                                .setTitle("温馨提示")
                                .setMessage("是否确定删除？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position captured at bind time is the index that
                                        // deleteRequest later removes from listMap.
                                        deleteRequest(position, trade_id);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                    }
                }
            }
        });
        // Closed trades route the user to the service account, with an empty transaction id so
        // that the chat title is just the nickname.
        viewHolder.tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 7) {
                    ToChat(service_id, service_name, "");
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so that getView does not search the layout again on each bind.
     */
    private class ViewHolder {
        private ImageView ivPic;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvStatus;
        private TextView tvType;
        private TextView tvOk;
        private TextView tvCancel;
        private TextView tvContact;
    }

    /**
     * Only the positive button sends the confirm request; cancel just closes the dialog.
     */
    private void confirm(final String trade_id, final ViewHolder holder) {
        new CustomDialog.Builder(context)
                .setTitle("是否确认收货？")
                .setMessage("确认收货后，款项将由PO平台打到卖家帐户上。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        confirmRequest(trade_id, holder);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }


    /**
     * 买家确认收货
     *
     * @param trade_id
     */
    private void confirmRequest(final String trade_id, final ViewHolder holder) {
        // The loading view is dismissed in both the success and the error callbacks.
        mApplication.baseViewLoadingshow(context);
        Map<String, String> params = new HashMap<String, String>();
        // The timestamp is in seconds. sign is the MD5 of userId + timestamp + openKey, the same
        // scheme that toPayRequest and deleteRequest use.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.put("trade_id", trade_id);
        params.put("uid", "" + userId);
        params.put("timestamp", timestamp);
        params.put("sign", MD5.encode(userId + timestamp + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String result) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // On success only the holder's views change; the row map keeps the old
                // trade_status, so a later rebind shows the earlier state.
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    holder.tvStatus.setText("已完成");
                    holder.tvOk.setVisibility(View.GONE);
                    holder.tvCancel.setVisibility(View.GONE);
                    Toast.makeText(context, "已签收完成", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
                Toast.makeText(context, "网络请求失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };
        String path = "trade/confirm";
        // The path also serves as the request tag.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + path, params, volleyRequest, path);
    }


    /**
     * to chat
     *
     * @param send_user_id
     * @param send_user_name
     * @param transaction_id
     */
    public void ToChat(String send_user_id, String send_user_name, String transaction_id) {
        // Refuses a chat with the logged-in user, and does nothing when the partner id is empty.
        // Example: nickname "nick" with transaction id "42" opens a chat titled "[nick,42]"; with
        // an empty transaction id the title is just "nick".
        if (userId.equals(send_user_id)) {
            Toast.makeText(context, "不能和自己聊天", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isEmpty(send_user_id)) {
            if (StringUtils.isEmpty(transaction_id)) {
                RongIM.getInstance().startPrivateChat(context, send_user_id, send_user_name);
            } else {
                RongIM.getInstance().startPrivateChat(context, send_user_id, "[" + send_user_name + "," + transaction_id + "]");
            }
        }
    }

    /**
     * 获取剩余支付时间后进入支付页面
     */
    private void toPayRequest(final String trade_id) {
        // Unlike confirmRequest, this shows no loading view, and its error callback does nothing,
        // so a failed request gives no feedback.
        Map<String, String> params = new HashMap<String, String>();
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.put("trade_id", trade_id);
        // 获取剩余支付时间
        params.put("fileds[1]", "expires_in");
        params.put("uid", "" + userId);
        params.put("timestamp", timestamp);
        params.put("sign", MD5.encode(userId + timestamp + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    Intent intent = new Intent(context, PaySelectActivity.class);
                    intent.putExtra("trade_id", trade_id);
                    // The remaining time is passed on as a string built from the response map.
                    intent.putExtra("expires_in", "" + map.get("expires_in"));
                    context.startActivity(intent);
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        String path = "trade/detail";
        // The tag gets a "1" suffix, so it differs from the plain path tag the other two requests
        // use.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + path, params, volleyRequest, path + "1");
    }

    /**
     * Deletes the order on the server and removes it from the list only after a successful reply.
     * Errors are silently ignored.
     */
    private void deleteRequest(final int position, final String trade_id) {
        Map<String, String> params = new HashMap<String, String>();
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.put("trade_id", trade_id);
        params.put("uid", "" + userId);
        params.put("timestamp", timestamp);
        params.put("sign", MD5.encode(userId + timestamp + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    System.out.println("===trade-delete:" + result);
                    // Removes the position captured at bind time, then refreshes the view so that
                    // the remaining rows shift up.
                    listMap.remove(position);
                    notifyDataSetChanged();
                    Toast.makeText(context, "订单已删除", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        String path = "trade/delete";
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + path, params, volleyRequest, path);
    }
}
