/*
 * Holds one specification variant of a goods entry: two spec values, price, stock, sku, ids and a
 * colour value. It converts the variant to and from JSON for AddGoodsInfo and GoodsInfo, which
 * call fromJson and toJson once per array element.
 */
package com.easemob.chat.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GoodsSpecInfo")
public class GoodsSpecInfo extends Model {

	@Column(name = "spec_1")
	public String spec_1;

	@Column(name = "spec_2")
	public String spec_2;

	@Column(name = "price")
	public String price;

	@Column(name = "stock")
	public String stock;

	@Column(name = "sku")
	public String sku;

	@Column(name = "spec_id")
	public String spec_id;

	@Column(name = "goods_id")
	public String goods_id;

	@Column(name = "color_rgb")
	public String color_rgb;

	/**
	 * A null input leaves the variant unchanged. Each read uses optString, so price and stock are
	 * kept as text, for example the JSON number 9.5 becomes "9.5", and they are never parsed or
	 * checked here.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			spec_1 = json.optString("spec_1");
			spec_2 = json.optString("spec_2");
			price = json.optString("price");
			stock = json.optString("stock");
			sku = json.optString("sku");
			spec_id = json.optString("spec_id");
			goods_id = json.optString("goods_id");
			color_rgb = json.optString("color_rgb");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("spec_1", spec_1);
		localItemObject.put("spec_2", spec_2);
		localItemObject.put("price", price);
		localItemObject.put("stock", stock);
		localItemObject.put("sku", sku);
		localItemObject.put("spec_id", spec_id);
		localItemObject.put("goods_id", goods_id);
		localItemObject.put("color_rgb", color_rgb);
		return localItemObject;
	}
}
