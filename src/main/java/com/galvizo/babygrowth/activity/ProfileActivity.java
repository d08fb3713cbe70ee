/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and bound phone number.
 * initViews fetches the user info when a network is available, and userInfoCallback either fills
 * the views or switches to the retry panel; both retry views run the same fetch again. The avatar
 * row opens a dialog that starts the gallery or the camera once the needed runtime permission is
 * held; either result goes through a crop step, and the cropped image is shown, passed to
 * QiniuUploader and followed by a fresh fetch. Gender is patched as soon as it is picked, while
 * the nickname is sent only when the header's save text is tapped.
 */
package com.galvizo.babygrowth.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api.UserApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.UserInfoResponse;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.NetworkUtils;
import com.galvizo.babygrowth.utils.QiniuUploader;
import com.galvizo.babygrowth.widget.GenderDialog;
import com.galvizo.babygrowth.widget.ItemDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.HttpException;

public class ProfileActivity extends BaseActivity {

    /**
     * Request codes 1 and 2 come back in onActivityResult next to 102 and UCrop.REQUEST_CROP, so
     * they must stay distinct from those; the two permission codes come back in
     * onRequestPermissionsResult.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int CAMERA_REQUEST = 2;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 10002;
    private static final int WRITE_EXTERNAL_PERMISSION_REQUEST_CODE = 10005;

    private String tag = "ProfileActivity";

    private ImageView iconView;
    private EditText nicknameEdit;
    private TextView genderView;
    private TextView phoneNumberView;
    private RelativeLayout contentLayout;
    private RelativeLayout noWifiLayout;
    private TextView retryView;

    private GenderDialog genderDialog;

    private RelativeLayout iconLayout;
    private RelativeLayout genderLayout;
    private RelativeLayout phoneNumberLayout;

    /**
     * The photo path is fixed when the activity is created: the external storage root, then
     * "baby", the creation day as yyyy-MM-dd and ".jpg". Captures from screens created on the same
     * day reuse one file name. The camera writes to this path and the camera branch of
     * onActivityResult reads it back for cropping.
     */
    private String externalDir = String.valueOf(Environment.getExternalStorageDirectory());
    private String photoFileName = "baby" + DateFormat.format("yyyy-MM-dd", new Date()) + ".jpg";
    private String photoPath = externalDir + "/" + photoFileName;

    /**
     * Key under which the phone-binding screen's result intent carries the number read in
     * onActivityResult.
     */
    public static String phoneNumberExtra = "phone_number";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setTitleRes(R.string.my_file);
        setBackVisible(true);
        setRightTextVisible(true);
        setRightTextRes(R.string.profile_save);

        contentLayout = (RelativeLayout) findViewById(R.id.profile_all_rl);
        phoneNumberLayout = (RelativeLayout) findViewById(R.id.profile_phone_number_ll);
        noWifiLayout = (RelativeLayout) findViewById(R.id.profile_no_wifi);
        noWifiLayout.setOnClickListener(this);
        retryView = (TextView) findViewById(R.id.no_wifi_retry);
        retryView.setOnClickListener(this);

        iconLayout = (RelativeLayout) findViewById(R.id.profile_icon_ll);
        iconLayout.setOnClickListener(this);
        genderLayout = (RelativeLayout) findViewById(R.id.profile_gender_ll);
        genderLayout.setOnClickListener(this);



        iconView = (ImageView) findViewById(R.id.profile_icon);
        nicknameEdit = (EditText) findViewById(R.id.profile_nickname);
        genderView = (TextView) findViewById(R.id.profile_gender);
        phoneNumberView = (TextView) findViewById(R.id.profile_phone_number);


