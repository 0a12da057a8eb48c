/*
 * Binds a list of post maps to feed rows. Each row shows the author, time and city, title,
 * description, first tag, and like and read counts, plus media laid out as one square image, a
 * video cover, or a grid of several pictures. getView reuses rows through a ViewHolder that owns a
 * per-row string list and FindItemMorePhotoAdapter, and each bind clears that list and refills it.
 * Tapping the like icon sends a signed POST to lover/addorcancel. On success, ChangeLoveDisplay
 * writes the new is_lover and love_num into the shared map and redraws. The adapter keeps the
 * caller's list itself, so clearList and the like toggle change the caller's data.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.LoveAnimationTools;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FindPageFragmentAdapter extends BaseAdapter {

    private Context                      context               = null;
    private List<Map<String, Object>>    teamList;
    /**
     * Grey used for the like icon when the post is not liked; COLOR3 is the colour for a liked
     * post.
     */
    private int                          COLOR2                = Color.parseColor("#9B9B9B");
    private int                          COLOR3                = Color.parseColor("#FF8989");
    private BaseApplication              mApplication;
    private DisplayImageOptions          optionsImage;
    private Typeface                     mytypeface;
    private Activity                     mActivity;
    private LayoutInflater               inflater;

    /**
     * The application context must be a BaseApplication or the cast throws ClassCastException;
     * mActivity is used for reading preferences and for the Volley handler in LoveRequest.
     */
    public FindPageFragmentAdapter(Context context, List<Map<String, Object>> teamList, Typeface typeface, Activity mActivity) {
        this.context = context;
        this.teamList = teamList;
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
        mytypeface = typeface;
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.teamList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.teamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay attached to a post when the list
        // changes.
        return position;
    }

    /**
     * Only empties the shared list and does not notify, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void clearList() {
        teamList.clear();
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.fragment_findpage_item, null);
            holder.find_item_head_img = (ImageView) vi.findViewById(R.id.find_item_head_img);
            holder.find_item_big_img = (ImageView) vi.findViewById(R.id.find_item_big_img);
            holder.find_item_name = (TextView) vi.findViewById(R.id.find_item_name);            
            holder.find_item_address = (TextView) vi.findViewById(R.id.find_item_address);
            holder.find_item_discription = (TextView) vi.findViewById(R.id.find_item_discription);            
            holder.find_item_title = (TextView) vi.findViewById(R.id.find_item_title);            
            holder.find_item_tag = (TextView) vi.findViewById(R.id.find_item_tag);
            holder.find_item_lovers_num = (TextView) vi.findViewById(R.id.find_item_lovers_num);
            holder.find_item_read_num = (TextView) vi.findViewById(R.id.find_item_read_num);
            holder.find_item_big_video_ic = (TextView) vi.findViewById(R.id.find_item_big_video_ic);
            holder.find_item_lovers_ic = (TextView) vi.findViewById(R.id.find_item_lovers_ic);
            holder.find_item_read_ic = (TextView) vi.findViewById(R.id.find_item_read_ic);
            holder.big_img_view = vi.findViewById(R.id.big_img_view);
            holder.find_more_photo = (GridViewForScrollView) vi.findViewById(R.id.find_item_more_photo);     
            // The nested grid is made non-clickable, unpressed and disabled so it does not behave
            // as its own pressable control inside the row.
            holder.find_more_photo.setClickable(false);
            holder.find_more_photo.setPressed(false);
            holder.find_more_photo.setEnabled(false);
            // Each holder gets its own list and child adapter once, and they are reused for every
            // position this recycled row later shows; refilling the list and notifying is how the
            // grid changes.
            holder.GridViewDate = new ArrayList<String>();            
            holder.findItemMorePhotoAdapter = new FindItemMorePhotoAdapter(context, holder.GridViewDate);           
            holder.find_more_photo.setAdapter(holder.findItemMorePhotoAdapter);
            holder.find_item_big_video_ic.setTypeface(mytypeface);
            holder.find_item_lovers_ic.setTypeface(mytypeface);
            holder.find_item_read_ic.setTypeface(mytypeface);
            // 大图按屏幕宽度显示为正方形
            ViewGroup.LayoutParams params = holder.find_item_big_img.getLayoutParams();
            // Sizes the big image to a square of the screen width, for example 1080 wide gives
            // 1080 by 1080; the same params object is applied to the image and to its container
            // view.
            params.width = ToolUtil.getScreenWidth(context);
            params.height = params.width;
            holder.find_item_big_img.setLayoutParams(params);
            holder.big_img_view.setLayoutParams(params);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        JSONArray Imgsurl = null;
        try {
            // "" + a missing value gives the text "null", which is not a JSON array, so the catch
            // turns it into an empty array and the post is treated as having no pictures.
            Imgsurl = new JSONArray("" + teamList.get(position).get("urls"));
        } catch (JSONException e2) {
            e2.printStackTrace();
            Imgsurl = new JSONArray();
        }

        // Shows the formatted send_time, three spaces, then the city; a missing city prints as
        // "null".
        holder.find_item_address.setText(StringUtils.getTimeDateString(teamList.get(position).get("send_time") + "") + "   " + teamList.get(position).get("city"));
        // 清空
        holder.GridViewDate.clear();
        holder.findItemMorePhotoAdapter.clearList();
        holder.find_more_photo.setVisibility(View.GONE);
        // 如果存在视频
        if (!StringUtils.isEmpty(teamList.get(position).get("video_url") + "")) {
            String VideoImg = teamList.get(position).get("video_logo") + "";
            if (StringUtils.isEmpty(VideoImg)) {
                VideoImg = teamList.get(position).get("send_header_icon_url") + "";
            }

            // 没得图片为单视频
            if (Imgsurl.length() <= 0) {
                // 单视频显示
                holder.big_img_view.setVisibility(View.VISIBLE);
                // 标志
                holder.find_item_big_video_ic.setVisibility(View.VISIBLE);
                // 数据
                mApplication.imageLoader.displayImage(VideoImg, holder.find_item_big_img, optionsImage);
            } else {
                // 视频和其他图片在一起
                // 显示图片模式
                holder.findItemMorePhotoAdapter.getVoide(true);
                // When a video comes with pictures, the grid is shown with video mode on, and
                // JsonUtil.getlist gets the video cover along with the picture URLs.
                holder.find_more_photo.setVisibility(View.VISIBLE);
                holder.big_img_view.setVisibility(View.GONE);
                // 数据
                holder.GridViewDate.addAll(JsonUtil.getlist(Imgsurl, VideoImg));
                holder.findItemMorePhotoAdapter.notifyDataSetChanged();
            }
        }else{
             // With no video, the layout depends on the picture count: 0 shows text only, 1 shows
             // the big square image, and 2 or more show the grid.
             switch(Imgsurl.length()){
                case 0 :
                    // 文字动态
                    holder.find_item_big_video_ic.setVisibility(View.GONE);
                    holder.big_img_view.setVisibility(View.GONE);
                    break;
                case 1 :
                    // 单图显示
                    holder.big_img_view.setVisibility(View.VISIBLE);
                    holder.find_item_big_video_ic.setVisibility(View.GONE);
                    
                    try {
                        String BigImg = ""+Imgsurl.get(0);
                        // An empty URL is passed to the loader as null rather than as an empty
                        // string.
                        if(StringUtils.isEmpty(BigImg)){
                            BigImg = null;
                        }
                        mApplication.imageLoader.displayImage(BigImg, holder.find_item_big_img, optionsImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }                   
                    break;
                default :
                    // 显示图片模式
                    holder.find_more_photo.setVisibility(View.VISIBLE);
                    holder.big_img_view.setVisibility(View.GONE);
                    // Marks the grid as holding pictures only, since this branch has no video.
                    holder.findItemMorePhotoAdapter.getVoide(false);
                    // 数据
                    holder.GridViewDate.addAll(JsonUtil.getlist(Imgsurl));
                    holder.findItemMorePhotoAdapter.notifyDataSetChanged();       
            }                    
        }
        
        // A missing user name is shown as the text "null".
        holder.find_item_name.setText(teamList.get(position).get("send_user_name") + "");
        String imageHead = teamList.get(position).get("send_header_icon_url") + "";
        if(StringUtils.isEmpty(imageHead)){
            imageHead = null;
        }
        mApplication.imageLoader.displayImage(imageHead, holder.find_item_head_img, optionsImage);
        holder.find_item_title.setText(teamList.get(position).get("title") + "");
        holder.find_item_discription.setText(teamList.get(position).get("description") + "");

        // 标签
        List<Map<String, Object>> tagList = JsonUtil.getlistForJson("" + teamList.get(position).get("tags"));       
        // A post with team_type "1" gets the "答疑 | " prefix before its first tag; only the first
        // tag is shown, and no tags gives empty text.
        if ("1".equals(teamList.get(position).get("team_type") + "")) {
            holder.find_item_tag.setText(tagList.size() > 0 ? "答疑 | " + tagList.get(0).get("tag_name") : "");
        } else {
            holder.find_item_tag.setText(tagList.size() > 0 ? tagList.get(0).get("tag_name") + "" : "");
        }
        // An empty love_num counts as 0, and "12" gives 12; a non-numeric value throws
        // NumberFormatException. The value is kept final because the click handler needs the count
        // as it was at bind time.
        final int love_num_int = Integer.parseInt(StringUtils.isEmpty("" + teamList.get(position).get("love_num")) ? "0" : "" + teamList.get(position).get("love_num"));
        holder.find_item_lovers_num.setText("" + love_num_int);
        // 浏览量
        holder.find_item_read_num.setText(StringUtils.isEmpty(teamList.get(position).get("ctr_num") + "") ? "0" : teamList.get(position).get("ctr_num") + "");

        // 如果已点赞
        if ("1".equals(teamList.get(position).get("is_lover")+"")) {
            // is_lover "1" draws the filled glyph in COLOR3, and anything else draws the outline
            // glyph in grey.
            holder.find_item_lovers_ic.setText(R.string.love_click);
            holder.find_item_lovers_ic.setTextColor(COLOR3);
        } else {
            holder.find_item_lovers_ic.setText(R.string.love_ic);
            holder.find_item_lovers_ic.setTextColor(COLOR2);
        }
        
        // Listeners are set again on every bind so the captured position matches the post this
        // recycled row now shows.
        holder.find_item_head_img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InterfaceUtils. toMyAccount(context, ""+ teamList.get(position).get("send_user_id"));
            }
        });

        holder.find_item_lovers_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless isLoginAndCompelete returns true; the scale animation plays
                // at once, but the count and icon change only after the server replies with
                // success.
                if(InterfaceUtils.isLoginAndCompelete(context)){
                    LoveAnimationTools.scale(v);
                    LoveRequest(teamList.get(position).get("team_id") + "",position, love_num_int);
                }
            }

        });
        return vi;
    }
    
    /**
     * Caches the row's views, plus the grid's data list and adapter, so binding avoids
     * findViewById and a new child adapter each time.
     */
    private class ViewHolder{
        private ImageView find_item_head_img;
        private ImageView find_item_big_img;
        private TextView find_item_name;
        private TextView find_item_address;
        private TextView find_item_discription;
        private TextView find_item_title;
        private TextView find_item_tag;
        private TextView find_item_lovers_num;
        private TextView find_item_read_num;
        private TextView find_item_big_video_ic;
        private TextView find_item_lovers_ic;
        private TextView find_item_read_ic;
        private View big_img_view;
        private GridViewForScrollView find_more_photo;
        private ArrayList<String> GridViewDate;
        private FindItemMorePhotoAdapter findItemMorePhotoAdapter;
    }
    
    /**
     * Signs the request with an MD5 of user id, Unix time in seconds and open key. For example,
     * 1700000000123 ms gives timestamp "1700000000". Missing preference values become the text
     * "null". to_content_type "1" is sent for every post.
     */
    private void LoveRequest(String id,final int position,final int love_num_int) {
                
        String userId = "" + Mysharedpreference.getstring(mActivity, "login_info", "user_id");
        String openKey = "" + Mysharedpreference.getstring(mActivity, "login_info", "open_key");
        Map<String, String> params = new HashMap<String, String>();
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("to_content_type", "1");
        params.put("to_content_id", id);
        params.put("uid", userId);        
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));

        // Updates the display only when JsonUtil.pasrseMessage accepts the response; errors are
        // ignored, so the row stays as it was.
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mActivity) {
            @Override
            public void reqSuccess(String response) {
                Map<String, Object> postResult = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(postResult, mActivity)) {
                    ChangeLoveDisplay(position, love_num_int,"adapter");
                }
            }

            @Override
            public void reqError(String error) {

            }

        };
        
        // The endpoint path is also passed as the request's tag.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "lover/addorcancel", params, volleyRequest, "lover/addorcancel");
    }
    
    /**
     * With source "adapter", a liked post becomes unliked with love_num_int - 1, for example 5
     * becomes 4, and an unliked post becomes liked with love_num_int + 1. With any other source, a
     * liked post gets is_lover "0" and love_num_int + 1. The new count is stored as an Integer,
     * which getView reads back through string concatenation.
     */
    public void ChangeLoveDisplay(int position,int love_num_int,String source){
        if ("1".equals("" + teamList.get(position).get("is_lover"))) {
            if ("adapter".equals(source)) {
                teamList.get(position).put("is_lover", "0");
                teamList.get(position).put("love_num", love_num_int - 1);
            } else {
                teamList.get(position).put("is_lover", "0");
                teamList.get(position).put("love_num", love_num_int + 1);
            }

        } else {
            teamList.get(position).put("is_lover", "1");
            teamList.get(position).put("love_num", love_num_int + 1);
        }
        // Redraws the rows so getView reads the changed map again.
        this.notifyDataSetChanged();
    }
}
