package com.galvizo.babygrowth.network.download.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.download.core.FileDownloadCallback;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Class that helps to upgrade the application.
 */

public class UpgradeHelper {

    /**
     * Downloads are saved here, and downloadOrInstall looks here for an earlier download.
     */
    public static final String surveyDir = Environment.getExternalStorageDirectory().getPath() + "/SurveyPrize";


    /**
     * Install apk.
     *
     * @param context the context
     * @param apkFile the apk file
     */
    public static void installApk(Context context, File apkFile) {
        if (!apkFile.exists()) {//文件不存在，或删除了的话，那么给出一个提示信息，提示用户文件不存在
            AppHelper.showToast(R.string.apk_not_exists);
        } else {//用于安装应用的对象
            Intent intent = new Intent(Intent.ACTION_VIEW);//Intent对象
            // NEW_TASK lets the installer start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);//启动安装
        }
    }

    /**
     * Install apk.
     *
     * @param context the context
     * @param path    the path
     */
    public static void installApkFromPath(Context context, String path) {//传递安装的对象的路径
        installApk(context, new File(path));
    }

    /**
     * Download apk.
     *
     * @param activity        the activity
     * @param baseUrl         the base url
     * @param downloadFileUrl the download file url
     */
    public static void downloadApk(final BaseActivity activity, String baseUrl, final String downloadFileUrl) {
        final UpgradeProgressDialog dialog = new UpgradeProgressDialog(activity);//创建一个新的用来呈现新的版本的对话框
        // Not cancelable, so the dialog stays until onFileReady or onFailure dismisses it.
        dialog.setCancelable(false);
        dialog.show();//显示进度条
        // The file name is used both as the URL path and as the saved file's name.
        UpgradeClient.getInstance(baseUrl).download(downloadFileUrl, new FileDownloadCallback(surveyDir, downloadFileUrl) {//创建一个新的对象进行处理
            @Override
            public void onProgress(long loaded, long total) {
                // Multiplied before dividing, in long: 5,000,000 of 20,000,000 bytes gives 25.
                dialog.updateProgress((int) (loaded * 100 / total), (int) (loaded * 100 / total) + "%");//更新dialog中的进度
            }

            @Override
            public void onFileReady(File file) {
                dialog.dismiss();//进度完成的话，对话框进行销毁
                installApk(activity, file);//相应的安装文件
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppHelper.showToast(R.string.net_error);
                dialog.dismiss();
                call.cancel();
                activity.finishAllActivities();
            }
        });
    }

    /**
     * Download or install.
     *
     * @param activity        the activity
     * @param baseUrl         the base url
     * @param downloadFileUrl the download file url
     */
    public static void downloadOrInstall(BaseActivity activity, String baseUrl, String downloadFileUrl) {
        File apkFile = new File(surveyDir + '/' + downloadFileUrl);//响应的文件对象进行安装的程序相应的对象
        // An existing file is installed as is; a failed save deletes its partial file, so the next
        // call downloads again.
        if (apkFile.exists())
            installApkFromPath(activity, surveyDir + '/' + downloadFileUrl);//安装文件，如果文件对象存在的话
        else {
            downloadApk(activity, baseUrl, downloadFileUrl);//否则需要进行下载相应的文件信息
        }
    }

}
