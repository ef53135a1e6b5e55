/*
 * Search filter with one keywords column, stored as a Model table. It converts to and from the
 * JSON one screen passes to another as an extra.
 */
package com.braneza.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "FILTER")
public class FILTER extends Model {

    @Column(name = "keywords")
    public String keywords;

    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            // A missing "keywords" gives "", not null. A null json leaves the field unchanged.
            keywords = json.optString("keywords");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        // If keywords is null, put removes the key, so the result is an empty object.
        localItemObject.put("keywords", keywords);
        return localItemObject;
    }
}
