package com.braneza.BeeFramework.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

public class BeeQuery extends AQuery {
    // The shop server's address, the one setting of every data call; a run may point it elsewhere
    public static String SERVER = "http://www.shop.example/";

    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_DEVELOPMENT = 2;

    public BeeQuery(Context context) {
        super(context);
    }

    public static int environment() {
        return ENVIRONMENT_PRODUCTION;
    }

    // A protocol query string ("app=...") goes to index.php, an API path ("/...") under api
    @Override
    public <K> AQuery ajax(AjaxCallback<K> callback) {
        String url = callback.getUrl();
        callback.url(SERVER + (url.startsWith("/") ? "api" + url : "index.php?" + url));
        return super.ajax(callback);
    }
}
