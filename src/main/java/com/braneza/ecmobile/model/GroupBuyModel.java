/*
 * Fetches the group buy list. getList sends a GET for "/group_buy/list", which BeeQuery turns into
 * SERVER + "api/group_buy/list". The callback runs the base error handling, rebuilds list from the
 * reply's "data" array, and then passes the reply to the listeners.
 */
package com.braneza.ecmobile.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.ecmobile.protocol.GROUP_BUY;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyModel extends BaseModel {
    /**
     * Listeners read this after their notification; it is replaced only when a reply carries a
     * "data" array.
     */
    public ArrayList<GROUP_BUY> list = new ArrayList<GROUP_BUY>();

    public GroupBuyModel(Context context) {
        super(context);
    }

    public void getList() {
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    // Error toasts come first, so a failed request still shows a message.
                    GroupBuyModel.this.callback(url, jo, status);
                    JSONArray data = jo == null ? null : jo.optJSONArray("data");
                    if (data != null) {
                        // The list is cleared only once a "data" array has arrived. A failed or
                        // empty reply keeps the previous entries.
                        list.clear();
                        for (int i = 0; i < data.length(); i++) {
                            GROUP_BUY groupBuy = new GROUP_BUY();
                            groupBuy.fromJson(data.getJSONObject(i));
                            list.add(groupBuy);
                        }
                    }
                    // Listeners are told even when jo is null, after list already holds the new
                    // entries.
                    GroupBuyModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The JSONObject type makes the callback receive parsed JSON instead of a string.
        cb.url("/group_buy/list").method(Constants.METHOD_GET).type(JSONObject.class);
        aq.ajax(cb);
    }
}
