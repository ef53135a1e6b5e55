package com.braneza.BeeFramework;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class BeeFrameworkApp extends Application {
    private static BeeFrameworkApp instance;

    public static BeeFrameworkApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // Development builds report the screen in which the user asked to leave
    public void showBug(Context context) {
        Log.d("BeeFramework", "exit asked in " + context.getClass().getName());
    }
}
