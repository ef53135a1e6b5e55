/*
 * Pairs a goods id with a goods name and converts them to and from JSON under the same keys.
 * fromJson ignores a null object and reads missing keys as empty strings, while toJson omits
 * fields that are still null.
 */
package com.easemob.chat.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "StoreCate")
public class StoreCate extends Model {

	@Column(name = "goods_id")
	public String goods_id;

	@Column(name = "goods_name")
	public String goods_name;

	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			goods_id = json.optString("goods_id");
			goods_name = json.optString("goods_name");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("goods_id", goods_id);
		localItemObject.put("goods_name", goods_name);
		return localItemObject;
	}
}
