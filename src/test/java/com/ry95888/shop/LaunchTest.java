/*
 * Checks that the manifest's launcher activity is EcmobileMainActivity, titled "商城", and that it
 * loads the server root set by AppTestBase.
 */
package com.ry95888.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.braneza.ecmobile.activity.EcmobileMainActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
	@Test
	public void launcher_shows_title_and_loads_shop() throws Exception {
		// The activity class comes from the package manager's launch intent.
		Activity activity = LaunchApp.launch();
		assertEquals(EcmobileMainActivity.class, activity.getClass());
		assertEquals("商城", ((TextView) activity.findViewById(R.id.top_view_text)).getText().toString());
		assertEquals(server.url(), shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
