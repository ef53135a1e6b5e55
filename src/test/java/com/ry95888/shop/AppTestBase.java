package com.ry95888.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braneza.BeeFramework.model.BeeQuery;
import com.braneza.ecmobile.activity.EcmobileMainActivity;
import com.easemob.chat.model.ChatModel;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

// Starts the shop server stand-in once and points the app at it
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ShopServer server;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null)
			server = new ShopServer(0);
		BeeQuery.SERVER = server.url();
		EcmobileMainActivity.url = BeeQuery.SERVER;
		EcmobileMainActivity.isLogin = false;
		ChatModel.ecmid = "";
	}

	// Idles the main looper until the condition holds (replies arrive from other threads)
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
