/*
 * Drives the app's WeChat sharing under Robolectric against the test server: each test loads a
 * shop page into the main activity's WebView, fires the page-finished callback by hand, taps a
 * share icon and then one button of the dialog that opens. WeChat counts as installed only after
 * installWeixin adds com.tencent.mm to the shadow package manager. A finished share shows up as a
 * started activity whose intent extras the tests read. The picture test goes on into
 * WeixinShareImgActivity, whose list and cached files fill in later, so idleUntil waits for each
 * state before it is checked.
 */
package com.ry95888.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.braneza.ecmobile.CacheManage;
import com.braneza.ecmobile.activity.EcmobileMainActivity;
import com.braneza.ecmobile.activity.WeixinShareImgActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WeixinShareTest extends AppTestBase {
	private EcmobileMainActivity main;
	private WebView webView;

	@Before
	public void launch() {
		// The image loader is one per process: give it this test's cache folder
		ImageLoader.getInstance().destroy();
		// Comes after destroy, so the application's setup meets a loader with no configuration
		// left over from an earlier test.
		RuntimeEnvironment.getApplication().onCreate();
		// setup carries the activity through create, start and resume, so its views, the WebView
		// among them, exist when looked up.
		main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		webView = main.findViewById(R.id.webView);
	}

	private void installWeixin() {
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(weixin);
	}

	private void pageFinished(String page) {
		webView.loadUrl(server.url() + page);
		// Robolectric's WebView loads nothing and calls no client callbacks, so the page-finished
		// event the activity reacts to is sent here with the same URL.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, server.url() + page);
	}

	// Taps a button of the newest dialog once the dialog is there
	private void tapDialog(int button) throws Exception {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idleUntil(() -> true);
	}

	private Intent sentToWeixin() throws Exception {
		// peek leaves the intent queued; the next line removes it, so a later
		// getNextStartedActivity sees only newer starts.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void goods_page_shares_to_timeline_with_thumbnail() throws Exception {
		installWeixin();
		pageFinished("index.php?app=goods&id=2");
		assertEquals(View.VISIBLE, main.findViewById(R.id.share_layout).getVisibility());
		main.findViewById(R.id.share_icon).performClick();
		// The neutral button is the one that shares to the timeline, as the scene check below
		// shows.
		tapDialog(DialogInterface.BUTTON_NEUTRAL);
		Intent sent = sentToWeixin();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(server.url() + "index.php?app=goods&id=2", sent.getStringExtra("webpageUrl"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
	}

	@Test
	public void store_card_shares_portrait_or_default_to_friend() throws Exception {
		installWeixin();
		pageFinished("index.php?app=postcard&id=2");
		assertEquals(View.VISIBLE, main.findViewById(R.id.card_share_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.share_layout).getVisibility());
		main.findViewById(R.id.card_share_icon).performClick();
		// On a postcard page the negative button sends to a chat session (scene 0) rather than the
		// timeline.
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		Intent sent = sentToWeixin();
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("scene", -1));
		assertEquals(server.url() + "index.php?app=postcard&id=2", sent.getStringExtra("webpageUrl"));
	}

	@Test
	public void without_weixin_share_shows_toast() throws Exception {
		pageFinished("index.php?app=goods&id=3");
		main.findViewById(R.id.share_icon).performClick();
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void goods_pictures_go_to_weixin_timeline_in_chosen_order() throws Exception {
		installWeixin();
		pageFinished("index.php?app=goods&id=1");
		// The title given here is what later lands on the clipboard as the share text.
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "纯棉衬衫");
		main.findViewById(R.id.share_icon).performClick();
		// The positive button opens the picture screen instead of sending; its intent carries the
		// goods id from the page URL.
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("goods_id"));
		WeixinShareImgActivity screen = Robolectric.buildActivity(WeixinShareImgActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.good_img_list);
		// Positions 1 to 5 each hold two pictures, ten in all, matching the ten cached files
		// awaited below; the test leaves position 0 alone.
		idleUntil(() -> list.getAdapter().getCount() == 6);
		View[] rows = new View[5];
		for (int i = 0; i < 5; i++)
			rows[i] = list.getAdapter().getView(i + 1, null, list);

		// Each picture is cached under its number, 1.png to 10.png; sharing refuses to go ahead
		// while a chosen picture's file is missing, as the end of this test shows.
		idleUntil(() -> IntStream.rangeClosed(1, 10).allMatch(i -> new File(CacheManage.getCacheFolder(), i + ".png").exists()));

		int[] slots = { R.id.collect_item_layout1, R.id.collect_item_layout2 };
		// Click i goes to row i / 2, slot i % 2: click 7 is rows[3], second slot. The tenth click
		// passes the nine-picture limit and only brings the toast.
		for (int i = 0; i < 10; i++)
			rows[i / 2].findViewById(slots[i % 2]).performClick();
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		// Undoing clicks 8 down to 0 clears the nine chosen pictures; the map ends empty only
		// because the tenth was never added.
		for (int i = 8; i >= 0; i--)
			rows[i / 2].findViewById(slots[i % 2]).performClick();
		assertTrue(screen.weiXinShareMap.isEmpty());

		// Chooses pictures 1, 2 and 3, drops 2 again and then chooses 4.
		rows[0].findViewById(R.id.collect_item_layout1).performClick();
		rows[0].findViewById(R.id.collect_item_layout2).performClick();
		rows[1].findViewById(R.id.collect_item_layout1).performClick();
		rows[0].findViewById(R.id.collect_item_layout2).performClick();
		rows[1].findViewById(R.id.collect_item_layout2).performClick();
		// A row bound again shows its slots as chosen
		TextView number = rows[0].findViewById(R.id.photo_cell_select_one);
		// Binding position 1 again with rows[0] as the recycled view must restore picture 1's
		// badge and its number.
		list.getAdapter().getView(1, rows[0], list);
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals("1", number.getText().toString());
		screen.findViewById(R.id.share_weixin).performClick();
		assertEquals(9, screen.shareOrder.size());

		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
		ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Three pictures remain, and 4.png comes second, in the place 2.png held before it was
		// dropped, not after 3.png.
		assertEquals("[1.png, 4.png, 3.png]", files.stream().map(Uri::getLastPathSegment).toList().toString());
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("纯棉衬衫", clipboard.getPrimaryClip().getItemAt(0).getText());

		// Deleting picture 10's file and then choosing it (rows[4], second slot) makes the share
		// stop at the wait-for-loading toast, with no intent started.
		assertTrue(new File(CacheManage.getCacheFolder(), "10.png").delete());
		rows[4].findViewById(R.id.collect_item_layout2).performClick();
		screen.findViewById(R.id.share_weixin).performClick();
		assertEquals("请等待图片加载完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void goods_id_zero_closes_picture_screen() {
		// No setup here: create alone must already reject id "0", show the toast and finish.
		Intent intent = new Intent(main, WeixinShareImgActivity.class).putExtra("goods_id", "0");
		assertTrue(Robolectric.buildActivity(WeixinShareImgActivity.class, intent).create().get().isFinishing());
		assertEquals("商品ID【0】不正确", ShadowToast.getTextOfLatestToast());
	}
}
