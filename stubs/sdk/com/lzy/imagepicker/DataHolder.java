// The app's own addition to the lzy image picker library, placed in its package: hands a list
// to the preview screen without putting it in the intent.
package com.lzy.imagepicker;

import java.util.HashMap;
import java.util.Map;

public class DataHolder {

    public static final String DH_CURRENT_IMAGE_FOLDER_ITEMS = "dh_current_image_folder_items";

    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> data = new HashMap<String, Object>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public void save(String id, Object object) {
        data.put(id, object);
    }

    /** The object saved under id, handed over once. */
    public Object retrieve(String id) {
        return data.remove(id);
    }
}
