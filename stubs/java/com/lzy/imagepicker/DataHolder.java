// Stand-in for com.lzy.imagepicker.DataHolder (lzy ImagePicker library), written from the app's
// calls: keeps lists (the current folder's images) by key between the picker's screens.
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHolder {

    public static final String DH_CURRENT_IMAGE_FOLDER_ITEMS = "dh_current_image_folder_items";

    private static DataHolder instance;

    private final Map<String, List<ImageItem>> data = new HashMap<>();

    public static DataHolder getInstance() {
        if (instance == null) {
            instance = new DataHolder();
        }
        return instance;
    }

    public void save(String id, List<ImageItem> object) {
        data.put(id, object);
    }

    public Object retrieve(String id) {
        return data.get(id);
    }
}
