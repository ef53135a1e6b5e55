// Stand-in for Easemob's chat SDK (not served): no chat server here; the manager keeps the logged-in
// user and each conversation's messages in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, List<String>> conversations = new HashMap<String, List<String>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void activityResumed() {
	}

	public void login(String userName, String password) {
		currentUser = userName;
	}

	public void logout() {
		currentUser = null;
	}

	public List<String> getConversation(String userName) {
		if (!conversations.containsKey(userName))
			conversations.put(userName, new ArrayList<String>());
		return conversations.get(userName);
	}

	public void sendMessage(String userName, String text) {
		getConversation(userName).add(currentUser + ": " + text);
	}
}
