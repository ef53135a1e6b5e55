package com.ry95888.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;


import com.braneza.BeeFramework.model.BeeQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app under Robolectric against the server given by -Dshop.server and prints its first
// screen. Kept out of the default test run: mvn test -Dtest=LaunchApp -Dshop.server=http://127.0.0.1:8080/
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	// Launches the activity that the manifest's launcher intent names
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void launch_and_print() throws Exception {
		BeeQuery.SERVER = System.getProperty("shop.server", BeeQuery.SERVER);
		Activity activity = launch();
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.top_view_text)).getText());
		System.out.println("WebView URL: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
