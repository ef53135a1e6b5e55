/*
 * Activity base whose onResume, after the platform's own handling, notifies the chat manager
 * singleton through activityResumed.
 */
package com.easemob.chat.activity;

import android.app.Activity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
}
