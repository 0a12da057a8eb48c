/*
 * Lists the user's own posts, each a string-keyed map, choosing per row between an image layout
 * and a text-only layout. Status text and action buttons are set from the status and is_pass_check
 * fields. The edit, top, delete and republish buttons each post a signed request built from the
 * uid and open_key read at construction, and delete goes through a confirmation dialog first.
 * Successful responses update the shared list in place: delete removes the row, republish reloads
 * the whole list through listDataRequest, and edit fetches the post's detail and opens
 * TeamPublishActivity with it. Handlers cast the context to Activity, and edit casts it to
 * MyPublishActivity, so the adapter needs such a host.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.Fragemnt.TeamPageFragemnt;
import com.dordelio.post.page.MyPublishActivity;
import com.dordelio.post.page.TeamPublishActivity;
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

import org.json.JSONArray;
import org.json.JSONException;

public class MyFindAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; clearList, deleteRequest and listDataRequest change it
     * in place.
     */
    private List<Map<String, Object>> listMap;
    private Context context = null;
    private BaseApplication mApplication;//获取上下文
    private DisplayImageOptions optionsImage;
    /**
     * COLOR1 is plain black for normal descriptions; COLOR2 is the red used for review status text
     * and failure reasons.
     */
    private int COLOR1 = Color.parseColor("#000000");
    private int COLOR2 = Color.parseColor("#DD3333");
    /**
     * Captured once when the adapter is built, in seconds; topRequest, rePublishRequest and
     * listDataRequest sign with this value, while deleteRequest and detailRequest take a fresh
     * local time.
     */
    private String time = "" + System.currentTimeMillis() / 1000;
    private String userId = "";
    private String openKey = "";
    /**
     * Set by detailRequest from the first tag as "[id]", or null when the detail has no tags.
     */
    private String JobID;

    /**
     * Reads the login uid and open_key once, so every request signs with the credentials present
     * when the adapter was created.
     */
    public MyFindAdapter(Context context, List<Map<String, Object>> listMap) {
        this.context = context;
        this.listMap = listMap;
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
        userId = Mysharedpreference.getstring(context,"login_info", "user_id");
        openKey = Mysharedpreference.getstring(context,"login_info", "open_key");

    }

    /**
     * Empties the shared list without notifying; listDataRequest refills it and calls
     * notifyDataSetChanged afterwards.
     */
    public void clearList() {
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
        return position;
    }

    /**
     * Rows are inflated once and reused through the tagged ViewHolder; because views are recycled,
     * the branches below set visibility explicitly for the layouts and buttons they use.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_my_find, null);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
            holder.viewHaveImg = view.findViewById(R.id.rl_have_img);
            holder.tvImgTitle = (TextView) view.findViewById(R.id.tv_img_title);
            holder.tvImgDesc = (TextView) view.findViewById(R.id.tv_img_desc);
            holder.ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            holder.viewNoImg = view.findViewById(R.id.ll_no_img);
            holder.tvNoImgTitle = (TextView) view.findViewById(R.id.tv_noimg_title);
            holder.tvNoImgDesc = (TextView) view.findViewById(R.id.tv_noimg_desc);
            holder.viewOperation = view.findViewById(R.id.rl_operation);
            holder.tvEdit = (TextView) view.findViewById(R.id.tv_edit);
            holder.tvTop = (TextView) view.findViewById(R.id.tv_top);
            holder.tvDelete = (TextView) view.findViewById(R.id.tv_delete);
            holder.tvRePublish = (TextView) view.findViewById(R.id.tv_republish);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> data = listMap.get(position);
        holder.tvTime.setText(StringUtils.getTimeDateString("" + data.get("send_time")));

        // is_pass_check must hold an integer string: Integer.parseInt throws NumberFormatException
        // for a missing key (the text "null") or any other text. It is parsed even for status "1",
        // whose branch never reads it.
        int check = Integer.parseInt("" + data.get("is_pass_check"));
        // Status "1" takes precedence over the review state: this branch uses the text-only
        // layout, shows the status label, and of the four action buttons shows only delete.
        if ("1".equals("" + data.get("status"))) {
            holder.viewHaveImg.setVisibility(View.GONE);
            holder.viewNoImg.setVisibility(View.VISIBLE);
            holder.tvNoImgTitle.setText("" + data.get("title"));
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("已取消");
            holder.tvRePublish.setVisibility(View.GONE);
            holder.tvEdit.setVisibility(View.GONE);
            holder.tvTop.setVisibility(View.GONE);
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvNoImgDesc.setTextColor(COLOR1);
            holder.tvNoImgDesc.setText("" + data.get("description"));
        } else {

            // Only urls values longer than four characters are parsed as a JSON array; for example
            // "[]" has two characters and takes the text-only layout. The key must be present,
            // since toString is called on the value directly.
            if (data.get("urls").toString().length() > 4) {
                try {
                    // Only the first element is shown; on a parse error the trace is printed and
                    // no image is loaded, but the image layout is still made visible below.
                    JSONArray mArray = new JSONArray("" + data.get("urls"));
                    String image = "" + mArray.get(0);
                    if (StringUtils.isEmpty(image)) {
                        // An empty first URL is passed to the loader as null instead of an empty
                        // string.
                        image = null;
                    }
                    mApplication.imageLoader.displayImage(image, holder.ivPic, optionsImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                holder.viewHaveImg.setVisibility(View.VISIBLE);
                holder.viewNoImg.setVisibility(View.GONE);
                holder.tvImgTitle.setText("" + data.get("title"));
                holder.tvImgDesc.setTextColor(COLOR1);
                holder.tvImgDesc.setText("" + data.get("description"));
            } else {
                holder.viewHaveImg.setVisibility(View.GONE);
                holder.viewNoImg.setVisibility(View.VISIBLE);
                holder.tvNoImgTitle.setText("" + data.get("title"));
                holder.tvNoImgDesc.setTextColor(COLOR1);
                holder.tvNoImgDesc.setText("" + data.get("description"));
            }

            // Review states 0 and 2 show a red status label and hide the top button; 1 hides the
            // status label and shows top. Each case rewrites the description in both layouts, so
            // the hidden one stays in step too.
            switch (check) {
                case 0://待审核
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    holder.tvStatus.setText("审核中");
                    holder.tvStatus.setTextColor(COLOR2);
                    holder.tvRePublish.setVisibility(View.GONE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvImgDesc.setTextColor(COLOR1);
                    holder.tvNoImgDesc.setTextColor(COLOR1);
                    holder.tvImgDesc.setText("" + data.get("description"));
                    holder.tvNoImgDesc.setText("" + data.get("description"));
                    break;
                case 1://已上线
                    holder.tvStatus.setVisibility(View.GONE);
                    holder.tvRePublish.setVisibility(View.GONE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.VISIBLE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvImgDesc.setTextColor(COLOR1);
                    holder.tvNoImgDesc.setTextColor(COLOR1);
                    holder.tvImgDesc.setText("" + data.get("description"));
                    holder.tvNoImgDesc.setText("" + data.get("description"));
                    break;
                // Failed review replaces the description in both layouts with the failure prefix
                // followed by failure_cause, in red.
                case 2://审核失败
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    holder.tvStatus.setText("审核失败");
                    holder.tvStatus.setTextColor(COLOR2);
                    holder.tvRePublish.setVisibility(View.GONE);
                    holder.tvEdit.setVisibility(View.VISIBLE);
                    holder.tvTop.setVisibility(View.GONE);
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvImgDesc.setTextColor(COLOR2);
                    holder.tvImgDesc.setText("失败原因：" + data.get("failure_cause"));
                    holder.tvNoImgDesc.setTextColor(COLOR2);
                    holder.tvNoImgDesc.setText("失败原因：" + data.get("failure_cause"));
                    break;
            }
        }

        //操作
        holder.viewOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Every listener is attached on each bind, capturing this row's map so the request uses
        // the current row's team_id.
        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailRequest("" + data.get("team_id"));
            }
        });

        holder.tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topRequest("" + data.get("team_id"));
            }
        });
        // Deletion waits for the positive button of the confirmation dialog; the negative button
        // does nothing.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle("温馨提示");
                builder.setMessage("是否确定删除？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the index this row had when bound; deleteRequest removes
                        // that index on success.
                        deleteRequest(position, "" + data.get("team_id"));
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
        holder.tvRePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rePublishRequest("" + data.get("team_id"));
            }
        });

        return view;
    }

    /**
     * 置顶
     */
    private void topRequest(String teamId) {
        // Pushes the post to the top through explore/push, sending team_id as explore_id. On
        // success it sets the static TeamPageFragemnt.TeamisChange flag; when pasrseMessage
        // rejects the response and the code is "-99", a toast says a post can be topped once per
        // 24 hours.
        Map<String, String> params = new HashMap<String, String>();
        params.put("explore_id", teamId);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    TeamPageFragemnt.TeamisChange = true;
                    Toast.makeText(context, "已置顶", Toast.LENGTH_SHORT).show();
                } else {
                    if ("-99".equals("" + map.get("code"))) {
                        Toast.makeText(context, "24小时内只能置顶一次", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void reqError(String error) {

            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "explore/push", params, volleyRequest,
                "explore/push");

    }

    /**
     * 删除
     */
    private void deleteRequest(final int position, String teamId) {
        // A fresh seconds timestamp is taken here instead of the stored one; the sign joins uid,
        // time and open_key, e.g. "7", "100" and "k" give the MD5 of "7100k".
        String time = "" + System.currentTimeMillis() / 1000;
        Map<String, String> params = new HashMap<String, String>();
        params.put("explore_id", teamId);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    System.out.println("===find-delete:" + response);
                    // Removes the row at the bound index and refreshes the list.
                    listMap.remove(position);
                    notifyDataSetChanged();
                    Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "explore/delete", params, volleyRequest,
                "explore/delete");
    }

    //重新上架
    private void rePublishRequest(String teamId) {
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the explore endpoints, team/republish takes the id under team_id.
        params.put("team_id", teamId);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    // Success reloads the full list from the server instead of editing the row
                    // locally.
                    listDataRequest();
                    TeamPageFragemnt.TeamisChange = true;
                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void reqError(String error) {

            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "team/republish", params, volleyRequest,
                "teamrepublish");
    }

    /**
     * 获取数据 更新界面
     */
    private void listDataRequest() {
        Map<String, String> params = new HashMap<String, String>();
        // Asks personal/teams for transaction_type "1" and replaces the list with its teams array.
        params.put("transaction_type", "1");
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    // 组装数据
                    List<Map<String, Object>> list = JsonUtil.getlistForJson("" + map.get("teams"));
                    // When getlistForJson returns null the current rows stay; otherwise the list
                    // is cleared and refilled before a single refresh.
                    if (list != null) {
                        clearList();
                        listMap.addAll(list);
                        notifyDataSetChanged();
                        TeamPageFragemnt.TeamisChange = true;
                    }
                }
            }

            @Override
            public void reqError(String error) {

            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "personal/teams", params, volleyRequest,
                "teamslist");

    }

    /**
     * Loads one post's detail and opens TeamPublishActivity to edit it; the loading view shown
     * here is dismissed in both reqSuccess and reqError.
     */
    private void detailRequest(String id) {
        mApplication.baseViewLoadingshow(context);
        String time = "" + System.currentTimeMillis() / 1000;
        Map<String, String> params = new HashMap<String, String>();
        params.put("team_id", id);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(context) {

            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    List<Map<String, Object>> listTag = JsonUtil.getlistForJson("" + map.get("tags"));
                    String Title = "";
                    // JobID is reset on each call, so a post without tags does not reuse the
                    // previous post's id.
                    JobID = null;
                    if (listTag != null && listTag.size() > 0) {
                        Title = "" + listTag.get(0).get("tag_name");
                        // Only the first tag is used: tag_id 5 with tag_name "x" gives JobID "[5]"
                        // and title "x". With no tags, "" + JobID puts the text "null" in the
                        // intent.
                        JobID = "[" + listTag.get(0).get("tag_id") + "]";
                    }
                    // An empty response map stops here with a toast instead of opening the editor.
                    if (map.size() < 1) {
                        MyToast.showToast(context, "对不起数据没有准备就绪，不能编辑，请返回试一试！");
                    } else {
                        // team_type "0" prefixes the title with the music label; any other value,
                        // including a missing one, uses the Q&A label.
                        if ("0".equals("" + map.get("team_type"))) {//0 玩音乐
                            Title = "玩音乐：" + Title;
                        } else {
                            Title = "答疑：" + Title;
                        }
                        // The host is stored in PublicWay.TeamPublish before the editor starts;
                        // the cast requires the context to be a MyPublishActivity.
                        PublicWay.TeamPublish = ((MyPublishActivity) context);
                        Intent intent = new Intent(context, TeamPublishActivity.class);
                        intent.putExtra("Title", "" + Title);
                        intent.putExtra("JobID", "" + JobID);
                        // The raw response string is passed whole rather than the parsed map.
                        intent.putExtra("TeamPageEditMap", "" + response);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "team/detail", params, volleyRequest,
                "myteam/detail");

    }

    /**
     * Static holder stored as the row's tag, caching the views of both layouts and every action
     * button so getView skips findViewById on reuse.
     */
    private static class ViewHolder {
        public View viewHaveImg;
        public ImageView ivPic;
        public TextView tvImgTitle;
        public TextView tvImgDesc;
        public View viewNoImg;
        public TextView tvNoImgTitle;
        public TextView tvNoImgDesc;
        public View viewOperation;
        public TextView tvEdit;
        public TextView tvTop;
        public TextView tvDelete;
        public TextView tvRePublish;
        public TextView tvTime;
        public TextView tvStatus;
    }
}
