/*
 * Carries one image record of a goods entry between a JSONObject and an ActiveAndroid row: ids,
 * URLs, ordering, file metadata and ownership fields, all kept as strings. fromJson and toJson use
 * the same key names, so an object produced by toJson parses back to the same values. GoodsInfo
 * builds its image list by calling fromJson on each array element.
 */
package com.easemob.chat.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GoodsImage")
public class GoodsImage extends Model {

	@Column(name = "image_id")
	public String image_id;

	@Column(name = "goods_id")
	public String goods_id;

	@Column(name = "image_url")
	public String image_url;

	@Column(name = "thumbnail")
	public String thumbnail;

	@Column(name = "sort_order")
	public String sort_order;

	@Column(name = "file_id")
	public String file_id;

	@Column(name = "store_id")
	public String store_id;

	@Column(name = "file_type")
	public String file_type;

	@Column(name = "file_size")
	public String file_size;

	@Column(name = "file_name")
	public String file_name;

	@Column(name = "file_path")
	public String file_path;

	@Column(name = "add_time")
	public String add_time;

	@Column(name = "belong")
	public String belong;

	@Column(name = "item_id")
	public String item_id;

	@Column(name = "instance")
	public String instance;

	/**
	 * A null argument leaves all fields as they were. Otherwise every field is overwritten, and an
	 * absent key becomes an empty string. Numeric values such as sort_order or file_size arrive in
	 * their text form, for example 3 becomes "3", and are not range-checked.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			image_id = json.optString("image_id");
			goods_id = json.optString("goods_id");
			image_url = json.optString("image_url");
			thumbnail = json.optString("thumbnail");
			sort_order = json.optString("sort_order");
			file_id = json.optString("file_id");
			store_id = json.optString("store_id");
			file_type = json.optString("file_type");
			file_size = json.optString("file_size");
			file_name = json.optString("file_name");
			file_path = json.optString("file_path");
			add_time = json.optString("add_time");
			belong = json.optString("belong");
			item_id = json.optString("item_id");
			instance = json.optString("instance");
		}
	}

	/**
	 * Returns a fresh object on each call. Fields that are still null are omitted rather than
	 * written as JSON null, because put with a null value removes the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("image_id", image_id);
		localItemObject.put("goods_id", goods_id);
		localItemObject.put("image_url", image_url);
		localItemObject.put("thumbnail", thumbnail);
		localItemObject.put("sort_order", sort_order);
		localItemObject.put("file_id", file_id);
		localItemObject.put("store_id", store_id);
		localItemObject.put("file_type", file_type);
		localItemObject.put("file_size", file_size);
		localItemObject.put("file_name", file_name);
		localItemObject.put("file_path", file_path);
		localItemObject.put("add_time", add_time);
		localItemObject.put("belong", belong);
		localItemObject.put("item_id", item_id);
		localItemObject.put("instance", instance);
		return localItemObject;
	}
}
