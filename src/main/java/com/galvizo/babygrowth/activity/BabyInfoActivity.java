/*
 * Shows one baby's profile and lets the user change its avatar, name, gender and birthday, sending
 * each edit to the server through BabyNetwork.updateBaby with a one-key map. initViews binds the
 * views and reads the baby id from the intent, then loadBabyInfo fills the views from the server
 * and initDatePicker builds the picker that the birthday row later opens. A new avatar goes from
 * showAvatarDialog through a permission check or onRequestPermissionsResult, then the gallery or
 * camera, then onActivityResult and a UCrop crop, and ends in handleCropResult, which shows and
 * uploads it. The name popup, the global layout listener and shouldShowKeyboard together decide
 * whether the soft keyboard is toggled when the popup closes.
 */
package com.galvizo.babygrowth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.callback.DoneCallback;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.utils.QiniuUploader;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.widget.CircleImageView;
import com.galvizo.babygrowth.widget.CustomDatePicker;
import com.galvizo.babygrowth.widget.CustomDialog;
import com.galvizo.babygrowth.widget.GenderDialog;
import com.galvizo.babygrowth.widget.InputPopup;
import com.galvizo.babygrowth.widget.MyEditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Response;

/**
 * 宝贝信息界面。
 * 录入或更改宝贝头像、姓名、性别、生日。
 * 可以查看红绿珍宝、宝贝相册的信息，并可跳转到红绿珍宝界面。
 */

