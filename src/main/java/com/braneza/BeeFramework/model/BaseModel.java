/*
 * Base for network models. It holds the Context, a BeeQuery for sending requests, and the
 * listeners that want replies. A subclass's request callback first calls callback to show common
 * error toasts. It then calls OnMessageResponse, which hands the reply to every listener in the
 * order they were added.
 */
package com.braneza.BeeFramework.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.view.ToastView;
import com.ry95888.shop.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel implements BusinessResponse {
    protected Context mContext;
    protected BeeQuery aq;
    protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

    /**
     * This constructor leaves mContext and aq null, so only models built with a Context can send
     * requests or show the toasts in callback.
     */
    public BaseModel() {
    }

    public BaseModel(Context context) {
        mContext = context;
        aq = new BeeQuery(context);
    }

    public void addResponseListener(BusinessResponse listener) {
        // Adding the same listener twice is ignored, so it still gets each reply once.
        if (!businessResponseArrayList.contains(listener)) {
            businessResponseArrayList.add(listener);
        }
    }

    // Common reply handling: no reply means the request failed; "done" false shows the server's "msg"
    public void callback(String url, JSONObject jo, AjaxStatus status) {
        if (jo == null) {
            new ToastView(mContext, mContext.getString(R.string.request_failed)).show();
        } else if (!jo.optBoolean("done", true)) {
            new ToastView(mContext, jo.optString("msg")).show();
        }
    }

    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Listeners run in turn; a JSONException from one stops the rest and reaches the caller.
        for (BusinessResponse listener : businessResponseArrayList) {
            listener.OnMessageResponse(url, jo, status);
        }
    }
}
