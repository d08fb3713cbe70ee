package com.galvizo.babygrowth.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.widget.ShareDialog;

/**
 * Shows a web page (privacy policy, about, feedback form). Extras: WEB_VIEW_LOAD_URL the page,
 * WEB_VIEW_SHARE_TITLE the header title and share title, WEB_VIEW_SHARE_DESC the share text,
 * WEB_VIEW_IS_SHOW_RIGHT whether the header shows the share button.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;
    private String desc;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        url = getIntent().getStringExtra("WEB_VIEW_LOAD_URL");
        title = getIntent().getStringExtra("WEB_VIEW_SHARE_TITLE");
        desc = getIntent().getStringExtra("WEB_VIEW_SHARE_DESC");
        setHeaderVisible(true);
        setBackVisible(true);
        setTitle(title);
        if (getIntent().getBooleanExtra("WEB_VIEW_IS_SHOW_RIGHT", false)) {
            setRightTextVisible(true);
            rightText.setText("分享");
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.right_tv:
                // Shared as a web link; the laid-out screen as drawn now is the thumbnail.
                ShareDialog shareDialog = new ShareDialog(this, url, title, desc, 1,
                        AppHelper.saveViewAsImage(getWindow().getDecorView()));
                if (!isFinishing()) {
                    shareDialog.show();
                }
                break;
            default:
                super.onClick(pView);
                break;
        }
    }
}