public class BabyInfoActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, DoneCallback,
        MyEditText.OnInputDoneListener {

    /**
     * Intent extra key for the baby id; when the extra is absent initViews stores -1 and
     * loadBabyInfo then falls back to the id kept by SpUtils.
     */
    public static String babyIdExtra = "current_baby_id";
    /**
     * 宝贝id
     */
    private int babyId = -1;
    /**
     * 宝贝头像
     */
    private CircleImageView avatarView;
    /**
     * 性别
     */
    private ImageView genderView;
    /**
     * 宝贝姓名
     */
    private TextView nameView;
    /**
     * 宝贝生日
     */
    private TextView birthdayView;
    /**
     * 日期选择器
     */
    private CustomDatePicker datePicker;
    /**
     * 宝贝生日一栏，包括左侧文字与右侧textView。
     * 点击后，弹出之前建立好的日期选择器。
     */
    private RelativeLayout birthdayLayout;
    /**
     * 宝贝性别一栏，包括左侧文字与右侧textView。
     * 点击后，弹出宝贝性别选择对话框。
     */
    private RelativeLayout genderLayout;
    /**
     * 红绿珍宝一栏
     */
    private RelativeLayout firstLayout;
    /**
     * 红绿珍宝完成个数
     */
    private TextView firstCountView;
    /**
     * 宝贝相册一栏
     */
    private RelativeLayout albumLayout;
    /**
     * 照片数量
     */
    private TextView albumCountView;
    /**
     * 性别选择对话框
     */
    private GenderDialog genderDialog;
    /**
     * 宝贝名字输入框
     */
    InputPopup inputPopup;
    /**
     * 作为根视图存在,与输入法相关
     */
    View rootView;
    /**
     * 输入法是否处于弹出状态，名字输入框关闭时据此切换输入法。
     */
    private boolean shouldShowKeyboard = true;
    /**
     * Raises the keyboard in showInputPopup and toggles it again when the name popup is dismissed.
     */
    InputMethodManager inputMethodManager;

    /**
     * Base folder for the camera photo path built below.
     */
    private String externalStorageDir = String.valueOf(Environment.getExternalStorageDirectory());
    /**
     * The name holds only today's year, month and day, so every camera shot taken on the same day
     * writes to the same path.
     */
    private String photoFileName = "baby" + DateFormat.format("yyyy-MM-dd", new Date()) + ".jpg";
    /**
     * 获取从相机来的照片存放的路径
     */
    private String photoPath = externalStorageDir + "/" + photoFileName;

    /**
     * Dims or restores the whole window by setting its alpha; showInputPopup passes 0.8 and the
     * name popup's dismiss listener passes 1 to undo it.
     */
    public static void setActivityAlpha(Activity context, float alpha) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alpha;
        context.getWindow().setAttributes(params);
    }

    /**
     * 唤起系统相机，将拍摄的照片存放到指定路径。
     */
    private void startImageCapture(Activity activity, int requestCode, String path) {
        // The camera writes the full image to this file URI; onActivityResult crops the same
        // photoPath when request code 2 comes back with RESULT_OK.
        Uri capture = Uri.fromFile(new File(path));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capture);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs after UCrop returns; a null intent or a null output URI is ignored, otherwise the
     * cropped image is shown at once in the avatar view and uploaded for the current babyId.
     */
    private void handleCropResult(Intent intent) {
        if (intent != null) {
            Uri uri = UCrop.getOutput(intent);
            if (uri != null) {
                Glide.with(BabyInfoActivity.this).load(uri).bitmapTransform(new CenterCrop(getCurrentActivity())).placeholder(AppHelper.getDrawable(R.drawable.settings_avatar_default_50)).into(avatarView);
                // The uploader takes a file path, so the cropped URI is converted first.
                QiniuUploader.uploadAvatarForBaby(this, AppHelper.getPathFromUri(this, uri), this.babyId);
            }
        }
    }

    /**
     * InputPopup类主要控制输入法的弹出与收回，此方法唤起
     * 输入法。
     */
    private void showInputPopup(View view) {
        // The popup is anchored to the bottom and the window dimmed, and the edit text takes focus
        // before the keyboard is toggled so that typing goes into it.
        inputPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setActivityAlpha(BabyInfoActivity.this, 0.8f);
        inputPopup.getEditText().setFocusable(true);
        inputPopup.getEditText().requestFocus();
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * <p>更换头像选择对话框</p>
     * 在 onClick 中，当用户点击宝宝头像时调用。
     * @param activity 作为该对话框的上下文
     */
    private void showAvatarDialog(final BaseActivity activity) {
        final CustomDialog dialog = new CustomDialog(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_item, null);
        View fromLocalView = contentView.findViewById(R.id.dialog_item_localSelect);
        View fromShootView = contentView.findViewById(R.id.dialog_item_shoot);
        dialog.setCancelable(true);

        // 从资源选择，从本地选取作为头像
        fromLocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Picking from the gallery needs storage permission; without it the request goes
                // out with code 10005, and onRequestPermissionsResult opens the gallery once it is
                // granted.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10005);
                } else {
                    pickImageFromGallery();
                }
            }
        });

        // 拍摄最新照片，并拍摄作为头像
        fromShootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera path asks for camera and storage together under code 10002; the
                // result handler looks only at the first grant result, which is the camera.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            10002);
                } else {
                    // Request code 2 sends the returned shot to the crop step in onActivityResult.
                    startImageCapture(activity, 2, photoPath);
                }
            }
        });

        dialog.setCustomView(contentView);
        dialog.show();
    }

    /**
     * 获取宝宝信息的方法。根据宝宝的id，从服务器获取宝宝的具体信息并显示。
     */
    private void loadBabyInfo() {
        // -1 means the intent carried no id, so the id stored by SpUtils is used instead.
        if (babyId == -1) {
            babyId = SpUtils.getBabyId();
        }
        BabyNetwork.getInstance().getBaby(babyId, new ResultSubscriber() {

            // Not an override; onNext casts the raw result and forwards it here.
            public void onSuccess(Response<BabyResponse> response) {

                // A non-successful response goes to the base activity's handleError and leaves the
                // views as they were.
                if (response.isSuccessful()) {
                    Glide.with(BabyInfoActivity.this)
                            .load(response.body().getAvatar())
                            .into(avatarView);
                    nameView.setText(response.body().getName());
                    birthdayView.setText(response.body().getBirthday());
                    /**
                     * 判断宝宝的性别，如果是f就显示女孩的性别图片，是m就显示男孩的性别图片
                     * 如果不是上述两种情况就不显示图标。
                     */
                    if ("f".equals(response.body().getGender())) {
                        genderView.setBackground(AppHelper.getDrawable(R.drawable.guide_girl));
                    } else if ("m".equals(response.body().getGender())) {
                        genderView.setBackground(AppHelper.getDrawable(R.drawable.guide_boy));
                    } else {
                        // When the gender is unknown the icon is hidden until a choice in the
                        // gender dialog shows it again.
                        genderView.setVisibility(View.INVISIBLE);
                    }
                    /**
                     * 取得红绿珍宝完成信息与宝宝相册信息。
                     */
                    firstCountView.setText(response.body().getTag_finished() +
                            "/" + response.body().getTag_count());
                    // Above, the tag row reads finished over total, for example 3 finished of 10
                    // shows 3/10; the album row shows the plain photo count.
                    albumCountView.setText(String.valueOf(response.body().getAlbum_count()));
                } else {
                    handleError(response);
                }
            }

            @Override
            public void onNext(Object o) {
                // The subscriber is untyped, so the object is cast to Response before reaching
                // onSuccess.
                onSuccess((Response) o);
            }
        });
    }

    /**
     * 初始化生日日期选择器
     */
    private void initDatePicker() {
        // The current date and time is the picker's upper bound and the fixed string below is its
        // lower bound, so no birthday later than now can be chosen.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        datePicker = new CustomDatePicker(this, new CustomDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String time) {
                // The picker hands back a "yyyy-MM-dd HH:mm" string; splitting on the space keeps
                // only the "yyyy-MM-dd" part, which is both displayed and sent as the birthday
                // field.
                birthdayView.setText(time.split(" ")[0]);
                HashMap<String, Object> map = new HashMap<>();
                map.put("birthday", time.split(" ")[0]);
                BabyNetwork.getInstance().updateBaby(babyId, map, new ResultSubscriber<Response<BabyResponse>>());
            }
        }, "1950-01-01 00:00", now);
        // With precise time switched off the picker offers dates only, matching the date-only
        // value kept above.
        datePicker.setCanShowAnim(false);
        datePicker.setCanShowPreciseTime(false);
    }

    /**
     * Called by the Enter key listener and by onFinish; trims the input and refuses a blank name
     * with a toast, otherwise shows it and sends only the name field.
     */
    private void saveBabyName() {
        String name = inputPopup.getEditText().getText().toString().trim();

        if (name.equals("")) {
            AppHelper.showToast("宝贝名字不能为空");
        } else {
            // Set so that the popup's dismiss listener toggles the keyboard once more as the popup
            // closes.
            shouldShowKeyboard = true;
            nameView.setText(name);
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", name);
            BabyNetwork.getInstance().updateBaby(babyId, map, new ResultSubscriber<Response<BabyResponse>>());
        }
        // The popup is dismissed and dropped after either outcome, so the next click on the name
        // builds a new InputPopup with new listeners.
        if (inputPopup != null && inputPopup.isShowing()) {
            inputPopup.dismiss();
            inputPopup = null;
        }
    }

    /**
     * 调用本地相册的方法，给其设置一些属性，之后系统会默认调用相册。
     */
    private void pickImageFromGallery() {
        // ACTION_GET_CONTENT with an openable image type asks a picker for a readable content URI;
        // request code 1 sends it to the crop step in onActivityResult.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
    }

    /**
     * 初始化界面控件并加载宝贝信息
     */
    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setBackVisible(true);
        setTitleRes(R.string.base_profile);

        rootView = findViewById(R.id.root);
        // Every layout pass then runs onGlobalLayout, which measures the root and updates
        // shouldShowKeyboard.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Must run before loadBabyInfo, which turns to SpUtils only when this yields -1.
        babyId = getIntent().getIntExtra(babyIdExtra, -1);
        // 头像相关设置
        avatarView = (CircleImageView) findViewById(R.id.baby_base_profile_icon);
        // Each clickable view here is routed to onClick below by its id.
        avatarView.setOnClickListener(this);
        genderView = (ImageView) findViewById(R.id.baby_base_profile_gender);
        // 设置名字输入框相关
        nameView = (TextView) findViewById(R.id.baby_base_profile_name);
        nameView.setOnClickListener(this);
        // 设置生日相关
        birthdayView = (TextView) findViewById(R.id.baby_base_profile_birthday);
        birthdayLayout = (RelativeLayout) findViewById(R.id.baby_base_profile_birthday_ll);
        birthdayLayout.setOnClickListener(this);
        genderLayout = (RelativeLayout) findViewById(R.id.baby_base_profile_gender_ll);
        genderLayout.setOnClickListener(this);
        // 设置红绿珍宝相关
        firstLayout = (RelativeLayout) findViewById(R.id.first_rl);
        firstLayout.setOnClickListener(this);
        // 设置宝贝相册相关
        albumLayout = (RelativeLayout) findViewById(R.id.album_rl);
        albumLayout.setOnClickListener(this);
        firstCountView = (TextView) findViewById(R.id.first_count);
        albumCountView = (TextView) findViewById(R.id.album_count);
        // 加载宝贝信息
        loadBabyInfo();
        // The picker only has to exist before the user taps the birthday row, so building it after
        // the load starts is enough.
        initDatePicker();
    }

    @Override
    public void onInputDone(TextView textView) {
        // Closes the popup without saving; the name is saved only through saveBabyName.
        if (inputPopup != null && inputPopup.isShowing()) {
            inputPopup.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baby_info;
    }

    @Override
    public void onFinish() {
        // DoneCallback hook; InputPopup receives this activity in onClick and reports completion
        // here, which saves the name.
        saveBabyName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the gallery, 2 is the camera, and UCrop.REQUEST_CROP is the crop. The
        // camera is cropped only when the shot was taken; a cancelled one leaves no new photo.
        if (requestCode == 1) {
            // A cancelled gallery pick returns no data and is ignored.
            if (null == data) {
                return;
            } else {
                if (data.getData() != null) {
                    AppHelper.startCrop(data.getData(), this);
                } else {
                    AppHelper.showToast("Cannot retrieve selected image");
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The camera wrote to photoPath, so the crop starts from that file.
            AppHelper.startCrop(Uri.fromFile(new File(photoPath)), this);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);
        }
        // Checked for every request code, so an error reported by UCrop shows this toast after
        // handleCropResult has already skipped the missing output.
        if (resultCode == UCrop.RESULT_ERROR) {
            AppHelper.showToast("裁剪图片出现错误");
        }
    }

    @Override
    public void onClick(View view) {
        // The base activity handles its own views first, then the switch covers this screen's ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.baby_base_profile_icon:
                // 换头像
                showAvatarDialog(this);
                break;
            case R.id.baby_base_profile_name:
                // The popup and its listeners are built only while inputPopup is null; a kept
                // popup is just shown again, and saveBabyName resets it to null so the next click
                // rebuilds it.
                if (inputPopup == null) {
                    inputPopup = new InputPopup(BabyInfoActivity.this, this);
                    showInputPopup(view);
                    // Prefills the current name and puts the cursor after its last character.
                    inputPopup.getEditText().setText(nameView.getText().toString().trim());
                    inputPopup.getEditText().setSelection(nameView.getText().toString().trim().length());
                    inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Undoes the 0.8 dimming set in showInputPopup.
                            setActivityAlpha(BabyInfoActivity.this, 1f);
                            // shouldShowKeyboard holds onGlobalLayout's last reading; when the
                            // keyboard looked open it is toggled again to close it.
                            if (shouldShowKeyboard) {
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });
                    inputPopup.getEditText().setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only the key-down Enter saves, so the matching key-up does not save
                            // a second time; returning false leaves the key to the edit text as
                            // well.
                            if (keyCode == KeyEvent.KEYCODE_ENTER
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                saveBabyName();
                            }
                            return false;
                        }
                    });
                } else {
                    showInputPopup(view);
                }
                break;
            case R.id.baby_base_profile_birthday_ll:
                // With no birthday shown the picker opens at the current moment, otherwise at the
                // date already displayed.
                if (TextUtils.isEmpty(birthdayView.getText().toString())) {
                    //auto set current
                    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                    datePicker.show(now);
                } else {
                    datePicker.show(birthdayView.getText().toString());
                }
                break;
            case R.id.baby_base_profile_gender_ll:
                // A new dialog is built on each click, with its listener bound to that instance.
                genderDialog = new GenderDialog(BabyInfoActivity.this, "");
                genderDialog.setOnGenderSelectListener(new GenderDialog.OnGenderSelectListener() {
                    @Override
                    public void onGenderSelected(int genderIndex) {
                        genderDialog.dismiss();
                        genderView.setVisibility(View.VISIBLE);
                        // Index 0 shows the boy icon and sends m, any other index shows the girl
                        // icon and sends f, the same codes loadBabyInfo reads.
                        if (genderIndex == 0) {
                            genderView.setBackground(AppHelper.getDrawable(R.drawable.guide_boy));
                        } else {
                            genderView.setBackground(AppHelper.getDrawable(R.drawable.guide_girl));
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("gender", genderIndex == 0 ? "m" : "f");
                        BabyNetwork.getInstance().updateBaby(babyId, map, new ResultSubscriber<Response<BabyResponse>>());
                    }
                });
                genderDialog.show();
                break;
            case R.id.first_rl:
                // Opens TempletActivity through the base class goTo.
                goTo(BabyInfoActivity.this, TempletActivity.class);
                break;
            case R.id.album_rl:
                // The album row closes this screen instead of opening a new one.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        // An open keyboard shrinks the root, so a root more than 200 px shorter than the display
        // counts as keyboard up; on a 1920 px display a 1100 px root is below 1720 and sets the
        // flag true, while an 1800 px root sets it false.
        if (rootView.getHeight() < (getResources().getDisplayMetrics().heightPixels - 200)) {
            shouldShowKeyboard = true;
        } else {
            shouldShowKeyboard = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both branches check only grantResults[0]; for 10002 that is the camera permission,
        // listed first in the request.
        if (requestCode == 10002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImageCapture(this, 2, photoPath);
            }
        } else if (requestCode == 10005) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            }
        }
    }
}
