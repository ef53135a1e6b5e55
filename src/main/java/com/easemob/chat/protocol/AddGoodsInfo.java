/*
 * Maps a goods-entry record between a JSONObject and an ActiveAndroid table row. It holds
 * category, naming, brand, visibility and description fields as strings, plus a list of
 * GoodsSpecInfo entries. fromJson fills the fields from a parsed object and passes each element of
 * the "spec" array to GoodsSpecInfo.fromJson. toJson writes the same fields back out and calls
 * GoodsSpecInfo.toJson for each list entry.
 */
package com.easemob.chat.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AddGoodsInfo")
public class AddGoodsInfo extends Model {

	@Column(name = "cate_id")
	public String cate_id;

	@Column(name = "cate_name")
	public String cate_name;

	@Column(name = "sgcate_id")
	public String sgcate_id;

	@Column(name = "goods_file_id")
	public String goods_file_id;

	@Column(name = "goods_name")
	public String goods_name;

	@Column(name = "brand")
	public String brand;

	@Column(name = "spec_name_1")
	public String spec_name_1;
	
	@Column(name = "spec_name_2")
	public String spec_name_2;

	@Column(name = "spec")
	public ArrayList<GoodsSpecInfo>spec = new ArrayList<GoodsSpecInfo>();
	
	@Column(name = "if_show")
	public String if_show;
	
	@Column(name = "recommended")
	public String recommended;
	
	@Column(name = "description")
	public String description;

	@Column(name = "desc_file_id")
	public String desc_file_id;

	@Column(name = "tags")
	public String tags;
	
	/**
	 * Leaves every field untouched when json is null. optString yields an empty string for an
	 * absent key, so parsed scalars are never null.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			cate_id = json.optString("cate_id");			
			cate_name = json.optString("cate_name");
			sgcate_id = json.optString("sgcate_id");
			goods_file_id = json.optString("goods_file_id");
			goods_name = json.optString("goods_name");
			brand= json.optString("brand");
			spec_name_1 = json.optString("spec_name_1");
			spec_name_2 = json.optString("spec_name_2");
			// Unlike the scalar keys, "spec" is mandatory: getJSONArray throws JSONException when
			// it is missing or not an array, which leaves the fields above already set and if_show
			// through desc_file_id unchanged.
			JSONArray spec = json.getJSONArray("spec");			
			for(int index = 0; index < spec.length(); index++){
				GoodsSpecInfo info = new GoodsSpecInfo();
				info.fromJson(spec.getJSONObject(index));
				// Entries are appended, so calling fromJson twice on one instance duplicates them:
				// an array of 2 objects parsed twice leaves 4 entries.
				this.spec.add(info);
			}
			if_show = json.optString("if_show");
			recommended = json.optString("recommended");
			description = json.optString("description");
			desc_file_id = json.optString("desc_file_id");
		}
	}

	/**
	 * Fields that are still null, because they were never parsed, are left out of the result,
	 * since JSONObject.put drops a key whose value is null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("cate_id", cate_id);
		localItemObject.put("cate_name", cate_name);
		localItemObject.put("sgcate_id", sgcate_id);
		localItemObject.put("goods_file_id", goods_file_id);
		localItemObject.put("goods_name", goods_name);
		localItemObject.put("brand", brand);	
		localItemObject.put("spec_name_1", spec_name_1);
		localItemObject.put("spec_name_2", spec_name_2);
		if(spec != null){
			JSONArray specs = new JSONArray();
			for(int index = 0; index < spec.size(); index++){
				// Writes each spec at the index it has in the list, so the array keeps the list's
				// length and order.
				specs.put(index, spec.get(index).toJson());
			}
			localItemObject.put("spec", specs);
		}
		localItemObject.put("if_show", if_show);
		localItemObject.put("recommended", recommended);		
		localItemObject.put("description", description);
		localItemObject.put("desc_file_id", desc_file_id);
		return localItemObject;
	}
}
