/*
 * Opens the group buy named by the "group_buy_id" extra as a page from the shop's site, under a
 * fixed title.
 */
package com.braneza.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BeeQuery;
import com.ry95888.shop.R;

// Shows one group buy: its page on the shop's site
public class GroupBuyViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);
        ((TextView) findViewById(R.id.top_view_text)).setText("团购");
        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // The id is appended unencoded; a missing extra produces "id=null".
        webView.loadUrl(BeeQuery.SERVER + "index.php?app=groupbuy&id=" + getIntent().getStringExtra("group_buy_id"));
    }
}
