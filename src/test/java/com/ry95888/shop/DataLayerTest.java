/*
 * Tests the model layer directly. ChatModel and GroupBuyModel requests go to the ShopServer, and
 * every reply is captured by a response listener. The protocol classes are checked through JSON,
 * table and Parcel round trips. reply() is the common driver: it runs one call and idles the main
 * looper until a new reply arrives. Session state is shared through the static ChatModel.ecmid and
 * the userInfo shared preferences.
 */
package com.ry95888.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import com.braneza.BeeFramework.model.BeeQuery;
import com.braneza.ecmobile.model.GroupBuyModel;
import com.easemob.chat.model.ChatModel;
import com.easemob.chat.protocol.AddGoodsInfo;
import com.easemob.chat.protocol.GoodsInfo;
import com.easemob.chat.protocol.GoodsSpecInfo;
import com.easemob.chat.protocol.MallCate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DataLayerTest extends AppTestBase {
	/**
	 * The ChatModel listener appends each reply's url and body here in arrival order.
	 */
	private final List<JSONObject> replies = new ArrayList<JSONObject>();
	private final List<String> urls = new ArrayList<String>();
	private Activity activity;
	private ChatModel model;

	@Before
	public void setUp() {
		// A plain Activity is enough as the context the model is bound to.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		model = new ChatModel(activity);
		model.addResponseListener((url, jo, status) -> {
			urls.add(url);
			replies.add(jo);
		});
	}

	/**
	 * Notes the index before the call so the returned reply is the first one to arrive after it.
	 * That reply is null when the request fails, and if none arrives in time the get fails with an
	 * index error.
	 */
	private JSONObject reply(Runnable call) throws Exception {
		int count = replies.size();
		call.run();
		idleUntil(() -> replies.size() > count);
		return replies.get(count);
	}

	@Test
	public void every_call_runs_in_the_login_session() throws Exception {
		// Before a login, a request comes back with done false and a login-required toast.
		assertFalse(reply(() -> model.getGoodsInfo("0")).getBoolean("done"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		assertTrue(reply(() -> model.login("seller", "seller123")).getBoolean("done"));
		// Login stores a 32-character session id both in preferences and in the static ecmid.
		String session = activity.getSharedPreferences("userInfo", 0).getString("ecmid", "");
		assertEquals(32, session.length());
		assertEquals(session, ChatModel.ecmid);

		JSONObject friends = reply(() -> model.getFriends("buyer"));
		assertEquals("seller", friends.getJSONArray("retval").getJSONObject(0).getString("user_name"));
		assertEquals(10, reply(() -> model.getGoodsImage("1")).getJSONArray("data").length());
		// The images request carries its id in the query string of the URL recorded by the
		// listener.
		assertTrue(urls.get(urls.size() - 1).startsWith(server.url() + "index.php?app=goods&act=images&id=1"));
		JSONArray brands = reply(() -> model.getGoodsInfo("0")).getJSONObject("retval").getJSONArray("brands");
		assertEquals("Acme", brands.getJSONObject(0).getString("cate_name"));

		File picture = new File(activity.getCacheDir(), "photo.png");
		// Copies a real PNG into the cache dir so the upload sends a known size, which the server
		// echoes back as file_size.
		Files.copy(new File("stubs/server/shopserver/files/goods/2.png").toPath(), picture.toPath());
		JSONObject image = reply(() -> model.uploadedfile("0", "2", picture, "goods_image")).getJSONObject("retval");
		assertEquals(picture.length(), image.getLong("file_size"));
		String fileId = image.getString("file_id");
		assertTrue(reply(() -> model.drop_image(fileId)).getBoolean("done"));
		// A second drop of the same file id fails because the first drop already removed it.
		assertFalse(reply(() -> model.drop_image(fileId)).getBoolean("done"));

		// Two specs priced 10 and then 12; the server keeps both specs and stores 12 as the goods
		// price.
		AddGoodsInfo goods = new AddGoodsInfo();
		goods.goods_name = "丝巾";
		GoodsSpecInfo spec = new GoodsSpecInfo();
		spec.price = "10";
		goods.spec.add(spec);
		spec = new GoodsSpecInfo();
		spec.price = "12";
		goods.spec.add(spec);
		assertTrue(reply(() -> model.addGoods(goods)).getBoolean("done"));
		JSONArray stored = server.data.getJSONArray("goods");
		JSONObject added = stored.getJSONObject(stored.length() - 1);
		assertEquals("seller", added.getString("user_name"));
		assertEquals("12", added.getString("price"));
		assertEquals(2, added.getJSONArray("spec").length());

		// A later model starts from the stored session
		ChatModel.ecmid = "";
		// With the static cleared, a new model reads the session back from preferences.
		assertEquals(session, new ChatModel(activity).ecmid);
	}

	@Test
	public void refused_login_reaches_listeners_and_shows_msg() throws Exception {
		// A wrong password gets done false and the server's message as a toast, and no session is
		// stored.
		JSONObject refused = reply(() -> model.login("seller", "wrong"));
		assertFalse(refused.getBoolean("done"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", activity.getSharedPreferences("userInfo", 0).getString("ecmid", ""));
	}

	@Test
	public void gcategory_fills_cateList_and_empties_it_without_children_or_reply() throws Exception {
		// Category 1 has two children, so cateList fills; category 111 has none, so the list is
		// emptied.
		reply(() -> model.gcategory("1"));
		assertEquals(2, model.cateList.size());
		assertEquals("男装", model.cateList.get(0).cate_name);
		reply(() -> model.gcategory("111"));
		assertTrue(model.cateList.isEmpty());

		// Refills the list first, so that emptying it after a failed request can be seen. Port 1
		// on localhost gets no answer, so the listener receives null and a request_failed toast
		// appears.
		reply(() -> model.gcategory("1"));
		BeeQuery.SERVER = "http://127.0.0.1:1/";
		assertNull(reply(() -> model.gcategory("1")));
		assertTrue(model.cateList.isEmpty());
		assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void group_buy_list_fills_list() throws Exception {
		GroupBuyModel groupBuys = new GroupBuyModel(activity);
		// This listener adds only to replies, which is all that reply() waits on.
		groupBuys.addResponseListener((url, jo, status) -> replies.add(jo));
		reply(groupBuys::getList);
		assertEquals(2, groupBuys.list.size());
		assertEquals("衬衫团购", groupBuys.list.get(0).act_name);
		// The thumbnail path is made absolute by putting the server URL in front of it.
		assertEquals(server.url() + "data/files/goods/1.png", groupBuys.list.get(0).goods_thumb);
	}

	@Test
	public void protocol_classes_read_back_what_they_write() throws Exception {
		GoodsInfo goods = new GoodsInfo();
		// Lenient JSON with unquoted keys. Numbers come back as strings: price 9 becomes "9", and
		// sort_order 3 becomes "3".
		goods.fromJson(new JSONObject("{goods_name:'衬衫', price:9, _images:[{image_id:'1', sort_order:3}],"
				+ " _specs:[{sku:'A1'}], _scates:[{cate_id:'7', goods_id:'1'}]}"));
		JSONObject json = goods.toJson();
		assertEquals("9", json.getString("price"));
		assertEquals("3", json.getJSONArray("_images").getJSONObject(0).getString("sort_order"));
		assertEquals("7", json.getJSONArray("_scates").getJSONObject(0).getString("cate_id"));
		GoodsInfo parsed = new GoodsInfo();
		parsed.fromJson(json);
		assertEquals("A1", parsed._specs.get(0).sku);
		// Goods and their specs are stored in tables of their own
		goods.save();
		parsed._specs.get(0).save();
		assertEquals("A1", GoodsSpecInfo.loadBy(GoodsSpecInfo.class, "sku", "A1", null).get(0).sku);

		AddGoodsInfo info = new AddGoodsInfo();
		info.fromJson(new JSONObject("{goods_name:'衬衫', spec:[{price:'5'}]}"));
		assertEquals("5", info.toJson().getJSONArray("spec").getJSONObject(0).getString("price"));
		AddGoodsInfo noSpec = new AddGoodsInfo();
		// Without a spec array the parse throws, and the exception is swallowed. description is
		// then still null, so a failed parse leaves that field unset.
		try {
			noSpec.fromJson(new JSONObject("{goods_name:'衬衫', description:'d'}"));
		} catch (org.json.JSONException expected) {
		}
		assertNull(noSpec.description);

		MallCate cate = new MallCate();
		cate.fromJson(new JSONObject("{cate_id:'11', cate_name:'男装', parent_id:'1'}"));
		Parcel parcel = Parcel.obtain();
		cate.writeToParcel(parcel, 0);
		// The parcel is rewound to its start before reading. parent_id does not survive the parcel
		// and is null in the copy.
		parcel.setDataPosition(0);
		MallCate copy = MallCate.CREATOR.createFromParcel(parcel);
		assertEquals("11", copy.cate_id);
		assertEquals("男装", copy.cate_name);
		assertNull(copy.parent_id);
	}
}
