/*
 * Tests the settings, push and about screens against a local MallServer. The settings tests first
 * build MainActivity, sign in as dealer01 and store nName and put in the saveName preferences, so
 * logout has state to clear. The tests cover the version and cache size shown, clearing the image
 * disk cache, logout success and failure, and the push switches saved in the "push" preferences.
 * They also check that PushReceiver's notification depends on isPush, and that the about screen
 * links to its intro page.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.receiver.PushReceiver;
import com.valvalio.mobile.b2bclient.utils.ImageLoaderUtils;
import com.valvalio.mobile.b2bclient.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import mallserver.MallServer;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MallServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	private SharedPreferences saved() {
		return app.getSharedPreferences("saveName", Context.MODE_PRIVATE);
	}

	/**
	 * The settings screen is built last, after the login values it must clear on logout have been
	 * stored.
	 */
	private SetActivity settingsOverMain() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		signIn("dealer01");
		saved().edit().putString("nName", "dealer01").putString("put", "yes").commit();
		return Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	@Test
	public void settingsShowAndClearTheCacheAndLogOut() throws Exception {
		File cache = ImageLoaderUtils.getDiskCacheFile();
		cache.mkdirs();
		// A single 2048-byte file in the disk cache, which the screen shows as 2.00KB (2048 /
		// 1024).
		Files.write(new File(cache, "picture").toPath(), new byte[2048]);
		final SetActivity activity = settingsOverMain();
		assertEquals("2.0.0", text(activity, R.id.version).getText().toString());
		assertEquals("2.00KB", text(activity, R.id.cachesize).getText().toString());

		activity.findViewById(R.id.clear_cache).performClick();
		assertEquals(activity.getString(R.string.clear_cache), answerDialog(true));
		// After the confirmation is accepted the size reads 0B and the directory is empty but
		// still exists, since list() returns an array.
		assertEquals("0B", text(activity, R.id.cachesize).getText().toString());
		assertEquals(0, cache.list().length);

		// Logout calls are counted before the click, so the check below holds however many calls
		// the server saw earlier.
		int loggedOut = requests(server, "/mobile/user/sec/logout.do");
		activity.findViewById(R.id.logout).performClick();
		assertEquals(activity.getString(R.string.exit_login), answerDialog(true));
		assertNull(saved().getString("put", null));
		assertNull(saved().getString("nName", null));
		// The login screen is not started at once, so the test waits for it.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent login = next(activity);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("skipWelcome", false));
		assertEquals(loggedOut + 1, requests(server, "/mobile/user/sec/logout.do"));
	}

	@Test
	public void failedLogoutToastsAndRestoresTheButton() throws Exception {
		SetActivity activity = settingsOverMain();
		// With the server down, the logout call fails.
		server.down = true;
		TextView logout = text(activity, R.id.logout);
		logout.performClick();
		answerDialog(true);
		// While the call is pending the button shows set_logout1; after the failure it shows
		// set_logout again and is enabled.
		assertEquals(activity.getString(R.string.set_logout1), logout.getText().toString());
		untilToast(activity.getString(R.string.set_logout2));
		assertEquals(activity.getString(R.string.set_logout), logout.getText().toString());
		assertTrue(logout.isEnabled());
		// A failed logout starts nothing.
		assertNull(next(activity));
	}

	@Test
	public void pushSwitchesAreSavedAndShownAgain() {
		MyPushActivity activity = Robolectric.buildActivity(MyPushActivity.class).setup().get();
		SwitchView push = activity.findViewById(R.id.push_switch);
		// Push is on when nothing has been saved yet.
		assertTrue(push.isOpened());
		push.performClick();
		assertFalse(push.isOpened());
		// The default of true means this only passes if the switch actually wrote false.
		assertFalse(app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("isPush", true));

		activity = Robolectric.buildActivity(MyPushActivity.class).setup().get();
		assertFalse(((SwitchView) activity.findViewById(R.id.push_switch)).isOpened());
		// The second switch keeps its default, because only the first one was turned off.
		assertTrue(((SwitchView) activity.findViewById(R.id.push_acc_switch)).isOpened());
	}

	@Test
	public void pushMessageShowsANotificationOnlyWhilePushIsOn() {
		// Action 10001 with a byte payload; the payload's text becomes the notification body.
		Intent message = new Intent().putExtra("action", 10001).putExtra("payload", "新订单已发货".getBytes());
		new PushReceiver().onReceive(app, message);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新订单已发货", shown.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens LoginActivity.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		app.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("isPush", false).commit();
		new PushReceiver().onReceive(app, message);
		// The count is still one: with isPush false, the receiver posts nothing new.
		assertEquals(1, shadowOf(manager).size());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheIntro() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("2.0.0", text(activity, R.id.version).getText().toString());
		activity.findViewById(R.id.jianjie).performClick();
		Intent intro = next(activity);
		assertEquals(WebviewActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getStringExtra("url").endsWith("/mobile/pages/h5/public/about.jsp"));
		assertEquals(activity.getString(R.string.user_about), intro.getStringExtra("title"));
		activity.findViewById(R.id.about_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
