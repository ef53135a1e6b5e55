/*
 * Covers login, logout and chat as driven from the main web view. Login and logout page starts are
 * fed through the WebViewClient, and chat is opened through the "chat" JavaScript interface.
 * LoginActivity and ChatActivity are built from the intents the main activity starts. Login state
 * lives in the static EcmobileMainActivity.isLogin and the ChatApplication singleton, so tests set
 * or read it there. PostUrlShadow holds the url and form data the web view posts after a native
 * login.
 */
package com.ry95888.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braneza.ecmobile.activity.EcmobileMainActivity;
import com.easemob.chat.ChatApplication;
import com.easemob.chat.activity.ChatActivity;
import com.easemob.chat.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginChatTest extends AppTestBase {
	private EcmobileMainActivity main;
	private WebView webView;

	@Before
	public void launch() {
		main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
		webView = main.findViewById(R.id.webView);
	}

	private void pageStarted(String page) {
		// Reports a page start for a path on the test server.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url() + page, null);
	}

	private void openChat(String seller) {
		((EcmobileMainActivity.ChatJSInterface) shadowOf(webView).getJavascriptInterface("chat")).open(seller);
	}

	// Fills the login screen and taps its button; returns it once the reply is handled
	private LoginActivity logIn(Intent intent, String user, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The toast before the click is kept so the wait ends on a new toast object (a reference
		// compare) or on finishing.
		String toast = ShadowToast.getTextOfLatestToast();
		login.findViewById(R.id.login).performClick();
		idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != toast);
		return login;
	}

	@Test
	public void login_page_opens_native_login_and_posts_web_form() throws Exception {
		pageStarted("index.php?app=member&act=login");
		// Cancelling the first login prompt changes nothing: starting the page again prompts
		// again.
		Intent cancelled = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		pageStarted("index.php?app=member&act=login");
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		// An empty password is refused locally with login_empty, and a wrong one is refused by the
		// server; both keep the screen open.
		LoginActivity empty = logIn(intent, "tailor", "");
		assertEquals(main.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		assertFalse(logIn(intent, "tailor", "wrong").isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		// A password with "&" and a space checks form encoding of the posted body: "t&ilor 1"
		// becomes "t%26ilor+1".
		LoginActivity login = logIn(intent, "tailor", "t&ilor 1");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("tailor", ChatApplication.getInstance().getUserName());
		assertEquals("t&ilor 1", ChatApplication.getInstance().getPassword());
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertTrue(EcmobileMainActivity.isLogin);
		assertEquals(server.url() + "index.php?app=member&act=login", PostUrlShadow.url);
		assertEquals("user_name=tailor&password=t%26ilor+1", new String(PostUrlShadow.data));
	}

	@Test
	public void logout_page_forgets_user_and_chat_asks_for_login_again() throws Exception {
		// The login state is set directly, so chat opens straight into ChatActivity.
		EcmobileMainActivity.isLogin = true;
		ChatApplication.getInstance().login("buyer", "buyer123");
		openChat("seller");
		assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The share bar is made visible first so the test can see that logout hides it.
		main.findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
		pageStarted("index.php?app=member&act=logout");
		assertFalse(EcmobileMainActivity.isLogin);
		assertNull(ChatApplication.getInstance().getUserName());
		assertEquals(View.GONE, main.findViewById(R.id.share_layout).getVisibility());
		// After logout, chat has to go through login again.
		openChat("seller");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chat_opens_through_login_and_sends_typed_text() throws Exception {
		// The main URL set here is what ChatActivity prefills as the message text.
		EcmobileMainActivity.url = server.url() + "index.php?app=goods&id=1";
		openChat("tailor");
		// Without a login, chat starts LoginActivity for a result with the seller as userId. After
		// login, LoginActivity itself starts the chat with chatType 1.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("tailor", intent.getStringExtra("userId"));
		LoginActivity login = logIn(intent, "buyer", "buyer123");
		Intent chatIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(1, chatIntent.getIntExtra("chatType", 0));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		assertEquals("tailor", ((TextView) chat.findViewById(R.id.top_view_text)).getText().toString());
		EditText text = chat.findViewById(R.id.et_sendmessage);
		assertEquals(EcmobileMainActivity.url, text.getText().toString());
		ListView list = chat.findViewById(R.id.list);
		int before = list.getAdapter().getCount();
		// Sending adds a "user: text" row and clears the field, so a second send with empty text
		// adds nothing.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals("buyer: " + EcmobileMainActivity.url, list.getAdapter().getItem(before));
		assertEquals("", text.getText().toString());
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(before + 1, list.getAdapter().getCount());
	}
}
