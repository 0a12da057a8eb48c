// Stand-in for the lzy image picker library: the picker's settings and the extras and result
// codes of its screens (ImageGridActivity answers RESULT_CODE_ITEMS with EXTRA_RESULT_ITEMS,
// ImagePreviewDelActivity answers RESULT_CODE_BACK with EXTRA_IMAGE_ITEMS). The selection is the
// app's shared Bimp.tempSelectBitmap. No cropping and no camera cell: those settings are kept only.
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private int selectLimit = 9;
    private boolean showCamera;
    private boolean crop;
    private boolean saveRectangle;
    private CropImageView.Style style;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /** Adds item to (isAdd) or takes it out of the selection; an item already there is not added twice. */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        // Works on the shared Bimp list, ignores position and notifies no one, unlike the
        // library's ImagePicker, which keeps its own selected list and tells its selection
        // listeners.
        if (isAdd) {
            if (!Bimp.tempSelectBitmap.contains(item)) {
                Bimp.tempSelectBitmap.add(item);
            }
        } else {
            Bimp.tempSelectBitmap.remove(item);
        }
    }
}
