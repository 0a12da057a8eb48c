// Stand-in for the lzy image picker library: the crop view's frame styles (the stand-in picker
// does not crop; ImagePicker keeps the style it is given).
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
