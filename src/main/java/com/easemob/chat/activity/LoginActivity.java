/*
 * Login form over ChatModel. The button checks that both fields are filled and sends them. The
 * reply arrives in OnMessageResponse, and on success the same typed values log the chat user in
 * through ChatApplication and go back to the caller. If the starting intent named a "userId",
 * ChatActivity opens with all of that intent's extras before the screen closes.
 */
package com.easemob.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.easemob.chat.ChatApplication;
import com.easemob.chat.model.ChatModel;
import com.easemob.chat.model.ProtocolConst;
import com.ry95888.shop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the shop. A good login returns "username" and "password" and, when a chat was asked for
 * ("userId"), goes on to that chat.
 */
public class LoginActivity extends BaseActivity implements BusinessResponse {
	private EditText username;
	private EditText password;
	private ChatModel chatModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		chatModel = new ChatModel(this);
		chatModel.addResponseListener(this);
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// length counts raw characters with no trimming, so a field of spaces passes.
				if (username.length() == 0 || password.length() == 0) {
					new ToastView(LoginActivity.this, getString(R.string.login_empty)).show();
					return;
				}
				chatModel.login(username.getText().toString(), password.getText().toString());
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a login reply explicitly marked done counts; a missing "done" reads as false. Any
		// other reply leaves the screen open.
		if (url.indexOf(ProtocolConst.LOGIN) > 0 && jo != null && jo.optBoolean("done")) {
			// The fields are read again at reply time, so edits made while waiting are what get
			// stored.
			String name = username.getText().toString();
			String pwd = password.getText().toString();
			ChatApplication.getInstance().login(name, pwd);
			setResult(RESULT_OK, new Intent().putExtra("username", name).putExtra("password", pwd));
			if (getIntent().getStringExtra("userId") != null) {
				Intent chat = new Intent(this, ChatActivity.class);
				// This copies every extra, including "userId" and any "msg" that ChatActivity
				// reads.
				chat.putExtras(getIntent());
				startActivity(chat);
			}
			// The screen closes whether or not a chat was opened.
			finish();
		}
	}
}
