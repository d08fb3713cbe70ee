package com.galvizo.babygrowth.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.Album;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaUtils {

    /**
     * First frame of a local video file or of a video URL; null when it cannot be read.
     */
    public static Bitmap getVideoThumbnail(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
                retriever.setDataSource(pathOrUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(pathOrUrl);
            }
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A card's media files live in files/cards/&lt;cardId&gt;/; an absolute path is already the
     * file.
     */
    public static String buildFilePath(String cardId, String path) {
        if (new File(path).isAbsolute()) {
            return path;
        }
        File cardDir = new File(new File(App.getContext().getFilesDir(), "cards"), cardId);
        return new File(cardDir, path).getAbsolutePath();
    }

    public static Bitmap getVideoFrame(String cardId, String path) {
        return getVideoThumbnail(buildFilePath(cardId, path));
    }

    /**
     * One Album row per picked image, stamped with the album id and the logged-in user.
     */
    public static List<Album> buildAlbums(int albumId, List<ImageItem> images) {
        List<Album> albums = new ArrayList<>();
        int userId = 0;
        try {
            userId = Integer.parseInt(LoginStore.getUserId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        for (ImageItem item : images) {
            Album album = new Album();
            album.setId(albumId);
            album.setUser_id(userId);
            album.setUrl(item.path);
            albums.add(album);
        }
        return albums;
    }
}
