package com.easemob.chat;

import com.braneza.ecmobile.EcmobileApp;

// The app's application: sets up what EcmobileApp does and remembers the chat user
public class ChatApplication extends EcmobileApp {
	private static ChatApplication instance;
	private String userName;
	private String password;

	public static ChatApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	// Remembers the user and logs the chat manager in
	public void login(String userName, String password) {
		this.userName = userName;
		this.password = password;
		EMChatManager.getInstance().login(userName, password);
	}

	public void logout() {
		EMChatManager.getInstance().logout();
		userName = null;
		password = null;
	}
}
