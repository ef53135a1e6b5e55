/*
 * Drives the add-goods flow end to end against the shared ShopServer. Once a seller session
 * exists, starting the my_goods add page makes the main activity launch AddGoodsActivity for a
 * result. The test fills that activity's category picker, brand grid, photo grid and text fields,
 * submits, and reads the server's stored goods array to see what arrived. It then hands the result
 * back to the main activity, which reloads its web view. A second test checks two refusals: an
 * empty name is stopped locally, and a submit without a login is refused by the server, leaving
 * the screen open and storing nothing.
 */
package com.ry95888.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.braneza.ecmobile.activity.AddGoodsActivity;
import com.braneza.ecmobile.activity.CatePickActivity;
import com.braneza.ecmobile.activity.EcmobileMainActivity;
import com.easemob.chat.model.ChatModel;
import com.easemob.chat.protocol.GoodsImage;
import com.easemob.chat.protocol.MallCate;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddGoodsTest extends AppTestBase {
	/**
	 * Sets the text of the EditText with this id; a view of another type fails with
	 * ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// Taps a row of the picker and waits for the next level or the result
	private static void pick(CatePickActivity picker, String name) throws Exception {
		// The name must be in the current rows: the loop has no upper bound and stops only on a
		// cate_name match.
		ListView list = picker.findViewById(R.id.address_list);
		int position;
		for (position = 0; !name.equals(((MallCate) list.getAdapter().getItem(position)).cate_name); position++)
			;
		// Keeps the current adapter so the wait can tell when the picker has swapped in the next
		// level's rows.
		Object adapter = list.getAdapter();
		list.performItemClick(null, position, position);
		// Picking a parent row loads its children into a new adapter, and picking a leaf finishes
		// the picker; either one ends the wait. Here "数码" opens a level and "手机" finishes.
		idleUntil(() -> picker.isFinishing() || list.getAdapter() != adapter);
	}

	@Test
	public void add_goods_from_the_page_reaches_the_shop() throws Exception {
		// Logging in through ChatModel fills the static ChatModel.ecmid, so the wait ends once the
		// login reply has set it.
		EcmobileMainActivity main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		ChatModel session = new ChatModel(main);
		session.login("seller", "seller123");
		idleUntil(() -> !ChatModel.ecmid.isEmpty());
		WebView webView = main.findViewById(R.id.webView);
		// Reporting this page start is what makes the main activity start AddGoodsActivity for a
		// result; its intent is replayed to build that activity.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url() + "index.php?app=my_goods&act=add", null);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class, started.intent).setup().get();
		GridView brands = add.findViewById(R.id.brand_list);
		// Brands arrive asynchronously from the server, which yields three for this seller.
		idleUntil(() -> brands.getAdapter().getCount() == 3);

		add.findViewById(R.id.btn_cate).performClick();
		// The same picker intent is handed back to receiveResult so the reply matches the request
		// the activity made.
		Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		CatePickActivity picker = Robolectric.buildActivity(CatePickActivity.class, pickIntent).setup().get();
		pick(picker, "数码");
		pick(picker, "手机");
		shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("手机", ((Button) add.findViewById(R.id.btn_cate)).getText().toString());

		((CheckBox) brands.getAdapter().getView(1, null, brands).findViewById(R.id.checkBoxBrand)).performClick();
		// Checking the second brand cell adds that brand's id to selectBrandsList.
		assertEquals("[302]", add.selectBrandsList.toString());

		GridView photos = add.findViewById(R.id.photo_list);
		// One photo per pass. Each pick is answered with a file URI, and its upload is
		// asynchronous, so the loop waits until the grid holds i items. count copies i because a
		// lambda needs an effectively final local.
		for (int i = 1; i <= 2; i++) {
			add.findViewById(R.id.add_photo).performClick();
			Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			Uri picture = Uri.fromFile(new File("stubs/server/shopserver/files/goods/" + i + ".png"));
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
			int count = i;
			idleUntil(() -> photos.getAdapter().getCount() == count);
		}
		// Removing the first photo leaves one, and its file_path is later compared with what the
		// server stored.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.image_item_remove).performClick();
		assertEquals(1, photos.getAdapter().getCount());
		String kept = ((GoodsImage) photos.getAdapter().getItem(0)).file_path;

		type(add, R.id.goods_name, "手机壳");
		type(add, R.id.price, "99");
		type(add, R.id.stock, "5");
		type(add, R.id.sku, "K-1");
		type(add, R.id.description, "硅胶");
		add.findViewById(R.id.submit).performClick();
		// The activity finishes with RESULT_OK only after the server accepts the goods.
		idleUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// The newest goods record is the last entry of the server's array.
		JSONArray goods = server.data.getJSONArray("goods");
		JSONObject added = goods.getJSONObject(goods.length() - 1);
		assertEquals("手机壳", added.getString("goods_name"));
		assertEquals("21", added.getString("cate_id"));
		assertEquals("302", added.getString("brand"));
		assertEquals("硅胶", added.getString("description"));
		assertEquals(1, added.getJSONArray("images").length());
		assertEquals(kept, added.getJSONArray("images").getString(0));
		JSONObject spec = added.getJSONArray("spec").getJSONObject(0);
		// The form's price, stock and sku land in the first spec entry: "99", "5" and "K-1" give
		// "99 5 K-1".
		assertEquals("99 5 K-1", spec.getString("price") + " " + spec.getString("stock") + " " + spec.getString("sku"));

		// Returning RESULT_OK for the original add intent makes the main activity reload its web
		// view exactly once.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void empty_name_sends_nothing_and_refusal_keeps_screen() throws Exception {
		// Built with no intent and no session, because AppTestBase cleared ChatModel.ecmid and
		// isLogin before this test.
		AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
		// Counted before any submit so the last assertion can show that nothing was added.
		int stored = server.data.getJSONArray("goods").length();
		add.findViewById(R.id.submit).performClick();
		// An empty name is caught before any request and reported as a toast.
		assertEquals(add.getString(R.string.goods_name_empty), ShadowToast.getTextOfLatestToast());

		type(add, R.id.goods_name, "手机壳");
		add.findViewById(R.id.submit).performClick();
		// With a name the request is sent, but the server refuses it for lack of a session; the
		// wait ends on that toast.
		idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(stored, server.data.getJSONArray("goods").length());
	}
}
