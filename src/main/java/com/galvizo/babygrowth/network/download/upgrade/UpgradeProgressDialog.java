/*
 * Progress dialog for an update download, built from a custom layout with a text label, a progress
 * bar and an image that slides right as the percentage grows. It is shown once during construction
 * to size its window. Callers then call updateProgress with 0 to 100 and dismiss when done.
 */
package com.galvizo.babygrowth.network.download.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.utils.DensityUtils;

/**  为了版本更新所需的一个对接对话框，采用AlterDialog来实现
 */

public class UpgradeProgressDialog {

    private AlertDialog dialog;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView carImage;
    private Context context;

    public UpgradeProgressDialog(Context context) {
        this.context = context;
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);//dialog构建器
        View dialogView = AppHelper.inflate(context, R.layout.dialog_upgrade_progress);//将xml布局文件放到dialog中进行相应操作
        progressText = (TextView) dialogView.findViewById(R.id.upgrade_dialog_download_text_progress);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.upgrade_dialog_download_progress);
        carImage = (ImageView) dialogView.findViewById(R.id.upgrade_car);

        dialog = dialogBuilder.create();
        // The window exists only after show(), so the dialog is shown here before its width and
        // content view are set.
        dialog.show();//生成新的dialog对象进行相应的显示
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is 85% of the first screen dimension, for example 918 px on a 1080 px wide screen.
        layoutParams.width = (int) (AppHelper.getScreenSize()[0] * .85);//设置这个dialog的宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(dialogView);
    }

    /**
     * Show.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Update progress.
     *
     * @param percentage the percentage
     */
    public void updateProgress(int percentage, String text) {
        // The maximum is reset on every update, so the bar always measures percentage out of 100.
        progressBar.setMax(100);//设置进度条的最大值
        progressBar.setProgress(percentage);//设置进度条的当前进度
        progressText.setText(text);
        // The image moves 1.75 dp per percent, so at 100% it sits 175 dp from its start, converted
        // to pixels for this screen.
        carImage.setTranslationX(DensityUtils.dpToPx(context, percentage * 1.75f));//专门给车的图片一个增加的速度，达到相应的动画处理的效果
    }

    /**
     * Sets cancelable.
     *
     * @param cancelable the cancelable
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * Dismiss.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
