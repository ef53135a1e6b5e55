/*
 * Reads the "filter" extra as JSON into a FILTER and shows its keywords as the title. It then
 * loads the shop's search page for those keywords into the WebView.
 */
package com.braneza.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BeeQuery;
import com.braneza.ecmobile.protocol.FILTER;
import com.ry95888.shop.R;

import java.net.URLEncoder;

import org.json.JSONObject;

// Shows the shop's goods that match the "filter" extra: the site's search page
public class B1_ProductListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);
        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        FILTER filter = new FILTER();
        try {
            filter.fromJson(new JSONObject(getIntent().getStringExtra("filter")));
            ((TextView) findViewById(R.id.top_view_text)).setText(filter.keywords);
            WebView webView = (WebView) findViewById(R.id.webView);
            // A plain WebViewClient keeps followed links inside this WebView instead of opening a
            // browser.
            webView.setWebViewClient(new WebViewClient());
            // Keywords are URL-encoded as UTF-8, so "red tea" becomes keyword=red+tea. A filter
            // without "keywords" yields "" and loads a search with an empty keyword.
            webView.loadUrl(BeeQuery.SERVER + "index.php?app=search&keyword=" + URLEncoder.encode(filter.keywords, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
