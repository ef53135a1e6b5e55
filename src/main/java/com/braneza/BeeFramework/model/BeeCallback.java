package com.braneza.BeeFramework.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

public class BeeCallback<K> extends AjaxCallback<K> {
    // Callers make it with their Context; nothing here needs to keep it
    public BeeCallback(Context context) {
    }
}
