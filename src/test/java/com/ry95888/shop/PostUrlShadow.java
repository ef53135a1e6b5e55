package com.ry95888.shop;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// Robolectric's WebView keeps no posted form: this one keeps the last
@Implements(WebView.class)
public class PostUrlShadow extends ShadowWebView {
	static String url;
	static byte[] data;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		PostUrlShadow.url = url;
		data = postData;
	}
}
