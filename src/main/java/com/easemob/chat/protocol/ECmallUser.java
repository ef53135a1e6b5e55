/*
 * Converts a user's user_name and real_name between a JSONObject and an ActiveAndroid row.
 * fromJson ignores a null input and reads absent keys as empty strings, and toJson writes both
 * values back.
 */
package com.easemob.chat.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ECmallUser")
public class ECmallUser extends Model {

	@Column(name = "user_name")
	public String user_name;

	@Column(name = "real_name")
	public String real_name;

	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {

			user_name = json.optString("user_name");
			real_name = json.optString("real_name");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("user_name", user_name);
		localItemObject.put("real_name", real_name);
		return localItemObject;
	}
}
