// Stand-in for com.lzy.imagepicker.bean.ImageItem (lzy ImagePicker library), written from the
// app's calls: one image, by path (a local file or a URL).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /**
     * Only path is kept; the library's ImageItem also carries name, size, width, height, mime type
     * and add time.
     */
    public String path;
}
