/*
 * Shows the privacy policy page in a WebView built in code and added to the layout's container.
 * The header is tinted with the theme colour, and the back button, like the home menu item,
 * finishes the screen. The WebView is kept in a field so onDestroy can detach it from its
 * container and destroy it.
 */
package com.melviro.orangediary.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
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

public class OrangePrivacy extends BaseActivity {
    /**
     * Kept as a field so onDestroy can reach the view created in onCreate.
     */
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.orange_privacy);

        //标题
        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.opt_privacy);

        // header
        ImageView headerBgImage =  (ImageView) findViewById(R.id.header_bg_image);
        String colorCode = SystemHelper.getThemeColor();

        headerBgImage.setBackgroundColor(Color.parseColor(colorCode));

        //返回按钮
        Button backButton = (Button) findViewById(R.id.header_goback_button);
        backButton.setOnClickListener((v) -> goback());

        //内容部分
        FrameLayout webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        // Built on the application context rather than the activity, and sized to fill the
        // container.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);

        webView.loadUrl("http://diary-app.example/privacy_policy_xf_android.html");
    }

    private void goback() {
        finish();
    }

    //标题栏返回按钮
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar up button; it closes the screen the same way the
        // header back button does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The page's WebView is taken out of its container and released with the screen.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

}
