/*
 * Exercises the main web-view screen and push handling. Tests call the activity's WebViewClient
 * and WebChromeClient directly through Robolectric shadows and send JPush-style broadcasts through
 * the application. They replay the intents the app starts to build follow-up screens such as the
 * product search list and the group-buy page. MediaProvider is registered under the media-store
 * authority so the file chooser's camera path gets a scanned Uri back. State that outlives a
 * single call is the static EcmobileMainActivity.ecmid and the web view's last loaded URL.
 */
package com.ry95888.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.braneza.ecmobile.activity.B1_ProductListActivity;
import com.braneza.ecmobile.activity.EcmobileMainActivity;
import com.braneza.ecmobile.activity.GroupBuyActivity;
import com.braneza.ecmobile.activity.GroupBuyViewActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BrowsePushTest extends AppTestBase {
	/**
	 * Reads the last URL loaded by the activity's webView, so it works on any screen that has that
	 * view id.
	 */
	private static String lastUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static String push(String action, String key, String value) throws Exception {
		return "{\"a\":\"" + action + "\",\"" + key + "\":\"" + URLEncoder.encode(value, "UTF-8") + "\"}";
	}

	/**
	 * Sends the broadcast with a notification id, the push extras and a fixed message.
	 */
	private static void broadcast(String action, int id, String extras) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id).putExtra(JPushInterface.EXTRA_EXTRA, extras)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "hello"));
		// Idles the main looper so the receivers run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsing_shows_page_icons_errors_and_session() {
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		WebView webView = main.findViewById(R.id.webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The back button goes back inside the web view only when it can go back, so the shadow is
		// told it can.
		shadowOf(webView).setCanGoBack(true);
		main.findViewById(R.id.top_view_back).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		// The session id is read from the ECM_ID cookie when a page finishes, so the cookie must
		// be set first.
		CookieManager.getInstance().setCookie(server.url(), "ECM_ID=s3ss10n");
		client.onPageFinished(webView, server.url() + "index.php?app=goods&id=1");
		assertEquals("s3ss10n", EcmobileMainActivity.ecmid);
		// A goods page shows the share bar, and the same page with act=comments hides it again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.share_layout).getVisibility());
		client.onPageFinished(webView, server.url() + "index.php?app=goods&id=1&act=comments");
		assertEquals(View.GONE, main.findViewById(R.id.share_layout).getVisibility());
		client.onPageFinished(webView, server.url() + "index.php?app=postcard&id=1");
		client.onPageFinished(webView, server.url() + "index.php?app=store&id=1");
		// After a postcard page and then a store page, the card share bar ends up hidden.
		assertEquals(View.GONE, main.findViewById(R.id.card_share_layout).getVisibility());

		// A server link is loaded inside the web view, and the client reports that it handled it.
		assertTrue(client.shouldOverrideUrlLoading(webView, server.url() + "index.php?app=store&id=1"));
		assertEquals(server.url() + "index.php?app=store&id=1", shadowOf(webView).getLastLoadedUrl());
		// A link to another host is handed to an outside activity as intent data, while the web
		// view stays on the last server page.
		client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/");
		assertEquals(Uri.parse("http://elsewhere.example/"), shadowOf(main).getNextStartedActivity().getData());
		assertEquals(server.url() + "index.php?app=store&id=1", shadowOf(webView).getLastLoadedUrl());

		// A load error is shown to the user as a toast of its description.
		client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", server.url());
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void push_content_opens_page_or_search() throws Exception {
		String page = server.url() + "index.php?app=goods&id=2";
		// Push content given at launch: action "w" opens the URL held under "u".
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EcmobileMainActivity.class).putExtra(EcmobileMainActivity.CUSTOM_CONTENT, push("w", "u", page));
		ActivityController<EcmobileMainActivity> controller = Robolectric.buildActivity(EcmobileMainActivity.class, start).setup();
		EcmobileMainActivity main = controller.get();
		assertEquals(page, lastUrl(main));

		// Unparseable content, and a search push without a keyword, both start nothing.
		controller.newIntent(new Intent(EcmobileMainActivity.ACTION_PUSHCLICK).putExtra(EcmobileMainActivity.CUSTOM_CONTENT, "not json"));
		controller.newIntent(new Intent(EcmobileMainActivity.ACTION_PUSHCLICK).putExtra(EcmobileMainActivity.CUSTOM_CONTENT, "{\"a\":\"s\"}"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Search action "s" with keyword "k" opens the product list. The decoded keyword becomes
		// the title, and it is form-encoded into the search URL, with the space becoming +.
		controller.newIntent(new Intent(EcmobileMainActivity.ACTION_PUSHCLICK).putExtra(EcmobileMainActivity.CUSTOM_CONTENT, push("s", "k", "衬衫 长袖")));
		Intent search = shadowOf(main).getNextStartedActivity();
		B1_ProductListActivity results = Robolectric.buildActivity(B1_ProductListActivity.class, search).setup().get();
		assertEquals("衬衫 长袖", ((TextView) results.findViewById(R.id.top_view_text)).getText().toString());
		assertEquals(server.url() + "index.php?app=search&keyword=%E8%A1%AC%E8%A1%AB+%E9%95%BF%E8%A2%96", lastUrl(results));
	}

	@Test
	public void received_notification_is_handled_once_and_tap_opens_app() throws Exception {
		// Clears the log so the JPush tag count below sees only this test's messages.
		ShadowLog.clear();
		ActivityController<EcmobileMainActivity> controller = Robolectric.buildActivity(EcmobileMainActivity.class).setup();
		EcmobileMainActivity main = controller.get();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts notification 7 so the test can see the push handling cancel it.
		notifications.notify(7, new Notification());
		String page = server.url() + "index.php?app=goods&id=1";
		broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, push("w", "u", page));
		// The received push is applied on resume: its page loads and the notification is cleared.
		// The next resume, after another URL has loaded, does not bring the push page back, so the
		// push is handled only once.
		controller.pause().resume();
		assertEquals(page, lastUrl(main));
		assertEquals(0, shadowOf(notifications).size());
		main.loadUrl(server.url());
		controller.pause().resume();
		assertEquals(server.url(), lastUrl(main));

		// A custom message is only logged under the JPush tag and does not change the page.
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, 0, "{}");
		assertEquals(1, ShadowLog.getLogsForTag("JPush").size());

		broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 8, push("w", "u", page));
		// Opening a notification starts the app with ACTION_PUSHCLICK. Delivering that intent
		// loads the pushed page on resume, once.
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, 8, push("w", "u", page));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EcmobileMainActivity.ACTION_PUSHCLICK, opened.getAction());
		controller.newIntent(opened).pause().resume();
		assertEquals(page, lastUrl(main));
		main.loadUrl(server.url());
		controller.pause().resume();
		assertEquals(server.url(), lastUrl(main));
	}

	// The device's media provider: a camera intent's output file is scanned as itself
	public static class MediaProvider extends ContentProvider {
		/**
		 * Answers any call by returning the given path as a file Uri under EXTRA_STREAM. The
		 * remaining operations return null or zero, and onCreate returns true.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void page_file_input_gets_shot_picked_or_no_image() throws Exception {
		// Must be registered before the activity starts so that a camera result is scanned through
		// this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		WebChromeClient chrome = shadowOf((WebView) main.findViewById(R.id.webView)).getWebChromeClient();
		List<Uri> values = new ArrayList<Uri>();
		ValueCallback<Uri> callback = values::add;
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// Called reflectively on the client's own class with the single ValueCallback argument.
		Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		openFileChooser.setAccessible(true);
		// The dialog item chosen in each round. Item 0 is the camera, answered OK, and the
		// callback gets its EXTRA_OUTPUT Uri. Item 1 is the gallery, answered OK, giving the
		// picked Uri. The last two rounds are cancelled and deliver null.
		int[] choices = { 0, 1, 1, 0 };
		for (int item = 0; item < 4; item++) {
			openFileChooser.invoke(chrome, callback);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices[item]);
			Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
			// The first two rounds return RESULT_OK and the other two RESULT_CANCELED, always with
			// the same data.
			shadowOf(main).receiveResult(intent, item < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(picked));
			if (item == 0)
				assertEquals(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), values.get(0));
		}
		openFileChooser.invoke(chrome, callback);
		// Closing the dialog with its negative button also ends the callback, with null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(picked, values.get(1));
		// Three nulls: two from the cancelled results and one from the negative button.
		assertEquals(Arrays.asList(null, null, null), values.subList(2, values.size()));
	}

	@Test
	public void back_twice_within_three_seconds_exits() {
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
		// Three seconds later the first press has expired, so the next press only warns again and
		// the third one, inside the window, finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void group_buys_list_refresh_and_open() throws Exception {
		GroupBuyActivity groupBuy = Robolectric.buildActivity(GroupBuyActivity.class).setup().get();
		ListView list = groupBuy.findViewById(R.id.child_list);
		// The list loads asynchronously; row 1 carries the first group buy, and row 0 starts
		// nothing when clicked.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		View cell = list.getAdapter().getView(1, null, list);
		assertEquals("衬衫团购", ((TextView) cell.findViewById(R.id.nameGroupBuy)).getText().toString());
		assertEquals("20.00", ((TextView) cell.findViewById(R.id.price)).getText().toString());
		assertEquals("2027-01-31", ((TextView) cell.findViewById(R.id.salenum)).getText().toString());

		Object adapter = list.getAdapter();
		// A downward drag from y=10 to y=300 reloads the list into a new adapter with the same
		// three rows.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 300, 0));
		idleUntil(() -> list.getAdapter() != adapter);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(groupBuy).getNextStartedActivity());
		// Row 2 opens the view screen with group_buy_id "2", which loads the groupbuy page for
		// that id.
		list.performItemClick(null, 2, 2);
		Intent view = shadowOf(groupBuy).getNextStartedActivity();
		assertEquals("2", view.getStringExtra("group_buy_id"));
		GroupBuyViewActivity page = Robolectric.buildActivity(GroupBuyViewActivity.class, view).setup().get();
		assertEquals(server.url() + "index.php?app=groupbuy&id=2", lastUrl(page));
	}
}
