/*
 * Represents a full goods listing, stored by ActiveAndroid and exchanged as JSON. It has about
 * thirty scalar fields, all strings, plus three child lists of GoodsImage, GoodsSpecInfo and
 * GoodsStoreCate. fromJson reads the scalars first, then each child array in its own try block,
 * passing every element to the child's fromJson; toJson does the reverse through each child's
 * toJson. The child lists start empty and are only appended to, so one instance should be filled
 * by a single fromJson call. Key names match in both directions, so a toJson result can be fed
 * back into fromJson.
 */
package com.easemob.chat.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GoodsInfo")
public class GoodsInfo extends Model {

	@Column(name = "if_show")
	public String if_show;

	@Column(name = "state")
	public String state;

	@Column(name = "spec_name_2")
	public String spec_name_2;

	@Column(name = "goods_name")
	public String goods_name;

	@Column(name = "recommended")
	public String recommended;

	@Column(name = "spec_name_1")
	public String spec_name_1;

	@Column(name = "type")
	public String type;

	@Column(name = "cate_id_4")
	public String cate_id_4;

	@Column(name = "close_reason")
	public String close_reason;

	@Column(name = "carts")
	public String carts;

	@Column(name = "last_update")
	public String last_update;

	@Column(name = "spec_qty")
	public String spec_qty;

	@Column(name = "sales")
	public String sales;

	@Column(name = "description")
	public String description;

	@Column(name = "closed")
	public String closed;

	@Column(name = "cate_name")
	public String cate_name;

	@Column(name = "tags")
	public String tags;

	@Column(name = "default_goods_image")
	public String default_goods_image;

	@Column(name = "cate_id")
	public String cate_id;

	@Column(name = "store_id")
	public String store_id;

	@Column(name = "default_image")
	public String default_image;

	@Column(name = "cate_id_1")
	public String cate_id_1;

	@Column(name = "cate_id_3")
	public String cate_id_3;

	@Column(name = "cate_id_2")
	public String cate_id_2;

	@Column(name = "default_spec")
	public String default_spec;

	@Column(name = "price")
	public String price;

	@Column(name = "views")
	public String views;

	@Column(name = "goods_id")
	public String goods_id;

	@Column(name = "brand")
	public String brand;

	@Column(name = "orders")
	public String orders;

	@Column(name = "add_time")
	public String add_time;

	@Column(name = "comments")
	public String comments;

	@Column(name = "collects")
	public String collects;

	/**
	 * Initialised to an empty list because toJson iterates it without a null check, so it must
	 * stay non-null.
	 */
	@Column(name = "_images")
	public ArrayList<GoodsImage> _images = new ArrayList<GoodsImage>();

	/**
	 * Unlike the other two lists, toJson tolerates null here; in that case it omits the "_specs"
	 * key.
	 */
	@Column(name = "_specs")
	public ArrayList<GoodsSpecInfo> _specs = new ArrayList<GoodsSpecInfo>();

	/**
	 * Also iterated unchecked by toJson, so it must not be set to null.
	 */
	@Column(name = "_scates")
	public ArrayList<GoodsStoreCate> _scates = new ArrayList<GoodsStoreCate>();

	/**
	 * A null input changes nothing. Scalars come from optString, so a missing key gives "" rather
	 * than null, and a number such as 12 arrives as "12".
	 */
	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			if_show = json.optString("if_show");
			state = json.optString("state");
			spec_name_2 = json.optString("spec_name_2");
			goods_name = json.optString("goods_name");
			recommended = json.optString("recommended");
			spec_name_1 = json.optString("spec_name_1");
			type = json.optString("type");
			cate_id_4 = json.optString("cate_id_4");
			close_reason = json.optString("close_reason");
			carts = json.optString("carts");
			last_update = json.optString("last_update");
			spec_qty = json.optString("spec_qty");
			sales = json.optString("sales");
			description = json.optString("description");
			closed = json.optString("closed");
			cate_name = json.optString("cate_name");
			tags = json.optString("tags");
			default_goods_image = json.optString("default_goods_image");
			cate_id = json.optString("cate_id");
			store_id = json.optString("store_id");
			default_image = json.optString("default_image");
			cate_id_1 = json.optString("cate_id_1");
			cate_id_3 = json.optString("cate_id_3");
			cate_id_2 = json.optString("cate_id_2");
			default_spec = json.optString("default_spec");
			price = json.optString("price");
			views = json.optString("views");
			goods_id = json.optString("goods_id");
			brand = json.optString("brand");
			orders = json.optString("orders");
			add_time = json.optString("add_time");
			comments = json.optString("comments");
			collects = json.optString("collects");
			// Missing or malformed arrays are skipped.
			try {
				// Each child array is parsed on its own, so a missing "_images" key does not stop
				// "_specs" or "_scates" from being read. Elements parsed before a failure stay in
				// the list. With images [obj, 5, obj], the first image is kept and the loop stops
				// at the second, because getJSONObject throws there.
				JSONArray images = json.getJSONArray("_images");
				for (int index = 0; index < images.length(); index++) {
					GoodsImage info = new GoodsImage();
					info.fromJson(images.getJSONObject(index));
					this._images.add(info);
				}
			} catch (Exception e2) {
			}

