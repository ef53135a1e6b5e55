/*
 * Links a goods id to a store category id. GoodsInfo parses each "_scates" element into one of
 * these through fromJson and writes them back with toJson; absent keys are read as empty strings.
 */
package com.easemob.chat.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GoodsStoreCate")
public class GoodsStoreCate extends Model {

	@Column(name = "cate_id")
	public String cate_id;

	@Column(name = "goods_id")
	public String goods_id;

	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			cate_id = json.optString("cate_id");
			goods_id = json.optString("goods_id");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("cate_id", cate_id);
		localItemObject.put("goods_id", goods_id);
		return localItemObject;
	}
}
