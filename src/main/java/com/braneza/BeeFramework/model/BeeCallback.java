package com.braneza.BeeFramework.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

public class BeeCallback<K> extends AjaxCallback<K> {
    protected Context mContext;

    public BeeCallback(Context context) {
        mContext = context;
    }
}