			// Same partial-keep rule as for images: an exception in any element ends this loop
			// only, and earlier specs stay in the list.
			try {
				JSONArray specs = json.getJSONArray("_specs");

				for (int index = 0; index < specs.length(); index++) {
					GoodsSpecInfo info = new GoodsSpecInfo();
					info.fromJson(specs.getJSONObject(index));
					this._specs.add(info);
				}
			} catch (Exception e) {
			}

			// All three arrays sit inside catch-all blocks and the scalars are read by optString,
			// so no exception escapes fromJson despite its throws clause.
			try {
				JSONArray scates = json.getJSONArray("_scates");
				for (int index = 0; index < scates.length(); index++) {
					GoodsStoreCate info = new GoodsStoreCate();
					info.fromJson(scates.getJSONObject(index));
					this._scates.add(info);
				}
			} catch (Exception e2) {
			}

		}
	}

	/**
	 * Builds a new object on each call. Null scalars are omitted, because put removes a key whose
	 * value is null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("if_show", if_show);
		// An empty _scates list still produces an empty "_scates" array rather than no key.
		JSONArray scates = new JSONArray();
		for (GoodsStoreCate scate : _scates) {
			scates.put(scate.toJson());
		}
		localItemObject.put("_scates", scates);
		localItemObject.put("state", state);
		localItemObject.put("spec_name_2", spec_name_2);
		localItemObject.put("goods_name", goods_name);
		localItemObject.put("recommended", recommended);
		localItemObject.put("spec_name_1", spec_name_1);
		localItemObject.put("type", type);
		localItemObject.put("cate_id_4", cate_id_4);
		localItemObject.put("close_reason", close_reason);
		localItemObject.put("carts", carts);
		localItemObject.put("last_update", last_update);
		localItemObject.put("spec_qty", spec_qty);
		localItemObject.put("sales", sales);
		localItemObject.put("description", description);
		// "_images" is always present, written as an empty array when the list is empty.
		JSONArray images = new JSONArray();
		for (GoodsImage image : _images) {
			images.put(image.toJson());
		}
		localItemObject.put("_images", images);
		localItemObject.put("closed", closed);
		localItemObject.put("cate_name", cate_name);
		localItemObject.put("tags", tags);
		localItemObject.put("default_goods_image", default_goods_image);
		localItemObject.put("cate_id", cate_id);
		localItemObject.put("store_id", store_id);
		localItemObject.put("default_image", default_image);
		localItemObject.put("cate_id_1", cate_id_1);
		localItemObject.put("cate_id_3", cate_id_3);
		localItemObject.put("cate_id_2", cate_id_2);
		localItemObject.put("default_spec", default_spec);
		localItemObject.put("price", price);
		localItemObject.put("views", views);
		localItemObject.put("goods_id", goods_id);
		localItemObject.put("brand", brand);
		localItemObject.put("orders", orders);
		localItemObject.put("add_time", add_time);
		localItemObject.put("comments", comments);
		localItemObject.put("collects", collects);
		if (_specs != null) {
			JSONArray specs = new JSONArray();
			for (int index = 0; index < _specs.size(); index++) {
				// The index-based put keeps list order and length: three specs become array
				// positions 0, 1 and 2.
				specs.put(index, _specs.get(index).toJson());
			}
			localItemObject.put("_specs", specs);
		}
		return localItemObject;
	}
}
