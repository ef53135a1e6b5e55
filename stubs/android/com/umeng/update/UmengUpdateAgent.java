// Stand-in for Umeng's update SDK (not served): no update server is asked here.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setAppkey(String appKey) {
	}

	public static void update(Context context) {
	}
}
