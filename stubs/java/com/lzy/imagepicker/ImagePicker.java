// Stand-in for com.lzy.imagepicker.ImagePicker (lzy ImagePicker library), written from the app's
// calls: holds the selection limit for ImageGridActivity and the picker's result/extra names.
package com.lzy.imagepicker;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    private static ImagePicker instance;

    private int selectLimit = 9;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }
}
