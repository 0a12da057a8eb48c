/*
 * Feeds a publish-screen grid from the shared Bimp.tempSelectBitmap photo list and from
 * VideoUpDateList. Cells 0 to n-1 show the n picked photos, cell n is an add-picture button, and
 * cell n+1 is a video slot. The video slot shows either a video thumbnail with a play badge or an
 * add-video image. When seven photos are picked there are only 8 cells, and cell 7 acts as the
 * video slot in place of the add button.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lzy.imagepicker.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.ImageUtils;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishChosePhotoAdapter extends BaseAdapter {
    /**
     * Starts at -1 and is only stored and returned; getView never reads it.
     */
    private int selectedPosition = -1;
    private boolean shape;

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    private Context context;
    private LayoutInflater inflater; // 视图容器

    private DisplayImageOptions optionsImage;
    private BaseApplication application;
    private Activity myactivity;
    /**
     * Index 0 holds the video image source, and index 2 equal to "0" means it is decoded as a
     * local thumbnail rather than loaded through imageLoader. A non-empty index 0 therefore
     * requires at least three entries.
     */
    private List<String> VideoUpDateList = new ArrayList<String>();

    public PublishChosePhotoAdapter(Context context, Activity myactivity, DisplayImageOptions optionsImage,
                                    BaseApplication application, List<String> VideoUpDateList) {
        this.context = context;
        this.myactivity = myactivity;
        this.optionsImage = optionsImage;
        this.application = application;
        this.VideoUpDateList = VideoUpDateList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * n photos give n+2 cells, for example 3 photos give 5 cells. With exactly 7 photos the count
     * is 8, which drops the add-picture cell.
     */
    public int getCount() {
        return (Bimp.tempSelectBitmap.size() == 7) ? 8 : (Bimp.tempSelectBitmap.size() + 2);
    }


    /**
     * Items carry no object or id; callers work from positions.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            holder.paly_vidoe_logo = (ImageView) convertView.findViewById(R.id.play_video_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is the video slot: normally cell n+1, and cell 8 is also caught here.
        if (position == Bimp.tempSelectBitmap.size() + 1 || position == 8) {
            holder.paly_vidoe_logo.setVisibility(View.GONE);
            if (VideoUpDateList != null && VideoUpDateList.size() > 0 && !StringUtils.isEmpty(VideoUpDateList.get(0))) {
                String Video_img = VideoUpDateList.get(0);
                // "0" at index 2 decodes a 200x200 thumbnail from a local path; any other value
                // loads the image through the shared loader.
                if ("0".equals(VideoUpDateList.get(2))) {
                    holder.image.setImageBitmap(
                            ImageUtils.loadImgThumbnail(Video_img, 200, 200));
                } else {
                    application.imageLoader.displayImage(Video_img, holder.image, optionsImage);
                }
                holder.paly_vidoe_logo.setVisibility(View.VISIBLE);
            } else {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_video));
                holder.paly_vidoe_logo.setVisibility(View.GONE);
            }
            // Any cell past index 7 is hidden entirely, badge included.
            if (position > 7) {
                holder.image.setVisibility(View.GONE);
                holder.paly_vidoe_logo.setVisibility(View.GONE);
            }

        } else if (position == Bimp.tempSelectBitmap.size()) {
            // Cell n is the add-picture button, unless it is cell 7, where the video content
            // replaces it.
            holder.paly_vidoe_logo.setVisibility(View.GONE);
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_picture));
            // Only reached with seven photos: this cell becomes the video slot, using the same
            // rules as the branch above.
            if (position == 7) {
                if (VideoUpDateList != null && VideoUpDateList.size() > 0 && !StringUtils.isEmpty(VideoUpDateList.get(0))) {
                    if ("0".equals(VideoUpDateList.get(2))) {
                        holder.image.setImageBitmap(
                                ImageUtils.loadImgThumbnail(VideoUpDateList.get(0), 200, 200));
                    } else {
                        application.imageLoader.displayImage(VideoUpDateList.get(0), holder.image, optionsImage);
                    }
                    holder.paly_vidoe_logo.setVisibility(View.VISIBLE);

                } else {
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_video));
                    holder.paly_vidoe_logo.setVisibility(View.GONE);
                }
            }


        } else {
            // Photo cells show their photo at 200x200, with crop scaling and a hidden play badge.
            holder.image.setImageBitmap(
                    ImageUtils.loadImgThumbnail(Bimp.tempSelectBitmap.get(position).path, 200, 200));
            // Only photo cells set CENTER_CROP; the other branches leave the scale type as it was.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.paly_vidoe_logo.setVisibility(View.GONE);
        }
        return convertView;
    }


    public class ViewHolder {
        public ImageView image;
        public ImageView paly_vidoe_logo;

    }


}
