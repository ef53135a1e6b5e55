/*
 * One group buy as a Model table row, filled from one entry of the list reply's JSON. All six
 * values are kept as strings.
 */
package com.braneza.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GROUP_BUY")
public class GROUP_BUY extends Model {

    @Column(name = "group_buy_id")
    public String group_buy_id;

    @Column(name = "act_name")
    public String act_name;

    @Column(name = "act_desc")
    public String act_desc;

    @Column(name = "goods_thumb")
    public String goods_thumb;

    @Column(name = "deposit")
    public String deposit;

    @Column(name = "formated_end_date")
    public String formated_end_date;

    public void fromJson(JSONObject json) throws JSONException {
        // A null json leaves every field unchanged. Missing keys become "" through optString.
        if (json != null) {
            group_buy_id = json.optString("group_buy_id");
            act_name = json.optString("act_name");
            act_desc = json.optString("act_desc");
            goods_thumb = json.optString("goods_thumb");
            deposit = json.optString("deposit");
            formated_end_date = json.optString("formated_end_date");
        }
    }
}
