/*
 * Shows up to four other posts as cells in a two-column grid, each with title, cover image and a
 * video badge. Cell height comes from ToolUtil.getImageItemWidthYetPO for two columns and is set
 * once when a cell is inflated. The adapter keeps the caller's list itself, and clearList and
 * addItemList change it without notifying.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;

import java.util.List;
import java.util.Map;

public class FindPublishResultGridviewAdapter extends BaseAdapter {

    private Context             context      = null;
    private List<Map<String, Object>> OtherPoList;
    private int GRIDNUM = 2;
    private int MAXNUM = 4;
    private DisplayImageOptions optionsImage;
    private int mImageSize;
    private BaseApplication              mApplication;
    private LayoutInflater inflater;
    private Typeface mytypeface;
    
    public FindPublishResultGridviewAdapter(Context context, List<Map<String, Object>> OtherPoList,Typeface typeface) {
        this.context = context;
        this.OtherPoList = OtherPoList;
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
        // The context is cast to Activity, so passing a context that is not an Activity throws
        // ClassCastException.
        mImageSize = ToolUtil.getImageItemWidthYetPO((Activity) context,GRIDNUM,0);
        mytypeface = typeface;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Caps the count at MAXNUM: seven posts show as 4 cells and three posts as 3, and posts
        // past the fourth are never shown.
        return OtherPoList.size() > MAXNUM ? MAXNUM : OtherPoList.size();
    }

    @Override
    public Object getItem(int position) {
        return OtherPoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Neither clearList nor addItemList notifies; the caller must call notifyDataSetChanged to
     * redraw.
     */
    public void clearList() {
        OtherPoList.clear();
    }

    public void addItemList(List<Map<String, Object>> subList){
        OtherPoList.addAll(subList);
    }
    
    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        
        ViewHolder holder;
        if (vi == null) {
            holder = new ViewHolder();
            
            vi = inflater.inflate(R.layout.find_publish_result_grideview_item, null);
            // The fixed cell height is set only at inflate, since recycled cells keep their layout
            // params.
            vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,mImageSize));
            holder.image_item = (ImageView) vi.findViewById(R.id.yet_po_img);
            holder.dec_item = (TextView) vi.findViewById(R.id.yet_po_text);
            holder.po_video = (TextView) vi.findViewById(R.id.gridview_item_video_ic);
            holder.po_video.setTypeface(mytypeface);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.dec_item.setText(""+OtherPoList.get(position).get("explore_title"));
        String ImgUrl = ""+OtherPoList.get(position).get("explore_cover_url");
        // toString() throws NullPointerException if has_explore_video is missing; "0" hides the
        // badge and any other value shows it.
        if ("0".equals(OtherPoList.get(position).get("has_explore_video").toString())) {
            holder.po_video.setVisibility(View.GONE);
        } else {
            holder.po_video.setVisibility(View.VISIBLE);
        }
        // The loader is still called with null when the URL is empty, so every bind makes an image
        // request for this cell even without a URL.
        if(!StringUtils.isEmpty(ImgUrl))
        mApplication.imageLoader.displayImage(ImgUrl, holder.image_item, optionsImage);
        else
        mApplication.imageLoader.displayImage(null, holder.image_item, optionsImage);
        
        
        return vi;
    }
    
    private class ViewHolder{
        private ImageView image_item;
        private TextView dec_item;
        private TextView po_video;
        
    }
}
