/*
 * Runs the game activity under Robolectric and checks what a launch leaves behind. It covers the
 * lobby userdata written to preferences, the version check that fills SysFunc's strings and queues
 * { 996, 0 }, a WeChat share result that is drained on the next frame, and the back-key quit
 * dialog. The version check talks to a local VersionServer reached through an HTTP proxy setting,
 * and its background task is held until the test releases it.
 */
package com.bf.sysfunc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.bf.cbdagun2.wxapi.WXEntryActivity;
import com.bf.versionserver.VersionServer;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.cocos2dx.simplegame.SimpleGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SimpleGameTest {
	/**
	 * EXTRAS and SETTINGS pair up by index: with NUMBERID "42", extra "SIGNIN" is expected under
	 * "KW_CB_SIGNIN_42".
	 */
	private static final String[] EXTRAS = { "SIGNIN", "LASTSIGN", "WXQ", "LASTWXQ", "WXY", "LASTWXY" };
	private static final String[] SETTINGS = { "SIGNIN_", "LAST_SIGNIN_", "WX_Q_", "LAST_WX_Q_", "WX_Y_", "LAST_WX_Y_" };
	private static final String[] FIELDS = { "roomconfig", "andurl", "func", "room", "updatedata" };
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * By default the server's data holds a lobby entry and an app entry; a test may replace this
	 * before calling launchAndCheckVersion.
	 */
	private String entries = entry("lobby", "lobby", "2") + "," + entry("app", "room", "7");

	/**
	 * Static state outlives each test in the same JVM, so it is cleared to make peek see only this
	 * test's results.
	 */
	@Before
	public void emptyQueue() {
		SysFunc.mResults.clear();
		UrlUtil.versions.clear();
	}

	/**
	 * setup drives the activity through create, start and resume, so anything the game does on
	 * launch has run when this returns.
	 */
	private SimpleGame launch(Bundle userdata) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (userdata != null) {
			intent.putExtra("userdata", userdata);
		}
		return Robolectric.buildActivity(SimpleGame.class, intent).setup().get();
	}

	private void launchAndCheckVersion() throws Exception {
		// Port 0 lets the system pick a free port, and the proxy properties send plain HTTP
		// requests for any host to that port.
		HttpServer server = VersionServer.start(0, "{\"data\":[" + entries + "]}");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			// the check ends after the launch, before the game's first frame
			PausedExecutorService background = new PausedExecutorService();
			// Must be set before launch so that the check's AsyncTask work waits in this executor
			// until runAll; the idle afterwards runs whatever the task posts back to the main
			// thread.
			ShadowPausedAsyncTask.overrideExecutor(background);
			launch(null);
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Runs even when the launch fails, so later tests do not inherit the proxy or a
			// running server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	/**
	 * For example, entry("lobby", "lobby", "2") gives
	 * {"lobby":"lobby","major":"2","minor":"91","roomconfig":"roomconfig-lobby",...,"updatedata":"updatedata-lobby"}.
	 */
	private static String entry(String key, String name, String major) {
		String json = "{\"" + key + "\":\"" + name + "\",\"major\":\"" + major + "\",\"minor\":\"91\"";
		for (String field : FIELDS) {
			json += ",\"" + field + "\":\"" + field + "-" + name + "\"";
		}
		return json + "}";
	}

	private static String[] strings() {
		return new String[]{ SysFunc.mStrLobbyVersion, SysFunc.mStrRoomConfig, SysFunc.mStrDownLoadUrl,
				SysFunc.mStrFunction, SysFunc.mStrRoomID, SysFunc.mStrUpdateData };
	}

	/**
	 * 20 ms is longer than the 16 ms frame delay, so at least one OnDrawFrame runs.
	 */
	private static void nextFrame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Test
	public void launchStoresTheLobbysUserData() {
		Bundle userdata = new Bundle();
		userdata.putString("NUMBERID", "42");
		for (String extra : EXTRAS) {
			userdata.putString(extra, "v-" + extra);
		}
		launch(userdata);
		SharedPreferences prefs = context.getSharedPreferences(SysFunc.PREFS, 0);
		assertEquals("0", prefs.getString("KW_HAVE_SIGNIN_IN_GAME", null));
		for (int i = 0; i < EXTRAS.length; i++) {
			assertEquals("v-" + EXTRAS[i], prefs.getString("KW_CB_" + SETTINGS[i] + "42", null));
		}
	}

	@Test
	public void launchWithoutNumberIdStoresNoUserData() {
		Bundle userdata = new Bundle();
		userdata.putString("SIGNIN", "1");
		launch(userdata);
		for (String key : context.getSharedPreferences(SysFunc.PREFS, 0).getAll().keySet()) {
			assertFalse(key, key.startsWith("KW_CB_"));
		}
	}

	@Test
	public void versionCheckFillsTheStringsFromTheLobbyEntry() throws Exception {
		launchAndCheckVersion();
		// The version is major|minor of the lobby entry, "2|91"; the app entry's major of 7 must
		// not be used.
		assertArrayEquals(new String[]{ "2|91", "roomconfig-lobby", "andurl-lobby", "func-lobby", "room-lobby", "updatedata-lobby" }, strings());
		assertArrayEquals(new int[]{ 996, 0 }, SysFunc.mResults.peek());
	}

	@Test
	public void versionCheckWithoutLobbyEntryFindsNoVersion() throws Exception {
		entries = entry("app", "room", "7");
		launchAndCheckVersion();
		// With no lobby entry, both halves are empty and only the separator remains.
		assertEquals("|", SysFunc.mStrLobbyVersion);
		assertArrayEquals(new int[]{ 996, 0 }, SysFunc.mResults.peek());
	}

	@Test
	public void versionCheckWithoutNetworkAsksNothing() throws Exception {
		launchAndCheckVersion();
		// The first launch fills the strings, so the all-empty check below shows that a launch
		// without a network clears them.
		SysFunc.mResults.clear();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launchAndCheckVersion();
		// neither the earlier launch's values nor the stand-in's lobby entry
		assertArrayEquals(new String[]{ "", "", "", "", "", "" }, strings());
		assertArrayEquals(new int[]{ 996, 0 }, SysFunc.mResults.peek());
	}

	@Test
	public void shareResultReachesTheGameOnItsNextFrame() throws Exception {
		launchAndCheckVersion();
		nextFrame();
		// The frame after the check drains the queued { 996, 0 }.
		assertTrue(SysFunc.mResults.isEmpty());

		Intent fromWeChat = new Intent(context, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get().isFinishing());
		assertArrayEquals(new int[]{ 0 }, SysFunc.mResults.peek());
		nextFrame();
		assertTrue(SysFunc.mResults.isEmpty());

		// An error code of -2 still finishes the activity but queues nothing.
		fromWeChat.putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get().isFinishing());
		assertTrue(SysFunc.mResults.isEmpty());
	}

	@Test
	public void backAsksWhetherToQuit() {
		SimpleGame game = launch(null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A non-back key must not open the dialog.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		assertTrue(game.dispatchKeyEvent(back));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the dismissal posted by the click run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}
}
