/*
 * Feeds a publish-screen grid from a list of ImageItem photos plus a video slot, loading images
 * through the ImagePicker singleton's loader. Every call inflates a new cell whose height is set
 * to mImageSize. The layout follows the list size n: photos at 0 to n-1 with cell 0 badged, then
 * an add-picture cell while n is below 7, then the video slot. An empty list gives just the
 * add-picture cell and the video slot.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishChosePhotoAdapter_N extends BaseAdapter {
    private Activity mActivity;
    /**
     * Cell height in pixels, computed once from the activity by ToolUtil.getImageItemWidthYetPO
     * with 4 and 20.
     */
    private int mImageSize;
    private Context context;
    private LayoutInflater inflater; // 视图容器
    private DisplayImageOptions optionsImage;
    private BaseApplication application;
    /**
     * A non-empty index 1 marks that a video is present, and index 0 is the image shown for it.
     * Both indexes must exist when the list is non-empty.
     */
    private List<String> VideoUpDateList = new ArrayList<String>();
    /**
     * Held by reference, so the count and cells follow any changes the caller makes to the list.
     */
    private ArrayList<ImageItem> list;
    private boolean isFrist = true;

    public PublishChosePhotoAdapter_N(Context context, DisplayImageOptions optionsImage,
                                      BaseApplication application, ArrayList<ImageItem> list, Activity activity, List<String> VideoUpDateList) {
        this.context = context;
        this.optionsImage = optionsImage;
        this.application = application;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.VideoUpDateList = VideoUpDateList;
        mImageSize = ToolUtil.getImageItemWidthYetPO(activity, 4, 20);
        mActivity = activity;
    }


    /**
     * Same count rule as the grid's cell layout: n+2 cells, except 8 when there are exactly 7
     * photos. For example 3 photos give 5 cells and 7 photos give 8.
     */
    public int getCount() {
        isFrist = true;
        return (list.size() == 7) ? 8 : (list.size() + 2);
    }


    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A fresh view is inflated for every position; no view recycling
        View view = inflater.inflate(R.layout.item_published_grida, parent, false);
        // Each cell gets a fixed height of mImageSize and the full column width.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mImageSize));
        ImageView image = (ImageView) view.findViewById(R.id.item_grida_image);
        ImageView paly_vidoe_logo = (ImageView) view.findViewById(R.id.play_video_logo);
        TextView first_view = (TextView) view.findViewById(R.id.first_view);
        view.setTag(holder);

        // Both badges start hidden, and only the branches below turn them on.
        if (list.size() > 0) {
            paly_vidoe_logo.setVisibility(View.GONE);
            first_view.setVisibility(View.GONE);
            if (position < list.size()) {
                ImagePicker.getInstance().getImageLoader().displayImage(mActivity, list.get(position).path, image, 0, 0);
                // The first photo cell shows the first_view label.
                if (position == 0) {
                    first_view.setVisibility(View.VISIBLE);
                }
            } else {
                // Below seven photos, cell n is the add-picture button and cell n+1 the video
                // slot. For example 3 photos give cells 3 and 4.
                if (list.size() < 7) {
                    if (position == list.size()) {
                        image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_picture));
                    } else {
                        if (VideoUpDateList != null && VideoUpDateList.size() > 0 && !StringUtils.isEmpty(VideoUpDateList.get(1))) {
                            String Video_img = VideoUpDateList.get(0);
                            ImagePicker.getInstance().getImageLoader().displayImage(mActivity, Video_img, image, 0, 0);
                            paly_vidoe_logo.setVisibility(View.VISIBLE);
                        } else {
                            image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_video));
                            paly_vidoe_logo.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With seven photos only cell 7 is past the photos, and it becomes the video
                    // slot.
                    if (VideoUpDateList != null && VideoUpDateList.size() > 0 && !StringUtils.isEmpty(VideoUpDateList.get(1))) {
                        String Video_img = VideoUpDateList.get(0);
                        ImagePicker.getInstance().getImageLoader().displayImage(mActivity, Video_img, image, 0, 0);
                        paly_vidoe_logo.setVisibility(View.VISIBLE);
                    } else {
                        image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_video));
                        paly_vidoe_logo.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            // No photos: cell 0 adds a picture and cell 1 is the video slot.
            first_view.setVisibility(View.GONE);
            if (position == 0) {
                image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_picture));
            } else {
                if (VideoUpDateList != null && VideoUpDateList.size() > 0 && !StringUtils.isEmpty(VideoUpDateList.get(1))) {
                    String Video_img = VideoUpDateList.get(0);
                    ImagePicker.getInstance().getImageLoader().displayImage(mActivity, Video_img, image, 0, 0);
                    paly_vidoe_logo.setVisibility(View.VISIBLE);
                } else {
                    image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_video));
                    paly_vidoe_logo.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }


    public class ViewHolder {
        public ImageView image;
        public ImageView paly_vidoe_logo;

    }


}
