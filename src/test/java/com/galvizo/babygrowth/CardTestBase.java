package com.galvizo.babygrowth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.utils.SpUtils;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.robolectric.Shadows.shadowOf;

/** Photo-card tests: a signed-in user with a current baby, albums made over the API, picked JPEGs, views in popups and dialogs. */
abstract class CardTestBase extends AppTestBase {
    protected int babyId;

    @After
    public void forgetWechat() {
        // Tests set a Wechat client; clearing it keeps the next test from seeing one installed.
        ShareSDK.clearWechatClient();
    }

    protected void signInWithBaby() {
        signIn();
        babyId = call("POST", "babys", null, "name", "豆豆", "gender", "m", "birthday", "2020-01-01").getAsJsonObject().get("id").getAsInt();
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", babyId);
    }

    protected int album(String title, int tagId, String... photos) {
        // The description is the title plus 的故事, which tests assert on.
        return call("POST", "babys/" + babyId + "/albums", null, "title", title, "description", title + "的故事", "baby_time", "1周岁",
                "type", "image", "tag_id", tagId, "photos", Arrays.asList(photos)).getAsJsonObject().get("id").getAsInt();
    }

    protected static JsonObject serverAlbum(int id) {
        return call("GET", "albums/" + id, null).getAsJsonObject();
    }

    /** A small real JPEG, as the picker hands it back. */
    protected static ImageItem picked(String name) throws Exception {
        File file = new File(App.getContext().getExternalFilesDir(null), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The blue channel follows the name's length, so differently named picks differ.
        bitmap.eraseColor(Color.rgb(200, 120, name.length() * 20));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        return item;
    }

    /** The view with this id in the newest window that has one (popups and dialogs included). */
    protected static View shown(int id) {
        try {
            // Walks the window manager's roots by reflection, newest first, because popups and
            // dialogs are outside the activity's view tree.
            Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
            List<View> roots = ReflectionHelpers.getField(global, "mViews");
            for (int i = roots.size() - 1; i >= 0; i--) {
                View view = roots.get(i).findViewById(id);
                if (view != null) return view;
            }
            // No window has the id.
            return null;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