        // Without a network no request is made: the retry panel replaces the form and the save
        // text is hidden, so an empty nickname field cannot be saved.
        if (NetworkUtils.isNetworkAvailable(this)) {
            UserApi.getInstance().fetchUserInfo(userInfoCallback);
        } else {
            noWifiLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            setRightTextVisible(false);
        }
    }

    /**
     * Holds the body of the latest successful fetch; each success replaces it.
     */
    private UserInfoResponse userInfo;


    /**
     * One callback serves the first load, both retry taps and the refresh after a crop. Each
     * success rewrites every field, including the nickname box, so any unsaved nickname edit is
     * replaced by the server value.
     */
    ResultSubscriber<Response<UserInfoResponse>> userInfoCallback = new ResultSubscriber<Response<UserInfoResponse>>() {
        @Override
        public void onNext(Response<UserInfoResponse> response) {
            // A failed response has no body, so it shows the retry panel as onError does.
            if (!response.isSuccessful()) {
                onError(new HttpException(response));
                return;
            }
            noWifiLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            setRightTextVisible(true);
            userInfo = response.body();
            Glide.with(getCurrentActivity())
                    .load(response.body().getAvatar())
                    .transform(new CenterCrop(ProfileActivity.this))
                    .placeholder(AppHelper.getDrawable(R.drawable.settings_avatar_default_50))
                    .into(iconView);
            nicknameEdit.setText(response.body().getName());
            // Puts the cursor after the loaded nickname so typing appends to it.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
            // Only "m" and "f" map to a gender label; any other value, or none, shows the unknown
            // label.
            if ("m".equals(response.body().getGender())) {
                genderView.setText(R.string.male);
            } else if ("f".equals(response.body().getGender())) {
                genderView.setText(R.string.female);
            } else {
                genderView.setText(R.string.unknow);
            }

            // A bound number is shown and its row is disabled. An empty or null number shows the
            // unbound label, and only then is the click listener attached that opens the binding
            // screen.
            if (!TextUtils.isEmpty(response.body().getMobile())) {
                phoneNumberView.setText(response.body().getMobile());
                phoneNumberLayout.setEnabled(false);
            } else {
                phoneNumberView.setText(R.string.unbind);
                phoneNumberLayout.setOnClickListener(ProfileActivity.this);
                phoneNumberLayout.setEnabled(true);
            }


        }

        @Override
        public void onError(Throwable e) {
            setRightTextVisible(false);
            noWifiLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    };

    /**
     * The file Uri goes in EXTRA_OUTPUT, so the camera app writes the full image to path instead
     * of returning it in the result intent; the result comes back under requestCode.
     */
    private void startCamera(Activity activity, int requestCode, String path) {
        Uri imageUri = Uri.fromFile(new File(path));

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        activity.startActivityForResult(intentCamera, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo(requestCode + "::" + resultCode);
        // 绑定手机
        if (requestCode == 102 && resultCode == 1002) {
            // Request 102 is the binding screen started from the phone row; the returned number is
            // only displayed, and the next successful fetch sets it from the server.
            String phoneNumber = data.getStringExtra(phoneNumberExtra);
            phoneNumberView.setText(phoneNumber);
        } else if (requestCode == PICK_IMAGE_REQUEST) { // gallery
            // The result code is not checked on this branch, so a cancelled pick, which carries no
            // data, ends in the toast.
            if (data != null && data.getData() != null) {
                Uri selectedUri = data.getData();
                AppHelper.startCrop(selectedUri, this);
            } else {
                AppHelper.showToast("Cannot retrieve selected image");
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) { // camera
            // Only a finished capture is cropped; a cancelled one leaves no new file at photoPath.
            AppHelper.startCrop(Uri.fromFile(new File(photoPath)), this);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // Cropping is started by AppHelper.startCrop from both the gallery and camera
            // branches, and its result returns here.
            handleCropResult(data);
        }
        // Checked after the request-code dispatch for every request, so a crop error still passes
        // through handleCropResult before the toast.
        if (resultCode == UCrop.RESULT_ERROR) {
            AppHelper.showToast("裁剪图片出现错误");
        }
    }

    /**
     * Null data or a missing output Uri is ignored. Otherwise the cropped image is shown locally
     * at once, its file path is handed to QiniuUploader.uploadAvatar, and the user info is fetched
     * again through userInfoCallback.
     */
    private void handleCropResult(Intent data) {
        if (data != null) {
            Uri returnUri = UCrop.getOutput(data);
            if (returnUri != null) {
                Glide.with(this)
                        .load(returnUri)
                        .transform(new CenterCrop(getCurrentActivity()))
                        .placeholder(AppHelper.getDrawable(R.drawable.settings_avatar_default_50))
                        .into(iconView);
                QiniuUploader.uploadAvatar(AppHelper.getPathFromUri(this, returnUri), this);
                UserApi.getInstance().fetchUserInfo(userInfoCallback);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case is keyed by the id of the clicked view; the no-wifi panel, its retry text, the
        // phone row and the header's save text all route here.
        switch (v.getId()) {
            case R.id.profile_icon_ll:
                AnalyticsUtils.onEvent(this, EventNames.editMyAvatar);
                showAvatarDialog(this);
                break;
            case R.id.profile_gender_ll:
                AnalyticsUtils.onEvent(this, EventNames.editMyGender);
                // The dialog receives the label currently shown, so the current gender can be
                // preselected.
                genderDialog = new GenderDialog(this, genderView.getText().toString());
                genderDialog.setOnGenderSelectListener(new GenderDialog.OnGenderSelectListener() {
                    @Override
                    public void onGenderSelected(int checkIndex) {
                        genderDialog.dismiss();
                        // Index 0 maps to male and "m"; any other index maps to female and "f".
                        if (checkIndex == 0) {
                            genderView.setText(R.string.male);
                        } else {
                            genderView.setText(R.string.female);
                        }
                        // The label is set before the patch is sent, and nothing in this listener
                        // reverts it if the request fails.
                        HashMap<String, Object> body = new HashMap<>();
                        body.put("gender", checkIndex == 0 ? "m" : "f");
                        UserApi.getInstance().patchUserInfo(body, new ResultSubscriber<Response<ResponseBody>>());
                    }
                });
                genderDialog.show();

                break;
            case R.id.profile_phone_number_ll:
                AnalyticsUtils.trackBounceMyPhone(this, "unbounding");
                Intent intent = new Intent(this, BindPhoneAcrivity.class);
                // 102 is the request code the binding branch of onActivityResult matches.
                startActivityForResult(intent, 102);
                break;
            case R.id.no_wifi_retry:
            case R.id.profile_no_wifi:
                // Both retry views fetch again without a network check; a failed attempt brings
                // the panel back through onError.
                UserApi.getInstance().fetchUserInfo(userInfoCallback);
                break;
            case R.id.right_tv:
                AnalyticsUtils.onEvent(this, EventNames.editMyNickname);
                HashMap<String, Object> body = new HashMap<>();
                // All spaces are stripped before sending, so "a b" is saved as "ab". A successful
                // reply closes the screen; any other reply only shows a toast and keeps the form
                // open.
                body.put("name", nicknameEdit.getText().toString().replace(" ", ""));
                UserApi.getInstance().patchUserInfo(body, new ResultSubscriber<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        if(response.isSuccessful()){
                            AppHelper.showToast("保存成功");
                            finish();
                        }else {
                            AppHelper.showToast("昵称至少一个字符");
                        }
                    }

                });
                break;
        }
    }

    private void showAvatarDialog(final BaseActivity activity) {

        // The two options share one dialog; each closes it before checking permissions.
        final ItemDialog dialog = new ItemDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_item,null);
        View localSelectView = view.findViewById(R.id.dialog_item_localSelect);
        View shootView = view.findViewById(R.id.dialog_item_shoot);

        dialog.setCancelOutside(true);

        localSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.close();
                // The gallery path needs WRITE_EXTERNAL_STORAGE. When it is missing the request is
                // made and openGallery runs later from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_PERMISSION_REQUEST_CODE);

                } else {
                    openGallery();
                }
            }
        });
        shootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.close();
                // Only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are requested
                // together. When a grant is needed, the capture starts later from
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            CAMERA_PERMISSION_REQUEST_CODE);

                } else {
                    startCamera(activity, CAMERA_REQUEST, photoPath);
                }
            }
        });
        dialog.setView(view);
        dialog.showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first entry of grantResults is read; for the camera request that is CAMERA,
        // since it comes first in the requested array. A denial does nothing.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera(this, CAMERA_REQUEST, photoPath);
                }
                break;
            case WRITE_EXTERNAL_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser
                (intent, "选择图片"), PICK_IMAGE_REQUEST);
    }

}
