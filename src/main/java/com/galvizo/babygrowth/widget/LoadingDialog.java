/*
 * Shows a caller-supplied view in a plain AlertDialog that outside touches cannot cancel, sized to
 * 85% of the display width. The constructor shows the dialog first and only then sets the content
 * view; dismiss() and reshow() check the current state before acting.
 */
package com.galvizo.babygrowth.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galvizo.babygrowth.app.App;

public class LoadingDialog {
  protected AlertDialog dialog;
  protected Window window;
  protected int offsetX;
  protected int offsetY;

  /**
   * show() runs before any subclass fields are set, so offsetX and offsetY are still 0 for this
   * placement.
   */
  public LoadingDialog(Context context, View contentView) {
      show(context);
      window.setContentView(contentView);
  }

  public void dismiss() {
      if (dialog != null) {
          if (dialog.isShowing()) {
              dialog.dismiss();
          }
      }
  }

  public void show(Context context) {
      dialog = new AlertDialog.Builder(context).create();
      dialog.setCanceledOnTouchOutside(false);
      window = dialog.getWindow();
      dialog.show();
      WindowManager.LayoutParams windowAttributes = window.getAttributes();
      windowAttributes.x = this.offsetX;
      windowAttributes.y = this.offsetY;
      window.setAttributes(windowAttributes);
      DisplayMetrics outMetrics = new DisplayMetrics();
      ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
      int width = outMetrics.widthPixels;
      double ratio = 0.85;
      // For example, a 1080px-wide display gives (int)(0.85 * 1080) = 918px.
      window.setLayout((int) (ratio * width), WindowManager.LayoutParams.WRAP_CONTENT);
  }

  public void reshow() {
      if (dialog != null) {
          if (!dialog.isShowing()) {
              dialog.show();
          }
      }
  }
}
