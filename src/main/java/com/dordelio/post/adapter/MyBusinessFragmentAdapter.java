/*
 * Binds a list of product maps to rows that show either a transfer listing (price and cover image)
 * or a want-to-buy listing (class text), with a status label and edit, top and delete buttons
 * chosen by the product's status. The adapter renders rows in getView, and the button listeners
 * call topRequest, deleteRequest and DetailRequest, which post signed requests through
 * VolleyHttpRequest. The adapter and its owner share the same list object, and deleteRequest and
 * listDataRequest change it in place and then call notifyDataSetChanged. The context must be an
 * Activity, because image loading and response parsing cast it to one.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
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
import com.dordelio.post.page.MyPublishActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.chosephoto.PublicWay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBusinessFragmentAdapter extends BaseAdapter {
    /**
     * The caller's own list, stored by reference and not copied, so clearList, deletions and
     * reloads here also change the caller's list.
     */
    private List<Map<String, Object>> listMap;
    private Context context = null;
    private BaseApplication mApplication;
    /**
     * Read once from the "login_info" preferences when the adapter is built. Every request sends
     * userId as "uid" and uses both values to build its "sign" parameter, so a later login change
     * is not picked up by this instance.
     */
    private String userId = "", openKey = "";
    /**
     * COLOR1 (black) is the normal text colour. COLOR2 (a red) marks the review states and the
     * failure reason.
     */
    private int COLOR1 = Color.parseColor("#000000"), COLOR2 = Color.parseColor("#DD3333");
    private DisplayImageOptions optionsImage;

    /**
     * Needs a context whose application object is a BaseApplication, because the cast on the next
     * lines would fail otherwise. That application supplies the loading indicator and the image
     * options.
     */
    public MyBusinessFragmentAdapter(Context context, List<Map<String, Object>> listMap) {
        super();
        this.listMap = listMap;
        this.context = context;
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
        userId = Mysharedpreference.getstring(context, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(context, "login_info", "open_key");
    }

    /**
     * Empties the shared list in place without calling notifyDataSetChanged. listDataRequest calls
     * it just before adding fresh data and notifying.
     */
    public void clearList() {
        listMap.clear();
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return listMap.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable across deletions or reloads.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_business_fragment, null);

            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);

            holder.ivSalePic = (ImageView) convertView.findViewById(R.id.iv_sale_pic);
            holder.tvBuyPic = (TextView) convertView.findViewById(R.id.tv_buy_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.viewPrice =  convertView.findViewById(R.id.ll_price);

            holder.vOperation =  convertView.findViewById(R.id.rl_operation);
            holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.tvTop = (TextView) convertView.findViewById(R.id.tv_top);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> data = listMap.get(position);

        holder.tvTime.setText(StringUtils.getTimeDateString("" + data.get("product_updated_at")));
        // The status stays 0 when product_status is empty. Values 1 to 7 select a case below.
        int status = 0;
        if (!StringUtils.isEmpty("" + data.get("product_status"))) {
            status = Integer.parseInt("" + data.get("product_status"));
        }
        // Type "0" is a transfer listing, which shows the price block and cover image and hides
        // the class text. Any other type is a want-to-buy listing, which does the reverse. The
        // same type string later picks the detail endpoint in DetailRequest.
        if ("0".equals("" + data.get("product_type"))) {
            holder.viewPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText("" + data.get("product_price"));
            holder.tvBuyPic.setVisibility(View.GONE);

            // toString requires the product_cover key to be present. An empty cover string becomes
            // a null URL for the loader, and the two zero arguments are passed to ImagePicker's
            // loader unchanged.
            String image = data.get("product_cover").toString();
            String imageUrl = null;
            if (!StringUtils.isEmpty(image)) {
                imageUrl = image;
            }
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, imageUrl, holder.ivSalePic, 0, 0);

            // Transfer statuses: only status 1 shows edit, top and delete. Statuses 2 and 3
            // (review pending and review failed) show edit and delete and colour the status red.
            // Statuses 4 to 7 show delete only. Status 3 replaces the title with a red
            // failure-cause line read from product_failure_cause.
            switch (status) {
                case 1://转让中
                    holder.tvStatus.setText("转让中");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.VISIBLE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 2://审核中
                    holder.tvStatus.setText("审核中");
                    holder.tvStatus.setTextColor(COLOR2);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 3://审核失败
                    holder.tvStatus.setText("审核失败");
                    holder.tvStatus.setTextColor(COLOR2);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR2);
                    holder.tvTitle.setText("失败原因：" + data.get("product_failure_cause"));
                    break;
                case 4://已出售
                    holder.tvStatus.setText("已出售");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 5://已取消
                    holder.tvStatus.setText("已取消");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 6://已删除
                    holder.tvStatus.setText("已删除");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 7://交易中
                    holder.tvStatus.setText("交易中");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
            }
        } else {
            holder.viewPrice.setVisibility(View.GONE);
            holder.tvBuyPic.setVisibility(View.VISIBLE);
            String product_class = "" + data.get("product_class");
            // The size is chosen from the length before the character is removed. For example, a
            // three-character value ending in that character gets 20sp and displays two
            // characters, while a four-character one gets 15sp and displays three.
            if (product_class.length() > 3) {
                holder.tvBuyPic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            } else {
                holder.tvBuyPic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }
            holder.tvBuyPic.setText(product_class.replace("类", ""));
            // Want-to-buy statuses follow the same button rules as the transfer branch: status 1
            // shows all three buttons, statuses 2 and 3 show edit and delete, and statuses 4 to 7
            // show delete only. Status 3 again shows the failure cause in red. Only some labels
            // differ.
            switch (status) {
                case 1://求购中
                    holder.tvStatus.setText("求购中");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.VISIBLE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 2://审核中
                    holder.tvStatus.setText("审核中");
                    holder.tvStatus.setTextColor(COLOR2);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 3://审核失败
                    holder.tvStatus.setText("审核失败");
                    holder.tvStatus.setTextColor(COLOR2);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR2);
                    holder.tvTitle.setText("失败原因：" + data.get("product_failure_cause"));
                    break;
                case 4://已完成
                    holder.tvStatus.setText("已完成");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 5://已取消
                    holder.tvStatus.setText("已取消");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 6://已关闭
                    holder.tvStatus.setText("已关闭");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
                case 7://交易中
                    holder.tvStatus.setText("交易中");
                    holder.tvStatus.setTextColor(COLOR1);
                    holder.vOperation.setVisibility(View.VISIBLE);
                    holder.tvEdit.setVisibility(View.GONE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvTitle.setTextColor(COLOR1);
                    holder.tvTitle.setText("" + data.get("product_title"));
                    break;
            }
        }

        holder.vOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //置顶
        holder.tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the product_id of the map bound to this row. toString requires the key to
                // exist.
                topRequest(data.get("product_id").toString());
            }
        });

        //删除
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first. Only the positive button sends the delete, and the
                // negative button just closes the dialog.
                new CustomDialog.Builder(context).setTitle("温馨提示").setMessage("是否确定删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the position and product_id captured when this row was
                                // bound. deleteRequest later removes that index from listMap.
                                deleteRequest(position, "" + data.get("product_id"));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });

        //编辑
        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the row's id together with its product_type. DetailRequest uses the type
                // to choose the parameters, the endpoint and the edit screen.
                DetailRequest(data.get("product_id").toString(), "" + data.get("product_type"));
            }
        });
        return convertView;
    }

    /**
     * 置顶操作
     *
     * @param transId 交易ID
     */
    private void topRequest(final String transId) {
        // Shows the loading indicator before the request. Both reqSuccess and reqError dismiss it,
        // so the indicator does not stay up whichever way the call ends.
        mApplication.baseViewLoadingshow(context);
        Map<String, String> params = new HashMap<String, String>();
        // Seconds since the epoch as a string. For example, 12345678 ms becomes "12345".
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("product_id", transId);
        params.put("uid", userId);
        params.put("timestamp", time);
        // The signature hashes only userId, time and openKey concatenated, without product_id.
        // Every request in this adapter builds "sign" with this same formula.
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // pasrseMessage decides success from the parsed map and receives the context as an
                // Activity. On failure, the only code handled here is "-99", which the message
                // treats as the once-per-24-hours limit for putting a listing on top.
                // map.get("code") must be present for that check to run.
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    Toast.makeText(context, "已置顶", Toast.LENGTH_SHORT).show();
                } else {
                    if ("-99".equals(map.get("code").toString())) {
                        Toast.makeText(context, "24小时内只能置顶一次", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        // The request tag passed as the last argument is the same string as the endpoint path.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/push",
                params, volleyRequest, "product/push");
    }

    /**
     * 删除
     *
     * @param position position
     * @param transId  交易ID
     */
    private void deleteRequest(final int position, final String transId) {
        // Unlike topRequest, this request shows no loading indicator and does nothing in reqError.
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("product_id", transId);
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // On success it removes the item at the position captured at bind time, then calls
                // notifyDataSetChanged so the ListView redraws from the shortened list.
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    listMap.remove(position);
                    notifyDataSetChanged();
                    Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/delete",
                params, volleyRequest, "product/delete");
    }

    /**
     * 我的业务数据请求
     */
    private void listDataRequest() {
        // Fetches the user's products with product_type fixed to "0" from personal/products.
        mApplication.baseViewLoadingshow(context);
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("product_type", "0");
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // The list is replaced only when the "products" value parses to a non-null list.
                // Otherwise the rows already shown are kept. map.get("products") must exist for
                // toString to succeed.
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    List<Map<String, Object>> list = JsonUtil.getlistForJson(map.get("products").toString());
                    if (list != null) {
                        clearList();
                        listMap.addAll(list);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/products",
                params, volleyRequest, "personal/products");

    }

    /**
     * 交易明细数据请求
     *
     * @param id   Id
     * @param Type 0:转让;其他:求购
     */
    private void DetailRequest(final String id, final String Type) {
        // Type "0" sends page=1, perpage=1 and product_id to product/detail. Any other type sends
        // only transaction_id to product/old/detail. The uid, timestamp and sign parameters are
        // added in both cases.
        mApplication.baseViewLoadingshow(context);
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;
        if ("0".equals(Type)) {
            params.put("page", "1");
            params.put("perpage", "1");
            params.put("product_id", id);
        } else {
            params.put("transaction_id", id);
        }
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        // This handler is built with the context, whereas the other requests pass mApplication.
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(context) {
            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    // An accepted response that parses to an empty map shows a toast instead of
                    // opening the editor.
                    if (map.size() < 1) {
                        MyToast.showToast(context, "对不起数据没有准备就绪，不能编辑，请返回试一试！");
                    } else {
                        Intent intent;
                        if ("0".equals(Type)) {
                            // For transfer listings, stores the context in
                            // PublicWay.BusinessPublish after casting it to MyPublishActivity.
                            // That cast requires the adapter to have been created with a
                            // MyPublishActivity whenever a transfer row is edited.
                            PublicWay.BusinessPublish = (MyPublishActivity) context;
                            intent = new Intent(context, TransferPublishOneActivity.class);
                            // The editor receives the raw JSON response as "EditorString" rather
                            // than a parsed map. Both branches then add the id as
                            // "transaction_id", even when it was sent to the server as product_id.
                            intent.putExtra("EditorString", response);
                        } else {
                            intent = new Intent(context, WantToBuyPublishActivity.class);
                            intent.putExtra("EditorString", response);
                        }
                        intent.putExtra("transaction_id", id);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        if ("0".equals(Type)) {
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/detail",
                    params, volleyRequest, "product/detail");
        } else {
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/old/detail",
                    params, volleyRequest, "product/old/detail");
        }
    }

    /**
     * Caches the row's child views after the first inflate, so recycled rows skip the lookups in
     * getView.
     */
    private static class ViewHolder {
        //时间
        public TextView tvTime;
        //状态
        public TextView tvStatus;
        //图片
        public ImageView ivSalePic;
        /**
         * Shown in place of the picture on want-to-buy rows. It holds the product class text, with
         * its size set from that text's length.
         */
        public TextView tvBuyPic;
        //标题
        public TextView tvTitle;
        //价格
        public TextView tvPrice;
        //价格父布局
        public View viewPrice;

        //操作视图
        public View vOperation;
        //编辑
        public TextView tvEdit;
        //置顶
        public TextView tvTop;
        //删除
        public TextView tvDelete;
    }
}
