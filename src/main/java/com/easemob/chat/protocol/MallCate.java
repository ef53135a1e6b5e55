/*
 * Describes a store category (ids, name, parent id, sort order and visibility) stored by
 * ActiveAndroid. It is converted to and from JSON with matching keys and can be passed between
 * Android components as a Parcelable. Only part of the record crosses a Parcel, so a receiver sees
 * store_id, parent_id, sort_order and if_show as null.
 */
package com.easemob.chat.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MallCate")
public class MallCate extends Model implements Parcelable {

	@Column(name = "cate_id")
	public String cate_id;

	@Column(name = "store_id")
	public String store_id;

	@Column(name = "cate_name")
	public String cate_name;

	@Column(name = "parent_id")
	public String parent_id;

	@Column(name = "sort_order")
	public String sort_order;

	@Column(name = "if_show")
	public String if_show;

	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			cate_id = json.optString("cate_id");
			store_id = json.optString("store_id");
			cate_name = json.optString("cate_name");
			parent_id = json.optString("parent_id");
			sort_order = json.optString("sort_order");
			if_show = json.optString("if_show");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("cate_id", cate_id);
		localItemObject.put("store_id", store_id);
		localItemObject.put("cate_name", cate_name);
		localItemObject.put("parent_id", parent_id);
		localItemObject.put("sort_order", sort_order);
		localItemObject.put("if_show", if_show);
		return localItemObject;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	// Only cate_id and cate_name are parcelled.
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the read order in createFromParcel: cate_id first, then
		// cate_name.
		parcel.writeString(cate_id);
		parcel.writeString(cate_name);
	}

	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<MallCate> CREATOR = new Parcelable.Creator<MallCate>() {

		@Override
		public MallCate createFromParcel(Parcel parcel) {
			// Starts from a fresh instance, so fields that are not in the parcel keep their null
			// defaults.
			MallCate m = new MallCate();
			m.cate_id = parcel.readString();
			m.cate_name = parcel.readString();
			return m;
		}

		@Override
		public MallCate[] newArray(int size) {
			return new MallCate[size];
		}
	};

}
