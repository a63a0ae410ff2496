/*
 * Shows the member terms page in a WebView built in code and placed in the layout's container. The
 * header is tinted with the theme colour, and the back button finishes the screen. The WebView
 * lives only in a local variable, so this screen does not detach or destroy it itself.
 */
package com.melviro.orangediary.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;

public class OrangeTermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, since window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms);

        //标题
        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.opt_terms);

        // header
        ImageView headerBgImage =  (ImageView) findViewById(R.id.header_bg_image);
        String colorCode = SystemHelper.getThemeColor();

        headerBgImage.setBackgroundColor(Color.parseColor(colorCode));

        //返回按钮
        Button backButton = (Button) findViewById(R.id.header_goback_button);
        backButton.setOnClickListener((v) -> goback());

        //内容部分
        FrameLayout webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        // Created on the application context and sized to fill its container.
        WebView webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The default WebViewClient keeps page navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);

        webView.loadUrl("http://diary-app.example/agreement_member_xf.html");
    }

    /**
     * Wired to the header back button; finishing returns to the screen that opened this one.
     */
    private void goback() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void shareDiaryToScoial() {
    }
}
